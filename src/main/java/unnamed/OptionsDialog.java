/*
 * Builds and shows the options dialog: a tab host with a chart settings tab, a speedometer tab and
 * a credits page, closed only by its check-mark button. showDialog inflates the frame and
 * registers this object as the tab content factory, so the tab host calls createTabContent for
 * each tab. That method inflates the tab layout, attaches one listener object per control and
 * pre-selects each control from AppSettings. First-tab listeners write AppSettings and call
 * main1_activity.signalWaiters. Speedometer-tab listeners compare with the static *Value fields
 * and update the speedometer or GPS indicator when the choice differs. The static dialog field
 * allows one dialog at a time.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

public final class OptionsDialog
implements TabHost.TabContentFactory
{
	/**
	 * Codes passed to the constructor; showDialog handles only USER_OPTIONS.code, which is 1.
	 */
	public enum DialogType
	{
		USER_OPTIONS (1),
		XXXSAFETY_CONTOUR (2),
   		XXXSEARCH_CATALOG (3);
		
		private DialogType (int code)
			{ this.code = code;	}
		public int code;
	};
	
	/**
	 * Code of the dialog being shown, set at the start of showDialog and read by its later steps.
	 */
	private static int dialogType;
	/**
	 * Index of the tab open when the dialog was last closed. It is -1 until the first close and is
	 * restored when the next dialog opens.
	 */
	private static int savedTab = -1;

	private ImageView recycleButton = null;
	private ImageView crossButton = null;	
	private ImageView checkButton = null;
	
	/**
	 * Widget fields filled by createTabContent and read by the listeners through their owner
	 * reference; GridDisplayListener enables gridMotionBox, and StyleListener toggles
	 * speedRangeGroup.
	 */
	CheckBox gridMotionBox = null;
	SeekBar gridDivisionsBar = null;
	TextView gridDivisionsText = null;

	EditText dpiEdit = null;
	SeekBar tintBar = null;
	TextView tintText = null;
	RadioGroup speedRangeGroup = null;
	
	/**
	 * Non-null while a dialog is open; the constructor checks it, and the close listener sets it
	 * back to null.
	 */
	public static AlertDialog dialog; 
	private TabHost tabHost;
	
	/**
	 * Last speedometer values applied by the speedometer-tab listeners. -1 matches none of the
	 * codes they store, so the first choice they see counts as a change. Being static, the values
	 * carry over between dialog instances.
	 */
	static int styleValue = -1;
	static int colorValue = -1;
	static int unitsValue = -1;
	static int speedRangeValue = -1;
	static int aliveIntervalValue = -1;
	
	/**
	 * With a dialog already open, the constructor plays a tone and returns without building
	 * anything.
	 */
	public OptionsDialog (int typeIn)
	{
		if (dialog != null)
		{
			main1_activity.playTone (500);
			return;
		}
		showDialog (typeIn);
	}
	private void showDialog (int typeIn)
	{		
		LayoutInflater inflater;
		LinearLayout layout;
		
		dialogType = typeIn;
		int id = -1;
		if (dialogType == DialogType.USER_OPTIONS.code)
			id = R.layout.layout_dialog_options;
		inflater = (LayoutInflater) main1_activity.appContext.getSystemService
			(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate (id, null);
		layout.setFocusable (true);
		layout.setFocusableInTouchMode (true);
		layout.requestFocus();

		float w;
		// Width is 90% of the screen width capped at 800: a 1080-wide screen gives 800, and a
		// 600-wide one gives 540. Height is set below to 70% of the screen height.
		if (800f > AppState.screenWidth * .9f)
			w = AppState.screenWidth * .9f;
		else	w = 800;
		dialog = new AlertDialog.Builder (main1_activity.appContext).create();

		// Zero spacing lets the inflated layout fill the dialog.
		dialog.setView (layout, 0, 0, 0, 0);
		
		final ImageView button;
		View.OnClickListener listener;
		if (dialogType == DialogType.USER_OPTIONS.code)
		{
			tabHost = (TabHost) layout.findViewById (R.id.TabHostAll);
			// A TabHost taken from a layout must have setup() called before tabs are added.
			tabHost.setup();
			tabHost.setOnTabChangedListener (
				new TabHost.OnTabChangeListener() 
				{
					public final void onTabChanged (String string)
					{
						tabHost.getCurrentTab();
					}});
			LinearLayout.LayoutParams lp;
			lp = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);		

			lp.width = (int) w;
			lp.height = (int) (AppState.screenHeight * .7);
			tabHost.setLayoutParams (lp);				
			TabHost.TabSpec tabSpec;			
			try {
				Resources res = main1_activity.appContext.getResources();
				// Adds three tabs tagged "1" to "3", each with an icon and no text. Because this
				// object is the content factory, createTabContent receives these tags.
				for (int t=1; t<=3; t++)
				{
					tabSpec = tabHost.newTabSpec (Integer.toString (t));
					Drawable icon;
					if (t == 1)
						icon = res.getDrawable (R.drawable.icon_tabs_options, null);
					else if (t == 2)
						icon = res.getDrawable (R.drawable.icon_tabs_combogage, null);
					else if (t == 3)
						icon = res.getDrawable (R.drawable.icon_app1_small, null);
					else
						icon = res.getDrawable (R.drawable.icon_question_mark, null);
					tabSpec.setIndicator ("", icon);
					tabSpec.setContent (this);
					tabHost.addTab (tabSpec);					
				}
			}
			catch (Exception e) {}
			// Close action: it remembers the current tab and clears focus from the DPI field so
			// DpiFocusListener applies any pending edit. It then unlocks orientation, dismisses
			// the dialog and clears the static field so a new dialog may open.
			listener = 
				new View.OnClickListener()
				{
					public final void onClick (View v)
					{
						savedTab = tabHost.getCurrentTab();
						if (dpiEdit != null) 
							dpiEdit.clearFocus();
						((main1_activity) main1_activity.appContext).setOrientationLocked (false);
						dialog.dismiss();
						crossButton = null;
						dialog = null;
					}};
			button = (ImageView) layout.findViewById (R.id.button_checkmark_options);
			checkButton = button;
			Resources res;
			res = main1_activity.appContext.getResources();
			// A StateListDrawable uses the first entry that matches the button state, so pressed
			// is added before focused and the empty catch-all state comes last.
			StateListDrawable sld;		
			sld = new StateListDrawable();
			try {
				// button was just stored in checkButton while crossButton is still null, so a
				// found button takes the check-mark branch.
				if (button == crossButton)
				{
					if (dialogType == DialogType.XXXSAFETY_CONTOUR.code)
					{
						sld.addState (new int[] {android.R.attr.state_pressed},						
							res.getDrawable (R.drawable.button_crossx_pressed, null));
						sld.addState (new int[] {android.R.attr.state_focused},
							res.getDrawable(R.drawable.button_crossx, null));
						sld.addState (new int[] {},
							res.getDrawable (R.drawable.button_crossx, null));
					}
					else	
					{
						sld.addState (new int[] {android.R.attr.state_pressed},						
							res.getDrawable (R.drawable.button_crossx_pressed, null));
						sld.addState (new int[] {android.R.attr.state_focused},
							res.getDrawable (R.drawable.button_crossx_lime, null));
						sld.addState (new int[] {},
							res.getDrawable (R.drawable.button_crossx_lime, null));
					}
				}
				else if (button == checkButton)
				{
				sld.addState (new int[] {android.R.attr.state_pressed},						
					res.getDrawable (R.drawable.button_check_pressed, null));
				sld.addState (new int[] {android.R.attr.state_focused},
					res.getDrawable (R.drawable.button_check, null));
				sld.addState (new int[] {},
					res.getDrawable (R.drawable.button_check, null)); 					
				}
				else if (button == recycleButton)
				{
					sld.addState(new int [] {android.R.attr.state_pressed},
						res.getDrawable (R.drawable.button_recycle_pressed, null));
					sld.addState (new int [] {android.R.attr.state_focused},
						res.getDrawable (R.drawable.button_recycle, null));					
					sld.addState (new int [] {},
						res.getDrawable (R.drawable.button_recycle, null));
				}
				button.setImageDrawable (sld);
			}
			catch (Exception e) {}
			// The click listener is attached outside the try, so a failure while building the
			// drawable still leaves a working close button.
			button.setOnClickListener (listener);						
			if (savedTab >= 0)
				tabHost.setCurrentTab (savedTab);
		}
		// After show, setCancelable(false) stops back presses and outside touches from closing the
		// dialog. The options window's dimAmount is then set to 0, so the screen behind stays
		// undimmed, and orientation stays locked until the check-mark closes the dialog.
		dialog.show();
		dialog.setCancelable (false);
		if (dialogType == DialogType.USER_OPTIONS.code)
		{
			WindowManager.LayoutParams parms;
			parms = new WindowManager.LayoutParams();
			parms.copyFrom (dialog.getWindow().getAttributes());
			parms.dimAmount = 0f;
			dialog.getWindow().setAttributes (parms);
		}
		((main1_activity) main1_activity.appContext).setOrientationLocked (true);
	}
		
