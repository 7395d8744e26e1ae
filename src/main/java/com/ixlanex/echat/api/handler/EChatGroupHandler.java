/*
 * Relays group notices to the main thread through a main-Looper Handler, then on to three static
 * listeners. The group listener receives current-group and membership changes, and two list-change
 * listeners receive the group list and the watched-group list. Every event, the two list notices
 * included, is logged and dropped unless the group listener is registered, so the list listeners
 * only fire while a group listener is also set. The action is decoded inside the posted Runnable,
 * which reads the group id and member arrays from the Intent extras.
 */
package com.ixlanex.echat.api.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlanex.echat.api.listener.EChatGroupListener;
import com.ixlanex.echat.api.listener.EChatListChangeListener;

/**
 * Handler处理组的变更相关信息
 */
public class EChatGroupHandler implements EChatHandler {

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private static EChatGroupHandler instance;

    public static EChatGroupHandler getInstance() {

        if (instance == null)
            instance = new EChatGroupHandler();

        return instance;
    }

    private EChatGroupHandler() {
    }


    private static EChatGroupListener mPttGroupListener = null;
    private static EChatListChangeListener mChangeListener = null;

    /**
     * 注册EChatGroup监听
     */
    public void registerGroupListener(EChatGroupListener callback) {
        // Null is accepted and clears the listener, after which handleEvent drops every group
        // event.
        mPttGroupListener = callback;
    }

    /**
     * 注册组变更监听
     */
    public void registerGroupListChangedListener(EChatListChangeListener callback) {
        mChangeListener = callback;
    }


    @Override
    public void handleEvent(final String action, final Intent intent) {
        if (mPttGroupListener == null) {
            Log.e("echat-api", "mPttGroupListener空了，是没有注册吗？");
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (action.equals("com.ixlanex.echat.notice.CURRENT_GROUP")) {
                    // 当更换当前组时，收到信息
                    Bundle bundle = intent.getExtras();
                    // A missing GID reads as 0.
                    long gid = bundle.getLong("GID");
                    Log.d("echat-api", "CURRENT_GROUP:" + gid);
                    mPttGroupListener.onCurrentGroupChanged(gid);
                    return;
                } else if (action.equals("com.ixlanex.echat.notice.MEMBER_LIST")) {
                    // 当组用户列表更新时，收到信息
                    Bundle bundle = intent.getExtras();
                    long gid = bundle.getLong("GID");
                    Log.d("echat-api", "MEMBER_LIST:" + gid);
                    mPttGroupListener.onMemberListChanged(gid);
                    return;
                } else if (action.equals("com.ixlanex.echat.notice.MEMBERS_CHANGED")) {
                    // 当组用户列表更新时，收到信息
                    Bundle bundle = intent.getExtras();
                    long gid = bundle.getLong("GID");
                    Log.d("echat-api", "MEMBERS_CHANGED:" + gid);
                    // Each of the four arrays is null when its extra is absent and is passed on
                    // unchanged, so the listener must handle null for added, removed, joined and
                    // left members.
                    long[] add_uids = bundle.getLongArray("MEMBER_ADD_UIDARRAY");
                    long[] remove_uids = bundle.getLongArray("MEMBER_REMOVE_UIDARRAY");
                    long[] join_uids = bundle.getLongArray("MEMBER_JOIN_UIDARRAY");
                    long[] left_uids = bundle.getLongArray("MEMBER_LEFT_UIDARRAY");
                    mPttGroupListener.onMembersChanged(gid, add_uids, remove_uids, join_uids, left_uids);
                    return;
                } else if (action.equals("com.ixlanex.echat.notice.GROUP_LIST")) {
                    // 当组列表更新时，收到信息
                    if (mChangeListener != null) {
                        mChangeListener.onChanged();
                    }
                    return;
                }else if(action.equals("com.ixlanex.echat.notice.WATCHGROUP_LIST")){
                    Log.i("echat-api","监听群组变更");
                    // A missing list listener is skipped silently, unlike the group listener,
                    // which is checked with an error log before posting.
                    if(mWatchGroupChangeListener!=null){
                        mWatchGroupChangeListener.onChanged();
                    }
                    return;
                }
            }
        });
    }

    /**
     * Set through registerWatchGroupListLintener; null is accepted and turns off watched-group
     * notices.
     */
    private static EChatListChangeListener mWatchGroupChangeListener = null;
    public void registerWatchGroupListLintener(EChatListChangeListener callback){
        mWatchGroupChangeListener = callback;
    }
}
