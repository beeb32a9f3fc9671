// Stand-in for the Audience Network NativeAdsManager: loads placeholder native ads and hands them out in turn.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface a_2 {
        void a(d error);

        void a();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int count;
    private final List<NativeAd> ads = new ArrayList<NativeAd>();
    private a_2 listener;
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.count = count;
    }

    public boolean isAdLoaded() {
        return !ads.isEmpty();
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Loading never fails in this stub: one looper turn later it fills count ads and calls
     * listener.a(), never a(d).
     */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                next = 0;
                for (int n = 0; n < count; n++) {
                    ads.add(new NativeAd(n));
                }
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    public NativeAd b() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next);
        next = (next + 1) % ads.size();
        return ad;
    }
}
