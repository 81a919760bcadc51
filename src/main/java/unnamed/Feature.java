package unnamed;

public final class Feature {
    public S57RecordUtil.HeaderRecord[] lineStyles;
    public S57RecordUtil.CoordinateRecord[] pointStyles;
    public S57RecordUtil.FeatureRecord[] textStyles;
    public S57RecordUtil.ChartRecord[] symbolStyles;
    public S57RecordUtil.CatalogueRecord[] fillStyles;
    public StyleRange[] rules;
    public Scales boundsInfo;
    public StyleData styleInfo;
    public CharSequence label;
    public volatile boolean active;
    public volatile boolean hidden;
    public volatile boolean dirty;
    public volatile boolean labelVisible;
    public volatile boolean locked;
    public volatile byte kind;
    public int originX;
    public int originY;
    public int minZoom;
    public int maxZoom;
    public int width;
    public int height;
    public int color;
    public int textureId;
    public int length;
    public int offset;
    public int count;
    public int mask;
    public int catalogIndex;
    public int catalogId;
    public CharSequence folder;
}
