/*
 * Holds an intercom account's login name, password and logged-in User, and carries them across
 * process boundaries as a Parcelable. The private Parcel constructor must read fields in the same
 * order writeToParcel writes them: login name, then password, then owner. If the two orders
 * differ, the strings come back swapped or the parcel read fails.
 */
package com.ixlanex.echat.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlanex.echat.model.User;

/**
 *
 * 对讲用户信息
 */
public class EChatAccount implements Parcelable {
	
	public static final Creator<EChatAccount> CREATOR = new Creator<EChatAccount>() {
		@Override
		public EChatAccount createFromParcel(Parcel in) {
			return new EChatAccount(in);
		}

		@Override
		public EChatAccount[] newArray(int size) {
			return new EChatAccount[size];
		}
	};
	private User owner;
	private String loginName;
	private String password;

	/**
	 * Returns the owner stored by setOwner or read from a parcel; it stays null after the public
	 * constructor until setOwner is called.
	 */
	public User getLoginUser() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	/**
	 * 登录账号
	 */
	public String getLoginName() {
		return loginName;
	}

	/**
	 * 获取登录密码
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置登录账号
	 */
	public void setLoginName(String name) {
		this.loginName = name;
	}

	/**
	 * 设置登录密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(loginName);
		out.writeString(password);
		// Owner goes last and is read back with User's class loader in the Parcel constructor.
		out.writeParcelable(owner, flags);
	}

	private EChatAccount(Parcel in) {
		loginName = in.readString();
		password = in.readString();
		owner = in.readParcelable(User.class.getClassLoader());
	}

	/**
	 * Sets only name and password, leaving owner null.
	 */
	public EChatAccount(String user, String password) {
		super();
		this.loginName = user;
		this.password = password;
	}
}
