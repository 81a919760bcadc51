/*
 * Draws a polyline as one quad per segment, each pushed out sideways from the segment by half the
 * stroke width. drawStroke binds the program and any textures and grows the shared GlBuffers
 * arrays when needed. It then has GlHelper.buildLineGeometry fill the per-segment lengths and
 * texture coordinates, and walks the points. Segments with a negative length are merged into the
 * span before them, near-zero ones are dropped, and the rest are drawn as 4-vertex triangle
 * strips. Optional tapering moves each quad's ends along the segment. Small direct vertex and
 * texture-coordinate buffers are reused and rewritten for every quad.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class StrokeRenderer
{
	public StrokeRenderer()
	{
		super();
		this.segmentDir = new LatLon();
		this.normal = new LatLon();
		this.quadVerts = new float[12];
		for (int z = 0; z < this.quadVerts.length; ++z)
		{
			this.quadVerts[z] = 0.f;
		}
		this.lastIndex = -1;
		if (this.vertexBuffer == null)
		{
			// 4 vertices × 3 components × 4 bytes = 48 bytes, enough for one quad.
			final ByteBuffer dlb = ByteBuffer.allocateDirect(4 * 4 * this.vertexComponents);
			dlb.order(ByteOrder.nativeOrder());
			this.vertexBuffer = dlb.asFloatBuffer();
			((Buffer) this.vertexBuffer).position(0);
		}
		if (this.texCoordBuffer == null)
		{
			// 4 × 2 × 4 = 32 bytes, which holds the two 4-float texture-coordinate runs written
			// per quad.
			final ByteBuffer dlb = ByteBuffer.allocateDirect(4 * 4 * this.uvComponents);
			dlb.order(ByteOrder.nativeOrder());
			this.texCoordBuffer = dlb.asFloatBuffer();
			((Buffer) this.texCoordBuffer).position(0);
		}
	}

	public final void drawStroke(final float[] mvpMatrix, final MapMaterial shader, final float width, final float[] points, final int pointCount)
	{
		GLES20.glUseProgram(shader.loadedCount);
		GLES20.glUniformMatrix4fv(shader.samplerHandle, 1, false, mvpMatrix, 0);
		// segmentLengths needs one entry per segment, so pointCount - 1 floats; pointCapacity
		// records the point count it was sized for.
		if (pointCount > GlBuffers.pointCapacity)
		{
			GlBuffers.segmentLengths = new float[pointCount - 1];
			GlBuffers.pointCapacity = pointCount;
		}
		// The required size is in bytes: for example, 10 points need 10 × 2 × 2 × 4 = 160.
		if (shader.hasTexture && pointCount * 2 * this.uvComponents * 4 > GlBuffers.texCoordCapacity)
		{
			GlBuffers.growTexCoords(pointCount, this.uvComponents);
		}
		GLES20.glEnableVertexAttribArray(shader.mvpHandle);
		GLES20.glVertexAttribPointer(shader.mvpHandle, this.vertexComponents, GLES20.GL_FLOAT, false, this.vertexStride, this.vertexBuffer);
		if (shader.hasTexture)
		{
			// The main texture uses unit 0 and the overlay uses unit 1, and both attributes read
			// the same texture-coordinate buffer.
			GLES20.glUniform1i(shader.widthHandle, 0);
			GLES20.glVertexAttribPointer(shader.alphaHandle, this.uvComponents, GLES20.GL_FLOAT, false, this.uvStride, this.texCoordBuffer);
			GLES20.glEnableVertexAttribArray(shader.alphaHandle);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shader.mainTexture);
			if (shader.overlayTexture >= 0)
			{
				GLES20.glUniform1i(shader.heightHandle, 1);
				GLES20.glVertexAttribPointer(shader.tintHandle, this.uvComponents, GLES20.GL_FLOAT, false, this.uvStride, this.texCoordBuffer);
				GLES20.glEnableVertexAttribArray(shader.tintHandle);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shader.overlayTexture);
			}
		}
		if (shader.useMonocolor && shader.positionHandle >= 0)
		{
			GLES20.glUniform3fv(shader.positionHandle, 1, shader.color, 0);
		}
		// Alpha blending is enabled only when useNearest is set, but it is disabled at the end of
		// every call.
		if (shader.useNearest)
		{
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
		// tw is the half-width offset on each side of the centre line; with width 4 and scale 1 it
		// is 2.
		final double tw = (width * 0.5) * this.scale;
		this.strokeWidth = (float)(this.widthScale * AppState.textureScale);

		// The geometry call covers pointCount - 1 segments and fills segmentLengths and texCoords,
		// which the loop below reads.
		this.totalLength = (float) GlHelper.buildLineGeometry(points, GlBuffers.texCoords, GlBuffers.segmentLengths, pointCount - 1, shader.brightness, this.strokeWidth, (float)this.aspect);

		final int lastIndex = pointCount - 1;
		// Points are stored with a stride of 3, and only x is multiplied by aspect.
		double lx = points[0] * this.aspect;
		double ly = points[1];
		double dxT = 0.0f;
		double dyT = 0.0f;
		double distanceAlongStroke = 0.0;
		double dScaledDistanceAlongStrokeT = 0.0;
		// tapi starts at -4 so that the first increment makes it 0, and each point then owns 4
		// texture-coordinate floats.
		int tapi = -4;
		// pi indexes the x of the current segment's end point, starting at the second point.
		int pi = 3;
		int pointBase = 0;
		for (int i = 0; i < lastIndex; ++i)
		{
			final double segLen = GlBuffers.segmentLengths[i];
			tapi += 4;
			// A negative length marks a segment folded into an earlier one, so it draws nothing
			// here.
			if (!(segLen < 0))
			{
				int dapi = tapi + 4;
				// Following negative segments extend the end point. For lengths [5, -1, -1, 3],
				// segment 0 ends at point 3 (pi 9, dapi 12), and segments 1 and 2 are skipped.
				if (i < lastIndex - 1 && GlBuffers.segmentLengths[i + 1] < 0)
				{
					pi += 3;
					dapi += 4;
					for (int j = i + 2; (j < lastIndex) && GlBuffers.segmentLengths[j] < 0; ++j)
					{
						pi += 3;
						dapi += 4;
					}
				}
				// lx and ly advance only inside this branch, so after a near-zero segment the next
				// quad still starts at the last accepted end point.
				if (segLen > 1e-06)
				{
					final double x2 = points[pi] * this.aspect;
					final double y2 = points[pi + 1];
					// The difference of the first texture coordinate between the span's end and
					// start; spans with almost no difference advance the start point but draw
					// nothing.
					final double texCoordLength = GlBuffers.texCoords[dapi] - GlBuffers.texCoords[tapi];
					if (texCoordLength > 0.00001)
					{
						// Calculate the unit direction of the line segment and its normal
						this.segmentDir.latitude = x2 - lx;
						this.segmentDir.longitude = y2 - ly;
						this.segmentDir.latitude /= segLen;
						this.segmentDir.longitude /= segLen;
						this.normal.latitude = -this.segmentDir.longitude;
						this.normal.longitude = this.segmentDir.latitude;
						final double tdx = this.normal.latitude * tw;
						final double tdy = this.normal.longitude * tw;
						// Tapering scales the distance covered so far by strokeWidth and compares
						// each step with the span's texture length.
						if (this.tapered)
						{
							distanceAlongStroke += segLen;
							final double scaledDistanceAlongStroke = (float)(this.strokeWidth * distanceAlongStroke);
							final double dScaledDistanceAlongStroke = (scaledDistanceAlongStroke - dScaledDistanceAlongStrokeT);
							double truncationFactor;
							if (!this.inverted || (dScaledDistanceAlongStroke > texCoordLength))
							{
								// A positive factor lengthens the quad and a negative one shortens
								// it. With texCoordLength 2, a step of 4 and segLen 10, the factor
								// is -0.5 and tdxT is -2.5, so each end moves 2.5 inward and the
								// quad is 5 long.
								truncationFactor = (texCoordLength / dScaledDistanceAlongStroke) - 1.0;
							}
							else
							{
								truncationFactor = 1.0 - (dScaledDistanceAlongStroke / texCoordLength);
							}
							
							final double tdxT = ((segLen * 0.5) * truncationFactor);
							dxT = this.segmentDir.latitude * tdxT;
							dyT = this.segmentDir.longitude * tdxT;

							dScaledDistanceAlongStrokeT = scaledDistanceAlongStroke;
						}
						// Vertex order is start-minus-normal, start-plus-normal, end-minus-normal,
						// end-plus-normal, which the 4-vertex strip needs; the z slots stay 0 from
						// the constructor.
						this.quadVerts[0] = (float)((lx - tdx) - dxT);
						this.quadVerts[1] = (float)((ly - tdy) - dyT);
						this.quadVerts[3] = (float)((lx + tdx) - dxT);
						this.quadVerts[4] = (float)((ly + tdy) - dyT);
						this.quadVerts[6] = (float)((x2 - tdx) + dxT);
						this.quadVerts[7] = (float)((y2 - tdy) + dyT);
						this.quadVerts[9] = (float)((x2 + tdx) + dxT);
						this.quadVerts[10] = (float)((y2 + tdy) + dyT);
						this.vertexBuffer.put(this.quadVerts);
						((Buffer) this.vertexBuffer).position(0);
						// The start point's 4 floats and then the end point's 4 floats, matching
						// the vertex order.
						this.texCoordBuffer.put(GlBuffers.texCoords, tapi, 4);
						this.texCoordBuffer.put(GlBuffers.texCoords, dapi, 4);
						((Buffer) this.texCoordBuffer).position(0);
						GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
					}
					ly = y2;
					lx = x2;
				}
			}
			// The next segment's end point always follows the current point
			pointBase += 3;
			// pi is reset from pointBase, so an end index pushed forward by merged segments does
			// not carry into the next iteration.
			pi = pointBase + 3;
		}

		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisableVertexAttribArray(shader.mvpHandle);
		// The tint attribute is disabled only when the alpha handle is also valid.
		if (shader.alphaHandle >= 0)
		{
			GLES20.glDisableVertexAttribArray(shader.alphaHandle);
			if (shader.tintHandle >= 0)
			{
				GLES20.glDisableVertexAttribArray(shader.tintHandle);
			}
		}
	}

	private final int uvComponents = 2;
	private final int uvStride = this.uvComponents * 4;
	private FloatBuffer texCoordBuffer = null;

	public double[] offset = {0.0, 0.0, 0.0};

	private final int vertexComponents = 3;
	private final int vertexStride = this.vertexComponents * 4;
	private FloatBuffer vertexBuffer = null;

	public boolean tapered = false;
	public boolean inverted = false;
	/**
	 * scale multiplies the half-width of every quad.
	 */
	public double scale = 1.0;
	public double aspect = 1.0;
	/**
	 * widthScale times AppState.textureScale gives strokeWidth, which is passed to the geometry
	 * builder and also scales the taper distance.
	 */
	public double widthScale = 1.0;

	private LatLon segmentDir;
	private LatLon normal;
	private float[] quadVerts;

	private int lastIndex;

	private float strokeWidth;
	private float totalLength;
}
