/*
 * Maps a user to the user_info table, keyed by uid, with a unique index on name. The static
 * factories build a record from a User or a Member and return null when given null. updateUserInfo
 * merges new User data into an existing record or creates one. toUser converts a record back into
 * a User without a group, and compareTo orders records by descending online value.
 */
package com.ixlanex.ptt.ddt.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.ixlanex.echat.model.Member;
import com.ixlanex.echat.model.User;
import com.ixlanex.ptt.ddt.base.BaseBean;

/**
 * The index is created right after the table, so two rows can never share a name.
 */
@Table(name = "user_info", execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON user_info(name)")
public class UserInfo extends BaseBean implements Comparable<UserInfo> {
    @Id
    @NoAutoIncrement
    private long uid;

    @Column(column = "gid")
    private long gid;//user所属的群组

    @Column(column = "name")
    private String name;

    @Column(column = "account")
    private String account;

    @Column(column = "online")
    private int online;

    @Column(column = "audio_enabled")
    private boolean audio_enabled;

    @Column(column = "role")
    private int role;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public boolean isAudio_enabled() {
        return audio_enabled;
    }

    public void setAudio_enabled(boolean audio_enabled) {
        this.audio_enabled = audio_enabled;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Always sets gid 0 and has_gid false, whatever gid is stored; account and audio_enabled are
     * not copied.
     */
    public User toUser() {
        User user = new User();
        user.setGid(0);
        user.setName(name);
        user.setHas_gid(false);
        user.setOnline(online);
        user.setRole(role);
        user.setUid(uid);
        return user;
    }

    public UserInfo() {

    }

    public static UserInfo createUserInfo(User user) {
        return user != null ? new UserInfo(user, 0) : null;
    }

    /**
     * For an existing record, copies user.name into account and leaves name and uid unchanged;
     * online, audio_enabled, gid and role are replaced. A null user returns null even when a
     * record is passed in. Without an existing record, the new one comes from setUser and has no
     * gid or account.
     */
    public static UserInfo updateUserInfo(UserInfo userInfo, User user) {
        if (user != null) {
            if (userInfo == null) {
                userInfo = new UserInfo(user, 0);
            } else {
                userInfo.account = user.name;
                userInfo.online = user.online;
                userInfo.audio_enabled = user.audio_enabled;
                userInfo.setGid(user.gid);
                userInfo.role = user.role;
            }
        } else {
            userInfo = null;
        }
        return userInfo;
    }

    private UserInfo(User user, int ingroup) {
        setUser(user);
    }

    /**
     * Copies uid, name, online, role and audio_enabled only, so records built by the factories
     * have gid 0 and a null account.
     */
    private void setUser(User user) {
        this.uid = user.uid;
        this.name = user.name;
        this.online = user.online;
        this.role = user.role;
        this.audio_enabled = user.audio_enabled;
    }

    /**
     * Requires both the member and its user to be non-null, otherwise returns null.
     */
    public static UserInfo createUserInfo(Member member) {
        return member != null && member.user != null ? new UserInfo(member.user, member.ingroup) : null;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb
                .append("uid:")
                .append(uid)
                .append(" ")
                .append("name:")
                .append(name)
                .append(" ")
                .append("online:")
                .append(online);
        return sb.toString();
    }

    @Override
    public int compareTo(UserInfo another) {
        // A higher online value sorts first: a user with online 1 comes before one with 0, and
        // equal values compare as 0.
        return this.online > another.online ? -1 : this.online < another.online ? 1 : 0;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }
}
