package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture callbacks of the chart view. Pan, pinch and rotation stay in ChartView.onTouchEvent;
 * this listener only reports movement and turns a confirmed single tap into a pick query.
 */
public final class MapGestureListener extends GestureDetector.SimpleOnGestureListener
{
	@Override
	public final boolean onDown(MotionEvent event)
	{
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY)
	{
		ChartView.touchMoved = true;
		return false;
	}

	/**
	 * The tap position in pixels goes to ChartView.scale (x) and ChartView.zoomScale (y), where
	 * ChartPickTask unprojects it with the matrices of the next frame.
	 */
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event)
	{
		ChartView.scale = event.getX();
		ChartView.zoomScale = event.getY();
		MainMapFragment.startQuery();
		return true;
	}
}
