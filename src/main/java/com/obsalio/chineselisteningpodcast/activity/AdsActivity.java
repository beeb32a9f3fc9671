/*
 * Loads banner, interstitial and rewarded ads from two ad SDKs, Facebook's and Google's AdMob, for
 * the subclasses that call these loaders. Each loader takes its unit id from adConfig and keeps a
 * built-in default when adConfig is null, returns a null or empty id, or throws. The Facebook
 * loaders fall back to the matching AdMob loader: banner and interstitial on any error code except
 * 1000, rewarded on every error. appPreferences and adConfig are not assigned here, and
 * loadInterstitial and the banner listeners read appPreferences without a null check, so a
 * subclass must set it before loading. The lifecycle overrides call b() and a() on the AdMob
 * banner and b() on the Facebook banner and interstitial.
 */
package com.obsalio.chineselisteningpodcast.activity;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.d;
import com.facebook.ads.f;
import com.facebook.ads.g;
import com.facebook.ads.h;
import com.facebook.ads.i;
import com.facebook.ads.r;
import com.facebook.ads.s;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.listener.RewardListener;
import com.obsalio.chineselisteningpodcast.manager.AdsManager;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.utils.Logger;

public class AdsActivity extends AppCompatActivity {
    protected AppPreferences appPreferences;
    protected AdsManager adConfig;


    /**
     * Loads only when shouldShowAds() returns false. An exception thrown while choosing or
     * starting either path is reported, not rethrown. The Facebook path can still end in
     * loadAdmobInterstitial through its own error listener.
     */
    protected void loadInterstitial() {
        if (!appPreferences.shouldShowAds()) {
            try {
                // Category 0 uses AdMob, any other value uses Facebook
                if (adConfig.getAdsCategory() == 0) {
                    loadAdmobInterstitial();
                } else {
                    loadFacebookInterstitial();
                }
            } catch (Exception ex) {
                CrashReporter.report(ex);
            }
        }
    }

    /**
     * Created on the first loadAdmobBanner call and kept after that, so it stays null until a
     * banner is requested, and onPause and onResume skip it until then.
     */
    private e admobBanner = null;

