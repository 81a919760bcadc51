package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture callbacks of the chart view. Pan, pinch and rotation stay in ChartView.onTouchEvent;
 * this listener only reports movement, re-queries the view centre while cruising, and turns a
 * double tap into a pick query.
 */
public final class MapGestureListener extends GestureDetector.SimpleOnGestureListener
{
	@Override
	public final boolean onDown(MotionEvent event)
	{
		// Returning true here is what GestureDetector.onTouchEvent reports for the down event.
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY)
	{
		ChartView.touchMoved = true;
		// In cruise mode the picks follow the view centre while the chart moves.
		if (AppState.cruiseOn)
			MainMapFragment.startQuery();
		// The scroll is not consumed, so ChartView.onTouchEvent still pans.
		return false;
	}

	/**
	 * The tap position in pixels goes to ChartView.tapX (x) and ChartView.tapY (y), where
	 * ChartPickTask unprojects it with the matrices of the next frame. The event is consumed, so
	 * ChartView does not pan with it, and the map buttons are shown as the bounds button shows
	 * them: all with bounds off, the bounds group with bounds on.
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent event)
	{
		ChartView.tapX = event.getX();
		ChartView.tapY = event.getY();
		ChartView.gestureConsumed = true;
		// The second argument is 0 with bounds off and 1 otherwise.
		MainMapFragment.setMenuVisibility(true, AppState.boundsMode == MainMapFragment.ButtonState.BOUNDS_OFF.value ? 0 : 1);
		// Queried after tapX and tapY are set, so the pick uses this tap.
		MainMapFragment.startQuery();
		return true;
	}
}
