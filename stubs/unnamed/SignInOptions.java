// Stands in for Play services' SignInOptions: how a client signs in.
package unnamed;

public final class SignInOptions {
}
