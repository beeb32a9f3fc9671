// Stand-in for the Play services ads RewardedVideoAdListener.
package com.google.android.gms.ads.reward;

public interface c {
    void a();

    void b();

    void c();

    void d();

    void a(a_2 reward);

    void e();

    void a(int errorCode);
}
