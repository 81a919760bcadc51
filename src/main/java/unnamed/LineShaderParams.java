package unnamed;

/**
 * Uniform handles of the procedural line shader: the two end points and the screen size.
 */
public final class LineShaderParams extends Renderable {
	/**
	 * Uniform location handles, not the uniform values themselves.
	 */
	public int pos1;
	public int pos2;
	public int screenWidth;
	public int screenHeight;
}
