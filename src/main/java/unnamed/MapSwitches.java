package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Shared switches of the map view.
 */
public final class MapSwitches {

	/**
	 * The Google basemap overlay and its clip shade are shown; MainMapFragment sets it together
	 * with basemapShown.
	 */
	public static volatile boolean basemapOverlayShown;

	/**
	 * The Google basemap is shown under the chart: later GPS fixes are dropped and the world land
	 * shapes are not drawn.
	 */
	public static volatile boolean basemapShown;

	/** A touch gesture is in progress on the chart view. */
	public static volatile boolean gestureInProgress;

	/** Panning and zooming are held inside the basemap's latitude range. */
	public static volatile boolean snapEnabled;

	/** Picking drills down into lights first. */
	public static volatile boolean pickLightsFirst;

	/** Unit divisor of the light range test in picking. */
	public static volatile double unitScale = 1.0;

	/** Draws one line segment from (x1, y1) to (x2, y2) with the material's program and colour. */
	public static void drawLine(float[] mvp, MapMaterial mat, float x1, float y1, float x2, float y2) {
		// A direct buffer in native byte order is needed because GL reads the vertex data from
		// native memory. A new one is allocated on every call.
		FloatBuffer line = ByteBuffer.allocateDirect(6 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		line.put(new float[] { x1, y1, 0f, x2, y2, 0f }).position(0);

		// mat.loadedCount is passed as the program, mat.samplerHandle as the matrix location and
		// mat.mvpHandle as the vertex attribute.
		GLES20.glUseProgram(mat.loadedCount);
		GLES20.glUniformMatrix4fv(mat.samplerHandle, 1, false, mvp, 0);
		// A negative location means the program has no colour uniform, so the colour is skipped.
		if (mat.positionHandle >= 0)
			GLES20.glUniform3fv(mat.positionHandle, 1, mat.color, 0);
		GLES20.glEnableVertexAttribArray(mat.mvpHandle);
		GLES20.glVertexAttribPointer(mat.mvpHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, line);
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2);
		GLES20.glDisableVertexAttribArray(mat.mvpHandle);
	}
}
