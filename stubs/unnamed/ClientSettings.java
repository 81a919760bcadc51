// Stands in for Play services' ClientSettings: the scopes, session and sign-in options of a
// client.
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class ClientSettings {
	public Set<Scope> requiredScopes;
	public Integer sessionId;
	public SignInOptions signInOptions;
}
