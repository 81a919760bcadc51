/*
 * Shows or hides the graphical scale from the first tab, enabling the DPI field only while the
 * scale is shown. It then calls main1_activity.signalWaiters.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class ScaleDisplayListener implements RadioGroup.OnCheckedChangeListener
{
	ScaleDisplayListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final private OptionsDialog owner;
		
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		boolean scale;
		if (id == R.id.scaleOn)
		{
			scale = true;
			AppSettings.showGraphicalScale = scale;
		}
		else if (id == R.id.scaleOff)
		{
			scale = false;
			AppSettings.showGraphicalScale = scale;
		}
		// Needs owner.dpiEdit, which createTabContent assigns before checking this group.
		owner.dpiEdit.setEnabled (AppSettings.showGraphicalScale);
		main1_activity.signalWaiters();
	}
}
