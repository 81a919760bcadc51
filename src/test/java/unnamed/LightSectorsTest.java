package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;

import com.welvanix.android.chart57app.AppStartTest;
import com.welvanix.android.chart57app.main1_activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The render thread draws the light sectors of the lights overview and shades depths by the safety contour. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class LightSectorsTest {
	static final int W = 480, H = 800;
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	ChartView view;

	@After
	public void stop() throws Exception {
		LightsOverlay.lightsOn = LightsOverlay.varyRadius = false;
		AppSettings.safetyContourMeters = 2f;
		if (view == null || view.renderThread == null) return;
		view.onSurfaceTextureDestroyed(null);
		view.renderThread.join(3000);
		assertFalse(view.renderThread.isAlive());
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
		GlRecorder.reset();
		ChartCatalogManager.cacheCount = 0;
		ChartCatalogManager.chartScales = null;
		ChartCatalogManager.chartStates = null;
		AppStartTest.agreed();
		view = main1_activity.chartView;
		// The test cell plus a red sector light (bearings 45 to 135 from seaward, 5 nautical miles)
		// on the same node as its all-round "Test Light".
		ByteArrayOutputStream cell = new ByteArrayOutputStream();
		cell.writeBytes(S57TestFiles.cell("TEST0001"));
		cell.writeBytes(S57TestFiles.feature(16, 7, 1, 75, new S57TestFiles.F().b2(75).ut("3").b2(136).ut("45")
				.b2(137).ut("135").b2(178).ut("5").end(), 110, 1, 255));
		File dir = tmp.newFolder();
		S57TestFiles.write(new File(dir, "TEST0001/TEST0001.000"), cell.toByteArray());
		AppSettings.chartDirPath = dir.getPath();
		assertEquals(1, ChartCatalogManager.loadChartFolder(dir + "/TEST0001/TEST0001.000"));
		AppSettings.safetyContourMeters = 2f;
		AppSettings.mapColorMode = DepthShading.PaletteType.FOUR_COLOR.code;
		ChartView.zoom = 60; ChartView.rotation = 0; ChartView.originX = ChartView.originY = 0;
		ChartView.offsetX = -S57TestFiles.LIGHT_LON; ChartView.offsetY = -MercatorRenderer.toMercatorY(S57TestFiles.LIGHT_LAT);
		view.onSurfaceTextureAvailable(new SurfaceTexture(0), W, H);
		List<GlRecorder.Draw> off = ChartViewTest.frame();

		LightsOverlay.lightsOn = true;
		Map<Integer, float[]> lights = newLines(ChartViewTest.frame(), off);
		assertEquals(2, lights.size());
		// The all-round "Test Light" is a 20 dp circle around the light at the view's centre. The
		// sector of bearings 45 to 135 from seaward lies west of it, from south-west to north-west.
		float r = (float) (20 * AppState.density / (W / 2.0)), aspect = (float) W / H;
		assertArrayEquals(new float[] {-r, r, -r * aspect, r * aspect}, box(lights, false), 0.01f);
		assertArrayEquals(new float[] {-r, -0.71f * r, -0.71f * r * aspect, 0.71f * r * aspect}, box(lights, true), 0.01f);

		// Vary radius: the sector reaches 20 % of its 5 nautical miles; the light without range keeps 20 dp.
		LightsOverlay.varyRadius = true;
		LightsOverlay.lightsPercent = 20;
		lights = newLines(ChartViewTest.frame(), off);
		float mile = (float) (1852 / (111319.49 * AppState.lonScale) / ((AppState.viewRight - AppState.viewLeft) / 2));
		assertArrayEquals(new float[] {-r, r, -r * aspect, r * aspect}, box(lights, false), 0.01f);
		assertArrayEquals(new float[] {-mile, -0.71f * mile, -0.71f * mile * aspect, 0.71f * mile * aspect}, box(lights, true), 0.01f);

		// Depth areas shallower than the safety contour are shaded shallow: the 5 m area only once
		// the contour is deeper.
		float[] shallow = {0.66f, 0.82f, 0.96f};
		assertFalse(hasFill(off, shallow));
		AppSettings.safetyContourMeters = 10f;
		assertTrue(hasFill(ChartViewTest.frame(), shallow));
	}
}
