/*
 * Forwards speaking and sound-playback notices to one static listener on the main thread, through
 * a main-Looper Handler. Notices about other members carry a user id, user name, group id and
 * group name in the Intent extras. The local start-speak and stop-speak notices carry nothing.
 * When no listener is registered, the event is logged and dropped before anything is posted.
 */
package com.ixlanex.echat.api.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlanex.echat.api.listener.EChatTalkListener;

public class EChatTalkHandler implements EChatHandler{


    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private static EChatTalkHandler instance;
    public static EChatTalkHandler getInstance(){
        if(instance == null)
            instance = new EChatTalkHandler();
        return instance;
    }

    private EChatTalkHandler(){}

    private static EChatTalkListener mTalkListener = null;

    @Override
    public void handleEvent(final String action, final Intent intent) {

        if (mTalkListener == null){
            Log.e("echat-api","mTalkListener is null，是没有注册吗？");
            return;
        }

        // Actions that match none of the branches post a Runnable that does nothing.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The four member events read the same four extras; missing ids become 0 and
                // missing names become null.
                if (action.equals("com.ixlanex.echat.notice.USER_START_SPEAK")){
                    long uid = intent.getLongExtra("UID",0l);
                    String userName = intent.getStringExtra("USER_NAME");
                    long gid = intent.getLongExtra("GID",0l);
                    String groupName = intent.getStringExtra("GROUP_NAME");
                    mTalkListener.onMemberStartSpeak(uid,userName,gid,groupName);
                }else if(action.equals("com.ixlanex.echat.notice.USER_STOP_SPEAK")) {
                    long uid = intent.getLongExtra("UID", 0l);
                    String userName = intent.getStringExtra("USER_NAME");
                    long gid = intent.getLongExtra("GID", 0l);
                    String groupName = intent.getStringExtra("GROUP_NAME");
                    mTalkListener.onMemberStopSpeak(uid, userName, gid, groupName);
                }else if (action.equals("com.ixlanex.echat.notice.START_SPEAK")){
                    // Unlike the member events, these two take no data from the Intent.
                    mTalkListener.onStartSpeak();
                }else if(action.equals("com.ixlanex.echat.notice.STOP_SPEAK")){
                    mTalkListener.onStopSpeak();
                }else if(action.equals("com.ixlanex.echat.notice.START_PLAYING_SOUND")){
                    long uid = intent.getLongExtra("UID",0l);
                    String userName = intent.getStringExtra("USER_NAME");
                    long gid = intent.getLongExtra("GID",0l);
                    String groupName = intent.getStringExtra("GROUP_NAME");
                    mTalkListener.onStartPlayingSound(uid, userName, gid, groupName);


                }else if(action.equals("com.ixlanex.echat.notice.STOP_PLAYING_SOUND")){
                    long uid = intent.getLongExtra("UID",0l);
                    String userName = intent.getStringExtra("USER_NAME");
                    long gid = intent.getLongExtra("GID",0l);
                    String groupName = intent.getStringExtra("GROUP_NAME");
                    mTalkListener.onStopPlayingSound(uid, userName, gid, groupName);
                }
            }
        });

    }

    /**
     * Replaces the listener outright; null is accepted, and later events are then dropped with the
     * error log.
     */
    public void registerPttCallBack(EChatTalkListener listener){
        mTalkListener = listener;
    }
}
