package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Process-wide static buffers. Allocation locks on the class, while readers see the fields through
 * volatile reads.
 */
public final class GlBuffers {
	public static volatile FloatBuffer vertexBuffer;
	public static volatile int bufferBytes;
	public static volatile int bufferIndex;
	public static volatile FloatBuffer floatBuffer;

	public static volatile float[] vertexArray;
	public static volatile float[] vertices;

	public static volatile int capacity;

	public static void reset() {
		allocateBuffers(4, 1);

		// The argument is a byte count. 1000 bytes holds 250 floats, and capacity records bytes,
		// not floats.
		allocateFloatBuffer(1000);

		vertexArray = null;
		bufferIndex = -1;
	}

	public static synchronized void allocateFloatBuffer(int i) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(i);  // direct allocation
		byteBuffer.order(ByteOrder.nativeOrder());
		floatBuffer = byteBuffer.asFloatBuffer();
		((Buffer) floatBuffer).position(0);
		capacity = i;
	}

	public static synchronized void allocateBuffers(int i, int i2) {
		// Example: 4 × 1 points gives 8 floats, so 32 bytes, and vertices has length 8.
		int i3 = (i * i2) * 2;   // two floats (x and y) per point
		int i4 = i3 * 4;
		ByteBuffer allocateDirect = ByteBuffer.allocateDirect(i3 * 4); // 4 bytes per float
		allocateDirect.order(ByteOrder.nativeOrder());
		vertexBuffer = allocateDirect.asFloatBuffer();
		((Buffer) vertexBuffer).position(0);
		bufferBytes = i4;
		vertices = new float[(i * i2) * 2];
	}

}
