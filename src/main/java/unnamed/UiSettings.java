/*
 * Plain holder for the UI settings delegate that a GoogleMap hands out.
 */
package unnamed;

public final class UiSettings {
    public final UiSettingsDelegate uiSettingsDelegate;

    UiSettings(UiSettingsDelegate uiSettingsDelegate) {
        this.uiSettingsDelegate = uiSettingsDelegate;
    }
}
