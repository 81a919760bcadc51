/*
 * Collects one connection result per ApiKey and completes a single ResultHolder once the count of
 * awaited results reaches zero. If any result failed, the holder gets an AvailabilityException
 * carrying all results; otherwise it gets the map of error messages.
 */
package unnamed;

import java.util.Map;

public final class ApiResultAggregator {

    private ResultHolder<Map<ApiKey<?>, String>> callback = new ResultHolder<Map<ApiKey<?>, String>>();
    ResultMap<ApiKey<?>, ConnectionResult> results = new ResultMap<ApiKey<?>, ConnectionResult>();
    private ResultMap<ApiKey<?>, String> errorMessages = new ResultMap<ApiKey<?>, String>();
    private boolean hasError;
    private int pendingCount;

    /**
     * One result is awaited for each of apiKeys.
     */
    public ApiResultAggregator(Iterable<ApiKey<?>> apiKeys) {
        for (ApiKey<?> apiKey : apiKeys) {
            results.put(apiKey, null);
        }
        // The count comes from the map size, so a key that appears twice in the iterable is
        // awaited only once.
        this.pendingCount = results.size();
    }

    public final void setResult(ApiKey<?> disabledClient, ConnectionResult connectionResult, String errorMessage) {
        results.put(disabledClient, connectionResult);
        errorMessages.put(disabledClient, errorMessage);
        // The count drops on every call, whichever key reports.
        --this.pendingCount;
        if (!connectionResult.isSuccess()) {
            this.hasError = true;
        }

        // Only the call that brings the count to zero completes the holder, and a single failure
        // anywhere makes the outcome an exception.
        if (this.pendingCount == 0) {
            if (this.hasError) {
                AvailabilityException exception = new AvailabilityException(results);
                this.callback.setException(exception);
            } else {
                this.callback.setResult(errorMessages);
            }
        }
    }
}
