// Stands in for Play services' CameraPosition (maps): a map camera. The bundled copies only pass
// it between the map and the maps service, which is not here, so it carries nothing.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	}
}
