/*
 * Holds the display data for one group, stored in the group_info table: id, name, a type rank,
 * member counts and a default sort index. setGroup copies a Group into these fields. A temporary
 * group whose name equals the current user's name is ranked as the user's own. The add, remove,
 * join and leave methods adjust the total and online counters, and compareTo orders entries by
 * type rank, then by defaultIndex. getDefaultGroupInfo builds a placeholder entry whose counts
 * come from the user_info table when the database is working.
 */
package com.ixlanex.ptt.ddt.entities;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixlanex.echat.EChatStatusCode;
import com.ixlanex.echat.model.Group;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.data.DB;
import com.ixlanex.ptt.ddt.data.EchatUserProvider;

import java.util.ArrayList;
import java.util.List;

@Table(name = "group_info")
public class GroupInfo implements Comparable<GroupInfo> {
    /**
     * compareTo sorts lower ranks first, so normal groups (100) come before the user's own
     * temporary groups (200), which come before other temporary groups (300).
     */
    public static final int TYPE_NORMAL   = 100;
    public static final int TYPE_TMP_MY   = 200;
    public static final int TYPE_TMP      = 300;

    @NoAutoIncrement
    @Id
    public long gid;

    @Column(column = "name")
    public String name;

    @Column(column = "type")
    public int type = TYPE_NORMAL;

    @Column(column = "allCount")
    public int allCount = 0;

    public int inGroupCount = 0;

    @Column(column = "defaultIndex")
    private int defaultIndex;

    /**
     * Counts how many times needUpdateInfo has returned true.
     */
    private int tryCount = 0;
    public boolean hasMe = false;

    public GroupInfo() {
    }

    public GroupInfo(Group group, int index) {
        group.equals(null);
        setGroup(group, index);
    }

    /**
     * A null group leaves every field unchanged. Group type 0 is treated like GROUP_NORMAL, and
     * any other unmatched type keeps the current type value.
     */
    public void setGroup(Group group, int index) {
        if (group != null) {
            defaultIndex = index;
            gid = group.gid;
            name = group.name;
            switch (group.type) {
                case 0:
                case Group.GROUP_NORMAL:
                    type = TYPE_NORMAL;
                    break;
                case Group.GROUP_TEMP:
                    // Requires getMe() to return a user. The own-group rank depends only on the
                    // group name matching the current user's name.
                    if (name.equals(EchatUserProvider.getInstance().getMe().getName())) {
                        type = TYPE_TMP_MY;
                    } else {
                        type = TYPE_TMP;
                    }
                    break;
            }
        }
    }

    public String getAllCountInfo(Context context) {
        return context.getString(R.string.groupinfo_allcount_x, allCount);
    }

    /**
     * First lowers inGroupCount to allCount if it is larger, so allCount 5 and inGroupCount 7
     * become 5 of 5 online. With a null context it builds a fixed text instead of using the string
     * resource.
     */
    public String getCountInfo(Context context) {
        if (allCount < inGroupCount) {
            inGroupCount = allCount;
        }
        return context == null
                ? "群组共" + allCount + "人，" + inGroupCount + "人在线"
                : context.getString(R.string.groupinfo_allcount_x_ingroupcount_x, allCount, inGroupCount);
    }

    public List<com.ixlanex.echat.model.Member> getMembers(EchatUserProvider dataSource) {
        List<com.ixlanex.echat.model.Member> ret = new ArrayList<com.ixlanex.echat.model.Member>();
        if (dataSource != null) {
            ret.add(null);
            ret.add(null);
            ret.add(null);
        }
        return ret;
    }

    public int addMember(int count) {
        allCount += count;
        return allCount;
    }

    /**
     * Floors the total at zero: with allCount 2, removeMember(5) leaves 0 rather than -3.
     */
    public int removeMember(int count) {
        allCount -= count;
        if (allCount < 0) {
            allCount = 0;
        }
        return allCount;
    }

    public int joinMember(int count) {
        inGroupCount += count;
        return inGroupCount;
    }

    /**
     * Floors the online count at zero in the same way as removeMember(int).
     */
    public int leftMember(int count) {
        inGroupCount -= count;
        if (inGroupCount < 0) {
            inGroupCount = 0;
        }
        return inGroupCount;
    }

    public int addMember() {
        allCount++;
        return allCount;
    }

    /**
     * Unlike removeMember(int), this does not floor at zero.
     */
    public int removeMember() {
        allCount--;
        return allCount;
    }

    public int joinMember() {
        inGroupCount++;
        return inGroupCount;
    }

    public int leaveMember() {
        inGroupCount--;
        return inGroupCount;
    }

    public long getGid() {
        return gid;
    }

    public static final int MAX_TRY_COUNT = 3;

    /**
     * Returns true while tryCount is at most MAX_TRY_COUNT and counts each such call. Starting
     * from 0, calls see 0, 1, 2 and 3 and return true four times; every later call returns false.
     */
    public boolean needUpdateInfo() {
        boolean b = tryCount <= MAX_TRY_COUNT;
        if (b) {
            tryCount++;
        }
        return b;
    }

    public int setAllCount(int allCount) {
        this.allCount = allCount;
        return this.allCount;
    }

    public int setInGroupCount(int inGroupCount) {
        this.inGroupCount = inGroupCount;
        return this.inGroupCount;
    }

    /**
     * Equal type and equal defaultIndex give 0, so groups that differ only by gid compare as
     * equal.
     */
    @Override
    public int compareTo(GroupInfo another) {
        int ret = -1;
        if (type < another.type) {
            ret = -1;
        } else if (type > another.type) {
            ret = 1;
        } else {
            if (defaultIndex < another.defaultIndex) {
                ret = -1;
            } else if (defaultIndex > another.defaultIndex) {
                ret = 1;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * tryCount 100 makes needUpdateInfo return false at once, and defaultIndex -1 sorts the
     * placeholder ahead of normal groups with non-negative indexes. allCount is the number of
     * user_info rows and inGroupCount the number whose online equals ONLINE_STATUS_ONLINE. If a
     * DbException occurs after the first count succeeds, allCount keeps that count and
     * inGroupCount stays 0.
     */
    public static GroupInfo getDefaultGroupInfo(@NonNull String name) {
        GroupInfo info = new GroupInfo();
        info.allCount = 0;
        info.gid = 0;
        info.name = name;
        info.inGroupCount = 0;
        info.defaultIndex = -1;
        info.tryCount = 100;
        info.type = GroupInfo.TYPE_NORMAL;
        if (DB.isWorking()) {
            try {
                info.allCount = (int) DB.getDB().count(UserInfo.class);
                info.inGroupCount = (int) DB.getDB().count(Selector.from(UserInfo.class).where("online", "=", EChatStatusCode.ONLINE_STATUS_ONLINE));
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
