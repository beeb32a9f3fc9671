/*
 * Base for preference-backed settings: a subclass sets prefsName, and each protected put or get
 * goes through one SharedPreferences handle opened lazily on first use. Writes use apply, so the
 * in-memory value is visible at once while the disk write happens in the background.
 */
package com.obsalio.chineselisteningpodcast.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides access to persist data to SharedPreferences using get/put in a generic way.
 * This class only defines protected get/put access. Our subclasses will defined mehtods to
 * access the same.
 */
public class PreferenceStore {

    /**
     * Cached handle; once opened, later changes to prefsName have no effect on this object.
     */
    private SharedPreferences prefs;

    protected Context context;
    protected String prefsName;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * prefsName must already be set when this first runs, since the file is opened under that name
     * and then reused.
     */
    protected SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Each put uses its own editor and apply, so several puts are separate writes.
     */
    protected void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    protected long getLong(String key, long defVal) {
        return getPrefs().getLong(key, defVal);
    }

    protected void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    protected int getInt(String key, int defVal) {
        return getPrefs().getInt(key, defVal);
    }

    protected void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected String getString(String key, String defVal) {
        return getPrefs().getString(key, defVal);
    }

    protected void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    protected boolean getBoolean(String key, boolean defVal) {
        return getPrefs().getBoolean(key, defVal);
    }
}
