// Stands in for Play services' bundle helpers (maps): copying a fragment's state bundles.
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

public final class BundleUtils {
	/** Puts everything in from into to; either may be null, then nothing is copied. */
	public static void copy(Bundle from, Bundle to) {
		if (from != null && to != null) {
			to.putAll(from);
		}
	}

	public static void putParcelable(Bundle bundle, String key, Parcelable value) {
		bundle.putParcelable(key, value);
	}
}
