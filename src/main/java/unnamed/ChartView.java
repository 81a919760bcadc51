/*
 * Turns touch input on a TextureView into pans, pinch zooms and two-finger turns of a chart view,
 * and starts a MapRenderThread on the view's surface texture. The view state lives in static
 * fields: zoom, rotation, originX/Y and offsetX/Y. onTouchEvent first hands each event to a
 * GestureDetector and stops there when gestureConsumed was set. Otherwise one finger pans through
 * get_pan_finish, and two fingers zoom or rotate about their midpoint. Each change raises AppState
 * redraw flags and calls main1_activity.signalWaiters. The static helpers clamp offsetY and zoom,
 * turn points about the rotation reference, and set the view from the Google basemap camera.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("deprecation")
public final class ChartView extends TextureView implements TextureView.SurfaceTextureListener
{
	public volatile MapRenderThread renderThread = null;
	public volatile RenderFlags renderLock = null;
	public static volatile float tapX;
	public static volatile HeadingAnimateTask panAnimateTask = null;
	public static volatile ZoomAnimateTask zoomAnimateTask = null;
	public static volatile float tapY;
	public static volatile boolean frameMatricesReady;
	public static volatile boolean animationInterrupted = false;
	/**
	 * When set, two-finger moves never switch into rotation: signedDistance stays 0, so only pinch
	 * zoom happens.
	 */
	public static boolean pinchDisabled;
	/**
	 * Cleared at the start of every event; when it is true after the detector call, the rest of
	 * onTouchEvent is skipped.
	 */
	public static volatile boolean gestureConsumed;
	public static volatile boolean touchMoved;
	public static volatile boolean pendingRefresh;
	private static volatile boolean singleTouchActive;
	/**
	 * While true, the next single-finger event only records lastTouchX/Y as the pan start and does
	 * not move the chart. The constructor sets it, as do single-finger events that are not moves
	 * and every two-finger event, so the first drag after a pinch starts from the finger's real
	 * position.
	 */
	private static volatile boolean touchStartPending;
	private static volatile double lastTouchX;
	private static volatile double lastTouchY;
	private static volatile boolean twoFingerActive;
	/**
	 * Same role for two fingers: the next two-finger event records both positions and their
	 * distance as the baseline.
	 */
	private static volatile boolean pinchStartPending;
	private static volatile boolean rotateActive;
	/**
	 * Last position of the second finger, used to measure how far it travelled between move
	 * events.
	 */
	private static volatile double anchorX;
	private static volatile double anchorY;
	/**
	 * Distance in pixels between the two fingers at the last two-finger event.
	 */
	private static volatile double pinchDistance;
	/**
	 * The current move's pan step in world units. It is zeroed at every event, and get_pan_finish
	 * zeroes an axis that hit a bound.
	 */
	private static volatile double panDeltaX;
	private static volatile double panDeltaY;
	private static volatile double zoomSensitivity;
	private static volatile double panSensitivity;
	/**
	 * Pinch midpoint as a fraction of the surface size, with Y measured from the bottom; 0.5 is
	 * the centre.
	 */
	private static volatile double pivotX = 0.5;
	private static volatile double pivotY = 0.5;
	/**
	 * Visible world rectangle around the view centre, built from zoom and aspect ratio without
	 * rotation.
	 */
	private static volatile double rectLeft;
	private static volatile double rectRight;
	private static volatile double rectTop;
	private static volatile double rectBottom;
	private static volatile double previousZoom = 1.0;
	/**
	 * nanoTime of the last two-finger event; on lift, inertia starts only when more than 0.2 s
	 * have passed since then.
	 */
	private static volatile long lastTouchTime;
	/**
	 * Mercator y of 89 degrees; offsetY is held within plus or minus this value when snap is off.
	 */
	private static final double maxOffset = MercatorRenderer.toMercatorY(89.f);
	/**
	 * Output buffer for Matrix4.rotateVector, reused on every event; each result is read back
	 * right after the call.
	 */
	private static volatile double[] scratchPoint = new double[2];
	
	/**
	 * originX - offsetX and originY - offsetY form the point that rotation turns about, as
	 * convertToWorld reads it. The negated offsets are the view centre: syncCameraFromMap puts the
	 * camera longitude into -offsetX.
	 */
	public static volatile double originX, originY;
	public static volatile double offsetX, offsetY;
	/**
	 * The visible width is baseMetric / zoom; pinch zoom keeps zoom between getMinZoom() and
	 * 60000.
	 */
	public static volatile double zoom = 1.0;
	public static volatile double rotationAngle;
	public static volatile double targetAngle;
	public static volatile double rotation;

	private GestureDetector gestureDetector;

	/**
	 * Always returns true. It returns early after a detector-consumed gesture, after a one-finger
	 * move with no single touch active, and after a touch above the toolbar while terrain is
	 * hidden. Otherwise it sets the mode flags from the action and pointer count, then applies a
	 * pan, a pinch zoom or a turn.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Both flags are cleared before the detector runs, so a value left over from an earlier
		// event is never read below.
		ChartView.gestureConsumed = false;
		ChartView.touchMoved = false;
		
		gestureDetector.onTouchEvent(event);
        if (ChartView.gestureConsumed)
        {
            MapSwitches.gestureInProgress = true;
            main1_activity.signalWaiters();
            return true;
        }

		int touchCount = event.getPointerCount();
		// Masking with 255 keeps the action code and drops the pointer index bits, so pointer
		// down/up events keep their own codes instead of matching DOWN or UP.
		int action = event.getAction() & 255;
		// One-finger move events with no active single touch (after a pinch) are dropped unless the
		// detector reported movement; two-finger moves always pinch and turn, even about a still
		// midpoint, where the detector reports nothing.
		if(!ChartView.singleTouchActive && touchCount < 2 && action == MotionEvent.ACTION_MOVE && !ChartView.touchMoved)
			return true;

		double firstX = 0.0, firstY = 0.0, secondX = 0.0, secondY = 0.0;
		firstX = event.getX(0);
        firstY = event.getY(0);

        // While terrain is hidden, a touch above the toolbar's bottom edge only brings back the
        // status icons.
        if(MainMapFragment.isTerrainHidden() && firstY< AppState.toolbarBottom)
        {
            MainMapFragment.showStatusIcons();
        	return true;
        }
		
		if((long) (main1_activity.trackingActive ? 1 : 0) != 0L )
			ChartView.animationInterrupted = true;
		// On lift, a single touch that ends more than 0.2 s after the last two-finger event hands
		// over to inertia: a paused running task is woken through its lock, or a new InertiaTask
		// starts when none is running. Otherwise touchActive is cleared. All mode flags are reset
		// afterwards.
		if(action == MotionEvent.ACTION_UP)
		{
			MapSwitches.gestureInProgress = false;
			// With snap on, a pending refresh runs once on lift, after a 0.1 s busyWait, if the
			// display is not loaded or bounds mode is not off.
			if(MapSwitches.snapEnabled && (!AppState.display.loaded || AppState.boundsMode != MainMapFragment.ButtonState.BOUNDS_OFF.value) && ChartView.pendingRefresh)
			{
				ChartView.pendingRefresh = false;
				main1_activity.busyWait(0.1);
				main1_activity.signalWaiters();
			}
			if(ChartView.singleTouchActive && (double) (System.nanoTime() - ChartView.lastTouchTime) / 1000000000.0 > 0.2)
			{
				if(!InertiaTask.isIdle())
				{
					if(InertiaTask.paused)
					{
						synchronized(InertiaTask.current.lock)
						{
							InertiaTask.current.lock.notifyAll();
						}
					}
				}
				else
				{
					InertiaTask.current = new InertiaTask();
					InertiaTask.current.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CopyOnWriteArrayList[0]);
					synchronized(this)
					{
						InertiaTask.runCount++;
					}
				}
			}else
				AppState.touchActive = false;
			ChartView.singleTouchActive = false;
			ChartView.twoFingerActive = false;
			ChartView.rotateActive = false;
		}
		else if(touchCount > 1)
		{
			// Two or more pointers: pinch mode is set and the second pointer is read. rotateActive
			// is reset on every event and is set again below only when the move looks like a turn.
			ChartView.singleTouchActive = false;
			ChartView.twoFingerActive = true;
			ChartView.rotateActive = false;
			secondX = event.getX(1);
	        secondY = event.getY(1);
		}else if(touchCount == 1)
		{
			ChartView.singleTouchActive = true;
			ChartView.twoFingerActive = false;
			ChartView.rotateActive = false;
		}
		ChartView.panDeltaY = 0.0;
		ChartView.panDeltaX = 0.0;
		if(ChartView.singleTouchActive)
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				synchronized(this)
				{
					AppState.touchActive = true;
					MapSwitches.gestureInProgress = true;
				}
				// Touching down while inertia runs pauses it and clears its samples, so the coming
				// drag builds a fresh set; the lift branch later resumes or restarts it.
				if(!InertiaTask.isIdle())
				{
					InertiaTask.paused = true;
					InertiaTask.clearSamples();
				}
			}
			if(ChartView.touchStartPending)
			{
				ChartView.lastTouchX = firstX;
				ChartView.lastTouchY = firstY;
				ChartView.touchStartPending = false;
			}
			else if(action == MotionEvent.ACTION_MOVE)
			{
				// Example: with panSensitivity 22, zoom 1, zoomBase 1 and a 1000 by 2000 pixel
				// surface, scale is 22/3000, about 0.0073 world units per pixel. A 30-pixel
				// vertical drag therefore moves about 0.22, and x is further divided by
				// pixelsPerUnit. The step is then turned by rotation into the rotated chart's
				// axes.
				double deltaX = firstX - ChartView.lastTouchX;
				double deltaY = firstY - ChartView.lastTouchY;
				double invSize = 1.0 / ((double) AppState.surfaceWidth + AppState.surfaceHeight);
				double scale = (ChartView.panSensitivity * AppState.zoomBase / ChartView.zoom) * invSize;
				ChartView.panDeltaX = (scale / AppState.pixelsPerUnit) * deltaX;
				ChartView.panDeltaY = scale * deltaY;
				Matrix4.rotateVector(ChartView.panDeltaX, ChartView.panDeltaY, ChartView.rotation, scratchPoint);
				ChartView.panDeltaX = scratchPoint[0];
				ChartView.panDeltaY = scratchPoint[1];
				// get_pan_finish applies the step and may zero a clamped axis before the step is
				// recorded as an inertia sample.
				get_pan_finish();
				InertiaTask.addSample(ChartView.panDeltaX, ChartView.panDeltaY);
				ChartView.lastTouchX = firstX;
				ChartView.lastTouchY = firstY;
			}
			else
				ChartView.touchStartPending = true;
		}else if(ChartView.twoFingerActive || ChartView.rotateActive)
		{
			// Two-finger mode stamps the time for the 0.2 s inertia test, cancels any running
			// inertia and arms touchStartPending so the next single-finger event re-anchors.
			ChartView.lastTouchTime = System.nanoTime();
			if(!InertiaTask.isIdle())
				InertiaTask.cancelCurrent();
			AppState.touchActive = false;
			ChartView.touchStartPending = true;
			// Non-move events re-arm pinchStartPending, so a change in pointers is measured from
			// fresh positions on the next event.
			if(ChartView.pinchStartPending)
			{
				ChartView.lastTouchX = firstX;
				ChartView.lastTouchY = firstY;
				double d1 = firstX - secondX;
				double d2 = firstY - secondY;
				ChartView.pinchDistance = Math.sqrt(d1 * d1 + d2 * d2);
				ChartView.pinchStartPending = false;
				ChartView.anchorX = secondX;
				ChartView.anchorY = secondY;
			}
			else if(action != MotionEvent.ACTION_MOVE)
				ChartView.pinchStartPending = true;
			else
			{
				// d1, d2 is the vector from the second finger to the first; its length is the new
				// finger spacing.
				double d1 = firstX - secondX;
				double d2 = firstY - secondY;
				double centerDistance = Math.sqrt(d1 * d1 + d2 * d2);
				double signedDistance = 0;
				// A finger moving roughly perpendicular to the line between the fingers turns the gesture into a rotation
				if(!ChartView.pinchDisabled)
				{
					double prevDx = ChartView.lastTouchX - firstX;
					double prevDy = ChartView.lastTouchY - firstY;
					double prevDistance = Math.sqrt(prevDx * prevDx + prevDy * prevDy);
					double anchorDx = ChartView.anchorX - secondX;
					double anchorDy = ChartView.anchorY - secondY;
					double anchorDistance = Math.sqrt(anchorDx * anchorDx + anchorDy * anchorDy);
					if(prevDistance > 0.0001 && anchorDistance > 0.0001 && centerDistance > 0.0001)
					{
						double centerUnitX = d1 / centerDistance;
						double centerUnitY = d2 / centerDistance;
						double dotProduct;
						double crossProduct = 0;
						signedDistance = prevDistance;
						// The finger that travelled farther since the last event decides the
						// gesture. Its travel direction is compared with the finger-to-finger
						// line, flipped for the second finger. The cross product's sign gives the
						// turn direction.
						if(prevDistance > anchorDistance)
						{
							double prevUnitX = prevDx / prevDistance;
							double prevUnitY = prevDy / prevDistance;
							dotProduct = centerUnitX * prevUnitX + centerUnitY * prevUnitY;
							crossProduct = centerUnitX * prevUnitY - centerUnitY * prevUnitX;
							crossProduct = Math.signum(crossProduct);
						}else
						{
							double flippedUnitX = centerUnitX * -1.0;
							double flippedUnitY = centerUnitY * -1.0;
							double anchorUnitX = anchorDx / anchorDistance;
							double anchorUnitY = anchorDy / anchorDistance;
							crossProduct = flippedUnitX * anchorUnitY - flippedUnitY * anchorUnitX;
							crossProduct = Math.signum(crossProduct);
							dotProduct = flippedUnitX * anchorUnitX + flippedUnitY * anchorUnitY;
							signedDistance = anchorDistance;
						}
						// A dot product under 0.4 in magnitude means the travel is more than about
						// 66 degrees off the line, so it counts as a turn. signedDistance becomes
						// that finger's travel in pixels, signed by the cross product.
						if(Math.abs(dotProduct) < 0.4)
						{
							ChartView.rotateActive = true;
							ChartView.twoFingerActive = false;
							signedDistance *= crossProduct;
						}
						else
							ChartView.rotateActive = false;
					}
					else
						signedDistance = 0;
				}
				else
				{
					ChartView.rotateActive = false;
					signedDistance = 0;
				}
				// When both rotation and zoom are allowed, the rotation reference moves to the
				// world point under the finger midpoint. pivotY is flipped because screen y grows
				// downward.
				if(AppState.rotateAllowed && AppState.zoomAllowed)
				{
					d1 = AppState.baseMetric / ChartView.zoom;
					d2 = (d1 * (double) AppState.surfaceHeight) / AppState.surfaceWidth;
					ChartView.rectLeft = -ChartView.offsetX - d1 * 0.5;
					ChartView.rectRight = -ChartView.offsetX + d1 * 0.5;
					ChartView.rectTop = -ChartView.offsetY + d2 * 0.5;
					ChartView.rectBottom = -ChartView.offsetY - d2 * 0.5;
					ChartView.pivotX = (firstX + secondX) * 0.5 / AppState.surfaceWidth;
					ChartView.pivotY = 1.0 - (firstY + secondY) * 0.5 / AppState.surfaceHeight;
					double pivotWorldX = ChartView.rectLeft + ChartView.pivotX * (ChartView.rectRight - ChartView.rectLeft);
					double pivotWorldY = ChartView.rectBottom + ChartView.pivotY * (ChartView.rectTop - ChartView.rectBottom);
					double originSyncX = ChartView.originX - ChartView.offsetX;
					double originSyncY = ChartView.originY - ChartView.offsetY;
					Matrix4.rotateVector(pivotWorldX - originSyncX, pivotWorldY - originSyncY, -ChartView.rotation, scratchPoint);
					shiftOrigin(pivotWorldX, pivotWorldY, originSyncX + scratchPoint[0], originSyncY + scratchPoint[1]);
				}
				if(ChartView.twoFingerActive)
				{
					// The change in finger spacing is capped to 100 pixels either way per event
					// and scales zoom by zoomSensitivity * 0.18 of itself. Example: fingers 50
					// pixels further apart at zoom 10 give 50 * 0.012 * 1.8 = 1.08, so zoom
					// becomes 11.08.
					d1 = centerDistance - ChartView.pinchDistance;
					if(d1 < -100.0)
						d1 = -100.0;
					else if(d1 > 100.0)
						d1 = 100.0;
					ChartView.pinchDistance = centerDistance;
					double zoomDelta = (d1 * ChartView.zoomSensitivity) * (ChartView.zoom * 0.18);
                    ChartView.previousZoom = ChartView.zoom;
					double newZoom = ChartView.zoom + zoomDelta;
					double minZoom = getMinZoom();
					if(newZoom > minZoom && newZoom < 60000.0)
						ChartView.zoom = newZoom;
					else if(newZoom <= minZoom)
						ChartView.zoom = minZoom;
					else
						ChartView.zoom = 60000.0;
					AppState.zoomChanged = true;
					AppState.needsRedraw = true;
					AppState.needsLayout = false;
					boolean zoomClamped = false;
					// With snap on, either clampZoom or the bounds overflow correction may pin the
					// view; each sets zoomClamped, which skips the midpoint correction below.
					if(MapSwitches.snapEnabled)
					{
						zoomClamped = clampZoom();
						double boundsOverflow = AppState.computeBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude);
						if(boundsOverflow > 0.0)
						{
							AppState.applyBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude, boundsOverflow);
							zoomClamped = true;
						}
					}
					// Shifts the offsets by the change in visible width, scaled by the midpoint's
					// distance from the centre (pivot minus 0.5) and turned by rotation. Zoom thus
					// happens about the finger midpoint; a centred midpoint gives no shift.
					if(!zoomClamped && AppState.rotateAllowed && AppState.zoomAllowed)
					{
						double sizeDelta = AppState.baseMetric / ChartView.zoom - AppState.baseMetric / ChartView.previousZoom;
						Matrix4.rotateVector(sizeDelta * (ChartView.pivotX - 0.5), sizeDelta * (0.5 - ChartView.pivotY) / AppState.zoomBase, ChartView.rotation, scratchPoint);
						d1 = scratchPoint[0] * -1.0;
						d2 = scratchPoint[1];
						synchronized(this)
						{
							ChartView.offsetX -= d1;
							ChartView.offsetY -= d2;
						}
						if(MapSwitches.snapEnabled)
						{
							double boundsOverflow = AppState.computeBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude);
							if(boundsOverflow > 0.0)
								AppState.applyBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude, boundsOverflow);
						}
						else if(isOutOfBoundsY(ChartView.offsetY))
						{
							synchronized(this)
							{
								ChartView.offsetY = clampOffsetY(ChartView.offsetY);
							}
						}
					}
				}else
				{
					// The turn step is the signed travel capped to 100 pixels either way, times
					// 0.15; a 40-pixel sideways move adds 6 to rotation.
					if(signedDistance < -100.0)
						signedDistance = -100.0;
					else if(signedDistance > 100.0)
						signedDistance = 100.0;
					synchronized(this)
					{
						ChartView.rotation += 0.15 * signedDistance;
					}
					double boundsOverflow;
					if(MapSwitches.snapEnabled)
					{
						boundsOverflow = AppState.computeBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude);
						if(boundsOverflow > 0.0)
							AppState.applyBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude, boundsOverflow);
					}
					else if(isOutOfBoundsY(ChartView.offsetY))
					{
						synchronized(this)
						{
							ChartView.offsetY = clampOffsetY(ChartView.offsetY);
						}
					}
					AppState.viewChanged = true;
					AppState.needsRedraw = true;
					AppState.needsLayout = false;
					// pinchDistance is kept current in rotate mode too, so a later switch back to
					// pinch measures from the latest spacing.
					ChartView.pinchDistance = centerDistance;
				}
				// Both finger positions become the reference for the next move event's travel.
				ChartView.lastTouchX = firstX;
				ChartView.lastTouchY = firstY;
				ChartView.anchorX = secondX;
				ChartView.anchorY = secondY;
			}
		}
        if(ChartView.singleTouchActive || ChartView.twoFingerActive || ChartView.rotateActive)
			main1_activity.signalWaiters();
		return true;
	}

	/**
	 * The limits themselves count as inside.
	 */
	public static boolean isOutOfBoundsY(double offsetY)
	{
		if(offsetY < -maxOffset)
			return true;
		return offsetY > maxOffset;
	}

	public static double clampOffsetY(double offsetY)
	{
		// The bounds are tested against the current vertical offset, the argument is returned when inside them
		if(ChartView.offsetY < -maxOffset)
			return -maxOffset;
		if(ChartView.offsetY > maxOffset)
			return maxOffset;
		return offsetY;
	}

	/**
	 * Passes the new size to both the render thread and AppState, asks for a redraw and hides the
	 * info popup.
	 */
	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
	{
		if(MainMapFragment.infoPopup != null)
			MainMapFragment.infoPopup.setVisible(false);
		renderThread.pendingWidth = width;
		AppState.surfaceWidth = width;
		renderThread.pendingHeight = height;
		AppState.surfaceHeight = height;
		renderThread.redrawRequested = true;
		main1_activity.signalWaiters();
	}

	/**
	 * Asks the render thread to stop. If its lock is free right now, it also signals the condition
	 * so a waiting loop sees the flag. Returning true lets the TextureView release the surface
	 * texture.
	 */
	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
	{
		if(renderThread != null)
		{
			renderThread.stopRequested = true;
			if(renderThread.renderLock != null && renderThread.renderLock.tryLock())
			{
				renderThread.renderCondition.signalAll();
				renderThread.renderLock.unlock();
			}
		}
		return true;
	}

	/**
	 * After each frame, the menu button is turned against the heading and the clipshade layout is
	 * updated.
	 */
	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
	{
		MainMapFragment.menuButton.setRotation((float) -AppState.headingDegrees);
		MainMapFragment.updateClipshadeLayout();
	}

	/**
	 * Creates and starts a new render thread for each surface that becomes available.
	 */
	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
	{
		renderThread = new MapRenderThread(surfaceTexture);
		// The first size comes only here; later changes come through onSurfaceTextureSizeChanged.
		renderThread.pendingWidth = width;
		AppState.surfaceWidth = width;
		renderThread.pendingHeight = height;
		AppState.surfaceHeight = height;
		renderThread.redrawRequested = true;
		renderThread.setPriority(Thread.NORM_PRIORITY);
		renderThread.start();
	}

	/**
	 * Brings a into [minAngle, maxAngle] in steps of 360. When no step lands inside, it returns
	 * whichever of the last two candidates is closer to the range. Example: range 0 to 90 with a =
	 * -100 gives 260, which is past 90; -100 is 100 below the range and 260 is 170 above it, so
	 * -100 is returned.
	 */
	public static synchronized double wrapAngle(double a)
    {
        double minA = AppState.minAngle;
        double maxA = AppState.maxAngle;
        if(a >= minA && a <= maxA)
            return a;
        else if(a < minA)
        {
            while(a < minA)
            {
                double newA = a + 360.f;
                if(newA > maxA)
                {
                    if(minA - a < newA - maxA)
                        return a;
                    else
                        a = newA;
                    return a;
                }
                else
                    a = newA;
            }
            return a;
        }
        else
        {
            while(a > maxA)
            {
                double newA = a - 360.f;
                if(newA < minA)
                {
                    if(a - maxA < minA - newA)
                        return a;
                    else
                        a = newA;
                    return a;
                }
                else
                    a = newA;
            }
            return a;
        }
    }

	/**
	 * The static fields are shared by every ChartView, so each new instance resets the tuning
	 * values and arms both start flags. The first one- and two-finger events then only record
	 * positions.
	 */
	public ChartView(Context ctx)
	{
		super(ctx);
		setSurfaceTextureListener(this);
		ChartView.lastTouchX = ChartView.lastTouchY = 0;
		ChartView.pinchDistance = 0;
		ChartView.zoomSensitivity = 0.12 * 0.1;
		ChartView.panSensitivity = 22;
		ChartView.touchStartPending = true;
		ChartView.pinchStartPending = true;
		gestureDetector = new GestureDetector(ctx, new MapGestureListener());
	}

	/**
	 * Example: zoomBase 1 gives a lower zoom bound of 0.035.
	 */
	public static double getMinZoom()
	{
		double zoomBase = AppState.zoomBase;
		double zoomRange = 0.035;
		return zoomBase * zoomRange;
	}
	
	/**
	 * With zoomDivisor below 2, it plays a tone, may show the zoom tip, and returns. Otherwise it
	 * starts a ZoomAnimateTask from baseScale to numerator/divisor times baseScale, for example
	 * 0.75 of it for 3/4, unless a task is already set. A failure while starting clears the field
	 * so a later call can try again.
	 */
	public static void startDataLoad()
	{
		double baseScale;
		if(AppState.zoomDivisor < 2)
		{
			main1_activity.playTone(150);
			if(!AppSettings.helpFirstTimeZoomToCscl)
				new TipDialog(Html.fromHtml(AppUtils.getStringById(R.string.zoom_cscl_message)), TipDialog.TipType.ZOOM_TO_CSCL_TIP.tipId);
			return;
		}
		baseScale = (double) ((double) AppState.zoomNumerator / (double) AppState.zoomDivisor)
				* AppState.baseScale;
		if(ChartView.zoomAnimateTask == null)
		{
			try
			{
				ChartView.zoomAnimateTask = new ZoomAnimateTask(AppState.baseScale, baseScale, true);
				ChartView.zoomAnimateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0.0, 0.0);
			}catch(Exception e)
			{
				ChartView.zoomAnimateTask = null;
			}
		}
	}
	
	/**
	 * Sets the rotation reference (originX - offsetX) to (refX, refY) and moves the offsets by
	 * newX - refX and newY - refY. Example: offsetX 2, newX 5 and refX 4 give originX 7 and
	 * offsetX 3, so the reference is 4.
	 */
	public static void shiftOrigin(double newX, double newY, double refX, double refY)
	{
		ChartView.originX = newX + ChartView.offsetX;
		ChartView.originY = newY + ChartView.offsetY;
		ChartView.offsetX = ChartView.originX - refX;
		ChartView.offsetY = ChartView.originY - refY;
	}
	

	/**
	 * Turns the point about the rotation reference by rotation and writes it to out[0] and out[1],
	 * so out needs at least two slots.
	 */
	public static void convertToWorld(double screenX, double screenY, double[] out)
	{
		double refX = ChartView.originX - ChartView.offsetX;
		double refY = ChartView.originY - ChartView.offsetY;
		Matrix4.rotateVector(screenX - refX, screenY - refY, ChartView.rotation, out);
		double rotatedX = out[0];
		double rotatedY = out[1];
		out[0] = refX + rotatedX;
		out[1] = refY + rotatedY;
	}
	
	/**
	 * Keeps zoom between limits that grow with screen density and shrink with surface width; the
	 * maximum is 2097152 times the minimum. Example: at 450 dpi, baseMetric 360 and width 1080,
	 * the minimum is about 5.33. Returns true, and raises zoomChanged and needsRedraw, only when
	 * zoom was changed.
	 */
	public static boolean clampZoom()
	{
		double densityDpi = main1_activity.displayMetrics.densityDpi;
		double minZoom = (densityDpi * AppState.baseMetric * 8) / ((double) AppState.surfaceWidth * 225);
		double maxZoom = (AppState.baseMetric * densityDpi * 256 * 8192) / ((double) AppState.surfaceWidth * 225);
		boolean needsRedraw = false;
		if(ChartView.zoom < minZoom)
		{
			ChartView.zoom = minZoom;
			needsRedraw = true;
		}
		else if(ChartView.zoom > maxZoom)
		{
			ChartView.zoom = maxZoom;
			needsRedraw = true;
		}
		if(needsRedraw)
		{
			AppState.zoomChanged = true;
			AppState.needsRedraw = true;
		}
		return needsRedraw;
	}
	
	/**
	 * Zoom and rotation are left as they are; only the reference point and the offsets move.
	 */
	public static synchronized void resetView()
	{
		double originX = 0, originY = 0;
		ChartView.originY = originY;
		ChartView.originX = originX;
		ChartView.offsetX = -AppState.originOffsetX;
		ChartView.offsetY = -AppState.originOffsetY;
	}

	/**
	 * Moves the chart view to the Google basemap's camera, undoing GoogleMapFragment.animateToCurrent:
	 * the camera centre goes to the middle of the view, its zoom level gives the visible width, its
	 * bearing the rotation. Nothing changes while the camera was never set.
	 */
	public static synchronized void syncCameraFromMap()
	{
		if (GoogleMapFragment.cameraZoom == 0.0 || AppState.surfaceWidth == 0)
			return;
		double widthDp = AppState.surfaceWidth / main1_activity.displayMetrics.density;
		// A Web Mercator world is 256 dp wide at zoom 0 and doubles with each level. For example,
		// a 400 dp wide view at level 10 spans 360 * 400 / 262144, about 0.55 degrees of
		// longitude.
		double visibleDegrees = 360.0 * widthDp / (256.0 * Math.pow(2.0, GoogleMapFragment.cameraZoom));
		ChartView.zoom = AppState.baseMetric / visibleDegrees;
		ChartView.rotation = GoogleMapFragment.cameraBearing;
		ChartView.originX = ChartView.originY = 0.0;
		ChartView.offsetX = -GoogleMapFragment.cameraLongitude;
		ChartView.offsetY = -MercatorRenderer.toMercatorY(GoogleMapFragment.cameraLatitude);
		AppState.viewChanged = true;
		AppState.needsRedraw = true;
	}
	
	/**
	 * Adds the pan step to the offsets, subtracting y because screen y grows downward. It then
	 * bounds them: with snap on through the AppState overflow correction, otherwise by the
	 * 89-degree Mercator limit, and x within 99999 either way. An axis that hits a bound gets its
	 * pan delta zeroed, so the inertia sample recorded next does not keep pushing against it.
	 */
	private void get_pan_finish()
	{
		synchronized(this)
		{
			ChartView.offsetX += ChartView.panDeltaX;
			ChartView.offsetY -= ChartView.panDeltaY;
		}
		double boundsOverflow;
		if(MapSwitches.snapEnabled)
		{
			boundsOverflow = AppState.computeBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude);
			if(boundsOverflow > 0.0)
			{
				AppState.applyBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude, boundsOverflow);
				ChartView.panDeltaY = 0.0;
			}
		}
		else if(isOutOfBoundsY(ChartView.offsetY))
		{
			synchronized(this)
			{
				ChartView.offsetY = clampOffsetY(ChartView.offsetY);
			}
			ChartView.panDeltaY = 0.0;
		}
		if(ChartView.offsetX < -99999.0)
		{
			ChartView.offsetX = -99999.0;
			ChartView.panDeltaX = 0.0;
		}
		else if(ChartView.offsetX > 99999.0)
		{
			ChartView.offsetX = 99999.0;
			ChartView.panDeltaX = 0.0;
		}
		AppState.viewChanged = true;
		AppState.needsRedraw = true;
		AppState.needsLayout = false;
	}
}
