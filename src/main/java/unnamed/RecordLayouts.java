package unnamed;

public final class RecordLayouts {

    /**
     * Each size is 5, matching the layout read below: a 1-byte flag and two 2-byte values.
     */
    public static int sizeA = 5;
    public static int sizeB = 5;
    public static int sizeC = 5;
    public static int sizeD = 5;

    /**
     * Record types for parsing
     */
    public final class RecordA {
        public byte flag;
        public short firstValue;
        public short secondValue;
    }

    public final class RecordB {
        public byte flag;
        public short firstValue;
        public short secondValue;
    }

    public final class RecordC {
        public byte flag;
        public short firstValue;
        public short secondValue;
    }

    public final class RecordD {
        public byte flag;
        public short firstValue;
        public short secondValue;
    }
}
