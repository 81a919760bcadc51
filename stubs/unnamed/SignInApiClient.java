// Stands in for Play services' sign-in client: the connection to the sign-in service.
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public interface SignInApiClient {
	void connect();

	void disconnect();

	boolean isConnected();

	void sendSignInRequest(SignInCallbacks callbacks);

	void resolveAccount(Object accountAccessor, Set<Scope> scopes);
}
