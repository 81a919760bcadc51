// Stands in for Play services' AvailabilityException: some APIs could not be connected; holds
// each API's connection result.
package unnamed;

public final class ApiException extends Exception {
	public final ResultMap<ApiKey<?>, ConnectionResult> results;

	public ApiException(ResultMap<ApiKey<?>, ConnectionResult> results) {
		this.results = results;
	}
}
