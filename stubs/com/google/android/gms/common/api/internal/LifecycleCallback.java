// Stands in for Play services' LifecycleCallback: a helper tied to the lifecycle of a fragment of
// an activity.
package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.app.Fragment;

public class LifecycleCallback {
	/** The fragment the callback lives in. */
	public Object fragment;

	/** The fragment's activity. */
	public Activity getActivity() {
		return ((Fragment) fragment).getActivity();
	}
}
