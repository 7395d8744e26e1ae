/*
 * Holds one incoming contact request: the requester's uid, name and message. It can be passed
 * through a Parcel. The Parcel constructor must read the fields in the same order writeToParcel
 * writes them: uid, name, text.
 */
package com.ixlanex.echat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 添加联系人请求：请求者的 uid、名称和附带的信息
 */
public class ContactshipRequest implements Parcelable {

	private long uid;
	private String name;
	private String text;

	public ContactshipRequest() {

	}

	/**
	 * Reads in the order writeToParcel writes; reordering either side corrupts every later field.
	 */
	public ContactshipRequest(Parcel in) {
		uid = in.readLong();
		name = in.readString();
		text = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(uid);
		dest.writeString(name);
		dest.writeString(text);
	}

	public static final Creator<ContactshipRequest> CREATOR = new Creator<ContactshipRequest>() {

		@Override
		public ContactshipRequest createFromParcel(Parcel in) {
			return new ContactshipRequest(in);
		}

		@Override
		public ContactshipRequest[] newArray(int size) {
			return new ContactshipRequest[size];
		}
	};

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
