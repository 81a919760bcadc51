/*
 * Sets depth, maxDepth and status values on the records of a Feature so that depth areas,
 * contours, buoys, beacons and point obstructions can be shaded. Area records get DRVAL1 and
 * DRVAL2 copied into depth and maxDepth. DEPARE areas then get a 0 to 100 status scaled between
 * the shallowest and deepest middle depth seen so far. Contours take the DRVAL1 values of the two
 * areas that share their edge, and obstructions take depth from the DEPARE area that contains
 * them. The later steps read the depth and maxDepth that applyDepthAttributes writes, and they
 * rely on rules being ordered so that each DEPARE and DEPCNT run is contiguous from its first
 * rule.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ChartConstants.AttributeCode;
import unnamed.ChartConstants.DepthArea;
import unnamed.S57RecordUtil.AttributeField;
import unnamed.S57RecordUtil.ChartRecord;
import unnamed.S57RecordUtil.FeatureRecord;
import unnamed.S57RecordUtil.GeometricPrimitive;
import unnamed.S57RecordUtil.Orientation;
import unnamed.S57RecordUtil.TopologyIndicator;

/**
 * Stateless holder of static passes; each pass changes records in place, and some static fields
 * carry values from one call to the next.
 */
public final class DepthShading
{

    /**
     * Four palette choices, each with an integer code from 0 to 3 that matches its declaration
     * order.
     */
    public static enum PaletteType
    {
        TWO_COLOR(0), FOUR_COLOR(1), RAINBOW_MONOCHROME(2), RAINBOW(3);
        
        /**
         * Maps each code back to its constant; LinkedHashMap keeps the entries in declaration
         * order.
         */
        private final static Map<Integer, PaletteType> codeLookup = new LinkedHashMap<Integer, PaletteType>();
        /**
         * Enum static blocks run after every constant is built, so values() here already holds all
         * four.
         */
        static
        {
            for (PaletteType value : values())
                codeLookup.put(value.code, value);
        }

        public int code;
        
        PaletteType(int code)
        {
            this.code = code;
        }
    }
    
    /**
     * Walks the rules in order, resolves each one to its record through layerId, and returns the
     * index of the first rule, not the first record, whose class matches; returns -1 if none does.
     */
    private static int indexOfFirstType(Feature feature, int type)
    {
         for (int i = 0; i < feature.rules.length; i++)
         {
             int recordIndex = feature.rules[i].layerId;
             // The 0xFFFF mask reads objectClass as an unsigned 16-bit code, so a stored short of
             // -1 compares as 65535.
             if ((feature.records[recordIndex].objectClass & 0xFFFF) == type)
             {
                 return i;
             }
         }
         
         return -1;
    }
    
    // setting depths for areas
    
    public static void clearShades(Feature feature)
    {
        // Only the first recordCount records are reset, and depth and maxDepth are left as they
        // are.
        for (int i = 0; i < feature.recordCount; i++)
            feature.records[i].status = (byte)0;
    }
    
    /**
     * For every DEPARE or DRGARE area record, stores DRVAL1 in depth and DRVAL2 in maxDepth; other
     * records keep their values.
     */
    public static void applyDepthAttributes(Feature feature)
    {
        int entryCount = ChartCatalogManager.pendingCount;
        
        int areaCode = GeometricPrimitive.Area.code;
        
        for (int i = 0; i < feature.recordCount; i++)
        {
            FeatureRecord record = feature.records[i];
            
            // Masking with 0xFF reads the primitive byte as unsigned before comparing it with the
            // Area code.
            if ((record.geometricPrimitive & 0xFF) != areaCode)
                continue;
            
            int objectCode = record.objectClass & 0xFFFF;
            if (objectCode != DepthArea.DEPARE.code && objectCode != DepthArea.DRGARE.code)
                continue;
            
            // The status is cleared first, so a shade from an earlier pass can't remain on a
            // record that is refreshed here.
            record.status = (byte)0;
            
            try
            {
                float drval1 = S57RecordUtil.getDrval1(record.attributes);
                float drval2 = getDrval2(record.attributes);
                
                record.depth = drval1;
                record.maxDepth = drval2;
                
                // AppSettings.maxChartDepth only ever grows here, ending at the largest DRVAL1 seen,
                // so values from earlier features carry over.
                if (AppSettings.maxChartDepth < drval1)
                    AppSettings.maxChartDepth = drval1;
            }
            catch (Exception e)
            {
                // If either value fails to parse, the record is left with zero status, depth and
                // maxDepth, not half-set.
                record.status = (byte)0;
                record.maxDepth = (float)0;
                record.depth = (float)0;
            }
        }
    }
    
