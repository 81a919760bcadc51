package unnamed;

import com.welvanix.android.chart57app.main1_activity;

/**
 * Shared view, pick and display state. The UI and the background tasks write the request flags;
 * the render thread reads them and writes back the view geometry of the frame it drew.
 */
public final class AppState {

	/** Animation state of the heading and value animations. */
	public static volatile boolean animating, animationPending;

	/** Width of the visible world (degrees of longitude) at zoom 1. */
	public static volatile double baseMetric = 360.0;
	/** Scale the zoom-to-compilation-scale animation starts from. */
	public static volatile double baseScale = 1.0;

	/** Model-view-projection matrices of the last frame: Google basemap and chart. */
	public static volatile double[] basemapMatrix = new double[16], mapMatrix = new double[16];

	/** Chart bounds display: a MainMapFragment.ButtonState value, 1 = off, 2 = wireframe, 3 = solid. */
	public static volatile byte boundsMode = 1;

	public static volatile boolean catalogLoaded;
	public static volatile boolean chartPageActive, chartPageFlag;

	/** Share of the view height below the clip line of the Google basemap shade. */
	public static volatile float minClipRatio = 0.2f;
	/**
	 * This must stay below minClipRatio, because Java rejects a forward reference in a static
	 * initializer. The clip line starts at its minimum, 0.2 of the view height.
	 */
	public static volatile float clipRatio = minClipRatio;
	/** Clip shade being dragged. */
	public static volatile boolean dragging;

	/** Cruise query mode: picks follow the view centre. */
	public static volatile boolean cruiseOn;

	/** Cursor position for the navigation search: longitude and Mercator Y. */
	public static volatile double cursorX, cursorMercY;

	/** Pixels per density-independent pixel, and the same for the graphical scale. */
	public static volatile double density = 1.0, screenDensity = 1.0;
	public static volatile double displayScale;

	/** Pick and info popup display context. */
	public static volatile ChartDetails display = new ChartDetails();

	/** Range of the world copies in view (n * 360 degrees). */
	public static volatile int startLevel, endLevel;

	/** Course-up follow (chart follows the GPS) and rotation with the heading. */
	public static volatile boolean trackingEnabled, rotationEnabled;

	/** Reset-to-north request for the renderer. */
	public static volatile boolean followPosition, northPending, resetPending;
	public static volatile double userRotation;

	public static volatile boolean fullRedraw, viewMoved, inertiaActive;

	/** Map heading in degrees; the main menu button is turned against it. */
	public static volatile double headingDegrees;

	/** Longitude correction factor of the pick tests. */
	public static volatile double lonScale = 1.0;

	/** Longitude range that ChartView.wrapAngle shifts values into. */
	public static volatile double minAngle = -180.0, maxAngle = 180.0;

	/** Navigation search result: texts, scale and chart. */
	public static volatile String nameText = "", scaleText = "";
	public static volatile int scaleDenominator;
	/**
	 * Starts at -1, before any navigation search has set it.
	 */
	public static volatile int selectedChart = -1;

	/** Render-loop request flags; the render thread clears the ones it has handled. */
	public static volatile boolean needsLayout, needsRedraw, needsTileRefresh, needsUpdate, viewChanged,
			zoomChanged, touchActive, signalPending, scaleChanged, refreshNeeded, pickRequested, queryPending,
			setupDone, viewReady, pickPointDone;

	public static volatile boolean showTerrain, showGpsStatus, showWireframe, showSafetyContour;

	/** Origin the chart geometry is drawn relative to; the pick point in cruise mode. */
	public static volatile double offsetX, offsetY;
	/** Home position for ChartView.resetView. */
	public static volatile double originOffsetX, originOffsetY;

	/** Last pick position (longitude, latitude) and the first candidate's position. */
	public static volatile double pickX, pickY;
	public static volatile double selectedX, selectedY;

	public static volatile double pixelsPerUnit = 1.0;

	/** Visible world rectangle. */
	public static volatile double rectLeft, rectRight, rectTop, rectBottom;

	/** Pinch gestures keep their pivot only while both are allowed. */
	public static volatile boolean rotateAllowed = true, zoomAllowed = true;

	public static volatile double rotationDeg;

	public static volatile float scaleLimit;

	/** Text and symbol scales of the renderers. */
	public static volatile double screenScale = 1.0, textScale = 1.0;
	public static volatile double sizeScale = 1.0, textureScale = 1.0;

	/** Screen size in pixels, kept together with main1_activity.screenWidth/screenHeight. */
	public static volatile int screenWidth, screenHeight;

