/*
 * Draws a single textured square with OpenGL ES 2.0 as a four-vertex triangle fan. The constructor
 * fixes a unit square centred on the origin and derives per-vertex texture coordinates from the
 * square's bounds and the material's aspect. drawAt later moves the square to a given centre and
 * width stretch and draws it with alpha blending. The texture coordinates are computed only once,
 * so they do not follow later changes of position or stretch.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class QuadRenderer {
	public QuadRenderer(MapMaterial program) {
		uvComponents = 2;
		uvStride = 8;
		vertexComponents = 3;
		// Corners run top-left, top-right, bottom-right, bottom-left, the order the triangle fan
		// draws them in.
		quadVertices = new float[]{-0.5f, 0.5f, 0.0f, 0.5f, 0.5f, 0.0f, 0.5f, -0.5f, 0.0f, -0.5f, -0.5f, 0.0f};
		vertexCount = quadVertices.length / 3;
		vertexStride = 12;
		tint = new double[]{0.0, 0.0, 0.0};
		scale = 1.0f;
		scaleMode = 1;
		// Has to run after scale and scaleMode are set, because it reads both.
		initBuffers(program);
	}

	private void initBuffers(MapMaterial program) {
		int count = quadVertices.length / 3;
		int i;

		for (i = 0; i < quadVertices.length; ++i) {
			// Scales the template corners in place; with scale 1 they stay at plus or minus 0.5.
			quadVertices[i] *= scale;
		}

		var buffer = ByteBuffer.allocateDirect(quadVertices.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		vertexBuffer = buffer.asFloatBuffer();
		vertexBuffer.put(quadVertices);
		vertexBuffer.position(0);

		buffer = ByteBuffer.allocateDirect(2 * count * 4);
		buffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = buffer.asFloatBuffer();

		var bounds = new BoundingBox();
		BoundsCalculator.computeBounds(quadVertices, bounds);

		// Height over width of the bounds, used to scale U and to offset V.
		float aspectRatio = bounds.extent[1] / bounds.extent[0];
		float textureScale;
		float u;
		float v;
		int j;

		if (scaleMode == 1) {
			// j advances by two per vertex, once in the body and once in the loop header, so the
			// pairs land at 0, 2, 4 and 6.
			for (i = 0, j = 0; i < quadVertices.length; ++j) {
				float vertexOffsetX = quadVertices[i] * aspectRatio;
				float vertexOffsetY = quadVertices[i + 1] * -1.0f;
				textureScale = program.aspect / aspectRatio;
				// U grows with x scaled by program.aspect over the height-to-width ratio, and V
				// grows as y falls; both are divided by the bounds' extent and shifted by 0.5.
				float texU = vertexOffsetX * textureScale / bounds.extent[0];
				float texV = vertexOffsetY / bounds.extent[1];
				texCoordBuffer.put(j, texU + 0.5f);
				texCoordBuffer.put(j + 1, texV + 0.5f / aspectRatio);
				i += 3;
				++j;
			}
		} else if (scaleMode == 2) {
			// Mode 2 takes its coordinates from the bounds' corners instead of the vertices, in
			// the order max-x/min-y, min-x/min-y, min-x/max-y, max-x/max-y.
			float[] boundsVertices = new float[2 * count];
			boundsVertices[0] = bounds.maxCorner[0];
			boundsVertices[1] = bounds.minCorner[1];
			boundsVertices[2] = bounds.minCorner[0];
			boundsVertices[3] = bounds.minCorner[1];
			boundsVertices[4] = bounds.minCorner[0];
			boundsVertices[5] = bounds.maxCorner[1];
			boundsVertices[6] = bounds.maxCorner[0];
			boundsVertices[7] = bounds.maxCorner[1];

			for (i = 0, j = 0; i < boundsVertices.length; ++j) {
				u = boundsVertices[i] * aspectRatio;
				v = boundsVertices[i + 1] * -1.0f;
				textureScale = program.aspect / aspectRatio;
				float texU = u * textureScale / bounds.extent[0];
				float texV = v / bounds.extent[1];
				texCoordBuffer.put(j, texU + 0.5f);
				texCoordBuffer.put(j + 1, texV + 0.5f / aspectRatio);
				i += 2;
				++j;
			}
		}

        texCoordBuffer.position(0);
	}

	/**
	 * Binds the program, matrix, vertex and coordinate buffers and the main texture on unit 0. It
	 * draws with source-alpha blending, then turns blending and the attribute arrays off again.
	 */
	private void drawQuad(float[] matrix, MapMaterial program) {
		GLES20.glUseProgram(program.loadedCount);
		GLES20.glUniformMatrix4fv(program.samplerHandle, 1, false, matrix, 0);
		GLES20.glEnableVertexAttribArray(program.mvpHandle);
		GLES20.glVertexAttribPointer(program.mvpHandle, 3, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
		GLES20.glUniform1i(program.widthHandle, 0);
		GLES20.glVertexAttribPointer(program.alphaHandle, 2, GLES20.GL_FLOAT, false, uvStride, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(program.alphaHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, program.mainTexture);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisableVertexAttribArray(program.mvpHandle);
		if (program.alphaHandle >= 0) {
			GLES20.glDisableVertexAttribArray(program.alphaHandle);
			if (program.tintHandle >= 0) {
				GLES20.glDisableVertexAttribArray(program.tintHandle);
			}

		}
	}

	/**
	 * Rewrites only the corner x and y values around (x, y), and stretch widens only the x extent.
	 * For example, scale 1 and stretch 2 at (0, 0) give corners at x plus or minus 1 and y plus or
	 * minus 0.5.
	 */
	public final void drawAt(float[] matrix, MapMaterial program, float x, float y, float stretch) {
		quadVertices[0] = x - scale * 0.5f * stretch;
		quadVertices[1] = y + scale * 0.5f;
		quadVertices[3] = x + scale * 0.5f * stretch;
		quadVertices[4] = y + scale * 0.5f;
		quadVertices[6] = x + scale / 2.0f * stretch;
		quadVertices[7] = y - scale / 2.0f;
		quadVertices[9] = x - scale / 2.0f * stretch;
		quadVertices[10] = y - scale / 2.0f;
		vertexBuffer.put(quadVertices);
		vertexBuffer.position(0);
		drawQuad(matrix, program);
	}

	private final int uvComponents;
	private final int uvStride;
	public final int vertexComponents;
	public float[] quadVertices;
	private final int vertexCount;
	private final int vertexStride;
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	public double[] tint;
	/**
	 * Side length of the square, applied both in initBuffers and in drawAt.
	 */
	public float scale;
	private int scaleMode;
}
