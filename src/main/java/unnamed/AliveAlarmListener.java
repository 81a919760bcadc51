/*
 * Turns the GPS reception check on or off and sets its interval from a radio choice on the
 * speedometer tab. It keeps the blinking GPS indicator in step with the stored setting.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;

final class AliveAlarmListener
implements RadioGroup.OnCheckedChangeListener
{
	AliveAlarmListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final OptionsDialog owner;
		
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		// Any button other than aliveOFF turns the check on. startBlink runs with the delay stored
		// before this choice; the new delay is picked below.
		if (id == R.id.aliveOFF)
		{
			AppSettings.gpsReceptionCheck = false;
			GpsIndicator.stopBlink();
		}
		else
		{
			AppSettings.gpsReceptionCheck = true;
			GpsIndicator.startBlink (AppSettings.gpsAliveCheckDelay);
		}			
		if (AppSettings.gpsReceptionCheck)
		{
			int delay;
			if (id == R.id.alive2sec)
			{
				delay = 2000;
				AppSettings.gpsAliveCheckDelay = delay;
			}
			else if (id == R.id.alive3sec)
			{
				delay = 3000;
				AppSettings.gpsAliveCheckDelay = delay;
			}
			else if (id == R.id.alive4sec)
			{
				delay = 4000;
				AppSettings.gpsAliveCheckDelay = delay;
			}
			else if (id == R.id.alive5sec)
			{
				delay = 5000;
				AppSettings.gpsAliveCheckDelay = delay;
			}
			// aliveIntervalValue holds the last delay applied. For example, choosing 3 sec after 2
			// sec moves it from 2000 to 3000, and the indicator is re-timed only while the
			// speedometer is enabled.
			if (OptionsDialog.aliveIntervalValue != AppSettings.gpsAliveCheckDelay)
			{
				OptionsDialog.aliveIntervalValue = AppSettings.gpsAliveCheckDelay;
				if (GpsSpeedometer.enabled)
					GpsIndicator.setDelay (AppSettings.gpsAliveCheckDelay);
			}
		}
	}
}
