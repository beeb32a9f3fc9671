/*
 * Decides whether an interstitial ad may be shown, using a remotely supplied AdsSetting plus two
 * values kept in SharedPreferences: when an ad was last shown and how many were shown on that
 * calendar day. shouldShowInterstitial reads both to enforce a minimum gap of dsecond seconds and
 * a daily cap of timeperday. onInterstitialShown must be called after each display to update them,
 * or neither limit moves forward. One instance serves the whole process, and each getInstance call
 * replaces its Context. setAdsSetting must supply a setting before the id getters are used, since
 * they read its fields with no null check.
 */
package com.obsalio.chineselisteningpodcast.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obsalio.chineselisteningpodcast.model.config.AdsSetting;

import java.util.Calendar;

public class AdsManager {

    private static final String TAG = AdsManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused after that, keeping its adsSetting across
     * calls.
     */
    private static AdsManager instance;
    /**
     * Replaced on every getInstance call; used only to open the preferences file.
     */
    private Context context;
    /**
     * Private preferences file holding PROPERTY_LASTOPENADS (millis of the last show) and
     * PROPERTY_NSHOWADS (shows on that day).
     */
    private final String prefsName = "AdsManager_PREFSNAME";

    private AdsSetting adsSetting;

    private AdsManager(Context context) {
        this.context = context;
    }

    public void setAdsSetting(AdsSetting adsSetting) {
        this.adsSetting = adsSetting;
    }

    /**
     * True only when ads are enabled (isEnable non-zero), the gap since the last recorded show
     * exceeds dsecond seconds or no show is recorded, and fewer than timeperday ads were counted
     * today. Example: dsecond 60, last show 90 s ago, timeperday 3, count 2 gives true; at exactly
     * 60 s the strict comparison gives false.
     */
    public boolean shouldShowInterstitial() {
        boolean shouldShow = false;
        if (adsSetting != null && adsSetting.isEnable != 0) {
            long lastOpenInMillis = getLastOpenAdsMillis();
            long diff = System.currentTimeMillis() - lastOpenInMillis;
            // check delay time (d seconds)
            Log.d(TAG, "checkToLoadInterstitialAd: " + lastOpenInMillis + "__" + diff + "__" + adsSetting.dsecond);
            // A stored 0 means no show recorded yet, so the gap test is skipped for the first ad.
            if ((lastOpenInMillis == 0) || (diff > adsSetting.dsecond * 1000L)) {
                // check daily time
                if (getShowCountToday() < adsSetting.timeperday) {
                    Log.d(TAG, "checkToLoadInterstitialAd: true");
                    shouldShow = true;
                } else {
                    Log.d(TAG, "checkToLoadInterstitialAd: false");
                }
            } else {
                Log.d(TAG, "checkToLoadInterstitialAd: false");
            }
        } else {
            Log.d(TAG, "checkToLoadInterstitialAd: AdsSetting is null or disabled.");
        }
        return shouldShow;
    }

    /**
     * 0: admob
     * 1: facebook
     */
    public int getAdsCategory() {
        // A missing setting, a null adsCat, or any value other than exactly "fb" (case-sensitive)
        // gives 0.
        int cat = 0;
        if (adsSetting != null && adsSetting.adsCat != null) {
            // CHECK ADDS CAT IS  FACEBOOK OR ADMOB
            if (adsSetting.adsCat.equals("fb")) {
                cat = 1;
                Log.d(TAG, "Ads CAT FB");
            } else {
                Log.d(TAG, "Ads CAT ADMOB");
            }
        }
        return cat;
    }

    // --- STORE: Last Open Timestamp
    private long getLastOpenAdsMillis() {
        // 0 is the default when nothing is stored, and the other methods treat it as "never
        // shown".
        SharedPreferences prefs = getPrefs(context);
        return prefs.getLong("PROPERTY_LASTOPENADS", 0);
    }

    /**
     * Return ((int) amount) ads showing today.
     */
    private int getShowCountToday() {
        // The stored count is trusted only when the last show fell on the same calendar day as now
        // in the default time zone; otherwise 0 is returned and stored. Example: last show 23:50
        // yesterday, now 00:10, so the count is 0 although only 20 minutes passed.
        int nTime = 0;
        long lastTimeMillis = getLastOpenAdsMillis();
        if (lastTimeMillis == 0) {
            // Haven't shown ads yet
            Log.d(TAG, "getNtimeToday: Haven't show ads yet. => reset NTime and return 0");
            saveShowCountToday(0);
        } else {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(System.currentTimeMillis());
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(lastTimeMillis);

            if (isSameDay(nowCal, lastCal)) {
                // stored show count of today
                nTime = getPrefs(context).getInt("PROPERTY_NSHOWADS", 0);
                Log.d(TAG, "getNtimeToday: " + nTime);
            } else {
                Log.d(TAG, "getNtimeToday: Not a same day.");
                saveShowCountToday(0); // reset show count today
            }
        }
        return nTime;
    }


    /**
     * Year must match too, so 1 January of two different years is not the same day even though
     * DAY_OF_YEAR is equal.
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    private void saveShowCountToday(int nTime) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("PROPERTY_NSHOWADS", nTime);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // read in this process already sees the new value.
        editor.apply(); // async
        Log.d(TAG, "saveNtimeOpen: " + nTime);
    }

    private void saveLastOpenMillis(long lastTimeInMillis) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong("PROPERTY_LASTOPENADS", lastTimeInMillis);
        editor.apply(); // async
        Log.d(TAG, "setLastTimeOpenMillis: " + lastTimeInMillis);
    }

    /**
     * Call after each interstitial is displayed. The timestamp is stored on every show, so the
     * delay is measured from the last one.
     */
    public void onInterstitialShown() {
        // All three branches record now as the last show time; they differ only in the count
        // stored: 1 for the first show ever, the stored count plus one on the same day (2 becomes
        // 3), and 1 on a new day.
        long lastTimeMillis = getLastOpenAdsMillis();
        if (lastTimeMillis == 0) {
            // Haven't shown ads yet
            Log.d(TAG, "onShowedInterstitialAd: Haven't show ads yet.");
            saveLastOpenMillis(System.currentTimeMillis());
            saveShowCountToday(1);
        } else {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeInMillis(System.currentTimeMillis());
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(lastTimeMillis);

            if (isSameDay(nowCal, lastCal)) {
                int ntimeToday = getPrefs(context).getInt("PROPERTY_NSHOWADS", 0);
                ntimeToday++;
                saveLastOpenMillis(System.currentTimeMillis());
                saveShowCountToday(ntimeToday);
                Log.d(TAG, "increase ++NtimeToday: " + ntimeToday);
            } else {
                Log.d(TAG, "getNtimeToday: Not a same day.");
                saveLastOpenMillis(System.currentTimeMillis());
                saveShowCountToday(1); // first show today
            }
        }

    }

    public String getBannerId() {
        return adsSetting.bannerId;
    }

    public String getInterstitialId() {
        return adsSetting.intersId;
    }

    public String getRewardId() { return adsSetting.rewardId;}

    public int getRewardDay() { return adsSetting.rewardDay;}

    public String getBannerIdFb() {
        return adsSetting.bannerIdFb;
    }

    public String getInterstitialIdFb() {
        return adsSetting.intersIdFb;
    }

    public String getRewardIdFb() { return adsSetting.rewardIdFb;}

    // SINGLETON
    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Later calls keep the existing instance and its adsSetting but swap in the given Context.
     */
    public static AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        } else {
            instance.setContext(context);
        }

        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

}
