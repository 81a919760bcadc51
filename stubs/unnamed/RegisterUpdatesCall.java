// Stands in for the register half of Play services' location-updates registration: the
// callback's holder and the request.
package unnamed;

public final class RegisterUpdatesCall {
	public final ListenerHolder<LocationResultCallback> holder;
	public final RequestWrapper request;

	public RegisterUpdatesCall(ListenerHolder<LocationResultCallback> holder, RequestWrapper request, ListenerHolder<LocationResultCallback> callbackHolder) {
		this.holder = holder;
		this.request = request;
	}
}
