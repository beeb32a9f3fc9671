// Stand-in for the Audience Network banner AdView: a placeholder label that always loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class h extends TextView implements b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private e listener;

    public h(Context context, String placementId, g size) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (size.heightDp * context.getResources().getDisplayMetrics().density));
    }

    public void setAdListener(e listener) {
        this.listener = listener;
    }

    /**
     * Loading never fails in this stub: one looper turn later it shows "Ad" and calls
     * listener.a(this).
     */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setText("Ad");
                if (listener != null) {
                    listener.a(h.this);
                }
            }
        });
    }

    public void b() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
