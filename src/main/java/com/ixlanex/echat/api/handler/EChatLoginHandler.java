/*
 * Turns online-status notices into success or error calls on each registered login callback,
 * delivered on the main thread through a main-Looper Handler. The callbacks are held as one static
 * array that each registration replaces.
 */
package com.ixlanex.echat.api.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.api.listener.EChatCallBack;

public class EChatLoginHandler implements EChatHandler {

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private static EChatLoginHandler instance;

    public static EChatLoginHandler getInstance() {
        if (instance == null)
            instance = new EChatLoginHandler();
        return instance;
    }

    private EChatLoginHandler() {
    }


    private static EChatCallBack[] mLoginPttCallBacks = null;

    @Override
    public void handleEvent(final String action, final Intent intent) {
        // Nothing is posted when no callbacks are registered, and that includes a call to
        // registerPttCallBack with no arguments, which stores an empty array.
        if (mLoginPttCallBacks == null || mLoginPttCallBacks.length == 0) return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The array is read again when the Runnable runs, so a registration made after
                // posting decides which callbacks are notified.
                if (mLoginPttCallBacks == null) return;
                for (EChatCallBack callBack : mLoginPttCallBacks) {
                    if (null == callBack)
                        continue;
                    if (action.equals("com.ixlanex.echat.notice.ONLINE_STATUS")) {
                        Bundle bundle = intent.getExtras();
                        // The status arrives as a long and is narrowed to int to match the status
                        // constants; a value that matches none of the three cases calls nothing.
                        int status = (int) bundle.getLong("ONLINE_STATUS");
                        switch (status) {
                            case EChatStatusCode.ONLINE_STATUS_ONLINE:
                                callBack.onSuccess();
                                break;
                            case EChatStatusCode.ONLINE_STATUS_OFFLINE:
                                callBack.onError(0, "离线");
                                break;
                            case EChatStatusCode.ONLINE_STATUS_UNKNOWN:
                                callBack.onError(0, "未知状态");
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call replaces the whole callback set instead of adding to it; null entries are allowed
     * and are skipped during dispatch.
     */
    public void registerPttCallBack(EChatCallBack... callBacks) {
        mLoginPttCallBacks = callBacks;
    }
}
