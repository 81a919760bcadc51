/*
 * When ready, posts a PostRunnable to the ApiManager's handler, so the holder's apiClient is
 * disconnected on that handler's thread.
 */
package unnamed;

final class HandlerPostCallback implements BaseClient.HandlerCallback {

    final ApiManager.ApiClientHolder client;

    HandlerPostCallback(ApiManager.ApiClientHolder client) {
        this.client = client;
    }

    @Override
    public final void onReady() {
        this.client.apiManager.handler.post(new PostRunnable(this));
    }
}
