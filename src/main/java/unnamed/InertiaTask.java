package unnamed;

import android.os.AsyncTask;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Inertia (scroll momentum) animation task.
 *
 * Using the recently recorded velocity samples, this task decelerates
 * the chart by progressively offsetting offsetX/offsetY for up to one second,
 * simulating physical momentum with friction.
 */
public final class InertiaTask extends AsyncTask
{
	/** Currently running inertia task, or null if idle. Set to null in cleanup. */
	public static volatile InertiaTask current = null;

	/** When true, the inertia loop waits on {@link #lock} until notified. */
	public static volatile boolean paused = false;

	/** Monitor object for pause/resume synchronization between threads. */
	public final Object lock = new Object();

	/** Circular buffer of recent X velocity samples. */
	private static volatile CopyOnWriteArrayList<Double> sampleVelocitiesX = new CopyOnWriteArrayList<Double>();
	/** Circular buffer of recent Y velocity samples. */
	private static volatile CopyOnWriteArrayList<Double> sampleVelocitiesY = new CopyOnWriteArrayList<Double>();
	/** Current write index into the circular velocity buffers. */
	private static volatile int velocityBufferIndex = 0;

	/** Step counter, reset to 0 when a task starts. */
	public static volatile int steps = 0;

	/** Running-task counter, decremented when a task finishes or is cancelled. */
	public static volatile int runCount = 0;

	/** Average recent velocity in X direction, computed by
	 *  computeAverageVelocity() from the buffered velocity samples. */
	private double avgVelocityX;

	/** Average recent velocity in Y direction. */
	private double avgVelocityY;

	/** System.nanoTime() at which the inertia animation started. */
	private long startTime;

	/** Friction coefficient each animation run (and each resume) starts from. */
	private double initialFriction = 0.2;

	// ---- Constructor ----

	public InertiaTask()
	{
		current = this;
	}

	/**
	 * Main background thread body. Sets inertiaActive=true and runs the
	 * animation; the flag is reset in cleanup().
	 */
	private Integer runInBackground()
	{
		AppState.inertiaActive = true;

		try
		{
			animate();
		}
		catch (Exception exception)
		{
		}

		return 1;
	}

	/** Cancels the current inertia task (if any) and clears velocity data. */
	public static synchronized void cancelCurrent()
	{
		if (current != null)
		{
			// cancel(true) interrupts the worker, which also breaks a paused wait on lock.
			current.cancel(true);
			current = null;
		}

		if (sampleVelocitiesX != null)
			sampleVelocitiesX.clear();
		if (sampleVelocitiesY != null)
			sampleVelocitiesY.clear();

		velocityBufferIndex = 0;
	}

	/**
	 * Records a velocity sample so inertia can extrapolate the throw
	 * direction and speed.
	 *
	 * Uses a circular buffer of up to 10 samples to smooth out noise.
	 */
	public static synchronized void addSample(double dx, double dy)
	{
		if (sampleVelocitiesX == null || sampleVelocitiesY == null)
			return;

		int bufferSize = 10;
		// The buffer fills by appending until 10 entries, then overwrites in ring order; the index
		// always points one past the newest sample.
		if (sampleVelocitiesX.size() < bufferSize && sampleVelocitiesY.size() < bufferSize)
		{
			sampleVelocitiesX.add(dx);
			sampleVelocitiesY.add(dy);
			velocityBufferIndex++;
		}
		else
		{
			// Wraps to 0 after the tenth slot, so slot 0 holds the 11th sample.
			if (velocityBufferIndex >= bufferSize)
				velocityBufferIndex = 0;
			sampleVelocitiesX.set(velocityBufferIndex, dx);
			sampleVelocitiesY.set(velocityBufferIndex, dy);
			velocityBufferIndex++;
		}
	}

	/** @return true if no inertia animation is currently running. */
	public static boolean isIdle()
	{
		return (current == null);
	}

