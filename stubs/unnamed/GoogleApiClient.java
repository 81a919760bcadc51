// Stands in for Play services' GoogleApiClient: a connection to Play services, which are not
// here, so nothing can be done through it.
package unnamed;

import android.os.Looper;

public abstract class GoogleApiClient {
	public Looper getLooper() {
		throw new UnsupportedOperationException("Play services are not available");
	}

	public <A extends GoogleApi.ApiOptions, R extends Result, T extends ApiMethods.ApiCallBuilder<R, A>> T runTask(T apiCall) {
		throw new UnsupportedOperationException("Play services are not available");
	}

	public void connect() {
		throw new UnsupportedOperationException("Play services are not available");
	}

	public void disconnect() {
		throw new UnsupportedOperationException("Play services are not available");
	}

	/** Keeps a chain of transformed results while its transform runs. */
	public void addTransform(TransformedResult<?> result) {
		throw new UnsupportedOperationException("Play services are not available");
	}

	public void removeTransform(TransformedResult<?> result) {
		throw new UnsupportedOperationException("Play services are not available");
	}

	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionSuspended();
	}

	public interface ConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
