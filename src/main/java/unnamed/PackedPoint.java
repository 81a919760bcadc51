/*
 * Holds a float x,y point, two comparators that treat values within the same 1e-5 cell as equal,
 * and helpers that pack both floats into the bits of one double and unpack them into an existing
 * instance.
 */
package unnamed;

import java.util.Comparator;

public final class PackedPoint {
    /**
     * A null first argument sorts first; otherwise raw x decides unless both share a cell.
     * Example: 0.000012 and 0.000018 both floor to cell 1 and tie, while 0.000009 and 0.000011
     * fall in cells 0 and 1.
     */
    public static Comparator<PackedPoint> ORDER_BY_X = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            PackedPoint p1 = (PackedPoint) o1, p2 = (PackedPoint) o2;
            if (p1 == null) {
                return -1;
            }
            if (p2 == null) {
                return 1;
            }
            // Equal when in the same 1e-5 cell, which keeps the order transitive.
            if (Math.floor(p1.xCoord / 1e-5F) == Math.floor(p2.xCoord / 1e-5F)) {
                return 0;
            }
            if (p1.xCoord > p2.xCoord) {
                return 1;
            }
            return -1;
        }
    };
    /**
     * A shared x cell falls back to raw y; sharing both cells ties.
     */
    public static Comparator<PackedPoint> ORDER_BY_X_THEN_Y = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {

            PackedPoint p1 = (PackedPoint) o1, p2 = (PackedPoint) o2;

            if (p1 == null) {
                return -1;
            }
            if (p2 == null) {
                return 1;
            }

            boolean sameX = Math.floor(p1.xCoord / 1e-5F) == Math.floor(p2.xCoord / 1e-5F);
            boolean sameY = Math.floor(p1.yCoord / 1e-5F) == Math.floor(p2.yCoord / 1e-5F);

            if (sameX && sameY) {
                return 0; // points are equal when in the same 1e-5 cell
            }

            if (sameX) {
                // x coordinates equal, compare y
                if (p1.yCoord > p2.yCoord) {
                    return 1;
                }
                return -1;
            }

            if (p1.xCoord > p2.xCoord) {
                return 1;
            }

            return -1;
        }
    };
    public float xCoord;
    public float yCoord;

    /**
     * x's bits fill the high 32 and y's the low 32; masking yBits stops a negative y's sign
     * extension from overwriting x. Example: x 1.0f and y 0.0f give bits 0x3F80000000000000, the
     * double 0.0078125.
     */
    public static double packFloats(float x, float y) {
        long xBits = (long) Float.floatToIntBits(x) << 32 & 0xFFFFFFFF00000000L;
        int yBits = Float.floatToIntBits(y);
        long combined = xBits | ((long) yBits & 0xFFFFFFFFL);
        return Double.longBitsToDouble(combined);
    }

    /**
     * Splits the long bits back into the high float x and the low float y.
     */
    public static void unpackInto(double packed, PackedPoint out) {
        long val = Double.doubleToLongBits(packed);
        int xBits = (int) (val >> 32 & 0xFFFFFFFFL);
        int yBits = (int) (val & 0xFFFFFFFFL);

        out.xCoord = Float.intBitsToFloat(xBits);
        out.yCoord = Float.intBitsToFloat(yBits);
    }
}
