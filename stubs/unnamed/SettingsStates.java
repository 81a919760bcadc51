// Stands in for Play services' LocationSettingsStates: whether location is usable (turned on)
// and present on the device.
package unnamed;

public final class SettingsStates {
	public final boolean usable;
	public final boolean present;

	public SettingsStates(boolean usable, boolean present) {
		this.usable = usable;
		this.present = present;
	}
}
