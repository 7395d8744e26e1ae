/*
 * Forwards broadcast start and stop notices to one static listener on the main thread, through a
 * main-Looper Handler. The listener is checked on the caller's thread, and if it is absent the
 * event is logged and dropped. Otherwise the action is decoded inside the posted Runnable.
 */
package com.ixlanex.echat.api.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlanex.echat.api.listener.EChatBroadcastListener;

public class EChatBroadcastHandler implements EChatHandler {


    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private EChatBroadcastHandler(){}
    private static EChatBroadcastHandler instance;

    public static EChatBroadcastHandler getInstance(){
        if(instance == null)
            instance = new EChatBroadcastHandler();
        return instance;
    }

    private static EChatBroadcastListener mBroadcastListener = null;


    @Override
    public void handleEvent(final String action, final Intent intent) {

        if (mBroadcastListener == null) {
            Log.e("echat-api", "mBroadcastListener空了，是没有注册吗？");
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // The start notice carries its text in the BROADCAST_MSG extra, while the stop
                // notice carries no data. Any other action posts a Runnable that does nothing.
                if (action.equals("com.ixlanex.echat.notice.START_BROADCAST")) {
                    // 当广播开始时，收到信息
                    Bundle bundle = intent.getExtras();
                    String message = bundle.getString("BROADCAST_MSG");
                    mBroadcastListener.onStartBroadcast(message);
                    return;
                } else if (action.equals("com.ixlanex.echat.notice.STOP_BROADCAST")) {
                    // 当广播结束时，收到信息
                    mBroadcastListener.onStopBroadcast();
                    return;
                }
            }
        });
    }
}
