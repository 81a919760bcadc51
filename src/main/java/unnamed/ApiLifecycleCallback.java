/*
 * Lifecycle callback that forwards events to an ApiManager: stopping cancels all of its work, and
 * resolution errors pass on with their code unchanged.
 */
package unnamed;

public final class ApiLifecycleCallback extends LifecycleErrorDialogCallback {

    private ApiManager client;

    public ApiLifecycleCallback(ApiManager client) {
        this.client = client;
    }

    @Override
    protected final void onStopped() {
        this.client.cancelAll();
    }

    @Override
    protected final void onResolutionError(ConnectionResult connectionResult, int errorCode) {
        client.onResolutionError(connectionResult, errorCode);
    }
}