/**
 * The tab host calls this with each tab's tag and uses the returned view. Tags 1 to 3 inflate a
 * layout and set up its controls, tag 4 builds an expandable list, and any other tag gets a plain
 * text view.
 */
public final View createTabContent (String id)
{
	int resource;
	int tag;
	View content;
	
	resource = 0;
	tag = Integer.parseInt (id);
	if (tag == 1)
	{
		resource = R.layout.layout_dialog_options_tab1;
		content = null;
	} 
	else if (tag == 2)
	{
		resource = R.layout.layout_dialog_options_tab2;
		content = null;
	}
	else if (tag == 3)
	{
		resource = R.layout.layout_credits;
		content = null;
	}
	else if (tag == 4)
	{
		// Clicking a row flips expanded[pos] by XOR with true and refreshes the list, so each
		// click toggles that row open or closed.
		final MultiLineAdapter adapter = new MultiLineAdapter (main1_activity.appContext);
		ListView lv = new ListView (main1_activity.appContext);
		content = lv;
		lv.setAdapter (adapter);
		lv.setOnItemClickListener 
			(new AdapterView.OnItemClickListener()
			{
				public final void onItemClick (AdapterView<?> a, View v, int pos, long id)
				{				
					adapter.expanded [pos] ^= true;
					adapter.notifyDataSetChanged();
				}});
	}
	else
	{
		TextView tv = new TextView (main1_activity.appContext);
		content = tv;
		tv.setText ("*** extra tab, tag  = " + tag);
	}


	// resource stays 0 for tag 4 and for unknown tags, so they skip inflating and control setup.
	if (resource > 0)
	{
		content = ((LayoutInflater) main1_activity.appContext.getSystemService
			(Context.LAYOUT_INFLATER_SERVICE)).inflate (resource, null);
			
		RadioGroup rg;
		RadioGroup.OnCheckedChangeListener listener;
		int checkedId;
		// Each group gets its listener before check(), so a check that changes the selection
		// reaches the listener. The listener then re-applies the setting and its side effects,
		// such as enabling dependent controls.
		if (tag == 1)
		{
			rg = (RadioGroup) content.findViewById (R.id.mapLabelsOnOffRadioGroup);
			listener = new LabelsListener (this);
			rg.setOnCheckedChangeListener (listener);
			checkedId = R.id.labelsOFF;
			if (AppSettings.labelsTurnedOn)
				checkedId = R.id.labelsON;
			rg.check (checkedId);
			
			rg = (RadioGroup) content.findViewById (R.id.depthAreaColorSchemeRadioGroup1);
			listener = new ColorSchemeListener (this);
			rg.setOnCheckedChangeListener (listener);
			// A mapColorMode matching neither palette code leaves the group with no button
			// checked.
			if (AppSettings.mapColorMode == DepthShading.PaletteType.TWO_COLOR.code)
				rg.check (R.id.twocolor);
			else if (AppSettings.mapColorMode == DepthShading.PaletteType.FOUR_COLOR.code)
				rg.check (R.id.fourcolor);
			
			rg = (RadioGroup) content.findViewById (R.id.shorlineMaskingRadioGroup);
			listener = new DetailListener (this);
			rg.setOnCheckedChangeListener (listener);
			checkedId = R.id.moreDetail;
			if (AppSettings.doMask)
				checkedId = R.id.lessDetail;
			rg.check (checkedId);
		
			Button b;
			// dpiEdit is assigned before the scale group below is checked, because
			// ScaleDisplayListener calls owner.dpiEdit.setEnabled.
			dpiEdit = (EditText) content.findViewById(R.id.edit1_dpiForGraphicalScale);
			dpiEdit.setText (Float.toString (AppSettings.densityDpi));
			dpiEdit.clearFocus();
			dpiEdit.setOnFocusChangeListener (new DpiFocusListener (this));				
			b = (Button) content.findViewById (R.id.dpiResetButton);
			b.setOnClickListener (new DpiResetListener (this));

			rg = (RadioGroup) content.findViewById (R.id.scaleDisplayRadioGroup);
			listener = new ScaleDisplayListener (this);
			rg.setOnCheckedChangeListener (listener);
			checkedId = R.id.scaleOff;
			if (AppSettings.showGraphicalScale)
				checkedId = R.id.scaleOn;
			rg.check (checkedId);						
			// The enabled state is also set directly, in case check() did not change the selection
			// and so did not reach the listener.
			dpiEdit.setEnabled (AppSettings.showGraphicalScale);

			// The grid widgets are assigned before their listeners can fire: GridDivisionsListener
			// writes gridDivisionsText on setProgress, and GridDisplayListener enables all three
			// on check.
			gridMotionBox = (CheckBox) content.findViewById (R.id.checkboxGridMotion);
			gridMotionBox.setOnCheckedChangeListener (new GridMotionListener (this));
			gridMotionBox.setChecked (!AppSettings.gridMovesWithObject);
			gridDivisionsText = (TextView) content.findViewById (R.id.textGridDivisions);
			String msg = Short.toString (AppSettings.gridDivisions) + " divisions";
			gridDivisionsText.setText (msg);
			gridDivisionsBar = (SeekBar) content.findViewById (R.id.gridDivisionsSeekBar);
			// A maximum of 18 with the offset of 2 used on both sides covers 2 to 20 divisions; a
			// stored 10 gives progress 8.
			gridDivisionsBar.setMax (18);
			gridDivisionsBar.setOnSeekBarChangeListener (new GridDivisionsListener (this));
			gridDivisionsBar.setProgress (AppSettings.gridDivisions - 2);				
			rg = (RadioGroup) content.findViewById (R.id.gridDisplayRadioGroup);
			listener = new GridDisplayListener (this);
			rg.setOnCheckedChangeListener (listener);
			checkedId = R.id.gridOff;
			if (AppSettings.gridIsDisplayed)
				checkedId = R.id.gridOn;
			rg.check (checkedId);
			gridMotionBox.setEnabled (AppSettings.gridIsDisplayed);
			gridDivisionsBar.setEnabled (AppSettings.gridIsDisplayed);
			gridDivisionsText.setEnabled (AppSettings.gridIsDisplayed);
					
			// tintText is assigned before the bar's listener runs, because TintAmountListener
			// writes it.
			tintText = (TextView) content.findViewById (R.id.textTintAmount);
			tintText.setText (Float.toString (AppSettings.tintEffectAlphaFactor));
			tintBar = (SeekBar) content.findViewById (R.id.compScaleTintSeekBar);
			tintBar.setMax (90);
			tintBar.setOnSeekBarChangeListener (new TintAmountListener (this));
			// Progress is the factor times 100 minus 10, within the maximum of 90. A factor of 0.5
			// gives 40, and TintAmountListener maps 40 back to 0.5.
			tintBar.setProgress ((int) (AppSettings.tintEffectAlphaFactor * 100f) - 10);
			rg = (RadioGroup) content.findViewById(R.id.compScaleTintGroup);
			listener = new TintListener (this);					
			rg.setOnCheckedChangeListener (listener);
			checkedId = R.id.tintOff;
			if (AppSettings.tintEffectOn)
				checkedId = R.id.tintOn;
			rg.check (checkedId);					
			tintBar.setEnabled (AppSettings.tintEffectOn);
			
			// Each depth unit has two buttons, one with nautical miles for distances and one
			// without.
			rg = (RadioGroup) content.findViewById(R.id.unitsRadioGroup);
			listener = new UnitsListener (this);
			rg.setOnCheckedChangeListener (listener);
			if (AppSettings.userUnit == S57RecordUtil.DepthUnit.feet.code)
			{
				checkedId = R.id.unitsFeet;
				if (AppSettings.useNauticalMiles)
					checkedId = R.id.unitsFeetNM;
				rg.check (checkedId);
			}
			else if (AppSettings.userUnit == S57RecordUtil.DepthUnit.meters.code)
			{
				checkedId = R.id.unitsMeters;
				if (AppSettings.useNauticalMiles)
					checkedId = R.id.unitsMetersNM;
				rg.check(checkedId);
			}
		}
		else if (tag == 2)
		{
			rg = (RadioGroup)content.findViewById (R.id.aliveAlarmRadioGroupSOG);
			listener = new AliveAlarmListener (this);
			rg.setOnCheckedChangeListener (listener);
			// Off comes first. Otherwise a delay other than 2000, 3000, 4000 or 5000 leaves no
			// button checked.
			if (!AppSettings.gpsReceptionCheck)
				rg.check (R.id.aliveOFF);
			else if (AppSettings.gpsAliveCheckDelay == 2000)
				rg.check (R.id.alive2sec);
			else if (AppSettings.gpsAliveCheckDelay == 3000)
				rg.check (R.id.alive3sec);
			else if (AppSettings.gpsAliveCheckDelay == 4000)
				rg.check (R.id.alive4sec);
			else if (AppSettings.gpsAliveCheckDelay == 5000)
				rg.check (R.id.alive5sec);
								
			rg = (RadioGroup)content.findViewById (R.id.colorRadioGroupSOG);
			listener = new ColorListener (this);
			rg.setOnCheckedChangeListener (listener);
			// These are the same 0 to 3 colour codes that ColorListener stores.
			if (AppSettings.speedometerColor == 0)
				rg.check (R.id.colorLIGHT);
			else if (AppSettings.speedometerColor == 1)
				rg.check (R.id.colorDARK);
			else if (AppSettings.speedometerColor == 2)
				rg.check (R.id.colorBLUE);
			else if (AppSettings.speedometerColor == 3)
				rg.check (R.id.colorRED);
							
			rg = (RadioGroup)content.findViewById (R.id.unitsRadioGroupSOG);
			listener = new SpeedUnitsListener (this);
			rg.setOnCheckedChangeListener (listener);
			if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.MPH.value)
				rg.check (R.id.unitsMPHSOG);
			else if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.KPH.value)
				rg.check (R.id.unitsKPHSOG);
			else if ((AppSettings.speedometerUnit == LocationFragment.SpeedUnit.KNOTS.value))
				rg.check (R.id.unitsKNOTSSOG);

			rg = (RadioGroup)content.findViewById (R.id.speedrangeRadioGroup);
			// The range group is kept in a field before the style group is checked, because
			// StyleListener and the lines below enable or disable it.
			speedRangeGroup = rg;
			listener = new SpeedRangeListener (this);
			rg.setOnCheckedChangeListener (listener);
			if (AppSettings.speedometerRange == 10)
				rg.check (R.id.speedrange10);
			else if (AppSettings.speedometerRange == 20)
				rg.check (R.id.speedrange20);
			else if (AppSettings.speedometerRange == 50)
				rg.check (R.id.speedrange50);

			rg = (RadioGroup)content.findViewById (R.id.styleRadioGroupSOG);
			listener = new StyleListener(this);
			rg.setOnCheckedChangeListener (listener);
			// The round style (0) enables the speed range choice and the rectangular style (1)
			// disables it.
			if (AppSettings.speedometerStyle == 0)
			{
				rg.check (R.id.styleRound);
				AppUtils.setGroupEnabled (speedRangeGroup, true);
			}
			else if (AppSettings.speedometerStyle == 1)
			{
				rg.check (R.id.styleRect);
				AppUtils.setGroupEnabled (speedRangeGroup, false);
			}
		}
		else if (tag == 3)
		{
			// Fills the version line of the credits page.
			TextView tv = content.findViewById (R.id.name_and_version_code);
			tv.setText ("Version " + "2020.0");
		}
	}
	return content;
}
}
