/*
 * Sets whether map labels are shown from the labels radio group on the first tab. An id matching
 * neither button leaves the setting unchanged, and main1_activity.signalWaiters is called either
 * way.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class LabelsListener implements RadioGroup.OnCheckedChangeListener
{	
	LabelsListener (OptionsDialog parmDialog)
		{ owner = parmDialog;	}
	final private OptionsDialog owner;
		
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		boolean label;
		if (id == R.id.labelsON)
		{
			label = true;
			AppSettings.labelsTurnedOn = label;
		}
		else if (id == R.id.labelsOFF)
		{
			label = false;
			AppSettings.labelsTurnedOn = label;
		}
		main1_activity.signalWaiters();
	}
}
