// Stands in for Play services' AvailabilityException: some APIs could not be connected; holds
// each API's connection result.
package unnamed;

public final class AvailabilityException extends Exception {
	/** Nothing reads the results, so they are not kept. */
	public AvailabilityException(ResultMap<ApiKey<?>, ConnectionResult> results) {
	}
}
