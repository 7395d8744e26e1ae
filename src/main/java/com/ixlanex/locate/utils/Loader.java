package com.ixlanex.locate.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Creates the module's fragments by class name.
 */
public class Loader
{
    private static Context mContext;

    public static void init(Context context)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * Throws Fragment.InstantiationException when the class cannot be created.
     */
    public static Fragment getFragment(String className)
    {
        return Fragment.instantiate(mContext, className);
    }
}
