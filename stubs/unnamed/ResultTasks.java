// Stands in for Play services' PendingResultUtil.toResponseTask: turns a settings check's result
// into a completed task.
package unnamed;

import com.google.android.gms.common.api.Status;

public final class ResultTasks {
	/** Status 0 gives the response holding the result; 6 fails with a resolvable exception. */
	public static <R extends ResultResponse> Task<R> toTask(SettingsResult result, R response) {
		if (result.statusCode == 0) {
			response.result = result;
			return new Task<R>(response, null);
		}
		Status status = new Status(result.statusCode, null);
		return new Task<R>(null, result.statusCode == 6 ? new ResolvableException(status) : new ApiResultException(status));
	}
}
