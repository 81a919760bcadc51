/*
 * Inflates the guide layout, then fills its text view with the user_guide string resource rendered
 * as styled HTML.
 */
package com.welvanix.android.chart57app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

/**
 * Shows the user guide, opened from the help menu.
 */
public final class root2Activity extends Activity {

	@Override
	protected final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.layout_user_guide);

		// This lookup must follow setContentView, since before that findViewById returns null.
		final TextView view = (TextView) findViewById(R.id.userGuideTextView1);
		view.setText(Html.fromHtml(getString(R.string.user_guide), Html.FROM_HTML_MODE_LEGACY));
	}
}
