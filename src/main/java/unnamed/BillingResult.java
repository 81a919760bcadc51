package unnamed;

/**
 * Outcome of a billing operation: a store response code (0 is OK; negative codes are the helper's
 * own errors) and a message.
 */
public final class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * Only 0 is success; every other code, the helper's negative ones included, is a failure.
	 */
	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
	}
}