    /**
     * Returns the value of the first DRVAL2 field whose value is present. It returns 0 when
     * attributes are null or no such field exists; a parse failure propagates to the caller's
     * catch.
     */
    private static float getDrval2(AttributeField[] attributes)
    {
        if (attributes == null)
            return 0;
        
        for (AttributeField field : attributes)
        {
            if ((field.code & 0xFFFF) == AttributeCode.DRVAL2.code 
                    && field.value != null)
            {
                return ByteUtil.parseFloat(field.value);
            }
        }
        
        return 0;
    }
    
    
    /**
     * The ±1e10 starting values make the first middle depth replace both bounds. These fields are
     * static, so the range builds up over every call and nothing here resets it.
     */
    private static volatile float maxDepth = -10000000000f;
    private static volatile float minDepth = 10000000000f;
    
    public static void computeDepthShades(Feature feature)
    {
        // A feature with no DEPARE rule gets no shading and leaves the stored range unchanged.
        int startIdx = indexOfFirstType(feature, DepthArea.DEPARE.code);
        if (startIdx == -1)
            return;

        int areaCode =  GeometricPrimitive.Area.code;
        
        // The loop walks the rules from the first DEPARE rule and takes each rule's record.
        for (int i = startIdx; i < feature.recordCount; i++)
        {
            FeatureRecord record = feature.records[feature.rules[i].layerId];
            if ((record.geometricPrimitive & 0xFF) != areaCode)
                continue;
            
            if ((record.objectClass & 0xFFFF) != DepthArea.DEPARE.code)
                continue;
            
            // The middle depth is the mean of DRVAL1 and DRVAL2: an area from 5 to 15 gives 10.
            float middleDepth = (record.depth + record.maxDepth) * 0.5f;
            
            if (maxDepth < middleDepth)
                maxDepth = middleDepth;
            if (minDepth > middleDepth)
                minDepth = middleDepth;
        }
        
        // One middle depth alone gives no range: its areas are shaded as the shallowest.
        float normFactor = maxDepth > minDepth ? maxDepth - minDepth : 1f;
        
        // The second pass visits the same records as the first, now using the final range.
        for (int i = startIdx; i < feature.recordCount; i++)
        {
            FeatureRecord record = feature.records[feature.rules[i].layerId];
            if ((record.geometricPrimitive & 0xFF) != areaCode)
                continue;
            
            if ((record.objectClass & 0xFFFF) != DepthArea.DEPARE.code)
                continue;
            
            // With a range from 5 to 25, normFactor is 20, and an area with middle depth 10 gets
            // (1 - 5/20) * 100 = 75. The shallowest area gets 100, the deepest 0, and the byte
            // cast truncates toward zero.
            record.status = (byte)((1.0f - ((record.depth + record.maxDepth) * 0.5f - minDepth) / normFactor) * 100f);
        }
    }
    
    // setting depth for contours
    
