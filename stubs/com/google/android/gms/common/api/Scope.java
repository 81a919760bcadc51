// Stands in for Play services' Scope: an OAuth scope asked for at sign-in, as read from a parcel.
package com.google.android.gms.common.api;

public final class Scope {
	/** Nothing reads a scope's fields, so none are kept. */
	public Scope(int version, String scopeUri) {
	}
}
