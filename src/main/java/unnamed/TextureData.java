package unnamed;

/**
 * Plain mutable holder. All offsets default to 0.
 */
public final class TextureData {
	public int redOffset;
	public int blueOffset;
	public int greenOffset;
}
