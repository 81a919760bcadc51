// Stands in for Play services' TransformedResult: one link of a chain of calls.
package unnamed;

public abstract class TransformedPendingResult<R extends Result> {
}
