package unnamed;

import android.opengl.GLES20;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Test-only GLES20 shadow (use with {@code @Config(shadows = GlRecorder.class)}) that records each
 * glDrawArrays: the vertices of the attribute bound to {@code vPosition}, multiplied by the current
 * {@code uMVPMatrix} into normalised device coordinates, with the bound texture, the {@code vColor}
 * uniform, and whether colour writes were off (a stencil pass) and the stencil test on. A glClear of the colour
 * buffer starts a new frame. Each texture's minifying filter is kept. Uniform and attribute locations are distinct per (program, name); the
 * aliased line-width range is [1, 16].
 */
@Implements(GLES20.class)
public class GlRecorder extends ShadowGLES20 {

	/** One recorded draw call. */
	public static final class Draw {
		public int mode, texture, count;
		/** x, y per vertex in normalised device coordinates (-1..1, y up). */
		public float[] ndc;
		/** The vColor uniform (rgb, a=1 for glUniform3fv), or null when the program has none. */
		public float[] color;
		/** Colour writes were off: the draw only filled the stencil. */
		public boolean stencilPass;
		public boolean stencilTest;

		public float minX() { return ext(0, -1); }
		public float maxX() { return ext(0, 1); }
		public float minY() { return ext(1, -1); }
		public float maxY() { return ext(1, 1); }

		private float ext(int axis, int sign) {
			// Seeded with the identity of the fold: -Float.MAX_VALUE for a maximum and
			// +Float.MAX_VALUE for a minimum. A draw with no vertices therefore gives minX() ==
			// Float.MAX_VALUE and maxX() == -Float.MAX_VALUE.
			float r = sign * -Float.MAX_VALUE;
			// The ndc array holds interleaved x, y pairs, so axis 0 reads x, axis 1 reads y, and
			// the loop steps by 2.
			for (int i = axis; i < ndc.length; i += 2) r = sign > 0 ? Math.max(r, ndc[i]) : Math.min(r, ndc[i]);
			return r;
		}

		@Override public String toString() {
			return "Draw{mode=" + mode + " n=" + count + " tex=" + texture + " color=" + Arrays.toString(color)
					+ String.format(" x %.3f..%.3f y %.3f..%.3f", minX(), maxX(), minY(), maxY()) + (stencilPass ? " stencil" : "") + "}";
		}
	}

	/**
	 * This state is static and survives from one test to the next, so reset() has to run before
	 * each test.
	 */
	private static final List<Draw> draws = new ArrayList<>();
	/** Index in draws of the first draw of each frame. */
	private static final List<Integer> frameStarts = new ArrayList<>();
	private static final Map<String, Integer> locations = new HashMap<>();
	private static final Map<Integer, float[]> uniforms = new HashMap<>();
	private static final Map<Integer, Object[]> attribs = new HashMap<>();
	private static final Map<Integer, Integer> minFilters = new HashMap<>();
	private static int program, texture;
	private static boolean colorMask = true, stencilTest;

	/** Forgets all draws and GL state (call in @Before). */
	public static synchronized void reset() {
		draws.clear(); frameStarts.clear(); locations.clear(); uniforms.clear(); attribs.clear(); minFilters.clear();
		program = 0; texture = 0; colorMask = true; stencilTest = false;
	}

	/** A copy of the draws recorded so far. */
	public static synchronized List<Draw> draws() { return new ArrayList<>(draws); }

	/** The number of frames started so far. */
	public static synchronized int frameCount() { return frameStarts.size(); }

	/** A copy of the draws of frame i (0-based). */
	public static synchronized List<Draw> frame(int i) {
		// A frame ends where the next one starts, or at the last recorded draw. Draws made before
		// the first colour glClear belong to no frame, and an i outside [0, frameCount()) throws.
		int end = i + 1 < frameStarts.size() ? frameStarts.get(i + 1) : draws.size();
		return new ArrayList<>(draws.subList(frameStarts.get(i), end));
	}

	/** The GL_TEXTURE_MIN_FILTER last set on a texture, or null. */
	public static synchronized Integer minFilter(int texture) { return minFilters.get(texture); }

	private static int location(int p, String name) {
		// The mapping function runs before the key is inserted, so successive new keys get 10, 11,
		// 12 and so on. A location is never below 10, and a repeated (program, name) returns the
		// same value.
		return locations.computeIfAbsent(p + ":" + name, k -> locations.size() + 10);
	}

