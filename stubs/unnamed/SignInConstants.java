// Stands in for Play services' sign-in API constants: the builder of sign-in clients. There is no
// sign-in service here, so it makes none.
package unnamed;

import android.content.Context;
import android.os.Looper;

public final class SignInConstants {
	public static final GoogleApi.Builder<SignInApiClient, SignInOptions> CLIENT_BUILDER = new GoogleApi.Builder<SignInApiClient, SignInOptions>() {
		@Override
		public SignInApiClient build(Context context, Looper looper, ClientSettings settings, SignInOptions options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.ConnectionFailedListener failedListener) {
			throw new UnsupportedOperationException("No sign-in service is available");
		}
	};
}
