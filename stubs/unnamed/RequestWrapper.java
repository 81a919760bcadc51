// Stands in for Play services' LocationRequestInternal: the request as sent to the provider.
package unnamed;

import com.google.android.gms.location.LocationRequest;

public final class RequestWrapper {
	public final LocationRequest request;

	private RequestWrapper(LocationRequest request) {
		this.request = request;
	}

	public static RequestWrapper wrap(LocationRequest request) {
		return new RequestWrapper(request);
	}
}
