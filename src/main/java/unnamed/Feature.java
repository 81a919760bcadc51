/*
 * Mutable data holder with no behavior of its own: arrays of S57RecordUtil record types, style
 * ranges, scales and an extent, label and folder text, integer start/end pairs, counts, a mask and
 * catalog identifiers. The boolean flags and the kind byte are volatile, so a write on one thread
 * is visible to reads on others.
 */
package unnamed;

public final class Feature {
    public S57RecordUtil.ParameterRecord[] cellInfo;
    public S57RecordUtil.StructureRecord[] structureInfo;
    public S57RecordUtil.FeatureRecord[] records;
    public S57RecordUtil.ChartRecord[] geometries;
    public S57RecordUtil.DatasetRecord[] datasetInfo;
    public StyleRange[] rules;
    public Scales scales;
    public StyleData extent;
    public CharSequence label;
    public volatile boolean active;
    public volatile boolean hidden;
    public volatile boolean dirty;
    public volatile boolean labelVisible;
    public volatile boolean locked;
    public volatile byte kind;
    public int pointEnd;
    public int naStart;
    public int lineEnd;
    public int pointStart;
    public int areaEnd;
    public int lineStart;
    public int naEnd;
    public int textureId;
    public int areaStart;
    public int geometryCount;
    public int recordCount;
    public int mask;
    public int catalogIndex;
    public int catalogId;
    public CharSequence folder;
}
