/*
 * Writes the depth area palette chosen on the first tab (two or four colours) into
 * AppSettings.mapColorMode as the palette's code, then calls main1_activity.signalWaiters.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class ColorSchemeListener implements RadioGroup.OnCheckedChangeListener
{	
	ColorSchemeListener (OptionsDialog parmDialog)
		{ owner = parmDialog;	}
	final private OptionsDialog owner;
		
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		DepthShading.PaletteType type;
		if (id == R.id.twocolor)
		{
			type = DepthShading.PaletteType.TWO_COLOR;
			AppSettings.mapColorMode = type.code;
		}
		else if (id == R.id.fourcolor)
		{
			type = DepthShading.PaletteType.FOUR_COLOR;
			AppSettings.mapColorMode = type.code;
		}
		// This also runs when the id matched neither button; the mode then stays as it was.
		main1_activity.signalWaiters();
	}
}
