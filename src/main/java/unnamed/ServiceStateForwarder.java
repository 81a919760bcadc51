/*
 * Forwards each change in service readiness to the ApiManager's handler as message 1, with the
 * boolean as obj, so it is handled on that handler's thread.
 */
package unnamed;

final class ServiceStateForwarder implements ServiceStateTracker.ServiceStateListener {

    private final ApiManager apiManager;

    ServiceStateForwarder(ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    @Override
    public final void onStateChanged(boolean ready) {
        apiManager.handler.sendMessage(apiManager.handler.obtainMessage(1, ready));
    }
}
