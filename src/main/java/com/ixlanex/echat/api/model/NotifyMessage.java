/*
 * Parcelable type with no fields; writeToParcel writes nothing, so its parcel carries no data.
 */
package com.ixlanex.echat.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyMessage implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
