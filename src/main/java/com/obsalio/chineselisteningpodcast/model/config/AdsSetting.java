/*
 * Carries ad settings from the "ads_setting" JSON object: unit ID strings, int limits and flags,
 * and a nested list setting.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsSetting {
    @Expose
    public String bannerId, intersId, rewardId, bannerIdFb, intersIdFb, rewardIdFb, adsCat;

    @Expose
    public int timeperday, dsecond, isEnable, rewardDay;

    @SerializedName(value = "in_list")
    public NativeListSetting nativeListSetting;
}
