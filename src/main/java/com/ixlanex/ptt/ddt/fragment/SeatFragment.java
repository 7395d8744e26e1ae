/*
 * Shows the members of the group that MainActivity is watching as a grid of seats and highlights
 * whoever's sound is playing in that group. The watched group id lives in watchGid, which is
 * refreshed from MainActivity on resume, on becoming visible and through onWatchGroupChanged.
 * Every refresh goes through bindData, which takes the group from DepartmentManager, falls back to
 * EchatUserProvider's GroupInfo, and shows all users when neither exists. Session group and talk
 * listeners, added in onCreateView and removed in onDestroyView, plus the "memberschanged"
 * EventBus event, rebind or update the speaker only for the watched group. Seat taps post the item
 * id on the EventBus as "onmapclick", and long presses post it as "center".
 */
package com.ixlanex.ptt.ddt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatGroupListener;
import com.ixlanex.echat.api.listener.EChatTalkListener;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.User;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.adapter.MemberSeatAdapter;
import com.ixlanex.ptt.ddt.adapter.UserInfoSeatAdapter;
import com.ixlanex.ptt.ddt.base.BaseFragment;
import com.ixlanex.ptt.ddt.data.DepartmentManager;
import com.ixlanex.ptt.ddt.data.EchatUserProvider;
import com.ixlanex.ptt.ddt.entities.GroupInfo;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SeatFragment extends BaseFragment implements AdapterView.OnItemClickListener, EChatGroupListener, EChatTalkListener,
        AdapterView.OnItemLongClickListener {
    private static final String TAG = "SeatFragment";
    /**
     * Null when getConnection returns null; isWorking tests this, and the session calls in this
     * class are guarded by it.
     */
    private EChatSessionManager manager;
    private GridView mGridView;
    private MemberSeatAdapter memberAdapter;
    private UserInfoSeatAdapter userinfoAdapter;
    /**
     * Member list last loaded by showGroup or showGroupInfo.
     */
    private List<Member> members;
    /**
     * Own uid, compared with the tapped item's id; stays 0 when there is no session.
     */
    private long myUID;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_seat, container, false);
        manager = EChatSessionManager.getConnection();
        if (isWorking()) {
            manager.getGroupManager().addGroupListener(this);
            manager.getTalkManager().addTalkListener(this);
            myUID = manager.getAccountManager().getUid();
        }
        initView();
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Package-private so BindWatchGroupTask can read it; 0 until the first refresh, and onResume
     * skips rebinding when MainActivity still reports the same id.
     */
    long watchGid = 0;

    @Override
    public void onResume() {
        super.onResume();

        // Only a shown fragment refreshes here; a hidden one refreshes in onHiddenChanged when it
        // becomes visible.
        if (!isHidden()) {
            long newWatchGid = ((MainActivity) getActivity()).getWatchGid();
            if (newWatchGid != watchGid) {
                Log.d(TAG, "更换了观察群组");
                watchGid = newWatchGid;
                bindData(watchGid);
            } else {
                Log.d(TAG, "无需刷新");
            }
        }
    }

    /**
     * Own copy of the hidden state, so repeated callbacks with the same value do not rebind again.
     */
    private boolean hidden = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (this.hidden != hidden) {
            this.hidden = hidden;
            if (!hidden) {
                // Unlike onResume, this rebinds even when the id has not changed.
                watchGid = ((MainActivity) getActivity()).getWatchGid();
                bindData(watchGid);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (isWorking()) {
            manager.getGroupManager().removeGroupListener(this);
            manager.getTalkManager().removeTalkListener(this);
        }
        EventBus.getDefault().unregister(this);
        // Drops a pending temp-group retry so it cannot bind after the view is gone.
        uiHandler.removeCallbacks(tempGroupMemberRunnable);


        super.onDestroyView();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.list);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
    }

    /**
     * Does nothing without a session. The speaker is highlighted only when
     * MainActivity.speakingGid equals watchGid: if 12 is watched and the speaking group is 12 with
     * playing user 7, seat 7 is marked; if the speaking group is 9, speakingUid stays 0 and
     * nothing is marked.
     */
    final void bindData(long gid) {
        if (isWorking()) {

            Group group = DepartmentManager.instance().getGroupByGid(gid);
            User speakingUser = manager.getTalkManager().getPlayingSoundUser();

            long speakingUid = 0;
            if (MainActivity.speakingGid == watchGid && speakingUser != null) {
                speakingUid = speakingUser.uid;
            }

            // Groups unknown to DepartmentManager are looked up as GroupInfo; if that is null too,
            // showGroupInfo shows all users.
            if (group == null) {
                GroupInfo groupinfo = EchatUserProvider.getInstance().getGroupInfo(gid);
                showGroupInfo(groupinfo, speakingUid);
            } else {
                showGroup(group, speakingUid);
            }
        }
    }


    private void showGroup(Group group, long speakingUid) {
        if (group != null) {
            // A new adapter is set on each bind, so the grid is rebuilt rather than updated in
            // place.
            memberAdapter = new MemberSeatAdapter(getContext(), manager.getAccountManager().getUid());
            mGridView.setAdapter(memberAdapter);
            Log.d(TAG, "群组是：" + group.name);
            members = manager.getGroupManager().getMemberList(group.gid);
            // Falls back to the department server's list (which has no online state) when the
            // session has no members.
            if (members.isEmpty()) {
                members = DepartmentManager.instance().getMembers(group.gid);
            }
            // Only one adapter is non-null after a bind, and the speaker callbacks update
            // whichever one it is.
            userinfoAdapter = null;
            memberAdapter.setData(members);
            memberAdapter.setSpeakingUid(speakingUid);
            Log.d(TAG, "成员个数：" + memberAdapter.getCount());
        } else {
            // Shows all users from EchatUserProvider instead of a group's members.
            Log.d(TAG, "加载全部人员，最大支持500个");
            userinfoAdapter = new UserInfoSeatAdapter(getContext(), manager.getAccountManager().getUid());
            mGridView.setAdapter(userinfoAdapter);
            userinfoAdapter.setData(EchatUserProvider.getInstance().getUsers());
            userinfoAdapter.setSpeakingUid(speakingUid);
            memberAdapter = null;
        }
    }

    private void showGroupInfo(GroupInfo group, long speakingUid) {
        if (group != null) {
            memberAdapter = new MemberSeatAdapter(getContext(), manager.getAccountManager().getUid());
            mGridView.setAdapter(memberAdapter);
            Log.d(TAG, "群组是：" + group.name);
            // The reverse order of showGroup: the department list comes first, and the session
            // list is used only when that returns null, not when it is empty.
            members = DepartmentManager.instance().getMembers(group.gid);
            if (members == null) {
                members = manager.getGroupManager().getMemberList(group.gid);
            }
            userinfoAdapter = null;
            memberAdapter.setData(members);
            memberAdapter.setSpeakingUid(speakingUid);
            // a group of type 300 may get its members later, so retry once
            if (memberAdapter.getCount() <= 0 && group.type == GroupInfo.TYPE_TMP) {
                // Removing first keeps at most one retry pending; since the retry calls bindData,
                // which can post again, it repeats every 300 ms while a TYPE_TMP group stays
                // empty.
                uiHandler.removeCallbacks(tempGroupMemberRunnable);
                uiHandler.postDelayed(tempGroupMemberRunnable, 300);
            }
            Log.d(TAG, "成员个数：" + memberAdapter.getCount());
        } else {
            Log.d(TAG, "加载全部人员，最大支持500个");
            userinfoAdapter = new UserInfoSeatAdapter(getContext(), manager.getAccountManager().getUid());
            mGridView.setAdapter(userinfoAdapter);
            userinfoAdapter.setData(EchatUserProvider.getInstance().getUsers());
            userinfoAdapter.setSpeakingUid(speakingUid);
            memberAdapter = null;
        }
    }

    /**
     * Handler on the Looper of the thread that builds the fragment, used to delay the temp-group
     * retry.
     */
    private Handler uiHandler = new Handler();
    private Runnable tempGroupMemberRunnable = new Runnable() {
        @Override
        public void run() {
            // Null once a rebind shows all users instead of a group.
            if (memberAdapter != null && memberAdapter.getCount() <= 0) {
                // Rebinds whatever watchGid is at run time, not necessarily the group that
                // scheduled the retry.
                bindData(watchGid);
            }
        }
    };

    private boolean isWorking() {
        return manager != null;
    }


    @Subscriber(tag = "memberschanged")
    public void onMembersChanged(Long gid) {
        // Only events for the watched group count; the rebind is posted to the UI thread because
        // it replaces grid adapters.
        if (gid == watchGid) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindData(watchGid);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Your own seat only shows a toast; any other id is posted as text for the map.
        if (myUID == id) {
            showToast(R.string.tip_cant_select);
        } else {
            Log.d(TAG, "点击了第几个：" + position + "|" + id);
            EventBus.getDefault().post(String.valueOf(id), "onmapclick");
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no ordinary click follows.
        EventBus.getDefault().post(String.valueOf(id), "center");
        return true;
    }

    /**
     * The new id is always stored, but the rebind happens only while visible; a later onResume
     * sees no change, while onHiddenChanged rebinds anyway.
     */
    public void onWatchGroupChanged(long gid) {
        if (gid != watchGid) {
            watchGid = gid;
            if (isVisible()) {
                bindData(watchGid);
            }
        }
    }


    /**
     * Speaking-state callbacks are unused here; the highlight follows only the playing-sound
     * callbacks below.
     */
    @Override
    public void onStartSpeak() {

    }

    @Override
    public void onStopSpeak() {

    }

    @Override
    public void onMemberStartSpeak(long uid, String nick, long gid, String gname) {

    }

    @Override
    public void onMemberStopSpeak(long uid, String nick, long gid, String gname) {

    }

    @Override
    public void onStartPlayingSound(long uid, String nick, long gid, String gname) {

        // Events from other groups are ignored; both adapters are checked because either one may
        // be the active one.
        if (gid == watchGid) {
            if (memberAdapter != null) {
                memberAdapter.setSpeakingUid(uid);
            }

            if (userinfoAdapter != null) {
                userinfoAdapter.setSpeakingUid(uid);
            }
        }

    }

    @Override
    public void onStopPlayingSound(long uid, String nick, long gid, String gname) {
        if (gid == watchGid) {
            if (memberAdapter != null) {
                // A speaking uid of 0 clears the highlight.
                memberAdapter.setSpeakingUid(0);
            }

            if (userinfoAdapter != null) {
                userinfoAdapter.setSpeakingUid(0);
            }
        }
    }


    @Override
    public void onCurrentGroupChanged(long gid) {
    }

    @Override
    public void onMemberListChanged(long gid) {
        // Any member-list change in the watched group triggers a full rebind.
        if (gid == watchGid) {
            bindData(watchGid);
        }
    }

    @Override
    public void onMembersChanged(long gid, long[] add_uids, long[] remove_uids, long[] joind_uids, long[] left_uids) {
        // The add, remove, join and leave arrays are not applied one by one; the whole grid is
        // rebuilt instead.
        if (gid == watchGid) {
            bindData(watchGid);
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }


}
