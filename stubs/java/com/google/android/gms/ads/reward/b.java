// Stand-in for the Play services ads RewardedVideoAd: its load always fails, so it never rewards.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.c_2;

public class b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c listener;

    public b(Context context) {
    }

    public void a(c listener) {
        this.listener = listener;
    }

    /**
     * Fails with code 3, the real no-fill code, a main-looper turn later.
     */
    public void a(String adUnitId, c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(3);
                }
            }
        });
    }

    public void a() {
        // Nothing is ever loaded, so there is nothing to show.
    }
}
