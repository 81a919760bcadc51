// Stands in for Play services' LocationResult: a batch of fixes, oldest first.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class LocationResult implements Parcelable {
	public final List<Location> locations;

	public LocationResult(List<Location> locations) {
		this.locations = locations;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeTypedList(locations);
	}
}
