// Stands in for Play services' LocationAvailability (whether fixes are available); the app only
// passes it through the location callback binder.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationAvailability implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes nothing; Play services writes its fields.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
	}
}
