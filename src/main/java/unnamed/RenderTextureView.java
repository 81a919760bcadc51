/*
 * Drives a second TextureView whose GlSurfaceThread renders with an EGL context shared from the
 * main chart view's render thread. When its surface appears, it polls main1_activity.chartView for
 * that context every 0.1 s for about 2.2 s, and starts no thread if none appears. Size changes go
 * to the thread's pending size fields; destruction sets its stop flag and signals frameReady.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.view.TextureView;

import com.welvanix.android.chart57app.main1_activity;

@SuppressWarnings("deprecation")
public final class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
	public volatile GlSurfaceThread renderThread;

	@Override
	public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
	{
		EGLContext shareCtx = null;
		int sleepCount = 0;
		// Wait for the main chart view's render thread to publish its EGL context
		while(true)
		{
			shareCtx = null;
			try
			{
				// A missing chart view or render thread throws here, which counts as not ready
				// yet.
				shareCtx = main1_activity.chartView.renderThread.eglContext;
			}catch(Exception e)
			{
				
			}
			if(shareCtx != null)
				break;
			main1_activity.busyWait(0.1);
			if(sleepCount++ > 20)
				break;
		}
		if(shareCtx == null)
			return;
		renderThread = new GlSurfaceThread(surfaceTexture, shareCtx);
		// The first size comes only here; later changes come through onSurfaceTextureSizeChanged.
		renderThread.pendingWidth = width;
		renderThread.pendingHeight = height;
		renderThread.sizeChanged = true;
		renderThread.start();
	}
	
	@Override
	public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
	{
		// When no thread was started because no context was found, size changes are ignored.
		if(renderThread == null)
			return;
		renderThread.pendingWidth = width;
		renderThread.pendingHeight = height;
		renderThread.sizeChanged = true;
	}
	
	@Override
	public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
	{
		if(MapSwitches.snapEnabled)
		{
			renderThread.waiting = true;
		}
		else
		{
			renderThread.waiting = true;
		}
	}

	@Override
	public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
	{
		
		// Signals only when the lock can be taken without waiting, so this UI callback never
		// blocks; returning true lets the view release the texture.
		if(renderThread != null)
		{
			renderThread.stopRequested = true;
			if(renderThread.lock != null)
			{
				if(renderThread.lock.tryLock())
				{
					renderThread.frameReady.signalAll();
					renderThread.lock.unlock();
				}
			}
		}
		return true;
	}

	public RenderTextureView(Context ctx)
	{
		super(ctx);
		setSurfaceTextureListener(this);
	}

}
