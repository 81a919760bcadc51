// Stands in for Play services' LocationRequest: the request's fields, which its caller sets.
package com.google.android.gms.location;

public final class LocationRequest {
	/** Priority (100: high accuracy). */
	public int a;
	/** Interval, ms. */
	public long a_4;
	/** Whether the fastest interval was set explicitly. */
	public boolean a_5;
	/** Fastest interval, ms: the shortest time between fixes. */
	public long b;

	/** Interval check; the caller's value is not passed, so it checks nothing. */
	public static void a_4() {
	}
}
