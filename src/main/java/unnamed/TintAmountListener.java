/*
 * Turns the tint seek bar position into an alpha factor, stores it, shows it in the dialog and
 * calls main1_activity.signalWaiters.
 */
package unnamed;

import android.widget.SeekBar;

import com.welvanix.android.chart57app.main1_activity;

final class TintAmountListener 
implements SeekBar.OnSeekBarChangeListener
{
	TintAmountListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final private OptionsDialog owner;
		
	public final void onProgressChanged (SeekBar seekBar, int progress, 
		boolean fromUser)
	{
		// Progress 0 to 90 plus 10, divided by 100: 0 gives 0.1, 40 gives 0.5 and 90 gives 1.0.
		AppSettings.tintEffectAlphaFactor = ((float) (progress + 10)) / 100f;
		owner.tintText.setText(Float.toString (AppSettings.tintEffectAlphaFactor));
		main1_activity.signalWaiters();
	}
	
	public final void onStartTrackingTouch (SeekBar seekBar)	{}
	public final void onStopTrackingTouch (SeekBar seekBar)		{}
}
