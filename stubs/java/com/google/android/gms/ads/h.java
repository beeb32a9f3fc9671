// Stand-in for the Play services ads InterstitialAd: loads, and showing displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Always succeeds a main-looper turn later, ignoring the request; real loads can fail.
     */
    public void a(c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.b();
                }
            }
        });
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a() {
        loaded = false;
    }
}
