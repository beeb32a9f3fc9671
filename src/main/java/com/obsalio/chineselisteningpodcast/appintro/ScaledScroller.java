/*
 * Stretches every scroll animation by a settable factor: startScroll multiplies the requested
 * duration by durationScale before handing it to the platform Scroller.
 */
package com.obsalio.chineselisteningpodcast.appintro;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scaled scroller
 */
public class ScaledScroller extends Scroller {

    /**
     * Default factor 6.0, so a 250 ms scroll runs for 1500 ms; the product is cut to an int.
     */
    private double durationScale = 6.0;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the received duration
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }

}
