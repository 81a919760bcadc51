// Stands in for Play services' Task: a completed call's result or failure. Completion listeners
// are always called later on the main looper, never inside addCompletionListener.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T result;
	private final Exception exception;

	/** A task that completed with result, or failed with exception when that is not null. */
	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public Task<T> addCompletionListener(final CompletionListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}

	/** The result; a failure is thrown wrapped. */
	public T getResult() {
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	/** A task completed with what the continuation makes of this one, or failed with what it throws. */
	public <R> Task<R> continueWith(Continuation<T, R> continuation) {
		// Runs it at once on the caller's thread; Play services runs continuations on the main
		// thread.
		try {
			return new Task<R>(continuation.execute(this), null);
		} catch (Exception e) {
			return new Task<R>(null, e);
		}
	}

	/** The result; a failure is thrown as itself when it is a type, otherwise wrapped. */
	public <X extends Throwable> T getResult(Class<X> type) throws X {
		if (exception != null) {
			if (type.isInstance(exception)) {
				throw type.cast(exception);
			}
			throw new RuntimeException(exception);
		}
		return result;
	}
}
