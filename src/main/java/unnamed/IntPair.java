/*
 * Mutable pair of two int values held in public fields.
 */
package unnamed;

public final class IntPair {
    public int first;
    public int second;
}
