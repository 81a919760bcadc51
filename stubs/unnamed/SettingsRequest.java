// Stands in for Play services' LocationSettingsRequest and its builder: the location requests
// whose settings are to be checked.
package unnamed;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

public final class SettingsRequest {
	/** The check needs none of its arguments: it looks at the device's location providers. */
	public SettingsRequest(List<LocationRequest> requests, boolean alwaysShow, boolean needBle, Object configuration) {
	}

	public static final class Builder {
		public final List<LocationRequest> requests = new ArrayList<LocationRequest>();
		public boolean alwaysShow = false;
		public boolean needBle = false;
	}
}
