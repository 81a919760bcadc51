/*
 * Switches the speedometer between round (0) and rectangular (1) style, enabling the speed range
 * group only for round. An enabled speedometer is shown again in the new style.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;

final class StyleListener
implements RadioGroup.OnCheckedChangeListener
{
	StyleListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final OptionsDialog owner;
	
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		if (id == R.id.styleRound)
		{
			AppSettings.speedometerStyle = 0;
			AppUtils.setGroupEnabled (owner.speedRangeGroup, true);
		}
		else if (id == R.id.styleRect)
		{
			AppSettings.speedometerStyle = 1;
			AppUtils.setGroupEnabled (owner.speedRangeGroup, false);
		}

		// styleValue keeps the last style applied. With the speedometer disabled, only the stored
		// values change.
		if (OptionsDialog.styleValue != AppSettings.speedometerStyle)
		{
			int newStyle;
			int oldStyle;
			oldStyle = OptionsDialog.styleValue;
			newStyle = AppSettings.speedometerStyle;
			OptionsDialog.styleValue = newStyle;
			if (GpsSpeedometer.enabled)
			{			
				// hide with the old style, then show again with the new one
				AppSettings.speedometerStyle = oldStyle;										
				GpsSpeedometer.setGpsVisible (false);
				AppSettings.speedometerStyle = newStyle;
				// hasFix is cleared between hiding and showing, as the other speedometer listeners
				// do before a rebuild.
				LocationFragment.hasFix = false;
				GpsSpeedometer.setGpsVisible (true);			
			}
		}
	}
}
