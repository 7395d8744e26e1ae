/*
 * Caches groups, users and online uids in memory from EChat session callbacks, persists them
 * through DB, and reports changes to Observable observers. startWork registers this object as a
 * listener and calls onChanged(ONLINE); that rebuilds dataGroups from the session's group list,
 * saves it, and calls loadMembers. loadMembers starts a thread that polls each group's member list
 * up to MaxTryCount times and passes non-empty lists to saveMemberToDB, which recounts the group
 * on the "db" HandlerThread. Observers receive a GroupInfo when one group changed, or Boolean true
 * when the whole list changed. reSet clears every cache and stops the polling thread through its
 * flag.
 */
package com.ixlanex.ptt.ddt.data;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.api.listener.EChatGroupListener;
import com.ixlanex.echat.api.listener.EChatListChangeListener;
import com.ixlanex.echat.api.listener.EChatStateListener;
import com.ixlanex.echat.api.listener.EChatUserChangedListener;
import com.ixlanex.echat.model.Group;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.User;
import com.ixlanex.ptt.ddt.entities.GroupInfo;
import com.ixlanex.ptt.ddt.entities.UserInfo;
import com.ixlanex.ptt.ddt.utils.MyLBS;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/**
 * 主要功能为提供组和成员数据相关。
 */
public class EchatUserProvider extends Observable implements EChatGroupListener, EChatListChangeListener, EChatStateListener, EChatUserChangedListener {
    //  组信息数据
    private ArrayMap<Long, GroupInfo> dataGroups = new ArrayMap<>();

    //  用户信息数据
    private ArrayMap<Long, UserInfo> dataUsers = new ArrayMap<>();

    //  需要加载成员的组信息
    private ArrayMap<Long, Integer> noDataGids = new ArrayMap<>();

    //  在线成员信息
    private LongSparseArray<Long> onlineUids = new LongSparseArray<>();

    /**
     * Created on the first getInstance call; startWork returns this same object.
     */
    private static EchatUserProvider instance;
    private EChatSessionManager manager;
    /**
     * Built in onChanged(ONLINE) or lazily by getMe, and set to null by reSet so the next getMe
     * rebuilds it.
     */
    private UserInfo me;

    private String allUids;

    public String getAllUids() {
        return allUids;
    }

