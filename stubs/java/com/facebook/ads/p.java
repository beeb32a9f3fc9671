// Stand-in for the Audience Network NativeAdsManager under its short name; the same class as NativeAdsManager.
package com.facebook.ads;

import android.content.Context;

public class p extends NativeAdsManager {
    public p(Context context, String placementId, int count) {
        super(context, placementId, count);
    }
}
