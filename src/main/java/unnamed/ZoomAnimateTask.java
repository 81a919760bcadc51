/*
 * Animates ChartView.zoom toward an end value in a fixed number of equal increments on a
 * background thread, setting AppState redraw flags and waking waiting threads after each one. The
 * increments are added to the current zoom, and runTask always sets the zoom to endValue at the
 * end, even after an exception. With repeat set, onPostExecute chains one further, non-repeating
 * animation.
 */
package unnamed;

import android.os.AsyncTask;

import com.welvanix.android.chart57app.main1_activity;

public final class ZoomAnimateTask
extends AsyncTask
{
 private long startTime;

 private boolean repeat;
 /**
  * Increments still to apply; counted down on each tick.
  */
 private int steps;
 private double startValue;
 private double endValue;

 public ZoomAnimateTask(double startValue, double endValue, boolean repeat)
 {
  this.steps = 5;
  this.repeat = false;

  this.startValue = startValue;
  this.endValue = endValue;
  this.repeat = repeat;

  // Ratio of the smaller value to the larger. For example, 1 to 2 gives 0.5 and 3/0.5 = 6 steps; 1
  // to 4 gives 12, capped at 10; equal values give 3, raised to 4.
  double ratio = startValue / endValue;
  int maxSteps;

  if (ratio > 1.0)
  {
   ratio = endValue / startValue;
  }

  // larger changes get fewer steps, limited to 4..10
  maxSteps = (int) (3.0 / ratio);

  this.steps = maxSteps;

  if (this.steps > 10)
  {
   this.steps = 10;
  }
  else if (this.steps < 4)
  {
   this.steps = 4;
  }
 }

 @Override
 protected final Object doInBackground(Object[] params)
 {
  return runTask();
 }

 @Override
 protected final void onPreExecute()
 {
  super.onPreExecute();
 }

 @Override
 protected final void onCancelled()
 {
 }

 @Override
 protected final void onPostExecute(Object completionInfo)
 {
  // Repeat mode starts a follow-up animation from the base scale to
  // baseScale*zoomNumerator/zoomDivisor, as the render thread has recomputed them.
  if (this.repeat == true)
  {
   try
   {
    double ratio = (double) AppState.zoomNumerator / AppState.zoomDivisor;
    double nextValue = AppState.baseScale * ratio;

    ChartView.zoomAnimateTask = new ZoomAnimateTask(AppState.baseScale, nextValue, false);
    // Runs on the thread pool; doInBackground ignores the Double arguments.
    ChartView.zoomAnimateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Double[]{Double.valueOf(0.0),
                                         Double.valueOf(0.0)});
   }
   catch (Exception error)
   {
    // If the follow-up cannot start, ChartView no longer holds a reference to a zoom task.
    ChartView.zoomAnimateTask = null;
   }
  }
 }

 private Integer runTask()
 {
  try
  {
   animate();
  }
  catch (Exception error)
  {}

  ChartView.zoomAnimateTask = null;

  ChartView.zoom = this.endValue;

  AppState.needsRedraw = true;
  AppState.needsTileRefresh = true;
  AppState.needsUpdate = true;
  AppState.animating = false;

  main1_activity.signalWaiters();

  return Integer.valueOf(1);
 }

 private void animate()
 {
  double lastErrorTime = 0.0;
  double difference = this.endValue - this.startValue;
  // Equal share of the total change; 1 to 2 in 6 steps adds 1/6 per tick.
  double increment = difference / this.steps;

  this.startTime = System.nanoTime();

  while (true)
  {
   double elapsedTime = (System.nanoTime() - this.startTime) / 1000000000.0;
   if (elapsedTime > 3.0)
   {
    break;
   }

   // Set while waiting between ticks and cleared right after each increment.
   AppState.animating = true;

   // A tick runs every 0.04 s, so 6 steps take about 0.24 s; the 3 s limit above ends a stalled
   // loop.
   if (elapsedTime - lastErrorTime > 0.04)
   {
    lastErrorTime = elapsedTime;

    if (this.steps <= 0)
    {
     break;
    }

    this.steps--;

    synchronized (this)
    {
     ChartView.zoom = ChartView.zoom + increment;
    }

    AppState.needsRedraw = true;
    AppState.needsTileRefresh = true;
    AppState.needsUpdate = true;
    AppState.animating = false;

    main1_activity.signalWaiters();
   }
  }

  // Snaps to the exact end value, removing rounding left by the summed increments.
  ChartView.zoom = this.endValue;

  AppState.needsRedraw = true;
  AppState.needsTileRefresh = true;
  AppState.needsUpdate = true;
  AppState.animating = false;

  main1_activity.signalWaiters();
 }
}
