// Stands in for Play services' ResultCallbacks: told the outcome at the end of a chain of calls.
package unnamed;

import com.google.android.gms.common.api.Status;

public interface ResultTransformer<R> {
	void onSuccess(R result);

	void onFailure(Status status);
}
