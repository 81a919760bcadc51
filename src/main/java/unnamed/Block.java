package unnamed;

/**
 * Represents a binary block containing a collection of data entry references.
 */
public final class Block {
    /** The entries within this block */
    public Iso8211Record.FieldGroup[] entries;
    /** The raw byte data of this block */
    public byte[] data;

}
