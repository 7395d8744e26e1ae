/*
 * Process-wide wrapper over the SharedPreferences file "ddt", opened with MODE_MULTI_PROCESS.
 * startWork creates the single instance from the application context on the first call and returns
 * it afterwards. The file is opened lazily on the first read or write. Getters return the given
 * default when a key is absent, and setters write with commit, which blocks until the value is
 * stored and reports success as a boolean.
 */
package com.ixlanex.ptt.ddt.data;

import android.content.Context;
import android.content.SharedPreferences;

public class EchatAppConfig
{
    private final String STORE_PREFERENCES = "ddt";
    private SharedPreferences mPreferences = null;
    private Context context;
    private static EchatAppConfig instance;

    private EchatAppConfig(Context context)
    {
        this.context = context;
    }

    /**
     * Returns null only when no instance exists yet and context is null; after the first creation
     * the argument is ignored.
     */
    public static EchatAppConfig startWork(Context context)
    {
        if (instance == null)
        {
            if (context == null)
            {
                return null;
            }
            // The application context is kept, so the long-lived instance holds no activity.
            instance = new EchatAppConfig(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences getPreferences()
    {
        if (mPreferences == null)
        {
            mPreferences = context.getSharedPreferences(STORE_PREFERENCES,
                    Context.MODE_MULTI_PROCESS);

        }
        return mPreferences;
    }

    public boolean isTrue(String name, boolean defaultVal)
    {
        SharedPreferences sp = getPreferences();
        // If the preferences could not be opened, isTrue returns false rather than defaultVal, and
        // setTrue writes nothing.
        return sp != null ? sp.getBoolean(name, defaultVal) : false;
    }

    public void setTrue(String name, boolean isTrue)
    {
        SharedPreferences sp = getPreferences();
        if (sp != null)
        {
            sp.edit().putBoolean(name, isTrue).commit();
        }
    }

    /**
     * Unlike isTrue and setTrue, the typed accessors do not check for missing preferences.
     */
    public int getInt(String key, int defValue)
    {
        SharedPreferences sp = getPreferences();
        return sp.getInt(key, defValue);
    }

    public boolean setInt(String key, int value)
    {
        SharedPreferences sp = getPreferences();
        return sp.edit().putInt(key, value).commit();
    }

    public float getFloat(String key, float defValue)
    {
        SharedPreferences sp = getPreferences();
        return sp.getFloat(key, defValue);
    }

    public boolean setFloat(String key, float value)
    {
        SharedPreferences sp = getPreferences();
        return sp.edit().putFloat(key, value).commit();
    }

    public String getString(String key, String defValue)
    {
        SharedPreferences sp = getPreferences();
        return sp.getString(key, defValue);
    }

    public boolean setString(String key, String value)
    {
        SharedPreferences sp = getPreferences();
        return sp.edit().putString(key, value).commit();
    }

    public long getLong(String key, long default_val)
    {
        SharedPreferences sp = getPreferences();
        return sp.getLong(key, default_val);
    }

    public boolean setLong(String key, long val)
    {
        SharedPreferences sp = getPreferences();
        return sp.edit().putLong(key, val).commit();
    }
}
