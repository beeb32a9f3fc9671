/*
 * Message box data mapped from JSON: int id and action, plus title, des, link and time strings.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class MsgBox {
    @Expose
    public int id;
    @Expose
    public String title;
    @Expose
    public String des;
    @Expose
    public int action;
    @Expose
    public String link;
    @Expose
    public String time;
}
