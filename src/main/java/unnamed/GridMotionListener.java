/*
 * Stores the grid motion checkbox inverted: a checked box sets gridMovesWithObject to false,
 * matching how OptionsDialog pre-checks the box with the negated setting.
 */
package unnamed;

import android.widget.CompoundButton;

import com.welvanix.android.chart57app.main1_activity;

final class GridMotionListener 
implements CompoundButton.OnCheckedChangeListener
{
	GridMotionListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final private OptionsDialog owner;
		
	public final void onCheckedChanged (CompoundButton button, boolean on)
	{
		AppSettings.gridMovesWithObject = !on;
		main1_activity.signalWaiters();
	}
}
