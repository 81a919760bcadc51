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
	public static volatile FloatBuffer texCoordBuffer;
	public static volatile int texCoordCapacity;
	public static volatile int pointCapacity;
	public static volatile FloatBuffer vertexBuffer;

	public static volatile float[] segmentLengths;
	public static volatile float[] texCoords;

	public static volatile int vertexCapacity;

	public static void reset() {
		growTexCoords(4, 1);

		// The argument is a byte count. 1000 bytes holds 250 floats, and vertexCapacity records bytes,
		// not floats.
		growVertices(1000);

		segmentLengths = null;
		pointCapacity = -1;
	}

	public static synchronized void growVertices(int i) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(i);  // direct allocation
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();
		((Buffer) vertexBuffer).position(0);
		vertexCapacity = i;
	}

	public static synchronized void growTexCoords(int i, int i2) {
		// Example: 4 × 1 points gives 8 floats, so 32 bytes, and texCoords has length 8.
		int i3 = (i * i2) * 2;   // two floats (x and y) per point
		int i4 = i3 * 4;
		ByteBuffer allocateDirect = ByteBuffer.allocateDirect(i3 * 4); // 4 bytes per float
		allocateDirect.order(ByteOrder.nativeOrder());
		texCoordBuffer = allocateDirect.asFloatBuffer();
		((Buffer) texCoordBuffer).position(0);
		texCoordCapacity = i4;
		texCoords = new float[(i * i2) * 2];
	}

}
