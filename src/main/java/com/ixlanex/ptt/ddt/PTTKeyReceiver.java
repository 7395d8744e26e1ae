/*
 * Turns broadcast key actions into push-to-talk: an action containing "down" starts speaking and
 * one containing "up" stops it.
 */
package com.ixlanex.ptt.ddt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlanex.echat.api.EChatSessionManager;

import java.util.Locale;

public class PTTKeyReceiver extends BroadcastReceiver {
    private EChatSessionManager mEChatManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(mEChatManager == null) {
            mEChatManager = EChatSessionManager.getConnection();
        }
        if(mEChatManager != null) {
            // The match ignores case, but indexOf > 0 skips a match at the very start of the
            // action. "down" is checked first, so an action containing both words starts speaking.
            // With no connection the broadcast is ignored.
            if(action.toLowerCase(Locale.getDefault()).indexOf("down")>0) {
                mEChatManager.getTalkManager().startSpeak();
            }
            else if(action.toLowerCase(Locale.getDefault()).indexOf("up")>0) {
                mEChatManager.getTalkManager().stopSpeak();
            }
        }
    }
}
