/*
 * Immutable record of an ApiTask, its feature id and the ApiWrapper it belongs to.
 */
package unnamed;

public final class PendingApiCall {

    public final ApiTask task;
    public final int featureId;
    public final ApiWrapper<?> api;

    public PendingApiCall(ApiTask task, int featureId, ApiWrapper<?> api){
        this.task = task;
        this.featureId = featureId;
        this.api = api;
    }
}