	/** Chart surface size in pixels. */
	public static volatile int surfaceWidth, surfaceHeight;
	/** Chart view size in pixels as last drawn. */
	public static volatile float viewWidth, viewHeight;

	/** Y of the toolbar band; a touch above it brings the status icons back. */
	public static volatile float toolbarBottom;

	/** Visible bounds: longitude left/right, Mercator Y top/bottom; the same as west/east/north/south. */
	public static volatile double viewTop, viewBottom, viewLeft, viewRight;
	public static volatile double viewNorth, viewSouth, viewEast, viewWest;

	public static volatile double viewOffsetX, viewOffsetY;

	public static volatile double viewSize = 1.0;

	public static volatile double zoomBase = 1.0;
	/** Zoom to compilation scale; a divisor below 2 means there is none. */
	public static volatile int zoomNumerator, zoomDivisor;
	public static volatile double zoomFactor = 1.0;

	/** Navigation search hit. */
	public static final class Selection {
		/**
		 * All three start at -1, before any search hit is stored.
		 */
		public volatile int chartIndex = -1, recordIndex = -1, recordId = -1;
	}

	public static volatile Selection selection = new Selection();

	/**
	 * Amount by which the visible area reaches past +-maxLat (Mercator) with the given offsetY;
	 * 0 or less when it stays inside.
	 */
	public static double computeBoundsOverflow(double offsetY, double maxLat) {
		// Half the visible height in Mercator units: the visible width baseMetric / zoom, scaled
		// by the surface aspect. With 360, zoom 4 and a 1000 x 500 surface: 0.5 * 90 * 0.5 = 22.5.
		double halfHeight = 0.5 * (baseMetric / ChartView.zoom) * surfaceHeight / surfaceWidth;
		double limit = MercatorRenderer.toMercatorY(maxLat);
		// The view spans -offsetY +- halfHeight. The first term is how far its top passes +limit,
		// the second how far its bottom passes -limit, and the larger one is returned. A view
		// taller than 2 * limit overflows at both ends.
		return Math.max(-offsetY + halfHeight - limit, -limit - (-offsetY - halfHeight));
	}

	/** Moves ChartView.offsetY back by the overflow, toward the equator. */
	public static void applyBoundsOverflow(double offsetY, double maxLat, double overflow) {
		// The sign of the centre -offsetY picks the direction. A centre above 0 is brought down by
		// overflow and one below 0 is raised, so either way it moves toward 0. An offsetY of
		// exactly 0 takes the second branch.
		ChartView.offsetY = (-offsetY > 0.0) ? offsetY + overflow : offsetY - overflow;
	}

	/**
	 * Recomputes the screen density from AppSettings.densityDpi; a DPI of 0 takes the device's,
	 * which is stored back into the setting.
	 */
	public static void recalcScale() {
		// A stored DPI of 0 means the device value is used. It is replaced before the division
		// below.
		if (AppSettings.densityDpi == 0f)
			AppSettings.densityDpi = main1_activity.displayMetrics.densityDpi;
		// 160 dpi is Android's baseline density, so 160 gives 1.0 and 480 gives 3.0. Both fields
		// get the same value.
		density = screenDensity = AppSettings.densityDpi / 160.0;
	}

	/** Recomputes the state that follows from the settings. */
	public static void resetState() {
		// Density is updated before scaleChanged is raised, so whoever reads the flag finds the
		// new value.
		recalcScale();
		scaleChanged = true;
	}

	/** Asks for a new frame; what 1 means the catalog changed. */
	public static void update(int what) {
		// Every call asks for a redraw; only what == 1 also marks the catalog as changed.
		if (what == 1)
			needsUpdate = true;
		needsRedraw = true;
	}

	/** Redraws after charts were downloaded. */
	public static void refreshCharts() {
		update(1);
	}

	/** Resets the pick query so that the next pick starts afresh. */
	public static void resetQuery() {
		queryPending = false;
		ChartPickTask.clearPreviousPicks();
	}

	/** Resets the pick display and the query when the info popup closes. */
	public static void resetAll() {
		display.reset();
		resetQuery();
	}

	/** Asks the renderer for new picks. */
	public static void updatePicks() {
		pickRequested = true;
		// pickRequested is set before needsRedraw, so a frame started by the redraw request
		// already sees the pick request.
		needsRedraw = true;
	}

	/** Marks the charts whose bounds intersect the view (in every world copy) as selected. */
	public static void selectWithinView() {
		// Inclusive at both ends: with startLevel -1 and endLevel 1, three world copies are
		// updated.
		for (int level = startLevel; level <= endLevel; level++)
			BoundsRenderer.updateVisibility(level);
	}

	public static void setMapType(int type) {
		needsRedraw = true;
	}
}
