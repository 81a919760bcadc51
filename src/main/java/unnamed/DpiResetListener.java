/*
 * Resets the DPI setting to 0, recalculates the scale and shows the resulting densityDpi in the
 * dialog's DPI field.
 */
package unnamed;

import android.view.View;

import com.welvanix.android.chart57app.main1_activity;

final class DpiResetListener implements View.OnClickListener
{
	DpiResetListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final private OptionsDialog owner;
		
	public final void onClick (View V)
	{
		AppSettings.densityDpi = 0f;
		AppState.recalcScale();
		// The field gets the value left after recalcScale. The clearFocus below then makes
		// DpiFocusListener parse that same text, find no difference and do nothing more.
		owner.dpiEdit.setText (Float.toString (AppSettings.densityDpi));
		owner.dpiEdit.clearFocus();
		AppState.scaleChanged = true;
		main1_activity.signalWaiters();
	}
}
