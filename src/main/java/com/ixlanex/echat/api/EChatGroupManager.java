/*
 * Exposes the group queries and actions of the chat session and passes group events on to app
 * listeners. Each query or action goes to the service of the session given at construction.
 * Exceptions are printed and swallowed, and the fallback is null, an empty list, 0 or -1,
 * depending on the method. init() registers this object with the handler from
 * EChatGroupHandler.getInstance() for group-list and per-group events, plus an inner listener for
 * changes to the watched-group list. Each event is fanned out under the lock of one of three
 * copy-on-write client lists, which removeAll() clears.
 */
package com.ixlanex.echat.api;

import android.util.Log;

import com.ixlanex.echat.api.handler.EChatGroupHandler;
import com.ixlanex.echat.api.listener.EChatGroupListener;
import com.ixlanex.echat.api.listener.EChatListChangeListener;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 群组管理
 */
public class EChatGroupManager extends EChatManager implements
        EChatListChangeListener, EChatGroupListener {

    /**
     * Clients for per-group events: change of the current group, change of the member list, and
     * member deltas.
     */
    private List<EChatGroupListener> mGroupListenerClients = new CopyOnWriteArrayList<EChatGroupListener>();
    /**
     * Clients for changes to the group list, fed by this class's own onChanged().
     */
    private List<EChatListChangeListener> mGroupListListenerClients = new CopyOnWriteArrayList<EChatListChangeListener>();
    /**
     * Clients for changes to the watched-group list, fed only by mWatchGroupChangedListener.
     */
    private List<EChatListChangeListener> mWatchGroupListenerClients = new CopyOnWriteArrayList<EChatListChangeListener>();
    private EChatGroupHandler mGroupHandler = null;
    /**
     * A second EChatListChangeListener is needed because this class already uses its own
     * onChanged() for the group list; reusing this object would merge the two event streams.
     */
    private EChatListChangeListener mWatchGroupChangedListener;

    public EChatGroupManager(EChatSessionManager connection) {
        // init() runs inside this super call, so the handler registrations are made during
        // construction.
        super(connection);
    }

    @Override
    void init() {
        // getInstance() is used with no null check, so a null handler makes init(), and with it
        // the constructor, throw a NullPointerException.
        mGroupHandler = EChatGroupHandler.getInstance();
        mGroupHandler.registerGroupListChangedListener(this);
        mGroupHandler.registerGroupListener(this);
        mWatchGroupChangedListener = new EChatListChangeListener() {
            @Override
            public void onChanged() {
                if (mWatchGroupListenerClients != null) {
                    synchronized (mWatchGroupListenerClients) {
                        for (final EChatListChangeListener l : mWatchGroupListenerClients) {
                            if (l != null) {
                                l.onChanged();
                            }
                        }
                    }
                }
            }
        };
        mGroupHandler.registerWatchGroupListLintener(mWatchGroupChangedListener);
        Log.i("echat-api", "EchatGroupManager>init");
    }

    /**
     * Returns null only when there is no session or service. An empty service result or a thrown
     * exception gives an empty ArrayList, and every list from this method can be changed.
     */
    public List<Group> getGroupList() {
        Log.i("echat-api", "EChatGroupManager>getGroupList()");
        List<Group> groupList = new ArrayList<Group>();
        try {
            if (mEChatConnection != null
                    && mEChatConnection.getEChatService() != null) {
                final Group[] groups = mEChatConnection.getEChatService()
                        .getGroupList();
                if (groups != null && groups.length > 0) {
                    // Copies the elements one by one into the growable list instead of wrapping
                    // the array.
                    for (final Group pttGroup : groups) {
                        groupList.add(pttGroup);
                    }
                }
            } else {
                groupList = null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return groupList;
    }

    /**
     * 获取所有的群组
     */
    public Group[] getGroupArray() {
        Group[] groups = null;
        Log.i("echat-api", "EChatGroupManager>getGroupList()");
        try {
            if (mEChatConnection != null
                    && mEChatConnection.getEChatService() != null) {
                // Returns the service's array as it is, or null when there is no session or
                // service or when the call throws.
                groups = mEChatConnection.getEChatService().getGroupList();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * 获取当前所在组，无所在组返回为空
     */
    public Group getCurrentGroup() {
        // Null means no current group, no session or service, or a call that threw.
        Group group = null;
        Log.i("echat-api", ">getCurrentGroup()");
        try {
            if (mEChatConnection != null
                    && mEChatConnection.getEChatService() != null) {
                group = mEChatConnection.getEChatService().getCurrentGroup();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    public Group getGroup(long groupId) {
        Group group = null;
        Log.i("echat-api", ">getGroup()");
        try {
            if (mEChatConnection != null
                    && mEChatConnection.getEChatService() != null) {
                group = mEChatConnection.getEChatService().getGroup(groupId);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 群组请求(呼叫)
     *
     * @param uids 申请成员
     */
    public int call(long[] uids) {
        // uids.length is read before the try, so null uids throws to the caller. The result is the
        // service's code, -1 without a session or service, or 0 (its initial value) when the
        // service call throws.
        Log.i("echat-api", ">call()" + uids.length);
        int result = 0;
        try {
            if (mEChatConnection != null
                    && mEChatConnection.getEChatService() != null) {
                result = mEChatConnection.getEChatService().call(uids);
            } else {
                result = -1;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 退出当前组
     */
    public int leaveCurrentGroup() {
        Log.i("echat-api", ">getCurrentGroup()");
        // The same result scheme as call(): the service's code, -1 without a session or service, 0
        // on an exception.
        int result = 0;
        try {
            if (mEChatConnection != null
                    && mEChatConnection.getEChatService() != null) {
                result = mEChatConnection.getEChatService()
                        .leaveCurrentGroup();
            } else {
                result = -1;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 主动加入群组(加入指定gid组)
     *
     * @param gid
     */
    public int joinGroup(long gid) {
        Log.i("echat-api", ">joinGroup()");
        // The same result scheme as call(), with an extra log line on an exception.
        int result = 0;
        try {
            if (mEChatConnection != null
                    && mEChatConnection.getEChatService() != null) {
                result = mEChatConnection.getEChatService().joinGroup(gid);
            } else {
                result = -1;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.i("echat-api", ">joinGroup()>fail>2");
        }
        return result;
    }

    /**
     * 查询指定组成员
     *
     * @param gid 群组ID
     * @return 成员列表
     */
    public List<Member> getMemberList(long gid) {
        // The session is not null-checked here. A null session or service throws a
        // NullPointerException inside the try, and the catch leaves the empty list. A non-empty
        // result is a fixed-size Arrays.asList view.
        List<Member> memberList = new ArrayList<Member>();
        try {
            final Member[] members = mEChatConnection.getEChatService()
                    .getMemberList(gid);
            if (members != null && members.length > 0) {
                memberList = Arrays.asList(members);
                Log.d("echat-api", "getMemberList>memberList:"
                        + memberList.size());
            } else {
                Log.d("echat-api", "getMemberList>memberList:空");
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return memberList;
    }

    /**
     * 添加组监听
     *
     * @param listener
     */
    public void addGroupListener(EChatGroupListener listener) {
        if (listener != null && mGroupListenerClients != null) {
            // Deduplicated by contains (equals) under the list's lock; the same lock is held
            // during dispatch, so this waits for any fan-out in progress.
            synchronized (mGroupListenerClients) {
                if (!mGroupListenerClients.contains(listener)) {
                    mGroupListenerClients.add(listener);
                    EChatLog("添加群组编号监听：", listener.toString(), "\n监听个数：",
                            String.valueOf(mGroupListenerClients.size()));
                }
            }
        }
    }

    /**
     * 移除组监听
     *
     * @param listener
     */
    public void removeGroupListener(EChatGroupListener listener) {
        if (listener != null && mGroupListenerClients != null) {
            synchronized (mGroupListenerClients) {
                if (mGroupListenerClients.contains(listener)) {
                    mGroupListenerClients.remove(listener);
                    EChatLog("移出群组编号监听：", listener.toString(),
                            "\n监听个数：",
                            String.valueOf(mGroupListenerClients.size()));
                }
            }
        }
    }

    /**
     * 添加群组列表监听
     *
     * @param listener
     */
    public void addGroupListListener(EChatListChangeListener listener) {
        if (listener != null && mGroupListListenerClients != null) {
            // Same add rule as addGroupListener, applied to the group-list clients.
            synchronized (mGroupListListenerClients) {
                if (!mGroupListListenerClients.contains(listener)) {
                    mGroupListListenerClients.add(listener);
                    EChatLog("加入 群组列表变化监听：", listener + "\n当前监听个数：",
                            String.valueOf(mGroupListListenerClients.size()));
                }
            }
        }
    }

    /**
     * 移除群组列表监听
     *
     * @param listener
     */
    public void removeGroupListListener(EChatListChangeListener listener) {
        if (listener != null && mGroupListListenerClients != null) {
            synchronized (mGroupListListenerClients) {
                if (mGroupListListenerClients.contains(listener)) {
                    mGroupListListenerClients.remove(listener);
                    EChatLog("移出 群组列表变化监听：", listener + "\n当前监听个数：",
                            String.valueOf(mGroupListListenerClients.size()));
                }
            }
        }
    }

    /**
     * 增加观察群组监听
     *
     * @param listener
     */
    public void addWatchGroupListener(EChatListChangeListener listener) {
        if (listener != null && mWatchGroupListenerClients != null) {
            // Same add rule, applied to the watched-group clients served by
            // mWatchGroupChangedListener.
            synchronized (mWatchGroupListenerClients) {
                if (!mWatchGroupListenerClients.contains(listener)) {
                    mWatchGroupListenerClients.add(listener);
                    EChatLog("加入 监听群组列表变更：", listener.toString(), "\n当前监听个数：",
                            String.valueOf(mWatchGroupListenerClients.size()));
                }
            }
        }
    }

    /**
     * 移除观察群组监听
     *
     * @param listener
     */
    public void removeWatchGroupListListener(EChatListChangeListener listener) {
        if (listener != null && mWatchGroupListenerClients != null) {
            synchronized (mWatchGroupListenerClients) {
                if (mWatchGroupListenerClients.contains(listener)) {
                    mWatchGroupListenerClients.remove(listener);
                    EChatLog("移出 监听群组列表变更：", listener.toString(), "\n当前监听个数：",
                            String.valueOf(mWatchGroupListenerClients.size()));
                }
            }
        }
    }

    @Override
    public void onChanged() {
        // The handler calls this when the group list changes. It carries no data; clients call
        // getGroupList() or getGroupArray() to read the list.
        if (mGroupListListenerClients != null) {
            synchronized (mGroupListListenerClients) {
                for (final EChatListChangeListener listener : mGroupListListenerClients) {
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onCurrentGroupChanged(long groupID) {
        if (mGroupListenerClients != null) {
            synchronized (mGroupListenerClients) {
                // Callbacks run under the list lock. The list is copy-on-write, so a callback may
                // add or remove a group listener on this thread.
                for (final EChatGroupListener listener : mGroupListenerClients) {
                    if (listener != null) {
                        listener.onCurrentGroupChanged(groupID);
                    }
                }
            }
        }
    }

    @Override
    public void onMemberListChanged(long groupID) {
        // Gives only the group id; clients read the members through getMemberList or getMembers.
        if (mGroupListenerClients != null) {
            synchronized (mGroupListenerClients) {
                for (final EChatGroupListener listener : mGroupListenerClients) {
                    if (listener != null) {
                        listener.onMemberListChanged(groupID);
                    }
                }
            }
        }
    }

    @Override
    public void onMembersChanged(long gid, long[] add_uids,
                                 long[] remove_uids, long[] joind_uids, long[] left_uids) {
        // Passes the same four arrays to every client, so any change a client makes to them is
        // seen by the clients after it.
        if (mGroupListenerClients != null) {
            synchronized (mGroupListenerClients) {
                for (final EChatGroupListener listener : mGroupListenerClients) {
                    if (listener != null) {
                        listener.onMembersChanged(gid, add_uids, remove_uids,
                                joind_uids, left_uids);
                    }
                }
            }
        }
    }

    /**
     * 观察群组号
     *
     * @param gid
     */
    public int watchGroup(long gid) {
        int ret = 0;
        try {
            // No null check on the session: a NullPointerException is caught and 0 is returned,
            // the same value a failed service call gives.
            ret = mEChatConnection.getEChatService().watchGroup(gid);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int stopWatchGroup(long gid) {
        int ret = 0;
        try {
            // Same fallback as watchGroup: 0 when the session is missing or the call throws.
            ret = mEChatConnection.getEChatService().stopWatchGroup(gid);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取观察组数量
     */
    public int getWatchGroupCount() {
        int count = 0;
        try {
            // 0 on any failure, the same as the result for no watched groups.
            count = mEChatConnection.getEChatService().getWatchGroupCount();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 获取观察组列表
     */
    public Group[] getWatchGroups() {
        Group[] groups = null;
        try {
            // Null when the session or service is missing or the call throws.
            groups = mEChatConnection.getEChatService().getWatchGroups();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * 获取观察组列表
     */
    public List<Group> getWatchGroupList() {
        List<Group> groups = new ArrayList<Group>();
        try {
            final Group[] temps = mEChatConnection.getEChatService()
                    .getWatchGroups();
            // Empty ArrayList on failure or no result, otherwise a fixed-size Arrays.asList view.
            if (temps != null && temps.length > 0) {
                groups = Arrays.asList(temps);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * 获取成员数量
     *
     * @param gid
     */
    public int getMemberCount(long gid) {
        int count = 0;
        try {
            // 0 on failure, the same as the result for an empty group.
            count = mEChatConnection.getEChatService().getMemberCount(gid);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 分页查询指定组成员
     */
    public List<Member> getMembers(long gid, int startIndex, int count) {
        // startIndex and count go to the service unchanged; an empty page, a failure or a missing
        // session all give the empty ArrayList.
        List<Member> members = new ArrayList<Member>();
        try {
            final Member[] tmps = mEChatConnection.getEChatService()
                    .getMemberList(gid, startIndex, count);
            if (tmps != null && tmps.length > 0) {
                members = Arrays.asList(tmps);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return members;
    }

    public Member getMemberByIndex(long gid, int index) {
        // Asks for a page of one member at index: for example, index 3 requests the page starting
        // at 3 with count 1. Any result size other than exactly one, such as an empty page past
        // the end, gives null.
        final List<Member> list = getMembers(gid, index, 1);
        return list != null && list.size() == 1 ? list.get(0) : null;
    }

    @Override
    void removeAll() {
        // Clears without the list locks; a fan-out already running finishes over its copy-on-write
        // snapshot. The handler registrations stay in place.
        try {
            if (mGroupListenerClients != null) {
                mGroupListenerClients.clear();
            }
            if (mGroupListListenerClients != null) {
                mGroupListListenerClients.clear();
            }
            if (mWatchGroupListenerClients != null) {
                mWatchGroupListenerClients.clear();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
