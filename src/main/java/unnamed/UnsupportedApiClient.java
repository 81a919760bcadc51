/*
 * GoogleApiClient subclass that only stores the message passed to its constructor.
 */
package unnamed;

public class UnsupportedApiClient extends GoogleApiClient {

    private final String message;

    public UnsupportedApiClient(String message) {
        this.message = message;
    }
}
