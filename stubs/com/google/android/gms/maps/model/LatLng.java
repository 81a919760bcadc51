// Stands in for Play services' LatLng (maps): a map position. The bundled copies only pass it on
// to the maps service, which is not here, so it carries nothing.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	}
}
