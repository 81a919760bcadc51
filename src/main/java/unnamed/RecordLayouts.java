package unnamed;

public final class RecordLayouts {

    /**
     * Each size is 5, matching the layout read below: a 1-byte update instruction, then a 2-byte
     * index and count.
     */
    public static int featurePointerControlSize = 5;
    public static int spatialPointerControlSize = 5;
    public static int coordinateControlSize = 5;
    public static int vectorPointerControlSize = 5;

    /**
     * The pointer control fields FFPC, FSPC, SGCC and VRPC
     */
    public final class FeaturePointerControl {
        public byte updateInstruction;
        public short index;
        public short count;
    }

    public final class SpatialPointerControl {
        public byte updateInstruction;
        public short index;
        public short count;
    }

    public final class CoordinateControl {
        public byte updateInstruction;
        public short index;
        public short count;
    }

    public final class VectorPointerControl {
        public byte updateInstruction;
        public short index;
        public short count;
    }
}
