// Stands in for Play services' parcel helpers: a Parcelable goes into a call's parcel as 1
// and its contents, or 0 for null.
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class MapParcelUtils {
	public static void writeParcelable(Parcel parcel, Parcelable value) {
		if (value == null) {
			parcel.writeInt(0);
		} else {
			parcel.writeInt(1);
			value.writeToParcel(parcel, 0);
		}
	}

	public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
		return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
	}

	/** Prepares a call that carries no value: nothing follows the interface token. */
	public static void initParcel(Parcel parcel) {
	}
}
