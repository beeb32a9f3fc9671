// Stand-in for the Audience Network MediaView: a solid block in the ad's colour.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets a height and the ad's colour in this stub, and loads no media.
     */
    public void setNativeAd(NativeAd ad) {
        setMinimumHeight((int) (80 * getResources().getDisplayMetrics().density));
        setBackgroundColor(ad.color);
    }
}
