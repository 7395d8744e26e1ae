/*
 * Stores one search-history entry in the searchResult_info table: the kind of hit (user, group or
 * place), the result text, a data string whose meaning depends on the kind, the user's input and
 * the time. The constructors that take a UserInfo, GroupInfo or Group put the name into both input
 * and result, the id as text into data, and the current time into time; the no-argument
 * constructor sets the type to place. compareTo sorts entries newest first.
 */
package com.ixlanex.ptt.ddt.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.ixlanex.echat.model.Group;
import com.ixlanex.ptt.ddt.base.BaseBean;

import java.sql.Date;

@Table(name = "searchResult_info")
public class SearchResultInfo extends BaseBean implements Comparable<SearchResultInfo> {
    public static final int TYPE_USER = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_PLACE = 3;

    @Column(column = "type")
    private int type;

    /**
     * The result text is the primary key, so a user and a group with the same name map to the same
     * key.
     */
    @Id
    private String result;//用户名称(user)，群组名称(group)，地名

    @Column(column = "data")
    private String data;//user:uid,group:gid,place:json

    @Column(column = "user_input")
    private String input;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * A java.sql.Date built from System.currentTimeMillis() by the constructors.
     */
    @Column(column = "time")
    private Date time;//记录时间


    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("用户输入：");
        sb.append(input);

        sb.append(" ");
        sb.append("类型：");
        // An unknown type adds nothing after the type label.
        switch (type) {
            case TYPE_USER:
                sb.append("用户，数据为uid");
                break;
            case TYPE_GROUP:
                sb.append("群组，数据为gid");
                break;
            case TYPE_PLACE:
                sb.append("位置，数据为json");
                break;
        }
        sb.append(" ");
        sb.append("结果：");
        sb.append(result);
        sb.append(" ");
        sb.append("数据：");
        sb.append(data);

        sb.append(" ");
        sb.append("时间：");
        // A null time, as left by the no-argument constructor or a null argument, prints as " null
        // ".
        if (time != null) {
            sb.append(time.toLocaleString());
        } else {
            sb.append(" null ");
        }
        return sb.toString();
    }

    @Override
    public int compareTo(SearchResultInfo another) {
        // Compares in reverse order, so a newer time sorts first. Both entries must have a
        // non-null time.
        return another.time.compareTo(time);
    }

    public SearchResultInfo() {
        this.type = TYPE_PLACE;
    }

    /**
     * A null argument sets only the type and leaves input, result, data and time null. The same
     * holds for the GroupInfo and Group constructors.
     */
    public SearchResultInfo(UserInfo userInfo) {
        this.type = TYPE_USER;
        if (userInfo != null) {
            this.input = userInfo.getName();
            this.result = input;
            this.data = String.valueOf(userInfo.getUid());
            this.time = new Date(System.currentTimeMillis());
        }
    }

    public SearchResultInfo(GroupInfo groupInfo) {
        this.type = TYPE_GROUP;
        if (groupInfo != null) {
            this.input = groupInfo.name;
            this.result = input;
            this.data = String.valueOf(groupInfo.gid);
            this.time = new Date(System.currentTimeMillis());
        }
    }

    public SearchResultInfo(Group group) {
        this.type = TYPE_GROUP;
        if (group != null) {
            this.input = group.name;
            this.result = input;
            this.data = String.valueOf(group.gid);
            this.time = new Date(System.currentTimeMillis());
        }
    }

}