    protected void loadAdmobBanner(final LinearLayout container) {
        String adsId = "ADMOB_BANNER_AD_UNIT_ID";
        try {
            // The id lookup has its own try, so a failing adConfig only costs the custom id and
            // the rest of the method still runs with the default.
            if (adConfig != null) {
                String temp = adConfig.getBannerId();
                if (temp == null || temp.length() <= 0) {

                } else {
                    adsId = temp;
                }
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
        // Every entry of R.array.device_admob plus one fixed string goes to builder.b before a()
        // builds the request; loadAdmobInterstitial builds its request the same way.
        c_2.a_2 builder = new c_2.a_2();
        String[] devices = getResources().getStringArray(R.array.device_admob);
        for (String deviceId : devices) {
            builder.b(deviceId);
        }
        c_2 request = builder.b("B3EEABB8EE11C2BE770B684D95219ECB").a();

        // Creation, placement and unit id happen only once. A later call reuses the view where it
        // was first added, even if a different container is passed, but still swaps in a listener
        // that shows or hides the new container.
        if (admobBanner == null) {
            admobBanner = new e(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(admobBanner, params);

            Log.d("SetAdsId", "SetAdsIdBanner:" + adsId);
            admobBanner.setAdUnitId(adsId);
            admobBanner.setAdSize(d_2.g);
        }
        admobBanner.setBackgroundResource(R.color.ads_background);
        admobBanner.setVisibility(View.VISIBLE);
        admobBanner.setAdListener(new com.google.android.gms.ads.a_2() {
            // a(int) hides the whole container, while b() below shows it only when shouldShowAds()
            // is false, the same check loadInterstitial makes.
            @Override
            public void a(int i) {
                super.a(i);
                container.setVisibility(View.GONE);
            }

            @Override
            public void b() {
                super.b();
                if (!appPreferences.shouldShowAds()) {
                    container.setVisibility(View.VISIBLE);
                }
            }
        });
        admobBanner.a(request);
    }

    /**
     * Replaced on every loadFacebookBanner call, so onDestroy only reaches the latest one.
     */
    private h fbBannerAd;

    protected void loadFacebookBanner(final LinearLayout container) {
        // Every device_fb entry goes to f.a before the view is built.
        String[] devices = getResources().getStringArray(R.array.device_fb);
        for (String deviceId : devices) {
            f.a(deviceId);
        }
        String adsId = "FB_BANNER_PLACEMENT_ID";
        try {
            if (adConfig != null) {
                String temp = adConfig.getBannerIdFb();
                if (temp == null || temp.length() <= 0) {

                } else {
                    adsId = temp;
                }
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
        // Unlike the AdMob banner, a new view is built and added on every call, with plain
        // match-parent/wrap-content params and no alignment rules.
        fbBannerAd = new h(this, adsId, g.c);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(fbBannerAd, params);

        fbBannerAd.setAdListener(new com.facebook.ads.e() {
            @Override
            public void a(com.facebook.ads.b ad, d adError) {
                try {
                    int errorCode = adError.a();
                    Logger.logInfo("My Facebook Ads", "Ads Failed to Load with code = " + errorCode);
                    // Code 1000 leaves the Facebook view and the container as they are. Any other
                    // code hides the container, removes this view and calls loadAdmobBanner on the
                    // same container, which becomes visible again only when the AdMob listener's
                    // b() runs.
                    if (errorCode == 1000) {
                        //Skip it
                    } else {
                        container.setVisibility(View.GONE);
                        container.removeView(fbBannerAd);
                        loadAdmobBanner(container);
                    }
                } catch (Exception ex) {
                    CrashReporter.report(ex);
                }
            }

            @Override
            public void a(com.facebook.ads.b ad) {
                Logger.logInfo("My Facebook Ads", "Ads loaded");
                // Visibility follows the same shouldShowAds() rule as the AdMob banner.
                if (!appPreferences.shouldShowAds()) {
                    container.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void b(com.facebook.ads.b ad) {

            }

            @Override
            public void e(com.facebook.ads.b ad) {

            }
        });
        fbBannerAd.a();
    }

    private i fbInterstitialAd;

    /**
     * The listener below reads this field when its callback runs, so a newer loadAdmobInterstitial
     * call changes which instance it acts on.
     */
    private com.google.android.gms.ads.h admobInterstitial;

    protected void loadAdmobInterstitial() {
        String adsId = "ADMOB_INTERSTITIAL_AD_UNIT_ID";
        try {
            if (adConfig != null) {
                String temp = adConfig.getInterstitialId();
                if (temp == null || temp.length() <= 0) {

                } else {
                    adsId = temp;
                }
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
        try {
            // Nothing is created unless adConfig exists and shouldShowInterstitial() returns true,
            // so a null adConfig skips the interstitial even though a default id was kept.
            if (adConfig != null) {
                if (adConfig.shouldShowInterstitial()) {
                    Logger.logInfo("InterstitialAds Admob", "Loading with id=" + adsId);
                    admobInterstitial = new com.google.android.gms.ads.h(this);
                    admobInterstitial.a(adsId);
                    c_2.a_2 builder = new c_2.a_2();
                    String[] devices = getResources().getStringArray(R.array.device_admob);
                    for (String deviceId : devices) {
                        builder.b(deviceId);
                    }
                    c_2 request = builder.b("B3EEABB8EE11C2BE770B684D95219ECB").a();
                    admobInterstitial.a(request);
                    admobInterstitial.a(new com.google.android.gms.ads.a_2() {
                        // b() calls a() on the interstitial at once and then records it with
                        // adConfig.onInterstitialShown().
                        @Override
                        public void b() {
                            super.b();
                            admobInterstitial.a();
                            if (adConfig != null) {
                                adConfig.onInterstitialShown();

                            }
                        }
                    });
                }

            }
            // Logged on every pass through the try, including when adConfig is null or
            // shouldShowInterstitial() is false.
            Log.d("SetAdsId", "SetAdsIdInters:" + adsId);
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
    }

    protected void loadFacebookInterstitial() {
        String adsId = "FB_INTERSTITIAL_PLACEMENT_ID";
        try {
            if (adConfig != null) {
                String temp = adConfig.getInterstitialIdFb();
                if (temp == null || temp.length() <= 0) {

                } else {
                    adsId = temp;
                }
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
        // Same gate as the AdMob path, but outside any try, so an exception from
        // shouldShowInterstitial() reaches the caller; loadInterstitial catches it.
        if (adConfig != null) {
            if (adConfig.shouldShowInterstitial()) {
                Logger.logInfo("InterstitialAds Facebook", "Loading with id=" + adsId);
                fbInterstitialAd = new i(this, adsId);
                fbInterstitialAd.a(new com.facebook.ads.a_2() {
                    @Override
                    public void a(com.facebook.ads.b ad, d adError) {
                        super.a(ad, adError);
                        try {
                            int errorCode = adError.a();
                            Logger.logInfo("InterstitialAds Facebook", "Ad failed to load:" + errorCode);
                            // Code 1000 ends the chain with no interstitial. Any other code hands
                            // over to loadAdmobInterstitial, which checks shouldShowInterstitial()
                            // again.
                            if (errorCode == 1000) {
                                //Skip it
                            } else {
                                loadAdmobInterstitial();
                            }
                        } catch (Exception ex) {
                            CrashReporter.report(ex);
                        }
                    }

                    @Override
                    public void a(com.facebook.ads.b ad) {
                        super.a(ad);
                        Logger.logInfo("InterstitialAds Facebook", "Ad loaded");
                        // c() runs as soon as a(ad) fires and is followed by
                        // onInterstitialShown(), matching the AdMob listener.
                        fbInterstitialAd.c();
                        if (adConfig != null) {
                            adConfig.onInterstitialShown();
                        }
                    }
                });
                fbInterstitialAd.a();
            }
        }
    }

    /**
     * Unlike the other loaders, this one checks neither shouldShowAds() nor
     * shouldShowInterstitial(). The listener may be null; every onRewarded call is guarded.
     */
    protected void loadFacebookReward(final RewardListener listener) {
        String adsId = "FB_REWARDED_PLACEMENT_ID";
        try {
            if (adConfig != null) {
                String temp = adConfig.getRewardIdFb();
                if (temp == null || temp.length() <= 0) {

                } else {
                    adsId = temp;
                }
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
        // Only this fixed string is passed to f.a; the device_fb list is not read here.
        f.a("8e26eeb23b9907932bb0cf14b02ba982");
        // Held only in a local final variable, so onDestroy cannot reach it; the listener keeps it
        // in order to call b() when a(ad) fires.
        final r rewardedVideoAd = new r(this, adsId);
        rewardedVideoAd.a(new s() {
            @Override
            public void a() {
                Logger.logInfo("RewardVideoAds", "onRewardedVideoCompleted");
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void e(com.facebook.ads.b ad) {
                Logger.logInfo("RewardVideoAds", "onLoggingImpression");
            }

            @Override
            public void b() {
                Logger.logInfo("RewardVideoAds", "onRewardedVideoClosed");
            }

            // Any error, whatever its code, falls back to loadAdmobReward with the same listener,
            // so onRewarded can still come from the AdMob side.
            @Override
            public void a(com.facebook.ads.b ad, d adError) {
                Logger.logDebug("RewardVideoAds", "onError: " + adError.b());
                loadAdmobReward(listener);
            }

            @Override
            public void a(com.facebook.ads.b ad) {
                Logger.logInfo("RewardVideoAds", "onAdLoaded");
                rewardedVideoAd.b();
            }

            @Override
            public void b(com.facebook.ads.b ad) {
                Logger.logInfo("RewardVideoAds", "onAdClicked");
            }
        });
        rewardedVideoAd.a();
    }

    private void loadAdmobReward(final RewardListener listener) {
        String adsId = "ADMOB_REWARDED_AD_UNIT_ID";
        try {
            if (adConfig != null) {
                String temp = adConfig.getRewardId();
                if (temp == null || temp.length() <= 0) {

                } else {
                    adsId = temp;
                }
            }
        } catch (Exception ex) {
            CrashReporter.report(ex);
        }
        // The object comes from com.google.android.gms.ads.i.a(this); its listener calls a() on it
        // as soon as the listener's own a() fires.
        final com.google.android.gms.ads.reward.b rewardedAd = com.google.android.gms.ads.i.a(this);
        rewardedAd.a(new com.google.android.gms.ads.reward.c() {
            @Override
            public void a() {
                Logger.logInfo("RewardVideoAdmob", "onRewardedVideoAdLoaded");
                rewardedAd.a();
            }

            @Override
            public void b() {
                Logger.logInfo("RewardVideoAdmob", "onRewardedVideoAdOpened");
            }

            @Override
            public void c() {
                Logger.logInfo("RewardVideoAdmob", "onRewardedVideoStarted");
            }

            @Override
            public void d() {
                Logger.logInfo("RewardVideoAdmob", "onRewardedVideoAdClosed");
            }

            @Override
            public void a(com.google.android.gms.ads.reward.a_2 rewardItem) {
                Logger.logInfo("RewardVideoAdmob", "onRewarded:" + rewardItem.a());
                if (listener != null) {
                    listener.onRewarded();
                }
            }

            @Override
            public void e() {
                Logger.logInfo("RewardVideoAdmob", "onRewardedVideoAdLeftApplication");
            }

            // a(int) only logs, so the chain that started in loadFacebookReward stops here without
            // calling the RewardListener.
            @Override
            public void a(int i) {
                Logger.logDebug("RewardVideoAdmob", "onRewardedVideoAdFailedToLoad");
            }
        });
        // This request carries a single fixed string and none of the device_admob entries the
        // other AdMob requests use.
        rewardedAd.a(adsId,
                new c_2.a_2().b("4BDB7A70B344D342AB9EA4C1AA3BF790").a());
    }

    /**
     * Only the AdMob banner is handled on pause and resume; the Facebook ads and the AdMob
     * interstitial get no call here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (admobBanner != null) {
            admobBanner.b();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (admobBanner != null) {
            admobBanner.a();
        }
    }

    @Override
    protected void onDestroy() {
        // super runs first, then b() on the latest Facebook banner and interstitial. The AdMob
        // banner and both rewarded objects are not touched.
        super.onDestroy();
        if (fbBannerAd != null) {
            fbBannerAd.b();
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.b();
        }
    }
}
