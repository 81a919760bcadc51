// Stands in for Play services' OnCompleteListener: told when a task completes.
package unnamed;

public interface CompletionListener<T> {
	void onComplete(Task<T> task);
}
