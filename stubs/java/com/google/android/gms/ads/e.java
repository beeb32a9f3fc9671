// Stand-in for the Play services ads banner AdView: a placeholder label that always loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class e extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private a_2 listener;

    public e(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(d_2 size) {
        setMinHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing: a main-looper turn later it shows Ad and calls the listener's b(); real
     * AdView loads can fail.
     */
    public void a(c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setText("Ad");
                if (listener != null) {
                    listener.b();
                }
            }
        });
    }

    public void a() {
        // resume: the stand-in has no refresh timer to restart
    }

    public void b() {
        // pause: the stand-in has no refresh timer to stop
    }
}
