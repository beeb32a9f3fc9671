/*
 * Holds a dictionary's name and URL as Gson-exposed fields for JSON mapping.
 */
package com.obsalio.chineselisteningpodcast.model;

import com.google.gson.annotations.Expose;

public class Dictionary {

    @Expose
    public String name;
    @Expose
    public String url;
}
