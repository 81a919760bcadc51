// Stands in for Play services' TaskCompletionSource: completes a task once, with a result or a
// failure.
package unnamed;

public final class ResultHolder<T> {
	private boolean complete;
	private T result;
	private Exception exception;

	public void setResult(T result) {
		if (!complete(result, null)) {
			throw new IllegalStateException("Task is already complete");
		}
	}

	public void setException(Exception exception) {
		if (!complete(null, exception)) {
			throw new IllegalStateException("Task is already complete");
		}
	}

	/** Fails the task unless it is already complete; says whether it did. */
	public boolean trySetException(Exception exception) {
		return complete(null, exception);
	}

	private synchronized boolean complete(T result, Exception exception) {
		if (complete) {
			return false;
		}
		complete = true;
		this.result = result;
		this.exception = exception;
		return true;
	}
}
