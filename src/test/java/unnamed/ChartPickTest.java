package unnamed;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.welvanix.android.chart57app.AppStartTest;
import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A double tap on the chart picks what lies under it (ChartPickTask on the frame the render thread
 * drew); the pick buttons step through the picks, the info and chart info popups show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class ChartPickTest {
	/** A spot inside the test cell's depth areas and navigation system, away from its points and lines. */
	static final double AREA_LAT = 42.34, AREA_LON = -71.04;
	ChartView view;
	main1_activity activity;

	@Before
	public void clean() {
		// These statics keep their values from earlier tests, so each one is cleared before the
		// next test.
		GlRecorder.reset();
		ChartCatalogManager.cacheCount = 0;
		ChartCatalogManager.catalogs = null;
		ChartCatalogManager.catalogBounds = null;
		ChartCatalogManager.chartStates = null;
		ChartCatalogManager.catalogAtRoot = false;
		AppSettings.chartDirPath = AppSettings.chartDir;
		AppState.boundsMode = (byte) MainMapFragment.ButtonState.BOUNDS_OFF.value;
		AppState.cruiseOn = false;
		// Clears earlier picks so count and results start empty.
		ChartPickTask.reset();
		ChartPickTask.count = 0;
		AppState.display.reset();
		MainMapFragment.infoPopup = MainMapFragment.queryPopup = null;
		PickMarker.visible = false;
	}

	@After
	public void stop() throws Exception {
		// openCell may set catalogAtRoot; it is cleared again here so the catalog file is not
		// looked for in a later test.
		ChartCatalogManager.catalogAtRoot = false;
		AppState.boundsMode = (byte) MainMapFragment.ButtonState.BOUNDS_OFF.value;
		AppState.cruiseOn = false;
		// Tests that never opened a cell have no view or render thread to stop.
		if (view == null || view.renderThread == null) return;
		view.onSurfaceTextureDestroyed(null);
		view.renderThread.join(3000);
	}

	/**
	 * Starts the app with the test cell in the chart folder (and a CATALOG.031 of the given rows, if
	 * any), loads the cell, centres the view on its light and lets the render thread draw.
	 */
	void openCell(String[]... catalog) throws Exception {
		File dir = new File(AppSettings.chartDir);
		// the light's description file and picture lie in the cell's folder
		S57TestFiles.write(new File(dir, "TEST0001/TEST0001.000"), S57TestFiles.cell("TEST0001", 2,
				new S57TestFiles.F().b2(116).ut("Test Light").b2(158).ut("LIGHT.TXT").b2(120).ut("LIGHT.PNG").end()));
		S57TestFiles.write(new File(dir, "TEST0001/LIGHT.TXT"), "Sector light on the pier head.".getBytes());
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "TEST0001/LIGHT.PNG"));
		if (catalog.length > 0) {
			S57TestFiles.write(new File(dir, "CATALOG.031"), S57TestFiles.catalog(catalog));
			// Set only when a CATALOG.031 was written; otherwise the app finds no catalog at the
			// root.
			ChartCatalogManager.catalogAtRoot = true;
		}
		activity = AppStartTest.agreed();
		AppStartTest.waitFor(() -> ChartCatalogManager.catalogs != null);
		view = main1_activity.chartView;
		assertEquals(1, ChartCatalogManager.loadChartFile(dir + "/TEST0001/TEST0001.000"));
		ChartView.zoom = 120;
		ChartView.rotation = ChartView.originX = ChartView.originY = 0;
		ChartView.offsetX = -S57TestFiles.LIGHT_LON;
		ChartView.offsetY = -MercatorRenderer.toMercatorY(S57TestFiles.LIGHT_LAT);
		// Cleared, then waited for, so the frame that set AppState.mapMatrix was drawn with the
		// view set just above; screenOf reads that matrix.
		ChartView.frameMatricesReady = false;
		view.onSurfaceTextureAvailable(new SurfaceTexture(0), main1_activity.screenWidth, main1_activity.screenHeight);
		AppStartTest.waitFor(() -> ChartView.frameMatricesReady);
	}

	/** Where (lat, lon) lies on the chart view, in pixels, by the matrix of the last frame. */
	static float[] screenOf(double lat, double lon) {
		float[] m = new float[16], p = new float[4];
		// Uses the offsets of the drawn frame in AppState, not the ChartView ones;
		// AppState.offsetX is the longitude itself, while ChartView.offsetX is its negative.
		Matrix4.toFloatArray(AppState.mapMatrix, m);
		android.opengl.Matrix.multiplyMV(p, 0, m, 0, new float[] {(float) (lon - AppState.offsetX),
				(float) (MercatorRenderer.toMercatorY(lat) - AppState.offsetY), 0, 1}, 0);
		// Clip space to pixels after the perspective divide by w, with y flipped so 0 is the top.
		return new float[] {(p[0] / p[3] + 1) / 2 * main1_activity.screenWidth, (1 - p[1] / p[3]) / 2 * main1_activity.screenHeight};
	}

	static MotionEvent event(long down, long at, int action, float[] xy) {
		return MotionEvent.obtain(down, at, action, xy[0], xy[1], 0);
	}

	/** A double tap on the chart view at xy, then waits until the pick has ended. */
	void doubleTap(float[] xy) throws Exception {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, xy));
		view.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, xy));
		// The second tap comes 150 ms after the first, which is inside Android's double-tap
		// timeout.
		view.dispatchTouchEvent(event(t + 150, t + 150, MotionEvent.ACTION_DOWN, xy));
		view.dispatchTouchEvent(event(t + 150, t + 200, MotionEvent.ACTION_UP, xy));
		AppStartTest.waitFor(() -> MainMapFragment.queryTask == null);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		AppStartTest.idle();
	}

	/** Picks the item of the Charts submenu, as a tap on it does. */
	static void chartsMenu(int item) {
		ChartMenusTest.tap(MainMapFragment.mainSubmenu, item);
	}

	/** The shown popup panel whose header starts with the text, or null. */
	static ViewGroup popup(String header) {
		ViewGroup root = main1_activity.rootLayout;
		for (int i = 0; i < root.getChildCount(); i++) {
			View c = root.getChildAt(i);
			// A popup panel is a LinearLayout of three children: header (child 1 holds the title),
			// body, and footer buttons.
			if (c instanceof LinearLayout && ((ViewGroup) c).getChildCount() == 3 && ((ViewGroup) c).getChildAt(0) instanceof ViewGroup) {
				View h = ((ViewGroup) ((ViewGroup) c).getChildAt(0)).getChildAt(1);
				if (h instanceof TextView && ((TextView) h).getText().toString().startsWith(header)) return (ViewGroup) c;
			}
		}
		return null;
	}

	static TextView textView(ViewGroup popup) {
		// The body's first child holds the TextView with the popup text.
		return (TextView) ((ViewGroup) ((ViewGroup) popup.getChildAt(1)).getChildAt(0)).getChildAt(0);
	}

	static String text(ViewGroup popup) {
		return textView(popup).getText().toString();
	}

	/** The popup's footer button: in the info popup 0 is the left arrow, 1 the X, 2 the right arrow. */
	static View button(ViewGroup popup, int i) {
		return ((ViewGroup) popup.getChildAt(2)).getChildAt(i);
	}

	@Test
	public void doubleTapOnTheLightPicksItAndTheInfoPopupShowsIt() throws Exception {
		openCell();
		assertEquals(View.GONE, activity.findViewById(R.id.menu_button_for_text_popup).getVisibility());
		// a finger is not exact: the tap lands 8 px (0.05 inch) off the light
		float[] xy = screenOf(S57TestFiles.LIGHT_LAT, S57TestFiles.LIGHT_LON);
		// 8 px right and 8 px up from the light.
		doubleTap(new float[] {xy[0] + 8, xy[1] - 8});
		assertEquals("(1/1) Light: Test Light", AppState.display.lines[1]);
		assertEquals("1/1", AppState.display.caption);
		assertEquals("  Sector light on the pier head.", AppState.display.lines[2]);
		assertTrue(PickMarker.visible);
		assertEquals(S57TestFiles.LIGHT_LAT, AppState.selectedY, 1e-6);
		assertEquals(S57TestFiles.LIGHT_LON, AppState.selectedX, 1e-6);

		// the pick buttons are shown; the info button opens the details of the pick
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_button_for_text_popup).getVisibility());
		click(R.id.menu_button_for_text_popup);
		ViewGroup info = popup("1/1");
		assertNotNull(MainMapFragment.infoPopup);
		String details = text(info);
		assertTrue(details, details.startsWith("TEST0001\nLight (LIGHTS, Point)\nOBJNAM: Test Light\nTXTDSC: LIGHT.TXT\n"));
		assertTrue(details, details.contains("lat, lon: 42.35, -71.05"));
		assertTrue(details, details.endsWith("LIGHT.TXT:\nSector light on the pier head.\n* * *"));
		// the picture, scaled to the text width (40 x 20 keeps its 2:1 shape)
		Spanned spans = (Spanned) textView(info).getText();
		ImageSpan[] images = spans.getSpans(0, spans.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertTrue(images[0].getSource().endsWith("TEST0001/LIGHT.PNG"));
		assertEquals(2 * images[0].getDrawable().getBounds().height(), images[0].getDrawable().getBounds().width());
		// With a single pick there is nothing before it, so the left arrow is disabled.
		assertFalse(button(info, 0).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.menu_button_for_text_popup).getVisibility());

		// its X closes it and brings the buttons back
		button(info, 1).performClick();
		assertNull(MainMapFragment.infoPopup);
		assertNull(popup("1/1"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_button_for_text_popup).getVisibility());
	}

	@Test
	public void arrowsStepThroughThePicksAndPageModeCycles() throws Exception {
		openCell();
		doubleTap(screenOf(AREA_LAT, AREA_LON));
		int n = ChartPickTask.count;
		assertTrue("picks: " + n, n >= 3);
		String first = AppState.display.lines[1];
		assertTrue(first, first.startsWith("(1/" + n + ") "));

		click(R.id.menu_button_right_arrow);
		assertEquals("2/" + n, AppState.display.caption);
		assertTrue(AppState.display.lines[1].startsWith("(2/" + n + ") "));
		click(R.id.menu_button_left_arrow);
		// Wraps around: from 2, left goes to 1, then to n.
		click(R.id.menu_button_left_arrow);
		assertEquals(n + "/" + n, AppState.display.caption);
		// From n, right wraps to 1, the first pick.
		click(R.id.menu_button_right_arrow);
		assertEquals(first, AppState.display.lines[1]);

		// page mode: objects, charts (the arrows page the charts, not the picks), objects again
		click(R.id.menu_button_page_objects_or_charts);
		assertEquals(1, MainMapFragment.pageMode);
		// In chart page mode the arrows page charts, so the pick caption stays 1/n.
		click(R.id.menu_button_right_arrow);
		assertEquals("1/" + n, AppState.display.caption);
		click(R.id.menu_button_page_objects_or_charts);
		assertEquals(2, MainMapFragment.pageMode);
		click(R.id.menu_button_page_objects_or_charts);
		assertEquals(0, MainMapFragment.pageMode);

		// the info popup's arrows step too, and its text follows
		click(R.id.menu_button_for_text_popup);
		ViewGroup info = popup("1/" + n);
		String firstText = text(info);
		assertTrue(firstText, firstText.contains("(M_NSYS, Area)\nMARSYS: IALA B\narea: "));
		button(info, 2).performClick();
		assertEquals("2/" + n, AppState.display.caption);
		assertTrue(text(info), text(info).contains("(DEPARE, Area)\nDRVAL1: "));
		assertNotNull(popup("2/" + n));
		assertNotEquals(firstText, text(info));
		button(info, 1).performClick();
	}

	@Test
	public void chartInfoShowsTheDsidBlockOfThePickedChart() throws Exception {
		openCell();
		// nothing picked yet: Chart info reminds of the double tap
		chartsMenu(R.id.mm_charts_chartInfo);
		assertEquals(activity.getString(R.string.double_tap_reminder1), ChartMenusTest.message());
		assertNull(MainMapFragment.queryPopup);
		// a double tap off the cell picks nothing, and the info button says so
		doubleTap(screenOf(S57TestFiles.NORTH + 0.002, S57TestFiles.LIGHT_LON));
		assertEquals(activity.getString(R.string.nothing_picked), AppState.display.lines[0]);
		assertEquals(0, AppState.display.pageCount);
		assertFalse(PickMarker.visible);
		click(R.id.menu_button_for_text_popup);
		assertNull(MainMapFragment.infoPopup);
		assertEquals(activity.getString(R.string.nothing_picked), ChartMenusTest.message());

		doubleTap(screenOf(S57TestFiles.LIGHT_LAT, S57TestFiles.LIGHT_LON));
		chartsMenu(R.id.mm_charts_chartInfo);
		ViewGroup dsid = popup("Data Set Identification (DSID)");
		String block = text(dsid);
		assertTrue(block, block.startsWith("base cell: TEST0001\nhorizontal geodetic datum: WGS 84\nsounding datum: Mean sea level\n"));
		assertTrue(block, block.contains("number of files: 1"));
		assertTrue(block, block.contains("data set name (dsnm)= TEST0001.000"));
		// a second use closes it
		chartsMenu(R.id.mm_charts_chartInfo);
		assertNull(MainMapFragment.queryPopup);
		assertNull(popup("Data Set Identification"));
	}

	/** A finger move to xy (after a down), then waits for the frame and the cruise query it started. */
	void moveTo(long down, float[] xy) throws Exception {
		view.dispatchTouchEvent(event(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, xy));
		ChartViewTest.frame();
		AppStartTest.waitFor(() -> MainMapFragment.queryTask == null);
	}

	@Test
	public void cruisePicksAtTheViewCentreWhilePanning() throws Exception {
		openCell();
		doubleTap(screenOf(AREA_LAT, AREA_LON));
		click(R.id.menu_button_cruise);
		assertTrue(AppState.cruiseOn);
		// Turning cruise on starts a query at the view centre, which openCell put on the light.
		AppStartTest.waitFor(() -> MainMapFragment.queryTask == null);
		// the view centre is on the light
		assertEquals("(1/1) Light: Test Light", AppState.display.lines[1]);

		// drag the area spot to the centre: the picks follow the centre
		float[] centre = {main1_activity.screenWidth / 2f, main1_activity.screenHeight / 2f};
		float[] from = screenOf(AREA_LAT, AREA_LON);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, from));
		view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_MOVE, from));
		moveTo(t, centre);
		moveTo(t, new float[] {centre[0] + 1, centre[1]});
		int n = ChartPickTask.count;
		assertTrue(AppState.display.lines[1], n >= 3 && AppState.display.lines[1].startsWith("(1/" + n + ") "));

		// a step, then a small pan over the same objects: the picks and the step are kept
		click(R.id.menu_button_right_arrow);
		String second = AppState.display.lines[1];
		moveTo(t, new float[] {centre[0] + 6, centre[1] + 4});
		moveTo(t, new float[] {centre[0] + 7, centre[1] + 4});
		assertEquals(second, AppState.display.lines[1]);
		assertEquals("2/" + n, AppState.display.caption);
		view.dispatchTouchEvent(event(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, centre));

		// cruise off: panning no longer picks
		click(R.id.menu_button_cruise);
		assertFalse(AppState.cruiseOn);
		t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, centre));
		view.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_MOVE, from));
		// Checked at once, without waiting: with cruise off, the move has not started a query.
		assertNull(MainMapFragment.queryTask);
		view.dispatchTouchEvent(event(t, t + 100, MotionEvent.ACTION_UP, from));
	}

	@Test
	public void withBoundsShownATapPicksTheCatalogBoxAndTwoSelectedChartsAreRefused() throws Exception {
		// Rows are cell, title, south, west, north, east, as the bounds line below shows.
		openCell(new String[] {"TEST0001", "Test cell one", "42.33", "-71.07", "42.37", "-71.03"},
				new String[] {"TEST0002", "Test cell two", "42.355", "-71.045", "42.40", "-71.00"});
		// The light at 42.35, -71.05 lies inside box one only; box two starts at 42.355 N.
		doubleTap(screenOf(S57TestFiles.LIGHT_LAT, S57TestFiles.LIGHT_LON));
		// Charts > Search catalog > Select charts in view: both boxes are selected and shown
		chartsMenu(R.id.mm_charts_searchCat);
		ChartMenusTest.tap(ShadowPopupMenu.getLatestPopupMenu(), R.id.mm_charts_selectWithinView);
		assertEquals(MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value, AppState.boundsMode);
		chartsMenu(R.id.mm_charts_chartInfo);
		assertEquals("You selected 2 charts.\nYou must select only one", ChartMenusTest.message());
		assertNull(MainMapFragment.queryPopup);

		// a tap inside the first box only shows its title, cell, area and bounds
		doubleTap(screenOf(42.34, -71.06));
		assertEquals("Test cell one", AppState.display.lines[1]);
		assertEquals(" TEST0001  N=42.37  S=42.33  W=-71.07  E=-71.03", AppState.display.lines[2]);
		assertTrue(AppState.display.label, AppState.display.label.startsWith("Test cell one\nchart: TEST0001  ("));
		// firstIndex 0 is the first catalog row, TEST0001.
		assertEquals(0, ChartCatalogManager.firstIndex);
	}

	@Test
	public void aPickedTideStationIsTheSelectedTide() {
		// a tide station pick keeps its station in tideIndex; the buoy slot stays 0
		PickResult[] kept = ChartPickTask.results, picks = new PickResult[20];
		// Every slot holds tide 3, but with count 1 only the first counts as a pick.
		for (int i = 0; i < picks.length; i++) {
			picks[i] = new PickResult();
			picks[i].tideIndex = 3;
		}
		ChartPickTask.results = picks;
		ChartPickTask.count = 1;
		assertTrue(ChartPickTask.isSelectedTide(3));
		assertFalse(ChartPickTask.isSelectedTide(0));
		// results is static, so the earlier array is put back for later tests.
		ChartPickTask.results = kept;
	}
}
