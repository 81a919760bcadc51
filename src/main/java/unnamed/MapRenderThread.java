package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The chart view's GL thread. It owns an EGL14 context on the view's SurfaceTexture and, each time
 * it is woken, draws one frame from the view state in ChartView and AppState: the world land, the
 * catalog chart bounds, the loaded charts, the grid, the graphical scale and the GPS and pick
 * markers. It then publishes the frame's matrices and view edges for the pick, search and animation
 * tasks. World x is longitude and world y Mercator Y, both in degrees.
 */
public final class MapRenderThread extends Thread
{
	/** Surface width and height in pixels, and whether they changed since the last frame. */
	public volatile int pendingWidth;
	/**
	 * Only read after redrawRequested is seen, when drawFrame starts.
	 */
	public volatile int pendingHeight;
	public volatile boolean redrawRequested;
	/**
	 * Checked under renderLock both before waiting and after, so a stop ends the loop at the next
	 * pass.
	 */
	public volatile boolean stopRequested;
	/** The one lock and condition that ChartView and main1_activity.signalWaiters wake the thread with. */
	public final ReentrantLock renderLock = new ReentrantLock();
	public final Condition renderCondition = renderLock.newCondition();
	/** Published as soon as it exists, so the overlay view can share it. */
	public volatile EGLContext eglContext;

	private final SurfaceTexture surfaceTexture;
	private EGLDisplay eglDisplay;
	private EGLSurface eglSurface;

	/**
	 * Stays null if loading fails; the land is then not drawn.
	 */
	private byte[] worldLand;
	private MapMaterial landMaterial, boundsMaterial, areaMaterial, coastMaterial, lineMaterial, gridMaterial;
	private MapMaterial symbolMaterial, buoyMaterial, soundingMaterial, scaleMaterial, gpsMaterial, pickMaterial;
	/** Light sector lines: magenta, red, green and yellow. */
	private MapMaterial[] lightMaterials;
	private BoundsRenderer boundsRenderer;
	private PolylineRenderer polylineRenderer;
	private ShadowQuadDrawer quadDrawer;
	private DigitLabelRenderer digitRenderer;
	private TextRenderer textRenderer;
	private final HsvToRgb hsv = new HsvToRgb();

