// Stand-in for the Audience Network NativeAd: placeholder texts and a solid-colour icon.
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements b {
    private static final int[] COLORS = {Color.rgb(230, 126, 34), Color.rgb(41, 128, 185), Color.rgb(39, 174, 96)};

    private final int number;
    final int color;

    NativeAd(int number) {
        this.number = number;
        this.color = COLORS[number % COLORS.length];
    }

    public String e() {
        return "Sample ad " + (number + 1);
    }

    public String h() {
        return "Sponsored";
    }

    public String f() {
        return "A placeholder ad from the ad stand-in.";
    }

    public String g() {
        return "Learn more";
    }

    public Drawable c() {
        return new ColorDrawable(color);
    }

    public static void downloadAndDisplayImage(Drawable image, ImageView view) {
        view.setImageDrawable(image);
    }

    /**
     * In this stub the view is not registered and nothing reports clicks; the listed views are
     * only marked clickable.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setClickable(true);
        }
    }
}
