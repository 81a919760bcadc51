package unnamed;

//ConnectionListener and ConnectionCallbacks are identical
public interface ConnectionListener extends GoogleApiClient.ConnectionCallbacks {
}
