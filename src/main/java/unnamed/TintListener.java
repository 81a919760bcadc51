/*
 * Turns the tint effect on or off and enables the tint amount bar only while the effect is on,
 * then calls main1_activity.signalWaiters.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class TintListener implements RadioGroup.OnCheckedChangeListener
{
	TintListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	private final OptionsDialog owner;
			
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		boolean tint;
		if (id == R.id.tintOn)
		{
			tint = true;
			AppSettings.tintEffectOn = tint;
		}
		else if (id == R.id.tintOff)
		{
			tint = false;
			AppSettings.tintEffectOn = tint;
		}
		// Needs owner.tintBar, which createTabContent assigns before this group is checked.
		owner.tintBar.setEnabled (AppSettings.tintEffectOn);
		main1_activity.signalWaiters();
	}
}