	/**
	 * Reused every frame and only touched on this thread.
	 */
	private final double[] projection = new double[16], view = new double[16], rotationMatrix = new double[16];
	private final double[] screenMatrix = new double[16], basemapMatrix = new double[16], mapMatrix = new double[16];
	private final double[] chartMatrix = new double[16];
	private final float[] screenMvp = new float[16], basemapMvp = new float[16], mapMvp = new float[16];
	private final float[] chartMvp = new float[16];
	private final double[] corner = new double[2];
	/**
	 * Only x and y of both points are written; entries 2 and 5 stay 0 as z.
	 */
	private final float[] segment = new float[6];
	private final float[] textOrigin = new float[3];
	/**
	 * 4 vertices * 3 floats * 4 bytes = 48 bytes, direct, so GL can read it.
	 */
	private final FloatBuffer quadBuffer = ByteBuffer.allocateDirect(4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

	/** View of the frame being drawn: centre, visible size (world units) and world units per pixel. */
	private double centerX, centerY, viewWidth, viewHeight, unitsPerPixel;
	private int surfaceWidth, surfaceHeight;

	/**
	 * Keyed by identity, so a replaced Feature is rebuilt even with equal content. Charts gone
	 * from the catalog drop out each frame.
	 */
	private IdentityHashMap<Feature, ChartGeometry> geometries = new IdentityHashMap<>();
	private int geometryColorMode = -1;
	private float geometrySafetyContour = -1f;

	// Plain day colours: land, drying, the depth bands from shallow to deep, and the sea.
	private static final float[] LAND = {0.79f, 0.73f, 0.53f, 1f};
	private static final float[] DRYING = {0.58f, 0.71f, 0.52f, 1f};
	private static final float[] VERY_SHALLOW = {0.51f, 0.71f, 0.93f, 1f};
	private static final float[] SHALLOW = {0.66f, 0.82f, 0.96f, 1f};
	private static final float[] MEDIUM = {0.81f, 0.9f, 0.98f, 1f};
	private static final float[] DEEP = {1f, 1f, 1f, 1f};

	public MapRenderThread(SurfaceTexture surfaceTexture)
	{
		this.surfaceTexture = surfaceTexture;
	}

	@Override
	public final void run()
	{
		if (!createSurface())
			return;
		ShaderProgram.compileAll();
		GlBuffers.reset();
		FontLoader.loadFonts();
		createMaterials();
		worldLand = new ShapeFileReader().loadRecord(R.raw.world_land);

		long lastFrame = 0;
		while (true)
		{
			boolean woken = false;
			renderLock.lock();
			try
			{
				// The wait is timed: InertiaTask moves the view by setting flags only, without a
				// signal, and onPause only raises stopRequested.
				if (!stopRequested && !workPending())
					woken = renderCondition.await(40, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				// An interrupt ends the loop the same way stopRequested does.
				stopRequested = true;
			}
			finally
			{
				renderLock.unlock();
			}
			if (stopRequested)
				break;
			// A signal that came while a frame was drawn is lost, so an idle view is still redrawn
			// once a second.
			if (!woken && !workPending() && System.nanoTime() - lastFrame < 1000000000L)
				continue;
			// Taken before drawing, so the one-second idle redraw counts from the start of the
			// last frame.
			lastFrame = System.nanoTime();
			// Flags are cleared before the frame is drawn, so any flag raised while it draws
			// survives and wakes the next pass.
			clearFlags();
			drawFrame();
			EGL14.eglSwapBuffers(eglDisplay, eglSurface);
		}
		// The context is released from this thread before the surface and context are destroyed.
		EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(eglDisplay, eglSurface);
		EGL14.eglDestroyContext(eglDisplay, eglContext);
	}

	/**
	 * EGL14 on the view's SurfaceTexture: RGBA8888 with a stencil buffer (the polygon fills use it),
	 * an OpenGL ES 2 context, current on this thread.
	 */
	private boolean createSurface()
	{
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// Major version goes into version[0] and minor into version[1].
		if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1))
			return false;
		int[] configAttributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_STENCIL_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] configCount = new int[1];
		if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, configCount, 0) || configCount[0] < 1)
			return false;
		EGLContext context = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
				new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
		if (context == null || context == EGL14.EGL_NO_CONTEXT)
			return false;
		// Published before the surface is made, and stays set even if that fails.
		eglContext = context;
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surfaceTexture, new int[] {EGL14.EGL_NONE}, 0);
		return eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE
				&& EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
	}

	/** Materials call GL, so they are made here, once the context is current. */
	private void createMaterials()
	{
		landMaterial = new MapMaterial(false, 1f, MapMaterial.ShaderKind.SOLID_COLOR_ANY);
		MapMaterial.setColor(landMaterial, LAND[0], LAND[1], LAND[2]);
		boundsMaterial = new MapMaterial(true, 2f, MapMaterial.ShaderKind.SOLID_COLOR_ANY);
		areaMaterial = new MapMaterial(false, 1f, MapMaterial.ShaderKind.SOLID_COLOR_ANY);
		coastMaterial = new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_LINE_SOLID_THICK);
		MapMaterial.setColor(coastMaterial, 0.2f, 0.2f, 0.2f);
		lineMaterial = new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_LINE_DASHED);
		MapMaterial.setColor(lineMaterial, 0.45f, 0.45f, 0.45f);
		gridMaterial = new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_LINE_DASHED_SHORT);
		MapMaterial.setColor(gridMaterial, 0.5f, 0.5f, 0.5f);
		scaleMaterial = new MapMaterial(true, 1f, MapMaterial.ShaderKind.LINE_GRAPHICAL_SCALE);
		soundingMaterial = new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_TEXTNUM_AVENIR35);
		symbolMaterial = atlas(MapMaterial.ShaderKind.MAP_DOT_ETC_ATLAS);
		buoyMaterial = atlas(MapMaterial.ShaderKind.MAP_BUOY_ETC_ATLAS);
		gpsMaterial = new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_TARGET_CIRCLE1);
		pickMaterial = new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_QUERY_XHAIR);
		lightMaterials = new MapMaterial[] {new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_LINE_LIGHTS_MAGENTA),
				new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_LINE_LIGHTS_RED), new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_LINE_LIGHTS_GREEN),
				new MapMaterial(true, 1f, MapMaterial.ShaderKind.MAP_LINE_LIGHTS_YELLOW)};
		boundsRenderer = new BoundsRenderer();
		polylineRenderer = new PolylineRenderer();
		quadDrawer = new ShadowQuadDrawer();
		digitRenderer = new DigitLabelRenderer();
		textRenderer = new TextRenderer();
	}

	/** A symbol atlas is one row of square cells; ShadowQuadDrawer reads the cell count from brightness. */
	private static MapMaterial atlas(MapMaterial.ShaderKind kind)
	{
		MapMaterial material = new MapMaterial(true, 1f, kind);
		// The height > 0 test avoids a division by zero. Example: a 512 x 64 atlas holds 8 cells,
		// never fewer than 1.
		if (material.height > 0f)
			material.brightness = Math.max(1f, Math.round(material.width / material.height));
		return material;
	}

	private boolean workPending()
	{
		// Read without renderLock; the flags are written from other threads.
		return redrawRequested || AppState.needsRedraw || AppState.zoomChanged || AppState.viewChanged || AppState.viewMoved
				|| AppState.needsUpdate || AppState.needsTileRefresh || AppState.scaleChanged || AppState.signalPending;
	}

	private void clearFlags()
	{
		AppState.needsRedraw = false;
		AppState.zoomChanged = false;
		AppState.viewChanged = false;
		AppState.viewMoved = false;
		AppState.needsUpdate = false;
		AppState.needsTileRefresh = false;
		AppState.scaleChanged = false;
		AppState.signalPending = false;
	}

	private void drawFrame()
	{
		// The flag is cleared before the pending size is read. Writers must store pendingWidth and
		// pendingHeight before raising redrawRequested, or the old size is used.
		if (redrawRequested)
		{
			redrawRequested = false;
			surfaceWidth = pendingWidth;
			surfaceHeight = pendingHeight;
			GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
			// ChartView pans by 22 * zoomBase / (width + height) world units per pixel at zoom 1,
			// and shifts a pinch's vertical pivot by the width change over zoomBase. With zoomBase
			// the aspect and this visible width at zoom 1, a drag moves the chart with the finger
			// and a pinch keeps the point between the fingers in place.
			if (surfaceWidth > 0 && surfaceHeight > 0)
			{
				// Example: 1080 x 1920 px gives zoomBase 0.5625 and baseMetric 22 * 0.5625 * 1080
				// / 3000 = 4.455 world units across at zoom 1.
				AppState.zoomBase = (double) surfaceWidth / surfaceHeight;
				AppState.baseMetric = 22.0 * AppState.zoomBase * surfaceWidth / (surfaceWidth + surfaceHeight);
			}
		}
		// A zero-sized surface draws nothing, but run still swaps buffers.
		if (surfaceWidth <= 0 || surfaceHeight <= 0)
			return;
		computeView();

		// The chart is drawn over a clear background while the Google basemap is shown under it.
		if (MapSwitches.basemapShown)
			GLES20.glClearColor(0f, 0f, 0f, 0f);
		else
			GLES20.glClearColor(DEEP[0], DEEP[1], DEEP[2], 1f);
		GlClearHelper.clearFrame();

		if (worldLand != null && !MapSwitches.basemapShown)
			for (int wrap = AppState.startLevel; wrap <= AppState.endLevel; wrap++)
				MercatorRenderer.drawFeatures(worldLand, basemapMvp, landMaterial, wrap);
		// MercatorRenderer leaves face culling on and stencil bits set; the strips and quads below
		// have either winding, and the chart fills start from a clear stencil.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		// All stencil bits are enabled for writing so the clear resets them all; drawFill later
		// writes bit 0 only.
		GLES20.glStencilMask(0xff);
		GLES20.glClearStencil(0);
		GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);

		// Called even with the bounds hidden: it also asks for the charts that cover the view.
		boolean boundsShown = AppState.boundsMode != MainMapFragment.ButtonState.BOUNDS_OFF.value;
		// One pass per world copy that the view reaches, from startLevel to endLevel.
		for (int wrap = AppState.startLevel; wrap <= AppState.endLevel; wrap++)
			boundsRenderer.drawBounds(basemapMvp, boundsMaterial, AppState.boundsMode, boundsShown, wrap);

		drawCharts();
		if (AppSettings.gridIsDisplayed)
			drawGrid();
		if (AppSettings.showGraphicalScale)
			drawScale();
		// The tide and buoy station layers: a dot per tide station, a buoy per buoy station.
		TideStation[] tides = TideStation.stations;
		for (int i = 0; tides != null && i < tides.length; i++)
			if (tides[i] != null)
				drawMarker(symbolMaterial, tides[i].longitude, tides[i].latitude, 16);
		BuoyStation[] buoys = BuoyStation.stations;
		for (int i = 0; buoys != null && i < buoys.length; i++)
			if (buoys[i] != null)
				drawMarker(buoyMaterial, buoys[i].longitude, buoys[i].latitude, 16);
		// A latitude at or below -9999 means there is no position, and no GPS marker is drawn.
		if (main1_activity.trackingActive && LocationFragment.lastLatitude > -9999)
			drawMarker(gpsMaterial, LocationFragment.lastLongitude, LocationFragment.lastLatitude, 24);
		if (PickMarker.visible)
			drawMarker(pickMaterial, AppState.selectedX, AppState.selectedY, 24);

		// ChartPickTask waits for this before it unprojects a tap with the matrices above.
		ChartView.frameMatricesReady = true;
		// The Google basemap under the chart follows the view.
		if (MapSwitches.basemapShown && GpsIndicator.syncHandler != null)
			GpsIndicator.syncHandler.sendEmptyMessage(0);
	}

	/**
	 * Builds the matrices of the frame and publishes the view. The chart view shows a world point w
	 * at ref + R(rotation) (w - ref) + offset (ChartView.convertToWorld and shiftOrigin), with ref =
	 * origin - offset, scaled so the visible width is AppState.baseMetric / zoom.
	 */
	private void computeView()
	{
		double zoom = ChartView.zoom, offsetX = ChartView.offsetX, offsetY = ChartView.offsetY;
		double refX = ChartView.originX - offsetX, refY = ChartView.originY - offsetY;
		double rotation = ChartView.rotation;
		double aspect = (double) surfaceWidth / surfaceHeight;
		// Example: baseMetric 4.455 at zoom 2 gives 2.2275 units wide, 3.96 high at aspect 0.5625,
		// and about 0.00206 units per pixel at 1080 px.
		viewWidth = AppState.baseMetric / zoom;
		viewHeight = viewWidth / aspect;
		unitsPerPixel = viewWidth / surfaceWidth;
		// The world point at the screen centre; it is -offset while the view is not turned.
		Matrix4.rotateVector(-offsetX - refX, -offsetY - refY, -rotation, corner);
		centerX = refX + corner[0];
		centerY = refY + corner[1];

		// The frustum of Matrix4 shows +-6.5 units vertically at the plane z = 0.
		Matrix4.setPerspective(projection, -aspect, aspect);
		Matrix4.setLookAt(view);
		Matrix4.multiply(screenMatrix, projection, view);
		// Maps the visible height onto the 13 units the frustum shows at z = 0.
		Matrix4.scale(screenMatrix, 13.0 / viewHeight, 13.0 / viewHeight);
		Matrix4.copy(screenMatrix, chartMatrix);
		// chartMatrix starts as screen * T(offset + ref). basemapMatrix then turns it about ref,
		// and mapMatrix adds the centre. Coordinates given to mapMvp are therefore relative to the
		// view centre, which keeps the float values small.
		Matrix4.translate(chartMatrix, offsetX + refX, offsetY + refY);
		Matrix4.setRotationZ(rotationMatrix, rotation);
		Matrix4.multiply(basemapMatrix, chartMatrix, rotationMatrix);
		Matrix4.translate(basemapMatrix, -refX, -refY);
		Matrix4.copy(basemapMatrix, mapMatrix);
		Matrix4.translate(mapMatrix, centerX, centerY);
		Matrix4.toFloatArray(screenMatrix, screenMvp);
		Matrix4.toFloatArray(basemapMatrix, basemapMvp);
		Matrix4.toFloatArray(mapMatrix, mapMvp);

		// World box of the four screen corners, turned back by the rotation.
		double left = Double.MAX_VALUE, right = -Double.MAX_VALUE, bottom = Double.MAX_VALUE, top = -Double.MAX_VALUE;
		for (int i = 0; i < 4; i++)
		{
			// Bit 0 of i picks the left or right edge and i < 2 picks the bottom, so the four
			// passes visit all four corners.
			double x = ((i & 1) == 0 ? -0.5 : 0.5) * viewWidth, y = (i < 2 ? -0.5 : 0.5) * viewHeight;
			Matrix4.rotateVector(x - offsetX - refX, y - offsetY - refY, -rotation, corner);
			left = Math.min(left, refX + corner[0]);
			right = Math.max(right, refX + corner[0]);
			bottom = Math.min(bottom, refY + corner[1]);
			top = Math.max(top, refY + corner[1]);
		}

		// The pick and search tasks read the double matrices, not the float MVPs.
		System.arraycopy(basemapMatrix, 0, AppState.basemapMatrix, 0, 16);
		System.arraycopy(mapMatrix, 0, AppState.mapMatrix, 0, 16);
		AppState.offsetX = centerX;
		AppState.offsetY = centerY;
		AppState.viewLeft = AppState.viewWest = left;
		AppState.viewRight = AppState.viewEast = right;
		AppState.viewTop = AppState.viewNorth = top;
		AppState.viewBottom = AppState.viewSouth = bottom;
		AppState.rectLeft = centerX - 0.5 * viewWidth;
		AppState.rectRight = centerX + 0.5 * viewWidth;
		AppState.rectTop = centerY + 0.5 * viewHeight;
		AppState.rectBottom = centerY - 0.5 * viewHeight;
		// HeadingAnimateTask steers ChartView.offsetX/Y towards minus the target with these.
		AppState.viewOffsetX = -offsetX;
		AppState.viewOffsetY = -offsetY;
		AppState.viewWidth = surfaceWidth;
		AppState.viewHeight = surfaceHeight;
		// World copies n * 360 degrees east whose -180..180 span reaches into the view.
		AppState.startLevel = (int) Math.ceil((left - 180.0) / 360.0);
		AppState.endLevel = (int) Math.floor((right + 180.0) / 360.0);
		AppState.rotationDeg = rotation;
		AppState.headingDegrees = rotation;

		double latitude = MercatorRenderer.fromMercatorY(centerY);
		AppState.lonScale = Math.cos(Math.toRadians(latitude));
		// Scale denominator: ground metres across the view over the screen width in metres.
		double screenMetres = surfaceWidth / (AppState.density * 160.0) * 0.0254;
		// 111319.49 metres per degree of longitude at the equator, shortened by the cosine of the
		// centre latitude.
		double denominator = viewWidth * 111319.49 * AppState.lonScale / screenMetres;
		AppState.displayScale = denominator;
		AppState.scaleLimit = (float) denominator;
		// Zoom to compilation scale: zoom * denominator / CSCL of the most detailed chart at the
		// centre gives the chart's own scale.
		AppState.zoomNumerator = (int) denominator;
		// 0 when no loaded chart holds the centre, so a reader of zoomDivisor must allow for 0.
		AppState.zoomDivisor = compilationScaleAt(centerX, latitude);
		AppState.baseScale = zoom;

		AppState.sizeScale = unitsPerPixel;
		AppState.textScale = 14.0 * AppState.density * unitsPerPixel;
		AppState.screenScale = AppState.density;
		// Line textures repeat every 64 density-independent pixels.
		AppState.textureScale = 1.0 / (64.0 * AppState.density * unitsPerPixel);
	}

	/** The smallest compilation scale (DSPM CSCL) of the loaded charts whose extent holds the point, 0 if none. */
	private static int compilationScaleAt(double lon, double lat)
	{
		int best = 0;
		for (int i = 0; i < ChartCatalogManager.cacheCount; i++)
		{
			Feature chart = ChartCatalogManager.chartEntries[i];
			if (chart == null || chart.hidden || chart.extent == null || chart.cellInfo == null)
				continue;
			StyleData box = chart.extent;
			int cscl = chart.cellInfo[0].compilationScale;
			// The extent is compared in latitude, not Mercator Y, and the first cellInfo entry
			// gives the scale. Hidden charts never count.
			if (lon >= box.minX && lon <= box.maxX && lat >= box.minY && lat <= box.maxY && cscl > 0 && (best == 0 || cscl < best))
				best = cscl;
		}
		return best;
	}

	/** A growable float array. */
	private static final class Floats
	{
		float[] values = new float[96];
		int count;

		void add(double x, double y)
		{
			// count is in floats, three per point with z always 0. The array doubles when full, so
			// the initial 96 floats hold 32 points.
			if (count + 3 > values.length)
				values = java.util.Arrays.copyOf(values, values.length * 2);
			values[count++] = (float) x;
			values[count++] = (float) y;
			values[count++] = 0f;
		}
	}

	/** One fill colour of a chart: stencil triangles (pivot, a, b) for every boundary segment, and their box. */
	private static final class Fill
	{
		final float[] color;
		final Floats triangles = new Floats();
		FloatBuffer buffer;
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

		Fill(float[] color)
		{
			this.color = color;
		}
	}

	/** Everything drawn of one loaded chart, in floats relative to the chart's reference point. */
	private static final class ChartGeometry
	{
		double refX, refY;
		boolean hasRef;
		/** DSPM CSCL, 0 if unknown. */
		int compilationScale;
		final HashMap<Integer, Fill> fills = new HashMap<>();
		final ArrayList<float[]> coastLines = new ArrayList<>(), otherLines = new ArrayList<>();
		final Floats symbols = new Floats(), buoys = new Floats(), soundingPoints = new Floats(), labelPoints = new Floats();
		final Floats depths = new Floats();
		/** Per light: x, y, SECTR1, SECTR2 (NaN if none), VALNMR and the first COLOUR (0 if none). */
		final ArrayList<float[]> lights = new ArrayList<>();
		final ArrayList<String> labels = new ArrayList<>();
		final SegmentData soundings = new SegmentData();
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
	}

	private void drawCharts()
	{
		// The colours of the fills follow the display options, so a change rebuilds the geometry.
		if (geometryColorMode != AppSettings.mapColorMode || geometrySafetyContour != AppSettings.safetyContourMeters)
		{
			geometries.clear();
			geometryColorMode = AppSettings.mapColorMode;
			geometrySafetyContour = AppSettings.safetyContourMeters;
		}
		IdentityHashMap<Feature, ChartGeometry> current = new IdentityHashMap<>();
		for (int i = 0; i < ChartCatalogManager.cacheCount; i++)
		{
			Feature chart = ChartCatalogManager.chartEntries[i];
			if (chart == null)
				continue;
			try
			{
				ChartGeometry geometry = geometries.get(chart);
				if (geometry == null)
					geometry = buildGeometry(chart);
				current.put(chart, geometry);
				if (!chart.hidden && geometry.hasRef)
					for (int wrap = AppState.startLevel; wrap <= AppState.endLevel; wrap++)
						drawChart(geometry, wrap * 360.0);
			}
			catch (RuntimeException e)
			{
				// ChartLoadTask may re-sort or replace the charts while they are drawn; the next
				// frame draws them again.
			}
		}
		geometries = current;
	}

	private ChartGeometry buildGeometry(Feature chart)
	{
		ChartGeometry g = new ChartGeometry();
		if (chart.cellInfo != null)
			g.compilationScale = chart.cellInfo[0].compilationScale;
		double comf = chart.scales.coordinateFactor;
		double somf = chart.scales.soundingFactor;
		for (int r = 0; r < chart.recordCount; r++)
		{
			S57RecordUtil.FeatureRecord record = chart.records[r];
			int primitive = record.geometricPrimitive & 0xFF;
			int objectClass = record.objectClass & 0xFFFF;
			if (primitive == S57RecordUtil.GeometricPrimitive.Area.code)
			{
				float[] color = areaColor(record, objectClass);
				if (color == null)
					continue;
				// Colours are keyed by 8-bit RGB with alpha ignored. Areas of the same colour
				// therefore share one Fill, even when areaColor returns a new array. Example: LAND
				// gives 201, 186, 135, or 0xC9BA87.
				int key = Math.round(color[0] * 255) << 16 | Math.round(color[1] * 255) << 8 | Math.round(color[2] * 255);
				Fill fill = g.fills.get(key);
				if (fill == null)
					g.fills.put(key, fill = new Fill(color));
				for (int s = 0; s < record.spatialCount; s++)
				{
					int n = edgeChain(chart, record.spatialRefs[s], comf);
					for (int k = 0; k < n; k++)
					{
						// addPoint must run first: the very first point of the chart sets refX and
						// refY, which the subtraction below uses.
						addPoint(g, chain[2 * k], chain[2 * k + 1]);
						float x = (float) (chain[2 * k] - g.refX), y = (float) (chain[2 * k + 1] - g.refY);
						fill.minX = Math.min(fill.minX, x);
						fill.maxX = Math.max(fill.maxX, x);
						fill.minY = Math.min(fill.minY, y);
						fill.maxY = Math.max(fill.maxY, y);
						if (k == 0)
							continue;
						// The pivot is the fill's first point, so every triangle stays in the fill's box.
						if (fill.triangles.count == 0)
							fill.triangles.add(chain[0] - g.refX, chain[1] - g.refY);
						else
							fill.triangles.add(fill.triangles.values[0], fill.triangles.values[1]);
						// Triangle (pivot, previous point, this point). Each boundary segment
						// flips the stencil once, so the even-odd test also handles holes and
						// several rings.
						fill.triangles.add(chain[2 * k - 2] - g.refX, chain[2 * k - 1] - g.refY);
						fill.triangles.add(x, y);
					}
				}
			}
			else if (primitive == S57RecordUtil.GeometricPrimitive.Line.code)
			{
				for (int s = 0; s < record.spatialCount; s++)
				{
					int n = edgeChain(chart, record.spatialRefs[s], comf);
					// A line needs at least two points.
					if (n < 2)
						continue;
					Floats line = new Floats();
					for (int k = 0; k < n; k++)
					{
						addPoint(g, chain[2 * k], chain[2 * k + 1]);
						line.add(chain[2 * k] - g.refX, chain[2 * k + 1] - g.refY);
					}
					(objectClass == ChartConstants.DepthArea.COALNE.code ? g.coastLines : g.otherLines)
							.add(java.util.Arrays.copyOf(line.values, line.count));
				}
			}
			else if (primitive == S57RecordUtil.GeometricPrimitive.Point.code && record.spatialCount > 0)
			{
				int index = record.spatialRefs[0].indices[0];
				if (index < 0)
					continue;
				S57RecordUtil.ChartRecord node = chart.geometries[index];
				if (objectClass == ChartConstants.DepthArea.SOUNDG.code)
				{
					for (int v = 0; v < node.vertexCount; v++)
					{
						S57RecordUtil.Vertex3 sounding = node.vertices[v];
						// As in putVertex, yValue is divided by COMF for longitude and xValue for
						// latitude. zValue / SOMF is the depth.
						double lon = sounding.yValue / comf, y = MercatorRenderer.toMercatorY(sounding.xValue / comf);
						addPoint(g, lon, y);
						g.soundingPoints.add(lon - g.refX, y - g.refY);
						// The depth is kept in the x slot with y 0, and is read back every third
						// float below.
						g.depths.add(sounding.zValue / somf, 0);
					}
				}
				else if (node.points != null && node.points.length > 0)
				{
					double lon = node.points[0].yValue / comf, y = MercatorRenderer.toMercatorY(node.points[0].xValue / comf);
					addPoint(g, lon, y);
					// Every object class whose code lies from BOYCAR to BOYSPP is drawn as a buoy.
					boolean buoy = objectClass >= ChartConstants.DepthArea.BOYCAR.code && objectClass <= ChartConstants.DepthArea.BOYSPP.code;
					(buoy ? g.buoys : g.symbols).add(lon - g.refX, y - g.refY);
					if (objectClass == ChartConstants.DepthArea.LIGHTS.code)
						g.lights.add(light(record, (float) (lon - g.refX), (float) (y - g.refY)));
					String name = objectName(record);
					if (name != null)
					{
						g.labels.add(name);
						g.labelPoints.add(lon - g.refX, y - g.refY);
					}
				}
			}
		}
		for (Fill fill : g.fills.values())
		{
			// triangles.count is in floats, at 4 bytes each. The buffer is direct and in native
			// order so GL can read it.
			fill.buffer = ByteBuffer.allocateDirect(fill.triangles.count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			fill.buffer.put(fill.triangles.values, 0, fill.triangles.count).position(0);
		}
		// DigitLabelRenderer reads the depth of each sounding from segmentLengths.
		int soundingCount = g.soundingPoints.count / 3;
		// The points array is shared, not copied, and may be longer than pointCount * 3.
		g.soundings.points = g.soundingPoints.values;
		g.soundings.pointCount = soundingCount;
		g.soundings.depths = new float[soundingCount];
		for (int i = 0; i < soundingCount; i++)
			g.soundings.depths[i] = g.depths.values[3 * i];
		return g;
	}

	/** Sets the chart's reference point at its first point and widens its box. */
	private static void addPoint(ChartGeometry g, double x, double y)
	{
		if (!g.hasRef)
		{
			g.refX = x;
			g.refY = y;
			g.hasRef = true;
		}
		// The first point of a chart is therefore at 0, 0.
		float fx = (float) (x - g.refX), fy = (float) (y - g.refY);
		g.minX = Math.min(g.minX, fx);
		g.maxX = Math.max(g.maxX, fx);
		g.minY = Math.min(g.minY, fy);
		g.maxY = Math.max(g.maxY, fy);
	}

	/** Points of the last edgeChain, longitude and Mercator Y pairs. */
	private double[] chain = new double[64];

	/**
	 * Puts the points of the edge an FSPT entry refers to into chain: its begin node, its SG2D
	 * points and its end node. Returns the number of points.
	 */
	private int edgeChain(Feature chart, S57RecordUtil.SpatialPointer reference, double comf)
	{
		int edgeIndex = reference.indices[0];
		if (edgeIndex < 0)
			return 0;
		S57RecordUtil.ChartRecord edge = chart.geometries[edgeIndex];
		// Only VE (edge) records give points; anything else yields an empty chain.
		if ((edge.recordName & 0xFF) != S57RecordUtil.RecordName.VE.code)
			return 0;
		S57RecordUtil.Vertex2 begin = null, end = null;
		// reference.indices[1] and [2] are the node records of the edge's first two VRPT entries,
		// matched by position.
		for (int n = 0; n < 2 && edge.spatialRecords != null && n < edge.spatialRecords.length; n++)
		{
			int nodeIndex = reference.indices[n + 1];
			if (nodeIndex < 0 || chart.geometries[nodeIndex].points == null)
				continue;
			if ((edge.spatialRecords[n].topology & 0xFF) == S57RecordUtil.TopologyIndicator.Begin.code)
				begin = chart.geometries[nodeIndex].points[0];
			else if ((edge.spatialRecords[n].topology & 0xFF) == S57RecordUtil.TopologyIndicator.End.code)
				end = chart.geometries[nodeIndex].points[0];
		}
		// Two doubles per point: the edge's SG2D points plus up to two nodes.
		int needed = 2 * (edge.pointCount + 2);
		if (chain.length < needed)
			chain = new double[needed];
		int n = 0;
		if (begin != null)
			n = putVertex(chain, n, begin, comf);
		for (int v = 0; v < edge.pointCount; v++)
			n = putVertex(chain, n, edge.points[v], comf);
		if (end != null)
			n = putVertex(chain, n, end, comf);
		return n;
	}

	/** SG2D holds the latitude in xValue and the longitude in yValue. */
	private static int putVertex(double[] chain, int n, S57RecordUtil.Vertex2 vertex, double comf)
	{
		chain[2 * n] = vertex.yValue / comf;
		chain[2 * n + 1] = MercatorRenderer.toMercatorY(vertex.xValue / comf);
		return n + 1;
	}

	/**
	 * Land, and the depth areas shaded by DRVAL1 against the safety contour in the chosen palette;
	 * the rainbow palettes take the hue from DepthShading's shade. Other areas are not filled.
	 */
	private float[] areaColor(S57RecordUtil.FeatureRecord record, int objectClass)
	{
		if (objectClass == ChartConstants.DepthArea.LNDARE.code)
			return LAND;
		if (objectClass != ChartConstants.DepthArea.DEPARE.code && objectClass != ChartConstants.DepthArea.DRGARE.code)
			return null;
		float depth = record.depth;
		float safety = AppSettings.safetyContourMeters;
		// A negative DRVAL1 is drying ground, in every palette.
		if (depth < 0f)
			return DRYING;
		if (AppSettings.mapColorMode == DepthShading.PaletteType.TWO_COLOR.code)
			return depth < safety ? SHALLOW : DEEP;
		if (AppSettings.mapColorMode == DepthShading.PaletteType.FOUR_COLOR.code)
			return depth < 0.5f * safety ? VERY_SHALLOW : depth < safety ? SHALLOW : depth < 2f * safety ? MEDIUM : DEEP;
		float shade = record.status / 100f;
		if (AppSettings.mapColorMode == DepthShading.PaletteType.RAINBOW_MONOCHROME.code)
			return new float[] {1f - 0.5f * shade, 1f - 0.5f * shade, 1f - 0.5f * shade, 1f};
		hsv.setHue(0.66f * shade);
		return new float[] {hsv.red, hsv.green, hsv.blue, 1f};
	}

	/** The light at x, y with its sector, nominal range and colour attributes. */
	private static float[] light(S57RecordUtil.FeatureRecord record, float x, float y)
	{
		// NaN marks a missing sector bound; range and colour default to 0.
		float[] light = {x, y, Float.NaN, Float.NaN, 0f, 0f};
		for (int i = 0; record.attributes != null && i < record.attributes.length; i++)
		{
			S57RecordUtil.AttributeField field = record.attributes[i];
			int code = field == null || field.value == null ? -1 : field.code & 0xFFFF;
			if (code == ChartConstants.AttributeCode.SECTR1.code)
				light[2] = ByteUtil.parseFloat(field.value);
			else if (code == ChartConstants.AttributeCode.SECTR2.code)
				light[3] = ByteUtil.parseFloat(field.value);
			else if (code == ChartConstants.AttributeCode.VALNMR.code)
				light[4] = ByteUtil.parseFloat(field.value);
			else if (code == ChartConstants.AttributeCode.COLOUR.code)
				light[5] = ByteUtil.parseFloat(ByteUtil.decodeLatin1(field.value).split(",")[0].getBytes());
		}
		return light;
	}

	/**
	 * The lights overview: each light's sector as an arc in its colour with dashed legs to the light,
	 * or a whole circle for a light without sector. SECTR1 and SECTR2 are bearings from seaward,
	 * clockwise, so the arc lies on the opposite side. The radius is 20 dp, or with varyRadius
	 * lightsPercent % of the nominal range VALNMR (nautical miles).
	 */
	private void drawLights(ChartGeometry g)
	{
		float width = (float) (2.0 * AppState.density * unitsPerPixel);
		for (float[] light : g.lights)
		{
			double radius = 20.0 * AppState.density * unitsPerPixel;
			if (LightsOverlay.varyRadius && light[4] > 0f)
				radius = light[4] * 1852.0 / (111319.49 * AppState.lonScale) * LightsOverlay.lightsPercent / 100.0;
			boolean sector = !Float.isNaN(light[2]) && !Float.isNaN(light[3]);
			double from = sector ? light[2] + 180.0 : 0.0, to = sector ? light[3] + 180.0 : 360.0;
			// Example: SECTR1 350 and SECTR2 10 give from 530 and to 190. The end becomes 550, a
			// 20 degree arc.
			if (to <= from)
				to += 360.0;
			// One point per 5 degrees plus two, so n - 1 is never 0. The 20 degree arc gives 6
			// points.
			int n = 2 + (int) ((to - from) / 5.0);
			float[] arc = new float[3 * n];
			for (int i = 0; i < n; i++)
			{
				double bearing = Math.toRadians(from + (to - from) * i / (n - 1));
				// Sine for x and cosine for y measure the bearing clockwise from north.
				arc[3 * i] = (float) (light[0] + radius * Math.sin(bearing));
				arc[3 * i + 1] = (float) (light[1] + radius * Math.cos(bearing));
			}
			// S-57 COLOUR: 3 red, 4 green; white, yellow, amber and orange show yellow; others magenta.
			int colour = (int) light[5];
			polylineRenderer.drawPolyline(chartMvp, lightMaterials[colour == 3 ? 1 : colour == 4 ? 2
					: colour == 1 || colour == 6 || colour == 9 || colour == 11 ? 3 : 0], width, arc, n);
			if (sector)
			{
				drawSegment(chartMvp, lineMaterial, width, light[0], light[1], arc[0], arc[1]);
				drawSegment(chartMvp, lineMaterial, width, light[0], light[1], arc[3 * n - 3], arc[3 * n - 2]);
			}
		}
	}

	/** OBJNAM of the feature, or null. */
	private static String objectName(S57RecordUtil.FeatureRecord record)
	{
		if (record.attributes == null)
			return null;
		for (S57RecordUtil.AttributeField field : record.attributes)
			if (field != null && (field.code & 0xFFFF) == ChartConstants.AttributeCode.OBJNAM.code && field.value != null)
			{
				String name = ByteUtil.decodeLatin1(field.value).trim();
				return name.isEmpty() ? null : name;
			}
		return null;
	}

	/** Draws one world copy of a chart: fills, lines, symbols, soundings and, while on, labels. */
	private void drawChart(ChartGeometry g, double wrapOffset)
	{
		// The chart's offset from the view centre. mapMvp expects coordinates relative to the
		// centre, and the chart's floats are relative to its reference point.
		double x = g.refX + wrapOffset - centerX, y = g.refY - centerY;
		double viewX = AppState.viewLeft - centerX - x, viewRight = AppState.viewRight - centerX - x;
		double viewY = AppState.viewBottom - centerY - y, viewTop = AppState.viewTop - centerY - y;
		// The view box is moved into the chart's own coordinates, and charts outside it are
		// skipped.
		if (g.maxX < viewX || g.minX > viewRight || g.maxY < viewY || g.minY > viewTop)
			return;
		Matrix4.copy(mapMatrix, chartMatrix);
		Matrix4.translate(chartMatrix, x, y);
		Matrix4.toFloatArray(chartMatrix, chartMvp);

		for (Fill fill : g.fills.values())
			drawFill(fill);
		if (AppSettings.tintEffectOn && g.compilationScale > 0)
			drawTint(g);
		// drawScale changes scale_x, so it is set back before the lines are drawn.
		polylineRenderer.scale_x = 1.0;
		// Less shoreline detail (AppSettings.doMask) masks the coastlines; the fills still show the shore.
		if (!AppSettings.doMask)
			for (float[] line : g.coastLines)
				polylineRenderer.drawPolyline(chartMvp, coastMaterial, (float) (2.0 * AppState.density * unitsPerPixel), line, line.length / 3);
		for (float[] line : g.otherLines)
			polylineRenderer.drawPolyline(chartMvp, lineMaterial, (float) (1.5 * AppState.density * unitsPerPixel), line, line.length / 3);

		quadDrawer.radius = 8.0 * AppState.density * unitsPerPixel;
		// Symbols and buoys are stored as x, y, z triples.
		for (int i = 0; i + 2 < g.symbols.count; i += 3)
			quadDrawer.draw(chartMvp, symbolMaterial, 1, g.symbols.values[i], g.symbols.values[i + 1], 0f, 1f);
		for (int i = 0; i + 2 < g.buoys.count; i += 3)
			quadDrawer.draw(chartMvp, buoyMaterial, 1, g.buoys.values[i], g.buoys.values[i + 1], 0f, 1f);
		if (LightsOverlay.lightsOn)
			drawLights(g);

		if (g.soundings.pointCount > 0)
		{
			digitRenderer.clipLeft = viewX;
			digitRenderer.clipRight = viewRight;
			digitRenderer.clipBottom = viewY;
			digitRenderer.clipTop = viewTop;
			digitRenderer.charScale = 12.0 * AppState.density * unitsPerPixel;
			digitRenderer.draw(chartMvp, soundingMaterial, g.soundings, 1f);
		}

		if (AppSettings.labelsTurnedOn && fontsLoaded())
		{
			textRenderer.scaleY = 14.0 * AppState.density * unitsPerPixel;
			for (int i = 0; i < g.labels.size(); i++)
			{
				textOrigin[0] = g.labelPoints.values[3 * i] + (float) (10.0 * AppState.density * unitsPerPixel);
				textOrigin[1] = g.labelPoints.values[3 * i + 1];
				textRenderer.drawWrapped(chartMvp, FontLoader.FontId.arial44.code, g.labels.get(i), textOrigin);
			}
		}
	}

	/**
	 * Even-odd fill through the stencil: the triangles invert the stencil bit, then the fill's box
	 * is coloured where the bit is set, which also clears it for the next fill.
	 */
	private void drawFill(Fill fill)
	{
		// With no triangles there is no stencil to colour, and the box would be empty.
		if (fill.triangles.count == 0)
			return;
		MapMaterial m = areaMaterial;
		GLES20.glUseProgram(m.loadedCount);
		GLES20.glUniformMatrix4fv(m.samplerHandle, 1, false, chartMvp, 0);
		GLES20.glEnableVertexAttribArray(m.mvpHandle);
		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		// Only bit 0 is written. The stencil is cleared once per frame, and each fill leaves it
		// zero again.
		GLES20.glStencilMask(1);
		GLES20.glColorMask(false, false, false, false);
		GLES20.glStencilFunc(GLES20.GL_ALWAYS, 0, 1);
		GLES20.glStencilOp(GLES20.GL_INVERT, GLES20.GL_INVERT, GLES20.GL_INVERT);
		GLES20.glVertexAttribPointer(m.mvpHandle, 3, GLES20.GL_FLOAT, false, 12, fill.buffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, fill.triangles.count / 3);

		GLES20.glColorMask(true, true, true, true);
		GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 1);
		GLES20.glStencilOp(GLES20.GL_ZERO, GLES20.GL_ZERO, GLES20.GL_ZERO);
		GLES20.glUniform4fv(m.positionHandle, 1, fill.color, 0);
		quadBuffer.put(new float[] {fill.minX, fill.minY, 0f, fill.maxX, fill.minY, 0f, fill.maxX, fill.maxY, 0f, fill.minX, fill.maxY, 0f}).position(0);
		GLES20.glVertexAttribPointer(m.mvpHandle, 3, GLES20.GL_FLOAT, false, 12, quadBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		GLES20.glDisableVertexAttribArray(m.mvpHandle);
	}

	/**
	 * Scale tint, on by default: the chart's box in a colour of its compilation scale, from red at
	 * 1:1,000 to blue at 1:10,000,000, laid lightly over the fills (a quarter opaque times
	 * AppSettings.tintEffectAlphaFactor), so the depth colours still show.
	 */
	private void drawTint(ChartGeometry g)
	{
		// Example: CSCL 22000 gives (4.342 - 3) / 4 = 0.336 of the way from red, so hue 0.22. The
		// clamp keeps scales outside 1:1,000 to 1:10,000,000 at the ends.
		hsv.setHue(0.66f * (float) Math.min(1.0, Math.max(0.0, (Math.log10(g.compilationScale) - 3.0) / 4.0)));
		float[] tint = {hsv.red, hsv.green, hsv.blue, 0.25f * AppSettings.tintEffectAlphaFactor};
		MapMaterial m = areaMaterial;
		GLES20.glUseProgram(m.loadedCount);
		GLES20.glUniformMatrix4fv(m.samplerHandle, 1, false, chartMvp, 0);
		GLES20.glEnableVertexAttribArray(m.mvpHandle);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glUniform4fv(m.positionHandle, 1, tint, 0);
		quadBuffer.put(new float[] {g.minX, g.minY, 0f, g.maxX, g.minY, 0f, g.maxX, g.maxY, 0f, g.minX, g.maxY, 0f}).position(0);
		GLES20.glVertexAttribPointer(m.mvpHandle, 3, GLES20.GL_FLOAT, false, 12, quadBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisableVertexAttribArray(m.mvpHandle);
	}

	/** TextRenderer needs the parsed font descriptor. */
	private static boolean fontsLoaded()
	{
		return FontLoader.fonts != null && FontLoader.fonts[FontLoader.FontId.arial44.code].glyphs != null;
	}

	/**
	 * AppSettings.gridDivisions divisions across the view height. The grid moves with the chart (in
	 * world units, turned with it) or stays put on the screen.
	 */
	private void drawGrid()
	{
		// At least 2 divisions. Example: 3.96 units high with 10 divisions gives a spacing of
		// 0.396.
		double spacing = viewHeight / Math.max(2, (int) AppSettings.gridDivisions);
		float width = (float) (1.0 * AppState.density * unitsPerPixel);
		polylineRenderer.scale_x = 1.0;
		if (AppSettings.gridMovesWithObject)
		{
			// Lines lie at whole multiples of the spacing in world units, so they stay fixed to
			// the chart while it pans.
			for (double x = Math.ceil(AppState.viewLeft / spacing) * spacing; x <= AppState.viewRight; x += spacing)
				drawSegment(mapMvp, gridMaterial, width, x - centerX, AppState.viewBottom - centerY, x - centerX, AppState.viewTop - centerY);
			for (double y = Math.ceil(AppState.viewBottom / spacing) * spacing; y <= AppState.viewTop; y += spacing)
				drawSegment(mapMvp, gridMaterial, width, AppState.viewLeft - centerX, y - centerY, AppState.viewRight - centerX, y - centerY);
		}
		else
		{
			// The screen grid runs outward from the centre; the centre lines at 0 are drawn twice.
			for (double x = 0.0; x <= 0.5 * viewWidth; x += spacing)
			{
				drawSegment(screenMvp, gridMaterial, width, x, -0.5 * viewHeight, x, 0.5 * viewHeight);
				drawSegment(screenMvp, gridMaterial, width, -x, -0.5 * viewHeight, -x, 0.5 * viewHeight);
			}
			for (double y = 0.0; y <= 0.5 * viewHeight; y += spacing)
			{
				drawSegment(screenMvp, gridMaterial, width, -0.5 * viewWidth, y, 0.5 * viewWidth, y);
				drawSegment(screenMvp, gridMaterial, width, -0.5 * viewWidth, -y, 0.5 * viewWidth, -y);
			}
		}
	}

	private void drawSegment(float[] mvp, MapMaterial material, float width, double x1, double y1, double x2, double y2)
	{
		segment[0] = (float) x1;
		segment[1] = (float) y1;
		segment[3] = (float) x2;
		segment[4] = (float) y2;
		polylineRenderer.drawPolyline(mvp, material, width, segment, 2);
	}

	/**
	 * A bar in the lower left corner of a round number of nautical miles no longer than a third of
	 * the view, with the graphical_scale texture stretched over it once, and its length above it.
	 */
	private void drawScale()
	{
		double metresPerUnit = 111319.49 * AppState.lonScale;
		double miles = viewWidth / 3.0 * metresPerUnit / 1852.0;
		double step = Math.pow(10.0, Math.floor(Math.log10(miles)));
		// Rounds down to 1, 2 or 5 times a power of ten. Example: 7.3 nm gives 5 nm.
		double nice = miles >= 5.0 * step ? 5.0 * step : miles >= 2.0 * step ? 2.0 * step : step;
		double length = nice * 1852.0 / metresPerUnit;
		double pixel = AppState.density * unitsPerPixel;
		double x = -0.5 * viewWidth + 16.0 * pixel, y = -0.5 * viewHeight + 48.0 * pixel;
		// length * textureScale is the number of texture repeats over the bar, so the inverse
		// stretches the texture over it exactly once.
		polylineRenderer.scale_x = 1.0 / (length * AppState.textureScale);
		drawSegment(screenMvp, scaleMaterial, (float) (6.0 * pixel), x, y, x + length, y);
		polylineRenderer.scale_x = 1.0;
		if (fontsLoaded())
		{
			textRenderer.scaleY = 14.0 * pixel;
			textOrigin[0] = (float) x;
			textOrigin[1] = (float) (y + 14.0 * pixel);
			textRenderer.drawWrapped(screenMvp, FontLoader.FontId.arial44.code, GeometryUtils.roundTo(nice, 2) + " nm", textOrigin);
		}
	}

	/** A marker image centred on a position (longitude, latitude), in the world copy nearest the view centre. */
	private void drawMarker(MapMaterial material, double lon, double lat, double sizeDp)
	{
		// Example: centre 350 and longitude -10 give round(360 / 360) = 1, so the marker is drawn
		// at 350.
		lon += 360.0 * Math.round((centerX - lon) / 360.0);
		quadDrawer.radius = 0.5 * sizeDp * AppState.density * unitsPerPixel;
		quadDrawer.draw(mapMvp, material, 1, (float) (lon - centerX), (float) (MercatorRenderer.toMercatorY(lat) - centerY), 0f, 1f);
	}
}
