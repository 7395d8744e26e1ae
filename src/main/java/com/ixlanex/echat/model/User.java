/*
 * Holds one intercom user's id, name, online state, current group, role and audio flag, passable
 * through a Parcel. Reads and writes follow one order. The two booleans travel as ints 1 or 0.
 */
package com.ixlanex.echat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 对讲用户，由原生库创建。online 取值见 EChatStatusCode.ONLINE_STATUS_*
 */
public class User implements Parcelable {

	public long uid;
	public String name;
	public int online;
	public long gid;
	/**
	 * Tells whether gid holds a real group; gid alone is not read that way here.
	 */
	public boolean has_gid;
	public int role;
	public boolean audio_enabled;

	public User() {

	}

	public User(Parcel in) {
		uid = in.readLong();
		name = in.readString();
		online = in.readInt();
		gid = in.readLong();
		// Any value other than 1 reads back as false.
		has_gid = in.readInt() == 1;
		role = in.readInt();
		audio_enabled = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(uid);
		dest.writeString(name);
		dest.writeInt(online);
		dest.writeLong(gid);
		// Booleans become 1 or 0 so the constructor can compare against 1.
		dest.writeInt(has_gid ? 1 : 0);
		dest.writeInt(role);
		dest.writeInt(audio_enabled ? 1 : 0);
	}

	public static final Creator<User> CREATOR = new Creator<User>() {

		@Override
		public User createFromParcel(Parcel in) {
			return new User(in);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public void setHas_gid(boolean has_gid) {
		this.has_gid = has_gid;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
