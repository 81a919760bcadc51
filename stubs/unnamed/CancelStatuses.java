// Stands in for Play services' status constants for calls cut off when their client goes.
package unnamed;

import com.google.android.gms.common.api.Status;

public final class CancelStatuses {
	/** The status every pending call fails with when its client is torn down (16: cancelled). */
	public static final Status FORCE_CANCEL_STATUS = new Status(16, "The client was torn down; the call was cancelled.");
}
