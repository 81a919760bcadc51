/*
 * Draws either one GL point or a filled four-corner shape centred on a 2D position, through one
 * reused direct float buffer. drawAt writes the coordinates into a reused position array and
 * passes it to drawShape. drawShape binds the style's program, matrix, vertex attribute and
 * colour, then picks point or quad mode from the sign of dx. The flipped flag turns the quad from
 * an axis-aligned rectangle into a diamond. Each draw rewrites and rewinds the shared buffer and
 * corner arrays, so draws must run one at a time on the GL thread.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class ShapeRenderer
{
	public ShapeRenderer()
	{
		super();
		style = null;
		this.position = new float[3];
		this.corner1 = new float[3];
		this.corner2 = new float[3];
		this.corner3 = new float[3];
		this.corner4 = new float[3];
		this.flipped = false;
		// The default style is a solid black material, and callers can replace it through the
		// public field.
		this.style = new MapMaterial(false, 8.f, MapMaterial.ShaderKind.SOLID_COLOR_BLACK);
		// Four bytes per float times the 12 vertex floats gives 48 bytes, which holds exactly four
		// 3-component corners.
		final ByteBuffer dlb = ByteBuffer.allocateDirect(4 * this.vertices.length);
		dlb.order(ByteOrder.nativeOrder());
		this.vertexBuffer = dlb.asFloatBuffer();
		this.vertexBuffer.put(this.vertices);
		((Buffer) this.vertexBuffer).position(0);
		// The z components stay zero because drawShape writes only x and y into the corners.
		this.corner1[2] = this.corner1[1] = this.corner1[0] = 0.f;
		this.corner2[2] = this.corner2[1] = this.corner2[0] = 0.f;
		this.corner3[2] = this.corner3[1] = this.corner3[0] = 0.f;
		this.corner4[2] = this.corner4[1] = this.corner4[0] = 0.f;
	}

	private void drawShape(final float[] mvpMatrix, final float[] point, final float dx, final float dy)
	{
		GLES20.glUseProgram(this.style.loadedCount);
		GLES20.glUniformMatrix4fv(this.style.samplerHandle, 1, false, mvpMatrix, 0);
		GLES20.glEnableVertexAttribArray(this.style.mvpHandle);
		GLES20.glVertexAttribPointer(this.style.mvpHandle, this.coordsPerVertex, GLES20.GL_FLOAT, false, this.vertexStride, this.vertexBuffer);
		GLES20.glUniform4fv(this.style.positionHandle, 1, this.style.color, 0);
		// A negative dx selects point mode: the 3 floats of the point overwrite the first vertex
		// and only that one vertex is drawn.
		if (dx < 0)
		{
			GLES20.glLineWidth(this.style.lineWidth);
			this.vertexBuffer.put(point);
			((Buffer) this.vertexBuffer).position(0);
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		}
		else
		{
			// These are half-extents scaled by AppState.sizeScale; with dx = 2 and sizeScale =
			// 1.5, ws = 3, so an unflipped quad spans x - 3 to x + 3.
			final float ws = dx * (float) AppState.sizeScale;
			final float hs = dy * (float) AppState.sizeScale;
			// Flipped corners lie at the top, left, bottom and right of the point, forming a
			// diamond instead of a rectangle.
			if (this.flipped)
			{
				this.corner1[0] = point[0];
				this.corner1[1] = point[1] + hs;
				this.corner2[0] = point[0] - ws;
				this.corner2[1] = point[1];
				this.corner3[0] = point[0];
				this.corner3[1] = point[1] - hs;
				this.corner4[0] = point[0] + ws;
				this.corner4[1] = point[1];
			}
			else
			{
				this.corner1[0] = point[0] - ws;
				this.corner1[1] = point[1] + hs;
				this.corner2[0] = point[0] - ws;
				this.corner2[1] = point[1] - hs;
				this.corner3[0] = point[0] + ws;
				this.corner3[1] = point[1] - hs;
				this.corner4[0] = point[0] + ws;
				this.corner4[1] = point[1] + hs;
			}
			// The corners are written in the order 4, 3, 2, 1 so they run around the perimeter,
			// which lets a 4-vertex fan cover the shape with two triangles.
			this.vertexBuffer.put(this.corner4);
			this.vertexBuffer.put(this.corner3);
			this.vertexBuffer.put(this.corner2);
			this.vertexBuffer.put(this.corner1);
			((Buffer) this.vertexBuffer).position(0);
			// vertexCount is 12 / 3 = 4, matching the four corners just written.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, this.vertexCount);
		}
		GLES20.glDisableVertexAttribArray(this.style.mvpHandle);
		GlHelper.clearGlErrors();
	}

	public final void drawAt(final float[] mvpMatrix, final float x, final float y, final float dx, final float dy)
	{
		// z is reset on every call because the same array is reused between draws.
		this.position[0] = x;
		this.position[1] = y;
		this.position[2] = 0.f;
		this.drawShape(mvpMatrix, this.position, dx, dy);
	}

	private float vertices[] = {
		-1.f, 1.f, 0.f,
		1.f, 1.f, 0.f,
		1.f, -1.f, 0.f,
		-1.f, -1.f, 0.f
	};
	private final int coordsPerVertex = 3;
	private final int vertexStride = this.coordsPerVertex * 4;
	private final FloatBuffer vertexBuffer;
	private final int vertexCount = this.vertices.length / this.coordsPerVertex; 
	private int drawMode = GLES20.GL_TRIANGLES;

	public MapMaterial style = null;

	private float[] position;
	private float[] corner1;
	private float[] corner2;
	private float[] corner3;
	private float[] corner4;

	public boolean flipped = false;
}
