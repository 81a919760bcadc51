// Stands in for Play services' GoogleMapOptions (maps): a map fragment's options, read from its
// layout attributes. No option is read here: the maps service that would use them is not here.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

public final class GoogleMapOptions implements Parcelable {
	public static GoogleMapOptions createFromAttributes(Context context, AttributeSet attrs) {
		return new GoogleMapOptions();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	}
}
