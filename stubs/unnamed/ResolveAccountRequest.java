// Stands in for Play services' ResolveAccountRequest: asks for a signed-in account's details.
package unnamed;

public final class ResolveAccountRequest {
	public static final class Factory {
		/** Nothing reads the request's account, so it is not kept. */
		public static ResolveAccountRequest createFromAccount(Object account) {
			return new ResolveAccountRequest();
		}
	}
}
