// Stands in for Play services' ResultCallbacks: told the outcome at the end of a chain of calls.
package unnamed;

public interface ResultTransformer<R> {
}
