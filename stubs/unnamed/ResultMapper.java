// Stands in for Play services' ResultTransform: makes the next call of a chain from a successful
// result.
package unnamed;

import com.google.android.gms.common.api.Status;

public interface ResultMapper<R, S extends Result> {
	PendingResult<S> createTransformed(R result);

	Status onFailure(Status status);
}
