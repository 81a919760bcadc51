/*
 * Turns the grid on or off from the first tab and enables or disables the grid motion box,
 * divisions bar and divisions text to match. It then calls main1_activity.signalWaiters.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class GridDisplayListener
implements RadioGroup.OnCheckedChangeListener
{
	GridDisplayListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final private OptionsDialog owner;
		
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		boolean grid;
		if (id == R.id.gridOn)
		{
			grid = true;
			AppSettings.gridIsDisplayed = grid;
		}
		else if (id == R.id.gridOff)
		{
			grid = false;
			AppSettings.gridIsDisplayed = grid;
		}
		// Reads the stored flag rather than the id, so an unknown id leaves the controls matching
		// the previous setting.
		owner.gridMotionBox.setEnabled (AppSettings.gridIsDisplayed);
		owner.gridDivisionsBar.setEnabled (AppSettings.gridIsDisplayed);
		owner.gridDivisionsText.setEnabled (AppSettings.gridIsDisplayed);
		main1_activity.signalWaiters();
	}
}
