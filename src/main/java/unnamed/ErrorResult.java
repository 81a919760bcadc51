package unnamed;

/**
 * Pairs a required, non-null connection result with its error code.
 */
final class ErrorResult {

    final ConnectionResult result;
    final int errorCode;

    ErrorResult(ConnectionResult result, int errorCode) {
        Preconditions.checkNotNull(result);
        this.result = result;
        this.errorCode = errorCode;
    }

}
