package unnamed;

/**
 * Static fields, so there is one shared set of indices for the whole process.
 */
final class ColorShaderHandles {
	public static int accentIndex;

	public static int primaryIndex;
	public static int textIndex;
	public static int backgroundIndex;
}
