/*
 * Update and app-switch config from JSON: a version number and int enable and force flags with
 * title and message text, plus the target package and link used when switching apps.
 */
package com.obsalio.chineselisteningpodcast.model.config;

import com.google.gson.annotations.Expose;

public class UpdateSetting {
    @Expose
    public int update_version, update_isEnable, update_isForce;
    @Expose
    public String update_title, update_msg;

    /**
     * Use for Switch to another app
     */
    @Expose
    public int switchApp_isEnable, switchApp_isForce;
    @Expose
    public String switchApp_package, switchApp_title, switchApp_msg, switchApp_link;
}
