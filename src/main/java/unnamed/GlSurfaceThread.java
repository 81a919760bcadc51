package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * GL thread of the overlay view (RenderTextureView). It follows MapRenderThread's protocol: the
 * size fields, a timed wait on one lock and condition, and stopRequested. Its EGL context shares
 * the chart view's. It keeps the overlay clear: each time the size changes or a full redraw is
 * asked for, it clears the surface to transparent and shows it.
 */
public final class GlSurfaceThread extends Thread
{
	/** Surface width and height in pixels, and whether they changed since the last frame. */
	public volatile int pendingWidth;
	public volatile int pendingHeight;
	public volatile boolean sizeChanged;
	/** Set by the view when the last frame has been shown. */
	public volatile boolean waiting;
	/** 1 asks for a full redraw. */
	public volatile int redrawRequested = 1;
	public volatile boolean stopRequested;
	public final ReentrantLock lock = new ReentrantLock();
	public final Condition frameReady = lock.newCondition();

	private final SurfaceTexture surfaceTexture;
	private final EGLContext sharedContext;

	public GlSurfaceThread(SurfaceTexture surfaceTexture, EGLContext sharedContext)
	{
		this.surfaceTexture = surfaceTexture;
		this.sharedContext = sharedContext;
	}

	@Override
	public final void run()
	{
		EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// Alpha is requested so the transparent clear lets the chart show through.
		int[] configAttributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_STENCIL_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] configCount = new int[1];
		// eglInitialize puts the major and minor version in version[0] and version[1]. On any
		// failure the thread ends without ever drawing.
		if (!EGL14.eglInitialize(display, version, 0, version, 1)
				|| !EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, configCount, 0) || configCount[0] < 1)
			return;
		// Sharing with the chart view's context gives both contexts the same GL objects.
		EGLContext context = EGL14.eglCreateContext(display, configs[0], sharedContext,
				new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
		EGLSurface surface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture, new int[] {EGL14.EGL_NONE}, 0);
		if (context == null || context == EGL14.EGL_NO_CONTEXT || surface == null || surface == EGL14.EGL_NO_SURFACE
				|| !EGL14.eglMakeCurrent(display, surface, surface, context))
			return;

		while (true)
		{
			lock.lock();
			try
			{
				// It waits only when nothing is pending. The 50 ms timeout means a flag set
				// without a signal is still seen within 50 ms.
				if (!stopRequested && !sizeChanged && redrawRequested == 0)
					frameReady.await(50, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				// An interrupt counts as a stop, so the loop exits through the EGL cleanup below.
				stopRequested = true;
			}
			finally
			{
				lock.unlock();
			}
			if (stopRequested)
				break;
			// A timeout or spurious wakeup with no work goes back to waiting.
			if (!sizeChanged && redrawRequested == 0)
				continue;
			if (sizeChanged)
			{
				// The flag is cleared before the size is read, so a resize arriving during this
				// frame triggers another pass.
				sizeChanged = false;
				GLES20.glViewport(0, 0, pendingWidth, pendingHeight);
			}
			redrawRequested = 0;
			waiting = false;
			GLES20.glClearColor(0f, 0f, 0f, 0f);
			GlClearHelper.clearFrame();
			EGL14.eglSwapBuffers(display, surface);
		}
		// The context is unbound first so the surface and context can be destroyed.
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(display, surface);
		EGL14.eglDestroyContext(display, context);
	}
}
