package unnamed;

/**
 * Static fields, so there is one shared set of ids for the whole process.
 */
final class TextureShaderHandles {
	public static int leftId;
	public static int rightId;
	public static int topId;
	public static int bottomId;
	public static int centerId;
}
