// Stands in for Play services' GoogleApiManager: runs the calls of every Play services client.
// Play services are not here, so it never connects one.
package unnamed;

import android.os.Handler;

import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiManager {
	/** The status calls fail with when they are cancelled (16: cancelled). */
	public static final Status CANCELED_STATUS = new Status(16, "The call was cancelled.");

	public Handler handler;
	public final Map<ApiKey<?>, ApiClientHolder<?>> clients = new ConcurrentHashMap<ApiKey<?>, ApiClientHolder<?>>();

	public void cancelAll() {
		throw new UnsupportedOperationException("Play services are not available");
	}

	public void onResolutionError(ConnectionResult result, int errorCode) {
		throw new UnsupportedOperationException("Play services are not available");
	}

	/** One API's client and its connection. */
	public static final class ApiClientHolder<O> {
		public GoogleApi.ApiOptions apiClient;
		public ApiManager apiManager;

		public void onConnectionFailed(ConnectionResult result) {
			throw new UnsupportedOperationException("Play services are not available");
		}

		public void connect() {
			throw new UnsupportedOperationException("Play services are not available");
		}

		public void disconnect() {
			throw new UnsupportedOperationException("Play services are not available");
		}
	}

	/** Signs a client in before its calls run. */
	public static final class SignInWorker {
		public ApiManager apiManager;
		public ApiKey<?> apiKey;
		public boolean signedIn;
		public SignInApiClient signInClient;

		public void resolveAccount() {
			throw new UnsupportedOperationException("Play services are not available");
		}
	}
}
