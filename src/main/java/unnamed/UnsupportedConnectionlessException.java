package unnamed;

public class UnsupportedConnectionlessException extends GoogleApiClient {

    private final String message;

    /**
     * The message is only stored, for use by subclasses.
     */
    public UnsupportedConnectionlessException(String message) {
        this.message = message;
    }
}
