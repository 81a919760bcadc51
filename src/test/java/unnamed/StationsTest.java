package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvanix.android.chart57app.AppStartTest;
import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The terrain popup's tide and buoy station layers and the picks on a station, against the station
 * server stand-in (StartApp points AppSettings.stationServerBase at it): the layers load, show on the
 * map and clear; a pick (the cruise button with the station at the view centre) shows the next tide or
 * the buoy's latest observation in the info popup; the feed's <error> answer is the message; offline
 * without a cache is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class StationsTest {
	private main1_activity activity;
	private MapRenderThread renderThread;

	@Before
	public void setUp() throws InterruptedException {
		// Static state is reset before the activity starts, so it comes up with no layer ticked
		// and no station list or query left over from another test.
		main1_activity.showTideStations = false;
		main1_activity.showBuoyStations = false;
		TideStation.clearStations();
		BuoyStation.clearStations();
		TidesTask.requestType = TidesTask.RequestType.NONE.code;
		StationDownloader.queryMode = StationDownloader.QueryMode.NONE.code;
		ChartPickTask.reset();
		AppState.resetAll();
		AppState.cruiseOn = false;
		// Deleting the cached station lists makes a layer download from the server, and leaves the
		// offline test no cache to fall back on.
		ChartMenusTest.deleteAll(new File(AppSettings.tempDir));
		GlRecorder.reset();
		activity = AppStartTest.agreed();
	}

	@After
	public void tearDown() throws InterruptedException {
		if (renderThread != null) {
			// Stop the render thread that viewAt started, waiting at most 5 s for it to end.
			renderThread.stopRequested = true;
			renderThread.join(5000);
		}
		// Other tests' frames draw no stations.
		TideStation.clearStations();
		BuoyStation.clearStations();
		AppState.cruiseOn = main1_activity.showTideStations = main1_activity.showBuoyStations = false;
	}

	@Test
	public void tideLayerShowsTheActiveStationsAndClears() throws InterruptedException {
		layerShowsAndClears(true, -71.0503, 42.3539);
	}

	@Test
	public void buoyLayerShowsTheActiveStationsAndClears() throws InterruptedException {
		layerShowsAndClears(false, -70.651, 42.346);
	}

	@Test
	public void pickOnTideStationShowsTheNextTide() throws InterruptedException {
		tapLayer(true);
		// The layer's download is finished once the request type is back to 0.
		AppStartTest.waitFor(() -> TidesTask.requestType == 0);
		// Index 2 is the station the name assertion below expects.
		pick(TideStation.stations[2].longitude, TideStation.stations[2].latitude);

		assertEquals("Seattle  (ID= 9447130)", AppState.display.lines[1]);
		assertTrue(AppState.display.lines[2], AppState.display.lines[2].matches("next tide: (HIGH|LOW) at \\d\\d:\\d\\d"));
		assertTrue(AppState.display.lines[0], AppState.display.lines[0].contains(" measurement"));
		assertTrue(AppState.display.lines[0], AppState.display.lines[0].contains(" prediction"));
		String popup = infoPopupText();
		assertTrue(popup, popup.contains(AppState.display.lines[2]));
		// the table of highs, lows and levels, its columns kept
		assertTrue(popup, popup.contains(AppState.display.lines[0].replace(' ', '\u00a0')));
	}

	@Test
	public void pickOnBuoyShowsTheLatestObservation() throws InterruptedException {
		tapLayer(false);
		AppStartTest.waitFor(() -> StationDownloader.queryMode == 0);
		pick(BuoyStation.stations[2].longitude, BuoyStation.stations[2].latitude);

		assertEquals("Neah Bay  (ID = 46087, type = buoy)", AppState.display.lines[1]);
		assertTrue(AppState.display.lines[0], AppState.display.lines[0].contains("Wind Speed: 12 knots"));
		String popup = infoPopupText();
		assertTrue(popup, popup.contains("Wind Speed: 12 knots") && popup.contains("NAME: Neah Bay"));
	}

	/** A cached station list with a station the server has no data for: the feed's <error> text is the message. */
	@Test
	public void tideErrorAnswerIsShownAsTheMessage() throws InterruptedException {
		AppUtils.writeTextFile(AppSettings.tempDir, "tidestations.xml", "<ActiveStationsV2><stationsV2><stationV2 ID=\"9999999\" name=\"Nowhere\">"
				+ "<metadataV2><location><lat>41.5</lat><long>-70.5</long><state>MA</state></location></metadataV2></stationV2></stationsV2></ActiveStationsV2>");
		// With this cache present the layer reads it rather than downloading, so the list is ready
		// at once and holds only this station.
		tapLayer(true);
		assertEquals(1, TideStation.stations.length);
		pick(TideStation.stations[0].longitude, TideStation.stations[0].latitude);

		String message = "No data was found. This product may not be offered at this station at the requested time.";
		assertEquals(message, AppState.display.lines[2]);
		assertTrue(infoPopupText().contains(message));
	}

	@Test
	public void offlineWithoutCacheIsRefused() {
		// No active network makes the app treat the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (boolean tide : new boolean[] {true, false}) {
			tapLayer(tide);
			assertFalse(tide ? main1_activity.showTideStations : main1_activity.showBuoyStations);
			assertNull(tide ? (Object) TideStation.stations : BuoyStation.stations);
			assertEquals(activity.getString(R.string.not_online),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Dismissed so the buoy pass starts with no dialog showing.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	/** The layer loads from the stand-in with a toast and a cache copy, draws a marker at a station, and unticking clears it. */
	private void layerShowsAndClears(boolean tide, double lon, double lat) throws InterruptedException {
		viewAt(lon, lat);
		tapLayer(tide);
		// Tide and buoy downloads are tracked by different fields; 0 means done.
		AppStartTest.waitFor(() -> (tide ? TidesTask.requestType : StationDownloader.queryMode) == 0);

		assertEquals("3 active stations downloaded", ShadowToast.getTextOfLatestToast());
		assertEquals(3, tide ? TideStation.stations.length : BuoyStation.stations.length);
		assertTrue(new File(AppSettings.tempDir, tide ? "tidestations.xml" : "ndbcstations.xml").exists());
		// Markers come from later frames of the render thread, so this is polled rather than
		// checked once.
		AppStartTest.waitFor(StationsTest::markerAtCentre);

		// The second tap unticks the layer.
		tapLayer(tide);
		assertNull(tide ? (Object) TideStation.stations : BuoyStation.stations);
	}

	/** Opens the terrain popup from its status icon and taps the layer's checkbox. */
	private static void tapLayer(boolean tide) {
		MainMapFragment.terrainStatusIcon.performClick();
		// Runs the posted work so the popup is shown before its checkbox is clicked.
		shadowOf(getMainLooper()).idle();
		(tide ? MapOptionsPopup.tideCheckBox : MapOptionsPopup.buoyCheckBox).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Centres the view on the station and presses the cruise button, which picks at the view centre; waits for the station query. */
	private void pick(double lon, double lat) throws InterruptedException {
		viewAt(lon, lat);
		activity.findViewById(R.id.menu_button_cruise).performClick();
		AppStartTest.waitFor(() -> ChartPickTask.mode == ChartPickTask.QueryMode.NONE.code);
	}

	/** Starts the render thread on a screen-sized surface, centres the view on (lon, lat) about a degree wide, and waits for the frame. */
	private void viewAt(double lon, double lat) throws InterruptedException {
		double y = MercatorRenderer.toMercatorY(lat);
		// Origin and rotation are zeroed so the offset alone puts (lon, y) at the view centre.
		ChartView.originX = ChartView.originY = ChartView.rotation = 0;
		ChartView.zoom = 10;
		ChartView.offsetX = -lon;
		ChartView.offsetY = -y;
		// Only the first call creates the surface and render thread; later calls just move the
		// view.
		if (renderThread == null) {
			main1_activity.chartView.onSurfaceTextureAvailable(new SurfaceTexture(0), main1_activity.screenWidth, main1_activity.screenHeight);
			renderThread = main1_activity.chartView.renderThread;
		}
		// Forces a frame, which updates the offset and view bounds waited on below.
		AppState.needsRedraw = true;
		AppStartTest.waitFor(() -> AppState.offsetX == lon && AppState.viewSouth < y && y < AppState.viewNorth);
	}

	/** Whether a marker quad (4 vertices, a few dp) was drawn over the view centre. */
	private static boolean markerAtCentre() {
		// The centre is 0 on both axes here, so a marker quad must straddle it and be under 0.3
		// units each way: a quad spanning -0.1 to 0.1 passes, one spanning -0.5 to 0.5 does not.
		for (GlRecorder.Draw d : GlRecorder.draws())
			if (d.count == 4 && d.minX() < 0 && d.maxX() > 0 && d.minY() < 0 && d.maxY() > 0 && d.maxX() - d.minX() < 0.3 && d.maxY() - d.minY() < 0.3)
				return true;
		return false;
	}

	/** Presses the info button and returns the info popup's text. */
	private String infoPopupText() {
		activity.findViewById(R.id.menu_button_for_text_popup).performClick();
		shadowOf(getMainLooper()).idle();
		return editTexts(main1_activity.rootLayout);
	}

	/**
	 * Concatenates the text of every EditText under v, depth first; any other view adds nothing of
	 * its own.
	 */
	private static String editTexts(View v) {
		String text = v instanceof EditText ? ((EditText) v).getText().toString() : "";
		// For a view that is not a ViewGroup the loop runs zero times.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			text += editTexts(((ViewGroup) v).getChildAt(i));
		return text;
	}
}
