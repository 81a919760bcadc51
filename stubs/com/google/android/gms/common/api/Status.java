// Stands in for Play services' Status: a call's status code and message.
package com.google.android.gms.common.api;

public final class Status {
	public final int statusCode;
	public final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	/** Whether the call succeeded (code 0 or below). */
	public boolean isSuccess() {
		return statusCode <= 0;
	}
}
