/*
 * Builds and shows one of four floating settings panels over the main root layout, chosen by an
 * integer type code: safety contour depth, lights overview, catalog search, or per-folder layer
 * visibility. The constructor inflates the matching layout and adds a colored title. It wires
 * listeners that write straight into shared static settings in AppSettings, LightsOverlay and
 * ChartCatalogManager and then call main1_activity.signalWaiters. Finally it inserts the view and
 * locks orientation. Each of the four handled types keeps its position and scale in a static
 * ViewState that outlives the panel, and close removes the panel by programmatically clicking that
 * type's dismiss button.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;

/**
 * An instance exists from construction until its dismiss handler runs. Only the static ViewState
 * and savedDepth fields carry over between instances.
 */
public final class SettingsDialog
{
    // //////////////////////
    //
    public static enum DialogType
    {
         /**
          * The explicit codes, not the ordinals, are what callers pass to the constructor and what
          * every branch below compares dialogType against.
          */
         SAFETY_CONTOUR(1)
        ,LIGHTS_OVERVIEW(2)
        ,SEARCH_CATALOG(3)
        ,DATA_DIR_LAYERS(4)
        ,XXUSER_OPTIONS(5)
        ;

        public int value;

        DialogType(int value)
        {
            this.value = value;
        }   
    }   

    // //////////////////////
    // safety depth when the dialog was opened, restored on dismiss
    //
    private static volatile float savedDepth;
    
    
    // //////////////////////
    // class fields
    //
    private static ViewState lightsState = new ViewState();
    /**
     * Each handled type has one ViewState shared by every instance of that type, so position and
     * scale survive closing and reopening the panel.
     */
    private static ViewState safetyState = new ViewState();
    private static ViewState searchState = new ViewState();
    private static ViewState dirLayersState = new ViewState();
    /**
     * Set to the static ViewState for this type. It stays null for any other code, and then
     * neither the touch listener nor the layout-time positioning is installed.
     */
    public ViewState state = null;

    /**
     * Assigned only at the end of the constructor and nulled again by the dismiss handlers, which
     * remove it from main1_activity.rootLayout.
     */
    public View dialogView;
    private boolean showing = false;
    private int dialogType = 0;
    /**
     * styleButton chooses drawables by comparing its argument against these fields, so a field has
     * to be assigned before styleButton is called on that view.
     */
    private ImageView recycleButton = null;
    private ImageView invertButton  = null;
    private ImageView dismissButton = null;
    ImageView checkButton = null;
    private EditText valueEdit      = null;
    private SeekBar depthSeekBar    = null;
    private TextView resultText     = null;
    private TextView titleView      = null;
    /**
     * Holds one box per ChartCatalogManager.pathEntries entry at the same index, and the invert
     * handler walks both arrays in step.
     */
    private CheckBox[] layerCheckBoxes = null;

    
    // //////////////////////
    // top-level constructor
    //
    public SettingsDialog(int dialogType)
    {
        if(0 != 0)
        {
            main1_activity.playTone(500);
            return;
        }
 
        // The layout resource is picked from the type code; resId keeps -1 only when no branch
        // matches.
        this.dialogType = dialogType;

        int resId = -1;

        if(this.dialogType == DialogType.SAFETY_CONTOUR.value)
            resId = R.layout.layout_dialog_safetycontour;
        else if(this.dialogType == DialogType.LIGHTS_OVERVIEW.value)
            resId = R.layout.layout_dialog_lightsoverview;
        else if(this.dialogType == DialogType.SEARCH_CATALOG.value)
            resId = R.layout.layout_dialog_searchcatalog;
        else if(this.dialogType == DialogType.DATA_DIR_LAYERS.value)
            resId = R.layout.layout_dialog_ddl;
        else;

        // The layout is inflated without a parent, which is why its layout params are set
        // explicitly after all branches have run.
        LayoutInflater inflater = (LayoutInflater) main1_activity.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)inflater.inflate(resId, null);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // The width is 800 px unless that exceeds 90% of the screen width. On a 720 px wide screen
        // scaledWidth is 648, so 648 is used.
        float scaledWidth = AppState.screenWidth * 0.9f;
        float width = 800.f;
        if(width > scaledWidth) width = AppState.screenWidth * 0.9f;

