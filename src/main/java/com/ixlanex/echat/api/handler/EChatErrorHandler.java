/*
 * Reports error notices to one static listener on the main thread, passing the numeric code and
 * the message taken from the Intent extras.
 */
package com.ixlanex.echat.api.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlanex.echat.api.listener.EChatErrorListener;

public class EChatErrorHandler implements EChatHandler {

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private static EChatErrorHandler instance;

    public static EChatErrorHandler getInstance(){
        if(instance == null)
            instance = new EChatErrorHandler();
        return instance;
    }

    private static EChatErrorListener mErrorListener = null;
    @Override
    public void handleEvent(final String action, final Intent intent)
    {

        // When no listener is registered, nothing is logged or posted.
        if(mErrorListener != null){
            Log.i("echat-api", "接受 \tAction="+ action);
            uiHandler.post(new Runnable() {

                public void run() {

                    // The listener is checked again because unRegisterEChatCallBack may clear it
                    // between posting and running.
                    if (action.equals("com.ixlanex.echat.notice.ERROR") && mErrorListener != null){
                        String errorMsg = intent.getStringExtra("MSG");
                        // A missing code is reported as 0 and a missing message as null.
                        int code = intent.getIntExtra("ERROR",0);
                        mErrorListener.onError(code, errorMsg);
                    }
                }
            });
        }
    }


    /**
     * A null argument is ignored; unRegisterEChatCallBack is the way to clear the listener.
     */
    public void setErrorListener(EChatErrorListener listener){
        if(listener != null)
            mErrorListener = listener;
    }

    public void unRegisterEChatCallBack(){
        mErrorListener  = null;
    }
}
