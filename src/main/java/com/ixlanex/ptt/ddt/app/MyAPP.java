package com.ixlanex.ptt.ddt.app;

import android.app.Application;

import com.ixlanex.echat.api.EChatSessionManager;

public class MyAPP extends Application {

    /**
     * Stops the E-Chat session and its service, then ends the process.
     */
    public void exit() {
        EChatSessionManager manager = EChatSessionManager.getConnection();
        if (manager != null) {
            manager.stop();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