    public static void interpolateContourDepths(Feature feature)
    {
        // Contours are matched only against DEPARE areas, so both classes must have at least one
        // rule.
        int startDepcntIdx = indexOfFirstType(feature, DepthArea.DEPCNT.code);
        if (startDepcntIdx == -1)
            return;
        
        int startIdx = indexOfFirstType(feature, DepthArea.DEPARE.code);
        if (startIdx == -1)
            return;
        
        int endIdx = -1;
        int objectCode = DepthArea.DEPARE.code;
        
        int count = feature.rules.length;
        // Finds endIdx as the first rule after startIdx whose record is not DEPARE, so rules
        // startIdx up to endIdx form the DEPARE block.
        for (int i = startIdx; i < count; i++)
        {
            int recordIndex = feature.rules[i].layerId;
            if ((feature.records[recordIndex].objectClass & 0xFFFF) != objectCode)
            {
                endIdx = i;
                break;
            }
        }
        
        if (endIdx == -1)
        {
            // Reached only when no non-DEPARE rule follows startIdx, so the last rule is DEPARE
            // and the block runs to the end.
            int recordIndex = feature.rules[count - 1].layerId;
            if ((feature.records[recordIndex].objectClass & 0xFFFF) == objectCode)
                endIdx = count;
        }
        
        if (endIdx == -1)
            return;
        
        int objectCodeEnd = DepthArea.DEPCNT.code;
        // Contours are taken from the first DEPCNT rule and stop at the first rule of any other
        // class.
        for (int i = startDepcntIdx; i < feature.rules.length; i++)
        {
            int recordIndex = feature.rules[i].layerId;
            FeatureRecord record = feature.records[recordIndex];
            if ((record.objectClass & 0xFFFF) != objectCodeEnd)
                break;
            
            // Contours start cleared, so one with no two matching areas keeps depth and maxDepth at
            // 0.
            record.status = (byte)0;
            record.depth = (float)0;
            record.maxDepth = (float)0;
            
            // A contour without a VALDCO field is matched as depth 0, and only the first VALDCO
            // field with a value is read.
            float valdco = 0;
            
            AttributeField[] attributes = record.attributes;
            if (attributes != null)
            {
                for (AttributeField field : attributes)
                {
                    if ((field.code & 0xFFFF) == AttributeCode.VALDCO.code 
                            && field.value != null)
                    {
                        valdco = ByteUtil.parseFloat(field.value);
                        break;
                    }
                }
            }
            
            // The contour's edge is identified by the first index of its first spatial reference,
            // so each contour needs at least one reference.
            int spatialIndex = record.spatialRefs[0].indices[0];
            
            FeatureRecord depare1 = null;
            FeatureRecord depare2 = null;
            int hits = 0;
            // An area qualifies when VALDCO is within 0.01 of its depth or of its maxDepth: VALDCO
            // 10 matches an area from 5 to 10 through maxDepth.
            final double FLOAT_TOLERANCE = 0.01;
            
            OUTER:
            for (int ruleIdx = startIdx; ruleIdx < endIdx; ruleIdx++)
            {
                int areaIndex = feature.rules[ruleIdx].layerId;
                FeatureRecord depare = feature.records[areaIndex];
                
                float diff1 = (valdco > depare.depth ? valdco - depare.depth : depare.depth - valdco);
                float diff2 = (valdco > depare.maxDepth ? valdco - depare.maxDepth : depare.maxDepth - valdco);
                boolean different = (diff1 > FLOAT_TOLERANCE && diff2 > FLOAT_TOLERANCE);
                
                if (different)
                    continue;
                
                // A qualifying area counts at most once, at its first reference to the contour's
                // edge. The second hit ends the search over areas.
                for (int k = 0; k < depare.spatialCount; k++)
                {
                    if (depare.spatialRefs[k].indices[0] == spatialIndex)
                    {
                        hits++;
                        if (hits == 1)
                            depare1 = depare;
                        else 
                            depare2 = depare;
                        
                        if (hits == 2)
                            break OUTER;
                        break;
                    }
                }
            }
            
            // With VALDCO 10 bordering areas 5 to 10 and 10 to 20 (in that order), depth becomes 5
            // and maxDepth 10, the two areas' DRVAL1 values.
            if (hits == 2)
            {
                // depare1 is the earlier matching area in rule order and depare2 the later one.
                record.depth = depare1.depth;
                record.maxDepth = depare2.depth;
            }
        }
    }
    
