// Stands in for Play services' SignInResponse message: the sign-in service's answer.
package unnamed;

public final class SignInResponseMessage {
	public ConnectionResult connectionResult;
	public SignInResponse signInResponse;
}
