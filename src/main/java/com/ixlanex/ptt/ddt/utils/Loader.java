package com.ixlanex.ptt.ddt.utils;

import android.content.Context;

/**
 * Keeps the application context for the parts loaded after start-up.
 */
public class Loader {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
