/*
 * Drives the started app under Robolectric through the main menu's Options, Safety contour and
 * Lights overview dialogs and its help items, and checks the AppSettings and overlay statics they
 * change. Each test starts with agree or agreed, which wait until the chart-file load indicator is
 * hidden. The helpers menu, choose and click tap views the way a user would, then idle the main
 * looper so that posted work has run before the asserts. Tips are found through the list of shown
 * dialogs. The settings test writes fields by reflection across a pause and resume and expects the
 * saved values back.
 */
package com.welvanix.android.chart57app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welvanix.android.chart57app.AppStartTest.idle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import unnamed.AppSettings;
import unnamed.AppState;
import unnamed.ChartCatalogManager;
import unnamed.DepthShading;
import unnamed.LightsOverlay;
import unnamed.MainMapFragment;
import unnamed.OptionsDialog;
import unnamed.S57RecordUtil;
import unnamed.ShellDialog;

/**
 * The main menu's Options, Safety contour and Lights overview dialogs, the quick-start tip, the help
 * menu, and the settings' round trip through pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsAndHelpTest {
	/**
	 * Taken from StartApp.controller by agree; only the pause-and-resume test uses it.
	 */
	private ActivityController<main1_activity> controller;

	/**
	 * Runs both before and after each test because these fields are static and keep their values
	 * between tests in one JVM, so no test starts from another's leftovers, whatever order JUnit
	 * runs them in.
	 */
	@Before
	@After
	public void reset() {
		// Settings that an empty preferences file leaves as they are
		AppSettings.setChartFolder(AppSettings.externalRoot, "aquariusenc");
		AppSettings.safetyContourMeters = 2f;
		AppSettings.gridDivisions = 5;
		AppSettings.autoloadCharts = true;
		// Clearing the dialog and layer handles means a later assertNull checks this test's own
		// closing, not a leftover from an earlier test.
		OptionsDialog.dialog = null;
		MainMapFragment.safetyContourLayer = null;
		MainMapFragment.wideAreaLayer = null;
		LightsOverlay.lightsOn = false;
		LightsOverlay.varyRadius = false;
		LightsOverlay.lightsPercent = 0;
	}

	/** Starts the app and presses Agree (the quick-start tip stays open) and waits for the catalog load. */
	private main1_activity agree() throws InterruptedException {
		main1_activity a = AppStartTest.agreed();
		// StartApp's start stores the controller of the activity it built, so this is read after
		// the start.
		controller = StartApp.controller;
		// Polls until the map's load indicator is GONE, so no menu is tapped while the catalog
		// load still runs.
		AppStartTest.waitFor(() -> MainMapFragment.fileLoadIndicator.getVisibility() == View.GONE);
		return a;
	}

	/** Agree, then close the quick-start tip. */
	private main1_activity agreed() throws InterruptedException {
		main1_activity a = agree();
		// After Agree the quick-start tip is still open; dismissing it means later tip() calls see
		// only tips the test itself causes.
		click(tip(), R.id.helpmessage_button_dismiss);
		return a;
	}

	/** The window of the help message shown last, or null. */
	private static View tip() {
		// Walks the shown dialogs newest first. The first one holding a textHelp1 view decides the
		// result, so an older help dialog never stands in for a latest one that has been
		// dismissed.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.findViewById(R.id.textHelp1) != null)
				return d.isShowing() ? d.getWindow().getDecorView() : null;
		}
		// No help message has been shown at all.
		return null;
	}

	private static String text(View root, int id) {
		// The view must exist and be a TextView; otherwise this throws.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the main menu button and the item, as a user would. */
	private static void menu(main1_activity a, int itemId) {
		// The button opens a PopupMenu, which choose then reads back through ShadowPopupMenu.
		a.findViewById(R.id.menu_button1).performClick();
		choose(itemId);
	}

	/** Chooses an item of the menu shown last. */
	private static void choose(int itemId) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Calls the popup's item listener directly with the found item. A popup must have been
		// shown first, or getLatestPopupMenu has nothing to give.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling after the click lets dialogs and handlers posted by it run before the caller
		// asserts.
		idle();
	}

	@Test
	public void optionsSetTheDisplayAndReopenOnTheLastTab() throws Exception {
		main1_activity a = agreed();
		menu(a, R.id.mm_user_options);
		AlertDialog d = OptionsDialog.dialog;
		assertTrue(d.isShowing());
		TabHost tabs = d.findViewById(R.id.TabHostAll);
		// Every control clicked below is looked up in the tab shown first.
		View tab = tabs.getCurrentView();

		click(tab, R.id.labelsOFF);
		click(tab, R.id.twocolor);
		click(tab, R.id.lessDetail);
		click(tab, R.id.checkboxGridMotion);
		click(tab, R.id.gridOff);
		click(tab, R.id.tintOff);
		click(tab, R.id.unitsMetersNM);
		((SeekBar) tab.findViewById(R.id.gridDivisionsSeekBar)).setProgress(8);
		((SeekBar) tab.findViewById(R.id.compScaleTintSeekBar)).setProgress(40);
		// The asserts expect progress 8 to give 10 grid divisions and progress 40 to give a tint
		// alpha factor of 0.5, and lessDetail to turn doMask on.
		assertFalse(AppSettings.labelsTurnedOn);
		assertEquals(DepthShading.PaletteType.TWO_COLOR.code, AppSettings.mapColorMode);
		assertTrue(AppSettings.doMask);
		assertFalse(AppSettings.gridMovesWithObject);
		assertFalse(AppSettings.gridIsDisplayed);
		// Turning the grid off disables its divisions bar; turning the tint off does the same for
		// its bar.
		assertFalse(tab.findViewById(R.id.gridDivisionsSeekBar).isEnabled());
		assertFalse(AppSettings.tintEffectOn);
		assertFalse(tab.findViewById(R.id.compScaleTintSeekBar).isEnabled());
		assertEquals(S57RecordUtil.DepthUnit.meters.code, AppSettings.userUnit);
		assertTrue(AppSettings.useNauticalMiles);
		assertEquals(1.0, AppSettings.scaleFactor, 0);
		assertEquals(10, AppSettings.gridDivisions);
		assertEquals("10 divisions", text(tab, R.id.textGridDivisions));
		assertEquals(0.5f, AppSettings.tintEffectAlphaFactor, 1e-6);

		// A DPI typed into the field (shown as "160.0") applies when the field loses focus; reset
		// takes the device's.
		EditText dpi = tab.findViewById(R.id.edit1_dpiForGraphicalScale);
		// Focusing first makes clearFocus a real focus loss, which is when the typed DPI applies.
		dpi.requestFocus();
		dpi.setText("200.0");
		dpi.clearFocus();
		assertEquals(200f, AppSettings.densityDpi, 0);
		// 200 / 160 = 1.25, the density that AppState takes from the typed DPI.
		assertEquals(1.25, AppState.density, 1e-9);
		click(tab, R.id.dpiResetButton);
		// Reset takes the device's densityDpi from the display metrics and writes it back into the
		// field through Float.toString, for example "160.0".
		assertEquals(a.getResources().getDisplayMetrics().densityDpi, AppSettings.densityDpi, 0);
		assertEquals(Float.toString(AppSettings.densityDpi), dpi.getText().toString());
		click(tab, R.id.scaleOff);
		assertFalse(AppSettings.showGraphicalScale);
		// With the graphical scale off, the DPI field is disabled.
		assertFalse(dpi.isEnabled());

		tabs.setCurrentTab(2);
		assertEquals("Version 2020.0", text(tabs.getCurrentView(), R.id.name_and_version_code));
		// The check closes the dialog and clears OptionsDialog.dialog.
		click(d.getWindow().getDecorView(), R.id.button_checkmark_options);
		assertFalse(d.isShowing());
		assertNull(OptionsDialog.dialog);

		menu(a, R.id.mm_user_options);
		// Reopening shows tab 2 again, so the last tab is kept across a close.
		assertEquals(2, ((TabHost) OptionsDialog.dialog.findViewById(R.id.TabHostAll)).getCurrentTab());
	}

	@Test
	public void safetyContourAppliesTheTypedDepthAndTheCrossRestoresIt() throws Exception {
		main1_activity a = agreed();
		menu(a, R.id.mm_safetyContour);
		View v = MainMapFragment.safetyContourLayer.dialogView;
		EditText depth = v.findViewById(R.id.edit1_safetycontour);
		assertEquals("ft", ((TextView) v.findViewById(R.id.units_safetycontour)).getText().toString());
		// 2 m shown in feet: 2 / 0.3048 = 6.56.
		assertEquals("6.56", depth.getText().toString());

		// Typing applies at once (feet to metres); the cross puts the old depth back.
		depth.setText("16.4");
		// 16.4 ft × 0.3048 = 4.99872 m. The bar's 4998 matches that figure times 1000 with the
		// fraction dropped.
		assertEquals(5.0, AppSettings.safetyContourMeters, 0.01);
		assertEquals(4998, ((SeekBar) v.findViewById(R.id.seekBarSafetyDepth)).getProgress());
		// The cross puts back the 2 m from before, removes the dialog view from its parent and
		// clears the layer.
		click(v, R.id.button_dismiss_SafetyContour);
		assertEquals(2f, AppSettings.safetyContourMeters, 0);
		assertNull(v.getParent());
		assertNull(MainMapFragment.safetyContourLayer);

		// The check applies the typed depth; text that is no number leaves the old one; a negative
		// depth becomes 0.
		String[] typed = {"32.8", "abc", "-3"};
		// 32.8 ft × 0.3048 ≈ 10.0 m. "abc" keeps that 10 only because it runs after 32.8, and "-3"
		// is clamped to 0, so the array order matters.
		float[] expected = {10f, 10f, 0f};
		for (int i = 0; i < typed.length; i++) {
			menu(a, R.id.mm_safetyContour);
			v = MainMapFragment.safetyContourLayer.dialogView;
			((EditText) v.findViewById(R.id.edit1_safetycontour)).setText(typed[i]);
			click(v, R.id.button_checkmark_SafetyContour);
			assertEquals(typed[i], expected[i], AppSettings.safetyContourMeters, 0.01);
			assertNull(v.getParent());
		}
	}

	@Test
	public void lightsOverviewSwitchesLightsWithATipUntilTurnedOff() throws Exception {
		main1_activity a = agreed();
		menu(a, R.id.mm_wide_area_overview);
		View v = MainMapFragment.wideAreaLayer.dialogView;
		SeekBar percent = v.findViewById(R.id.seekBarLightsOverview);
		// Vary radius stays disabled until lights are on.
		assertFalse(v.findViewById(R.id.checkboxLightsOverView_vary_radius).isEnabled());

		click(v, R.id.lightsoverview_lights);
		assertTrue(LightsOverlay.lightsOn);
		View tip = tip();
		assertEquals(Html.fromHtml(a.getString(R.string.overview_lights_message)).toString(), text(tip, R.id.textHelp1));
		// Ticking the confirm box before dismissing sets helpFirstTimeOverviewLights. With it set,
		// turning lights on again further down shows no tip.
		click(tip, R.id.checkboxHelpConfirm);
		click(tip, R.id.helpmessage_button_dismiss);
		assertTrue(AppSettings.helpFirstTimeOverviewLights);
		assertNull(tip());

		// The percent bar is enabled only while vary radius is ticked.
		assertFalse(percent.isEnabled());
		click(v, R.id.checkboxLightsOverView_vary_radius);
		assertTrue(LightsOverlay.varyRadius);
		assertTrue(percent.isEnabled());
		// setProgress fires the bar's listener, which stores the percent and writes the "60 %"
		// label.
		percent.setProgress(60);
		assertEquals(60, LightsOverlay.lightsPercent);
		assertEquals("60 %", ((TextView) v.findViewById(R.id.textSeekBarLightsOverview)).getText().toString());

		click(v, R.id.lightsoverview_off);
		assertFalse(LightsOverlay.lightsOn);
		assertFalse(percent.isEnabled());
		click(v, R.id.lightsoverview_lights);
		assertNull(tip());

		// The check removes the view from its parent and clears wideAreaLayer.
		click(v, R.id.button_checkmark_lightsoverview);
		assertNull(v.getParent());
		assertNull(MainMapFragment.wideAreaLayer);
	}

	@Test
	public void settingsSurvivePauseAndResumeAndTheTipStaysOff() throws Exception {
		// Uses agree, not agreed, because this test checks the quick-start tip's own text.
		main1_activity a = agree();
		View tip = tip();
		assertEquals(Html.fromHtml(a.getString(R.string.sm_quick_start_tips)).toString(), text(tip, R.id.textHelp1));
		click(tip, R.id.checkboxHelpConfirm);
		click(tip, R.id.helpmessage_button_dismiss);

		// name, value saved, value a fresh process starts from
		String dir = AppSettings.externalRoot + "/mycharts";
		// In every row the saved value differs from the fresh-process value, so a field that
		// resume fails to reload fails the assert.
		Object[][] settings = {
			{"helpFirstTime", true, false},
			{"helpFirstTimeSetChartFolder", true, false},
			{"helpFirstTimeZoomToCscl", true, false},
			{"safetyContourMeters", 7.5f, 2f},
			{"labelsTurnedOn", false, true},
			{"mapColorMode", DepthShading.PaletteType.TWO_COLOR.code, DepthShading.PaletteType.FOUR_COLOR.code},
			{"doMask", true, false},
			{"showGraphicalScale", false, true},
			{"gridIsDisplayed", false, true},
			{"gridMovesWithObject", false, true},
			{"densityDpi", 200f, 0f},
			{"tintEffectAlphaFactor", 0.5f, 1f},
			{"tintEffectOn", false, true},
			{"userUnit", S57RecordUtil.DepthUnit.meters.code, S57RecordUtil.DepthUnit.feet.code},
			{"useNauticalMiles", true, false},
			{"speedometerColor", 2, 0},
			{"speedometerUnit", 1, 0},
			{"speedometerRange", 50, 10},
			{"speedometerStyle", 1, 0},
			{"gpsAliveCheckDelay", 5000, 3000},
			{"gpsReceptionCheck", false, true},
			{"gridDivisions", (short) 12, (short) 5},
			{"autoloadCharts", false, true},
			{"chartDir", dir, AppSettings.externalRoot + "/aquariusenc"},
		};
		// The fields are public static, so set takes null as the instance. Field.set won't narrow
		// an Integer into a short field, which is why the gridDivisions values are cast to short.
		for (Object[] s : settings)
			AppSettings.class.getField((String) s[0]).set(null, s[1]);
		// Pause saves the settings; they are then overwritten and resume has to read them back.
		controller.pause();
		for (Object[] s : settings)
			AppSettings.class.getField((String) s[0]).set(null, s[2]);
		controller.resume();
		idle();
		for (Object[] s : settings)
			assertEquals((String) s[0], s[1], AppSettings.class.getField((String) s[0]).get(null));
		// Resume also splits chartDir into the folder name and the full path.
		assertEquals("/mycharts", AppSettings.chartFolderName);
		assertEquals(dir, AppSettings.chartDirPath);
		assertEquals(1.0, AppSettings.scaleFactor, 0);

		// A later start's Agree shows no quick-start tip.
		AppSettings.helpFirstTime = false;
		// agreed would fail here, because with no tip, tip() returns null and clicking its dismiss
		// button would throw.
		agree();
		assertNull(tip());
	}

	@Test
	public void helpOpensTheUserGuideAndResetBringsTheTipsBack() throws Exception {
		main1_activity a = agreed();
		menu(a, R.id.mm_user_help);
		choose(R.id.mm_help_user_guide);
		// The started Intent is then used to build root2Activity, so the guide's text is checked
		// in the real activity.
		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals(root2Activity.class.getName(), guide.getComponent().getClassName());
		root2Activity g = Robolectric.buildActivity(root2Activity.class, guide).setup().get();
		assertEquals(Html.fromHtml(a.getString(R.string.user_guide), Html.FROM_HTML_MODE_LEGACY).toString(),
				((TextView) g.findViewById(R.id.userGuideTextView1)).getText().toString());
		// The attribution item opens rootActivity with its notice.
		menu(a, R.id.mm_user_help);
		choose(R.id.mm_help_attribution);
		Intent attribution = shadowOf(a).getNextStartedActivity();
		assertEquals(rootActivity.class.getName(), attribution.getComponent().getClassName());
		rootActivity r = Robolectric.buildActivity(rootActivity.class, attribution).setup().get();
		assertEquals(a.getString(R.string.google_play_not_available),
				((TextView) r.findViewById(R.id.attributionTextView1)).getText().toString());

		// Both flags are set first so that each answer's effect on helpFirstTime can be seen.
		AppSettings.helpFirstTime = AppSettings.helpFirstTimeOverviewLights = true;
		menu(a, R.id.mm_user_help);
		choose(R.id.mm_reset_help_messages);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button leaves the flag as it was.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(AppSettings.helpFirstTime);

		menu(a, R.id.mm_user_help);
		choose(R.id.mm_reset_help_messages);
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(AppSettings.helpFirstTime);
		// Reads the preferences file directly, so the reset has to be saved and not just held in
		// the static.
		assertFalse(a.getSharedPreferences("SharedPreferences", 0).getBoolean("HELP_FIRST_TIME", true));

		// The lights tip shows again.
		menu(a, R.id.mm_wide_area_overview);
		// After the reset, turning lights on shows the lights tip again.
		click(MainMapFragment.wideAreaLayer.dialogView, R.id.lightsoverview_lights);
		assertEquals(Html.fromHtml(a.getString(R.string.overview_lights_message)).toString(), text(tip(), R.id.textHelp1));
	}

	@Test
	public void foldersAsLayersWithNoFoldersClosesWithItsCheck() throws Exception {
		agreed();
		// The real entries are kept aside because pathEntries is static and shared with the other
		// tests.
		ChartCatalogManager.PathEntry[] entries = ChartCatalogManager.pathEntries;
		ChartCatalogManager.pathEntries = new ChartCatalogManager.PathEntry[0];
		MainMapFragment.setRootPathLayer(false);
		idle();
		click(MainMapFragment.dataDirLayer.dialogView, R.id.button_checkmark_ddl);
		// Restored before the assert, so a failing assert can't leave the list empty.
		ChartCatalogManager.pathEntries = entries;
		assertNull(MainMapFragment.dataDirLayer);
	}

	/** Drawn for real, so the dialog's font has a line height to fill its blank lines with. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theShellGetsTypedAndPastedTextButNoDeletion() throws Exception {
		agreed();
		ShellDialog shell = new ShellDialog();
		// The dialog is created before its process is replaced.
		shell.createDialog(1003);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// A Process whose output stream collects whatever the shell sends, with empty input and
		// error streams, so nothing is read back.
		shell.process = new Process() {
			public OutputStream getOutputStream() { return sent; }
			public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
			public InputStream getErrorStream() { return new ByteArrayInputStream(new byte[0]); }
			public int waitFor() { return 0; }
			public int exitValue() { return 0; }
			public void destroy() { }
		};
		// outputText is private, so it is read through reflection.
		Field field = ShellDialog.class.getDeclaredField("outputText");
		field.setAccessible(true);
		EditText input = (EditText) field.get(shell);
		input.append("l");
		input.append("s -a");
		// The appends send "l" and then "s -a". Deleting the last character sends nothing, so the
		// bytes stay "ls -a" and not "ls -".
		input.getText().delete(input.length() - 1, input.length());
		assertEquals("ls -a", sent.toString());
	}
}
