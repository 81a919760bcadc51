package unnamed;

/**
 * Plain mutable holder of a loaded texture: its GL id and image size in pixels.
 */
public final class TextureData {
	public int textureId;
	public int width;
	public int height;
}
