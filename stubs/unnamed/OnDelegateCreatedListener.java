// Stands in for Play services' OnDelegateCreatedListener: told when a lifecycle delegate exists.
package unnamed;

public interface OnDelegateCreatedListener<T> {
	void onDelegateCreated(T delegate);
}
