// Stands in for Play services' PendingResult: the coming result of a call to Play services.
package unnamed;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {
	public abstract R await(TimeUnit unit);

	public abstract void setResultCallback(StatusListener callback);

	public abstract void setResultListener(ResultListener<? super R> listener);

	public abstract boolean isCanceled();

	/** Told the status once the call completes. */
	public interface StatusListener {
		void onComplete(Status status);
	}
}
