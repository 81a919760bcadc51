// Stands in for Play services' BaseImplementation: calls to a Play services API.
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class ApiMethods {
	/** One call (ApiMethodImpl): runs on the API's client, or fails with a status. */
	public abstract static class ApiCallBuilder<R extends Result, A extends GoogleApi.ApiOptions> extends BasePendingResult<R> {
		public abstract void setFailedResult(Status status);

		public abstract void run(A client);
	}
}
