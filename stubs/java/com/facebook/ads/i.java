// Stand-in for the Audience Network InterstitialAd: loads, and showing displays nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i implements b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private a_2 listener;
    private boolean loaded;

    public i(Context context, String placementId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.a(i.this);
                }
            }
        });
    }

    /**
     * Shows nothing in this stub. If loaded, it only posts listener.e(this) and returns true;
     * otherwise it returns false.
     */
    public boolean c() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.e(i.this);
                }
            }
        });
        return true;
    }

    public void b() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}
