// Stands in for Play services' LocationSettingsResult: the status of a settings check and the
// state of the location settings.
package unnamed;

public final class SettingsResult {
	/** 0 settings fine, 6 location off (the user can turn it on), 8502 no location provider. */
	public final int statusCode;
	public final SettingsStates states;

	public SettingsResult(int statusCode, SettingsStates states) {
		this.statusCode = statusCode;
		this.states = states;
	}
}
