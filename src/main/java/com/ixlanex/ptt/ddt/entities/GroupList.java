/*
 * An ArrayList of Group with a cursor. next and previous move index and wrap around at either end;
 * frist and last jump to an end. Each returns the Group at the new position, or null when the list
 * is empty. A static list of watched group ids is shared by all instances: updataWatchGroup
 * replaces it and isWatching queries it. uid is stored for getUID and toString only.
 */
package com.ixlanex.ptt.ddt.entities;

import com.ixlanex.echat.model.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupList extends ArrayList<Group> implements EChatList<Group> {
    private static final long serialVersionUID = 6252700762952120593L;
    private static final String TAG = GroupList.class.getSimpleName();
    /**
     * Shared by every GroupList; updataWatchGroup replaces the whole list rather than changing it
     * in place.
     */
    private static List<Long> watchIDs = new ArrayList<Long>();
    /**
     * Starts at 0 and is not adjusted when elements are removed, so it can point past the end
     * until the next move.
     */
    protected int index;
    private long uid;

    public GroupList(long uid) {
        this.uid = uid;
    }

    public GroupList(List<Group> list) {
        this.uid = 0;
        if (list != null) {
            addAll(list);
        }
    }

    /**
     * Builds the new id list first and then swaps the reference in one assignment. A null array
     * clears the watch list.
     */
    public static void updataWatchGroup(Group[] groups) {
        List<Long> tmps = new ArrayList<Long>();
        if (groups != null) {
            for (Group g : groups) {
                tmps.add(g.gid);
            }
        }
        GroupList.watchIDs = tmps;
    }

    public static boolean isWatching(long gid) {
        // Locks the list object that is current at the time of the call.
        synchronized (watchIDs) {
            return watchIDs.contains(gid);
        }
    }

    public Group getGroup(long gid) {
        for (Group group : this) {
            if (group.gid == gid) {
                return group;
            }
        }
        return null;
    }

    public Group next() {
        if (this.size() == 0) {
            return null;
        } else {
            index++;
            // Wraps to the start: with size 3 and index 2, next() sets index 0 and returns the
            // first group.
            if (index >= this.size()) {
                index = 0;
            }
            return this.get(index);
        }
    }

    // 获取上一个对象，并设置此对象为当前对象
    public Group previous() {
        if (this.size() == 0) {
            return null;
        } else {
            index--;
            // Wraps to the end, and also recovers a cursor left past the end: with size 3 and
            // index 0, previous() gives index 2.
            if (index == -1 || index >= this.size()) {
                index = this.size() - 1;
            }
            return this.get(index);
        }
    }

    public Group last() {
        if (this.size() == 0) {
            return null;
        } else {
            index = this.size() - 1;
            return this.get(index);
        }
    }

    public Group frist() {
        if (this.size() == 0) {
            return null;
        } else {
            index = 0;
            return this.get(index);
        }
    }

    // 获取当前位置
    public int index() {
        return index;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(TAG);
        sb.append(">");
        sb.append("count:");
        sb.append(this.size());
        sb.append("/watchcount:");
        sb.append(watchIDs.size());
        sb.append("/uid:");
        sb.append(uid);
        return sb.toString();
    }

    public String toString(boolean listGroup) {
        StringBuilder sb = new StringBuilder(this.toString());
        if (listGroup) {
            for (Group group : this) {
                sb.append("\n\t\r");
                sb.append(group.toString());
            }
        }
        return sb.toString();
    }

    @Override
    public Group startSelect(boolean forceFrist) {
        return null;
    }

    public long getUID() {
        return uid;
    }
}
