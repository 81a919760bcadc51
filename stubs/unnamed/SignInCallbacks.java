// Stands in for Play services' sign-in callbacks binder (ISignInCallbacks): told the sign-in
// service's answer.
package unnamed;

public abstract class SignInCallbacks {
	public abstract void onSignInResponse(SignInResponseMessage response);
}
