/*
 * Draws numeric labels, one per input point, as textured quads cut from a glyph atlas with OpenGL
 * ES 2.0. Callers set the public fields for the clip window, rotation, scaling, rounding and
 * colour, then call draw. For each point inside the clip window, draw rotates the point, rounds
 * its depth and turns that depth into text. It builds one triangle strip per label in reusable
 * float arrays and copies them into direct buffers, so each label overwrites what the previous one
 * left.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class DigitLabelRenderer {

	public DigitLabelRenderer() {
		this.decimalPlaces = 0;
		this.glyphInset = 0.0;
		this.heightScale = 1.0;
		this.charScale = 1.0;
		this.glyphWidthScale = 1.0;
		this.rotationCos = 1.0;
		this.rotationSin = 0.0;
		// Room for 82 vertices of three floats. A label of at most 20 characters writes indices up
		// to 244. draw never writes the z components (every index that is 2 mod 3), so they keep
		// the zero set here.
		this.vertices = new float[82*3];
		this.color = new float[3];
		this.color[2] = 0.0f;
		this.color[1] = 0.0f;
		this.color[0] = 0.0f;
		this.visibilityScale = 1.0;

		for (int i = 0; i < this.vertices.length; ++i) {
			this.vertices[i] = 0.0f;
		}

		if (this.vertexBuffer == null) {
			// 960 bytes hold 240 floats, exactly 20 characters times the 12 floats draw uploads
			// per character.
			var buffer = ByteBuffer.allocateDirect(960);
			buffer.order(ByteOrder.nativeOrder());
			this.vertexBuffer = buffer.asFloatBuffer();
			this.vertexBuffer.position(0);
		}

		if (this.texCoordBuffer == null) {
			// 640 bytes hold 160 floats, which is 20 characters times 8 texture coordinates.
			ByteBuffer buffer = ByteBuffer.allocateDirect(640);
			buffer.order(ByteOrder.nativeOrder());
			this.texCoordBuffer = buffer.asFloatBuffer();
			this.texCoordBuffer.position(0);
		}
	}

	/**
	 * projection is the 4x4 matrix for the uniform at samplerHandle; baseSize, heightScale and
	 * charScale together set the glyph half-height. The position array is disabled at the end, and
	 * blending is left off whatever useNearest was.
	 */
	public final void draw(float[] projection, MapMaterial program, SegmentData segments, float baseSize) {
		GLES20.glUseProgram(program.loadedCount);
		GLES20.glUniformMatrix4fv(program.samplerHandle, 1, false, projection, 0);
		GLES20.glEnableVertexAttribArray(program.mvpHandle);
		// The stride of 12 bytes is three packed floats per vertex.
		GLES20.glVertexAttribPointer(program.mvpHandle, 3, GLES20.GL_FLOAT, false, this.vertexStride, this.vertexBuffer);
		GLES20.glUniform3fv(program.positionHandle, 1, this.color, 0);
		// Texture coordinates are bound only when the program samples textures, and both texture
		// units read the same coordinate buffer.
		if (program.hasTexture) {
			GLES20.glUniform1i(program.widthHandle, 0);
			GLES20.glVertexAttribPointer(program.alphaHandle, 2, GLES20.GL_FLOAT, false, this.uvStride, this.texCoordBuffer);
			GLES20.glEnableVertexAttribArray(program.alphaHandle);
			// The overlay below goes to texture unit 1.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, program.mainTexture);
			if (program.overlayTexture >= 0) {
				GLES20.glUniform1i(program.heightHandle, 1);
				GLES20.glVertexAttribPointer(program.tintHandle, 2, GLES20.GL_FLOAT, false, this.uvStride, this.texCoordBuffer);
				GLES20.glEnableVertexAttribArray(program.tintHandle);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, program.overlayTexture);
			}
		}

		if (program.useNearest) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}

		double aspectRatio = (double) AppState.screenWidth / AppState.screenHeight;
		// Width of one atlas cell in U: at glyphWidthScale 1, glyph k spans 0.075k to 0.075(k+1),
		// so the decimal point at index 10 spans 0.75 to 0.825.
		double charSize = 0.075 * this.glyphWidthScale;
		// Half the glyph height: with baseSize 0.2 and both scales at 1, each quad reaches 0.1
		// below and 0.1 above the point.
		double textHeight = baseSize * 0.5 * this.heightScale * this.charScale;
		// The vertex on the label's lower edge gets V 1 and the one on the upper edge gets V 0.
		this.texCoords[1] = 1.0f;
		this.texCoords[3] = 0.0f;
		this.texCoords[5] = 1.0f;
		this.texCoords[7] = 0.0f;
		// Shifts each upper vertex sideways against the lower one, which slants the glyphs
		// whenever glyphInset is not zero.
		double charAdvance = this.glyphInset * this.charScale;
		// Horizontal advance per character, widened by the screen aspect ratio.
		double lineHeight = this.charScale * aspectRatio;
		// Depths above this threshold are drawn grey-green and the rest black. The small addend
		// means that, at visibilityScale 1, a depth exactly equal to safetyContourMeters counts as
		// not above it.
		double contourThreshold = (AppSettings.safetyContourMeters + 1.0E-4) * this.visibilityScale;
		// points holds three values per point while depths holds one, so segmentIndex counts
		// points as s steps by three.
		int segmentCount = segments.pointCount * 3;
		int segmentIndex = -1;

        for (int s = 0; s < segmentCount; s += 3) {
			double worldX = segments.points[s] * AppState.pixelsPerUnit;
			double worldY = segments.points[s + 1];
			double transformedX = worldX * this.rotationCos - worldY * this.rotationSin;
			double transformedY = worldX * this.rotationSin + worldY * this.rotationCos;
			++segmentIndex;
			// The clip test uses the unrotated coordinates and is inclusive at every bound; the
			// rotated ones only place the quad.
			if (!(worldY > this.clipTop) && !(worldY < this.clipBottom) && !(worldX < this.clipLeft) && !(worldX > this.clipRight)) {
				double value = segments.depths[segmentIndex];
				if (value > contourThreshold) {
					this.color[0] = 0.45f;
					this.color[1] = 0.52f;
					this.color[2] = 0.47f;
					GLES20.glUniform3fv(program.positionHandle, 1, this.color, 0);
				} else {
					this.color[2] = 0.0f;
					this.color[1] = 0.0f;
					this.color[0] = 0.0f;
					GLES20.glUniform3fv(program.positionHandle, 1, this.color, 0);
				}

				float displayValue;
				if (this.decimalPlaces == 0) {
					// Rounds half up, e.g. 3.5 becomes 4 and -2.5 becomes -2.
					displayValue = (float) Math.floor(value + 0.5);
				} else {
					double scale = 1.0;
					for (int p = 0; p < this.decimalPlaces; ++p) {
						scale *= 10.0;
					}
					// With decimalPlaces 2, 12.345 gives floor(1234.5 + 0.5) / 100 = 12.35.
					displayValue = (float)(Math.floor(value * scale + 0.5) / scale);
				}

				// Float.toString writes 4 as "4.0", so even whole numbers carry a point that the
				// whole-number paths skip.
				var labelText = Float.toString(displayValue);
				int length = labelText.length();
				if (length == 0) {
					continue;
				}

				// A single whole digit gets one four-vertex quad taken straight from the first
				// character, e.g. "7.0" selects the atlas cell starting at 7 * charSize.
				if (this.decimalPlaces == 0 && displayValue < 10.0f) {
					float uOffset = (float)(labelText.charAt(0) - 48) * (float) charSize;
					this.texCoords[0] = uOffset;
					this.texCoords[2] = uOffset;
					this.texCoords[6] = this.texCoords[4] = uOffset + (float) charSize;
					double nextX = transformedX + lineHeight;
					this.vertices[0] = (float) transformedX;
					this.vertices[1] = (float)(transformedY - textHeight + 0.0);
					this.vertices[3] = (float)(transformedX + charAdvance);
					this.vertices[4] = (float)(transformedY + textHeight + 0.0);
					this.vertices[6] = (float) nextX;
					this.vertices[7] = this.vertices[1];
					this.vertices[9] = (float)(nextX + charAdvance);
					this.vertices[10] = this.vertices[4];
					this.vertexBuffer.put(this.vertices, 0, 12);
					this.vertexBuffer.position(0);
					this.texCoordBuffer.put(this.texCoords, 0, 8);
					this.texCoordBuffer.position(0);
					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
				} else {
					// Capped at maxLength so the vertex and texture arrays and the direct buffers
					// are not overrun.
					if (length > 20) {
						length = 20;
					}

					int currentChar = labelText.charAt(0);
					int charCount = 0;
					int vertexIndex = 0;
					int texIndex = 0;
					double xPos = transformedX;
					double yOffset = 0.0;
					double charSpacing = lineHeight;

					// All characters go into one triangle strip; the glyph atlas holds
					// the digits 0-9 followed by the decimal point at index 10.
					for (int i = 0; i < length; ++i) {
						// On the last character the next index repeats it. What that step writes
						// for the next glyph lies past the uploaded range, which is why texCoords
						// has four spare floats.
						int nextIndex = i + 1 == length ? i : i + 1;
						char nextChar = labelText.charAt(nextIndex);
						float charCode;
						if (currentChar == 46) {
							// In whole-number mode the label ends at the point, so "12.0" draws
							// two glyphs.
							if (this.decimalPlaces == 0) {
								break;
							}

							// A decimal point takes no horizontal advance. The downward yOffset it
							// sets stays on every edge written after it.
							charSpacing = 0.0;
							charCode = 10.0f;
							yOffset = textHeight * -0.75;
						} else {
							charCode = currentChar - 48;
							charSpacing = lineHeight;
						}

						float uStart = charCode * (float) charSize;
						if (i == 0) {
							this.texCoords[texIndex] = uStart;
							this.texCoords[texIndex + 1] = 1.0f;
							this.texCoords[texIndex + 2] = uStart;
							this.texCoords[texIndex + 3] = 0.0f;
						}

						uStart += (float) charSize;
						this.texCoords[texIndex + 4] = uStart;
						this.texCoords[texIndex + 5] = 1.0f;
						this.texCoords[texIndex + 6] = uStart;
						this.texCoords[texIndex + 7] = 0.0f;
						float nextCharCode = nextChar == 46 ? 10.0f : nextChar - 48;
						nextCharCode *= (float) charSize;
						this.texCoords[texIndex + 8] = nextCharCode;
						this.texCoords[texIndex + 9] = 1.0f;
						this.texCoords[texIndex + 10] = nextCharCode;
						this.texCoords[texIndex + 11] = 0.0f;
						double nextX = xPos + charSpacing;
						// Only the first glyph writes its left edge; each later glyph starts from
						// the two vertices copied at the end of the previous step.
						if (i == 0) {
							this.vertices[vertexIndex] = (float) transformedX;
							this.vertices[vertexIndex + 1] = (float)(transformedY - textHeight + yOffset);
							this.vertices[vertexIndex + 3] = (float)(transformedX + charAdvance);
							this.vertices[vertexIndex + 4] = (float)(transformedY + textHeight + yOffset);
						}

						this.vertices[vertexIndex + 6] = (float) nextX;
						this.vertices[vertexIndex + 7] = (float)(transformedY - textHeight + yOffset);
						this.vertices[vertexIndex + 9] = (float)(nextX + charAdvance);
						this.vertices[vertexIndex + 10] = (float)(transformedY + textHeight + yOffset);
						// Vertices 4 and 5 repeat the right edge but carry the next glyph's start
						// U written above. Through degenerate triangles they let the strip jump to
						// the next atlas cell, and the next step overwrites from vertex 6 on.
						this.vertices[vertexIndex + 12] = this.vertices[vertexIndex + 6];
						this.vertices[vertexIndex + 13] = this.vertices[vertexIndex + 7];
						this.vertices[vertexIndex + 15] = this.vertices[vertexIndex + 9];
						this.vertices[vertexIndex + 16] = this.vertices[vertexIndex + 10];
						texIndex += 8;
						vertexIndex += 12;
						++charCount;
						xPos = nextX;
						currentChar = nextChar;
					}

					// Each character adds four vertices of three floats and four U,V pairs; for
					// example, 2 characters upload 24 and 16 floats and draw 8 vertices.
					this.vertexBuffer.put(this.vertices, 0, charCount * 12);
					this.vertexBuffer.position(0);
					this.texCoordBuffer.put(this.texCoords, 0, charCount * 4 + charCount * 4);
					this.texCoordBuffer.position(0);
					GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, charCount * 4);
					lineHeight = charSpacing;
				}
			}
		}

        GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisableVertexAttribArray(program.mvpHandle);
		if (program.alphaHandle >= 0) {
			GLES20.glDisableVertexAttribArray(program.alphaHandle);
			if (program.tintHandle >= 0) {
				GLES20.glDisableVertexAttribArray(program.tintHandle);
			}
		}

	}

	public double clipTop;
	public double clipBottom;
	public double clipLeft;
	public double clipRight;
	public int decimalPlaces;
	public double glyphInset;
	public double heightScale;
	public double charScale;
	public double glyphWidthScale;
	public double rotationCos;
	public double rotationSin;
	private float[] vertices;
	public float[] color;
	public double visibilityScale;
	private final int maxLength = 20;
	private float[] texCoords = new float[8 * maxLength + 4];
	private final int uvComponents = 2;
	private final int uvStride = 8;
	private FloatBuffer texCoordBuffer = null;
	public double[] origin = new double[]{0.0, 0.0, 0.0};
	private final int positionComponents = 3;
	private final int vertexStride = 12;
	private FloatBuffer vertexBuffer = null;
}
