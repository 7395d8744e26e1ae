/*
 * Holds a group member by uid and membership state, with an optional nested User, passable through
 * a Parcel. The read and write order is uid, ingroup, user.
 */
package com.ixlanex.echat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群组成员。ingroup: 1 - 在群组中，2 - 已离开，0 - 未加入
 */
public class Member implements Parcelable {

	public long uid;
	public int ingroup;
	public User user;

	public Member() {

	}

	public Member(Parcel in) {
		uid = in.readLong();
		ingroup = in.readInt();
		// User's class loader lets the nested Parcelable be recreated when the parcel is read.
		user = in.readParcelable(User.class.getClassLoader());
	}

	public long getUid() {
		return uid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(uid);
		dest.writeInt(ingroup);
		dest.writeParcelable(user, flags);
	}

	public static final Creator<Member> CREATOR = new Creator<Member>() {

		@Override
		public Member createFromParcel(Parcel in) {
			return new Member(in);
		}

		@Override
		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
}
