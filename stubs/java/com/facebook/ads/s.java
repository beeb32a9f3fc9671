// Stand-in for the Audience Network RewardedVideoAdListener.
package com.facebook.ads;

public interface s extends e {
    void a();

    void b();
}
