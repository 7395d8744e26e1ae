/*
 * Packs the seven fields below into an Android Parcel and rebuilds them from one, so
 * EchatNoticeSender can place an instance in a broadcast Bundle. Parcel data is positional, so
 * writeToParcel and readFromParcel must keep the same field order. CREATOR rebuilds instances
 * through the Parcel constructor, which hands off to readFromParcel. The public fields and the
 * getter/setter pairs give two equal ways to reach the same state.
 */
package com.ixlanex.echat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NewWorksheet implements Parcelable{

	public String currentAddress;
	public String phone;
	public boolean hasMediaData;
	public int mime;
	public long mediaDatalen;
	public String mediaName;
	public long id;
	
	/**
	 * Used by CREATOR; it reads the fields in the same order that writeToParcel wrote them.
	 */
	public NewWorksheet(Parcel in)
	{
		this.readFromParcel(in);
	}
	
	/**
	 * Leaves every field at its Java default (null strings, false, zero) until setters or direct
	 * field writes fill it.
	 */
	public NewWorksheet()
	{
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(currentAddress);
		dest.writeString(phone);
		// The flag travels as an int: 1 for true and 0 for false.
		dest.writeInt(hasMediaData?1:0);
		dest.writeInt(mime);
		dest.writeLong(mediaDatalen);
		dest.writeString(mediaName);
		dest.writeLong(id);
	}
	
	public void readFromParcel(Parcel in)
	{
		currentAddress = in.readString();
		phone = in.readString();
		// Only an exact 1 maps back to true; 0 or any other int becomes false.
		hasMediaData = (in.readInt()==1);
		mime = in.readInt();
		mediaDatalen = in.readLong();
		mediaName = in.readString();
		id = in.readLong();
	}
	
	/**
	 * Required by the Parcelable contract; the platform reads this static field by name to
	 * unmarshal a Bundle entry of this type.
	 */
	public static final Creator<NewWorksheet> CREATOR = new Creator<NewWorksheet>() {

		@Override
		public NewWorksheet createFromParcel(Parcel in) {
			return new NewWorksheet(in);
		}

		@Override
		public NewWorksheet[] newArray(int size) {
			return new NewWorksheet[size];
		}
	};

	/**
	 * @return currentAddress
	 */
	public String getCurrentAddress() {
		return currentAddress;
	}

	/**
	 * @param currentAddress 要设置的 currentAddress
	 */
	public void setCurrentAddress(String currentAddress) {
		this.currentAddress = currentAddress;
	}

	/**
	 * @return phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone 要设置的 phone
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return hasMediaData
	 */
	public boolean isHasMediaData() {
		return hasMediaData;
	}

	/**
	 * @param hasMediaData 要设置的 hasMediaData
	 */
	public void setHasMediaData(boolean hasMediaData) {
		this.hasMediaData = hasMediaData;
	}

	/**
	 * @return mime
	 */
	public int getMime() {
		return mime;
	}

	/**
	 * @param mime 要设置的 mime
	 */
	public void setMime(int mime) {
		this.mime = mime;
	}

	/**
	 * @return mediaDatalen
	 */
	public long getMediaDatalen() {
		return mediaDatalen;
	}

	/**
	 * @param mediaDatalen 要设置的 mediaDatalen
	 */
	public void setMediaDatalen(long mediaDatalen) {
		this.mediaDatalen = mediaDatalen;
	}

	/**
	 * @return mediaName
	 */
	public String getMediaName() {
		return mediaName;
	}

	/**
	 * @param mediaName 要设置的 mediaName
	 */
	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	/**
	 * @return id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id 要设置的 id
	 */
	public void setId(long id) {
		this.id = id;
	}

}
