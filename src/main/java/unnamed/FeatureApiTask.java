/*
 * ApiTask that also states which features it needs from a client holder and whether it may run on
 * that holder.
 */
package unnamed;

public abstract class FeatureApiTask extends ApiTask {

    public FeatureApiTask(int featureId) {
        super(featureId);
    }

    public abstract com.google.android.gms.common.Feature[] getRequiredFeatures(ApiManager.ApiClientHolder<?> client);

    public abstract boolean isEligible(ApiManager.ApiClientHolder<?> client);
}
