package unnamed;

/**
 * Static fields, so there is one shared set of handles for the whole process.
 */
final class ProceduralLineShaderHandles {
	/**
	 * These are plain static fields, so a value set on one thread has no visibility guarantee on
	 * another.
	 */
	public static int programId;
	public static int mvpLoc;
	public static int positionLoc;
	public static int colorLoc;
	public static int pos1Loc;
	public static int pos2Loc;
	public static int screenWidthLoc;
	public static int screenHeightLoc;
}
