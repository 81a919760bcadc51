/*
 * Stores the speedometer range of 10, 20 or 50 chosen on the speedometer tab and rebuilds the
 * speedometer when it changes.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class SpeedRangeListener implements RadioGroup.OnCheckedChangeListener
{
	SpeedRangeListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final OptionsDialog owner;
			
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		int range;
		if (id == R.id.speedrange10)
		{
			range = 10;
			AppSettings.speedometerRange = range;
		}
		else if (id == R.id.speedrange20)
		{
			range = 20;
			AppSettings.speedometerRange = range;
		}
		else if (id == R.id.speedrange50)
		{
			range = 50;
			AppSettings.speedometerRange = range;
		}
		
		// speedRangeValue keeps the last range applied. On a change, such as 20 to 50, hasFix is
		// cleared and the speedometer is re-attached to the root layout.
		if (OptionsDialog.speedRangeValue != AppSettings.speedometerRange)
		{
			OptionsDialog.speedRangeValue = AppSettings.speedometerRange;
			LocationFragment.hasFix = false;
			GpsSpeedometer.attach (main1_activity.rootLayout);
		}
	}
}