    // setting ISODAN buoy and beacon shades
    
    public static void markUnsafeBuoys(Feature feature)
    {
        // One probe record is reused as the search key for every node lookup; the inner-class
        // instances are created through an S57RecordUtil instance.
        S57RecordUtil util = new S57RecordUtil();
        FeatureRecord probe = util.new FeatureRecord();
        probe.key =  util.new ObjectKey();
        
        for (int i = 0; i < feature.recordCount; i++)
        {
            FeatureRecord record = feature.records[i];
            int objectCode = record.objectClass & 0xFFFF;
            
            // Only the six buoy classes are handled, and records of any other class keep their
            // status.
            if (objectCode != DepthArea.BOYISD.code && objectCode != DepthArea.BOYLAT.code &&
                    objectCode != DepthArea.BOYSPP.code && objectCode != DepthArea.BOYINB.code &&
                    objectCode != DepthArea.BOYSAW.code && objectCode != DepthArea.BOYCAR.code)
            {
                continue;
            }
            
            // Each buoy starts at status 0 and becomes 1 only if a linked node qualifies.
            record.status = (byte)0;

            if (record.nodes == null)
                continue;
            
            int length = record.nodes.length;
            if (length == 0)
                continue;
            
            for (int k = 0; k < length; k++)
            {
                // Each node reference is looked up by its key among the feature's records.
                long nodeKey = record.nodes[k].key;
                probe.key.value = nodeKey;
                
                // Arrays.binarySearch needs records sorted by
                // ChartGeometryBuilder.entryComparator. A negative result means the node key is
                // absent and is skipped.
                int idx = Arrays.binarySearch(feature.records, probe, ChartGeometryBuilder.entryComparator);
                if (idx >= 0)
                {
                    FeatureRecord node = feature.records[idx];
                    
                    int nodeClass = node.objectClass & 0xFFFF;
                    
                    if (nodeClass == DepthArea.TOPMAR.code)
                    {
                        int shape = S57RecordUtil.getIntValueByCode(node.attributes, AttributeCode.TOPSHP.code);
                        // Status 1 is set when the top mark's TOPSHP is one of 3, 4, 10, 11, 13 or
                        // 14. Further nodes can't reset it to 0.
                        boolean isIsodan = shape == 13 || shape == 14 ||
                                            shape == 11 || shape == 10 || 
                                            shape == 4 || shape == 3;
                        if (isIsodan)
                            record.status = (byte)1;
                    }
                 }
            }
        }
    }
    
    /**
     * Works like markUnsafeBuoys but over five beacon classes, with TOPSHP values 10, 11, 13 and
     * 14 only. A matching top mark also gets status 10 on its own record.
     */
    public static void markUnsafeBeacons(Feature feature)
    {
        S57RecordUtil util = new S57RecordUtil();
        FeatureRecord probe = util.new FeatureRecord();
        probe.key =  util.new ObjectKey();
        
        for (int i = 0; i < feature.recordCount; i++)
        {
            FeatureRecord record = feature.records[i];
            int objectCode = record.objectClass & 0xFFFF;
            
            if (objectCode != DepthArea.BCNISD.code && objectCode != DepthArea.BCNLAT.code &&
                    objectCode != DepthArea.BCNSPP.code && objectCode != DepthArea.BCNSAW.code &&
                    objectCode != DepthArea.BCNCAR.code)
            {
                continue;
            }
            
            record.status = (byte)0;

            if (record.nodes == null)
                continue;
            
            int length = record.nodes.length;
            if (length == 0)
                continue;
            
            for (int k = 0; k < length; k++)
            {
                long nodeKey = record.nodes[k].key;
                probe.key.value = nodeKey;
                
                // Like the buoy pass, this binary search needs records sorted by
                // ChartGeometryBuilder.entryComparator.
                int idx = Arrays.binarySearch(feature.records, probe, ChartGeometryBuilder.entryComparator);
                if (idx >= 0)
                {
                    FeatureRecord node = feature.records[idx];
                    int nodeClass = node.objectClass & 0xFFFF; 
                    
                    if (nodeClass == DepthArea.TOPMAR.code)
                    {
                        int shape = S57RecordUtil.getIntValueByCode(node.attributes, AttributeCode.TOPSHP.code);
                        boolean isIsodan = shape == 13 || shape == 14 ||
                                            shape == 11 || shape == 10; 
                        if (isIsodan)
                        {
                            record.status = (byte)1;
                            // Unlike the buoy pass, this also writes to the top-mark record it
                            // found.
                            node.status = (byte)10;
                        }
                    }
                 }
            }
        }
    }
    
