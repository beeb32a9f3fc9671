// Stand-in for the Audience Network RewardedVideoAd: its load always fails, so it never rewards.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class r implements b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private s listener;

    public r(Context context, String placementId) {
    }

    public void a(s listener) {
        this.listener = listener;
    }

    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(r.this, new d(1001, "No fill"));
                }
            }
        });
    }

    public boolean b() {
        // Nothing is ever loaded, so there is nothing to show.
        return false;
    }
}
