// Stand-in for the Play services ads RewardItem.
package com.google.android.gms.ads.reward;

public interface a_2 {
    String a();
}
