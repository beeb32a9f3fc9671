/*
 * Typed getters and setters over the "BBC_PREFS" preferences file, each pairing a fixed key with a
 * default used when nothing is stored. Structured values are kept as JSON. The app config falls
 * back to a bundled asset and the dictionary to a built-in entry when their stored string is
 * blank. Every getInstance call builds a new object, and each opens the preferences lazily through
 * PreferenceStore on its first read or write.
 */
package com.obsalio.chineselisteningpodcast.storage;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.obsalio.chineselisteningpodcast.model.Dictionary;
import com.obsalio.chineselisteningpodcast.model.config.AppConfigData;
import com.obsalio.chineselisteningpodcast.utils.StorageUtils;
import com.obsalio.chineselisteningpodcast.utils.GsonProvider;
import com.obsalio.chineselisteningpodcast.utils.StringUtils;

import java.io.File;

public class AppPreferences extends PreferenceStore {
    private final String downloadLocationKey = "download_location";
    private final String downloadLocationUriKey = "download_location_uri";

    private AppPreferences(Context context) {
        super(context);
        // Must be set here, before any get or put, since PreferenceStore opens and caches the file
        // by this name on first access.
        prefsName = "BBC_PREFS";
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public void setProTime(long time) {
        putLong("time_pro", time);
    }

    public long getProTime() {
        // Defaults to 0, so with nothing stored the pro time counts as already over.
        return getLong("time_pro", 0);
    }

    public void setDownloadLocation(String path) {
        putString(downloadLocationKey, path);
    }

    public String getDownloadLocation() {
        // Defaults to a "chinese_listen" folder under external storage when no location was saved.
        return getString(downloadLocationKey, Environment.getExternalStorageDirectory() + File.separator + "chinese_listen");
    }

    public void setDownloadLocationUri(String path) {
        putString(downloadLocationUriKey, path);
    }

    public String getDownloadLocationUri() {
        return getString(downloadLocationUriKey, "");
    }

    public void setAppConfig(AppConfigData conf) {
        Gson gson = GsonProvider.getGson();
        putString("app_config", gson.toJson(conf));
    }

    public AppConfigData getAppConfig() {
        String jsonConfig = getString("app_config", "");
        if (StringUtils.isBlank(jsonConfig)) {
            jsonConfig = StorageUtils.readAsset(context, "other/config_default.txt");
        }

        Gson gson = GsonProvider.getGson();
        return gson.fromJson(jsonConfig, AppConfigData.class);
    }

    public void setFollowFeature(int id, boolean b) {
        putBoolean("follow_feature_" + String.valueOf(id), b);
    }

    public boolean isFollowFeature(int id) {
        // Unset lists count as followed, so FcmTopicSubscriber subscribes to them by default.
        return getBoolean("follow_feature_" + String.valueOf(id), true);
    }

    private boolean hasPurchasedAds() {
        return getBoolean("purchased_ads", false);
    }

    /**
     * With defaults (no purchase, pro time 0) this returns false. It returns true once the
     * purchase flag is set, or while the current time is still before the stored pro time.
     */
    public boolean shouldShowAds() {
        // True means upgraded: bought "remove_ads" or the pro time is still running
        if (!hasPurchasedAds() && System.currentTimeMillis() >= getProTime()) {
            return false;
        }
        return true;
    }

    public void setAdsPurchased(boolean b) {
        putBoolean("purchased_ads", b);
    }

    public boolean isShowDialogNew(int id) {
        return getBoolean("show_dialog_new_" + String.valueOf(id), true);
    }

    public void setShowDialogNew(int id, boolean b) {
        putBoolean("show_dialog_new_" + String.valueOf(id), b);
    }

    public Dictionary getDictionary() {
        String jsonDict = getString("dict_translate", "");
        if (StringUtils.isBlank(jsonDict)) {
            // A blank stored value falls back to this built-in English dictionary entry.
            jsonDict = "{\"name\":\"English - English Dictionary\",\"url\":\"https://dict.example/dict/en_en/\"}";
        }
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(jsonDict, Dictionary.class);
    }

    public int getAlarmTime() {
        // Hour of day for the push alarm, 17 when unset; MyFireBaseMessagingService applies it as
        // HOUR_OF_DAY.
        return getInt("time_alarm", 17);
    }

    public void setAlarmTime(int hourOfDay) {
        putInt("time_alarm", hourOfDay);
    }

    public void setListHour(String hour) {
        putString("list_hour", hour);
    }

    public String getListHour() {
        return getString("list_hour", "");
    }

    public boolean isAlarmEnabled() {
        return getBoolean("alarm", false);
    }

    public void setAlarmEnabled(boolean b) {
        putBoolean("alarm", b);
    }

    public boolean isNotifyEnabled() {
        return getBoolean("notify", true);
    }

    public void setNotifyEnabled(boolean isEnable) {
        putBoolean("notify", isEnable);
    }

    public boolean isTouchTranslate() {
        return getBoolean("touch_translate", true);
    }

    public void setTouchTranslate(boolean b) {
        putBoolean("touch_translate", b);
    }

    public void setFontSize(int size) {
        putInt("font_size", size);
    }

    public int getFontSize() {
        return getInt("font_size", 1);
    }

    public void setHeadSetAuto(boolean b) {
        putBoolean("head_set_auto", b);
    }

    public boolean isHeadSetAuto() {
        return getBoolean("head_set_auto", true);
    }
}
