/*
 * Runnable that connects the given ApiManager client holder when run.
 */
package unnamed;

final class StartRunnable implements Runnable {

    private final ApiManager.ApiClientHolder client;

    StartRunnable(ApiManager.ApiClientHolder client) {
        this.client = client;
    }

    @Override
    public final void run() {
        this.client.connect();
    }
}
