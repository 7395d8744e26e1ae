/*
 * Holds an intercom group id, name and type, passable through a Parcel. The field order gid, name,
 * type must match between the Parcel constructor and writeToParcel.
 */
package com.ixlanex.echat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对讲群组，由原生库创建。
 */
public class Group implements Parcelable {

	/**
	 * Type codes kept in the type field.
	 */
	public static final int GROUP_NORMAL = 1;
	// 临时群组（呼叫用户时建立），以创建者命名
	public static final int GROUP_TEMP = 2;

	public long gid;
	public String name;
	public int type;

	public Group() {

	}

	public Group(Parcel in) {
		gid = in.readLong();
		name = in.readString();
		type = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(gid);
		dest.writeString(name);
		dest.writeInt(type);
	}

	public static final Creator<Group> CREATOR = new Creator<Group>() {

		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	@Override
	public String toString() {
		// For example, gid 5 named Ops of type 1 gives Group[gid:5,name:Ops,type:1].
		return "Group[gid:" + gid + ",name:" + name + ",type:" + type + "]";
	}
}
