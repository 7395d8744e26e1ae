/*
 * Keeps one process-wide wrapper around the "ddt" SharedPreferences file, opened in
 * MODE_MULTI_PROCESS, with typed get/set pairs for boolean, int, float, String and long values;
 * every setter writes synchronously with commit(), and all setters except setTrue return commit's
 * success flag.
 */
package com.ixlanex.ptt.ddt.data;

import android.content.Context;
import android.content.SharedPreferences;

public class EchatUserConfig {

    private static EchatUserConfig instance;
    private Context context;
    private final String STORE_PREFERENCES = "ddt";

    private EchatUserConfig(Context context) {
        this.context = context;
    }

    /**
     * Only the first call with a non-null context creates the instance, storing its application
     * context; later calls return that same instance whatever context they pass, and calls made
     * before any non-null context return null.
     */
    public static EchatUserConfig startWork(Context context) {
        if (instance == null && context != null) {
            instance = new EchatUserConfig(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences mPreferences = null;

    /**
     * Opened once on first use and then reused by every getter and setter.
     */
    private SharedPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(STORE_PREFERENCES,
                    Context.MODE_MULTI_PROCESS);
        }
        return mPreferences;
    }


    public boolean isTrue(String key, boolean defValue) {
        SharedPreferences p = getPreferences();
        // When no preferences are available this returns false rather than defValue.
        return p != null ? p.getBoolean(key, defValue) : false;
    }


    public void setTrue(String key, boolean value) {
        SharedPreferences p = getPreferences();
        if (p != null)
            p.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        SharedPreferences p = getPreferences();
        return p.getInt(key, defValue);
    }

    public boolean setInt(String key, int v) {
        SharedPreferences p = getPreferences();
        return p.edit().putInt(key, v).commit();
    }

    public float getFloat(String key, float defValue) {
        SharedPreferences p = getPreferences();
        return p.getFloat(key, defValue);
    }

    public boolean setFloat(String key, float v) {
        SharedPreferences p = getPreferences();
        return p.edit().putFloat(key, v).commit();
    }

    public String getString(String key, String defValue) {
        SharedPreferences p = getPreferences();
        return p.getString(key, defValue);
    }

    public boolean setString(String key, String value) {
        SharedPreferences p = getPreferences();
        return p.edit().putString(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        SharedPreferences p = getPreferences();
        return p.getLong(key, defValue);
    }

    public boolean setLong(String key, long v) {
        SharedPreferences p = getPreferences();
        return p.edit().putLong(key, v).commit();
    }


}
