// Stand-in for the Play services MobileAds entry point.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b;

public class i {
    public static b a(Context context) {
        return new b(context);
    }
}
