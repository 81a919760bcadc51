/*
 * Mutable pair of two double values in public fields, without behavior.
 */
package unnamed;

public final class DoublePair {
    public double first;
    public double second;
}
