package com.ixlanex.ptt.ddt.app;

/**
 * Settings the user changes at run time.
 */
public class UserConfig {
    /**
     * Map location refresh period in seconds.
     */
    public static int mapUpdateTime = 30;
}
