/*
 * Sets the depth unit and whether distances use nautical miles from four buttons: feet or meters,
 * each with and without nautical miles. It then refreshes the distance scale and the catalog
 * scale.
 */
package unnamed;

import android.widget.RadioGroup;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

final class UnitsListener implements RadioGroup.OnCheckedChangeListener
{
	UnitsListener (OptionsDialog parmDialog)
		{	owner = parmDialog;		}
	final OptionsDialog owner;
		
	public final void onCheckedChanged (RadioGroup group, int id)
	{
		if ((id == R.id.unitsFeet) || (id == R.id.unitsFeetNM))
		{
			AppSettings.userUnit = S57RecordUtil.DepthUnit.feet.code;
			if (id != R.id.unitsFeetNM)
				AppSettings.useNauticalMiles = false;
			else	AppSettings.useNauticalMiles = true;
		}
		else if ((id == R.id.unitsMeters) || (id == R.id.unitsMetersNM))
		{
			AppSettings.userUnit = S57RecordUtil.DepthUnit.meters.code;						
			if (id != R.id.unitsMetersNM)
				AppSettings.useNauticalMiles = false;
			else	AppSettings.useNauticalMiles = true;
		}
		// Runs even for an unmatched id: the distance scale is updated first, then applied to the
		// catalog, then main1_activity.signalWaiters is called.
		S57RecordUtil.updateDistanceScale();
		ChartCatalogManager.applyScale();
		main1_activity.signalWaiters();
	}
}
