// Stands in for Play services' ResultTransform: makes the next call of a chain from a successful
// result.
package unnamed;

public interface ResultMapper<R, S extends Result> {
	PendingResult<S> createTransformed();
}
