/*
 * Mutable wrapper holding a single int array reference in a public field.
 */
package unnamed;

public final class IntArrayHolder {
    public int[] values;
}