	/** Clears all velocity samples. */
	public static synchronized void clearSamples()
	{
		if (sampleVelocitiesX != null)
			sampleVelocitiesX.clear();
		if (sampleVelocitiesY != null)
			sampleVelocitiesY.clear();
		velocityBufferIndex = 0;
	}

	/**
	 * Core animation loop — computes the inertia effect.
	 *
	 * Algorithm:
	 * 1. Compute average velocity from recent drag samples
	 * 2. Start with the initial friction coefficient
	 * 3. For each ~5ms frame:
	 *    a. Offset the map by friction * velocity
	 *    b. Apply friction decay every 50ms (multiply by 0.65)
	 *    c. Stop when speed falls below 4% of the starting speed or 1 second elapses
	 * 4. Keep the vertical offset within the latitude limits
	 *
	 * Always returns true once the animation has finished or was not needed.
	 */
	private boolean animate()
	{
		// Friction coefficient — controls how quickly the inertia decelerates
		double friction = initialFriction;

		int samplesXLen = sampleVelocitiesX.size();
		int samplesYLen = sampleVelocitiesY.size();

		// A size mismatch means a sample was written to one buffer but not yet the other; inertia
		// is skipped rather than reading unpaired values.
		if (samplesXLen <= 0 || samplesXLen != samplesYLen)
			return true;

		// Get most recent velocity sample as the starting point
		int idx = velocityBufferIndex;
		// After a wrap the index can equal the buffer size; clamping keeps it a valid "one past
		// the newest" position, so stepping back one lands on the latest sample.
		if (idx > samplesXLen)
		{
			idx = samplesXLen;
			velocityBufferIndex = idx;
		}
		idx--;
		if (idx < 0)
			idx = samplesXLen - 1;

		avgVelocityX = sampleVelocitiesX.get(idx).doubleValue();
		avgVelocityY = sampleVelocitiesY.get(idx).doubleValue();

		// Check if velocity is negligible
		boolean noVelocity = false;
		double speed = 0.0;

		if (avgVelocityX == 0.0 && avgVelocityY == 0.0)
		{
			noVelocity = true;
		}
		else
		{
			// Only reached when the newest sample is nonzero, so a drag that ended at rest
			// produces no throw even if older samples were fast.
			computeAverageVelocity();

			double speedX = avgVelocityX * friction;
			double speedY = avgVelocityY * friction;
			speed = Math.sqrt(speedX * speedX + speedY * speedY);

			if (speed < 0.0000001)
				noVelocity = true;
		}

		if (!noVelocity)
		{
			startTime = System.nanoTime();
			double lastMoveTime = 0.0;      // Time of last position update
			double lastFrictionTime = 0.0;  // Time of last friction decay
			double lastRepaintTime = 0.0;   // Time of last screen repaint

			while (true)
			{
				long currentTime = System.nanoTime();
				double elapsed = (currentTime - startTime) / 1000000000.0;

				// Stop after 1 second
				if (elapsed > 1.0)
					return true;

				// Move map every 5ms
				if (elapsed - lastMoveTime > 0.005)
				{
					double deltaX = avgVelocityX * friction;
					double deltaY = avgVelocityY * friction;

					// Stop when speed drops below 4% of the starting speed
					double currentSpeed = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
					// speed is the initial friction times the average velocity; with decay 0.65
					// every 50 ms, friction falls below 4% of its start after 8 steps (0.65^8 is
					// about 0.032), so motion stops near 400 ms, before the one-second cap.
					double ratio = currentSpeed / speed;
					if (ratio < 0.04)
						return true;

					// Offsets are shared with the UI thread; both the move and the clamp lock this
					// task instance.
					synchronized (InertiaTask.this)
					{
						ChartView.offsetX += deltaX;
						// Y is subtracted because the sample's Y sign is opposite to the offsetY
						// direction.
						ChartView.offsetY -= deltaY;
					}

					if (MapSwitches.snapEnabled)
					{
						// Correct the position when it passes the latitude limit.
						double maxLat = AppState.computeBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude);
						if (maxLat > 0.0)
							AppState.applyBoundsOverflow(ChartView.offsetY, GoogleMapFragment.maxLatitude, maxLat);
					}
					else if (ChartView.isOutOfBoundsY(ChartView.offsetY))
					{
						synchronized (InertiaTask.this)
						{
							ChartView.offsetY = ChartView.clampOffsetY(ChartView.offsetY);
						}
					}

					lastMoveTime = elapsed;
				}

				// Request repaint at ~30 FPS
				double frameInterval = 1.0 / 30.0;
				if (elapsed - lastRepaintTime > frameInterval)
				{
					AppState.needsRedraw = true;
					AppState.viewMoved = true;
					AppState.fullRedraw = false;
					lastRepaintTime = elapsed;
				}

				// Check for cancellation
				if (isCancelled())
					return true;

				// Handle pause/resume
				if (paused)
				{
					synchronized (lock)
					{
						try
						{
							// An interrupt (for example from cancel(true)) also ends the wait; the
							// loop then continues and the cancel check exits it on the next pass.
							lock.wait();
						}
						catch (InterruptedException exception)
						{
						}
						paused = false;
					}

					// Restart from the initial friction and the current average velocity
					friction = initialFriction;
					computeAverageVelocity();
					double speedX = avgVelocityX * friction;
					double speedY = avgVelocityY * friction;
					speed = Math.sqrt(speedX * speedX + speedY * speedY);
					if (speed < 0.0000001)
						return true;

					// Reset timers
					startTime = System.nanoTime();
					lastMoveTime = 0.0;
					lastRepaintTime = 0.0;
					lastFrictionTime = 0.0;
				}

				// Apply friction decay every 50ms — each step reduces friction multiplier
				if (elapsed - lastFrictionTime > 0.05)
				{
					friction *= 0.65;
					lastFrictionTime = elapsed;
				}
			}
		}

