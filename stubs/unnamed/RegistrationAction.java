// Stands in for Play services' RegisterListenerMethod: the step that registers a listener.
package unnamed;

public abstract class RegistrationAction<A extends GoogleApi.ApiOptions, L> {
}
