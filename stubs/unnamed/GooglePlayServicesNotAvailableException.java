// Stands in for Play services' GooglePlayServicesNotAvailableException: Play services cannot be
// used; errorCode says why (1: missing).
package unnamed;

public final class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
