/*
 * Pairs an int id with a listYear string, read from JSON.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class YearData {
    @Expose
    public int id;
    @Expose
    public String listYear;
}
