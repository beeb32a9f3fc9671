/*
 * Reminder config from JSON as three ints; isEnable is an int flag, not a boolean.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class ReminderSetting {
    @Expose
    public int isEnable;
    @Expose
    public int maxTimes;
    @Expose
    public int pRemindSeconds;

}
