package unnamed;

/**
 * Task that declares required features and whether a given client may run it.
 */
public abstract class FeatureApiTask extends ApiTask {

    public FeatureApiTask(int featureId) {
        super(featureId);
    }

    public abstract Feature2[] getRequiredFeatures(ApiManager.ApiClientHolder<?> client);

    public abstract boolean isEligible(ApiManager.ApiClientHolder<?> client);
}
