/*
 * Static holder for one GL program id and four location ints.
 */
package unnamed;

final class TextureShaderHandles {
	public static int programId;
	public static int mvpLoc;
	public static int positionLoc;
	public static int samplerLoc;
	public static int texCoordLoc;
}
