package unnamed;

/**
 * Static fields, so there is one shared set of handles for the whole process.
 */
final class TextureMonocolorBkgndShaderHandles {
	/**
	 * These are plain static fields, with no cross-thread visibility guarantee.
	 */
	public static int programId;
	public static int mvpLoc;
	public static int positionLoc;
	public static int samplerLoc;
	public static int texCoordLoc;
	public static int colorLoc;
	public static int colorBkgndLoc;
}
