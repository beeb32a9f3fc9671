/*
 * Top-level app configuration parsed from one JSON string, holding year, reminder, update and ads
 * settings under snake_case keys. The static factory uses a default Gson, so @Expose marks play no
 * part there. Malformed JSON is reported and turns into a null result, so callers must null-check
 * before reading any setting.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obsalio.chineselisteningpodcast.CrashReporter;

public class AppConfigData {

    @Expose
    @SerializedName(value = "year_setting")
    private YearData[] listYearData;

    @Expose
    @SerializedName(value = "reminder_setting")
    private ReminderSetting reminderSetting;

    @Expose
    @SerializedName(value = "update_setting")
    private UpdateSetting updateSetting;

    @Expose
    @SerializedName(value = "ads_setting")
    private AdsSetting adsSetting;

    /**
     * A null or empty string also gives null, while "{}" gives an instance whose four settings are
     * all null.
     */
    public static AppConfigData getAppConfigDataFromJson(String jsonString) {
        Gson mGson = new GsonBuilder().create();
        AppConfigData appConfigData;
        try {
            appConfigData = mGson.fromJson(jsonString, AppConfigData.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            // The error is swallowed after reporting, so a bad config never throws out of this
            // method.
            CrashReporter.report(jsonSyntaxException);
            appConfigData = null;
        }
        return appConfigData;
    }

    public AdsSetting getAdsSetting() {
        return adsSetting;
    }

    public void setAdsSetting(AdsSetting adsSetting) {
        this.adsSetting = adsSetting;
    }

    public ReminderSetting getReminderSetting() {
        return reminderSetting;
    }

    public void setReminderSetting(ReminderSetting reminderSetting) {
        this.reminderSetting = reminderSetting;
    }

    public UpdateSetting getUpdateSetting() {
        return updateSetting;
    }

    public void setUpdateSetting(UpdateSetting updateSetting) {
        this.updateSetting = updateSetting;
    }

    /**
     * Only a getter exists for the year list; it returns the parsed array itself, which may be
     * null.
     */
    public YearData[] getListYearData() {
        return listYearData;
    }
}
