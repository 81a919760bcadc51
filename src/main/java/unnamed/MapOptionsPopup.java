/*
 * Builds a popup with either GPS options or terrain and layer options, picked by a PopupMode code
 * passed to the constructor. The constructor inflates the matching layout and wires each control
 * to static state in AppState, AppSettings, ChartView and other app classes. It then sets the
 * controls from that state and shows itself, either centered horizontally in the root layout when
 * anchored or as a dropdown under a status icon. A non-anchored popup closes itself after most
 * actions, while an anchored one is closed by none of its own controls except the terrain dismiss
 * button. selectMapType applies a map radio choice, or reapplies the remembered one when passed
 * -1.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

public final class MapOptionsPopup extends PopupWindow
{
	/**
	 * Set to this popup near the end of setup and cleared on dismiss, so a listener that fires
	 * after dismissal finds null and does not dismiss again.
	 */
	private PopupWindow openPopup = null;
	private ImageView dismissButton = null;

	/**
	 * Static references to the latest popup's checkboxes, so code outside this class can reach
	 * them while a popup is open; the dismiss listener nulls them, except speedGaugeCheckBox.
	 */
	public static CheckBox mapBoxesCheckBox;
	public static CheckBox tideCheckBox;
	public static CheckBox buoyCheckBox;
	public static CheckBox speedGaugeCheckBox;

	/**
	 * Static, so it holds the mode of the most recently built popup; any instance's dismiss
	 * listener resets it to 0, which matches no PopupMode code.
	 */
	private static int mode;
	private boolean anchored;
	/**
	 * True while an anchored terrain popup is open, which blocks a second terrain popup in the
	 * constructor.
	 */
	public static boolean dismissButtonShown;

	public MapOptionsPopup(Context context, int popupMode, boolean anchoredPopup)
	{
		super(context);

		// Returning this early leaves the window with no content view and it is never shown; only
		// a second terrain popup is refused, and GPS popups still open.
		if (dismissButtonShown && popupMode == PopupMode.TERRAIN_LAYERS.code)
		{
			// An anchored terrain popup is already open
			main1_activity.playTone(500);
			return;
		}

		anchored = anchoredPopup;
		mode = popupMode;

		// Only codes 1 and 2 pick a layout; any other code keeps -1 here.
		int layoutId = -1;

		if (mode == PopupMode.GPS.code)
			layoutId = R.layout.layout_popup_gps;
		else if (mode == PopupMode.TERRAIN_LAYERS.code)
			layoutId = R.layout.layout_popup_terrain;

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate the custom layout
		View layout = inflater.inflate(layoutId, null);

		// Set content view
		setContentView(layout);

		// Set width/height
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		// Set touchable
		setTouchable(true);

		// Set outside touchable
		setOutsideTouchable(false);

		// Set focusable
		setFocusable(!anchored);

		// Clears the shared references so later handlers see no open popup. speedGaugeCheckBox is
		// not reset here; dismissButtonShown is cleared when the anchored terrain popup closes.
		OnDismissListener dismissListener = new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				openPopup = null;
				dismissButton = null;
				mapBoxesCheckBox = null;
				buoyCheckBox = null;
				tideCheckBox = null;
				mode = 0;
				if (anchored && popupMode == PopupMode.TERRAIN_LAYERS.code) dismissButtonShown = false;
				anchored = false;
			}
		};

		setOnDismissListener(dismissListener);

		if (mode == PopupMode.TERRAIN_LAYERS.code)
		{
			dismissButton = (ImageView)layout.findViewById(R.id.terrain_button_dismiss);

			if (anchored)
			{
				dismissButtonShown = true;
				Resources r = main1_activity.appContext.getResources();
				StateListDrawable sl = new StateListDrawable();

				// StateListDrawable uses the first state set that matches, so the empty catch-all
				// set must come after the pressed and focused entries.
				sl.addState(new int[] { android.R.attr.state_pressed }, r.getDrawable(R.drawable.button_check_pressed, null));
				sl.addState(new int[] { android.R.attr.state_focused }, r.getDrawable(R.drawable.button_check, null));
				sl.addState(new int[] { }, r.getDrawable(R.drawable.button_check, null));

				dismissButton.setImageDrawable(sl);

				View.OnClickListener ocl = new View.OnClickListener()
				{
					@Override
					public void onClick(View p1)
					{
						dismissButtonShown = false;
						if (openPopup != null) openPopup.dismiss();
					}
				};

				dismissButton.setOnClickListener(ocl);
				dismissButton.setVisibility(View.VISIBLE);
			}
			else dismissButton.setVisibility(View.GONE);
		}

		openPopup = this;

		if (mode == PopupMode.GPS.code)
		{
			ImageView recenterButton = (ImageView)layout.findViewById(R.id.gpsRecenterButton);
			recenterButton.setImageResource(R.drawable.gps_recenter);
			recenterButton.setOnClickListener(new ImageView.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A longitude below -999 counts as no known position, so the button does
						// nothing and the popup stays open.
						if (LocationFragment.lastLongitude < -999) return;

						// Any pan animation in progress is cancelled before recentering, and an
						// exception from cancel is ignored.
						if (ChartView.panAnimateTask != null)
						{
							try
							{
								ChartView.panAnimateTask.cancel(true);
							}
							catch (Exception e)
							{}
						}

						if (AppSettings.mapOrientation == LocationFragment.MapOrientation.COURSE_UP.value)
						{
							ChartView.resetView();
						}

						// In course-up orientation the view is reset first, and then the location
						// task is restarted with 0.
						LocationFragment.restartLocationTask(0);

						if (openPopup != null && !anchored) openPopup.dismiss();
					}
				});

			CheckBox speedGaugeBox = (CheckBox)layout.findViewById(R.id.checkboxSpeedGage);
			speedGaugeCheckBox = speedGaugeBox;

			speedGaugeBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton p1, boolean checked)
					{							
							// Without the upgrade purchase the gauge is forced off while the
							// upgrade dialog is shown, so the checkbox can show checked while the
							// gauge stays disabled.
							if (!UpgradePurchase.instance.upgradePurchased)
							{
								try
								{
									UpgradePurchase.instance.showUpgradeDialog();
								}
								catch (Exception ex)
								{}
									
								checked = false;
							}
						
						GpsSpeedometer.enabled = checked;
						// Turning the gauge on clears LocationFragment.hasFix, while turning it
						// off leaves it as it is.
						if (checked) LocationFragment.hasFix = false;
						
						if (openPopup != null && !anchored) openPopup.dismiss();
						GpsSpeedometer.setGpsVisible(GpsSpeedometer.enabled);
					}
				});

			// The listener is registered before this call, so it runs whenever setChecked actually
			// changes the box's state.
			speedGaugeBox.setChecked(GpsSpeedometer.enabled);
			GpsSpeedometer.setGpsVisible(GpsSpeedometer.enabled);

			final RadioGroup moveModeGroup = (RadioGroup)layout.findViewById(R.id.radioGroupGPS);

			moveModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(RadioGroup p1, int checkedId)
					{
						// While tracking is inactive, a radio change updates no settings and does
						// not close the popup.
						if (!main1_activity.trackingActive) return;

						// Both follow modes need the upgrade purchase. Without it the code falls
						// back to the plain icon mode.
						if (!UpgradePurchase.instance.upgradePurchased && checkedId != R.id.gpsMoveIcon)
						{
							try
							{
								UpgradePurchase.instance.showUpgradeDialog();
							}
							catch (Exception ex)
							{}
								
							// Only the local id is replaced, so the follow-mode radio the user
							// picked can stay visibly checked while icon mode is applied.
							checkedId = R.id.gpsMoveIcon;
						}
						
						// The icon and map-up modes both turn tracking and rotation off and reset
						// the view, differing only in the orientation stored as a char in
						// AppSettings.mapOrientation.
						if (checkedId == R.id.gpsMoveIcon)
						{
							AppState.trackingEnabled = false;
							AppState.rotationEnabled = false;
							
							ChartView.resetView();
							
							if (AppSettings.mapOrientation != (char)LocationFragment.MapOrientation.DEFAULT.value)
							{
								AppSettings.mapOrientation = (char)LocationFragment.MapOrientation.DEFAULT.value;
							}
						}
						else if (checkedId == R.id.gpsMoveChart1) 
						{
							AppState.trackingEnabled = false;
							AppState.rotationEnabled = false;
							
							ChartView.resetView();
							
							if (AppSettings.mapOrientation != (char)LocationFragment.MapOrientation.MAP_ORIENTATION_UP.value)
							{
								AppSettings.mapOrientation = (char)LocationFragment.MapOrientation.MAP_ORIENTATION_UP.value;
							}
						}
						else if (checkedId == R.id.gpsMoveChart2)
						{
							// COURSE_UP sets trackingEnabled and rotationEnabled only when switching
							// into it, so picking it again changes nothing.
							if (AppSettings.mapOrientation != LocationFragment.MapOrientation.COURSE_UP.value)
							{
								AppSettings.mapOrientation = (char)LocationFragment.MapOrientation.COURSE_UP.value;
								AppState.rotationEnabled = true;
								AppState.trackingEnabled = true;
							}
						}

						if (openPopup != null && !anchored) openPopup.dismiss();
					}
				});

			// Any other mapOrientation value leaves no radio checked, and each check call runs the
			// listener above.
			if (AppSettings.mapOrientation == LocationFragment.MapOrientation.DEFAULT.value)
				moveModeGroup.check(R.id.gpsMoveIcon);
			else if (AppSettings.mapOrientation == LocationFragment.MapOrientation.MAP_ORIENTATION_UP.value)
				moveModeGroup.check(R.id.gpsMoveChart1);
			else if (AppSettings.mapOrientation == LocationFragment.MapOrientation.COURSE_UP.value)
				moveModeGroup.check(R.id.gpsMoveChart2);

			// Applies the size, touch and focus settings made above to the popup window.
			update();

			if (anchored)
				showAtLocation(main1_activity.rootLayout, Gravity.CENTER_HORIZONTAL, 10, 10);
			else showAsDropDown(MainMapFragment.gpsStatusIcon);
		}
		else if (mode == PopupMode.TERRAIN_LAYERS.code)
		{			
			ImageView resetToNButton = (ImageView)layout.findViewById(R.id.reset_to_north);
			resetToNButton.setOnClickListener(new ImageView.OnClickListener()
				{
					public void onClick(View p1)
					{
						ChartView.rotation = 0;
						
						AppState.userRotation = 0;
						AppState.resetPending = true;
						AppState.northPending = true;
						AppState.followPosition = false;

						main1_activity.signalWaiters();

						if (openPopup != null && !anchored) openPopup.dismiss();
					}
				});

			final ImageView lockRotationButton = (ImageView)layout.findViewById(R.id.lockUserRotation);
			lockRotationButton.setOnClickListener(new ImageView.OnClickListener()
				{
					public void onClick(View p1)
					{
						// Toggles pinch on the chart and redraws this button's icon to match; with
						// pinch disabled it shows button_lockrot.
						ChartView.pinchDisabled = !ChartView.pinchDisabled;
						updateLockIcon(lockRotationButton);

						if (openPopup != null && !anchored) openPopup.dismiss();
					}
				});

			updateLockIcon(lockRotationButton);

			ImageView gotoCsclButton = (ImageView)layout.findViewById(R.id.zoom_to_cscl);
			gotoCsclButton.setOnClickListener(new ImageView.OnClickListener()
				{
					public void onClick(View p1)
					{
						ChartView.startDataLoad();

						if (openPopup != null && !anchored) openPopup.dismiss();
					}
				});

			ImageView limitsButton = (ImageView)layout.findViewById(R.id.zoom_to_limits);
			limitsButton.setOnClickListener(new ImageView.OnClickListener()
				{
					public void onClick(View p1)
					{
						// The catalog is reinitialized only when cacheCount is above 0, but the
						// popup closes either way.
						if (ChartCatalogManager.cacheCount > 0)
						{
							ChartCatalogManager.initialize();
							main1_activity.signalWaiters();
						}

						if (openPopup != null && !anchored) openPopup.dismiss();
					}
				});

			final RadioGroup.OnCheckedChangeListener mapTypeListener = new RadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(RadioGroup p1, int p2)
				{
					// Satellite and hybrid layers are refused without the upgrade purchase. The radio
					// still shows the new choice while checkedMapRadio keeps the old one.
					if (!UpgradePurchase.instance.upgradePurchased && (p2 == R.id.satelliteMapRB || p2 == R.id.hybridMapRB))
					{
						try
						{
							UpgradePurchase.instance.showUpgradeDialog();
						}
						catch (Exception ex)
						{
						}
						
						return;
					}

					// A click on the radio that is already selected stops here, so the map type is
					// not applied twice.
					if (checkedMapRadio == p2) return;
					checkedMapRadio = p2;
					selectMapType(p2);
					// After the new type is applied, pendingRefresh is cleared and a redraw is
					// flagged on the render thread before waiters are signalled.
					ChartView.pendingRefresh = false;

					main1_activity.chartView.renderThread.redrawRequested = true;

					main1_activity.signalWaiters();

					if (openPopup != null && !anchored) openPopup.dismiss();
				}
			};

			RadioGroup mapTypeGroup = (RadioGroup)layout.findViewById(R.id.radioGroupTerrain);
			mapTypeGroup.setOnCheckedChangeListener(mapTypeListener);
			// checkedMapRadio is static, so a new popup restores the earlier choice; the listener
			// then returns at the equality check, because the id has not changed.
			if (checkedMapRadio != -1) mapTypeGroup.check(checkedMapRadio);

			CheckBox mapBoxesCheckBox_local = (CheckBox)layout.findViewById(R.id.checkboxMapBoxes);
			mapBoxesCheckBox = mapBoxesCheckBox_local;

			AppUtils.setLongPressToastById(mapBoxesCheckBox_local, R.string.tt_button_boxes);

			mapBoxesCheckBox_local.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton p1, boolean checked)
					{
						// A checked box maps to BOUNDS_WIREFRAME and an unchecked one to
						// BOUNDS_OFF, stored as a byte in AppState.boundsMode.
						AppState.boundsMode = (byte)(checked ? MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value: MainMapFragment.ButtonState.BOUNDS_OFF.value);
						MainMapFragment.setBoundsMode(AppState.boundsMode);
						if (openPopup != null && !anchored) openPopup.dismiss();
						main1_activity.signalWaiters();
					}
				});

			// Any boundsMode other than BOUNDS_WIREFRAME leaves the box unchecked.
			if (AppState.boundsMode == (byte)MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value)
				mapBoxesCheckBox_local.setChecked(true);
			else mapBoxesCheckBox_local.setChecked(false);

			final CheckBox tideCheckBox_local = (CheckBox)layout.findViewById(R.id.checkboxTideStations);
			tideCheckBox = tideCheckBox_local;

			AppUtils.setLongPressToastById(tideCheckBox_local, R.string.tt_tide_stations);

			tideCheckBox_local.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton p1, boolean checked)
					{
						main1_activity.showTideStations = checked;
						if (openPopup != null && !anchored) openPopup.dismiss();
						// The flag is stored before the popup closes, and the stations are then
						// loaded or unloaded to match it.
						TideStation.loadStations(checked);
					}
				});

			if (main1_activity.showTideStations)
				tideCheckBox_local.setChecked(true);
			else tideCheckBox_local.setChecked(false);

			final CheckBox buoyCheckBox_local = (CheckBox)layout.findViewById(R.id.checkboxBuoyStations);
			buoyCheckBox = buoyCheckBox_local;

			AppUtils.setLongPressToastById(buoyCheckBox_local, R.string.tt_buoy_stations);
			buoyCheckBox_local.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton p1, boolean checked)
					{
						main1_activity.showBuoyStations = checked;
						if (openPopup != null && !anchored) openPopup.dismiss();
						// Works the same way as the tide checkbox: the flag is set, the popup
						// closes if not anchored, and then the buoy stations are loaded or
						// unloaded.
						BuoyStation.loadStations(checked);
					}
				});

			if (main1_activity.showBuoyStations)
				buoyCheckBox_local.setChecked(true);
			else buoyCheckBox_local.setChecked(false);

			update();

			if (anchored)
				showAtLocation(main1_activity.rootLayout, Gravity.CENTER_HORIZONTAL, 10, 10);
			else showAsDropDown(MainMapFragment.terrainStatusIcon);
		}
	}
	
	public static void selectMapType(int type)
	{		
		// With -1 the remembered choice is reapplied; for example, after satellite was chosen,
		// selectMapType(-1) calls showGoogleMapFragment with MAP_TYPE_SATELLITE.
		if (type == -1) type = checkedMapRadio;
		if (type == R.id.defaultMapRB)
		{
			// The default type only hides the map overlay, and only when an overlay view exists;
			// it shows no map fragment.
			if (main1_activity.overlayView != null)
				MainMapFragment.hideMapOverlay(true);
		}
		else if (type == R.id.roadMapRB)
		{
			MainMapFragment.hideMapOverlay(false);
			MainMapFragment.showGoogleMapFragment(GoogleMap.MAP_TYPE_NORMAL);
		}
		else if (type == R.id.satelliteMapRB)
		{
			MainMapFragment.hideMapOverlay(false);
			MainMapFragment.showGoogleMapFragment(GoogleMap.MAP_TYPE_SATELLITE);
		}
		else if (type == R.id.hybridMapRB)
		{
			MainMapFragment.hideMapOverlay(false);
			MainMapFragment.showGoogleMapFragment(GoogleMap.MAP_TYPE_HYBRID);
		}
		
		// Runs for every id, including ones that match no branch, and passes whatever map type
		// GoogleMapFragment currently holds.
		AppState.setMapType(GoogleMapFragment.mapType);

		// Online map types need a network connection
		if (type != R.id.defaultMapRB && !AppUtils.isNetworkConnected(main1_activity.appContext))
		{
			String toast = AppUtils.getStringById(R.string.not_online);
			Toast.makeText(main1_activity.appContext, toast, Toast.LENGTH_LONG).show();
		}
	}
	
	private static void updateLockIcon(ImageView imageView)
	{
		int imgRes = ChartView.pinchDisabled ? R.drawable.button_lockrot: R.drawable.button_lockrot2;
		imageView.setImageDrawable(AppUtils.getDrawableById(imgRes));
	}

	/**
	 * Starts as the default map radio, so the first terrain popup checks it; the value then lasts
	 * across popups.
	 */
	private static int checkedMapRadio = R.id.defaultMapRB;

	/**
	 * The codes are the values passed as popupMode to the constructor.
	 */
	public enum PopupMode
	{
		/**
		 * These are the codes the constructor compares against popupMode: 1 builds the GPS popup
		 * and 2 builds the terrain popup.
		 */
		GPS(1),
		TERRAIN_LAYERS(2);

		public int code;

		PopupMode(int code)
		{
			this.code = code;
		}
	}
}
