/*
 * Culls chart catalogue rectangles against the current view and, for charts in view, flags them,
 * requests a load, or draws their fill and outline with OpenGL ES 2.0. ChartCatalogManager
 * supplies two parallel arrays: catalogBounds with four floats per chart, and chartStates with one
 * signed state code per chart. In chartStates a negative value marks a flagged chart, and the
 * absolute value is the load state. updateVisibility negates the state of each positive in-view
 * chart, and countNegative counts the result. drawBounds reuses one pair of direct buffers and one
 * scratch vertex array for every rectangle, so each chart is written, drawn and then overwritten
 * in turn.
 */
package unnamed;

import android.opengl.GLES20;
import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class BoundsRenderer {
	/**
	 * Shared RGBA colours with channels from 0 to 1. currentColor is scratch storage that
	 * drawBounds overwrites with one of the state colours before each outline, so it keeps the
	 * last colour picked across charts and across calls.
	 */
	public static float[] currentColor = {0f, 0f, 0f, 1f};
	public static float[] colorOnDisk = {0.1f, 0.1f, 1f, 1f};
	public static float[] colorFlagged = {1f, 0.1f, 1f, 1f};
	public static float[] colorNotLoaded = {0f, 0f, 0f, 1f};
	public static float[] colorFailed = {1f, 0f, 0f, 1f};
	public static float[] colorLoading = {0f, 0.8f, 0.2f, 1f};
	/**
	 * The 0.05 alpha only makes this fill faint when blending is on, and drawBounds enables
	 * blending only when useNearest is set.
	 */
	public static float[] colorBoundsWireframe = {1f, 0.3f, 1f, 0.05f};
	public static float[] colorBoundsSolid = {0.64f, 0.86f, 0.82f, 1f};
	public static float[] colorDiscarded = {1f, 0.5f, 0.5f, 1f};
	public static float[] colorHidden = {1f, 1f, 0f, 1f};
	private int pointCount;
	private final boolean enabled;
	private final boolean visible;
	private final int coordsPerVertex;
	private final int vertexStride;
	public FloatBuffer vertexBuffer;
	private final int texCoordsPerVertex;
	private final int texStride;
	public FloatBuffer texCoordBuffer;
	public float[] texCoordArray;
	public float rotationAngle;
	public float[] quadVertices;
	public float alpha;
	public double scale;

	/**
	 * Sizes everything for one closed rectangle outline: five 2-float vertices, the fifth
	 * repeating the first, so vertexBuffer takes 5 * 2 * 4 = 40 bytes. The buffers are direct and
	 * in native byte order because GLES20 reads vertex data from native memory.
	 */
	public BoundsRenderer() {
		coordsPerVertex = 2;
		vertexStride = coordsPerVertex * 4;
		texCoordsPerVertex = 2;
		texStride = texCoordsPerVertex * 4;
		pointCount = -1;
		rotationAngle = 0f;
		quadVertices = null;
		alpha = 1f;
		scale = 1.0;
		enabled = true;
		visible = true;
		if (4 > -1) {
			ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(5 * coordsPerVertex * 4);
			vertexByteBuffer.order(ByteOrder.nativeOrder());
			vertexBuffer = vertexByteBuffer.asFloatBuffer();
			pointCount = 5;
			texCoordArray = new float[pointCount * texCoordsPerVertex];
			ByteBuffer texByteBuffer = ByteBuffer.allocateDirect(pointCount * texCoordsPerVertex * 4);
			texByteBuffer.order(ByteOrder.nativeOrder());
			texCoordBuffer = texByteBuffer.asFloatBuffer();
			texCoordBuffer.position(0);
		}
		quadVertices = new float[coordsPerVertex * 5];
	}

	/**
	 * Returns how many charts are flagged, meaning their state is negative, such as those
	 * updateVisibility has marked; zero states are not counted.
	 */
	public static int countNegative() {
		int ret = 0;
		int count = ChartCatalogManager.chartStates.length;
		for(int idx = 0; idx < count; idx++)
			if(ChartCatalogManager.chartStates[idx] < 0)
				ret++;
		return ret;
	}

	/**
	 * Flags each chart whose rectangle overlaps the view by negating its positive state, so 3
	 * becomes -3. States that are already negative or zero stay as they are, so repeated calls
	 * never flip a flag back. wrapCount picks which 360-degree copy of the world is tested.
	 */
	public static void updateVisibility(int wrapCount) {
		boolean foundIntersect;
		if(ChartCatalogManager.catalogBounds == null)
			return;
		int boundsCount = ChartCatalogManager.catalogBounds.length;
		// catalogBounds holds four floats per chart (west, east, north, south); a length that isn't
		// a multiple of four, or a count that differs from chartStates, makes the method do
		// nothing.
		if((boundsCount % 4) != 0)
			return;
		boundsCount /= 4;
		int count = ChartCatalogManager.chartStates.length;
		if(boundsCount != count)
			return;

		// Shifts chart longitudes into the world copy being tested; for example, wrapCount -1
		// moves a chart spanning 170..180 to -190..-180.
		float degOffset = 360.0f * (float)wrapCount;
		float screenLeft = (float)AppState.viewLeft;
		float screenRight = (float)AppState.viewRight;
		double screenTopY = AppState.viewTop;
		double screenBottomY = AppState.viewBottom;
		// Both view edges (Mercator Y) are converted to latitudes so they compare directly with the
		// stored chart latitude bounds; the top edge feeds screenBottomMerc and the bottom edge feeds
		// screenTopMerc.
		float screenBottomMerc = (float)MercatorRenderer.fromMercatorY(AppState.viewTop);
		float screenTopMerc = (float)MercatorRenderer.fromMercatorY(AppState.viewBottom);
		int boundsIdx = 0;
		for(int chartIdx = 0; chartIdx < count; chartIdx++) {
			float chartLeft = ChartCatalogManager.catalogBounds[boundsIdx++] + degOffset;
			float chartRight = ChartCatalogManager.catalogBounds[boundsIdx++] + degOffset;
			float chartBottomMercY = ChartCatalogManager.catalogBounds[boundsIdx++];
			float chartTopMercY = ChartCatalogManager.catalogBounds[boundsIdx++];

			// A chart is outside when it lies wholly beyond any one of the four view edges;
			// because the comparisons are strict, merely touching an edge still counts as overlap.
			if((chartTopMercY > screenBottomMerc) || (chartBottomMercY < screenTopMerc) || (chartRight < screenLeft) || (chartLeft > screenRight))
				foundIntersect = false;
			else
				foundIntersect = true;

			if(foundIntersect && (ChartCatalogManager.chartStates[chartIdx] > 0))
				ChartCatalogManager.chartStates[chartIdx] = (byte)((int)ChartCatalogManager.chartStates[chartIdx] * -1);
		}
	}

	/**
	 * Walks each catalogue rectangle that overlaps the view. When autoloading is allowed, it asks
	 * for an on-disk chart to be loaded once that chart covers the whole view. When withEboShader
	 * is set, it also draws a fill and an outline for each chart that is not loaded or is flagged.
	 * With withEboShader false and autoloading off there is nothing to do, hence the early return.
	 */
	public final void drawBounds(float[] mvpMatrix, MapMaterial shaderInfo, int boundsMode, boolean withEboShader, int wrapCount) {
		if(ChartCatalogManager.catalogBounds == null)
			return;
		if(!withEboShader) {
			if(!AppSettings.autoloadCharts)
				return;
		}
		int boundsCount = ChartCatalogManager.catalogBounds.length;
		if((boundsCount % 4) != 0)
			return;
		boundsCount /= 4;

		// Longitude shift for the world copy being drawn, 360 per wrap, as in updateVisibility.
		rotationAngle = 360.0f * (float)wrapCount;
		// GL state is set once before the loop. The attribute pointers stay bound to vertexBuffer
		// and texCoordBuffer, so refilling those buffers for each chart is enough. The program
		// comes from loadedCount, the matrix uniform from samplerHandle and the position attribute
		// from mvpHandle.
		if(withEboShader) {
			GLES20.glUseProgram(shaderInfo.loadedCount);
			GLES20.glUniformMatrix4fv(shaderInfo.samplerHandle, 1, false, mvpMatrix, 0);
			GLES20.glEnableVertexAttribArray(shaderInfo.mvpHandle);
			GLES20.glVertexAttribPointer(shaderInfo.mvpHandle, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
			if(shaderInfo.hasTexture) {
				// texture unit 0
				GLES20.glUniform1i(shaderInfo.widthHandle, 0);
				GLES20.glVertexAttribPointer(shaderInfo.alphaHandle, texCoordsPerVertex, GLES20.GL_FLOAT, false, texStride, texCoordBuffer);
				GLES20.glEnableVertexAttribArray(shaderInfo.alphaHandle);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shaderInfo.mainTexture);
				// The overlay texture is sampled with the same coordinates as the main texture,
				// read from texCoordBuffer.
				if(shaderInfo.overlayTexture >= 0) {
					// texture unit 1
					GLES20.glUniform1i(shaderInfo.heightHandle, 1);
					GLES20.glVertexAttribPointer(shaderInfo.tintHandle, 2, GLES20.GL_FLOAT, false, texStride, texCoordBuffer);
					GLES20.glEnableVertexAttribArray(shaderInfo.tintHandle);
					GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shaderInfo.overlayTexture);
				}
			}
			GLES20.glLineWidth(shaderInfo.lineWidth);
			if(shaderInfo.useNearest) {
				GLES20.glEnable(GLES20.GL_BLEND);
				GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			}
		}

		float viewLeft = (float)AppState.viewLeft;
		float viewRight = (float)AppState.viewRight;
		// viewBottom takes AppState.viewTop and viewTop takes AppState.viewBottom; the tests below
		// are written against these swapped names.
		float viewBottom = (float)AppState.viewTop;
		float viewTop = (float)AppState.viewBottom;
		int dwellArc = 0;
		// Load requests are only sent when autoloadCharts is on and no refresh is pending.
		if(AppSettings.autoloadCharts && !ChartView.pendingRefresh)
			dwellArc = 1;

		int boundsIdx = 0;
		for(int boundsRecIdx = 0; boundsRecIdx < boundsCount; boundsRecIdx++) {
			float leftDeg = ChartCatalogManager.catalogBounds[boundsIdx++] + rotationAngle;
			float rightDeg = ChartCatalogManager.catalogBounds[boundsIdx++] + rotationAngle;
			float mercTopY = ChartCatalogManager.catalogBounds[boundsIdx++];
			float mercBottomY = ChartCatalogManager.catalogBounds[boundsIdx++];
			// The chart's latitude bounds are drawn and tested in Mercator Y, like the view edges.
			float screenBottomY = MercatorRenderer.toMercatorY(mercTopY);
			float screenTopY = MercatorRenderer.toMercatorY(mercBottomY);

			if((screenTopY > viewBottom) || (screenBottomY < viewTop) || (rightDeg < viewLeft) || (leftDeg > viewRight))
				continue;
			// The sign carries the flag and the absolute value carries the load state, so a
			// flagged chart still matches its state code.
			int absStateValue = ChartCatalogManager.chartStates[boundsRecIdx];
			int absState = Math.abs(absStateValue);
			if(dwellArc == 1) {
				boolean onDisk = false;
				// Holds when the chart reaches past all four view edges, i.e. covers the whole
				// view. A load message then carries the chart index as its what value. It is sent
				// only if the chart is on disk, no ChartLoadTask is running and the handler
				// exists, and each chart that qualifies in the loop gets its own message.
				if((screenBottomY > viewBottom) && (screenTopY < viewTop) && (leftDeg < viewLeft) && (rightDeg > viewRight))
					onDisk = true;
				if(onDisk == true)
					if(absState == RecordParser.LoadState.ONDISK.code)
						if(!ChartLoadTask.running)
							if(GpsIndicator.fetchHandler != null) {
								Message msg = Message.obtain(GpsIndicator.fetchHandler, boundsRecIdx);
								if(msg != null)
									msg.sendToTarget();
							}
			}
			if(withEboShader) {
				boolean isNegative;
				if(absStateValue < 0)
					isNegative = true;
				else
					isNegative = false;
				// Loaded charts that are not flagged draw nothing here.
				if((absState != RecordParser.LoadState.LOADED.code) || isNegative) {
					// Five vertices trace the rectangle: left-top, left-bottom, right-bottom,
					// right-top and back to left-top. The fan below fills using the first four,
					// and the line strip outlines using all five.
					quadVertices[0] = leftDeg;
					quadVertices[1] = screenTopY;
					quadVertices[2] = leftDeg;
					quadVertices[3] = screenBottomY;
					quadVertices[4] = rightDeg;
					quadVertices[5] = screenBottomY;
					quadVertices[6] = rightDeg;
					quadVertices[7] = screenTopY;
					quadVertices[8] = leftDeg;
					quadVertices[9] = screenTopY;

					if(shaderInfo.hasTexture) {
						// Texture coordinates are the vertex coordinates themselves, so the
						// texture is addressed in map units.
						for(int idx = 0; idx < (coordsPerVertex * 5); idx += 2) {
							texCoordArray[idx] = (1.0f * quadVertices[idx]);
							texCoordArray[idx + 1] = (1.0f * quadVertices[idx + 1]);
						}
						texCoordBuffer.put(texCoordArray);
						texCoordBuffer.position(0);
					}

					// Each put advances the buffer position by 10 floats, the full capacity.
					// Resetting the position to 0 here and after the texture put is needed, or the
					// next chart's put would throw BufferOverflowException.
					vertexBuffer.put(quadVertices, 0, coordsPerVertex * 5);
					vertexBuffer.position(0);

					// Reaching here with LOADED means the chart is flagged. It is filled only in
					// solid mode, with colorBoundsSolid unless a texture supplies the colour.
					if(absState == RecordParser.LoadState.LOADED.code) {
						if(boundsMode != MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value && boundsMode == MainMapFragment.ButtonState.BOUNDS_SOLID.value) {
							if(!shaderInfo.hasTexture)
								GLES20.glUniform4fv(shaderInfo.positionHandle, 1, colorBoundsSolid, 0); // render loaded
							GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
						}
					} else {
						// Other states are filled in both modes. With any other boundsMode no
						// colour is set, so the fill uses whatever colour the uniform last held.
						if(!shaderInfo.hasTexture) {
							if(boundsMode == MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value) {
								GLES20.glUniform4fv(shaderInfo.positionHandle, 1, colorBoundsWireframe, 0); // render not loaded
							} else if(boundsMode == MainMapFragment.ButtonState.BOUNDS_SOLID.value) {
								GLES20.glUniform4fv(shaderInfo.positionHandle, 1, colorBoundsSolid, 0); // render not loaded
							}
						}
						GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
					}

					// Outline colour and width follow the state, with the flag checked first, so a
					// flagged chart is drawn in colorFlagged at triple width. A state code
					// matching none of these branches keeps the previous currentColor and line
					// width.
					if(isNegative) {
						System.arraycopy(colorFlagged, 0, currentColor, 0, 4);
						GLES20.glLineWidth(shaderInfo.lineWidth * 3.0f);
					} else if(absState == RecordParser.LoadState.NOTLOADED.code) {
						System.arraycopy(colorNotLoaded, 0, currentColor, 0, 4);
						GLES20.glLineWidth(shaderInfo.lineWidth * 2.0f);
					} else if(absState == RecordParser.LoadState.ONDISK.code) {
						System.arraycopy(colorOnDisk, 0, currentColor, 0, 4);
						GLES20.glLineWidth(shaderInfo.lineWidth);
					} else if(absState == RecordParser.LoadState.IS_LOADING.code) {
						System.arraycopy(colorLoading, 0, currentColor, 0, 4);
						GLES20.glLineWidth(shaderInfo.lineWidth * 2.0f);
					} else if(absState == RecordParser.LoadState.HIDDEN.code) {
						System.arraycopy(colorHidden, 0, currentColor, 0, 4);
						GLES20.glLineWidth(shaderInfo.lineWidth);
					} else if(absState == RecordParser.LoadState.FAILED.code) {
						System.arraycopy(colorFailed, 0, currentColor, 0, 4);
						GLES20.glLineWidth(shaderInfo.lineWidth);
					} else if(absState == RecordParser.LoadState.DISCARDED.code) {
						System.arraycopy(colorDiscarded, 0, currentColor, 0, 4);
						GLES20.glLineWidth(shaderInfo.lineWidth);
					}
					if(!shaderInfo.hasTexture)
						GLES20.glUniform4fv(shaderInfo.positionHandle, 1, currentColor, 0);
					GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, 5);
				}
			}

		}

		// Blending and the attribute arrays enabled above are turned off again, so later draws do
		// not inherit them.
		if(withEboShader) {
			if(shaderInfo.useNearest)
				GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glDisableVertexAttribArray(shaderInfo.mvpHandle);
			if(shaderInfo.alphaHandle >= 0) {
				GLES20.glDisableVertexAttribArray(shaderInfo.alphaHandle);
				if (shaderInfo.tintHandle >= 0)
					GLES20.glDisableVertexAttribArray(shaderInfo.tintHandle);
			}
		}
	}
}
