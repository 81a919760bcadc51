// Stands in for Play services' LocationServices and its settings API: both are answered by
// Android's LocationManager (GPS provider).
package unnamed;

import android.content.Context;
import android.location.LocationManager;

public final class LocationApis {
	public static final SettingsApi settingsApi = new SettingsApi();

	public static ApiWrapper getApiClient(Context context) {
		ApiWrapper wrapper = new ApiWrapper();
		wrapper.client = context.getApplicationContext();
		return wrapper;
	}

	public static FusedLocationClient getLocationClient(Context context) {
		return new FusedLocationClient(context);
	}

	public static final class SettingsApi {
		/** Status 0 when the GPS provider is on, 6 when it is off, 8502 when there is none. */
		public SettingsResult checkSettings(Object client, SettingsRequest request) {
			LocationManager lm = (LocationManager) ((Context) client).getSystemService(Context.LOCATION_SERVICE);
			boolean present = lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
			boolean usable = present && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// The request is ignored; only the GPS provider is checked.
			return new SettingsResult(!present ? 8502 : usable ? 0 : 6, new SettingsStates(usable, present));
		}
	}
}
