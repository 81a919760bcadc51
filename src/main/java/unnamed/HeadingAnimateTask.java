/*
 * Moves the chart view smoothly toward a target on a background thread by writing ChartView's
 * static offset and rotation and waking waiting threads after each tick. Mode 0 pans the view
 * offsets to the negated origin. The other mode moves from the last recorded position in
 * LocationFragment to the origin, and in course-up orientation also turns the chart toward
 * targetAngle. runAnimation calls updateTargets to compute the distances and then animateStep to
 * apply them in timed ticks. In mode 0 this repeats up to four more times while the view is still
 * off target, and finally the shared animation flags are cleared.
 */
package unnamed;

import android.os.AsyncTask;

import com.welvanix.android.chart57app.main1_activity;

public final class HeadingAnimateTask
extends AsyncTask
{
 /**
  * The target passed in; mode 0 wraps originX with ChartView.wrapAngle.
  */
 private double originX;
 private double originY;

 public int mode;

 /**
  * Starting position in modes other than 0; at the end of a step the final recorded position is
  * base minus the full delta.
  */
 private double baseX;
 /**
  * Position moved on every tick outside mode 0 and written back to LocationFragment.
  */
 private double currentX;
 /**
  * offsetDelta is the total Y distance and headingDelta the total X distance; both are set by
  * updateTargets.
  */
 private double offsetDelta;

 /**
  * ChartView offsets captured by updateTargets; mode 1 ends by setting the offsets to these plus
  * the full deltas.
  */
 private double initialX;
 private double targetX;
 private double headingDelta;

 private double baseY;
 private double currentY;

 private double initialY;
 private double targetY;

 private long startTime;
 /**
  * Fraction of the total delta applied per tick; it starts at 0.1 and shrinks near the target.
  */
 private double stepFactor = 0.1;
 /**
  * True in course-up orientation, read once at construction.
  */
 private boolean rotating;
 /**
  * Set when the view interrupts or the task is cancelled; it ends the mode 0 retry loop.
  */
 private boolean stopped;

 /**
  * Reused buffer that receives convertToWorld's output.
  */
 private double[] tmpPoint = new double[2];
 private double targetAngle;

 public HeadingAnimateTask(double originX, double originY, double targetAngle, int mode)
 {
  this.originX = originX;
  this.originY = originY;

  this.targetAngle = targetAngle;

  this.mode = mode;

  this.rotating = AppSettings.mapOrientation == (char) LocationFragment.MapOrientation.COURSE_UP.value;

  if (this.mode == 0)
  {
   this.originX = ChartView.wrapAngle(this.originX);
  }
  else
  {
   this.baseX = LocationFragment.prevLongitude;
   this.currentX = this.baseX;
   this.baseY = LocationFragment.prevLatitude;
   this.currentY = this.baseY;

   // Brings a position that is one turn outside -180..180 back into range; for example, -190
   // becomes 170.
   if (this.currentX < -180)
   {
    this.currentX = this.currentX + 360;
    this.baseX = this.currentX;
   }
   else if (this.currentX > 180)
   {
    this.currentX = this.currentX - 360;
    this.baseX = this.currentX;
   }

   if (this.rotating == true)
   {
    applyPosition(this.currentX, this.currentY);
   }
  }
 }

 @Override
 protected final Object doInBackground(Object[] params)
 {
  return runAnimation();
 }

 @Override
 protected final void onPreExecute()
 {
  super.onPreExecute();

  this.stopped = false;

  this.offsetDelta = 0.0;
  this.headingDelta = 0.0;

  if (this.mode == 0)
  {
   // Clears any earlier interrupt so this pan is not stopped at once.
   ChartView.animationInterrupted = false;
  }
 }

 private Integer runAnimation()
 {
  updateTargets();

  try
  {
   animateStep();

   if (this.mode == 0)
   {
    // repeat while the view is still noticeably off the target
    int pass = 0;
    while (this.stopped == false)
    {
     // One step has already run, so this allows at most four retries.
     if (pass > 3) break;
     pass++;

     double boundsX = AppState.rectRight - AppState.rectLeft;
     double boundsY = AppState.rectTop - AppState.rectBottom;
     double recenteredX = AppState.viewOffsetX + this.targetX;
     double recenteredY = -AppState.viewOffsetY - this.targetY;

     // Remaining offset relative to the visible rect; for example, 0.02 left in a width of 2.0
     // gives 0.01, which is above the 0.005 margin, so another step runs.
     double ratioX = Math.abs(recenteredX / boundsX);
     double ratioY = Math.abs(recenteredY / boundsY);
     double margin = 0.005;

     if (ratioX > margin || ratioY > margin)
     {
      main1_activity.busyWait(0.005);
      updateTargets();
      animateStep();
     }
     else
     {
      break;
     }
    }
   }

   if (AppState.animationPending == true)
   {
    AppState.animationPending = false;
    main1_activity.signalWaiters();
   }
  }
  catch (Exception error)
  {}

  // Runs even after an exception: it drops ChartView's reference to the pan task and clears the
  // interrupt and pending flags.
  AppState.animationPending = false;
  ChartView.panAnimateTask = null;
  ChartView.animationInterrupted = false;

  return Integer.valueOf(1);
 }

 private void updateTargets()
 {
  double precorX = ChartView.offsetX;
  this.initialX = precorX;

  precorX = ChartView.offsetY;
  this.initialY = precorX;

  if (this.mode == 1)
  {
   this.targetX = this.originX;
   this.targetY = this.originY;

   this.headingDelta = this.currentX - this.targetX;
   this.offsetDelta = this.currentY - this.targetY;

   double wrapCheck = Math.abs(this.headingDelta);

   // crossing the date line: go the short way round
   if (wrapCheck > 180.0 && Math.signum(this.currentX) != Math.signum(this.targetX))
   {
    this.headingDelta = this.currentX - this.targetX;

    if (this.currentX < this.targetX)
    {
     this.headingDelta = this.headingDelta + 360.0;
    }
    else
    {
     this.headingDelta = this.headingDelta - 360.0;
    }

    this.targetX = this.currentX - this.headingDelta;
   }
  }
  else
  {
   // Outside mode 1 the target is the negated origin, the distances are measured from AppState's
   // view offset, and the origin is recorded as the new position at once.
   this.targetX = 0.0 - this.originX;
   this.targetY = 0.0 - this.originY;

   this.headingDelta = AppState.viewOffsetX + this.targetX;
   this.offsetDelta = (-AppState.viewOffsetY - this.targetY);

   LocationFragment.prevLongitude = this.originX;
   LocationFragment.prevLatitude = this.originY;
  }
 }

 /**
  * Wraps the first argument, converts both to world coordinates in tmpPoint, and shifts
  * ChartView's origin there.
  */
 private void applyPosition(double latitude, double longitude)
 {
  double wrappedLatitude = ChartView.wrapAngle(latitude);

  ChartView.convertToWorld(wrappedLatitude, longitude, this.tmpPoint);
  double worldX = this.tmpPoint[0];
  double worldY = this.tmpPoint[1];

  ChartView.shiftOrigin(worldX, worldY, wrappedLatitude, longitude);
 }

 private boolean animateStep()
 {
  double stepSize = this.stepFactor;
  double bestError;

  double stepHeadingEstimate;
  double stepOffsetEstimate;

  // With no distance to move, it returns at once, and no rotation is applied either.
  if (this.headingDelta == 0.0 && this.offsetDelta == 0.0)
  {
   return true;
  }

  // Expected signs of the remaining error, used below to detect overshoot; mode 0 negates the Y
  // sign because that mode subtracts deltaY from offsetY.
  if (this.mode == 0)
  {
   stepHeadingEstimate = Math.signum(this.headingDelta);
   stepOffsetEstimate = Math.signum(-this.offsetDelta);
  }
  else
  {
   stepHeadingEstimate = Math.signum(this.headingDelta);
   stepOffsetEstimate = Math.signum(this.offsetDelta);
  }

  double rotationStep = 0.0;

  int rotationSteps = 0;
  double rotationTarget = 0.0;

  // in course-up mode the chart is turned towards the target angle in steps
  if (this.rotating == true && this.mode == 1)
  {
   // Both angles are brought into -180..180 before the difference is taken.
   rotationTarget = ChartView.rotation % 360.0;

   double targetRotation = this.targetAngle - 360.0;

   if (rotationTarget > 180)
   {
    rotationTarget = rotationTarget - 360.0;
   }
   else if (rotationTarget < -180)
   {
    rotationTarget = rotationTarget + 360.0;
   }

   if (targetRotation > 180)
   {
    targetRotation = targetRotation - 360.0;
   }
   else if (targetRotation < -180)
   {
    targetRotation = targetRotation + 360.0;
   }

   double rotationDifference = targetRotation - rotationTarget;

   if (Math.abs(rotationDifference) > 0.1)
   {
    if (Math.abs(rotationDifference) > 180.0)
    {
     // turn the short way round
     rotationDifference = Math.signum(rotationDifference) * -1.0 * (360.0 - Math.abs(rotationDifference));
     rotationTarget = rotationDifference + rotationTarget;
    }
    else
    {
     rotationTarget = targetRotation;
    }

    // For a 20-degree turn, (int)(20/10)+3 = 5 steps of 4 degrees each.
    rotationSteps = (int) (Math.abs(rotationDifference) / 10.0) + 3;
    rotationStep = rotationDifference / rotationSteps;
   }
   else
   {
    rotationStep = 0.0;
   }
  }

  // Smallest distance seen so far; the loop stops as soon as the distance grows.
  bestError = 1.0E99;
  double lastErrorTime = 0.0;
  this.startTime = System.nanoTime();

  double startDistanceX;
  double startDistanceY;

  if (this.mode == 0)
  {
   startDistanceX = this.targetX - ChartView.offsetX;
   startDistanceY = this.targetY - ChartView.offsetY;
  }
  else
  {
   startDistanceX = this.currentX - this.targetX;
   startDistanceY = this.currentY - this.targetY;
  }

  double startDistance = Math.sqrt(startDistanceX * startDistanceX + startDistanceY * startDistanceY);

  while (true)
  {
   double elapsedTime = (System.nanoTime() - this.startTime) / 1000000000.0;
   // A single call never runs longer than 3 seconds.
   if (elapsedTime > 3.0)
   {
    break;
   }

   if (ChartView.animationInterrupted == true || isCancelled() == true)
   {
    this.stopped = true;
    break;
   }

   // A tick runs only after 0.02 s have passed since the last one, and the loop spins in between.
   if (elapsedTime - lastErrorTime > 0.02)
   {
    lastErrorTime = elapsedTime;

    double deltaX = this.headingDelta * stepSize;
    double deltaY = this.offsetDelta * stepSize;

    double error;
    double errorY;

    if (this.mode != 0)
    {
     synchronized (this)
     {
      ChartView.offsetX = ChartView.offsetX + deltaX;
      ChartView.offsetY = ChartView.offsetY + deltaY;
     }

     this.currentX = this.currentX - deltaX;
     this.currentY = this.currentY - deltaY;

     // Updated on every tick so other code sees the moving position.
     LocationFragment.prevLongitude = this.currentX;
     LocationFragment.prevLatitude = this.currentY;

     error = this.currentX - this.targetX;
     errorY = this.currentY - this.targetY;
    }
    else
    {
     synchronized (this)
     {
      ChartView.offsetX = ChartView.offsetX + deltaX;
      ChartView.offsetY = ChartView.offsetY - deltaY;
     }

     error = this.targetX - ChartView.offsetX;
     errorY = this.targetY - ChartView.offsetY;
    }

    if (this.rotating == true && this.mode == 1 && rotationSteps > 0)
    {
     rotationSteps--;
     synchronized (this)
     {
      ChartView.rotation = ChartView.rotation + rotationStep;
     }
     applyPosition(this.currentX, this.currentY);
    }

    // Done when both axes are within 1e-5 and no rotation steps remain.
    if (Math.abs(error) < 1.0E-5 && Math.abs(errorY) < 1.0E-5 && rotationSteps == 0)
    {
     break;
    }

    // stop once the target has been passed
    double signX = Math.signum(error);
    double signY = Math.signum(errorY);
    boolean overshot;

    // If one axis is already exact, only the other axis is checked; otherwise both must have
    // changed sign for it to count as overshot.
    if (signX == 0.0)
    {
     overshot = signY != stepOffsetEstimate;
    }
    else if (signY == 0.0)
    {
     overshot = signX != stepHeadingEstimate;
    }
    else
    {
     overshot = signX != stepHeadingEstimate && signY != stepOffsetEstimate;
    }

    if (overshot && rotationSteps == 0)
    {
     break;
    }

    // Marks the view for redraw and update, then wakes waiting threads.
    AppState.needsRedraw = true;
    AppState.needsUpdate = true;
    AppState.animating = false;
    AppState.animationPending = true;

    main1_activity.signalWaiters();

    double distance = Math.sqrt(error * error + errorY * errorY);

    if (distance > bestError)
    {
     break;
    }

    bestError = distance;
    // Once within 20% of the starting distance, the step shrinks by 0.7 each tick (0.1, 0.07,
    // 0.049, and so on), never below 0.002.
    distance = distance / startDistance;

    // slow down when close to the target
    if (distance < 0.2)
    {
     stepSize = stepSize * 0.7;

     if (stepSize < 0.002)
     {
      stepSize = 0.002;
     }
    }

   }
  }

  if (this.mode == 1)
  {
   // Offsets are set to the full delta from the captured start, so the end position does not
   // depend on how many ticks ran.
   ChartView.offsetX = this.initialX + this.headingDelta;
   ChartView.offsetY = this.initialY + this.offsetDelta;

   LocationFragment.prevLongitude = this.baseX - this.headingDelta;
   LocationFragment.prevLatitude = this.baseY - this.offsetDelta;

   // The final rotation and position are applied only if the view did not interrupt.
   if (this.rotating == true && ChartView.animationInterrupted != true)
   {
    ChartView.rotation = rotationTarget;
    applyPosition(LocationFragment.prevLongitude, LocationFragment.prevLatitude);
   }

   AppState.needsRedraw = true;
   AppState.needsUpdate = true;
  }
  else
  {
   if (ChartView.animationInterrupted == true)
   {
    // An interrupted pan stays where it stopped; runAnimation clears the flags afterwards.
    return true;
   }

   ChartView.offsetX = this.targetX;
   ChartView.offsetY = this.targetY;

   AppState.needsRedraw = true;
   AppState.needsUpdate = true;
  }

  AppState.animating = false;
  AppState.animationPending = false;
  main1_activity.signalWaiters();

  return true;
 }

 @Override
 protected final void onCancelled()
 {
 }

 @Override
 protected final void onPostExecute(Object completionInfo)
 {
 }
}
