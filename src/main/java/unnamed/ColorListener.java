/*
 * Stores the speedometer colour code chosen on the speedometer tab and rebuilds the speedometer
 * when that code changes.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class ColorListener
implements RadioGroup.OnCheckedChangeListener
{
	ColorListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final OptionsDialog owner;
			
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		int color;
		// The buttons map to codes 0 light, 1 dark, 2 blue and 3 red, the same codes
		// createTabContent reads to pre-select a button.
		if (id == R.id.colorLIGHT)
		{
			color = 0;
			AppSettings.speedometerColor = color;
		}
		else if (id == R.id.colorDARK)
		{
			color = 1;
			AppSettings.speedometerColor = color;						
		}
		else if (id == R.id.colorBLUE)
		{
			color = 2;
			AppSettings.speedometerColor = color;							
		}
		else if (id == R.id.colorRED)
		{
			color = 3;
			AppSettings.speedometerColor = color;
		}
		// colorValue remembers the last code applied, so re-checking the same colour does nothing.
		// A change clears hasFix and re-attaches the speedometer to the root layout.
		if (OptionsDialog.colorValue != AppSettings.speedometerColor)
		{
			OptionsDialog.colorValue = AppSettings.speedometerColor;
			LocationFragment.hasFix = false;
			GpsSpeedometer.attach (main1_activity.rootLayout);
		}
	}
}