    /**
     * Starts the "db" thread and queues the first read of all cached UserInfo rows, keyed by uid.
     * Because the posted task replaces the dataUsers reference, entries put into the map before it
     * runs are not kept.
     */
    private EchatUserProvider() {
        ht.start();
        dbSaveHandler = new Handler(ht.getLooper());
        dbSaveHandler.post(new Runnable() {
            @Override
            public void run() {
                if (DB.isWorking()) {
                    try {
                        long t = System.currentTimeMillis();
                        dataUsers = DB.getDB().findAllForArrayMap(UserInfo.class, "uid");
                        // A null result becomes an empty map so that later get and put calls on
                        // dataUsers have a map to work on.
                        if (dataUsers == null)
                            dataUsers = new ArrayMap<>();
                        Log.d("DB", "从DB得到UserInfo个数：" + dataUsers.size() + "|耗时：" + (System.currentTimeMillis() - t));
                    } catch (DbException e) {
                        Log.e("DB", "从DB得到GroupInfo出错了," + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static EchatUserProvider getInstance() {
        if (instance == null) {
            instance = new EchatUserProvider();
        }
        return instance;
    }

    public boolean isWorking() {
        return manager != null;
    }

    /**
     * The loader stops polling a group once its counter in noDataGids reaches this value; the
     * value is also written directly to mark a group as finished.
     */
    private static final int MaxTryCount = 4;
    /**
     * Seconds to pause between full passes of the loader over all groups.
     */
    private static final int waitTime = 2;
    /**
     * Milliseconds to pause between two member-list requests within one pass.
     */
    private static final int readMembersIntervalTime = 100;

    /**
     * An empty account returns null without doing anything. A different account from the last one
     * clears all caches first. The listeners are then added, and onChanged(ONLINE) rebuilds groups
     * and the current user.
     */
    public EchatUserProvider startWork(EChatSessionManager _manager, String account) {
        if (TextUtils.isEmpty(account)) return null;
        manager = _manager;
        // The last account is static, so the comparison still holds across calls on the singleton.
        if (!account.equals(EchatUserProvider.account)) {
            EchatUserProvider.account = account;
            reSet();
        }
        if (isWorking()) {
            manager.getGroupManager().addGroupListener(this);
            manager.getGroupManager().addGroupListListener(this);
            manager.getContactManager().addUserChangeListener(this);
            onChanged(EChatStatusCode.ONLINE_STATUS_ONLINE);
        }
        return getInstance();
    }

    /*
    ******************************
    ******************************
    ******************************
【【【【----------  成员接口 ----------------】】】】
    ******************************
    ******************************
    ******************************
     */
    public long getCurrentGroupId() {
        return currentGroupGid;
    }

    private GroupInfo currentGroup;

    public GroupInfo getCurrentGroupInfo() {
        return currentGroup;
    }

    /**
     * 0 until the session reports a current group.
     */
    private long currentGroupGid = 0;

    @Override
    public void onCurrentGroupChanged(long gid) {
        // currentGroup is looked up once here and is null if the group is not cached yet.
        // onChanged reuses existing GroupInfo objects, so the reference stays current across later
        // list refreshes of the same gid.
        currentGroupGid = gid;
        currentGroup = dataGroups.get(currentGroupGid);
    }

    @Override
    public void onMemberListChanged(long gid) {
        // gid 0 is ignored. The member list is fetched on the calling thread, and the recount runs
        // later on the "db" thread.
        if (gid != 0 && isWorking()) {
            List<Member> members = manager.getGroupManager().getMemberList(gid);
            saveMemberToDB(gid, members);
        }
    }

    private Handler dbSaveHandler;
    /**
     * Started in the constructor. Every saveMemberToDB task and the initial user load run here one
     * after another.
     */
    private HandlerThread ht = new HandlerThread("db");

    /**
     * Runs on the caller's thread. The log reports the size of the whole map, not the number of
     * rows that passed the type filter.
     */
    private void saveGroupToDB(ArrayMap<Long, GroupInfo> data) {
        if (data == null || data.size() == 0) return;
        List<GroupInfo> saveDB = new ArrayList<>();
        for (int i = 0, j = data.size(); i < j; i++) {
            GroupInfo groupInfo = data.valueAt(i);
            if (groupInfo.type == GroupInfo.TYPE_NORMAL) {
                //   只存储type为100的群组
                saveDB.add(groupInfo);
            }
        }
        if (DB.getDB() != null) {
            long t = System.currentTimeMillis();
            try {
                DB.getDB().saveOrUpdateAll(saveDB);
            } catch (DbException e) {
                e.printStackTrace();
            }
            Log.d("DB", "存储db使用时间：" + (System.currentTimeMillis() - t) + "|共计个数：" + data.size());
        }
    }

    /**
     * Recounts a group from scratch on the "db" thread. For example, 5 members of whom 3 have
     * ingroup == 1, one of them the current user, give inGroupCount 3, allCount 5 and hasMe true.
     * A uid is in onlineUids if it is in the group or online, and is removed otherwise.
     */
    private void saveMemberToDB(final long gid, final List<Member> members) {
        dbSaveHandler.post(new Runnable() {
            @Override
            public void run() {
                GroupInfo groupInfo = dataGroups.get(gid);
                // Nothing changes if the group has left dataGroups meanwhile or the list is empty,
                // so counts from an earlier recount are kept.
                if (groupInfo != null && members != null && members.size() > 0) {
                    List<UserInfo> needSaveUsers = new ArrayList<>();
                    int _InCount = 0;
                    groupInfo.setInGroupCount(0);
                    groupInfo.hasMe = false;
                    long myuid = 0;
                    if (getMe() != null) myuid = getMe().getUid();
                    for (int i = 0, j = members.size(); i < j; i++) {
                        Member member = members.get(i);
                        UserInfo userInfo = dataUsers.get(member.uid);
                        // Only uids not already in the cache are queued for the DB write.
                        if (userInfo == null) {
                            userInfo = UserInfo.createUserInfo(member);
                            needSaveUsers.add(userInfo);
                        }
                        synchronized (dataUsers) {
                            // The cache always gets a fresh UserInfo built from the member,
                            // replacing any earlier entry for that uid.
                            dataUsers.put(member.uid, UserInfo.createUserInfo(member));
                        }

                        if (member.ingroup == 1) {
                            if (member.uid == myuid) groupInfo.hasMe = true;
                            _InCount++;
                            onlineUids.put(member.uid, member.uid);
                        } else if (member.user.online == EChatStatusCode.ONLINE_STATUS_ONLINE) {
                            onlineUids.put(member.uid, member.uid);
                        } else {
                            onlineUids.remove(member.uid);
                        }
                    }
                    groupInfo.setInGroupCount(_InCount);
                    groupInfo.setAllCount(members.size());

                    dataGroups.put(gid, groupInfo);

                    // Observable sends nothing unless setChanged is called first. Observers
                    // therefore run here on the "db" thread, before the DB write.
                    setChanged();
                    notifyObservers(groupInfo);
                    clearChanged();

                    Log.d("GROUP", "全量：群组[" + groupInfo.name + "]的信息变更了," + groupInfo.getCountInfo(null));

                    if (DB.getDB() != null) {
                        long t = System.currentTimeMillis();
                        try {
                            DB.getDB().saveOrUpdateAll(needSaveUsers);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        Log.d("DB", "存储db使用时间：" + (System.currentTimeMillis() - t) + "|共计个数：" + needSaveUsers.size());
                    } else {
                        Log.e("DB", "DB ERROR ," + "共计个数：" + needSaveUsers.size());
                    }
                }
            }
        });
    }

    @Override
    public void onMembersChanged(long gid, long[] add_uids, long[] remove_uids, long[] joind_uids, long[] left_uids) {
        long myuid = 0;
        // With no current user, myuid stays 0 and matches no real uid.
        if (getMe() != null) myuid = getMe().getUid();

        if (gid != 0) {
            GroupInfo groupInfo = dataGroups.get(gid);
            if (groupInfo != null) {
                if (add_uids != null) {
                    groupInfo.addMember(add_uids.length);
                    Log.d("GROUP", "群组" + groupInfo.name + "add成员数：" + add_uids.length);
                }
                if (remove_uids != null) {
                    groupInfo.removeMember(remove_uids.length);
                    Log.d("GROUP", "群组" + groupInfo.name + "remove成员数：" + remove_uids.length);
                }
                if (joind_uids != null) {
                    // When hasMe is already true, the own uid is not counted again. For example,
                    // joind_uids {me, 7} calls joinMember(1) once. When hasMe is false, every uid
                    // is counted and hasMe is left unchanged.
                    if (groupInfo.hasMe) {
                        for (long juid : joind_uids) {
                            if (juid == myuid) {
                                //  之前有，就不加了
                                groupInfo.hasMe = true;
                            } else {
                                groupInfo.joinMember(1);
                            }
                        }
                    } else {
                        groupInfo.joinMember(joind_uids.length);
                    }
                    Log.d("GROUP", "群组" + groupInfo.name + "joind成员数：" + joind_uids.length);
                }

                if (left_uids != null) {
                    // Each uid still calls leftMember(1), so the total drop equals
                    // left_uids.length in both branches.
                    if (groupInfo.hasMe) {
                        for (long luid : left_uids) {
                            // The own uid also clears hasMe.
                            if (luid == myuid) {
                                groupInfo.hasMe = false;
                            }
                            groupInfo.leftMember(1);
                        }
                    } else {
                        groupInfo.leftMember(left_uids.length);
                    }
                    Log.d("GROUP", "群组" + groupInfo.name + "left成员数：" + left_uids.length);
                }
                dataGroups.put(groupInfo.gid, groupInfo);
                setChanged();
                notifyObservers(groupInfo);
                clearChanged();
                Log.d("GROUP", "增量：群组[" + groupInfo.name + "]的信息变更了," + groupInfo.getCountInfo(null));
            }
        }
    }

    @Override
    public void onChanged(int hint) {
        // Other hints are ignored. The group list is rebuilt before the current user is fetched.
        if (hint == EChatStatusCode.ONLINE_STATUS_ONLINE) {
            onChanged();
            me = UserInfo.createUserInfo(manager.getContactManager().getCurrentUser());
        }
    }

    @Override
    public void onChanged() {
        if (isWorking()) {
            List<Group> list = manager.getGroupManager().getGroupList();
            ArrayMap<Long, GroupInfo> tmp = new ArrayMap<>();
            if (list != null && list.size() > 0) {
                Log.d("SL", "开始刷新群组列表数据，原数据个数：" + list.size());
                long t = System.currentTimeMillis();
                for (int i = 0, j = list.size(); i < j; i++) {
                    Group group = list.get(i);
                    GroupInfo groupInfo = dataGroups.get(group.gid);
                    if (groupInfo == null) {
                        groupInfo = new GroupInfo(group, i);
                    } else {
                        groupInfo.setGroup(group, i);
                    }
                    tmp.put(group.gid, groupInfo);
                    // Only new gids get a counter of 0. A gid already marked MaxTryCount is not
                    // polled again. For example, gid 5 at 4 stays at 4, while a new gid 9 starts
                    // at 0.
                    if (noDataGids.get(group.gid) == null) {
                        noDataGids.put(group.gid, 0);
                    }
                }

                // The reference is swapped rather than the old map being mutated, so a loader pass
                // already holding the old key set keeps iterating it.
                dataGroups = tmp;
                setChanged();
                notifyObservers(true);
                clearChanged();

                saveGroupToDB(dataGroups);

                Log.d("SL", "结束 刷新群组列表数据，群组个数：" + dataGroups.size() + "，用时：" + (System.currentTimeMillis() - t));
                Log.d("SL", "需要缓存数据群组个数：" + noDataGids.size());
                // Starts polling only if no loader thread is stored. loadThread is not reset when
                // the thread ends, so later calls start nothing until reSet.
                loadMembers();
            }

        }
    }

    @Override
    public void onUserChanged(User[] users) {
        if (users != null) {
            List<UserInfo> changedUsers = new ArrayList<>();
            for (User user : users) {

                UserInfo info = dataUsers.get(user.uid);
                if (info != null) {
                    UserInfo ui = UserInfo.updateUserInfo(info, user);
                    if (ui != null) {
                        synchronized (dataUsers) {
                            dataUsers.put(user.uid, UserInfo.createUserInfo(user));
                        }
                        changedUsers.add(ui);
                    }
                }
            }
            if (DB.isWorking() && changedUsers.size() > 0) {
                try {
                    DB.getDB().saveOrUpdateAll(changedUsers);
                    Log.d("DB", "UserChanged，写入数据库：" + changedUsers.size());
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cleared by reSet. The loader checks it around every request and sleep, and returns as soon
     * as it sees false.
     */
    private boolean isThreadRuning = false;

    /**
     * Each pass copies the gids and requests members for every gid whose counter is below
     * MaxTryCount. A non-empty list goes to saveMemberToDB and marks the gid finished; an empty
     * one increments its counter. A group that stays empty is tried 4 times, one try per pass,
     * with 2 s between passes.
     */
    public void loadMembers() {

        if (loadThread == null) {
            isThreadRuning = true;
            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int i, j;
                    int tryCount = 0;
                    // With no groups the loop is skipped and the final notification is sent at
                    // once.
                    int count = dataGroups.size();
                    Log.d("SL", "开始拿数据了：" + count);
                    while (isThreadRuning && count != 0) {
                        Set<Long> gidArray = null;
                        synchronized (dataGroups) {
                            // The copy is taken under the lock that reSet also takes when
                            // clearing, so the loop iterates a stable set.
                            gidArray = new ArraySet<>(dataGroups.keySet());
                        }
                        if (gidArray != null) {
                            for (long gid : gidArray) {
                                tryCount = noDataGids.get(gid) == null ? 0 : noDataGids.get(gid);
                                if (tryCount >= MaxTryCount) {
                                    Log.d("SL", gid + "已经达到最大次数");
                                    continue;
                                }
                                GroupInfo tmp = dataGroups.get(gid);
                                if (tmp == null) {
                                    // The gid is gone from the current map, so it is marked
                                    // finished instead of being retried.
                                    noDataGids.put(gid, MaxTryCount);
                                    Log.d("SL", gid + "群组不存在");
                                    continue;
                                }
                                tryCount++;
                                if (!isThreadRuning) return;
                                List<Member> members = manager.getGroupManager().getMemberList(gid);
                                if (!isThreadRuning) return;
                                if (members.size() > 0) {
                                    saveMemberToDB(gid, members);
                                    noDataGids.put(gid, MaxTryCount);
                                    Log.d("SL", "得到了群组：" + gid + "|有" + members.size() + "个人");
                                } else {
                                    Log.d("SL", "还是空的" + gid + "|" + tmp.name + "|" + tryCount);
                                    noDataGids.put(gid, tryCount);
                                }
                                if (!isThreadRuning) return;
                                try {
                                    Thread.sleep(readMembersIntervalTime);
                                    if (!isThreadRuning) return;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Counts gids still below MaxTryCount, including gids added by
                            // onChanged during the pass. Zero ends the loop after the pause.
                            count = 0;
                            if (isThreadRuning) {
                                synchronized (noDataGids) {
                                    for (i = 0, j = noDataGids.size(); i < j; i++) {
                                        if (noDataGids.valueAt(i) < MaxTryCount) {
                                            count++;
                                        }
                                    }
                                }
                                if (isThreadRuning) {
                                    try {
                                        Log.d("SL", "遍历一遍，休息一会儿");
                                        // waitTime of 2 gives a 2000 ms pause.
                                        Thread.sleep(waitTime * 1000);
                                        if (!isThreadRuning) return;
                                    } catch (InterruptedException e) {
                                        Log.d("SL", "遍历一遍，休息失败了");
                                        e.printStackTrace();
                                    }
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                    }
                    Log.d("SL", "数据全了,共计" + dataUsers.size() + "个User，其中" + onlineUids.size() + "个在线");

                    setChanged();
                    notifyObservers(true);
                    clearChanged();

                    // Joins all cached uids, for example 3 and 8 as "3,8," trimmed to "3,8". MyLBS
                    // is called only when at least one uid exists.
                    StringBuffer allUidBuffer = new StringBuffer();

                    for (i = 0, j = dataUsers.size(); i < j; i++) {
                        allUidBuffer.append(dataUsers.valueAt(i).getUid()).append(",");
                    }
                    if (allUidBuffer.length() > 0) {
                        MyLBS.getInstance().startOnce(allUidBuffer.substring(0, allUidBuffer.length() - 1));
                    }
                }
            });
            loadThread.start();
        }
    }

    private Thread loadThread;


    /**
     * Returns an empty string for an unknown gid.
     */
    public String getGroupCountInfo(long gid, Context context) {
        if (dataGroups != null) {
            GroupInfo group = dataGroups.get(gid);
            if (group != null) return group.getCountInfo(context);
        }
        return "";
    }

    public GroupInfo getGroupInfo(long gid) {
        if (dataGroups != null) {
            return dataGroups.get(gid);
        }
        return null;
    }

    /**
     * An empty cache triggers a synchronous onChanged, which may also start the loader. The list
     * is a new snapshot in map order.
     */
    public List<GroupInfo> getGroups() {
        List<GroupInfo> groupInfos = new ArrayList<>();
        if (dataGroups == null || dataGroups.size() == 0) {
            onChanged();
        }
        if (dataGroups != null) {
            for (int i = 0, j = dataGroups.size(); i < j; i++) {
                groupInfos.add(dataGroups.valueAt(i));
            }
        }
        return groupInfos;
    }

    /**
     * 根据id得到用户信息，先从已有缓存中取得，如果取不到就从echat获取，获取后缓存一份
     */
    public UserInfo getUser(long uid) {
        // Checks the cache first, then the session. Returns null if neither knows the uid, or if
        // the session is not set.
        UserInfo userInfo = dataUsers.get(uid);
        if (userInfo == null && manager != null) {
            User user = manager.getContactManager().getUser(uid);
            if (user != null) {
                userInfo = UserInfo.createUserInfo(user);
                // The "db" thread, the main thread and callers such as MyLBS's "cache" thread all
                // write this map; each write holds its lock.
                synchronized (dataUsers) {
                    dataUsers.put(uid, userInfo);
                }
            }
        }
        return userInfo;
    }

    public void reSet() {
        // A sleeping loader exits at its next flag check. Nulling loadThread below lets the next
        // loadMembers start a new one.
        isThreadRuning = false;

        if (noDataGids != null) {
            noDataGids.clear();

        }
        if (dataGroups != null) {
            synchronized (dataGroups) {
                dataGroups.clear();
            }
        }
        if (dataUsers != null) {
            synchronized (dataUsers) {
                dataUsers.clear();
            }

        }
        if (onlineUids != null) {
            onlineUids.clear();
        }
        me = null;
        loadThread = null;
    }

    public void stopWork() {
        reSet();
    }

    /**
     * Does a substring LIKE match on name, ordered by uid. Returns an empty list when the DB is
     * not working or likeName is empty; a DbException is printed and the empty list is returned.
     */
    public List<UserInfo> findUserInfosInDB(String likeName, long myUID) {
        List<UserInfo> userInfos = new ArrayList<>();
        if (DB.isWorking() && !TextUtils.isEmpty(likeName)) {
            try {
                long t = System.currentTimeMillis();
                userInfos = DB.getDB().findAll(
                        Selector.from(UserInfo.class)
                                .where("name", "like", "%" + likeName + "%")
                                .orderBy("uid"));
                Log.d("DB", "查询人员信息，关键字：" + likeName + "|结果个数：" + userInfos.size() + "|用时：" + (System.currentTimeMillis() - t));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return userInfos;
    }

    /**
     * Same substring search for groups, ordered by gid, but any Exception is caught.
     */
    public List<GroupInfo> findGroupInfosInDB(String likeName) {
        List<GroupInfo> groupInfos = new ArrayList<>();
        if (DB.isWorking() && !TextUtils.isEmpty(likeName)) {
            try {
                long t = System.currentTimeMillis();
                groupInfos = DB.getDB().findAll(
                        Selector.from(GroupInfo.class)
                                .where("name", "like", "%" + likeName + "%").orderBy("gid"));
                Log.d("DB", "查询群组信息，关键字：" + likeName + "|结果个数：" + groupInfos.size() + "|用时：" + (System.currentTimeMillis() - t));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groupInfos;
    }

    /**
     * Prefers a fresh map read from the DB. Falls back to the live in-memory map itself, not a
     * copy, when the DB is off, the read fails or it returns nothing.
     */
    public ArrayMap<Long, UserInfo> getUsers() {
        ArrayMap<Long, UserInfo> userInfos = null;
        if (DB.isWorking()) {
            try {
                userInfos = DB.getDB().findAllForArrayMap(UserInfo.class, "uid");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (userInfos == null || userInfos.size() == 0) userInfos = dataUsers;
        return userInfos;
    }

    /**
     * The last account passed to startWork. Being static, it is not cleared by reSet.
     */
    private static String account;

    public UserInfo getMe() {
        if (me == null) {
            me = UserInfo.createUserInfo(manager.getContactManager().getCurrentUser());
        }
        return me;
    }
}
