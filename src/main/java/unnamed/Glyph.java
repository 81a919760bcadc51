package unnamed;

/**
 * One character of a bitmap font, as read from a .fnt line: its cell in the font texture (pixels,
 * y from the top), the pen offsets and advance, and the texture page.
 */
public final class Glyph {
	/**
	 * Each field is a short, so it holds only -32768 to 32767.
	 */
	public short x;
	public short y;
	public short width;
	public short height;
	public short xOffset;
	public short yOffset;
	public short xAdvance;
	public short page;
}