    // obstruction depths
    
    private static double scaleFactor = 1;
    /**
     * Per-area counters for the point-in-polygon test, kept as static fields and reset for each
     * candidate area.
     */
    private static int crossingCount;
    private static int descendingCrossings, ascendingCrossings;
    
    /**
     * Two scratch points that hold the walk's first node (index 0) and last node (index 1) for the
     * current edge.
     */
    private static GeoPoint[] sweepBuckets;        
    /**
     * Longitudes closer than this to the point's x are treated as lying on the vertical line
     * through the point.
     */
    private static double tolerance = 1e-6;
    
    
    public static void assignObstructionDepths(Feature feature)
    {
        // Obstructions can only be placed in DEPARE areas, so without a DEPARE rule nothing is
        // reset or assigned.
        int deareStartIdx = indexOfFirstType(feature, DepthArea.DEPARE.code);
        if (deareStartIdx == -1)
            return;
        
        // The buckets are created on the first call and reused on later ones.
        if (sweepBuckets == null)
        {
            sweepBuckets = new GeoPoint[2];
            for (int i = 0; i < sweepBuckets.length; i++)
                sweepBuckets[i] = new GeoPoint();
        }
    
        
        // Every rule is checked, in any order, for an obstruction point.
        for (int i = 0; i < feature.rules.length; i++)
        {
            int recordIndex = feature.rules[i].layerId;
            FeatureRecord record = feature.records[recordIndex];
            
            int key1 = record.geometricPrimitive & 0xFF;
            int objectCode = record.objectClass & 0xFFFF;
            
            // Only point records (PRIM 1) of object class UWTROC, OBSTRN or WRECKS get a
            // depth. All others are left untouched.
            if (key1 != 1 || 
                    (objectCode != DepthArea.UWTROC.code && objectCode != DepthArea.OBSTRN.code && objectCode != DepthArea.WRECKS.code))
            {
                continue;
            }
            
            record.status = (byte)0;
            record.depth = (float)0;
            record.maxDepth = (float)0;
            
            // These are the rule's bounding values, read before the float pairs below are formed.
            double mbrMinY = feature.rules[i].south;
            double mbrMinX = feature.rules[i].west;
            double mbrMaxY = feature.rules[i].north;
            double mbrMaxX = feature.rules[i].east;
            
            float minXf = (float)mbrMinX;
            float maxXf = (float)mbrMaxX;
            float minYf = (float)mbrMinY;
            float maxYf = (float)mbrMaxY;
            
            // PackedPoint.packFloats over the rule's float bounds rebuilds the point's longitude and
            // latitude, which buildFeatureBounds packed into them.
            double x = PackedPoint.packFloats(maxXf, minXf);
            double y = PackedPoint.packFloats(maxYf, minYf);

            int idx = -1;
            
            
            // Candidate areas are taken from the DEPARE block, stopping at the first rule of
            // another class.
            for (int k = deareStartIdx; k < feature.rules.length; k++)
            {
                int areaIndex = feature.rules[k].layerId;
                FeatureRecord depare = feature.records[areaIndex];
                if ((depare.objectClass & 0xFFFF) != DepthArea.DEPARE.code)
                    break;
            
                mbrMinY = feature.rules[k].south;
                mbrMinX = feature.rules[k].west;
                mbrMaxY = feature.rules[k].north;
                mbrMaxX = feature.rules[k].east;
                
                // A cheap bounding-box check skips areas whose bounds can't contain the point.
                if (y > mbrMaxY || y < mbrMinY || x < mbrMinX || x > mbrMaxX)
                    continue;
                
                crossingCount = 0;
                descendingCrossings = 0;
                ascendingCrossings = 0;
                
                for (int m = 0; m < depare.spatialCount; m++)
                {
                    // Negative edge indices mark unused references and are skipped.
                    int edgeIndex = depare.spatialRefs[m].indices[0];
                    if (edgeIndex < 0)
                        continue;
                    
                    ChartRecord disjointRecord = feature.geometries[edgeIndex];
                    // Only edges with exactly two node records (begin and end) are walked.
                    if (disjointRecord.spatialRecordCount != 2)
                        continue;
                    
                    scaleFactor = feature.scales.coordinateFactor;
 
                    // For a reversed edge, begin and end swap buckets, so bucket 0 is always where
                    // the walk starts and bucket 1 where it ends.
                    int reverseEdge = depare.spatialRefs[m].direction & 0xFF;
                    int trackerBegin, trackerEnd;
                    
                    if (reverseEdge == Orientation.Reverse.code)
                    {
                        trackerBegin = 1;
                        trackerEnd = 0;
                    }
                    else
                    {
                        trackerBegin = 0;
                        trackerEnd = 1;
                    }
                    
                    // fetch the begin and end nodes of the edge
                    for (int j = 0; j < 2; j++)
                    {
                        // The edge's own spatial records say whether reference j + 1 is its begin
                        // node or its end node.
                        int topology = disjointRecord.spatialRecords[j].topology & 0xFF;
                        
                        int nodeIndex = depare.spatialRefs[m].indices[j+1];
                        if (nodeIndex < 0)
                            continue;
                        
                        ChartRecord other = feature.geometries[nodeIndex];
                        
                        if (topology == TopologyIndicator.Begin.code)
                        {
                            // yValue becomes longitude and xValue latitude, both divided by the
                            // feature's coordinate factor: 1234567 with a factor of 10000000 gives
                            // 0.1234567.
                            sweepBuckets[trackerBegin].longitude = other.points[0].yValue / scaleFactor;
                            sweepBuckets[trackerBegin].latitude = other.points[0].xValue / scaleFactor;
                        }
                        else if (topology == TopologyIndicator.End.code)
                        {
                            sweepBuckets[trackerEnd].longitude = other.points[0].yValue / scaleFactor;
                            sweepBuckets[trackerEnd].latitude = other.points[0].xValue / scaleFactor;
                        }
                    }
                    
                    // A pointCount of 0 means the edge has no inner vertices, so the walk is one
                    // step straight from begin node to end node.
                    boolean isClosedPolygon = (disjointRecord.pointCount == 0);
                    
                    // start is one place before the first visited index, since the loop begins at
                    // start + delta. Forward runs 0 to pointCount - 1 and then the end node;
                    // reverse runs pointCount - 1 down to 0 and then the end node.
                    int start = 0;
                    int end = -1;
                    int delta = -1;
                    if (!isClosedPolygon)
                    {
                        if (reverseEdge == Orientation.Reverse.code)
                        {
                            start = disjointRecord.pointCount;
                            end = -1;
                            delta = -1;
                        }
                        else
                        {
                            start = -1;
                            end = disjointRecord.pointCount;
                            delta = 1;
                        }
                    }
                    else
                    {
                        // With pointCount 0, forward gives j = 0 and reverse gives j = -1. Both
                        // equal end at once, so only the end-node step runs.
                        if (reverseEdge == Orientation.Reverse.code)
                        {
                            start = 0;
                            end = -1;
                            delta = -1;
                        }
                        else
                        {
                            start = disjointRecord.pointCount - 1;
                            end = disjointRecord.pointCount;
                            delta = 1;
                        }
                    }
                    
                    // Each edge walk starts at the node in bucket 0.
                    double primeLongitude = sweepBuckets[0].longitude;
                    double primeLatitude = sweepBuckets[0].latitude;
                    
                    // walk the edge vertices; the last step ends at the end node
                    for (int j = start + delta; ; j += delta)
                    {
                        double nextLongitude;
                        double nextLatitude;
                        
                        if (j != end)
                        {
                            nextLongitude = disjointRecord.points[j].yValue / scaleFactor;
                            nextLatitude = disjointRecord.points[j].xValue / scaleFactor;
                        }
                        else
                        {
                            nextLongitude = sweepBuckets[1].longitude;
                            nextLatitude = sweepBuckets[1].latitude;
                        }
                        
                        double diff = x - primeLongitude;
                        // When the current vertex lies on the vertical line through the point, it
                        // is counted by direction rather than as a plain crossing.
                        boolean along = (diff < 0 ? -diff : diff) < tolerance;
                        
                        if (along)
                        {
                            // A vertex on the line counts only when it is below the point. It is
                            // descending unless the next vertex lies farther east.
                            if (y > primeLatitude)
                            {
                                if (!(primeLongitude < nextLongitude))
                                    descendingCrossings++;
                                else
                                    ascendingCrossings++;
                            }
                        }
                        else if (!(Math.abs(x - nextLongitude) < tolerance))
                        {
                            // A segment counts only if the point's x lies strictly between its two
                            // longitudes. If both ends are below the point it counts at once; if
                            // neither end is entirely on one side, its height at x decides.
                            if ((x > primeLongitude && x < nextLongitude) || (x > nextLongitude && x < primeLongitude))
                            {
                                if (y > primeLatitude && y > nextLatitude)
                                    crossingCount++;
                                else if (!(y < primeLatitude && y < nextLatitude))
                                {
                                    double dx = nextLongitude - primeLongitude;
                                    // Segments whose longitudes differ by 1e-7 or less are skipped
                                    // to avoid dividing by nearly zero.
                                    if ((dx < 0 ? -dx : dx) > 1e-7)
                                    {
                                        double dy = nextLatitude - primeLatitude;
                                        // From (0, 0) to (2, 2) with x 1: diff is 1, dx is 2, and
                                        // crossLat is 1, so a point at y 1.5 counts one crossing.
                                        double crossLat = primeLatitude + dy * (diff / dx);
                                        if (y > crossLat)
                                            crossingCount++;
                                    }
                                }
                            }
                        }
                        else if (y > nextLatitude)
                        {
                            if (!(primeLongitude < nextLongitude))
                                descendingCrossings++;
                            else
                                ascendingCrossings++;
                        }
                        
                        if (j == end)
                            break;
                        
                        // The current end becomes the start of the next segment.
                        primeLatitude = nextLatitude;
                        primeLongitude = nextLongitude;
                    }
                }
                
                // Touches along the vertical line add half their unmatched count: 3 descending and
                // 1 ascending add 1 crossing.
                int deltaDiff = ((descendingCrossings - ascendingCrossings) < 0 ? -(descendingCrossings - ascendingCrossings) : (descendingCrossings - ascendingCrossings));
                crossingCount += deltaDiff / 2;
                
                // An odd total places the point inside this area, and the first such DEPARE area
                // in rule order is used.
                if (crossingCount % 2 == 1)
                {
                    idx = k;
                    break;
                }
            }
            
            
            if (idx != -1)
            {
                int areaIndex = feature.rules[idx].layerId;
                FeatureRecord depare = feature.records[areaIndex];
                // An obstruction inside an area gets that area's DRVAL1 as depth and its own
                // VALSOU as maxDepth. One found in no area keeps 0 for both.
                float drval1 = S57RecordUtil.getDrval1(depare.attributes);
                // maxDepth takes the obstruction's VALSOU attribute as read by
                // S57RecordUtil.getFloatAttribute.
                float valsoun = S57RecordUtil.getFloatAttribute(record.attributes, AttributeCode.VALSOU.code);
                record.depth = drval1;
                record.maxDepth = valsoun;
            }
        }
    }
}