		// Reached only when no motion was started, so this is always true.
		return noVelocity;
	}

	/** Computes average velocity from all samples in the circular buffer. */
	private void computeAverageVelocity()
	{
		int idx = velocityBufferIndex;
		int lenX = sampleVelocitiesX.size();
		int lenY = sampleVelocitiesY.size();

		if (lenY != lenX || lenX == 0)
			return;

		avgVelocityX = 0.0;
		avgVelocityY = 0.0;

		int count = 0;
		// Walks backward from the newest sample over every stored sample exactly once, wrapping at
		// index 0; with a full buffer of 10 this averages all 10.
		do
		{
			idx--;
			if (idx < 0)
				idx = lenX - 1;

			avgVelocityX += sampleVelocitiesX.get(idx).doubleValue();
			avgVelocityY += sampleVelocitiesY.get(idx).doubleValue();

			count++;
		} while (count < lenX);

		avgVelocityX /= (double)count;
		avgVelocityY /= (double)count;
	}

	/** Cleanup after inertia finishes or is cancelled. */
	private void cleanup()
	{
		// Runs on the main thread from both onPostExecute and onCancelled, so samples are cleared
		// however the run ends. A newer task that is already current keeps its state.
		if (current != null && current != this)
		{
			synchronized (this)
			{
				runCount--;
			}
			return;
		}
		current = null;

		if (sampleVelocitiesX != null)
			sampleVelocitiesX.clear();
		if (sampleVelocitiesY != null)
			sampleVelocitiesY.clear();

		AppState.inertiaActive = false;
		paused = false;

		synchronized (this)
		{
			runCount--;
		}
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		return runInBackground();
	}

	@Override
	protected final void onCancelled()
	{
		cleanup();
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		avgVelocityX = 0.0;
		avgVelocityY = 0.0;
		steps = 0;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		cleanup();
	}
}
