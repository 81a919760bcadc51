/*
 * Turns the grid divisions seek bar position into a count of divisions, stores it and shows it in
 * the dialog.
 */
package unnamed;

import android.widget.SeekBar;

import com.welvanix.android.chart57app.main1_activity;

final class GridDivisionsListener
implements SeekBar.OnSeekBarChangeListener
{
	GridDivisionsListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final private OptionsDialog owner;
		
	public final void onProgressChanged (SeekBar seekBar, int progress, 
		boolean fromUser)
	{
		// Progress runs 0 to 18 because OptionsDialog sets the maximum to 18, giving 2 to 20
		// divisions; progress 6 shows "8 divisions".
		AppSettings.gridDivisions = (short) (progress + 2);
		String msg = Short.toString (AppSettings.gridDivisions) + " divisions";
		owner.gridDivisionsText.setText (msg);
		main1_activity.signalWaiters();
	}
	
	public final void onStartTrackingTouch (SeekBar seekBar)	{}
	public final void onStopTrackingTouch (SeekBar seekBar)		{}
}
