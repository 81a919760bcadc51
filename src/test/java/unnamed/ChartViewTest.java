package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.welvanix.android.chart57app.AppStartTest;
import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The chart view after Agree, its render thread started as the surface callback does: where the loaded
 * test cell lands in a frame, pan, fling, pinch and twist, bounds colours, display options, light sectors
 * and depth shading by the safety contour, the terrain popup's view buttons and the stop flag. Frames are read with the GlRecorder shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class ChartViewTest {
	static final int W = 480, H = 800;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ChartView view;

	@Before
	public void agreeAndShowTheChart() throws Exception {
		GlRecorder.reset();
		InertiaTask.cancelCurrent();
		ChartView.zoomAnimateTask = null;
		ChartView.pinchDisabled = MapOptionsPopup.dismissButtonShown = false;
		MapSwitches.snapEnabled = MapSwitches.basemapShown = false;
		PickMarker.visible = false;
		ChartCatalogManager.cacheCount = 0;
		ChartCatalogManager.catalogs = null;
		AppStartTest.agreed();
		AppStartTest.waitFor(() -> ChartCatalogManager.catalogs != null);
		main1_activity.trackingActive = false;
		AppState.boundsMode = (byte) MainMapFragment.ButtonState.BOUNDS_OFF.value;
		AppSettings.gridIsDisplayed = AppSettings.showGraphicalScale = AppSettings.labelsTurnedOn = false;
		AppSettings.tintEffectOn = AppSettings.doMask = false;
		AppSettings.mapColorMode = DepthShading.PaletteType.FOUR_COLOR.code;
		AppSettings.safetyContourMeters = 2f;
		// centred on the test light, north up, about 0.08 degrees across
		ChartView.zoom = 60;
		ChartView.rotation = ChartView.originX = ChartView.originY = 0;
		ChartView.offsetX = -S57TestFiles.LIGHT_LON;
		ChartView.offsetY = -MercatorRenderer.toMercatorY(S57TestFiles.LIGHT_LAT);
		view = main1_activity.chartView;
		view.onSurfaceTextureAvailable(new SurfaceTexture(0), W, H);
	}

	@After
	public void destroyingTheSurfaceEndsTheThread() throws Exception {
		LightsOverlay.lightsOn = LightsOverlay.varyRadius = false;
		view.onSurfaceTextureDestroyed(null);
		view.renderThread.join(2000);
		assertFalse(view.renderThread.isAlive());
	}

	void loadCell() throws Exception {
		loadCell(S57TestFiles.cell("TEST0001"));
	}

	void loadCell(byte[] cell) throws Exception {
		File dir = tmp.newFolder();
		S57TestFiles.write(new File(dir, "TEST0001/TEST0001.000"), cell);
		AppSettings.chartDirPath = dir.getPath();
		assertEquals(1, ChartCatalogManager.loadChartFile(dir + "/TEST0001/TEST0001.000"));
	}

	/** The draws of a frame that started after the call (the one after the next, so its view was read after the call). */
	static List<GlRecorder.Draw> frame() throws Exception {
		int first = GlRecorder.frameCount();
		// The recorded frame "first" may still be drawing when this is called, so frame first + 1
		// is the earliest that surely began after it; waiting until first + 3 has begun guarantees
		// first + 1 has finished.
		for (int i = 0; i < 1000 && GlRecorder.frameCount() < first + 3; i++) {
			AppState.needsRedraw = true;
			main1_activity.signalWaiters();
			Thread.sleep(5);
		}
		assertTrue("no frame", GlRecorder.frameCount() >= first + 3);
		// Returns first + 1, not the newest frame, so its draws are complete.
		return GlRecorder.frame(first + 1);
	}

	/** Screen box of a draw in pixels: left, right, top, bottom (y down). */
	static double[] px(GlRecorder.Draw d) {
		// Maps GL clip space (-1..1) to pixels with y flipped: x = -1 is 0 and x = 1 is W, and
		// maxY = 1 is the top row 0.
		return new double[] {(d.minX() + 1) * W / 2, (d.maxX() + 1) * W / 2, (1 - d.maxY()) * H / 2, (1 - d.minY()) * H / 2};
	}

	static double[] centre(GlRecorder.Draw d) {
		double[] p = px(d);
		return new double[] {(p[0] + p[1]) / 2, (p[2] + p[3]) / 2};
	}

	/** Screen position of a point while the view is north up and centred on the light. */
	static double[] at(double lat, double lon) {
		// Pixels per unit of longitude or Mercator y, from the last frame's view width; valid only
		// while the view is north up and centred on the light.
		double k = W / (AppState.viewRight - AppState.viewLeft);
		return new double[] {W / 2.0 + (lon - S57TestFiles.LIGHT_LON) * k,
				H / 2.0 - (MercatorRenderer.toMercatorY(lat) - MercatorRenderer.toMercatorY(S57TestFiles.LIGHT_LAT)) * k};
	}

	static List<GlRecorder.Draw> select(List<GlRecorder.Draw> frame, Predicate<GlRecorder.Draw> p) {
		List<GlRecorder.Draw> r = new ArrayList<>();
		for (GlRecorder.Draw d : frame)
			if (p.test(d)) r.add(d);
		return r;
	}

	/** The colour passes of the area fills near the screen (stencil-tested quads). */
	static List<GlRecorder.Draw> fills(List<GlRecorder.Draw> frame) {
		// GLES mode 6 is GL_TRIANGLE_FAN. A 4-vertex fan with a stencil test that is not the
		// stencil-writing pass is an area's colour pass; quads reaching past ±3 lie far off screen
		// and are skipped.
		return select(frame, d -> d.stencilTest && !d.stencilPass && d.mode == 6 && d.count == 4 && d.minX() > -3 && d.maxX() < 3);
	}

	/** Box around the draws that lie wholly within the box b (grown by 2 px), or null. */
	static double[] within(List<GlRecorder.Draw> frame, double[] b) {
		double[] u = null;
		for (GlRecorder.Draw d : frame) {
			double[] p = px(d);
			// Skips any draw poking more than 2 px outside b on any side.
			if (p[0] < b[0] - 2 || p[1] > b[1] + 2 || p[2] < b[2] - 2 || p[3] > b[3] + 2) continue;
			u = u == null ? p : new double[] {Math.min(u[0], p[0]), Math.max(u[1], p[1]), Math.min(u[2], p[2]), Math.max(u[3], p[3])};
		}
		return u;
	}

	static double[] cellBox() {
		double[] nw = at(S57TestFiles.NORTH, S57TestFiles.WEST), se = at(S57TestFiles.SOUTH, S57TestFiles.EAST);
		return new double[] {nw[0], se[0], nw[1], se[1]};
	}

	static double[] coastBox() {
		double[] w = at(42.36, -71.06), top = at(42.365, -71.05), e = at(42.36, -71.04);
		return new double[] {w[0], e[0], top[1], w[1]};
	}

	static void assertBox(double[] expected, double[] actual, double tolerance) {
		assertNotNull("nothing drawn there", actual);
		for (int i = 0; i < 4; i++)
			assertEquals("side " + i, expected[i], actual[i], tolerance);
	}

	static void touch(int action, float... xy) {
		main1_activity.chartView.onTouchEvent(event(action, xy));
	}

	static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers down at ab, moved to cd, lifted. */
	static void twoFingers(float[] ab, float[] cd) {
		// Puts pointer index 1 into the action, so the POINTER_DOWN and POINTER_UP below concern
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, ab[0], ab[1]);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, ab);
		touch(MotionEvent.ACTION_MOVE, ab);
		touch(MotionEvent.ACTION_MOVE, cd);
		touch(MotionEvent.ACTION_POINTER_UP | second, cd);
		touch(MotionEvent.ACTION_UP, cd[0], cd[1]);
	}

	@Test
	public void loadedCellIsDrawnWhereItsCoordinatesSay() throws Exception {
		loadCell();
		List<GlRecorder.Draw> f = frame();
		// areas: the depth areas' fills cover the cell's square
		assertFalse(fills(f).isEmpty());
		for (GlRecorder.Draw d : fills(f))
			assertBox(cellBox(), px(d), 1);
		// line: the coastline runs from lon -71.06 over 42.365 N to -71.04, 2 px wide
		assertBox(coastBox(), within(f, coastBox()), 1.5);
		// points: the light's 16 px symbol on the centre; each sounding's digits start at its position
		double[] light = at(S57TestFiles.LIGHT_LAT, S57TestFiles.LIGHT_LON);
		double[] symbol = {light[0] - 8, light[0] + 8, light[1] - 8, light[1] + 8};
		assertBox(symbol, within(f, symbol), 0.5);
		for (double[] sounding : new double[][] {at(42.34, -71.06), at(42.345, -71.055)})
			assertFalse(select(f, d -> Math.abs(px(d)[0] - sounding[0]) < 1 && Math.abs(centre(d)[1] - sounding[1]) < 1).isEmpty());
		// the view it was drawn in is what the pick and search tasks read
		assertTrue(ChartView.frameMatricesReady);
		assertEquals(S57TestFiles.LIGHT_LON, AppState.offsetX, 1e-9);
		assertEquals(AppState.viewWest, AppState.viewLeft, 0);
		assertEquals(S57TestFiles.LIGHT_LON, (AppState.viewLeft + AppState.viewRight) / 2, 1e-9);
	}

	@Test
	public void dragMovesTheChartWithTheFingerAndAFlingCarriesOn() throws Exception {
		loadCell();
		ChartView.rotation = 30;
		double[] before = centre(fills(frame()).get(0));
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 140);
		double[] after = centre(fills(frame()).get(0));
		// The drag of (60, 40) px moves the chart by exactly that on screen, although the view is
		// rotated by 30.
		assertEquals(60, after[0] - before[0], 0.5);
		assertEquals(40, after[1] - before[1], 0.5);
		// lifted while moving: the chart glides on the same way for a moment
		Thread.sleep(250);
		touch(MotionEvent.ACTION_UP, 160, 140);
		Thread.sleep(800);
		double[] glided = centre(fills(frame()).get(0));
		// Projection of the glide onto the drag direction: |(60, 40)| is about 72.1, so this asks
		// for more than about 5 px of travel along the drag.
		assertTrue((glided[0] - after[0]) * 60 + (glided[1] - after[1]) * 40 > 5 * 72);
		// Lets the glide finish so it cannot move the view in a later test.
		AppStartTest.waitFor(InertiaTask::isIdle);
	}

	@Test
	public void pinchZoomsAboutThePointBetweenTheFingers() throws Exception {
		loadCell();
		double[] before = px(fills(frame()).get(0));
		// fingers 100 px apart, the first drawn out to 200 px: zoom grows by 100 * 0.012 * 0.18, about
		// the point between the fingers, (140, 300)
		twoFingers(new float[] {140, 300, 240, 300}, new float[] {40, 300, 240, 300});
		double[] after = px(fills(frame()).get(0));
		// 1 + 100 * 0.012 * 0.18 = 1.216; each side of the box moves away from the fixed point by
		// this factor.
		double factor = 1 + 100 * 0.012 * 0.18;
		assertEquals(factor * (before[1] - before[0]), after[1] - after[0], 0.5);
		assertEquals(140 + factor * (before[0] - 140), after[0], 0.5);
		assertEquals(300 + factor * (before[2] - 300), after[2], 0.5);
		// both fingers drawn apart by 50 px, their midpoint (190, 300) still: the same zoom about it
		twoFingers(new float[] {140, 300, 240, 300}, new float[] {90, 300, 290, 300});
		double[] symmetric = px(fills(frame()).get(0));
		assertEquals(factor * (after[1] - after[0]), symmetric[1] - symmetric[0], 0.5);
		assertEquals(190 + factor * (after[0] - 190), symmetric[0], 0.5);
	}

	@Test
	public void boundsColoursFollowTheLoadState() throws Exception {
		// catalog charts side by side (west, east, north, south): on disk, not loaded, failed,
		// on disk and flagged, loaded
		int[] states = {2, 1, 5, -2, 3};
		float[][] colours = {BoundsRenderer.colorOnDisk, BoundsRenderer.colorNotLoaded, BoundsRenderer.colorFailed, BoundsRenderer.colorFlagged, null};
		// Four floats per chart: west, east, north, south.
		ChartCatalogManager.catalogBounds = new float[4 * states.length];
		ChartCatalogManager.chartStates = new byte[states.length];
		for (int i = 0; i < states.length; i++) {
			// Boxes 0.006 degrees wide, 0.008 apart, so neighbours leave a 0.002 degree gap and
			// match only their own outline.
			float west = -71.07f + 0.008f * i;
			System.arraycopy(new float[] {west, west + 0.006f, 42.36f, 42.34f}, 0, ChartCatalogManager.catalogBounds, 4 * i, 4);
			ChartCatalogManager.chartStates[i] = (byte) states[i];
		}
		AppState.boundsMode = (byte) MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value;
		List<GlRecorder.Draw> f = frame();
		for (int i = 0; i < states.length; i++) {
			// at() gives x from the longitude alone and y from the latitude alone, so 0 fills the
			// unused coordinate.
			double[] box = {at(0, -71.07 + 0.008 * i)[0], at(0, -71.064 + 0.008 * i)[0], at(42.36, 0)[1], at(42.34, 0)[1]};
			// GLES mode 3 is GL_LINE_STRIP; 5 vertices trace a closed rectangle, found by its left
			// and bottom edges.
			List<GlRecorder.Draw> outline = select(f, d -> d.mode == 3 && d.count == 5 && Math.abs(px(d)[0] - box[0]) < 1 && Math.abs(px(d)[3] - box[3]) < 1);
			if (colours[i] == null) {
				assertTrue("a loaded chart has no box", outline.isEmpty());
				continue;
			}
			assertEquals(1, outline.size());
			assertBox(box, px(outline.get(0)), 1);
			assertEquals(Arrays.toString(colours[i]), Arrays.toString(outline.get(0).color));
		}
	}

	@Test
	public void displayOptionsTakeEffectOnTheNextFrame() throws Exception {
		loadCell();
		List<GlRecorder.Draw> plain = frame();
		AppSettings.gridIsDisplayed = AppSettings.showGraphicalScale = AppSettings.labelsTurnedOn = true;
		AppSettings.tintEffectOn = AppSettings.doMask = true;
		AppSettings.mapColorMode = DepthShading.PaletteType.TWO_COLOR.code;
		main1_activity.signalWaiters();
		List<GlRecorder.Draw> all = frame();
		double[] light = at(S57TestFiles.LIGHT_LAT, S57TestFiles.LIGHT_LON);
		Predicate<GlRecorder.Draw> gridLine = d -> d.minY() <= -0.99 && d.maxY() >= 0.99 && d.maxX() - d.minX() < 0.02;
		Predicate<GlRecorder.Draw> label = d -> px(d)[0] > light[0] + 8 && px(d)[3] - px(d)[2] < 30 && Math.abs(centre(d)[1] - light[1]) < 2;
		// The tint is a translucent (alpha below 1) quad lined up with the cell's west edge.
		Predicate<GlRecorder.Draw> tint = d -> d.color != null && d.color[3] < 1 && d.count == 4 && Math.abs(px(d)[0] - cellBox()[0]) < 1;
		Predicate<GlRecorder.Draw> scaleBar = d -> px(d)[0] > 0 && px(d)[1] < W / 2 && px(d)[2] > H * 0.85 && px(d)[3] < H;
		for (Predicate<GlRecorder.Draw> p : List.of(gridLine, label, tint, scaleBar)) {
			assertTrue(select(plain, p).isEmpty());
			assertFalse(select(all, p).isEmpty());
		}
		// less shoreline detail drops the coastline; the two-colour palette recolours the depth areas
		assertNotNull(within(plain, coastBox()));
		// Tint and label draws can fall inside the coast box, so they are left out before checking
		// that the coastline is gone.
		assertNull(within(select(all, d -> !tint.test(d) && !label.test(d)), coastBox()));
		HashSet<String> four = new HashSet<>(), two = new HashSet<>();
		fills(plain).forEach(d -> four.add(Arrays.toString(d.color)));
		fills(all).forEach(d -> two.add(Arrays.toString(d.color)));
		assertNotEquals(four, two);
	}

	/**
	 * The box (minX, maxX, minY, maxY) of the draws of each texture that the other frame does not use;
	 * the light sector lines carry their colour in their texture, so only those without a colour uniform.
	 */
	static Map<Integer, float[]> newLines(List<GlRecorder.Draw> frame, List<GlRecorder.Draw> other) {
		Set<Integer> known = new HashSet<>();
		for (GlRecorder.Draw d : other) known.add(d.texture);
		Map<Integer, float[]> boxes = new HashMap<>();
		for (GlRecorder.Draw d : frame)
			if (!known.contains(d.texture) && d.color == null) {
				// Starts inverted, with 9 beyond the ±1 of the screen, so the first draw of a
				// texture sets every side.
				float[] box = boxes.computeIfAbsent(d.texture, t -> new float[] {9, -9, 9, -9});
				box[0] = Math.min(box[0], d.minX());
				box[1] = Math.max(box[1], d.maxX());
				box[2] = Math.min(box[2], d.minY());
				box[3] = Math.max(box[3], d.maxY());
			}
		return boxes;
	}

	/** The box of the light that lies west of the light's position (the sector); the other is the circle. */
	static float[] box(Map<Integer, float[]> boxes, boolean sector) {
		// The light is at the view's centre, x = 0, so a box ending left of 0 is the sector.
		for (float[] box : boxes.values())
			if ((box[1] < 0) == sector)
				return box;
		throw new AssertionError("no " + (sector ? "sector" : "circle"));
	}

	static boolean hasFill(List<GlRecorder.Draw> frame, float[] color) {
		for (GlRecorder.Draw d : frame)
			if (d.color != null && !d.stencilPass && Math.abs(d.color[0] - color[0]) < 1e-3 && Math.abs(d.color[1] - color[1]) < 1e-3
					&& Math.abs(d.color[2] - color[2]) < 1e-3)
				return true;
		return false;
	}

	@Test
	public void lightSectorsAndDepthShadingFollowTheSettings() throws Exception {
		// The test cell plus a red sector light (bearings 45 to 135 from seaward, 5 nautical miles)
		// on the same node as its all-round "Test Light".
		ByteArrayOutputStream cell = new ByteArrayOutputStream();
		cell.writeBytes(S57TestFiles.cell("TEST0001"));
		cell.writeBytes(S57TestFiles.feature(16, 7, 1, 75, new S57TestFiles.F().b2(75).ut("3").b2(136).ut("45")
				.b2(137).ut("135").b2(178).ut("5").end(), 110, 1, 255));
		loadCell(cell.toByteArray());
		List<GlRecorder.Draw> off = frame();

		LightsOverlay.lightsOn = true;
		Map<Integer, float[]> lights = newLines(frame(), off);
		assertEquals(2, lights.size());
		// The all-round "Test Light" is a 20 dp circle around the light at the view's centre. The
		// sector of bearings 45 to 135 from seaward lies west of it, from south-west to north-west.
		float r = (float) (20 * AppState.density / (W / 2.0)), aspect = (float) W / H;
		// The y extent is scaled by W / H because clip space is stretched to the portrait screen.
		assertArrayEquals(new float[] {-r, r, -r * aspect, r * aspect}, box(lights, false), 0.01f);
		// Sectors are given as bearings from seaward, so from the light they point 225 to 315:
		// south-west through west to north-west. 0.71 is about cos 45, the x of the sector's ends
		// and the y half-height.
		assertArrayEquals(new float[] {-r, -0.71f * r, -0.71f * r * aspect, 0.71f * r * aspect}, box(lights, true), 0.01f);

		// Vary radius: the sector reaches 20 % of its 5 nautical miles; the light without range keeps 20 dp.
		LightsOverlay.varyRadius = true;
		LightsOverlay.lightsPercent = 20;
		lights = newLines(frame(), off);
		// One nautical mile (1852 m) in clip-space x: 111319.49 m per degree of longitude times
		// lonScale, over the half view width in degrees. 20 % of 5 nm is 1 nm.
		float mile = (float) (1852 / (111319.49 * AppState.lonScale) / ((AppState.viewRight - AppState.viewLeft) / 2));
		assertArrayEquals(new float[] {-r, r, -r * aspect, r * aspect}, box(lights, false), 0.01f);
		assertArrayEquals(new float[] {-mile, -0.71f * mile, -0.71f * mile * aspect, 0.71f * mile * aspect}, box(lights, true), 0.01f);

		// Depth areas shallower than the safety contour are shaded shallow: the 5 m area only once
		// the contour is deeper.
		float[] shallow = {0.66f, 0.82f, 0.96f};
		assertFalse(hasFill(off, shallow));
		AppSettings.safetyContourMeters = 10f;
		assertTrue(hasFill(frame(), shallow));
	}

	/** Opens the terrain popup from its status icon and presses one of its buttons. */
	static void press(int buttonId) {
		main1_activity.chartView.getRootView().findViewById(R.id.status_terrain1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void terrainButtonsTurnToNorthAndLockTheTwist() throws Exception {
		ChartView.rotation = 40;
		press(R.id.reset_to_north);
		assertEquals(0, ChartView.rotation, 0);
		frame();
		assertEquals(0, AppState.rotationDeg, 0);
		// two fingers turning about each other turn the chart, unless rotation is locked
		float[] start = {140, 400, 340, 400}, turned = {140, 450, 340, 390};
		press(R.id.lockUserRotation);
		assertTrue(ChartView.pinchDisabled);
		twoFingers(start, turned);
		assertEquals(0, ChartView.rotation, 0);
		press(R.id.lockUserRotation);
		twoFingers(start, turned);
		assertEquals(7.5, ChartView.rotation, 1e-9);
	}

	@Test
	public void zoomButtonsFitTheChartsAndShowItsCompilationScale() throws Exception {
		loadCell();
		ChartView.offsetX = ChartView.offsetY = 0;
		ChartView.zoom = 1;
		frame();
		// zoom to limits: the loaded chart fills the view's width around its centre
		press(R.id.zoom_to_limits);
		double[] box = px(fills(frame()).get(0));
		assertBox(new double[] {0, W, box[2], box[3]}, box, 1);
		assertEquals(H / 2.0, (box[2] + box[3]) / 2, 1);
		// zoom to CSCL: the view's scale becomes the chart's 1:20,000
		assertEquals(20000, AppState.zoomDivisor);
		press(R.id.zoom_to_cscl);
		AppStartTest.waitFor(() -> ChartView.zoomAnimateTask == null && Math.abs(AppState.displayScale / 20000 - 1) < 0.01);
		// Runs the main looper for about 750 ms so any animation steps posted there still get
		// done.
		for (int i = 0; i < 30; i++) {
			AppStartTest.idle();
			Thread.sleep(25);
		}
		AppStartTest.waitFor(() -> ChartView.zoomAnimateTask == null);
		frame();
		assertEquals(20000, AppState.displayScale, 200);
	}

	@Test
	public void aSectorArcHasItsBoundsAndNeedsRoomForTheWedge() {
		// north to east, 1 km around the point, closed through the centre: 4 arc points and 2 wedge points
		Bounds b = new Bounds();
		// 4 arc points plus 2 wedge points of 3 floats each need 18 floats; with 12 the arc is
		// refused and 0 is returned.
		assertEquals(0, GeometryUtils.buildArc(0, 90, -71.04, 42.34, 1000, new float[4 * 3], 2, b));
		assertEquals(6, GeometryUtils.buildArc(0, 90, -71.04, 42.34, 1000, new float[6 * 3], 2, b));
		// 1000 m in degrees of latitude, about 0.008993, on a sphere of radius 6371009 m;
		// longitude needs that divided by cos(latitude).
		double lat = 1000 / (6371009 * Math.PI / 180);
		assertArrayEquals(new double[] {-71.04, 42.34, -71.04 + lat / Math.cos(Math.toRadians(42.34)), 42.34 + lat},
				new double[] {b.minX, b.minY, b.maxX, b.maxY}, 1e-4);
	}

	@Test
	public void followingAFixWestOverThePrimeMeridianPansTheShortWay() {
		// from 1 E to 25 W: the view's offset (the negated longitude) goes from -1 to 25
		AppSettings.mapOrientation = (char) LocationFragment.MapOrientation.DEFAULT.value;
		ChartView.offsetX = -1;
		LocationFragment.prevLongitude = 1;
		LocationFragment.prevLatitude = -ChartView.offsetY;
		// 26 degrees west is the short way; the 334 degrees eastward would not end at 25.
		new HeadingAnimateTask(-25, -ChartView.offsetY, 0, 1).doInBackground(null);
		assertEquals(25, ChartView.offsetX, 1e-9);
	}

	/**
	 * The first frame sets the visible height that getVisibleHeight returns below.
	 */
	@Test
	public void aPanelPinchRestsWithTheFingersAndFitTogglesBackToFullSize() throws Exception {
		frame(); // the visible height the panel keeps to
		android.view.View panel = new android.view.View(main1_activity.appContext);
		panel.layout(0, 0, 200, 400);
		ViewState state = new ViewState();
		ZoomTouchListener listener = new ZoomTouchListener(state);
		listener.onTouch(panel, event(MotionEvent.ACTION_DOWN, 50, 100));
		listener.onTouch(panel, event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 100, 150, 100));
		listener.onTouch(panel, event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		float zoomed = state.scale;
		assertTrue(zoomed > 1);
		// the fingers rest: more moves at the same place leave the scale
		listener.onTouch(panel, event(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		assertEquals(zoomed, state.scale, 1e-6);
		// a panel twice the screen, already fitted at half size: fit goes back to 1:1
		panel.layout(0, 0, 2 * AppState.screenWidth, (int) (2 * MainMapFragment.getVisibleHeight()));
		state.scale = 0.5f;
		ZoomTouchListener.animateToFit(panel, state);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals(1, state.scale, 0);
	}

	@Test
	public void soundingDigitsAreSampledSharpAsTheirMaterialAsks() throws Exception {
		loadCell();
		List<GlRecorder.Draw> f = frame();
		double[] s = at(42.34, -71.06);
		List<GlRecorder.Draw> digits = select(f, d -> Math.abs(px(d)[0] - s[0]) < 1 && Math.abs(centre(d)[1] - s[1]) < 1);
		assertFalse(digits.isEmpty());
		assertEquals(android.opengl.GLES20.GL_NEAREST, (int) GlRecorder.minFilter(digits.get(0).texture));
	}

	@Test
	public void aPolarShapeTextEndingInABlankLineAndAnOverlayWithoutThreadAreDrawnSafely() throws Exception {
		frame();
		// The render thread is stopped first so the recorder's last draw is the one made by
		// drawFeatures below.
		view.renderThread.stopRequested = true;
		view.renderThread.join(2000);
		// a land square from 80 N to the pole: its top is held at 85 N
		java.nio.ByteBuffer shp = java.nio.ByteBuffer.allocate(236).order(java.nio.ByteOrder.BIG_ENDIAN).putInt(104, 64);
		// One part of 5 points, the ring closing on its first point.
		shp.order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(144, 1).putInt(148, 5);
		double[] ring = {0, 80, 10, 80, 10, 90, 0, 90, 0, 80};
		for (int i = 0; i < ring.length; i++) shp.putDouble(156 + 8 * i, ring[i]);
		float[] identity = new float[16];
		android.opengl.Matrix.setIdentityM(identity, 0);
		MercatorRenderer.drawFeatures(shp.array(), identity, new MapMaterial(false, 1f, MapMaterial.ShaderKind.SOLID_COLOR_ANY), 0);
		List<GlRecorder.Draw> all = GlRecorder.draws();
		assertEquals(MercatorRenderer.toMercatorY(85.0), all.get(all.size() - 1).maxY(), 1e-3);
		// "ab", then two line breaks: all drawn, nothing left over
		assertEquals(0, new TextRenderer().drawFitted(identity, FontLoader.FontId.arial44.code, "ab\n\n", new float[3], 1, 0));
		// a size change reaches the overlay, whose thread never started
		main1_activity.chartOverlay.onSurfaceTextureSizeChanged(new SurfaceTexture(0), W, H);
	}

	@Test
	public void stopFlagAloneEndsTheThread() throws Exception {
		frame();
		// as onPause does: the flag without a signal
		view.renderThread.stopRequested = true;
		// No signalWaiters here: the thread has to notice the flag by itself within 500 ms.
		view.renderThread.join(500);
		assertFalse(view.renderThread.isAlive());
	}
}
