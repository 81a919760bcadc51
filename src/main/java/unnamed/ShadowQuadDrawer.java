/*
 * Draws one quad with GLES20 on the current GL context, textured with one horizontal frame of a
 * strip or given flat colors. draw first binds the program, matrix, attributes and textures from a
 * MapMaterial. It then builds texture coordinates for the chosen frame and rotates a square of
 * half-size radius about a center point. X offsets are scaled by zoom, and y can be shifted by
 * shadowOffset. Finally it copies both arrays into reused direct buffers and draws a four-vertex
 * triangle strip with alpha blending. The arrays and buffers are reused on every call.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ShadowQuadDrawer {
	private final int coordsPerVertex;
	private float[] texCoords;
	private final int stride;
	private FloatBuffer texCoordBuffer;
	private final int positionComponents;
	private final int positionStride;
	private FloatBuffer vertexBuffer;
	private float[] vertices;

	/**
	 * Half the side of the square before rotation; the corners start at (±radius, ±radius).
	 */
	public double radius;
	public boolean shadowEnabled;
	/**
	 * Added to the y of all four corners only while shadowEnabled is true.
	 */
	public float shadowOffset;

	public ShadowQuadDrawer() {
		//Initialize texCoords
		this.coordsPerVertex = 2;
		this.texCoords = new float[8];
		this.stride = 8;
		this.texCoordBuffer = null;

		//Initialize Vertices
		this.positionComponents = 3;
		this.positionStride = 12;
		this.vertexBuffer = null;

		//Other values
		this.radius = 1.0;
		this.shadowEnabled = false;
		this.shadowOffset = 0.0F;

		//Initialize vertices values to 0
		this.vertices = new float[12];

		// Z components (indices 2, 5, 8 and 11) are never written by draw, so they stay 0.
		for(int i = 0; i < this.vertices.length; ++i) {
			this.vertices[i] = 0.0F;
		}

		//Initialize vertexBuffer
		if(this.vertexBuffer == null) {
			// 48 bytes holds 12 floats, which is four vertices of three floats. The buffer is
			// direct and in native order because GLES20 attribute pointers read from direct
			// buffers.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(48);

			byteBuffer.order(ByteOrder.nativeOrder());
			this.vertexBuffer = byteBuffer.asFloatBuffer();
			((Buffer) this.vertexBuffer).position(0);
		}

		if(this.texCoordBuffer == null) {
			//Set allocation size for 8 float coordinates, each being 4 bytes
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32);

			byteBuffer.order(ByteOrder.nativeOrder());
			this.texCoordBuffer = byteBuffer.asFloatBuffer();
			((Buffer) this.texCoordBuffer).position(0);
		}
	}

	//Enable and draw quad
	public final void draw(float[] mvpCoords, MapMaterial material, int imageIndex, float latitude, float longitude, float size, float zoom) {
		// The program is material.loadedCount. The matrix goes to the uniform at samplerHandle and
		// positions to the attribute at mvpHandle.
		GLES20.glUseProgram(material.loadedCount);
		GLES20.glUniformMatrix4fv(material.samplerHandle, 1, false, mvpCoords, 0);
		GLES20.glEnableVertexAttribArray(material.mvpHandle);
		// The stride of 12 bytes matches positionStride.
		GLES20.glVertexAttribPointer(material.mvpHandle, 3, GLES20.GL_FLOAT, false, 12, this.vertexBuffer);

		// With a texture, unit 0 holds mainTexture and its coordinates go to alphaHandle.
		if(material.hasTexture) {
			GLES20.glUniform1i(material.widthHandle, 0);
			GLES20.glVertexAttribPointer(material.alphaHandle, 2, GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);
			GLES20.glEnableVertexAttribArray(material.alphaHandle);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, material.mainTexture);

			// A second texture on unit 1 reads the same coordinates as the first.
			if(material.overlayTexture >= 0) {
				GLES20.glUniform1i(material.heightHandle, 1);
				GLES20.glVertexAttribPointer(material.tintHandle, 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
				GLES20.glEnableVertexAttribArray(material.tintHandle);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, material.overlayTexture);
			}
		}

		// Color vectors are set only for handles that are 0 or greater.
		if(material.useMonocolor) {
			if(material.positionHandle >= 0) {
				GLES20.glUniform3fv(material.positionHandle, 1, material.color, 0);
			}

			if(material.texCoordHandle >= 0) {
				GLES20.glUniform3fv(material.texCoordHandle, 1, material.tintColor, 0);
			}
		}

		// Blending is disabled again after the draw.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		// brightness is divided into the unit width, so it sets how many equal frames span the
		// texture. Example: brightness 4 and imageIndex 2 give frameSize 0.25 and offset 0.25, so
		// u runs from 0.25 to 0.5. imageIndex is 1-based.
		float frameSize = 1.0F / ((float)material.brightness);
		float offset = (float)(imageIndex - 1) * frameSize;
		texCoords[0] = offset;
		texCoords[1] = 1.0F;
		texCoords[2] = offset;
		texCoords[3] = 0.0F;
		texCoords[4] = offset + frameSize;
		texCoords[5] = 1.0F;
		texCoords[6] = offset + frameSize;
		texCoords[7] = 0.0F;

		// size is read as an angle in degrees and converted to radians.
		double dAngle = (double)size * 3.141592654 / 180.0;
		double cosAngle = Math.cos(dAngle);
		double sinAngle = Math.sin(dAngle);
		double scaledRadius = radius;

		// The four corners are (-r,-r), (-r,r), (r,-r) and (r,r), rotated by the angle, in strip
		// order. Example: angle 0 and r 1 give x offsets -1, -1, 1, 1 and y offsets -1, 1, -1, 1.
		double pmCosP = (-scaledRadius) * cosAngle;
		double pmSinP = (-scaledRadius) * sinAngle;
		double pCosM = scaledRadius * cosAngle;
		double pSinM = scaledRadius * sinAngle;
		double pCosPM = pCosM - pSinM; //PositionCosP - PositionSinM
		double pCosMP = pCosM + pSinM; //PositionCosP + PositionSinM

		// Only the x offset is scaled by zoom; y offsets are used unscaled.
		vertices[0] = (float)((double)latitude + (pmCosP - pmSinP) * (double)zoom);
		vertices[1] = (float)((double)longitude + (pmSinP + pmCosP));

		vertices[3] = (float)((double)latitude + (pmCosP - pSinM) * (double)zoom);
		vertices[4] = (float)((pmSinP + pCosM) + (double)longitude);

		vertices[6] = (float)((double)latitude + (pCosM - pmSinP) * (double)zoom);
		vertices[7] = (float)((double)longitude + (pSinM + pmCosP));

		vertices[9] = (float)((double)latitude + pCosPM * (double)zoom);
		vertices[10] = (float)((double)longitude + pCosMP);


		//Shift vertices vertically if the shadow offset is enabled
		if(shadowEnabled) {
			// Applied after rotation, so the whole quad moves straight along y whatever the angle.
			vertices[1] += this.shadowOffset;
			vertices[4] += this.shadowOffset;
			vertices[7] += this.shadowOffset;
			this.vertices[10] += this.shadowOffset;
		}

		//Fill and prepare buffers
		this.vertexBuffer.put(this.vertices, 0, 12);
		((Buffer) this.vertexBuffer).position(0);

		// put advances each buffer's position. Resetting it to 0 lets GL read from the start and
		// lets the next draw write from the start without overflowing.
		this.texCoordBuffer.put(this.texCoords, 0, 8);
		((Buffer) this.texCoordBuffer).position(0);

		//Draw quad
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Only the position attribute is always disabled.
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisableVertexAttribArray(material.mvpHandle);

		// Texture attributes are disabled when their handles are 0 or greater, whether or not
		// hasTexture was set for this draw.
		if(material.alphaHandle >= 0) {
			GLES20.glDisableVertexAttribArray(material.alphaHandle);

			if(material.tintHandle >= 0) {
				GLES20.glDisableVertexAttribArray(material.tintHandle);
			}
		}

	}
}
