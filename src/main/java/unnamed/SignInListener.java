/*
 * Receives the outcome of sign-in: either a resolve-account request with its scopes, or a failed
 * result.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public interface SignInListener {

    void onSignInSuccess(ResolveAccountRequest request, Set<Scope> scopes);

    void onSignInFailure(ConnectionResult result);
}
