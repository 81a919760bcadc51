/*
 * Loads a raw resource by id and returns the whole buffer only if its header passes the file code
 * and version checks, otherwise null. readHeader fills the header field as a side effect, so after
 * a successful loadRecord, header describes the returned buffer.
 */
package unnamed;

//===============================================================================================
final public class ShapeFileReader {

    //===============================================================================================
    public final class Header {
        public int          fileCode;
        public int          fileLength;
        public int          version;
        public int          shapeType;
        public double       xMin;
        public double       yMin;
        public double       xMax;
        public double       yMax;
    }
    /**
     * The shape type codes a header may carry; readHeader stores the raw int and does not map it
     * to this enum.
     */
    public enum ShapeType {

        NullShape(0),
        Point(1),
        PolyLine(3),
        Polygon(5),
        MultiPoint(8),
        PointZ(11),
        PolyLineZ(13),
        PolygonZ(15),
        MultiPointZ(18),
        PointM(21),
        PolyLineM(23),
        PolygonM(25),
        MultiPointM(28),
        MultiPatch(31);

        public int code;        //  numeric code

        ShapeType(int type) {
            code = type; } }
    public Header       header = null;

    //===============================================================================================
    public ShapeFileReader() { }

    //===============================================================================================
    private boolean readHeader(byte[] iDataBuffer) {

        //  Get shape header
        header = new Header();
        int recPtr = 0;
        header.fileCode = (int)ByteUtil.readUInt32(iDataBuffer, recPtr);
        // The file code sits at offset 0 and the length at 24. Then come the version at 28, the
        // shape type at 32, and the four bounding-box doubles at 36, 44, 52 and 60.
        recPtr += 24;
        // A file code other than 9994 or a version other than 1000 stops parsing early and leaves
        // header only partly filled.
        if(header.fileCode != 9994)
            return false;
        header.fileLength = (int)ByteUtil.readUInt32(iDataBuffer, recPtr);
        recPtr += 4;
        header.version = (int)ByteUtil.readUInt24(iDataBuffer, recPtr);
        recPtr += 4;
        if(header.version != 1000)
            return false;
        header.shapeType = (int)ByteUtil.readUInt24(iDataBuffer, recPtr);
        recPtr += 4;
        ShapeType shapeType = ShapeType.Polygon;
        header.xMin = ByteUtil.readDouble(iDataBuffer, recPtr);
        recPtr += 8;
        header.yMin = ByteUtil.readDouble(iDataBuffer, recPtr);
        recPtr += 8;
        header.xMax = ByteUtil.readDouble(iDataBuffer, recPtr);
        recPtr += 8;
        header.yMax = ByteUtil.readDouble(iDataBuffer, recPtr);
        return true;}

    //===============================================================================================
    public final byte[] loadRecord(int resrecord) {

        //  Attempt to load record
        byte[] iDataBuffer = AppUtils.readRawResource(resrecord);
        // A missing resource returns null before a new header is built, so header keeps its
        // previous value.
        if(iDataBuffer == null)
            return null;
        // A buffer whose header is rejected is not a shapefile.
        if(!readHeader(iDataBuffer))
            return null;
        return iDataBuffer;
    }

}
//===============================================================================================
