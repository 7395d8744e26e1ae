package com.ixlanex.ptt.ddt.app;

import com.ixlanex.ptt.ddt.BuildConfig;

/**
 * Build-time settings of the app. The server URLs end with "/" where paths are appended.
 */
public class Config {
    public static final String departmentUrl = BuildConfig.departmentUrl;
    public static final String lbserverUrl = BuildConfig.lbserverUrl;
    public static final String checkApkVersionUrl = BuildConfig.checkApkVersionUrl;
    public static final boolean needModifyAudioServer = BuildConfig.needModifyAudioServer;
    public static final boolean defaultLocateEnable = BuildConfig.defaultLocateEnable;
    public static final String defaultName = BuildConfig.defaultName;
    public static final String defaultVName = BuildConfig.defaultVName;
    public static final String defaultUpgradeENV = BuildConfig.defaultUpgradeENV;
    /**
     * Audio server context and DNS, used only when needModifyAudioServer is true.
     */
    public static final String defaultContext = "";
    public static final String defaultDNS = "";
}
