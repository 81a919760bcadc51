/*
 * Draws one textured rectangle with OpenGL ES 2.0, caching the material's program, locations and
 * texture at construction. updateLayout has to run before draw. It fills the vertex buffer either
 * from a centre and half sizes or, as the constructor sets up, from explicit corners, and then
 * derives each corner's texture coordinate from the rectangle's bounds. draw only binds the cached
 * state and issues a four-vertex triangle fan.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class TexturedQuad {
	private final int coordsPerVertex = 2;
	private final int texStride = 8;
	private FloatBuffer texCoordBuffer = null;
	private FloatBuffer vertexBuffer = null;
	public final int vertexComponents = 3;
	/**
	 * Default corners span -1 to 1 in the order top-left, top-right, bottom-right, bottom-left.
	 */
	public float[] quadVertices = new float[]{-1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, -1.0f, -1.0f, 0.0f};
	private final int vertexCount = this.quadVertices.length / 3;
	private final int vertexStride = 12;
	public double[] tint = new double[]{0.0, 0.0, 0.0};
	public float scale = 1.0f;
	private int scaleMode = 1;
	/**
	 * When true, updateLayout takes the corners it is given; when false, it builds a rectangle
	 * around x1, y1 from halfWidth and halfHeight.
	 */
	private boolean explicitBounds = false;
	private int programId = -1;
	private int matrixLocation = -1;
	private int positionLocation = -1;
	private int samplerLocation = -1;
	private int textureUnit = -1;
	private int texCoordLocation = -1;
	private int textureId = -1;
	private int texCoord2Location = -1;
	public float halfWidth;
	public float halfHeight;

	/**
	 * Selects mode 2 with explicit bounds, so updateLayout uses its corner form. Both buffers
	 * start with no data until updateLayout fills them.
	 */
	public TexturedQuad(MapMaterial program) {
		this.scaleMode = 2;
		this.scale = 1.0f;
		this.explicitBounds = true;
		int count = this.quadVertices.length / 3;
		var nativeOrder = ByteOrder.nativeOrder();
		var buffer = ByteBuffer.allocateDirect(this.quadVertices.length * 4);
		buffer.order(nativeOrder);
		this.vertexBuffer = buffer.asFloatBuffer();
		buffer = ByteBuffer.allocateDirect(2 * count * 4);
		buffer.order(nativeOrder);
		this.texCoordBuffer = buffer.asFloatBuffer();
		// Copies the material's handles into fields, so later changes to the material's handle
		// fields do not reach draw.
		this.programId = program.loadedCount;
		this.matrixLocation = program.samplerHandle;
		this.positionLocation = program.mvpHandle;
		this.samplerLocation = program.widthHandle;
		this.textureUnit = 0;
		this.texCoordLocation = program.alphaHandle;
		this.textureId = program.mainTexture;
		this.texCoord2Location = program.tintHandle;
	}

	private void updateQuad(float centerX, float centerY) {
		// Corners sit halfWidth*scale and halfHeight*scale from the centre; for example, centre
		// (0, 0) with half sizes 1 gives corners at plus or minus 1.
		this.quadVertices[0] = centerX - this.halfWidth * this.scale * 1.0f;
		this.quadVertices[1] = centerY + this.halfHeight * this.scale;
		this.quadVertices[3] = centerX + this.halfWidth * this.scale * 1.0f;
		this.quadVertices[4] = centerY + this.halfHeight * this.scale;
		this.quadVertices[6] = centerX + this.halfWidth * this.scale * 1.0f;
		this.quadVertices[7] = centerY - this.halfHeight * this.scale;
		this.quadVertices[9] = centerX - this.halfWidth * this.scale * 1.0f;
		this.quadVertices[10] = centerY - this.halfHeight * this.scale;
		this.vertexBuffer.position(0);
		this.vertexBuffer.put(this.quadVertices);
		this.vertexBuffer.position(0);
	}

	/**
	 * Corners go (min, min), (max, min), (max, max), (min, max), each multiplied by scale.
	 */
	private void setQuadBounds(float minX, float minY, float maxX, float maxY) {
		this.quadVertices[0] = minX * this.scale;
		this.quadVertices[1] = minY * this.scale;
		this.quadVertices[3] = maxX * this.scale;
		this.quadVertices[4] = minY * this.scale;
		this.quadVertices[6] = maxX * this.scale;
		this.quadVertices[7] = maxY * this.scale;
		this.quadVertices[9] = minX * this.scale;
		this.quadVertices[10] = maxY * this.scale;
		this.vertexBuffer.position(0);
		this.vertexBuffer.put(this.quadVertices);
		this.vertexBuffer.position(0);
	}

	/**
	 * aspect drives both the half-size choice and the mode-2 texture scaling; x2 and y2 are read
	 * only with explicit bounds. Clearing restores each buffer's full limit before the writes
	 * below.
	 */
	public final void updateLayout(float aspect, float x1, float y1, float x2, float y2) {
		this.texCoordBuffer.clear();
		this.vertexBuffer.clear();
		float aspectX;
		float aspectY = aspect;
		if (!this.explicitBounds) {
			float halfWidth = 1.0f;
			float halfHeight = 1.0f;
			// Mode 1 gives a square of half size 1. Otherwise the longer side follows aspect:
			// aspect 2 gives half sizes 1 by 2, and aspect 0.5 gives 2 by 1.
			if (this.scaleMode == 1) {
				this.halfWidth = halfHeight;
				this.halfHeight = halfHeight;
			} else if (aspect > 1.0f) {
				this.halfWidth = halfHeight;
				this.halfHeight = aspect;
			} else {
				this.halfWidth = halfWidth / aspect;
				this.halfHeight = halfHeight;
			}

			this.updateQuad(x1, y1);
		} else {
			this.setQuadBounds(x1, y1, x2, y2);
		}

		var bounds = new BoundingBox();
		BoundsCalculator.computeBounds(this.quadVertices, bounds);
		// Height over width of the rectangle's bounds.
		aspectX = bounds.extent[1] / bounds.extent[0];
		int i1;

		if (this.scaleMode == 1) {
			// Each corner's x and y become a U,V pair written by absolute index at 0, 2, 4 and 6,
			// so the buffer position stays at zero.
			for (int i = 0, j = 0; i < this.quadVertices.length; ) {
				float vertexX = this.quadVertices[i] * 1.0f;
				float vertexY = this.quadVertices[i + 1] * 1.0f;
				float aspectRatio = 1.0f / aspectX;
				// In mode 1, U divides x by the height-to-width ratio and by the x extent, and V
				// gets an extra 0.5 divided by that ratio.
				float u = vertexX * aspectRatio / bounds.extent[0];
				float v = vertexY / bounds.extent[1];
				this.texCoordBuffer.put(j, u + 0.5f);
				i1 = j + 1;
				this.texCoordBuffer.put(i1, v + 0.5f / aspectX);
				i += 3;
				j = i1 + 1;
			}
		} else {
			for (int i = 0, j = 0; i < this.quadVertices.length; ) {
				float vertexX = this.quadVertices[i] * 1.0f;
				float vertexY = this.quadVertices[i + 1] * 1.0f;
				// In this mode U is scaled by aspect over the height-to-width ratio, and both
				// coordinates are only shifted by 0.5.
				float aspectRatio = aspectY / aspectX;
				float u = vertexX * aspectRatio / bounds.extent[0];
				float v = vertexY / bounds.extent[1];
				this.texCoordBuffer.put(j, u + 0.5f);
				i1 = j + 1;
				this.texCoordBuffer.put(i1, v + 0.5f);
				i += 3;
				j = i1 + 1;
			}
		}

        this.texCoordBuffer.position(0);
	}

	/**
	 * Expects updateLayout to have filled both buffers, and the sampler always reads unit 0. No
	 * blend state is set here, so whatever blending is current applies.
	 */
	public final void draw(float[] matrix) {
		GLES20.glUseProgram(this.programId);
		GLES20.glUniformMatrix4fv(this.matrixLocation, 1, false, matrix, 0);
		GLES20.glEnableVertexAttribArray(this.positionLocation);
		GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT, false, this.vertexStride, this.vertexBuffer);
		GLES20.glUniform1i(this.samplerLocation, this.textureUnit);
		GLES20.glEnableVertexAttribArray(this.texCoordLocation);
		GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, this.texStride, this.texCoordBuffer);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
		this.vertexBuffer.position(0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, this.vertexCount);
		GLES20.glDisableVertexAttribArray(this.positionLocation);
		if (this.texCoordLocation >= 0) {
			GLES20.glDisableVertexAttribArray(this.texCoordLocation);
			if (this.texCoord2Location >= 0) {
				GLES20.glDisableVertexAttribArray(this.texCoord2Location);
			}
		}
	}
}
