/*
 * Spherical measurements for chart features. computeArea rebuilds a feature's rings from its S-57
 * edge and node records through PolygonBuilder, then projects each ring with a sinusoidal
 * projection and sums shoelace areas in km². distanceBetween uses a closed-form spherical formula.
 * Both methods switch to imperial output when the user unit is feet, multiplying by 0.3861022.
 */
package unnamed;

import java.util.Arrays;

public final class GeoUtils {

    /**
     * Computes R²·|sinφ1 − sinφ2|·|Δλ| in radians; 40589641 equals 6371². For 30° and -30° across
     * 0.01 rad, the second branch sums 0.5 + 0.5, giving 405896.41, and two equal latitudes give
     * 0.
     */
    public static double distanceBetween(final double fromLat, final double toLat, final double fromLon, final double toLon) {
        final double lat2 = toLat * Math.PI / 180;
        final double lon1 = fromLon * Math.PI / 180;
        final double lon2 = toLon * Math.PI / 180;

        double d;
        final double lat1 = fromLat * Math.PI / 180;
        final double s1 = Math.sin(lat1);

        // A product of zero, meaning either latitude is on the equator, also takes the second
        // branch.
        if (fromLat * toLat > 0)
            d = 40589641 * Math.abs(s1 - Math.sin(lat2)) * Math.abs(lon1 - lon2);
        else
            d = 40589641 * Math.abs(s1) * Math.abs(lon1 - lon2) + 40589641 * Math.abs(Math.sin(lat2)) * Math.abs(lon1 - lon2);
        if (AppSettings.userUnit == S57RecordUtil.DepthUnit.feet.code)
            d *= 0.3861022;
        return d;
    }

