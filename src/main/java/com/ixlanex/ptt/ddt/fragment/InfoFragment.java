/*
 * Shows three lines above the map: whom the map is watching, a waiting hint that stays until
 * location points come in, and the user's current talk group. onCreateView fills the watch line
 * from MainActivity's current watch and the group line from the session. It then registers as a
 * group listener on the session, when one exists, and on the EventBus; onDestroyView removes both.
 * onWatchChanged resets the waiting hint each time, and closeWaiting, posted to the main thread
 * from other threads, then hides it or switches it to a no-location message. Map taps arrive over
 * the EventBus and become a watch request or a jump to the user's own location on MainActivity.
 */
package com.ixlanex.ptt.ddt.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatGroupListener;
import com.ixlanex.echat.model.Group;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.base.BaseFragment;
import com.ixlanex.ptt.ddt.data.DepartmentManager;
import com.ixlanex.ptt.ddt.data.EchatUserProvider;
import com.ixlanex.ptt.ddt.entities.GroupInfo;
import com.ixlanex.ptt.ddt.entities.LocationInfo;
import com.ixlanex.ptt.ddt.entities.UserInfo;
import com.ixlanex.ptt.ddt.utils.MyLBS;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Info bar: what the map watches, "getting location" until the next batch of points arrives, and
 * the group the user is in.
 */
public class InfoFragment extends BaseFragment implements EChatGroupListener {
    private static final String TAG = "InfoFragment";

    private EChatSessionManager manager;
    private TextView watchText, waitText, groupText;
    private View groupLayout;
    /**
     * Last uid given to onWatchChanged, -1 until then; closeWaiting's runnable reads it to decide
     * whether a single watched user still lacks a location.
     */
    private long watchUid = -1;
    /**
     * Bound to the main looper so closeWaiting can be called from any thread and still touch the
     * views.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);
        watchText = (TextView) findViewById(R.id.text1);
        waitText = (TextView) findViewById(R.id.text2);
        groupText = (TextView) findViewById(R.id.text3);
        groupLayout = findViewById(R.id.layout1);
        // Null when no session is connected; each use below checks for that, and the group line
        // then stays hidden.
        manager = EChatSessionManager.getConnection();
        if (manager != null) {
            manager.getGroupManager().addGroupListener(this);
        }
        // The watch line is filled only after the views are found; the cast requires the fragment
        // to be hosted by MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        onWatchChanged(activity.getWatchGid(), activity.getWatchUid());
        // onCurrentGroupChanged ignores its gid and asks the session for the current group, so 0
        // here only triggers the first fill.
        onCurrentGroupChanged(0);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (manager != null) {
            manager.getGroupManager().removeGroupListener(this);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * watchGid 0 is everything, otherwise a group; watchUid -1 is group mode, 0 the user himself,
     * above 0 one user.
     */
    public void onWatchChanged(long watchGid, long watchUid) {
        this.watchUid = watchUid;
        // For example watchGid 5 with watchUid -1 falls to the last branch and shows group 5's
        // name; watchUid 12 shows user 12's name, or "12" when the provider does not know the
        // user.
        if (watchUid == 0) {
            watchText.setText(getString(R.string.lable_watch_x, getString(R.string.title_me)));
        } else if (watchUid > 0) {
            UserInfo user = EchatUserProvider.getInstance().getUser(watchUid);
            watchText.setText(getString(R.string.lable_watch_x, user != null ? user.getName() : String.valueOf(watchUid)));
        } else if (watchGid == 0) {
            watchText.setText(R.string.tip_no_watch);
        } else {
            watchText.setText(getString(R.string.lable_watch_x, getGroupName(watchGid)));
        }
        // Every change of watch restarts the wait, so the hint shows until the next closeWaiting.
        waitText.setText(R.string.getting_location);
        waitText.setVisibility(View.VISIBLE);
    }

    /**
     * Tries the department tree, then the provider's group infos, then the session's groups, and
     * falls back to the gid as text, e.g. "7" for an unknown group 7.
     */
    private String getGroupName(long gid) {
        Group group = DepartmentManager.instance().getGroupByGid(gid);
        if (group != null) {
            return group.name;
        }
        GroupInfo groupInfo = EchatUserProvider.getInstance().getGroupInfo(gid);
        if (groupInfo != null) {
            return groupInfo.name;
        }
        group = manager != null ? manager.getGroupManager().getGroup(gid) : null;
        return group != null ? group.name : String.valueOf(gid);
    }

    /**
     * Called from the location threads when a batch of points has arrived.
     */
    public void closeWaiting() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // waitText is null until onCreateView has run, and a post arriving before that is
                // skipped.
                if (waitText == null) {
                    return;
                }
                // Only a single watched user (uid above 0) can end in "cannot get location"; for
                // the user himself and for group modes the hint is just hidden once points arrive.
                if (watchUid > 0 && MyLBS.getInstance().getLocateInfo(watchUid) == null) {
                    waitText.setText(R.string.cannot_get_location);
                } else {
                    waitText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A tapped seat or marker (its uid) is shown on the map; the empty map ("") and markers that
     * are no user are ignored.
     */
    @Subscriber(tag = "onmapclick", mode = ThreadMode.MAIN)
    public void onMapClick(String uid) {
        // Parsing fails for the empty string sent for the bare map and for marker ids that are not
        // numbers, and those taps are dropped.
        long id;
        try {
            id = Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();
        UserInfo me = EchatUserProvider.getInstance().getMe();
        // A tap on the user's own marker shows his location instead of watching him.
        if (me != null && me.getUid() == id) {
            activity.showMyLocation();
            return;
        }
        LocationInfo location = MyLBS.getInstance().getLocateInfo(id);
        // Only users with a known location can be watched; the others get a toast.
        if (location != null) {
            activity.watchUser(location);
        } else {
            showToast(R.string.tip_userinfo_nolocation);
        }
    }

    @Override
    public void onCurrentGroupChanged(long gid) {
        // Null both without a session and when the user is in no group; either way the group line
        // is hidden.
        Group group = manager != null ? manager.getGroupManager().getCurrentGroup() : null;
        if (group != null) {
            groupText.setText(group.name);
            groupLayout.setVisibility(View.VISIBLE);
        } else {
            groupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMemberListChanged(long gid) {
    }

    @Override
    public void onMembersChanged(long gid, long[] add_uids, long[] remove_uids, long[] joind_uids, long[] left_uids) {
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
