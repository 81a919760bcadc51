/*
 * Finds which loaded chart's coverage area contains the map cursor and publishes the first hit's
 * name, scale and selection indices into AppState. The test counts ray crossings on the edges of
 * M_NSYS area records. onPreExecute marks the task running and calls initSearch, which allocates
 * the shared candidate and endpoint arrays once and resets the counters. doInBackground then runs
 * search on a worker thread, and onPostExecute clears running. All search state lives in static
 * fields shared by every instance, and initSearch must run first because search writes into the
 * arrays it allocates. When no chart contains the cursor, the status fields are cleared instead.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

public final class NavigationSearchTask extends AsyncTask {

    //===============================================================================================
    private static volatile int     state = 0;
    /**
     * Number of hits held in candidates; search leaves every loop as soon as it becomes positive.
     */
    private static volatile int     candidateCount = 0;

    /**
     * Counts hits recorded since the last initSearch.
     */
    private static int              signount = 0;
    /**
     * slon is the cursor longitude, slat its Mercator latitude and y the geographic latitude
     * derived from it; delta1 pads longitude and delta2 pads latitude.
     */
    private static double           slon = 0, slat = 0, y = 0, delta1 = 0, delta2 = 0;
    /**
     * p1 counts ray crossings for the current area record, p2 and p3 count westward and eastward
     * segments meeting the ray at a vertex, and col is the rule index being tested.
     */
    private static int              p1 = 0, p2 = 0, p3 = 0, col = 0;
    /**
     * True from onPreExecute until onPostExecute, so other code can tell a search is in flight.
     */
    public static volatile boolean  running = false;

    private Context                 mContext = null;

    //===============================================================================================
    public NavigationSearchTask(Context context) {
        mContext = context; }

    //===============================================================================================
    private static void initSearch() {

        //  Allocate candidate and endpoint arrays
        if(candidates == null) {
            // Allocated once: a single candidate slot, since the search stops at the first hit,
            // and two endpoint slots for an edge's begin and end nodes.
            candidates = new ChartEntry[1];
            for(int i=0; i < candidates.length; i++)
                candidates[i] = new ChartEntry();
            endpoints = new GeoPoint[2];
            for(int i=0; i < endpoints.length; i++)
                endpoints[i] = new GeoPoint();}

        // Reset on every run so a hit from a previous search is not read back.
        for(int i=0; i < candidates.length; i++) {
            candidates[i].chartIndex  = -1;
            candidates[i].ruleIndex   = -1;
            candidates[i].recordIndex = -1; }

        candidateCount = 0;
        state          = 0;
        col            = 0;
        signount       = 0; }

    //===============================================================================================
    private static volatile ChartEntry[] candidates = null;
    private static GeoPoint[]           endpoints = null;

    //===============================================================================================
    private static Long search() {
        int     ckc;
        try {
            int     CM_LENGTH;
            double  rlon = 0;
            double  rlat = 0;
            double  per = 0;
            double  sux = 0;
            double  suy = 0;
            // Cursor X is used directly as a longitude, while cursor Y is a Mercator value
            // converted to degrees for y.
            rlon = AppState.cursorX;
            rlat = AppState.cursorMercY;
            slat = rlat;
            y = MercatorRenderer.fromMercatorY(rlat);
            slon = rlon;
            // No cached charts means nothing to test, and this return leaves AppState untouched.
            if(ChartCatalogManager.cacheCount == 0)     return null;

            //  Comp delta for search
            double topMercLat = AppState.viewNorth;
            double bottomMercLat = AppState.viewSouth;
            double topLatDeg = MercatorRenderer.fromMercatorY(topMercLat);
            double bottomLatDeg = MercatorRenderer.fromMercatorY(bottomMercLat);
            double latRangeDeg = topLatDeg - bottomLatDeg;
            // Example: a 1000-pixel view at zoomFactor 1 spanning 10 degrees of latitude gives 100
            // pixels per degree, so per = 0.2 / 100 = 0.002 degrees, a fifth of a pixel.
            double pixelsPerDegLat = (AppState.viewHeight / AppState.zoomFactor) / latRangeDeg;
            double rotDeg = AppState.rotationDeg;

            per = 0.2 / pixelsPerDegLat;
            delta2 = per;
            delta1 = per;

            //  Scale by the ratio of mercator to geographic cursor latitude
            delta1 = per * Math.abs(slat / y);
            delta2 *= Math.abs(y / slat);

            // Both tolerances are widened by about √2 (1.414) and then pad each chart's extent in
            // the quick test below.
            sux = (delta1 * 1.414);
            suy = (delta2 * 1.414);

            //  Start search
            for(int cnt=AppState.startLevel; cnt <= AppState.endLevel; cnt++) {
                //  global offsets for a shifted search
                double oct0 = (0 + (cnt * (360.0)));

                // oct0 shifts extents by cnt whole turns of 360 degrees, so a cursor on a wrapped
                // copy of the world still matches: cnt = 1 with slon = 365 falls inside an extent
                // spanning 0 to 10. Charts are walked from the highest cache index down.
                for(int cell=(ChartCatalogManager.cacheCount - 1); cell >= 0; cell--) {
                    Feature fctRec = ChartCatalogManager.chartEntries[cell];
                    if(fctRec == null) {
                        continue; }

                    // Only charts whose label is visible, that are locked and not hidden take
                    // part.
                    if(fctRec.labelVisible == false || fctRec.locked == false ||
                            fctRec.hidden) {
                        continue; }

                    //  quick boundary test
                    if(slon < (fctRec.extent.minX + oct0 - sux)) continue;
                    // Cheap rejection against the padded extent before any edge is walked;
                    // longitude carries oct0, latitude does not.
                    if(slon > (fctRec.extent.maxX + oct0 + sux)) continue;
                    if(y < (fctRec.extent.minY - suy)) continue;
                    if(y > (fctRec.extent.maxY + suy)) continue;

                    //  set once an m_nsys record was tested without a hit
                    boolean nsysTested = false;
                    // Walks the area rules from index areaEnd down to index areaStart inclusive, so the
                    // highest record is tested first.
                    for(col=fctRec.areaEnd ; col >= fctRec.areaStart; col--) {

                        // The rule's layerId selects the feature record whose edges form the area.
                        int svt =  fctRec.rules[col].layerId;
                        S57RecordUtil.FeatureRecord ea = fctRec.records[svt];

                        CM_LENGTH = ea.spatialCount;
                        // Only the low 16 bits of objectClass are compared with the M_NSYS code
                        // below.
                        int CM_RCID = ea.objectClass & 0xFFFF;
                        if (CM_LENGTH == 0)
                            continue;

                        //  test for m_nsys, stop at the first other record after one was tested
                        if(CM_RCID != ChartConstants.DepthArea.M_NSYS.code) {
                            // Records before the first M_NSYS one are skipped; once an M_NSYS
                            // record has been tested without a hit, the next non-M_NSYS record
                            // ends this chart.
                            if(nsysTested == false)
                                continue;
                            break; }

                        // Crossing counters start fresh for each area record and are summed over
                        // all of its edges.
                        p1 = 0; p2 = 0; p3 = 0;

                        for(int cellcnt=0; cellcnt < CM_LENGTH; cellcnt++) {

                            //  get ordinal reference into spatial file
                            int adr = ea.spatialRefs[cellcnt].indices[0];

                            // A negative address marks a reference with no spatial record.
                            if(adr < 0)
                                continue;

                            S57RecordUtil.ChartRecord fre = fctRec.geometries[adr];
                            // Only edges with exactly two spatial records, their begin and end
                            // nodes, are walked.
                            if(fre.spatialRecordCount != 2) {
                                continue; }

                            //  Get segment endpoints
                            double ncs = fctRec.scales.coordinateFactor;
                            boolean svdir =  true;
                            // A reversed reference swaps the node slots, so endpoints[0] always
                            // holds the node where this walk starts.
                            if((ea.spatialRefs[cellcnt].direction & 0xFF ) == S57RecordUtil.Orientation.Reverse.code) {
                                svdir =  false; }
                            int beginIdx;
                            int endIdx;
                            if(svdir) { beginIdx = 0; endIdx = 1; } else { beginIdx = 1; endIdx = 0; }
                            int lp = 0;
                            // indices[1] and indices[2] address the two node records, and each
                            // node's topology byte picks its slot; yValue gives longitude and
                            // xValue latitude, both divided by the coordinate factor.
                            while(lp < 2) {
                                int np =    fre.spatialRecords[lp].topology & 0xFF;
                                int adrc =  ea.spatialRefs[cellcnt].indices[lp+1];
                                lp++;
                                if(adrc < 0)
                                    continue;
                                S57RecordUtil.ChartRecord node = fctRec.geometries[adrc];
                                if(np ==S57RecordUtil.TopologyIndicator.Begin.code) {
                                    endpoints[beginIdx].longitude = (node.points[0].yValue / ncs);
                                    endpoints[beginIdx].latitude = (node.points[0].xValue / ncs); }
                                else
                                    if(np == S57RecordUtil.TopologyIndicator.End.code) {
                                        endpoints[endIdx].longitude = (node.points[0].yValue / ncs);
                                        endpoints[endIdx].latitude = (node.points[0].xValue / ncs); } }

                            //  Set up the walk over the edge's vertices
                            int op, nrl, nll;
                            boolean noIntersectionPoints = false;
                            // With no intermediate vertices, forward gives nrl -1 and nll 0 and
                            // reverse gives nrl 0 and nll -1. The first step then lands on nll, so
                            // the edge is one segment between its two nodes.
                            if(fre.pointCount == 0)
                                noIntersectionPoints =  true;
                            ncs = fctRec.scales.coordinateFactor;
                            // For a forward edge nrl starts at -1 and steps up to pointCount,
                            // which selects the end node; for a reverse edge it starts at
                            // pointCount and steps down to -1.
                            if(noIntersectionPoints == false) {
                                if(svdir==false) {
                                    nrl = fre.pointCount;
                                    op = -1;
                                    nll = -1; }
                                else {
                                    nll = fre.pointCount;
                                    nrl = -1;
                                    op = 1; } }
                            else {
                                if(svdir==false) {
                                    nrl = 0;
                                    op = -1;
                                    nll = -1; }
                                else {
                                    nll = fre.pointCount;
                                    nrl = nll - 1;
                                    op = 1; }  }

                            //  Get the edge start point
                            double x1 = endpoints[0].longitude + oct0;
                            double y1 = endpoints[0].latitude;

                            //  Iterate all line segments of this edge
                            double XXlon;
                            double XXlat;
                            // Each pass takes the segment from (x1, y1) to the next point and
                            // counts whether a ray running south from the cursor crosses it; the
                            // pass that reaches nll is the last.
                            while(true) {
                                nrl += op;

                                //  Next point is the edge end point or the next vertex
                                if (nrl == nll) {
                                    XXlon = endpoints[1].longitude + oct0;
                                    XXlat = endpoints[1].latitude; }
                                else {
                                    XXlon = (fre.points[nrl].yValue / ncs) + oct0;
                                    XXlat = (fre.points[nrl].xValue / ncs); }

                                //  Cursor longitude on a segment end point
                                if(Math.abs(slon - x1) < 0.000001) {
                                    // When the cursor longitude meets a segment end within 1e-6
                                    // and the cursor lies above it, the segment is tallied by
                                    // direction instead of as a crossing, so a vertex shared by
                                    // two segments is not counted twice.
                                    if(y > y1) {
                                        if(x1 < XXlon)
                                            p3++;
                                        else {
                                            p2++; } } }
                                else
                                    if(Math.abs(slon - XXlon) < 0.000001) {
                                        if(y > XXlat) {
                                            if(x1 < XXlon)
                                                p3++;
                                            else
                                                p2++; } }
                                    else {
                                        // Cursor strictly between the segment's longitudes: a
                                        // segment wholly below the cursor is a crossing, and one
                                        // wholly above is not. Otherwise the segment's latitude at
                                        // slon is interpolated and compared.
                                        if((slon > x1 && slon < XXlon) || (slon > XXlon && slon < x1)) {
                                            if(y > y1 && (y > (XXlat)))
                                                p1++;
                                            else if(y < y1 && (y < (XXlat)))
                                                ;
                                            else {
                                                //  pnpoly algorithm
                                                double AX = y1;
                                                double AY = x1;
                                                double BX = XXlat;
                                                double BY = XXlon;
                                                // Example: a segment from (lon 0, lat 0) to (lon 10,
                                                // lat 10) with slon = 4 gives CY = 0.4 and C1X = 4,
                                                // so a cursor at latitude 5 counts a crossing; a
                                                // near-zero longitude span is skipped instead of
                                                // divided by.
                                                if(Math.abs(BY-AY) > 0.0000001) {
                                                    double CY = (slon - AY) / (BY - AY);
                                                    double C1X = AX + ((BX - AX) * CY);
                                                    if(y > C1X)
                                                        p1++; } } } }
                                if(nrl == nll) break;
                                y1 = XXlat;
                                x1 = XXlon; }
                        }

                        // Vertex tallies become crossings by integer halving. A boundary passing
                        // west to east through a vertex gives p3 = 2 and p2 = 0, adding 1, while
                        // one that touches and turns back gives p2 = p3 = 1, adding 0.
                        p1 += Math.abs(p2 - p3) / 2;
                        // An odd crossing count puts the cursor inside the area; the hit fills the
                        // single candidate slot with layer, chart and rule indices.
                        if(p1 % 2 == 1) {
                            if(candidateCount <= 0) {
                                candidates[candidateCount].recordIndex = svt;
                                candidates[candidateCount].chartIndex = cell;
                                candidates[candidateCount].ruleIndex = col;
                                signount++;
                                candidateCount++; }
                            else
                                if(candidateCount > 0) {
                                    candidateCount--; } }

                        if(candidateCount > 0)
                            break;
                        // Reached only after a miss, which arms the stop rule above for the next
                        // non-M_NSYS record.
                        nsysTested = true;
                    }
                    if(candidateCount > 0) {
                        break; } }


                //  Break wrap
                if(candidateCount > 0) {
                    break; } }

            //  Set the name text to pass to the update ui, and set the
            //  active tcat
            String catTitle = "";

            // No hit: every status and selection field is reset so nothing shows as selected.
            if(candidateCount == 0) {

                //  Clear all the status text labels
                AppState.scaleText = "";
                AppState.nameText = "";
                AppState.scaleDenominator = 0;
                AppState.selectedChart = -1;
                AppState.selection.chartIndex = -1;
                AppState.selection.recordIndex = -1;
                AppState.selection.recordId = -1;
                return null;
            }

            state = 0;

            if(candidates != null && candidateCount != 0) {

                ckc = candidates[0].chartIndex;
                int alcol = candidates[0].recordIndex;
                Feature FCT = ChartCatalogManager.chartEntries[ckc];
                if(FCT == null)
                    return null;

                try {
                    // The dataset name loses everything from its last dot, e.g. ABC.000 becomes
                    // ABC; if decoding throws, the title stays empty.
                    catTitle = ByteUtil.decodeUtf8(FCT.datasetInfo[0].dataSetName);
                    int extensionIndex = catTitle.lastIndexOf(".");
                    if (extensionIndex != -1)
                        catTitle = catTitle.substring(0, extensionIndex); }
                catch(Exception ignored) {}

                //  Set the selected chart
                AppState.selectedChart = candidates[0].chartIndex;

                //  Set scale and name text
                AppState.scaleDenominator = FCT.cellInfo[0].compilationScale;
                // Scale reads as a ratio, e.g. compilationScale 20000 gives 1:20000, and the name
                // gets a leading space.
                AppState.scaleText = "1:"+Integer.toString( AppState.scaleDenominator);
                AppState.nameText = " "+catTitle;

                //  Signal new selected item
                AppState.selection.chartIndex = candidates[0].chartIndex;
                // recordIndex receives the rule index and recordId the layer index, while
                // chartIndex is the cache slot.
                AppState.selection.recordIndex = candidates[0].ruleIndex;
                AppState.selection.recordId = candidates[0].recordIndex;
            }

        } catch (Exception ex) { }

        // Every path returns null; an exception caught above ends the search, keeping whatever
        // AppState fields were already written.
        return null;
    }

    //===============================================================================================
    @Override
    protected Object doInBackground(Object[] params) {
        return search();
    }

    //===============================================================================================
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the reset is complete before search
        // reads the arrays.
        running = true;
        initSearch();
    }

    //===============================================================================================
    @Override
    protected void onPostExecute(Object result) {
        running = false; }

    //===============================================================================================
    @Override
    protected void onProgressUpdate(Object[] values) { }
}
