package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welvanix.android.chart57app.AppStartTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.welvanix.android.chart57app.AppStartTest;
import com.welvanix.android.chart57app.StartApp;
import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

/**
 * GPS tracking as a user runs it: main menu → GPS, fixes from the location stand-in (Robolectric's
 * LocationManager), the speedometer's needles and texts, the chart centring on and following the fixes,
 * the GPS popup with its upgrade gate, and the options' speedometer tab. Expected values: notes/gps.md §5.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackingTest {
	/**
	 * The app must be granted this permission before GPS tracking starts.
	 */
	private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
	/** Elapsed time of the last fix, ms; fixes less than 1 s apart are dropped by LocationManager. */
	private static long fixTime = 1_000_000;

	private ActivityController<main1_activity> app;
	private main1_activity a;
	private LocationManager lm;

	@Before
	public void startApp() throws InterruptedException {
		// These fields are static, so values left by an earlier test would carry over. They are
		// cleared before the app starts.
		main1_activity.trackingActive = false;
		main1_activity.locationTracker = null;
		main1_activity.locationPermitted = true;
		GpsSpeedometer.enabled = false;
		MapOptionsPopup.speedGaugeCheckBox = null;
		LocationFragment.errorDialogShown = false;
		OptionsDialog.dialog = null;
		ChartView.rotation = 0;
		ChartCatalogManager.catalogs = null;
		a = AppStartTest.agreed();
		app = StartApp.controller;
		// The catalog load ends before the GPS moves the chart.
		AppStartTest.waitFor(() -> ChartCatalogManager.catalogs != null);
		lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		// These settings are fixed for every test: default orientation, knots, range 10, alive
		// check after 3000 ms.
		AppSettings.mapOrientation = (char) LocationFragment.MapOrientation.DEFAULT.value;
		AppSettings.speedometerUnit = LocationFragment.SpeedUnit.KNOTS.value;
		AppSettings.speedometerRange = 10;
		AppSettings.speedometerStyle = 0;
		AppSettings.gpsReceptionCheck = true;
		AppSettings.gpsAliveCheckDelay = 3000;
	}

	@After
	public void stopTracking() throws InterruptedException {
		// pressGps() toggles tracking, so it is pressed only while tracking is on. Pressing it
		// when tracking is off would start it.
		if (main1_activity.trackingActive)
			pressGps();
		// Waiting here keeps a pan animation from running on into the next test.
		AppStartTest.waitFor(() -> ChartView.panAnimateTask == null);
	}

	/** Main menu → GPS. */
	private void pressGps() {
		MainMapFragment.menuButton.performClick();
		ChartMenusTest.tap(MainMapFragment.mainMenu, R.id.mm_gps);
	}

	/** The GPS status icon → the GPS popup's content. */
	private View gpsPopup() {
		MainMapFragment.gpsStatusIcon.performClick();
		idle();
		return shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Delivers a fix 1.5 s after the last one and waits until the chart animation it starts has ended. */
	private void fix(double lat, double lon, float speedMps, float bearing, float accuracy) throws InterruptedException {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speedMps);
		l.setBearing(bearing);
		l.setAccuracy(accuracy);
		// fixTime is never reset, so fix times keep rising across tests. Each fix stays 1.5 s
		// after the previous one, above the 1 s drop threshold.
		fixTime += 1500;
		l.setTime(fixTime);
		// For example, 1_001_500 ms gives 1_001_500_000_000 ns.
		l.setElapsedRealtimeNanos(TimeUnit.MILLISECONDS.toNanos(fixTime));
		shadowOf(lm).simulateLocation(l);
		idle();
		AppStartTest.waitFor(() -> ChartView.panAnimateTask == null);
		// The needles' animations end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertCentredOn(double lat, double lon) {
		// The chart is centred when its offset is the negated longitude and the negated Mercator y
		// of the fix.
		assertEquals(-lon, ChartView.offsetX, 1e-9);
		assertEquals(-MercatorRenderer.toMercatorY(lat), ChartView.offsetY, 1e-9);
	}

	@Test
	public void fixesDriveTheGaugeAndTheChartFollowsThem() throws Exception {
		shadowOf(a.getApplication()).grantPermissions(FINE);
		pressGps();
		assertTrue(main1_activity.trackingActive);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		View status = a.findViewById(R.id.status_gps1);
		// The status animation runs until the first fix arrives, after which the background is
		// removed.
		assertTrue(((AnimationDrawable) status.getBackground()).isRunning());

		// The gauge and the follow modes need the upgrade.
		BillingStandIn.purchase(a);
		gpsPopup().findViewById(R.id.checkboxSpeedGage).performClick();
		assertTrue(GpsSpeedometer.enabled);
		gpsPopup().findViewById(R.id.gpsMoveChart1).performClick();
		assertEquals(LocationFragment.MapOrientation.MAP_ORIENTATION_UP.value, AppSettings.mapOrientation);

		// 5 m/s = 9.7 kn on range 10, course 090, accuracy 4 m: the first fix centres the chart.
		fix(50, -1, 5, 90, 4);
		assertNull(status.getBackground());
		// The status icon shows, to be tapped for the GPS popup.
		assertEquals(1f, MainMapFragment.gpsStatusIcon.getAlpha(), 0f);
		assertEquals(255, MainMapFragment.gpsStatusIcon.getImageAlpha());
		// 5 m/s × 1.9438444 = 9.719 kn, shown to one decimal as 9.7.
		assertEquals(9.7f, LocationFragment.displaySpeed, 1e-6f);
		View needle = GpsSpeedometer.needleLayout, accuracy = GpsSpeedometer.accuracyNeedleLayout;
		View alive = GpsSpeedometer.aliveNeedleLayout, compass = GpsSpeedometer.compassLayout;
		// The needle angle is 30 + 300 × speed / range. Here 30 + 300 × 9.719 / 10 = 321.58°.
		assertEquals(30 + 300 * 5 * 1.9438444f / 10, needle.getRotation(), 0.01f);
		assertEquals(63f, accuracy.getRotation(), 0.01f);
		// The compass turns by the negated course, so a course of 090 gives -90°.
		assertEquals(-90f, compass.getRotation(), 0.01f);
		assertEquals(180 + 6, alive.getRotation(), 0.01f);
		assertEquals("50.0\u00b0 ", text(R.id.gps_coordinates_lat));
		assertEquals("-1.0\u00b0 ", text(R.id.gps_coordinates_lon));
		assertEquals("90.0\u00b0 cog", text(R.id.gps_bearing));
		assertCentredOn(50, -1);

		// Map up: the chart follows every later fix; a move of 0.2 m with the same accuracy is ignored.
		fix(50.001, -0.999, 5, 45, 4);
		assertCentredOn(50.001, -0.999);
		fix(50.002, -0.998, 5, 45, 4);
		assertCentredOn(50.002, -0.998);
		// 0.0000028° of longitude at lat 50.002 ≈ 0.0000028 × 111320 m × cos 50° ≈ 0.2 m.
		fix(50.002, -0.998 + 0.0000028, 5, 45, 4);
		assertCentredOn(50.002, -0.998);
		assertEquals(-45f, compass.getRotation(), 0.01f);
		// With a changed accuracy it counts, 3 s after the last fix counted.
		fix(50.002, -0.998, 5, 45, 8);
		// The last counted fix came two 1.5 s fixes earlier, so the delta is 2 × 1500 = 3000 ms.
		assertEquals(3000, LocationFragment.timeDelta);

		// Fixes stop: the alive alarm's red ring fades in.
		View ring = a.findViewById(R.id.gps_alive_indicator);
		assertEquals(0f, ring.getAlpha(), 0.01f);
		// 10 s is well past the 3000 ms alive check delay set in startApp().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1f, ring.getAlpha(), 0.01f);

		// Panned away, the popup's recentre button brings the fix back to the centre.
		ChartView.offsetX += 3;
		gpsPopup().findViewById(R.id.gpsRecenterButton).performClick();
		AppStartTest.waitFor(() -> ChartView.panAnimateTask == null);
		assertCentredOn(50.002, -0.998);

		// Pause stops the updates, resume starts them again.
		app.pause();
		// Exactly one listener was registered, and pausing removes it.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		app.resume();
		idle();
		assertTrue(main1_activity.trackingActive);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

		// GPS off: updates removed, needles at rest.
		pressGps();
		assertFalse(main1_activity.trackingActive);
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertEquals(28f, needle.getRotation(), 0.01f);
		assertEquals(330f, accuracy.getRotation(), 0.01f);
		assertEquals(180f, alive.getRotation(), 0.01f);
		assertEquals(0f, compass.getRotation(), 0.01f);
	}

	@Test
	public void aSecondActivityShowsTheGaugeWithItsLabels() throws Exception {
		shadowOf(a.getApplication()).grantPermissions(FINE);
		BillingStandIn.purchase(a);
		pressGps();
		gpsPopup().findViewById(R.id.checkboxSpeedGage).performClick();
		pressGps();
		// A new activity builds a new layout; GPS on shows the gauge there with its dial labels.
		a = AppStartTest.agreed();
		BillingStandIn.purchase(a);
		pressGps();
		assertEquals(1 + 11 + 7, ((ViewGroup) a.findViewById(R.id.layout__gps_speedometer_face)).getChildCount());
		assertEquals(1 + 8, ((ViewGroup) a.findViewById(R.id.layout__gps_bearing_compass)).getChildCount());
	}

	@Test
	public void courseUpTurnsTheChartWithTheCourse() throws Exception {
		shadowOf(a.getApplication()).grantPermissions(FINE);
		pressGps();
		BillingStandIn.purchase(a);
		gpsPopup().findViewById(R.id.gpsMoveChart2).performClick();
		assertTrue(AppState.trackingEnabled && AppState.rotationEnabled);
		fix(50, -1, 5, 0, 4);
		fix(50.001, -0.999, 5, 55, 4);
		assertEquals(55, ChartView.rotation, 1e-9);
		// The fix is at the centre of the turned view (as MapRenderThread.computeView finds it).
		double refX = ChartView.originX - ChartView.offsetX, refY = ChartView.originY - ChartView.offsetY;
		double[] centre = new double[2];
		Matrix4.rotateVector(-ChartView.offsetX - refX, -ChartView.offsetY - refY, -ChartView.rotation, centre);
		assertEquals(-0.999, refX + centre[0], 1e-9);
		assertEquals(MercatorRenderer.toMercatorY(50.001), refY + centre[1], 1e-9);
	}

	@Test
	public void locationIsAskedForAndGpsOffOpensTheSettings() {
		pressGps();
		// Without the grant, GPS only asks for the permission, with request code 1001, and does
		// not start tracking.
		assertEquals(1001, shadowOf(a).getLastRequestedPermission().requestCode);
		assertFalse(main1_activity.trackingActive);
		shadowOf(a.getApplication()).grantPermissions(FINE);
		// The permission result is delivered by calling the callback directly with the grant.
		a.onRequestPermissionsResult(1001, new String[] { FINE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(main1_activity.locationPermitted);

		// With the GPS provider off, the press shows a toast and opens the location settings
		// instead of tracking.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		pressGps();
		assertFalse(main1_activity.trackingActive);
		assertEquals(a.getString(R.string.gps_not_enabled), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void unpaidTheGaugeAndTheFollowModesAreRefused() throws InterruptedException {
		shadowOf(a.getApplication()).grantPermissions(FINE);
		pressGps();
		gpsPopup().findViewById(R.id.gpsMoveChart1).performClick();
		assertEquals(a.getString(R.string.upgrade_required),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(LocationFragment.MapOrientation.DEFAULT.value, AppSettings.mapOrientation);
		gpsPopup().findViewById(R.id.checkboxSpeedGage).performClick();
		assertFalse(GpsSpeedometer.enabled);
		// The box stays ticked; GPS off and on again must not turn the gauge on.
		assertTrue(MapOptionsPopup.speedGaugeCheckBox.isChecked());
		pressGps();
		pressGps();
		assertTrue(main1_activity.trackingActive);
		assertFalse(GpsSpeedometer.enabled);

		// Icon mode: the first fix centres the chart, later ones only move the GPS marker.
		fix(50, -1, 5, 90, 4);
		assertCentredOn(50, -1);
		// The flag is cleared first so that the assertion below shows this fix set it.
		AppState.signalPending = false;
		fix(50.001, -0.999, 5, 90, 4);
		assertCentredOn(50, -1);
		assertTrue(AppState.signalPending);
		assertEquals(50.001, LocationFragment.lastLatitude, 1e-9);
	}

	@Test
	public void speedometerTabChangesUnitsRangeAndStyle() throws Exception {
		shadowOf(a.getApplication()).grantPermissions(FINE);
		pressGps();
		BillingStandIn.purchase(a);
		gpsPopup().findViewById(R.id.checkboxSpeedGage).performClick();

		MainMapFragment.menuButton.performClick();
		ChartMenusTest.tap(MainMapFragment.mainMenu, R.id.mm_user_options);
		TabHost tabs = (TabHost) OptionsDialog.dialog.findViewById(R.id.TabHostAll);
		tabs.setCurrentTab(1);
		View tab = tabs.getCurrentView();
		tab.findViewById(R.id.unitsMPHSOG).performClick();
		tab.findViewById(R.id.speedrange20).performClick();
		idle();
		assertEquals("MPH", text(R.id.gps_speedometer_label));

		// 5 m/s = 11.2 mph on range 20.
		fix(50, -1, 5, 90, 4);
		// 5 m/s × 2.23694 = 11.18 mph. The angle is 30 + 300 × 11.18 / 20 = 197.77°.
		assertEquals(30 + 300 * 5 * 2.23694f / 20, GpsSpeedometer.needleLayout.getRotation(), 0.01f);

		tab.findViewById(R.id.styleRect).performClick();
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.main_layout1_gps_speedometer).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_layout1SQR_gps_speedometer).getVisibility());
		assertFalse(tab.findViewById(R.id.speedrange10).isEnabled());
		fix(50.001, -0.999, 5, 90, 4);
		assertEquals("11.2", text(R.id.gps_speedSQR));
		assertEquals("90.0\u00b0", text(R.id.gps_bearingSQR));
		assertEquals("50.001\u00b0 ", text(R.id.gps_coordinates_latSQR));
		assertEquals(63f, Speedometer.accuracyNeedleLayout.getRotation(), 0.01f);
		// Closing the options dialog keeps it from outliving the test.
		OptionsDialog.dialog.findViewById(R.id.button_checkmark_options).performClick();
	}
}
