/*
 * Holds one font's material, glyphs indexed by id, size maxima.
 */
package unnamed;

public final class FontData {
    public MapMaterial material;
    public Glyph[] glyphs = null;
    public short maxWidth;
    public short maxHeight;
    public short spaceCharCode;
}
