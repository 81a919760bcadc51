/*
 * Static holder for one GL program id and three location ints.
 */
package unnamed;

final class ColorShaderHandles {
	public static int programId;

	public static int mvpLoc;
	public static int positionLoc;
	public static int colorLoc;
}
