/*
 * Maps the detail choice on the first tab to the shoreline masking flag: more detail clears doMask
 * and less detail sets it. main1_activity.signalWaiters is called either way.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class DetailListener implements RadioGroup.OnCheckedChangeListener
{
	DetailListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final private OptionsDialog owner;
		
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		boolean mask;
		if (id == R.id.moreDetail)
		{
			mask = false;
			AppSettings.doMask = mask;
		}
		else if (id == R.id.lessDetail)
		{
			mask = true;
			AppSettings.doMask = mask;
		}
		main1_activity.signalWaiters();
	}
}
