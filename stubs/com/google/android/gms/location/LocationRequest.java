// Stands in for Play services' LocationRequest: the request's fields, which its caller sets.
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	public int priority;
	/** Interval, ms. */
	public long interval;
	/** Whether the fastest interval was set explicitly. */
	public boolean explicitFastestInterval;
	/** Fastest interval, ms: the shortest time between fixes. */
	public long fastestInterval;

	/** Interval check; the caller's value is not passed, so it checks nothing. */
	public static void checkInterval() {
	}
}
