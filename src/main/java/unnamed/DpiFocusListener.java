/*
 * Applies the DPI typed into the dialog's field whenever that field's focus changes. It
 * recalculates the scale only when the number really differs.
 */
package unnamed;

import android.view.View;

import com.welvanix.android.chart57app.main1_activity;

final class DpiFocusListener implements View.OnFocusChangeListener
{	
	DpiFocusListener (OptionsDialog parmDialog)
		{ owner = parmDialog;	}
	final private OptionsDialog owner;
		
	/**
	 * Runs on both gaining and losing focus; with unchanged text the difference is zero and
	 * nothing happens.
	 */
	public final void onFocusChange (View V, boolean gotFocus)
	{
		float dpiNew;
		try {
			// Text that is no number keeps the current DPI.
			dpiNew = Float.parseFloat (owner.dpiEdit.getText().toString());
		}
		catch (Exception e)
			{ dpiNew = AppSettings.densityDpi; }
		// Differences of 0.01 or less are ignored, so typing 160.005 over 160 keeps the old scale.
		if (Math.abs (AppSettings.densityDpi - dpiNew) > 0.01 )
		{
			AppSettings.densityDpi = dpiNew;
			AppState.recalcScale();
			AppState.scaleChanged = true;
			main1_activity.signalWaiters();
		}
	}
}