	@Implementation protected static synchronized int glGetUniformLocation(int p, String name) { return location(p, name); }
	@Implementation protected static synchronized int glGetAttribLocation(int p, String name) { return location(p, name); }
	@Implementation protected static synchronized void glGetIntegerv(int pname, int[] params, int offset) {
		if (pname == GLES20.GL_ALIASED_LINE_WIDTH_RANGE) { params[offset] = 1; params[offset + 1] = 16; }
	}
	@Implementation protected static synchronized void glClear(int mask) {
		// Only a clear that includes the colour bit starts a frame. A stencil-only or depth-only
		// clear does not.
		if ((mask & GLES20.GL_COLOR_BUFFER_BIT) != 0) frameStarts.add(draws.size());
	}
	@Implementation protected static synchronized void glUseProgram(int p) { program = p; }
	@Implementation protected static synchronized void glBindTexture(int target, int id) { texture = id; }
	@Implementation protected static synchronized void glTexParameteri(int target, int pname, int param) {
		// The filter is stored under the texture bound at the time of the call. The target is
		// ignored.
		if (pname == GLES20.GL_TEXTURE_MIN_FILTER) minFilters.put(texture, param);
	}
	/**
	 * Colour writes count as off only when all four channels are masked.
	 */
	@Implementation protected static synchronized void glColorMask(boolean r, boolean g, boolean b, boolean a) { colorMask = r || g || b || a; }
	@Implementation protected static synchronized void glEnable(int cap) { if (cap == GLES20.GL_STENCIL_TEST) stencilTest = true; }
	@Implementation protected static synchronized void glDisable(int cap) { if (cap == GLES20.GL_STENCIL_TEST) stencilTest = false; }
	@Implementation protected static synchronized void glUniformMatrix4fv(int loc, int count, boolean transpose, float[] v, int offset) {
		// The value is copied, so a later change to the caller's array does not alter it. Only the
		// first matrix is kept, whatever count is.
		uniforms.put(loc, Arrays.copyOfRange(v, offset, offset + 16));
	}
	@Implementation protected static synchronized void glUniform4fv(int loc, int count, float[] v, int offset) {
		uniforms.put(loc, Arrays.copyOfRange(v, offset, offset + 4));
	}
	@Implementation protected static synchronized void glUniform3fv(int loc, int count, float[] v, int offset) {
		uniforms.put(loc, new float[] {v[offset], v[offset + 1], v[offset + 2], 1});
	}
	@Implementation protected static synchronized void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer buf) {
		// The buffer's position is captured at this call. Vertices are later read with absolute
		// get(), which uses this offset and leaves the buffer's position unchanged.
		attribs.put(index, new Object[] {buf, buf.position(), size, stride});
	}

	@Implementation protected static synchronized void glDrawArrays(int mode, int first, int count) {
		Integer posLoc = locations.get(program + ":vPosition");
		float[] m = uniforms.get(locations.get(program + ":uMVPMatrix"));
		Object[] a = posLoc == null ? null : attribs.get(posLoc);
		// The draw is not recorded at all if the program never asked for a vPosition location, has
		// no attribute pointer there, has no uMVPMatrix value, or the buffer is not a FloatBuffer.
		if (a == null || m == null || !(a[0] instanceof FloatBuffer)) return;
		FloatBuffer fb = (FloatBuffer) a[0];
		int pos = (Integer) a[1], size = (Integer) a[2], stride = (Integer) a[3];
		// Stride is in bytes and each float takes 4, so a stride of 20 steps 5 floats. A stride of
		// 0 means the vertices are packed, so the step is size floats.
		int step = stride == 0 ? size : stride / 4;
		float[] out = new float[count * 2];
		for (int i = 0; i < count; i++) {
			// With pos 0, first 2 and step 3, vertex i = 0 is read from float 6.
			int k = pos + (first + i) * step;
			float x = fb.get(k), y = fb.get(k + 1), z = size > 2 ? fb.get(k + 2) : 0;
			// The matrix is column-major as GL uses it, so m[12], m[13] and m[15] are the
			// translation row.
			float cx = m[0] * x + m[4] * y + m[8] * z + m[12];
			float cy = m[1] * x + m[5] * y + m[9] * z + m[13];
			float cw = m[3] * x + m[7] * y + m[11] * z + m[15];
			// This is the perspective divide. A cw of 0 yields infinity or NaN.
			out[2 * i] = cx / cw;
			out[2 * i + 1] = cy / cw;
		}
		Draw d = new Draw();
		d.mode = mode; d.texture = texture; d.count = count; d.ndc = out;
		d.stencilPass = !colorMask; d.stencilTest = stencilTest;
		Integer colorLoc = locations.get(program + ":vColor");
		// The array is cloned so that a test changing d.color cannot change the stored uniform.
		if (colorLoc != null && uniforms.get(colorLoc) != null) d.color = uniforms.get(colorLoc).clone();
		draws.add(d);
	}
}
