/*
 * Runnable that disconnects the given ApiManager client holder on whatever thread runs it.
 */
package unnamed;

final class DisconnectRunnable implements Runnable {

    private final ApiManager.ApiClientHolder client;

    DisconnectRunnable(ApiManager.ApiClientHolder client) {
        this.client = client;
    }

    @Override
    public final void run() {
        this.client.disconnect();
    }
}