    /**
     * Walks the feature's spatial references in order and chains edges into rings, labelling each
     * vertex with its ring number pc. finishPolygon then closes the rings and fills ringCount and
     * rings. Returns the absolute area, in km² or square miles.
     */
    static public double computeArea(final Feature chartEntry, final S57RecordUtil.FeatureRecord attributes, final int geometryType) {

        // ring label of each polygon vertex
        final IntArrayHolder polLabels = new IntArrayHolder();
        polLabels.values = new int[1];

        final PolygonBuffer ps = PolygonBuilder.obtainBuffer();
        ps.pointCount = 0;
        final double invScale = chartEntry.scales.coordinateFactor;

        // --- compute polygon from edges of regions
        WorkPoint[] edgePts;
        // eNodeb holds the begin and end node of the current edge, after orientation; eNodeb_1
        // holds those of the previous edge, for the join test.
        int[] eNodeb = new int[2];
        int[] eNodeb_1 = new int[2];

        edgePts = new WorkPoint[3];
        for (int i = 0; i < 3; i++)
            edgePts[i] = new WorkPoint();

        // en is the start node of the ring being built, -1 between rings; nup is 1 when this edge
        // starts where the last one ended.
        int en = -1;
        eNodeb[0] = -1;
        eNodeb[1] = -1;
        int pc = 0;
        int nup = 0;
        boolean endsEdges = false;
        boolean inHouseHole = false;
        for (int re = 0; re < attributes.spatialCount; re++) {
            final int ro = attributes.spatialRefs[re].direction & 0xff;
            final int rh = attributes.spatialRefs[re].ringType & 0xff;
            // A reversed reference swaps which slot receives the begin and end nodes, so
            // edgePts[0] is always where the edge is entered.
            int io = 0;    // edge orientation:  0 = begin orientation, 1 = end orientation
            int jo = 1;
            if (ro == S57RecordUtil.Orientation.Reverse.code) {
                io = 1;
                jo = 0;
            }
            if (rh == S57RecordUtil.BoundaryUsage.Interior.code)
                inHouseHole = true;

            final int ei = attributes.spatialRefs[re].indices[0];   // edge index
            if (ei >= 0) {
                final S57RecordUtil.ChartRecord ce = chartEntry.geometries[ei];
                // Only edges, the records with two node pointers, contribute vertices; references
                // to other records are skipped.
                if (ce.spatialRecordCount == 2) {

                    eNodeb_1[0] = eNodeb[0];
                    eNodeb_1[1] = eNodeb[1];

                    boolean startedEdges = false;
                    int node;
                    for (int ne = 0; ne < 2; ne++) {
                        final int o = ce.spatialRecords[ne].topology & 0xff;

                        // indices[1] and indices[2] are the node records for the edge's two
                        // spatial pointers; a negative index leaves the slot from the previous
                        // edge.
                        node = attributes.spatialRefs[re].indices[ne + 1];
                        if (node >= 0) {
                            final S57RecordUtil.ChartRecord ncn = chartEntry.geometries[node];
                            if (o == S57RecordUtil.TopologyIndicator.Begin.code) { // begin edge
                                // X takes the node's yValue and Y its xValue, so points hold
                                // longitude first, as the area loop expects.
                                edgePts[io].startX = ncn.points[0].yValue / invScale;
                                edgePts[io].startY = ncn.points[0].xValue / invScale;
                                eNodeb[io] = node;
                            } else if (o == S57RecordUtil.TopologyIndicator.End.code) { // end edge
                                edgePts[jo].startX = ncn.points[0].yValue / invScale;
                                edgePts[jo].startY = ncn.points[0].xValue / invScale;
                                eNodeb[jo] = node;
                                // Only an edge with an end-node pointer can add vertices.
                                startedEdges = true;
                            }
                        }
                    }

                    final boolean isNoEdge = (eNodeb[0] == eNodeb[1]);

                    // First edge of a ring: record its start node, open a new ring label, and keep
                    // the start point in edgePts[2].
                    if (en == -1) {
                        en = eNodeb[0];
                        pc++;
                        edgePts[2].startX = edgePts[0].startX;
                        edgePts[2].startY = edgePts[0].startY;

                        nup = 0;
                    } else if (eNodeb[0] == eNodeb_1[1]) {
                        nup = 1;
                    }

                    // Reaching the ring's start node closes the ring; en is cleared below so the
                    // next edge opens a new one.
                    if (en == eNodeb[1])
                        endsEdges = true;

                    // An edge whose two nodes are the same and which has no interior points adds
                    // nothing.
                    if (isNoEdge && ce.pointCount == 0)
                        startedEdges = false;

                    if (startedEdges) {
                        edgePts[0].pressed = false;
                        if (endsEdges == true) {
                            endsEdges = false;
                            en = -1;
                        }
                        if (nup == 1)
                            edgePts[0].pressed = true;

                        else if (geometryType == S57RecordUtil.GeometricPrimitive.Line.code) {
                            // For line geometry, a later edge that does not join the previous one
                            // restarts the ring and marks the result as having interior rings.
                            if (re > 0) {
                                en = -1;
                                inHouseHole = true;
                            }
                        } else if (geometryType == S57RecordUtil.GeometricPrimitive.Area.code)
                            if (re > 0) ;

                        // A joined edge shares its first point with the previous edge, so it adds
                        // one fewer vertex: 5 interior points give 7, or 6 when joined.
                        int nps = ce.pointCount + 2;    // including edge endpoints
                        if (nup == 1)
                            nps -= 1;

                        // get number of vertices, then resize
                        final int total = ps.pointCount + nps;
                        final int dln = total * 3;
                        // Each point occupies 3 doubles in points; the buffers grow with
                        // slack so they are not reallocated on every edge.
                        if (dln > ps.points.length)
                            ps.points = Arrays.copyOf(ps.points, dln + 900);

                        if (total > polLabels.values.length)
                            polLabels.values = Arrays.copyOf(polLabels.values, total + 300);

                        // Labels are written for the vertices this edge is about to add, in the
                        // slots PolygonBuilder.appendEdge fills.
                        for (int i = ps.pointCount; i < total; i++) // i=node count
                            polLabels.values[i] = pc;

                        final int added = PolygonBuilder.appendEdge(ro != S57RecordUtil.Orientation.Reverse.code, ce, ps, edgePts, invScale, 0.0);
                        ps.pointCount += added;
                    } // if (startedEdges), begin a new edge
                }
            }
        } // for (int re=0; re < attributes.spatialCount; re++)

        PolygonBuilder.finishPolygon(inHouseHole, false, polLabels.values, ps);

        // With no rings, the bounds stay at ±9999, the centre becomes 0, and the area comes out 0.
        double minLon = 9999;
        double maxLon = -9999;
        // ringCount holds the ring count after finishPolygon; rings stores start/end point
        // pairs for each ring.
        for (int nr = 0; nr < ps.ringCount; nr++) {
            int ip = ps.rings[nr * 2];
            final int ep = ps.rings[nr * 2 + 1];
            for (; ip < ep; ip++) {
                final double xc = ps.points[ip * 3];   // lon
                if (xc < minLon)
                    minLon = xc;
                if (xc > maxLon)
                    maxLon = xc;
            }
        }

        double centre = (maxLon + minLon) * 0.5;

        double area = 0;
        for (int nr = 0; nr < ps.ringCount; nr++) {
            int ip = ps.rings[nr * 2];
            int ep = ps.rings[nr * 2 + 1];
            int in = 0;
            double[] einLon = new double[ep - ip];
            double[] einLat = new double[ep - ip];

            for (; ip < ep; ip++, in++) {
                final double xc = ps.points[ip * 3];    // lon
                final double yc = ps.points[ip * 3 + 1];

                // x = (lon − centre)·cos(lat), y = lat is the sinusoidal projection, which keeps
                // areas. Centring on the feature's middle longitude keeps distortion of its shape
                // low.
                double c = Math.cos(yc * Math.PI / 180);
                einLon[in] = (xc - centre) * c;
                einLat[in] = yc;

            }

            // shoelace sum of the ring
            double ringArea = 0;
            // Wraps the last vertex to the first. A 1°×1° square at the equator sums to about 2,
            // times 6182.16, giving about 12364 km².
            for (int i = 0; i < in; i++) {
                int i1;
                i1 = i + 1;
                if (i == in - 1)
                    i1 = 0;
                ringArea += einLon[i] * einLat[i1] - einLat[i] * einLon[i1];
            }
            area += ringArea * 6182.155855744399;    // degrees^2 to km2: 6371^2 * (pi/180)^2 / 2
        } // (nr)

        // The ring order sets the sign of the sum, so the absolute value is taken after all rings
        // are added.
        area = Math.abs(area);
        double area2 = Math.abs(area);
        if (AppSettings.userUnit == S57RecordUtil.DepthUnit.feet.code)
            area2 *= 0.3861022;    // km2 to square miles
        area = area2;

        polLabels.values = null;
        return area;
    }    // computeArea


}
