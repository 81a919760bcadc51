// Stands in for Play services' ResolveAccountResponse: the signed-in account, once resolved.
package unnamed;

public final class SignInResponse {
	public ConnectionResult connectionResult;
	/** The account's accessor. */
	public Object account;
}
