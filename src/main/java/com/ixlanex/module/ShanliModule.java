/*
 * Base for modules that hold a Context and that subclasses start and stop.
 */
package com.ixlanex.module;

import android.content.Context;

public abstract class ShanliModule {
    public Context mContext;
    public abstract void start();

    public abstract void stop();
}
