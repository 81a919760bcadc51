/*
 * Adapts an ApiCallBuilder call to the ApiTask contract. It runs the call against a client
 * holder's apiClient and turns any runtime failure into the call's failed result. It also tracks
 * the call in a PendingCallbackRegistry until the call completes. The feature id passed to the
 * base is always 0.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class ApiCallTask<A extends ApiMethods.ApiCallBuilder<? extends Result, GoogleApi.ApiOptions>> extends ApiTask {

    private final A apiCall;

    public ApiCallTask(A apiCall) {
        super(0);
        this.apiCall = apiCall;
    }

    @Override
    public final void fail(Status status) {
        this.apiCall.setFailedResult(status);
    }

    @Override
    public final void failWithException(RuntimeException exception) {
        String simpleName = exception.getClass().getSimpleName();
        String localizedMessage = exception.getLocalizedMessage();
        int nameLength = String.valueOf(simpleName).length();
        int messageLength = String.valueOf(localizedMessage).length();
        StringBuilder builder = new StringBuilder(nameLength + 2 + messageLength);
        builder.append(simpleName).append(": ").append(localizedMessage);
        String text = builder.toString();
        // Status code 10 carries text such as "IllegalStateException: bad state", built from the
        // simple class name and the localized message. String.valueOf lets a null message count as
        // "null".
        Status status = new Status(10, text);
        this.apiCall.setFailedResult(status);
    }

    @Override
    public final void registerPending(PendingCallbackRegistry registry, boolean registered) {
        registry.pendingResults.put(this.apiCall, registered);
        // The callback removes the call from the registry once it completes, so the map holds only
        // calls still outstanding.
        apiCall.setResultCallback(new PendingRemovalCallback(registry, apiCall));
    }

    @Override
    public final void run(ApiManager.ApiClientHolder<?> client) {
        try {
            apiCall.run(client.apiClient);
        } catch (RuntimeException e) {
            failWithException(e);
        }
    }
}
