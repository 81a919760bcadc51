// Stands in for Play services' maps module loader: there is no Play services here to load the
// maps service from, so loading always fails with code 1 (service missing).
package unnamed;

import android.content.Context;

public final class DynamiteLoader {
	public static MapsInitializerDelegate loadMapsInitializerDelegate(Context context) throws GooglePlayServicesNotAvailableException {
		throw new GooglePlayServicesNotAvailableException(1);
	}
}
