/*
 * Shows the attribution layout and locks the orientation while resumed. On resume, while
 * attributionShown is null, it fills the text view with a notice that Google Play is unavailable.
 */
package com.welvanix.android.chart57app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import unnamed.AppUtils;

/**
 * Shows the attribution layout with a notice that Google Play is not available.
 */
public final class rootActivity extends Activity {

	/**
	 * Cleared on each pause; while it is non-null, onResume leaves the text unchanged.
	 */
	static String attributionShown;

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.layout_attribution);
	}

	@Override
	protected final void onPause() {
		super.onPause();

		attributionShown = null;
		// Releases the orientation lock that onResume takes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		System.gc();
	}

	@Override
	protected final void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

		if (attributionShown != null)
			return;

		final TextView view = (TextView) findViewById(R.id.attributionTextView1);

		try {
			view.setText("");
		} catch (Exception e) {
			AppUtils.showAlertById(R.string.google_play_not_available);
			return;
		}

		if (attributionShown == null)
			view.setText(R.string.google_play_not_available);
	}
}
