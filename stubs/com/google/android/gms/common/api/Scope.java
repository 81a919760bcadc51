// Stands in for Play services' Scope: an OAuth scope asked for at sign-in, as read from a parcel.
package com.google.android.gms.common.api;

public final class Scope {
	public final int version;
	public final String scopeUri;

	public Scope(int version, String scopeUri) {
		this.version = version;
		this.scopeUri = scopeUri;
	}
}
