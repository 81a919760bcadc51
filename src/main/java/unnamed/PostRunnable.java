/*
 * Disconnects the apiClient of the holder behind the given HandlerPostCallback when run.
 */
package unnamed;

final class PostRunnable implements Runnable {

    private final HandlerPostCallback callback;

    PostRunnable(HandlerPostCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.client.apiClient.disconnect();
    }
}
