/*
 * Clears the color and depth buffers, then drops any pending GL errors and always returns false.
 */
package unnamed;

import android.opengl.GLES20;

public final class GlClearHelper
{
	public static boolean clearFrame()
	{
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GlHelper.clearGlErrors();
		return false;
	}
}
