/*
 * Stores the chosen speedometer unit (mph, km/h or knots) as the SpeedUnit value. It rebuilds the
 * speedometer when that value differs from the last one applied.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class SpeedUnitsListener
implements RadioGroup.OnCheckedChangeListener
{
	SpeedUnitsListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final OptionsDialog owner;
		
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		LocationFragment.SpeedUnit unit;
		if (id == R.id.unitsMPHSOG)
		{
			unit = LocationFragment.SpeedUnit.MPH; 
			AppSettings.speedometerUnit = unit.value;
		}
		else if (id == R.id.unitsKPHSOG)
		{
			unit = LocationFragment.SpeedUnit.KPH;
			AppSettings.speedometerUnit = unit.value;
		}
		else if (id == R.id.unitsKNOTSSOG)
		{
			unit = LocationFragment.SpeedUnit.KNOTS;
			AppSettings.speedometerUnit = unit.value;
		}

		// An id matching no button leaves speedometerUnit as before. A rebuild clears hasFix, then
		// GpsSpeedometer.attach re-adds the speedometer to main1_activity.rootLayout.
		if (OptionsDialog.unitsValue != AppSettings.speedometerUnit)
		{
			OptionsDialog.unitsValue = AppSettings.speedometerUnit;
			LocationFragment.hasFix = false;
			GpsSpeedometer.attach (main1_activity.rootLayout);
		}
	}
}
