// Stands in for Play services' LocationRequest: the request's fields, with Play services'
// defaults (balanced power, 1 h interval, fastest interval 10 min, not set explicitly).
package com.google.android.gms.location;

public final class LocationRequest {
	/** Priority (100 high accuracy, 102 balanced power). */
	public int a = 102;
	/** Interval, ms. */
	public long a_4 = 3600000L;
	/** Whether the fastest interval was set explicitly. */
	public boolean a_5 = false;
	/** Fastest interval, ms: the shortest time between fixes. */
	public long b = 600000L;

	/** Interval check; the caller's value is not passed, so it checks nothing. */
	public static void a_4() {
	}
}
