// Stands in for Play services' ApiException: a failed call and its status.
package unnamed;

import com.google.android.gms.common.api.Status;

public class ApiResultException extends Exception {
	public final Status status;

	public ApiResultException(Status status) {
		// A null message shows as "null" here; Play services puts nothing.
		super(status.statusCode + ": " + status.statusMessage);
		this.status = status;
	}

	public int getStatusCode() {
		return status.statusCode;
	}
}
