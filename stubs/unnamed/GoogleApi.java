// Stands in for Play services' Api: names one Play services API, its options and its client.
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class GoogleApi<O> {
	/** An API's options (Api.ApiOptions). */
	public interface ApiOptionsSpec {
	}

	/** The client an API's calls run on (Api.Client). */
	public interface ApiOptions {
		void disconnect();
	}

	/** Makes an API's client (Api.AbstractClientBuilder). */
	public abstract static class Builder<T, O> {
		public abstract T build(Context context, Looper looper, ClientSettings settings, O options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.ConnectionFailedListener failedListener);
	}
}
