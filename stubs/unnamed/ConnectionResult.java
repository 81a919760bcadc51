// Stands in for Play services' ConnectionResult: the outcome of connecting to Play services, and
// how the user can put a failure right.
package unnamed;

import android.app.PendingIntent;

public final class ConnectionResult {
	/** 0 success; otherwise the error (e.g. 4 sign-in required, 10 developer error, 13 cancelled). */
	public final int errorCode;
	/** Starts what puts the failure right, or null. */
	public final PendingIntent resolution;

	public ConnectionResult(int errorCode) {
		this(errorCode, null);
	}

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean isSuccess() {
		return errorCode == 0;
	}

	public boolean hasResolution() {
		return errorCode != 0 && resolution != null;
	}
}
