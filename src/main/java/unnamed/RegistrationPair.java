/*
 * Immutable pair of a registration action and the ListenerRegistration used to undo it, both typed
 * to the generic ApiOptions.
 */
package unnamed;

public final class RegistrationPair {

    public final RegistrationAction<GoogleApi.ApiOptions, ?> registration;
    public final ListenerRegistration<GoogleApi.ApiOptions, ?> unregistration;

    public RegistrationPair(RegistrationAction<GoogleApi.ApiOptions, ?> registration, ListenerRegistration<GoogleApi.ApiOptions, ?> unregistration) {
        this.registration = registration;
        this.unregistration = unregistration;
    }
}
