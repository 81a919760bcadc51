/*
 * Checked exception that keeps an ErrorInfo built from a numeric code and message in detail; the
 * public constructors chain to private ones that also pass the message and optional cause to
 * Exception.
 */
package unnamed;

public final class ChartException extends Exception {
  ErrorInfo detail;

  public ChartException(int code, String message) {
    this(new ErrorInfo(code, message));
  }

  public ChartException(int code, String message, Exception cause) {
    this(new ErrorInfo(code, message), cause);
  }

  private ChartException(ErrorInfo info) {
    this(info, null);
  }

  private ChartException(ErrorInfo info, Exception cause) {
    super(info.message, cause);
    this.detail = info;
  }
}
