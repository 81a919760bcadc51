// Stands in for Play services' BasePendingResult: the result of a call to Play services, which
// are not here, so no call is made that could fail.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Status;

import unnamed.BooleanThreadLocal;
import unnamed.PendingResult;
import unnamed.Result;

public abstract class BasePendingResult<R extends Result> extends PendingResult<R> {
	/** True on a thread while it runs a result transform. */
	public static final ThreadLocal<Boolean> IN_TRANSFORM = new BooleanThreadLocal();

	/** Fails the call with status unless it already has its result. */
	public void forceFailureUnlessReady(Status status) {
		// Always throws; Play services instead sets a failed result if none is ready.
		throw new UnsupportedOperationException("Play services are not available");
	}
}
