package unnamed;

/**
 * Error code and message carried by a ChartException.
 */
public final class ErrorInfo {
  /**
   * Both fields are public and stored as given, with no check on either.
   */
  public int code;
  public String message;

  public ErrorInfo(int code, String message) {
    this.code = code;
    this.message = message;
  }
}