        // label //
        if(this.dialogType == DialogType.LIGHTS_OVERVIEW.value)
        {
            // Only three of the types get a title bar; the search panel has none.
            this.titleView = createLabel(AppUtils.getStringById(R.string.lights_overview), R.color.darkred);
        }
        else if(this.dialogType == DialogType.SAFETY_CONTOUR.value)
        {
            this.titleView = createLabel(AppUtils.getStringById(R.string.safety_contour_depth), R.color.bluegreen);
        }
        else if(this.dialogType == DialogType.DATA_DIR_LAYERS.value)
        {
            this.titleView = createLabel(AppUtils.getStringById(R.string.folders_as_layers), R.color.darkred);
        }
        else;
        
        // Inserting the title at index 0 puts it above everything the layout inflated.
        if(titleView != null) view.addView(titleView, 0);

        // store state object per dialog type
        //
        if(this.dialogType == DialogType.SAFETY_CONTOUR.value)
        {
            this.state = safetyState;
        }
        else if(this.dialogType == DialogType.LIGHTS_OVERVIEW.value)
        {
            this.state = lightsState;
        }
        else if(this.dialogType == DialogType.SEARCH_CATALOG.value)
        {
            this.state = searchState;
        }
        else if(this.dialogType == DialogType.DATA_DIR_LAYERS.value)
        {
            this.state = dirLayersState;
        }
        else;

        // Touches on the panel go to ZoomTouchListener, which is handed the same shared ViewState
        // that the layout pass below reads.
        if(this.state != null)
            view.setOnTouchListener(new ZoomTouchListener(this.state));
            
        // configure safety contour dialog
        //
        if(this.dialogType == DialogType.SAFETY_CONTOUR.value)
        {
            TextView unitsText = (TextView) view.findViewById(R.id.units_safetycontour);
            // Any userUnit code other than the meters or feet codes shows "(no units)".
            unitsText.setText(AppSettings.userUnit == S57RecordUtil.DepthUnit.meters.code ? "meters" : (AppSettings.userUnit == S57RecordUtil.DepthUnit.feet.code ? "ft" : "(no units)"));

            // This runs before the depth is converted to display units on the next lines.
            S57RecordUtil.updateDistanceScale();
            
            String dstr = Float.toString((float)S57RecordUtil.convertToDisplayUnit(AppSettings.safetyContourMeters));
            // The depth is saved in meters at opening so that the dismiss handler can roll back
            // every live edit made through the seek bar or text field.
            SettingsDialog.savedDepth = AppSettings.safetyContourMeters;

            this.valueEdit = (EditText) view.findViewById(R.id.edit1_safetycontour);
            this.valueEdit.setText(dstr);
            this.valueEdit.clearFocus();
            // The setText above runs before this watcher is attached, so the initial value never
            // reaches depthSeekBar, which is still null at that point. After that, each edit
            // parses the text, converts it to meters and moves the seek bar. The seek bar's own
            // listener then also writes the depth.
            this.valueEdit.addTextChangedListener(new TextWatcher()
            {
                public void afterTextChanged(Editable s) { }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) 
                { 
                    try
                    {
                        // Empty or partial input such as "-" or "." throws NumberFormatException,
                        // which the catch below swallows, so the seek bar and the setting stay
                        // unchanged.
                        final String val = s.toString();
                        // convert units to meters (always)
                        final double parsed = Double.parseDouble(val) / AppSettings.scaleFactor;

                        // Typing 12.5 with a scaleFactor of 1 gives 12.5 m and a progress of
                        // 12500. SeekBar clamps values outside 0..max.
                        SettingsDialog.this.depthSeekBar.setProgress((int)(parsed * 1e3));

                        // Only values from zero up to the maxChartDepth limit are stored; anything
                        // outside is ignored while the seek bar still moves.
                        if(parsed >= 0.0 && parsed < AppSettings.maxChartDepth) AppSettings.safetyContourMeters = (float) parsed;
                    }
                    catch(Exception exc){ new StringBuilder("error: ").append(exc.toString()); }
                }
            });

            final TextView depthLabel = (TextView) view.findViewById(R.id.textSeekBarSafetyDepth);
            this.depthSeekBar = (SeekBar) view.findViewById(R.id.seekBarSafetyDepth);
            // The seek bar range is ten times the current depth, clamped between 100 m and
            // maxChartDepth; a 5 m depth gives a 100 m range, or 100000 progress units.
            float maxval = AppSettings.safetyContourMeters * 10.f;
            if(maxval > AppSettings.maxChartDepth) maxval = AppSettings.maxChartDepth;
            else if(maxval < 100.f) maxval = 100.f;
            
