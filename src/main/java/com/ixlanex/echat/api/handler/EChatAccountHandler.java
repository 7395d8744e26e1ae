/*
 * Routes account notices to their listeners and always calls them on the main thread, through a
 * Handler bound to the main Looper. Name-change and password-change results each go to their own
 * result listener. Every other action needs the remote configuration listener and is then decoded
 * inside the posted Runnable, where only the location and audio-enable notices lead to a callback.
 * The listeners are static fields reached through a lazily created singleton, so they must be
 * registered before events arrive, or those events are logged and dropped.
 */
package com.ixlanex.echat.api.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlanex.echat.api.listener.EChatAccountConfigurationListener;
import com.ixlanex.echat.api.listener.EChatResultListener;

// 该类处理远程命令的监听
public class EChatAccountHandler implements EChatHandler {

    /**
     * Because this Handler is tied to the main Looper, the listeners run on the UI thread
     * whichever thread calls handleEvent.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private static EChatAccountHandler instance;

    public static EChatAccountHandler getInstance() {
        if (instance == null)
            instance = new EChatAccountHandler();
        return instance;
    }

    private EChatAccountHandler() {
    }

    private static EChatResultListener mChangeNameResultListener = null;
    private static EChatResultListener mChangePasswordResultListener = null;
    private static EChatAccountConfigurationListener mRemoteSetListener = null;

    /**
     * A null argument is ignored and the previously registered listener stays in place; the other
     * two setters behave the same way.
     */
    public void setChangeNameListener(EChatResultListener listener) {
        if (null != listener)
            mChangeNameResultListener = listener;
    }

    public void setChangePasswordListener(EChatResultListener listener) {
        if (null != listener)
            mChangePasswordResultListener = listener;
    }


    public void registerEChatCallBack(EChatAccountConfigurationListener callback) {
        if (callback != null)
            mRemoteSetListener = callback;
    }

    @Override
    public void handleEvent(final String action, final Intent intent) {

        if (action.equals("com.ixlanex.echat.notice.CHANGE_NAME")) {
            if (mChangeNameResultListener == null) {
                Log.e("echat-api", "mChangeNameResultListener空了，是没有注册吗？");
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the Runnable runs, and a missing extra is reported as
                    // false.
                    mChangeNameResultListener.onResult(intent.getBooleanExtra("CHANGE_NAME", false));
                }
            });
            return;
        } else if (action.equals("com.ixlanex.echat.notice.CHANGE_PASSWORD")) {
            if (mChangePasswordResultListener == null) {
                Log.e("echat-api", "mChangePasswordResultListener空了，是没有注册吗？");
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mChangePasswordResultListener.onResult(intent.getBooleanExtra("CHANGE_PASSOWRD", false));
                }
            });
            return;
        }


        // Only actions other than the two change notices reach this point; without this listener
        // nothing is posted.
        if (mRemoteSetListener == null) {
            Log.e("echat-api", "mRemoteSetListener空了，是没有注册吗？");
            return;
        }


        // Actions other than LOCATED and AUDIO_ENABLED still post this Runnable, but it does
        // nothing for them.
        uiHandler.post(new Runnable() {

            public void run() {
                if (action.equals("com.ixlanex.echat.notice.LOCATED")) {
                    boolean locate_enable = intent.getBooleanExtra("LOCATE_ENABLE", false);
                    // If the extras are absent, location is reported as disabled with a period of
                    // 0.
                    int period = intent.getIntExtra("LOCATE_PERIOD", 0);
                    Log.i("echat-api", "定位状态变了：" + locate_enable + "|" + period);
                    mRemoteSetListener.onLocated(locate_enable, period);
                } else if (action.equals("com.ixlanex.echat.notice.AUDIO_ENABLED")) {
                    boolean audio_enable = intent.getBooleanExtra("AUDIO_ENABLE", false);
                    mRemoteSetListener.onAudioEnabled(audio_enable);
                    Log.i("echat-api", "摇开状态变更：" + audio_enable);
                }
            }
        });
    }
}
