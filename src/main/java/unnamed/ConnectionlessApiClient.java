/*
 * Client for APIs that need no connection: it supplies the wrapper's looper, hands each call to
 * the wrapper's execute method, and treats connect and disconnect as no-ops. The message passed to
 * the superclass is the text kept for unsupported methods.
 */
package unnamed;

import android.os.Looper;

public final class ConnectionlessApiClient<O extends GoogleApi.ApiOptionsSpec> extends UnsupportedApiClient {

    private final ApiWrapper<O> apiWrapper;

    public ConnectionlessApiClient(ApiWrapper<O> apiWrapper){
        super("Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");
        this.apiWrapper=apiWrapper;
    }


    @Override
    public final Looper getLooper() {
        return this.apiWrapper.looper;
    }

    @Override
    public final <A extends GoogleApi.ApiOptions, R extends Result, T extends ApiMethods.ApiCallBuilder<R, A>> T runTask(T apiCall) {
        return this.apiWrapper.execute(apiCall);
    }

    @Override
    public final void disconnect() {
    }

    @Override
    public final void connect() {
    }
}