            // The max is in thousandths of a meter, matching the progress unit. It must be set
            // before setProgress below, otherwise the progress would be clamped to the default
            // maximum.
            this.depthSeekBar.setMax((int)(maxval * 1e3f));
            this.depthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onProgressChanged(SeekBar seekBar, int progvalue, boolean fromUser) 
                {
                    // Progress is turned back into meters, so 12500 becomes 12.5 m, which is then
                    // converted to display units for the badge and text.
                    final double ddepth = 1e-3 * progvalue;

                    try
                    {
                        String contour = Float.toString((float) S57RecordUtil.convertToDisplayUnit(ddepth));
                        Spannable spannable = new SpannableString(contour);
                        spannable.setSpan(new RoundedBadgeSpan(R.color.darkred2), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        depthLabel.setText(spannable, TextView.BufferType.SPANNABLE);
                        // Only user drags rewrite the text field. Programmatic moves made by the
                        // text watcher skip this, so the text being typed is not replaced while
                        // the user edits it.
                        if(fromUser) 
                            SettingsDialog.this.valueEdit.setText(contour);

                        // The setting follows the slider live, and waiters are signalled after
                        // every move, including moves whose display formatting failed.
                        AppSettings.safetyContourMeters = (float) ddepth;
                    }
                    catch(Exception exc)
                    {
                    }

                    main1_activity.signalWaiters();
                }
            });

            // The seek bar counts in thousandths of a meter.
            int millimeters = (int) (AppSettings.safetyContourMeters * 1e3f);
            // Setting the progress after the listener is attached fills the badge label through
            // onProgressChanged. A depth of 0 equals the initial progress, so no callback runs and
            // the label keeps its layout text.
            this.depthSeekBar.setProgress(millimeters);

            // This is the cancel path: it tears the panel down and clears
            // MainMapFragment.safetyContourLayer. It then restores the depth saved at opening if
            // the live value drifted from it by more than 1e-5.
            View.OnClickListener dismissClicked = new View.OnClickListener() 
            {
                @Override
                public void onClick(View view)
                {
                    // unlock display if only active layer?
                    if(MainMapFragment.countActiveLayers() == 1) 
                    {
                        main1_activity activity = (main1_activity) main1_activity.appContext;
                        activity.setOrientationLocked(false);
                    }

                    dialogView.setVisibility(View.GONE);
                    main1_activity.rootLayout.removeView(dialogView);
                    MainMapFragment.safetyContourLayer = null;
                    dismissButton = null;
                    dialogView = null;
                    showing = false;

                    if(Math.abs(AppSettings.safetyContourMeters - SettingsDialog.savedDepth) > 1e-5)
                    {
                        AppSettings.safetyContourMeters = SettingsDialog.savedDepth;
                        main1_activity.signalWaiters();
                    }
                }
            };

            // The order matters here. close(false) clicks the dismiss button, which restores
            // savedDepth, and only afterwards is the parsed text written over it, so the accepted
            // value wins.
            View.OnClickListener checkClicked = new View.OnClickListener() 
            {
                @Override
                public void onClick(View view)
                {
                    SettingsDialog.this.close(false);

                    // parseValue returns -999999 on failure, so the test below keeps the restored
                    // depth for text like "abc". Any typed value at or below -999 is ignored in
                    // the same way.
                    final double parsed = parseValue(SettingsDialog.this.valueEdit);

                    // The typed value is in display units and is divided by scaleFactor to get
                    // meters; the result is then clamped to the range 0 through 99999.
                    if(parsed > -999.0) AppSettings.safetyContourMeters = (float)(parsed / AppSettings.scaleFactor);
                    if(AppSettings.safetyContourMeters < 0.f) 
                        AppSettings.safetyContourMeters = 0.f;
                    else if(AppSettings.safetyContourMeters > 99999.f) 
                        AppSettings.safetyContourMeters = 99999.f;
                    else;

                    main1_activity.signalWaiters();
                }
            };

            // dismiss button //
            this.dismissButton = (ImageView) view.findViewById(R.id.button_dismiss_SafetyContour);
            // The field is assigned on the line above because styleButton identifies the dismiss
            // button by comparing against it.
            styleButton(this.dismissButton);
            this.dismissButton.setOnClickListener(dismissClicked);

            // checkmark button //
            this.checkButton = (ImageView) view.findViewById(R.id.button_checkmark_SafetyContour);
            styleButton(this.checkButton);
            this.checkButton.setOnClickListener(checkClicked);
        }
        // configure lights overview dialog
        //
        else if(this.dialogType == DialogType.LIGHTS_OVERVIEW.value)
        {
            RadioGroup radioButtons  = (RadioGroup) view.findViewById(R.id.radioGroup_lightsoverview);
            final CheckBox varyRadiusBox = (CheckBox) view.findViewById(R.id.checkboxLightsOverView_vary_radius);
            final TextView lightsLabel = (TextView) view.findViewById(R.id.textSeekBarLightsOverview);
            final SeekBar lightsSeekBar = (SeekBar) view.findViewById(R.id.seekBarLightsOverview);

            // Choosing "off" clears lightsOn. The vary-radius box and its label follow lightsOn,
            // while the percent slider needs both lightsOn and varyRadius.
            radioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
            {
                public void onCheckedChanged(RadioGroup group, int checkedId) 
                {
                    if(checkedId == R.id.lightsoverview_off)
                    {
                        LightsOverlay.lightsOn = false;
                    }
                    else if(checkedId == R.id.lightsoverview_lights)
                    {
                        // The tip is shown only when lights switch from off to on, not when the
                        // already selected button is chosen again.
                        if(LightsOverlay.lightsOn == false)
                        {
                            LightsOverlay.lightsOn = true;

                            // show the overview lights message unless hints are disabled
                            if(!AppSettings.helpFirstTimeOverviewLights)
                            {
                                Spanned message = Html.fromHtml(AppUtils.getStringById(R.string.overview_lights_message));
                                new TipDialog(message, TipDialog.TipType.OVERVIEW_LIGHTS.tipId);
                            }
                        }
                    }
                    
                    varyRadiusBox.setEnabled(LightsOverlay.lightsOn);
                    lightsLabel.setEnabled(LightsOverlay.lightsOn);
                    lightsSeekBar.setEnabled(LightsOverlay.varyRadius && LightsOverlay.lightsOn);

                    main1_activity.signalWaiters();
                }
            });

            // Enabled states are also set directly on the next lines, because check may not fire
            // the listener if the layout already has that button checked.
            radioButtons.check(LightsOverlay.lightsOn ? R.id.lightsoverview_lights : R.id.lightsoverview_off);
            varyRadiusBox.setEnabled(LightsOverlay.lightsOn);
            lightsLabel.setEnabled(LightsOverlay.lightsOn);

            varyRadiusBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    LightsOverlay.varyRadius = isChecked;

                    lightsSeekBar.setEnabled(LightsOverlay.varyRadius && LightsOverlay.lightsOn);

                    main1_activity.signalWaiters();
                }
            });

            // setChecked fires the listener only if the state actually changes, so the slider's
            // enabled state is set explicitly further down.
            varyRadiusBox.setChecked(LightsOverlay.varyRadius);

            // With a max of 100 the progress is the percentage itself, and it is stored unchanged
            // in lightsPercent.
            lightsSeekBar.setMax(100);
            lightsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
            {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onProgressChanged(SeekBar seekBar, int progvalue, boolean fromUser) 
                {
                    try
                    {
                        LightsOverlay.lightsPercent = progvalue;

                        String percent = Integer.toString(progvalue) + " %";
                        Spannable spannable = new SpannableString(percent);
                        spannable.setSpan(new RoundedBadgeSpan(R.color.darkred), 
                            0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        lightsLabel.setText(spannable, TextView.BufferType.SPANNABLE);
                    }
                    catch(Exception exc){ }

                    main1_activity.signalWaiters();
                }
            });

            // This runs after the listener is attached so the badge is filled. A value of 0 equals
            // the initial progress and leaves the label untouched.
            lightsSeekBar.setProgress(LightsOverlay.lightsPercent);
            lightsSeekBar.setEnabled(LightsOverlay.varyRadius && LightsOverlay.lightsOn);

            // Lights edits are applied live, so dismissing does no rollback. It clears
            // MainMapFragment.wideAreaLayer and signals waiters.
            View.OnClickListener dismissClicked = new View.OnClickListener() 
            {
                @Override
                public void onClick(View view)
                {
                    // unlock display if only active layer?
                    if(MainMapFragment.countActiveLayers() == 1) 
                    {
                        main1_activity activity = (main1_activity) main1_activity.appContext;
                        activity.setOrientationLocked(false);
                    }

                    dialogView.setVisibility(View.GONE);
                    main1_activity.rootLayout.removeView(dialogView);
                    MainMapFragment.wideAreaLayer = null;
                    dismissButton = null;
                    dialogView = null;
                    showing = false;

                    main1_activity.signalWaiters();
                }
            };

            // checkmark button //
            this.checkButton = (ImageView) view.findViewById(R.id.button_checkmark_lightsoverview);
            styleButton(this.checkButton);
            // This panel has only the checkmark. It is also stored as dismissButton so that close
            // has a button to click; styleButton ran before that assignment, so the checkmark
            // drawables were used.
            this.checkButton.setOnClickListener(dismissClicked);
            dismissButton = this.checkButton;
        }
        else if(this.dialogType == DialogType.SEARCH_CATALOG.value)
        {
            resultText = (TextView) view.findViewById(R.id.catalog_search_result);
            // The result line starts at "0 found" and is rewritten by each search.
            resultText.setText("0 found");

            valueEdit = (EditText) view.findViewById(R.id.edit1_searchcatalog);
            valueEdit.setText("");
            valueEdit.clearFocus();

            final View.OnClickListener dismissClicked = new View.OnClickListener() 
            {
                @Override
                public void onClick(View view)
                {
                    // unlock display if only active layer?
                    if(MainMapFragment.countActiveLayers() == 1) 
                    {
                        main1_activity activity = (main1_activity) main1_activity.appContext;
                        activity.setOrientationLocked(false);
                    }

                    dialogView.setVisibility(View.GONE);
                    main1_activity.rootLayout.removeView(dialogView);
                    MainMapFragment.catalogLayer = null;
                    dismissButton = null;
                    dialogView = null;
                    showing = false;
                }
            };

            // Each search resets AppState, then lowercases the key and looks for it as a substring
            // of each catalog's Latin-1 decoded long file name, falling back to its comment. The
            // count of matches is reported in the panel and in a toast.
            View.OnClickListener recycleClicked = new View.OnClickListener() 
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // key
                        String key = valueEdit.getText().toString().toLowerCase();

                        // prep //
                        AppState.resetState();

                        resultText.setText("...");

                        // search //
                        int found = 0;
                        // Keys shorter than two characters search nothing and report 0 found.
                        if(key.length() > 1)
                        {
                            for(int index = 0; index < ChartCatalogManager.catalogs.length; index++)
                            {
                                boolean haveit = ByteUtil.decodeLatin1(ChartCatalogManager.catalogs[index].longFileName).toLowerCase().indexOf(key, 0) >= 0;
                                if(!haveit)
                                    haveit = ByteUtil.decodeLatin1(ChartCatalogManager.catalogs[index].comment).toLowerCase().indexOf(key, 0) >= 0;

                                if(haveit)
                                {
                                    ++found;
                                    // Only positive chart states are negated. Entries that are
                                    // already negative or zero keep their value, and matching them
                                    // again does not flip them back, although they still count
                                    // toward found.
                                    if(ChartCatalogManager.chartStates[index] > 0)
                                        ChartCatalogManager.chartStates[index] *= -1;
                                }
                            }
                        }

                        String msg = found + " found";
                        resultText.setText(msg);
                        AppUtils.showToast("selected " + Integer.toString(found));

                        // turn on bounds display if necessary 
                        if(found > 0 && AppState.boundsMode == (byte) MainMapFragment.ButtonState.BOUNDS_OFF.value)
                            MainMapFragment.cycleBounds(true);
                    }
                    catch(Exception exc)
                    {
                    }

                    main1_activity.signalWaiters();
                }
            };
            
            // dismiss button //
            this.dismissButton = (ImageView) view.findViewById(R.id.button_dismiss_searchcatalog);
            styleButton(this.dismissButton);
            this.dismissButton.setOnClickListener(dismissClicked);

            // recycle button //
            this.recycleButton = (ImageView) view.findViewById(R.id.button_checkmark_searchcatalog);
            // The recycle drawables are used here because the field compared in styleButton is
            // recycleButton, whatever the view's id.
            styleButton(this.recycleButton);
            this.recycleButton.setOnClickListener(recycleClicked);

        }
        else if(this.dialogType == DialogType.DATA_DIR_LAYERS.value)
        {
            // This builds the folder rows and wires the invert and checkmark buttons; the
            // checkmark acts as this type's dismiss.
            populateLayers(view);

            // expand list box vertically
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 340);
            LinearLayout listBox = (LinearLayout) view.findViewById(R.id.linearlayout2_directory_layers);
            // The list box gets a fixed height of 340 px.
            listBox.setLayoutParams(layoutParams);
        }
        else;

        // resize //
        view.setLayoutParams(new LinearLayout.LayoutParams((int)width, LinearLayout.LayoutParams.WRAP_CONTENT));

        // after sizes calculated, set position; reset view if necessary
        //
        if(this.state != null)
        {
            // Positioning waits for the first layout pass, because centering needs the measured
            // width and height of the panel.
            final ViewTreeObserver observer = view.getViewTreeObserver();

            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
            {
                @Override
                public void onGlobalLayout() 
                {
                    // The -1e10 marker in a fresh or reset ViewState means the panel was never
                    // placed. For example, an 800 px panel on a 1080 px wide screen is centered at
                    // x = 140.
                    if(SettingsDialog.this.state.x < -9999.0)
                    {
                        float px = (float)(AppState.screenWidth * 0.5) - (SettingsDialog.this.dialogView.getWidth() * 0.5f);
                        float py = (float)(AppState.screenHeight * 0.5) - (SettingsDialog.this.dialogView.getHeight() * 0.5f);
                        SettingsDialog.this.dialogView.setX(px);
                        SettingsDialog.this.dialogView.setY(py);
                        // Both the current and the saved coordinates start at the centered
                        // position.
                        SettingsDialog.this.state.x = SettingsDialog.this.state.savedX = px;
                        SettingsDialog.this.state.y = SettingsDialog.this.state.savedY = py;
                    }
                    else
                    {
                        SettingsDialog.this.dialogView.setX(SettingsDialog.this.state.x);
                        SettingsDialog.this.dialogView.setY(SettingsDialog.this.state.y);
        
                        // A stored position is reapplied and then kept on screen, taking the
                        // stored scale into account.
                        MainMapFragment.keepViewInBounds(SettingsDialog.this.dialogView, SettingsDialog.this.state.scale, true);
                    }
                    
                    SettingsDialog.this.dialogView.setScaleX(SettingsDialog.this.state.scale);
                    SettingsDialog.this.dialogView.setScaleY(SettingsDialog.this.state.scale);

                    ViewTreeObserver obs = SettingsDialog.this.dialogView.getViewTreeObserver();
                    // The listener removes itself after one pass, so later layouts do not move the
                    // panel away from where the touch handling put it.
                    obs.removeOnGlobalLayoutListener(this);
                }
            });
        }

        // add view
        if(view != null)
        {
            // The view is added at index 0 and then brought to the front, and the map controls are
            // raised above it afterwards.
            main1_activity.rootLayout.addView(view, 0);
            view.bringToFront();
            
            view.setVisibility(View.VISIBLE);
            MainMapFragment.bringControlsToFront();
        }
        
        this.dialogView = view;
        this.showing = true;

        ((main1_activity) main1_activity.appContext).setOrientationLocked(true);
    }



    // //////////////////////
    //
    private static TextView createLabel(String label, int bkgdResId)
    {
        // Builds the title bar: 20 sp text, left and vertically centered, on a rounded background
        // with a 12 px radius in the given color resource.
        Context context = main1_activity.appContext;
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        textView.setTextSize(20);
        textView.setText(label);
        textView.setPadding(20, 5, 0, 5);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(12.0f);
        gradientDrawable.setColor(ContextCompat.getColor(context, bkgdResId));

        textView.setBackground(gradientDrawable);

        return textView;
    }



    // //////////////////////
    //
    private void styleButton(ImageView view)
    {
        // Builds a StateListDrawable for the given button. Entries are matched in the order they
        // were added, so the pressed image goes first and the catch-all empty state set goes last.
        Resources resources = main1_activity.appContext.getResources();

        // set color variants of image
        StateListDrawable drawable = new StateListDrawable();

        try
        {
            // dismiss button
            if(view == this.dismissButton)
            {
                // The safety contour dismiss uses the plain cross image, while every other dismiss
                // uses the lime variant.
                if(dialogType == DialogType.SAFETY_CONTOUR.value)
                {
                    drawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(R.drawable.button_crossx_pressed, null));
                    drawable.addState(new int[]{android.R.attr.state_focused}, resources.getDrawable(R.drawable.button_crossx, null));
                    drawable.addState(new int[]{}, resources.getDrawable(R.drawable.button_crossx, null));
                }
                else
                {
                    drawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(R.drawable.button_crossx_pressed, null));
                    drawable.addState(new int[]{android.R.attr.state_focused}, resources.getDrawable(R.drawable.button_crossx_lime, null));
                    drawable.addState(new int[]{}, resources.getDrawable(R.drawable.button_crossx_lime, null));
                }
            }
            // checkmark button
            else if(view == this.checkButton)
            {
                drawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(R.drawable.button_check_pressed, null));
                drawable.addState(new int[]{android.R.attr.state_focused}, resources.getDrawable(R.drawable.button_check, null));
                drawable.addState(new int[]{}, resources.getDrawable(R.drawable.button_check, null));
            }
            // invert button
            else if(view == this.invertButton)
            {
                drawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(R.drawable.button_invert_pressed, null));
                drawable.addState(new int[]{android.R.attr.state_focused}, resources.getDrawable(R.drawable.button_invert, null));
                drawable.addState(new int[]{}, resources.getDrawable(R.drawable.button_invert, null));
            }
            // recycle button
            else if(view == this.recycleButton)
            {
                drawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(R.drawable.button_recycle_pressed, null));
                drawable.addState(new int[]{android.R.attr.state_focused}, resources.getDrawable(R.drawable.button_recycle, null));
                drawable.addState(new int[]{}, resources.getDrawable(R.drawable.button_recycle, null));
            }

            // A view that matches none of the fields gets an empty StateListDrawable. Any
            // exception is swallowed and leaves the layout's own image in place.
            view.setImageDrawable(drawable);
        }
        catch(Exception exc)
        {
        }
    }
    

    
    // //////////////////////
    //
    private void populateLayers(LinearLayout view)
    {
        // Builds one row per path entry, each with a checkbox, a folder or blank picture and the
        // last path component as its label.
        int length = ChartCatalogManager.pathEntries.length;
        // With no path entries the list stays empty; the invert and check buttons are still wired
        // below, so the dialog can be dismissed.

        // objects
        Resources resources = main1_activity.appContext.getResources();
        Drawable selectedFolderPictureSource = resources.getDrawable(R.drawable.button_folder_data, null);
        Drawable blankPictureSource = resources.getDrawable(R.drawable.button_blank, null);

        // iterate
        LinearLayout listView = (LinearLayout) view.findViewById(R.id.scrollView1_directory_layers);
        LinearLayout.LayoutParams params;

        this.layerCheckBoxes = new CheckBox[length];

        for(int index = 0; index < length; index++)
        {
            // directory label
            TextView directoryNode = new TextView(main1_activity.appContext);
    
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            directoryNode.setLayoutParams(params);
            directoryNode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            directoryNode.setSingleLine(false);
            directoryNode.setTextSize(18);

            String dirname = ChartCatalogManager.pathEntries[index].path;

            // Gets the index of the last separator
            int lastIndex = dirname.lastIndexOf(File.separator);
    
            // If the string contains a separator
            if(lastIndex >= 0)
            {
                // Only the last path component is shown, so "/a/b/charts" becomes "charts"; a path
                // ending in a separator leaves an empty label.
                dirname = dirname.substring(lastIndex + 1);
            }

            directoryNode.setText(dirname);
            directoryNode.setTextColor(Color.BLACK);
            directoryNode.setPadding(20, 5, 0, 5);

            // create checkbox
            this.layerCheckBoxes[index] = new CheckBox(main1_activity.appContext);

            // A box is checked exactly when its entry is not hidden.
            if(ChartCatalogManager.pathEntries[index].hidden == true)
                this.layerCheckBoxes[index].setChecked(false);
            else
                this.layerCheckBoxes[index].setChecked(true);

            // the invisible text carries the entry index
            this.layerCheckBoxes[index].setTextSize(0.1f);
            this.layerCheckBoxes[index].setTextColor(Color.TRANSPARENT);
            // The listener reads the row index back from this text.
            this.layerCheckBoxes[index].setText(Integer.toString(index));
            this.layerCheckBoxes[index].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Text that is not a number falls back to 0. The hidden flag and the state
                    // flag are both set from the new check state.
                    int uidx = AppUtils.parseIntOrZero(buttonView.getText().toString());
                    ChartCatalogManager.pathEntries[uidx].hidden = !isChecked;
                    ChartCatalogManager.setStateFlag(uidx, isChecked);
                    main1_activity.signalWaiters();
                }
            });

            // layout for picture + label
            LinearLayout nodeLayout = new LinearLayout(main1_activity.appContext);
            nodeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            nodeLayout.setOrientation(LinearLayout.HORIZONTAL);
            nodeLayout.setPadding(20, 0, 0, 0);

            // image node //
            ImageView pictureNode = new ImageView(main1_activity.appContext);
            
            // set picture
            if(index == ChartCatalogManager.selectedIndex)
                pictureNode.setImageDrawable(selectedFolderPictureSource);
            else
                pictureNode.setImageDrawable(blankPictureSource);

            pictureNode.setBackgroundResource(R.color.transparent);
            // The picture is a fixed 90 by 90 px.
            pictureNode.setLayoutParams(new LinearLayout.LayoutParams(90, 90));  // (image width, image height)
            pictureNode.setPadding(0, 10, 0, 0);

            nodeLayout.addView(this.layerCheckBoxes[index]);
            nodeLayout.addView(pictureNode);
            nodeLayout.addView(directoryNode);
            // Inserting at index keeps the rows in the same order as pathEntries.
            listView.addView(nodeLayout, index);
        }
        
        
        // dismiss result
        View.OnClickListener dismissClicked = new View.OnClickListener() 
        {
            @Override
            public void onClick(View view)
            {
                // unlock display if only active layer?
                if(MainMapFragment.countActiveLayers() == 1) 
                {
                    main1_activity activity = (main1_activity) main1_activity.appContext;
                    activity.setOrientationLocked(false);
                }

                dialogView.setVisibility(View.GONE);
                main1_activity.rootLayout.removeView(dialogView);
                MainMapFragment.dataDirLayer = null;
                dialogView = null;
                showing = false;

                main1_activity.signalWaiters();
            }
        };

        View.OnClickListener invertClicked = new View.OnClickListener() 
        {
            @Override
            public void onClick(View view)
            {
                // Flips every box and writes the new state into the matching pathEntries entry and
                // state flag by index. Waiters are signalled once after the whole loop.
                for(int i = 0; i < SettingsDialog.this.layerCheckBoxes.length; i++)
                {
                    boolean nval = !SettingsDialog.this.layerCheckBoxes[i].isChecked();
                    SettingsDialog.this.layerCheckBoxes[i].setChecked(nval);
                    ChartCatalogManager.pathEntries[i].hidden = !nval;
                    ChartCatalogManager.setStateFlag(i, nval);
                }

                main1_activity.signalWaiters();
            }
        };
        
        // invert button
        this.invertButton = (ImageView) view.findViewById(R.id.button_invert_ddl);
        styleButton(this.invertButton);
        this.invertButton.setOnClickListener(invertClicked);

        // checkmark button
        this.checkButton = (ImageView) view.findViewById(R.id.button_checkmark_ddl);
        styleButton(this.checkButton);
        this.checkButton.setOnClickListener(dismissClicked);
    }
    
    
    /**
     * Returns -999999 when the text cannot be parsed as a double; callers treat anything at or
     * below -999 as that failure.
     */
    private static double parseValue(EditText view)
    {
        double parsed = -999999.0;
        
        try
        {
            String val = view.getText().toString();
            parsed = Double.valueOf(val);
        }
        catch(Exception exc) {}
                
        return parsed;
    }
    
    
    // //////////////////////
    //
    public final void close(boolean cancel)
    {
        // Cancelling resets the shared ViewState, so the next panel of this type opens centered at
        // scale 1. Either way, the type's dismiss handler is then run by clicking dismissButton,
        // and exceptions are swallowed.
        if(cancel && this.state != null)
            this.state.reset();

        try
        {
            if(this.dismissButton != null)
                this.dismissButton.performClick();
        }
        catch(Exception exc){}
    }
}
