// Stands in for Play services' ResolveAccountRequest: asks for a signed-in account's details.
package unnamed;

public final class ResolveAccountRequest {
	public final Object account;

	private ResolveAccountRequest(Object account) {
		this.account = account;
	}

	public static final class Factory {
		public static ResolveAccountRequest createFromAccount(Object account) {
			return new ResolveAccountRequest(account);
		}
	}
}
