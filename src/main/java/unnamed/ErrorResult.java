package unnamed;

/**
 * Pairs a required, non-null connection result with the request code of its resolution.
 */
final class ErrorResult {

    final ConnectionResult result;
    final int requestCode;

    ErrorResult(ConnectionResult result, int requestCode) {
        Preconditions.checkNotNull(result);
        this.result = result;
        this.requestCode = requestCode;
    }

}
