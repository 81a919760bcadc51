// Stands in for Play services' LocationSettingsResponse: the response of a settings check.
package unnamed;

public final class SettingsResponse extends ResultResponse {
}
