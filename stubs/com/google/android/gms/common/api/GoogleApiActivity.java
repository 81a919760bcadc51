// Stands in for Play services' GoogleApiActivity: starts a connection error's resolution for a
// result.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class GoogleApiActivity {
	/** Starts resolution; requestCode comes back in the activity's onActivityResult. */
	public static void startResolution(Activity activity, PendingIntent resolution, int requestCode, boolean notify) {
		try {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// The resolution was cancelled meanwhile: nothing to show.
		}
	}
}
