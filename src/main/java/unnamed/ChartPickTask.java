/*
 * Runs one map tap query on a worker thread. It turns the tap, or the view offset while cruising,
 * into a longitude and a converted latitude, then searches in a fixed order: tide stations,
 * overlay stations, chart features in map mode, and basemap outlines in basemap mode. It stops at
 * the first stage that yields a hit. Hits go into the static candidates array, which is sorted and
 * copied into results; count and selectedIndex index both arrays, and stepSelection builds and
 * caches the popup text for the selected entry. onPreExecute must run first because it allocates
 * and clears the shared arrays. The Long that runQuery returns tells onPostExecute which popups to
 * reload.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The static fields below are shared by every task instance and by UI callers, so only one query
 * should run at a time; reset() detaches the running task from the map fragment.
 */
public final class ChartPickTask extends AsyncTask
{
    /**
     * The query kind is kept in the static int mode as one of these codes, not as the enum itself.
     */
    public enum QueryMode
    {
        /**
         * NONE makes runQuery return 0 without searching; QUERY_MAP searches stations and loaded
         * chart features; QUERY_WORLD_BASEMAP searches stations and basemap outlines.
         */
        NONE(0), QUERY_MAP(1), QUERY_WORLD_BASEMAP(2);

        public int code;

        QueryMode(int code)
        {
            this.code = code;
        }
    }

    /**
     * Set by the caller before the task starts and read on both threads; onPreExecute only clears
     * candidates when the mode is a pick mode, and reset() returns it to NONE.
     */
    public static volatile int mode = QueryMode.NONE.code;

    /**
     * Twenty reusable pick slots, allocated once on the first onPreExecute and cleared again
     * before each pick. Search methods write slot count and then advance count; stepSelection also
     * caches generated texts in the slots.
     */
    private volatile static ChartEntry[] candidates = null;
    /**
     * Index snapshot of the first count candidates, made by copyCandidates; the static query
     * helpers below read it with selectedIndex.
     */
    public volatile static PickResult[] results = null;
    /**
     * Number of filled candidate slots. Each add increments it and, when it reaches 20, decrements
     * it again, so count stays at most 19 and later adds keep overwriting slot 19.
     */
    public volatile static int count = 0;

    /**
     * Position of the shown entry within the first count slots; stepSelection wraps it around both
     * ends.
     */
    private volatile static int selectedIndex = 0;
    /**
     * Record, chart and rule indices of the picks shown by the last cruise query, compared entry
     * by entry with new picks so an unchanged result keeps the user's selection.
     */
    private volatile static PickResult[] previousPicks = null;
    /**
     * -1 means no saved picks, so the next cruise comparison always finds a difference.
     */
    private volatile static int previousCount = -1;
    /**
     * Last index chosen by stepSelection, restored when a cruise query finds the same picks again.
     */
    private volatile static int previousSelected = -1;

    /**
     * Orders candidates by ascending sortValue, which holds a polygon's rule bounding box area, so
     * smaller polygons come first. Values within 1e-07 compare equal; for example 0.2 against 0.5
     * returns -1 and 0.5 against 0.2 returns 1.
     */
    public static Comparator<ChartEntry> distanceComparator = new Comparator<ChartEntry>()
    {
        @Override
        public final int compare(ChartEntry lhs, ChartEntry rhs)
        {
            if (Math.abs(lhs.sortValue - rhs.sortValue) < 1e-07)
            {
                return 0;
            }

            if (lhs.sortValue > rhs.sortValue)
            {
                return 1;
            }

            return -1;
        }
    };

    /**
     * Orders by ascending order value, so edge hits (order 100) come before polygons found by the
     * inside test (order 200).
     */
    public static Comparator<ChartEntry> orderComparator = new Comparator<ChartEntry>()
    {
        @Override
        public final int compare(ChartEntry lhs, ChartEntry rhs)
        {
            if (lhs.order == rhs.order)
            {
                return 0;
            }

            if (lhs.order > rhs.order)
            {
                return 1;
            }

            return -1;
        }
    };

    /**
     * The view bounds, longitude for west and east and converted latitude for north and south, are
     * set in runQuery and used to screen out anything off screen.
     */
    double westBound;
    private long startTime;
    /**
     * Two scratch nodes for the edge being examined: slot 0 is where traversal starts and slot 1
     * where it ends. checkEdgeHit and the crossing loop in searchCandidates overwrite them for
     * each edge.
     */
    private GeoPoint[] endpoints;
    double eastBound;
    double northBound;
    double southBound;
    /**
     * Screen inches per degree of converted latitude; each pick tolerance is a size in inches
     * divided by this value.
     */
    double pixelScale;

    // picked position: Mercator Y, longitude and latitude
    private double currentMercatorY;
    /**
     * Both coordinates may be moved onto a station by the station searches, so later tolerance
     * ratios use the moved latitude.
     */
    private double currentLon;
    private double currentLat;

    // ray crossing counters of the point-in-polygon test
    private int leftCrossings;
    /**
     * Smallest pick distance seen in the current search; it starts at 1E26, and a point or segment
     * is accepted only if it is no more than 0.0001 farther than this.
     */
    private double bestDistance;
    /**
     * Counts vertices lying on the pick longitude below the pick whose following vertex is not
     * east of them.
     */
    private int rightCrossings;
    /**
     * Counts vertices lying on the pick longitude below the pick whose following vertex is east of
     * them; its difference from rightCrossings decides how those touches enter the inside test.
     */
    private int edgeCount;

    /**
     * Basemap opened by an earlier cruise pick, or -1; its chart state is flipped back once a
     * different basemap is picked.
     */
    private int previousBasemap;
    /**
     * Display chart id before this query; onPostExecute reloads the query popup only if the id
     * changed or is -1.
     */
    private int previousSelection;
    private final double epsilon = 1e-8;
    /**
     * Class code passed to the general feature search; -1 searches every supported class and is
     * the only value that allows the lights-first pass.
     */
    public int pendingIndex;

    // number of polygon candidates added on an edge hit and by the inside test
    private int primaryCount;
    /**
     * When both counts are nonzero, sorting first puts the primaryCount edge hits in front and
     * then sorts only the remaining entries by size.
     */
    private int secondaryCount;

    /**
     * Half size of the pick box in degrees, recomputed for each chart and halved once the scan
     * reaches the first non-point rule of that chart.
     */
    private double searchHalfWidth;
    private double searchHalfHeight;
    /**
     * Set when the crossing count cannot decide whether the pick is inside a polygon; runQuery
     * then keeps the current display unchanged.
     */
    private boolean ambiguous;
    /**
     * Chart cache slot where a lookup search found its first match, -1 when none.
     */
    private int lastFoundIndex;
    /**
     * True when a station hit during cruise is the station already displayed; it keeps the display
     * as is and delays the download launch.
     */
    private boolean sameAsPrevious;
    /**
     * True once an overlay station query has been started; onPostExecute then leaves reset to that
     * query.
     */
    private boolean foundAny;
    /**
     * Same as foundAny, but for tide stations.
     */
    private boolean foundTide;
    private Context context;

    /**
     * Sets only per-task state; the shared arrays are created in onPreExecute, which must run
     * before any search.
     */
    public ChartPickTask(Context context)
    {
        pendingIndex = -1;
        primaryCount = 0;
        secondaryCount = 0;
        searchHalfWidth = 0;
        searchHalfHeight = 0;
        ambiguous = false;
        lastFoundIndex = -1;
        sameAsPrevious = false;
        foundAny = false;
        foundTide = false;

        this.context = context;
    }

    /**
     * Read by UI code to know which of the count results is shown.
     */
    public static int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Returns 0 when nothing was searched or the view was not ready, 1 or 2 when the tide or
     * overlay stage ended the query, 3 when new chart picks were loaded and 4 when the basemap
     * stage ran. An exception returns the status reached so far. Each stage writes into the shared
     * static arrays and display state, and a later stage runs only if the earlier ones found
     * nothing.
     */
    private Long runQuery()
    {
        Long result = 0L;
        ambiguous = false;

        // Any other mode leaves all shared state untouched.
        if ((mode != QueryMode.QUERY_WORLD_BASEMAP.code) && (mode != QueryMode.QUERY_MAP.code))
        {
            return result;
        }

        // Stays false unless the tap is converted below, so the UI can tell whether a position was
        // derived from the frame matrices.
        AppState.viewReady = false;

        boolean somethingFound;
        Long status;

        try
        {
            double haveX = 0.0;
            double haveY;

            // While cruising, the pick is the current view offset itself, so no tap conversion or
            // matrix wait is needed.
            if (AppState.cruiseOn)
            {
                haveX = AppState.offsetX;
                haveY = AppState.offsetY;
            }
            else
            {
                haveY = 0.0;

                // wait up to five seconds for label generation to complete

                long waitStart = System.nanoTime();

                // Spins without sleeping until the renderer has matrices for the current frame;
                // after five seconds it returns 0 and viewReady stays false.
                while (!ChartView.frameMatricesReady)
                {
                    if (((System.nanoTime() - waitStart) / 1E09) > 5.0)
                    {
                        return result;
                    }
                }

                // get the picked longitude and latitude

                float[] viewport = new float[4];
                float[] matrix = new float[16];

                // Map coordinates are relative to the view offset, so the map branch adds the
                // offset back after conversion; basemap coordinates are used as they are.
                if (mode == QueryMode.QUERY_WORLD_BASEMAP.code)
                {
                    Matrix4.toFloatArray(AppState.basemapMatrix, matrix);
                }
                else
                {
                    Matrix4.toFloatArray(AppState.mapMatrix, matrix);
                }

                // The tap is projected into world coordinates, written into viewport[0] and
                // viewport[1].
                GlHelper.screenToWorld(matrix, ChartView.tapX, ChartView.tapY, viewport);

                if (mode == QueryMode.QUERY_WORLD_BASEMAP.code)
                {
                    haveX = viewport[0];
                    haveY = viewport[1];
                }
                else
                {
                    haveX = viewport[0] + AppState.offsetX;
                    haveY = viewport[1] + AppState.offsetY;
                }

                AppState.viewReady = true;
            }

            // the picked Y is converted from Mercator for the search

            this.currentMercatorY = haveY;
            // The raw Y stays in currentMercatorY, because the ratio of converted to raw Y later
            // scales every tolerance between longitude and latitude.
            double pickedY = MercatorRenderer.fromMercatorY(haveY);
            this.currentLon = haveX;
            this.currentLat = pickedY;
            AppState.pickX = haveX;
            AppState.pickY = pickedY;

            // set various query parameters

            northBound = AppState.viewNorth;
            // The north and south values set here are replaced below with their converted forms,
            // so all latitude comparisons use the same scale as currentLat.
            southBound = AppState.viewSouth;
            westBound = AppState.viewWest;
            eastBound = AppState.viewEast;
            northBound = MercatorRenderer.fromMercatorY(AppState.viewNorth);
            southBound = MercatorRenderer.fromMercatorY(AppState.viewSouth);
            // Inches of screen per degree of converted latitude (density * 160 is the dpi), so the
            // pick tolerances below are in inches; a zero span would make it infinite and all
            // tolerances zero.
            pixelScale = AppState.viewHeight / (AppState.density * 160.0) / (northBound - southBound);

            // The tide stage reports status 1 even with no hit; the next stages then overwrite or
            // keep that value.
            if (main1_activity.showTideStations)
            {
                // look for tide stations

                searchTides();
                somethingFound = foundTide;
                status = 1L;
            }
            else
            {
                status = result;
                somethingFound = false;
            }
        }
        catch (Exception ex)
        {
            // A failure while converting the pick or searching tides returns 0.
            return result;
        }

        try
        {
            // Overlay stations are searched only when no tide station was hit.
            if (main1_activity.showBuoyStations && !somethingFound)
            {
                // look for overlay stations

                searchOverlay();
                somethingFound = foundAny;
                status = 2L;
            }
        }
        catch (Exception ex)
        {
            return status;
        }

        // A station hit ends the query here; the station download task started by the search fills
        // in the display.
        if (somethingFound)
        {
            return status;
        }

        // look for charts

        if (mode == QueryMode.QUERY_MAP.code)
        {
            // Chart feature search only happens in map mode.
            try
            {
                // With no loaded charts there is nothing to pick.
                if (ChartCatalogManager.cacheCount == 0)
                {
                    return result;
                }

                // When lights take priority, the first pass is restricted to the LIGHTS class with
                // drill down, so a light at the tap wins over the features around it.
                if ((pendingIndex == -1) && MapSwitches.pickLightsFirst)
                {
                    searchCandidates(ChartConstants.DepthArea.LIGHTS.code, true, false);
                }

                // The general search runs only if the lights pass found nothing or was skipped.
                if (count == 0)
                {
                    // search for displayed features

                    searchCandidates(pendingIndex, false, false);
                }

                // An undecided inside test keeps whatever the popup shows; the status returned is
                // 0, 1 or 2, so onPostExecute reloads nothing.
                if (ambiguous)
                {
                    return status;
                }

                // set a flag to indicate previous pick results are the same

                boolean bSamePicks = AppState.cruiseOn;

                // Picks can only be the same while cruising; a normal tap always reloads the
                // display.
                if (bSamePicks)
                {
                    // determine if there is a difference

                    int nDifferent = 1;

                    // nDifferent stays 1 when the counts differ; 2, 3 or 4 name the first field
                    // that differs. Only zero, meaning every entry matches, keeps the old picks.
                    if (previousCount == count)
                    {
                        nDifferent = 0;

                        for (int i = 0; i < count; i++)
                        {
                            if (previousPicks[i].recordIndex != candidates[i].recordIndex)
                            {
                                nDifferent = 2;
                                break;
                            }
                            else if (previousPicks[i].chartIndex != candidates[i].chartIndex)
                            {
                                nDifferent = 3;
                                break;
                            }
                            else if (previousPicks[i].ruleIndex != candidates[i].ruleIndex)
                            {
                                nDifferent = 4;
                                break;
                            }
                        }
                    }

                    if (nDifferent != 0) bSamePicks = false;
                }

                // if we were panning and there is no change keep the picks, otherwise display the first result

                if (!bSamePicks)
                {
                    // With no hits the display shows the nothing-picked text, the caption "0/0"
                    // and no marker.
                    if (count == 0)
                    {
                        if (!ambiguous)
                        {
                            AppState.display.reset();
                            AppState.display.lines[0] = AppUtils.getStringById(R.string.nothing_picked);
                            AppState.display.caption = "0/0";
                            // Clearing the saved count makes the next cruise comparison report a
                            // difference.
                            previousCount = -1;
                            PickMarker.visible = false;
                        }
                    }
                    else
                    {
                        // load the picked features

                        copyCandidates();

                        // initialize the selected feature

                        AppState.selectedX = candidates[0].x;
                        // The marker goes to the first candidate's position, which
                        // checkEdgeSegments may have moved onto the nearest segment.
                        AppState.selectedY = candidates[0].y;
                        PickMarker.visible = true;
                        // Index 0 together with a direction of 0 in the next call selects the
                        // first entry and builds its text.
                        selectedIndex = 0;

                        // set to the first candidate feature

                        stepSelection(0);
                    }

                    // if panning, save the new picks

                    if (AppState.cruiseOn)
                    {
                        // The saved picks become the reference for the next cruise query.
                        previousCount = count;

                        for (int i = 0; i < count; i++)
                        {
                            previousPicks[i].recordIndex = candidates[i].recordIndex;
                            previousPicks[i].chartIndex = candidates[i].chartIndex;
                            previousPicks[i].ruleIndex = candidates[i].ruleIndex;
                        }
                    }

                    // Status 3 tells onPostExecute to reload the info popup and, when the chart
                    // changed, the query popup.
                    return 3L;
                }

                // return existing picks

                selectedIndex = previousSelected;

                // Unchanged cruise picks return the earlier status, so no popup is reloaded.
                return status;
            }
            catch (Exception ex)
            {
                return status;
            }
        }

        // Only basemap mode goes on to the outline search.
        if (mode != QueryMode.QUERY_WORLD_BASEMAP.code)
        {
            return status;
        }

        // query a basemap

        try
        {
            int nChart;

            // Without catalog bounds no basemap can be hit, and the search goes straight to the
            // navigation system lookup.
            if (ChartCatalogManager.catalogBounds == null)
            {
                nChart = -1;
            }
            else
            {
                // The tolerance is 0.05 inch in longitude, scaled into latitude by the converted
                // to raw Y ratio. For example, a pixelScale of 0.5 gives minLon 0.1, and a ratio
                // of 0.9 gives minLat 0.09.
                double minLon = 0.05 / pixelScale;
                double minLat = Math.abs(this.currentLat / this.currentMercatorY) * minLon;

                // Nearest edge distance so far, starting above any real distance.
                double minDistance = 1E26;

                byte boundsMode = AppState.boundsMode;

                int length = ChartCatalogManager.catalogBounds.length;

                // Bounds are packed four floats per basemap, so a length that is not a multiple of
                // four is rejected, returning 4 without changing anything.
                if (length % 4 != 0)
                {
                    return 4L;
                }

                // Number of basemaps; index j below is also the basemap's catalog index.
                int nParamCount = length / 4;

                // nearest basemap edge (wireframe mode) and basemap containing the pick

                int nEdge = -1;
                // Containing basemap, while nEdge holds the nearest edge in wireframe mode.
                nChart = -1;

                // Each level shifts the bounds by a whole turn of longitude so copies of the world
                // east or west of the main one can be hit; level -1 moves a minX of -170 to -530.
                for (int level = AppState.startLevel; level <= AppState.endLevel; level++)
                {
                    // The shift is applied to both X bounds of each basemap.
                    float wraparound = level * 360.0F;
                    int index = 0;

                    for (int j = 0; j < nParamCount; j++)
                    {
                        // Per basemap the order is minX, maxX, maxY, minY.
                        float minX = ChartCatalogManager.catalogBounds[index++] + wraparound;
                        float maxX = ChartCatalogManager.catalogBounds[index++] + wraparound;
                        float maxY = ChartCatalogManager.catalogBounds[index++];
                        float minY = ChartCatalogManager.catalogBounds[index++];

                        // screen out candidates that are definitely not in the view

                        if ((minY > (float) this.northBound) || (maxY < (float) this.southBound))
                        {
                            continue;
                        }

                        // Together with the latitude screen above, this skips basemaps outside the
                        // visible area.
                        if ((maxX < (float) this.westBound) || (minX > (float) this.eastBound))
                        {
                            continue;
                        }

                        // The pick counts as inside when it is within the bounds widened by the
                        // tolerance on each side.
                        boolean latInside = (this.currentLat > (double) minY - minLat) && (this.currentLat < maxY + minLat);
                        boolean lonInside = (this.currentLon > (double) minX - minLon) && (this.currentLon < maxX + minLon);

                        // In wireframe mode a pick near an outline selects that basemap even if
                        // another one contains the pick.
                        if (boundsMode == MainMapFragment.ButtonState.BOUNDS_WIREFRAME.value)
                        {
                            // Within the latitude range, the nearer of the west and east edges is
                            // measured in longitude.
                            if (latInside)
                            {
                                float distance = Math.abs((float) (this.currentLon - (double) minX));
                                float temp = Math.abs((float) (this.currentLon - maxX));

                                if (!(distance < temp))
                                {
                                    distance = temp;
                                }

                                double edgeDistance = distance;

                                // An edge is kept only within tolerance and nearer than any edge
                                // seen so far, across all levels.
                                if ((edgeDistance < minLon) && (edgeDistance < minDistance))
                                {
                                    minDistance = edgeDistance;
                                    nEdge = j;
                                }
                            }

                            // Within the longitude range, the nearer of the north and south edges
                            // is measured in latitude.
                            if (lonInside)
                            {
                                float distance = Math.abs((float) (this.currentLat - maxY));
                                float temp = Math.abs((float) (this.currentLat - (double) minY));

                                if (!(distance < temp))
                                {
                                    distance = temp;
                                }

                                double edgeDistance = distance;

                                if ((edgeDistance < minLat) && (edgeDistance < minDistance))
                                {
                                    minDistance = edgeDistance;
                                    nEdge = j;
                                }
                            }
                        }

                        // When basemaps overlap, the one with the highest index on the last level
                        // that contains the pick wins.
                        if (latInside && lonInside)
                        {
                            nChart = j;
                        }
                    }
                }

                // A nearby outline takes precedence over containment.
                if (nEdge >= 0)
                {
                    nChart = nEdge;
                }
            }

            // A cancelled task opens nothing and falls through to the no-basemap branch.
            if (isCancelled())
            {
                nChart = -1;
            }

            if (nChart >= 0)
            {
                // open the basemap

                if (ChartCatalogManager.chartStates[nChart] > 0)
                {
                    // Flipping a positive state to negative marks the basemap as opened by this
                    // pick, and the same flip is undone below when another basemap is picked
                    // later.
                    ChartCatalogManager.chartStates[nChart] *= -1;
                }

                // A basemap hit sets firstIndex and clears lastIndex; the branch without a hit
                // does the opposite.
                ChartCatalogManager.firstIndex = nChart;
                ChartCatalogManager.lastIndex = -1;

                // show details for the basemap

                showPickDetails(nChart, -1);
            }
            else
            {
                // Without a basemap the label is cleared and loaded charts are searched for a
                // navigation system area instead.
                ChartCatalogManager.firstIndex = -1;

                AppState.display.label = "";
                lastFoundIndex = -1;

                // look for navigation systems in the loaded charts

                searchCandidates(ChartConstants.DepthArea.M_NSYS.code, false, true);

                // The lookup leaves lastFoundIndex at -1 when no chart had a navigation system
                // edge at the pick.
                if (lastFoundIndex == -1)
                {
                    // nothing found

                    AppState.display.lines[0] = AppUtils.getStringById(R.string.nothing_picked);
                    // Both lines come from string resources, and the third line is blanked so no
                    // earlier text remains.
                    AppState.display.lines[1] = AppUtils.getStringById(R.string.no_pick);
                    AppState.display.lines[2] = "";
                    // With both indices -1, only the scale and loaded flag are refreshed and other
                    // display slots cleared.
                    showPickDetails(-1, -1);
                }
                else
                {
                    // show details for the chart holding the match

                    ChartCatalogManager.lastIndex = lastFoundIndex;
                    // The index was copied to lastIndex and is cleared so it does not carry into a
                    // later lookup.
                    lastFoundIndex = -1;
                    showPickDetails(-1, ChartCatalogManager.lastIndex);
                }
            }

            // A basemap opened by the earlier cruise pick is flipped back to positive once a
            // different basemap, or none, is chosen.
            if ((previousBasemap >= 0) && (previousBasemap != nChart) &&
                    (ChartCatalogManager.chartStates[previousBasemap] < 0))
            {
                // Only a negative state is restored, so a basemap never opened by a pick keeps its
                // state.
                ChartCatalogManager.chartStates[previousBasemap] *= -1;
            }

            // Every completed basemap query returns 4, whether or not a basemap was found.
            return 4L;
        }
        catch (Exception ex)
        {
            return status;
        }
    }

    /**
     * Returns the catalog file name passed through baseName, or "" for a negative index or any
     * failure.
     */
    private static String getChartName(int index)
    {
        String name = "";

        if (index >= 0)
        {
            try
            {
                name = ChartCatalogManager.baseName(ByteUtil.decodeLatin1(ChartCatalogManager.catalogs[index].fileName));
            }
            catch (Exception ex)
            {
            }
        }

        return name;
    }

    /**
     * Synchronized on the class, so it cannot interleave with another static synchronized call.
     * Clearing frameMatricesReady makes the next query wait for a new frame.
     */
    public static synchronized void reset()
    {
        // After this, runQuery in the next task waits for the renderer to set the flag again.
        ChartView.frameMatricesReady = false;
        mode = QueryMode.NONE.code;
        MainMapFragment.queryTask = null;
    }

    /**
     * direction -1 steps back, 1 steps forward and any other value keeps the index; the index then
     * wraps. It fills the display from the selected candidate, building its texts on first use and
     * caching them in the candidate.
     */
    public static void stepSelection(int direction)
    {
        // Nothing to show before the first onPreExecute or when there are no picks.
        if (candidates == null)
        {
            return;
        }

        // Keeps selectedIndex unchanged when the list is empty.
        if (count == 0)
        {
            return;
        }

        // adjust index to next feature

        if (direction == -1)
        {
            selectedIndex--;
        }
        else if (direction == 1)
        {
            selectedIndex++;
        }

        // Wrapping: with count 3, index 2 stepped forward becomes 3 and wraps to 0, and index 0
        // stepped back becomes -1 and wraps to 2.
        if (selectedIndex > (count - 1))
        {
            selectedIndex = 0;
        }

        if (selectedIndex < 0)
        {
            selectedIndex = count - 1;
        }

        // Remembered so an unchanged cruise query can restore this selection.
        previousSelected = selectedIndex;

        int i = selectedIndex;
        int nRecordIndex;

        try
        {
            // Read inside a try so a bad index leaves the display unchanged.
            nRecordIndex = candidates[i].recordIndex;
        }
        catch (Exception ex)
        {
            return;
        }

        // Station candidates never set a record index and keep the -1 written in onPreExecute, so
        // they produce no chart text here.
        if (nRecordIndex == -1)
        {
            return;
        }

        // One-based caption such as "2/5" for the second of five picks.
        String selectedCaption = String.valueOf((i + 1)) + "/" + String.valueOf(count);

        // texts already generated for this candidate

        String name;
        // Counts which of the three cached texts are absent.
        int nMissing;

        // A cached details text means the HTML body was already built for this candidate.
        if (candidates[i].details == null)
        {
            name = null;
            nMissing = 1;
        }
        else
        {
            name = candidates[i].details.toString();
            nMissing = 0;
        }

        String featureName;

        if (candidates[i].title == null)
        {
            nMissing++;
            featureName = null;
        }
        else
        {
            featureName = candidates[i].title.toString();
        }

        String description = null;

        if (candidates[i].subtitle == null)
        {
            nMissing++;
        }
        else
        {
            description = candidates[i].subtitle.toString();
        }

        // Texts are generated only for a candidate with all three texts missing; a partly cached
        // one reuses its values.
        boolean newCandidate = (nMissing == 3);

        // Cached values from an earlier visit; replaced below only when the texts are generated.
        CharSequence detailsAttList = candidates[i].textDescription;
        CharSequence description1 = candidates[i].noteText;
        CharSequence picref = candidates[i].pictureRef;
        String extendedCaption;

        // The chart name cached with the details; "" until generated.
        if (candidates[i].chartName != null)
        {
            extendedCaption = candidates[i].chartName.toString();
        }
        else
        {
            extendedCaption = "";
        }

        // These values feed both the text generation and the display fields, so all are resolved
        // before either.
        Feature feature;
        S57RecordUtil.FeatureRecord featureRecord;
        int geomType;
        int objlClassCode;
        int profile;
        byte nodeSymbolCode;

        try
        {
            // The candidate's chart index selects the loaded chart entry and its record index the
            // feature record; any failure returns before the display is touched.
            int featureIndex = candidates[i].chartIndex;
            int recordIndex = candidates[i].recordIndex;

            feature = ChartCatalogManager.chartEntries[featureIndex];
            featureRecord = feature.records[recordIndex];

            // Masks read the stored bytes and shorts as unsigned values.
            geomType = featureRecord.geometricPrimitive & 0xff;
            objlClassCode = featureRecord.objectClass & 0xffff;

            // The profile is passed to describeAttributes, and the lexical level to
            // formatListAttributes and to the choice of note text below.
            profile = feature.datasetInfo[0].profileCode & 0xff;
            nodeSymbolCode = feature.structureInfo[0].nationalLexicalLevel;
        }
        catch (Exception ex)
        {
            return;
        }

        // Everything in this branch runs once per candidate per pick; the results are cached on
        // the candidate.
        if (newCandidate)
        {
            // attrs.first receives the attribute text for the details body and attrs.second a
            // short summary for the subtitle.
            StringPair attrs = new StringPair();

            CharSequence locationText = "";
            CharSequence coordinatesText = "";
            CharSequence areaText = "";
            CharSequence soundingText = "";
            float soundingValue = 0.0F;
            boolean haveSounding = false;

            // Station candidates keep geometryIndex -1, and a chart candidate with no geometry
            // gets no location, coordinate, area or sounding text.
            if (candidates[i].geometryIndex >= 0)
            {
                S57RecordUtil.ChartRecord geomRecord;

                try
                {
                    // The geometry record's own attributes become locationText; an exception drops
                    // the geometry and all texts that depend on it.
                    geomRecord = feature.geometries[candidates[i].geometryIndex];

                    // get all attribute values for the pick record

                    if (geomRecord.attributeCount > 0)
                    {
                        locationText = S57RecordUtil.formatAttributeFields(feature.scales, geomRecord.attributes);
                    }
                }
                catch (Exception ex)
                {
                    geomRecord = null;
                }

                // Coordinates are shown for points (type 1) and an area for areas (type 3); other
                // types get neither.
                if (geomRecord != null)
                {
                    boolean bDescribed = true;

                    try
                    {
                        if (geomType == 1)
                        {
                            coordinatesText = "<font color='#66B2FF'>lat, lon</font>: " +
                                    candidates[i].y + ", " + candidates[i].x;
                        }
                        else if (geomType == 3)
                        {
                            // The area is computed from the feature record for its geometry type.
                            double area = GeoUtils.computeArea(feature, featureRecord, geomType);

                            String units;
                            String value;

                            // Areas above 0.1 stay in square miles or kilometres; smaller ones are
                            // multiplied into square feet or metres, using 27,878,400 square feet
                            // per square mile and 1,000,000 square metres per square kilometre.
                            if (area > 0.1)
                            {
                                units = AppSettings.userUnit == S57RecordUtil.DepthUnit.feet.code ? " sq mi" : " sq km";
                            }
                            else
                            {
                                double factor;

                                // The user depth unit chooses imperial or metric units.
                                if (AppSettings.userUnit == S57RecordUtil.DepthUnit.feet.code)
                                {
                                    units = " sq ft";
                                    factor = 2.78784E07;
                                }
                                else
                                {
                                    units = " sq m";
                                    factor = 1E06;
                                }

                                // For example, 0.05 square kilometres becomes 50,000 square
                                // metres.
                                area *= factor;
                            }

                            // Values above 999 are shown without decimals, smaller ones with up to
                            // two.
                            if (area > 999)
                            {
                                value = AppUtils.formatNumber("###,###,###,###", area);
                            }
                            else
                            {
                                value = AppUtils.formatNumber("###,###.##", area);
                            }

                            // The area line is used only if no exception was thrown while
                            // computing it.
                            areaText = "<font color='#66B2FF'>area</font>: " + value + units;
                        }
                    }
                    catch (Exception ex)
                    {
                        coordinatesText = "";
                        areaText = "";
                        bDescribed = false;
                    }

                    // Sounding text is added only when describing the geometry did not fail and
                    // the feature is a sounding.
                    if (bDescribed && (objlClassCode == ChartConstants.DepthArea.SOUNDG.code))
                    {
                        try
                        {
                            // The vertex the search found nearest the pick.
                            int b = candidates[i].pointIndex;

                            // scale and transform sounding depth to user units

                            float depth = (float) (geomRecord.vertices[b].zValue / feature.scales.soundingFactor * feature.scales.depthFactor);
                            // The depth is the vertex z value divided by the sounding factor and
                            // multiplied by the depth factor.
                            soundingText = "<font color='#66B2FF'>sounding depth</font>: " + Float.toString(depth);

                            try
                            {
                                // The rounded value is used in the subtitle only when rounding
                                // succeeds.
                                soundingValue = GeometryUtils.roundTo((double) depth, 1);
                                haveSounding = true;
                            }
                            catch (Exception ex1)
                            {
                            }
                        }
                        catch (Exception ex)
                        {
                            // A failed sounding lookup drops only the sounding line.
                            soundingText = "";
                        }
                    }
                }
            }

            // build the detail text

            if (name == null)
            {
                // The body starts with the dataset name without its extension, then the class
                // label with its class and geometry names, then the attribute text, an optional
                // picture, the national attributes and the measured lines.
                try
                {
                    // This dataset name also becomes the folder used for picture and text files.
                    extendedCaption = ByteUtil.decodeUtf8(feature.datasetInfo[0].dataSetName);
                    // Text from the last dot onward is removed, so a name with two dots keeps its
                    // first part.
                    int t = extendedCaption.lastIndexOf(".");

                    if (t != -1)
                    {
                        extendedCaption = extendedCaption.substring(0, t);
                    }

                    // The label, class name and geometry name all come from tables indexed by the
                    // class code.
                    String shapeName = ChartConstants.labels[objlClassCode];
                    String objectTypeAbb = ChartConstants.DepthArea.fromCode(objlClassCode).name();
                    String geometryTypeAbb = S57RecordUtil.GeometricPrimitive.fromCode(geomType).name();

                    // A record without attributes skips the attribute text, description file and
                    // picture.
                    int nAttributes = (featureRecord.attributes != null) ? featureRecord.attributes.length : 0;

                    // The body is HTML, with each part separated by <br>.
                    name = extendedCaption + "<br>" + shapeName + " (" + objectTypeAbb + ", " + geometryTypeAbb + ")<br>";

                    // The description file and picture names come from attribute values.
                    if (nAttributes > 0)
                    {
                        // The attribute text is appended only when describeAttributes reports
                        // success; attrs is filled either way as far as that call does so.
                        if (S57RecordUtil.describeAttributes(feature.scales, featureRecord.attributes, profile, attrs))
                        {
                            name = name + attrs.first;
                        }

                        // Names of text and picture files are taken from the TXTDSC and PICREP
                        // attributes.
                        detailsAttList = S57RecordUtil.getAttributeText(featureRecord.attributes, ChartConstants.AttributeCode.TXTDSC.code);
                        picref = S57RecordUtil.getAttributeText(featureRecord.attributes, ChartConstants.AttributeCode.PICREP.code);

                        // A picture is shown inline, with its path built from the chart directory,
                        // the dataset name and the attribute value.
                        if (picref != null)
                        {
                            String path = AppSettings.chartDirPath + File.separator + extendedCaption + File.separator + picref;
                            name = name + "<br><img src=\"" + path + "\"><br>";
                        }
                    }

                    // add the national attributes

                    if (((featureRecord.listAttributes != null) ? featureRecord.listAttributes.length : 0) > 0)
                    {
                        // The national lexical level decides how the list attributes are
                        // formatted.
                        CharSequence strSAL = S57RecordUtil.formatListAttributes(featureRecord.listAttributes, nodeSymbolCode);

                        // Empty formatted text is not appended.
                        if (!TextUtils.isEmpty(strSAL))
                        {
                            name = name + "<br>" + strSAL + "<br>";
                        }

                        // A note text from the NTXTDS list attribute replaces any cached note.
                        description1 = S57RecordUtil.getListText(featureRecord.listAttributes, ChartConstants.AttributeCode.NTXTDS.code);
                    }

                    // add the coordinates for points, the area for polygons, the sounding and the attributes

                    if (coordinatesText.length() > 0)
                    {
                        // Lines are appended only if the geometry step produced them.
                        name = name + "<br>" + coordinatesText;
                    }

                    if (areaText.length() > 0)
                    {
                        name = name + "<br>" + areaText;
                    }

                    if (soundingText.length() > 0)
                    {
                        name = name + "<br>" + soundingText;
                    }

                    if (locationText.length() > 0)
                    {
                        name = name + "<br>" + locationText;
                    }
                }
                catch (Exception ex)
                {
                    // Any failure leaves an empty body, which is still cached so it is not
                    // rebuilt.
                    name = "";
                }

                // These cached values make later visits to this candidate skip generation.
                candidates[i].details = name;
                candidates[i].pictureRef = picref;
                candidates[i].textDescription = detailsAttList;
                candidates[i].noteText = description1;
                candidates[i].chartName = extendedCaption;
            }

            // get the feature class descriptions

            if ((featureName == null) || (description == null))
            {
                // The title starts with the caption and class label, for example "(2/5) " followed
                // by the label.
                String featureClass = ChartConstants.labels[objlClassCode];

                // The caption baked into the cached title stays as it was, even if the list is
                // reordered later.
                featureName = "(" + selectedCaption + ") " + featureClass;
                // A single space is the subtitle when no other text is found.
                description = " ";

                // The feature record was resolved above, so this branch builds the name and
                // subtitle from its attributes.
                if (featureRecord != null)
                {
                    try
                    {
                        // The object name, when present, is appended after a colon.
                        CharSequence objectName = S57RecordUtil.getObjectName(featureRecord.attributes);

                        if ((objectName != null) && (objectName.length() > 0))
                        {
                            featureName = featureName + ": " + objectName;
                        }

                        CharSequence text;

                        // The note file is used only when there is no text description file and
                        // the lexical level is below 2; otherwise the text description is used,
                        // which may be null.
                        if ((detailsAttList == null) && (description1 != null) && (nodeSymbolCode < 2))
                        {
                            text = description1;
                        }
                        else
                        {
                            text = detailsAttList;
                        }

                        // Without a text file, the subtitle is the INFORM attribute, else the
                        // attribute summary, with the sounding depth in front when a sounding was
                        // found.
                        if (text == null)
                        {
                            // get the INFORM (info) text

                            CharSequence inform = S57RecordUtil.getAttributeText(featureRecord.attributes, ChartConstants.AttributeCode.INFORM.code);

                            // The INFORM text takes precedence over the attribute summary.
                            if (inform != null)
                            {
                                description = " " + " " + inform;
                            }
                            else if (attrs.second != null)
                            {
                                // Without a sounding, an empty summary leaves the subtitle as a
                                // single space.
                                if (!haveSounding)
                                {
                                    if (attrs.second.length() > 0)
                                    {
                                        description = " " + attrs.second;
                                    }
                                }
                                else
                                {
                                    // With a sounding of 12.3 and a summary, the subtitle reads
                                    // 12.3, the unit suffix, " | " and the summary.
                                    CharSequence depthname = S57RecordUtil.getDistanceUnitSuffix();

                                    if (attrs.second.length() > 0)
                                    {
                                        // The sounding value comes first, then the unit suffix and
                                        // the summary.
                                        description = " " + Float.toString(soundingValue) + depthname + " | " + attrs.second;
                                    }
                                    else
                                    {
                                        // Without a summary only the depth and unit suffix remain.
                                        description = " " + Float.toString(soundingValue) + depthname;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // load the file referenced by the attribute value as the description

                            description = " " + " " + ChartDetails.loadText(extendedCaption, text);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any failure blanks both title and subtitle.
                        description = "";
                        featureName = "";
                    }
                }

                // Title and subtitle are cached even when blank, so they are not rebuilt.
                candidates[i].title = featureName;
                candidates[i].subtitle = description;
            }
        }

        // lines[0] holds the HTML body, lines[1] the title and lines[2] the subtitle.
        AppState.display.lines[0] = name;
        // Page count, caption and index fields let the popup show the position within the list and
        // reopen the feature.
        AppState.display.pageCount = count;
        AppState.display.recordIndex = candidates[i].recordIndex;
        AppState.display.ruleIndex = candidates[i].ruleIndex;
        // Class and geometry type come from the feature record of this candidate.
        AppState.display.objectClass = objlClassCode;
        AppState.display.geometryType = geomType;
        AppState.display.folder = extendedCaption;
        AppState.display.caption = selectedCaption;
        AppState.display.fileName = detailsAttList;
        AppState.display.textFile = description1;
        AppState.display.altFileName = picref;
        AppState.display.scaleFactor = AppState.displayScale;
        // The display is marked loaded and the chart marked as shown before the other slots are
        // cleared.
        AppState.display.loaded = true;
        AppState.display.chartIndex = candidates[i].chartIndex;
        AppState.display.chartId = AppState.display.chartIndex;
        AppState.display.showChart = true;
        AppState.display.baseCell = extendedCaption;
        AppState.display.lines[1] = featureName;
        AppState.display.lines[2] = description;

        // Keeps the chart feature slot and clears both station slots.
        resetDisplayState(0);
    }

    /**
     * Fills the display for a basemap (first argument) or for a chart cache slot (second
     * argument); the basemap wins when both are set. With both -1 it only refreshes the scale and
     * clears the station slots.
     */
    private static void showPickDetails(int basemapIndex, int geoFeatureIndex)
    {
        // Cleared first; set again only if a loaded chart for the basemap is found.
        AppState.display.showChart = false;

        if (basemapIndex >= 0)
        {
            // The absolute value is used because a basemap opened by a pick holds a negated state.
            if (Math.abs(ChartCatalogManager.chartStates[basemapIndex]) >= RecordParser.LoadState.LOADED.code)
            {
                // Searches loaded chart slots for the first one built from this catalog entry; its
                // slot becomes the display chart id.
                for (int i = 0; i < ChartCatalogManager.cacheCount; i++)
                {
                    if (ChartCatalogManager.chartEntries[i].catalogIndex == basemapIndex)
                    {
                        AppState.display.chartId = i;
                        AppState.display.showChart = true;
                        break;
                    }
                }
            }

            // -1 tells the popup there is no loaded chart to show.
            if (!AppState.display.showChart)
            {
                AppState.display.chartId = -1;
            }

            double southLat = ChartCatalogManager.catalogs[basemapIndex].southLatitude;
            double westLon = ChartCatalogManager.catalogs[basemapIndex].westLongitude;
            double northLat = ChartCatalogManager.catalogs[basemapIndex].northLatitude;
            double eastLon = ChartCatalogManager.catalogs[basemapIndex].eastLongitude;

            // The west and north bounds become the display's reference corner.
            AppState.display.west = westLon;
            AppState.display.north = northLat;

            String areaText = "";

            try
            {
                // The value from distanceBetween is rounded and formatted, then labelled with
                // square miles or kilometres by user unit; any failure leaves the label without
                // this part.
                String value = AppUtils.formatNumber("###,###,###.###",
                        AppUtils.roundValue(GeoUtils.distanceBetween(northLat, southLat, westLon, eastLon)));

                if (AppSettings.userUnit == S57RecordUtil.DepthUnit.feet.code)
                {
                    areaText = "  (" + value + " sq mi)";
                }
                else
                {
                    areaText = "  (" + value + " sq km)";
                }
            }
            catch (Exception ex)
            {
            }

            // The long name from the catalog is used for both the label and the title line.
            String name = ByteUtil.decodeLatin1(ChartCatalogManager.catalogs[basemapIndex].longFileName);

            AppState.display.baseCell = getChartName(basemapIndex);
            // The label holds the long name, then a chart line with the short name and area text.
            AppState.display.label = name + "\nchart: " + AppState.display.baseCell + areaText;
            AppState.display.lines[1] = name;

            // build the bounds string

            AppState.display.lines[2] = " " + AppState.display.baseCell + "  N=" + Double.toString(northLat) + "  S=" +
                    Double.toString(southLat) + "  W=" + Double.toString(westLon) + "  E=" + Double.toString(eastLon);
        }
        else if (geoFeatureIndex >= 0)
        {
            // A chart slot with no basemap shows its folder and dataset name.
            Feature feature = ChartCatalogManager.chartEntries[geoFeatureIndex];

            // The note tells whether the chart belongs to the currently selected catalog.
            String note = AppUtils.getStringById(feature.catalogId == ChartCatalogManager.selectedIndex
                    ? R.string.no_catalog_record : R.string.catalog_ignored);
            String folder = "chart folder: " + ChartCatalogManager.baseName(feature.folder.toString());
            folder = folder + " " + note;
            AppState.display.lines[1] = folder;
            AppState.display.lines[2] = ChartCatalogManager.baseName(ByteUtil.decodeUtf8(feature.datasetInfo[0].dataSetName));
        }

        // Both branches end by marking the display loaded with the current scale.
        AppState.display.scaleFactor = AppState.displayScale;
        AppState.display.loaded = true;

        // Keeps the chart feature slot, clearing both station slots.
        resetDisplayState(0);
    }

    /**
     * Finds overlay stations at the pick and records them as candidates. Unless a station query is
     * already running it starts StationDownloader, which then fills the display. Returns whether
     * any station was in range and sets foundAny on a hit.
     */
    private boolean searchOverlay()
    {
        boolean match;

        if (BuoyStation.stations != null)
        {
            // During cruise the displayed station is remembered so a pick of the same station can
            // be detected.
            int previousStation;

            if (AppState.cruiseOn)
            {
                previousStation = AppState.display.buoyStationIndex;
            }
            else
            {
                previousStation = -1;
            }

            // The 0.2 inch tolerance is converted to degrees, then widened in longitude and
            // narrowed in latitude by the Y ratio. For example, pixelScale 0.5 gives 0.4, and a
            // raw to converted ratio of 1.2 gives 0.48 and about 0.333.
            double tolerance = 0.2 / pixelScale;
            double xTolerance = Math.abs(this.currentMercatorY / this.currentLat) * tolerance;
            double yTolerance = tolerance * Math.abs(this.currentLat / this.currentMercatorY);

            // Longitude differences are scaled by lonScale before comparing with the tolerance.
            double xCorrection = AppState.lonScale;

            // examine each station

            int length = BuoyStation.stations.length;

            // Stays false unless some station is within tolerance on some level.
            match = false;

            // Each level adds a whole turn to station longitudes so wrapped copies can be picked.
            for (int supplementary = AppState.startLevel; supplementary <= AppState.endLevel; supplementary++)
            {
                // Applied to the station longitude both in the view screen and in the distance.
                double wraparound = supplementary * 360.0;

                for (int i = 0; i < length; i++)
                {
                    double stationLat = BuoyStation.stations[i].latitude;
                    double stationLon = BuoyStation.stations[i].longitude;
                    double shiftedLon = stationLon + wraparound;

                    // screen out candidates that are definitely not in the view

                    if ((stationLat > northBound) || (stationLat < southBound) ||
                            (shiftedLon < westBound) || (shiftedLon > eastBound))
                    {
                        // Stations outside the visible bounds are skipped before any distance is
                        // measured.
                        continue;
                    }

                    // dx uses the wrapped station longitude and the lonScale correction; dy is in
                    // degrees of converted latitude.
                    double dx = Math.abs((currentLon - stationLon - wraparound) * xCorrection);
                    double dy = Math.abs(currentLat - stationLat);
                    double distance = Math.sqrt(dx * dx + dy * dy);

                    // Both axes must be within tolerance; the distance only separates stations at
                    // the same place.
                    if ((dx < xTolerance) && (dy < yTolerance))
                    {
                        // The first hit moves the pick onto that station, so only later stations
                        // within 0.0001 of it are added too, meaning stations at the same
                        // position.
                        if (!match)
                        {
                            currentLon = stationLon;
                            currentLat = stationLat;
                            distance = 0;
                        }

                        // Only stations sharing the first station's position become candidates.
                        if (distance < 0.0001)
                        {
                            // Matching the station shown by the last cruise pick sets
                            // sameAsPrevious for the rest of the task.
                            if ((previousStation != -1) && (previousStation == i))
                            {
                                sameAsPrevious = true;
                            }

                            // The slot count is checked so a long list of co-located stations
                            // cannot overrun the array.
                            if (count < candidates.length)
                            {
                                // add candidate station

                                candidates[count].overlayIndex = i;
                                // Only the station index and position are set; record fields keep
                                // their cleared -1 values.
                                candidates[count].x = stationLon;
                                candidates[count].y = stationLat;

                                // Each add is followed by the 20-slot cap applied throughout this
                                // class.
                                synchronized (this)
                                {
                                    count++;
                                }

                                if (count >= 20)
                                {
                                    synchronized (this)
                                    {
                                        count--;
                                    }
                                }
                            }

                            // A hit is recorded even when the list was full.
                            match = true;
                        }
                    }
                }
            }
        }
        else
        {
            match = false;
        }

        if (match)
        {
            // one or more stations are in range

            this.foundAny = match;

            // A station query that is already running is not started again; the candidates stay as
            // found.
            if (StationDownloader.queryMode == StationDownloader.QueryMode.NONE.code)
            {
                // A new station replaces the display with a connecting message until the download
                // completes.
                if (!sameAsPrevious)
                {
                    // Blanking the body and subtitle keeps old feature text from showing with the
                    // connecting title.
                    AppState.display.lines[0] = "";
                    AppState.display.lines[1] = AppUtils.getStringById(R.string.connecting);
                    AppState.display.lines[2] = "";

                    AppState.display.loaded = true;

                    // make the first (or only) station the selected record

                    copyCandidates();

                    // The marker goes to the first matching station.
                    AppState.selectedX = candidates[0].x;
                    AppState.selectedY = candidates[0].y;
                    PickMarker.visible = true;
                    selectedIndex = 0;

                    // Keeps the overlay station slot and clears the chart and tide slots,
                    // including the saved cruise picks.
                    resetDisplayState(1);
                }

                // if we are still panning, force a visible delay before async launch

                if (sameAsPrevious)
                {
                    // The 200 ms sleep runs on this worker thread, before the download task
                    // starts.
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch (Exception ex)
                    {
                    }
                }

                // get details for the stations

                StationDownloader task = new StationDownloader(main1_activity.appContext);
                // Set before the task starts, so a pick arriving meanwhile sees a running query
                // and starts none.
                StationDownloader.queryMode = StationDownloader.QueryMode.QUERY_RSS.code;

                // The download task is told whether this is the same station as before.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{sameAsPrevious});
            }
        }

        // The result also decides in runQuery whether chart features are searched.
        return match;
    }

    /**
     * Returns true when picks exist and the tideIndex of the selected result equals the given id.
     */
    public static boolean isSelectedChart(int chartId)
    {
        if (results == null)
        {
            return false;
        }

        if (count == 0)
        {
            return false;
        }

        // The result is read at selectedIndex, which callers keep within the first count entries.
        return (chartId == results[selectedIndex].tideIndex);
    }

    /**
     * Adds features of other classes that use the same geometry as the first candidate, from that
     * candidate's chart only. cls is the first match's class and rcid its geometry index. Returns
     * whether any candidate was added.
     */
    private boolean collectMatches(int cls, int rcid)
    {
        // The return value compares against this starting count.
        int initialCount = count;

        // Drill down needs a first match to compare with.
        if (initialCount <= 0)
        {
            return false;
        }

        // Only the chart of the first candidate is searched.
        int index = candidates[0].chartIndex;

        // An empty level range adds nothing.
        if (AppState.startLevel <= AppState.endLevel)
        {
            // look for other features sharing the geometry of the first match in the same chart

            for (int i = index; i <= index; i++)
            {
                // The chart must be loaded, labelled and not hidden, the same filter the main
                // search uses.
                Feature f = ChartCatalogManager.chartEntries[i];

                // A skipped chart adds nothing.
                if ((f == null) || !f.locked || !f.labelVisible || f.hidden)
                {
                    continue;
                }

                // Coordinates are stored as integers and divided by this factor.
                double kappa = f.scales.coordinateFactor;
                // Only rules after the area run are scanned, from the last rule down to areaEnd +
                // 1.
                int finish = f.areaEnd + 1;

                // Reverse order matches the main search, so features are added in the same order.
                for (int j = f.rules.length - 1; j >= finish; j--)
                {
                    // The rule's layerId selects the feature record.
                    int nAgcKey = f.rules[j].layerId;
                    S57RecordUtil.FeatureRecord r = f.records[nAgcKey];

                    // Records without geometry cannot share one.
                    if (r.spatialCount == 0)
                    {
                        // no geometry

                        continue;
                    }

                    // The geometry type stored with the candidate.
                    int geometryControlValue = r.geometricPrimitive & 0xff;

                    // The first match's own class is skipped, so only other kinds of feature are
                    // collected.
                    if ((r.objectClass & 0xffff) == cls)
                    {
                        continue;
                    }

                    // Every spatial reference of the record is compared with the first match's
                    // geometry.
                    for (int t = 0; t < r.spatialCount; t++)
                    {
                        // The first index of a spatial reference is the geometry index; the others
                        // are node pointers.
                        int geomAGCid = r.spatialRefs[t].indices[0];

                        // Only exact geometry sharing counts, with no distance test.
                        if (geomAGCid == rcid)
                        {
                            // The shared geometry's first point gives the position.
                            S57RecordUtil.ChartRecord g = f.geometries[geomAGCid];

                            // True when the geometry is the first candidate's own, which holds
                            // here because rcid was taken from it.
                            boolean bInCandidateList = !((count > 0) && (geomAGCid != candidates[0].geometryIndex));

                            // Added only while slots remain.
                            if (bInCandidateList && (count < candidates.length))
                            {
                                // add record and geometry values

                                candidates[count].recordIndex = nAgcKey;
                                candidates[count].chartIndex = i;
                                candidates[count].ruleIndex = j;
                                candidates[count].geometryIndex = geomAGCid;
                                // A stored point's yValue is longitude and its xValue latitude,
                                // both divided by the coordinate factor.
                                candidates[count].x = g.points[0].yValue / kappa;
                                candidates[count].y = g.points[0].xValue / kappa;
                                candidates[count].sortValue = 0.0;
                                candidates[count].geometryType = geometryControlValue;

                                synchronized (this)
                                {
                                    count++;
                                }

                                // The same 20-slot cap applied to every add.
                                if (count >= 20)
                                {
                                    synchronized (this)
                                    {
                                        count--;
                                    }
                                }
                            }
                        }
                    }
                }

                // Stops once this chart added something; the loop covers only one chart anyway.
                if (count > initialCount)
                {
                    break;
                }
            }
        }

        // True when at least one candidate was added.
        return count != initialCount;
    }

    /**
     * Scans loaded charts from the highest cache slot down, and within a chart its rules from last
     * to first, stopping at the first chart with any hit. A non-negative supportCode restricts the
     * search to that class, and -1 searches all classes with scale-based skips. bDrillDown adds
     * features sharing the first hit's geometry, and bLookup includes hidden charts, records the
     * hit chart in lastFoundIndex and returns early. Returns false only when a polygon test was
     * undecided, after restoring count.
     */
    private boolean searchCandidates(int supportCode, boolean bDrillDown, boolean bLookup)
    {
        // With a single level, the chart longitude extent screen is skipped.
        boolean bEncompassing = (AppState.startLevel == AppState.endLevel);

        // The same longitude correction the station searches use for point distances.
        double xCorrection = AppState.lonScale;

        // An undecided polygon test rolls count back to this value.
        int initialCount = count;

        // size the search box from the screen scale

        double tolerance = 0.2 / pixelScale;
        // 0.2 inch in degrees is the starting half size before the Y ratio is applied.
        searchHalfHeight = tolerance;
        searchHalfWidth = tolerance;
        // The box is widened in longitude and narrowed in latitude by the ratio of raw to
        // converted pick Y, with 0.2 inch divided by pixelScale as the base half size.
        searchHalfWidth = tolerance * Math.abs(this.currentMercatorY / this.currentLat);
        // For example, tolerance 0.4 with a raw to converted ratio of 1.2 gives a half width of
        // 0.48 and a half height of about 0.333.
        double halfHeight = searchHalfHeight * Math.abs(this.currentLat / this.currentMercatorY);
        searchHalfHeight = halfHeight;
        double halfWidth = searchHalfWidth;
        // A chart whose extent misses the pick by more than the half width times 1.414 is skipped.
        double margin = halfWidth * 1.414;

        // Every search starts with no best distance.
        bestDistance = 1E26;

        // True when all classes are searched, which also turns on the scale-based skips and the
        // final navigation system pass.
        boolean searchAll;

        // A single-class search clears all class flags and sets only that class.
        if (supportCode >= 0)
        {
            // The flags stay set this way for the whole search.
            ChartConstants.clearFlags(ChartConstants.classFlags);
            ChartConstants.setClassFlag(ChartConstants.classFlags, supportCode, true);
            searchAll = false;
        }
        else
        {
            searchAll = true;
        }

        // Set when a non-point rule is reached after points already hit; it stops the chart scan
        // and enables drill down.
        boolean bMultihit = false;

        // Each level shifts longitudes by a whole turn, as in the station searches.
        for (int supplementary = AppState.startLevel; supplementary <= AppState.endLevel; supplementary++)
        {
            // Added to every chart longitude compared with the pick in this level.
            double nSupplementary = supplementary * 360.0;

            // Higher cache slots are scanned first.
            for (int i = ChartCatalogManager.cacheCount - 1; i >= 0; i--)
            {
                // The chart entry for this slot, possibly null.
                Feature feature = ChartCatalogManager.chartEntries[i];

                // skip charts that are not pick candidates

                if ((feature == null) || !feature.locked || !feature.labelVisible || (!bLookup && feature.hidden))
                {
                    // Hidden charts are still searched in a lookup.
                    continue;
                }

                // screen out charts that are definitely not at the pick point

                if (!bEncompassing && ((this.currentLon < feature.extent.minX + nSupplementary - margin) ||
                        (this.currentLon > feature.extent.maxX + nSupplementary + margin)))
                {
                    // Charts whose shifted extent plus margin misses the pick longitude are
                    // skipped.
                    continue;
                }

                // Restored for each chart because the scan below halves them.
                searchHalfWidth = halfWidth;
                searchHalfHeight = halfHeight;

                // The chart's coordinate factor converts stored integers to degrees.
                double kappa = feature.scales.coordinateFactor;

                boolean rulesLow;
                boolean rulesHigh;
                boolean lightOptimize1;

                // The default flags are copied in, then every class and the navigation system
                // class are set, so the all-class search has every flag on.
                if (searchAll)
                {
                    // Copying the defaults replaces any single-class flags left by an earlier
                    // search.
                    System.arraycopy(ChartConstants.defaultClassFlags, 0, ChartConstants.classFlags, 0,
                            ChartConstants.defaultClassFlags.length);

                    // The compilation scale feeds both the ppm value and the sounding skip.
                    double x1 = feature.cellInfo[0].compilationScale;
                    // For example, display scale 1, compilation scale 20000, screen density 2 and
                    // unit scale 1 give a ppm of 0.5, which turns on rulesLow and rulesHigh.
                    double ppm = AppState.displayScale * x1 / 20000.0 / AppState.screenDensity / MapSwitches.unitScale;
                    double x2 = feature.cellInfo[0].compilationScale;

                    // Every class flag is now on.
                    ChartConstants.setAllFlags(ChartConstants.classFlags, true);
                    ChartConstants.setClassFlag(ChartConstants.classFlags, ChartConstants.DepthArea.M_NSYS.code, true);

                    // Below 250 only rules up to areaEnd are scanned; below 375 seabed area points
                    // are skipped.
                    rulesLow = ppm < 250.0;
                    rulesHigh = ppm < 375.0;
                    // Soundings are skipped when the compilation scale is under 80 percent of the
                    // scale limit.
                    lightOptimize1 = (float) x2 < AppState.scaleLimit * 0.8F;
                }
                else
                {
                    // A single-class search never skips rules by scale.
                    rulesLow = false;
                    lightOptimize1 = false;
                    rulesHigh = false;
                }

                // scan in reverse order

                int k = feature.rules.length - 1;

                // At low ppm only rules up to the end of the area run (areaEnd) are scanned.
                if (rulesLow)
                {
                    // The scan starts at the end of the area run, skipping every rule after it.
                    k = feature.areaEnd;
                }

                // True once the scan has passed the point rules and halved the box.
                boolean isHit = false;

                // Rules run from the highest index down, so point rules are met before the first
                // non-point rule.
                for (; k >= 0; k--)
                {
                    // Each rule's layerId indexes the feature records.
                    int nAgcKey = feature.rules[k].layerId;
                    S57RecordUtil.FeatureRecord record = feature.records[nAgcKey];

                    // Records without geometry cannot be hit.
                    if (record.spatialCount == 0)
                    {
                        // no geometry

                        continue;
                    }

                    // Geometry type 1 is point, 2 line and 3 area.
                    int code = record.geometricPrimitive & 0xff;
                    // The class code decides class-based skips and sorting penalties.
                    int cls = record.objectClass & 0xffff;

                    // points come first; the box shrinks once the points are passed

                    if (!isHit)
                    {
                        // At the first non-point rule the box is halved; if points already hit,
                        // the chart scan stops there, so point hits beat lines and areas.
                        if (code != 1)
                        {
                            // Lines and areas are tested with half the point tolerance.
                            searchHalfWidth *= 0.5;
                            searchHalfHeight *= 0.5;

                            // Point hits end the scan at this rule.
                            if (count > 0)
                            {
                                // bMultihit both stops the level loop and allows drill down.
                                bMultihit = true;
                                break;
                            }

                            // Only the first non-point rule halves the box.
                            isHit = true;
                        }
                        else if ((rulesHigh && (cls == ChartConstants.DepthArea.SBDARE.code)) ||
                                ((cls == ChartConstants.DepthArea.SOUNDG.code) && lightOptimize1))
                        {
                            // Seabed area points at high ppm and soundings on small-scale charts
                            // are skipped.
                            continue;
                        }
                    }

                    // Classes turned off in the current flags are skipped.
                    if (!ChartConstants.isSupported(cls))
                    {
                        continue;
                    }

                    // The rule bounds are the feature's extent in longitude and latitude.
                    double minY = feature.rules[k].south;
                    double maxY = feature.rules[k].north;
                    double minX = feature.rules[k].west;
                    double maxX = feature.rules[k].east;

                    // Soundings keep their rule bounds because they hold many vertices.
                    if ((code == 1) && (cls != ChartConstants.DepthArea.SOUNDG.code))
                    {
                        // a point's bounds collapse to its position

                        minX = PackedPoint.packFloats((float) maxX, (float) minX);
                        minY = PackedPoint.packFloats((float) maxY, (float) minY);

                        // A point then has zero-size bounds.
                        maxX = minX;
                        maxY = minY;
                    }

                    // The shifted bounds are compared with the view and the pick.
                    double wrappedMaxX = maxX + nSupplementary;
                    double wrappedMinX = minX + nSupplementary;

                    // Latitude screen against the view.
                    if ((minY > northBound) || (maxY < southBound))
                    {
                        continue;
                    }

                    // Longitude screen against the view, using the shifted bounds.
                    if ((wrappedMaxX < westBound) || (wrappedMinX > eastBound))
                    {
                        continue;
                    }

                    // Lines and areas must have bounds within the half box of the pick; points are
                    // tested by distance instead.
                    if (code != 1)
                    {
                        // Longitude screen, widened by the half width.
                        if ((this.currentLon > wrappedMaxX + searchHalfWidth) || (this.currentLon < wrappedMinX - searchHalfWidth))
                        {
                            continue;
                        }

                        // Latitude screen, widened by the half height.
                        if ((this.currentLat > maxY + searchHalfHeight) || (this.currentLat < minY - searchHalfHeight))
                        {
                            continue;
                        }
                    }

                    // reset the crossing counters of the polygon test

                    if (code == 3)
                    {
                        // The counters span all spatial references of one area record and are
                        // evaluated after the loop.
                        leftCrossings = 0;
                        rightCrossings = 0;
                        edgeCount = 0;
                    }

                    // Kept after the loop so an area found inside is stored with the last geometry
                    // index seen.
                    int geomAGCid = -1;

                    // Each spatial reference is one geometry of the record.
                    for (int h = 0; h < record.spatialCount; h++)
                    {
                        // Index 0 holds the geometry index; 1 and 2 hold node pointers.
                        geomAGCid = record.spatialRefs[h].indices[0];

                        // Negative references have no geometry.
                        if (geomAGCid < 0)
                        {
                            continue;
                        }

                        // The geometry record for this spatial reference.
                        S57RecordUtil.ChartRecord g = feature.geometries[geomAGCid];

                        // Points are accepted by distance; a sounding has vertices, a plain point
                        // has none.
                        if (code == 1)
                        {
                            // A plain point is one stored position in points[0].
                            if (g.vertexCount == 0)
                            {
                                // The longitude difference is scaled by the correction, the
                                // latitude difference is not.
                                double dx = Math.abs((this.currentLon - g.points[0].yValue / kappa - nSupplementary) * xCorrection);
                                double dy = Math.abs(this.currentLat - g.points[0].xValue / kappa);
                                // The Euclidean distance ranks points against the best so far.
                                double distance = Math.sqrt(dx * dx + dy * dy);

                                // A point is added if it is within the box, at most 0.0001 farther
                                // than the best so far, and either the first hit or on the first
                                // hit's geometry, with a slot free.
                                if ((dx < searchHalfWidth) && (dy < searchHalfHeight) && (distance < bestDistance + 0.0001)
                                        && !((count > 0) && (geomAGCid != candidates[0].geometryIndex))
                                        && (count < candidates.length))
                                {
                                    // bestDistance shrinks with each accepted point.
                                    bestDistance = distance;

                                    // add record and geometry values

                                    candidates[count].recordIndex = nAgcKey;
                                    candidates[count].chartIndex = i;
                                    candidates[count].ruleIndex = k;
                                    candidates[count].geometryIndex = geomAGCid;
                                    // yValue is longitude and xValue latitude, as for every stored
                                    // point.
                                    candidates[count].x = g.points[0].yValue / kappa;
                                    candidates[count].y = g.points[0].xValue / kappa;
                                    candidates[count].sortValue = 0.0;
                                    candidates[count].geometryType = code;

                                    synchronized (this)
                                    {
                                        count++;
                                    }

                                    // The same 20-slot cap.
                                    if (count >= 20)
                                    {
                                        synchronized (this)
                                        {
                                            count--;
                                        }
                                    }
                                }
                            }
                            else if (g.vertexCount > 0)
                            {
                                // Each sounding vertex is tested, so several depths of one
                                // sounding record can be added.
                                for (int t = 0; t < g.vertexCount; t++)
                                {
                                    // The chart's coordinate factor converts the vertex longitude.
                                    double dx = Math.abs((this.currentLon - g.vertices[t].yValue / feature.scales.coordinateFactor - nSupplementary)
                                            * xCorrection);
                                    double dy = Math.abs(this.currentLat - g.vertices[t].xValue / feature.scales.coordinateFactor);
                                    double distance = Math.sqrt(dx * dx + dy * dy);

                                    // The same conditions as for a single point.
                                    if ((dx < searchHalfWidth) && (dy < searchHalfHeight) && (distance < bestDistance + 0.0001)
                                            && !((count > 0) && (geomAGCid != candidates[0].geometryIndex))
                                            && (count < candidates.length))
                                    {
                                        bestDistance = distance;

                                        // add record and geometry values

                                        candidates[count].recordIndex = nAgcKey;
                                        candidates[count].chartIndex = i;
                                        candidates[count].ruleIndex = k;
                                        candidates[count].geometryIndex = geomAGCid;
                                        // pointIndex records which vertex was hit so the sounding
                                        // depth can be shown.
                                        candidates[count].pointIndex = t;
                                        candidates[count].x = g.vertices[t].yValue / feature.scales.coordinateFactor;
                                        candidates[count].y = g.vertices[t].xValue / feature.scales.coordinateFactor;
                                        candidates[count].sortValue = 0.0;
                                        candidates[count].geometryType = code;

                                        synchronized (this)
                                        {
                                            count++;
                                        }

                                        if (count >= 20)
                                        {
                                            synchronized (this)
                                            {
                                                count--;
                                            }
                                        }
                                    }
                                }
                            }

                            // Points never take part in the edge or polygon tests.
                            continue;
                        }

                        // A line needs a segment near the pick only for the first hit; later,
                        // sharing the first hit's geometry is enough.
                        if (code == 2)
                        {
                            boolean bProceed;

                            // With no earlier hits the segment test decides.
                            if (count == 0)
                            {
                                // The segment test may also move candidates[0] onto the segment
                                // and lower bestDistance.
                                bProceed = checkEdgeHit(feature, record, g, h, nSupplementary);
                            }
                            else
                            {
                                // Later hits must share the first candidate's geometry.
                                bProceed = (geomAGCid == candidates[0].geometryIndex);
                            }

                            // A line far from the pick moves on to its next spatial reference.
                            if (!bProceed)
                            {
                                continue;
                            }

                            // Added only while slots remain.
                            if (count < candidates.length)
                            {
                                // add record and geometry values

                                candidates[count].recordIndex = nAgcKey;
                                candidates[count].chartIndex = i;
                                candidates[count].ruleIndex = k;
                                candidates[count].geometryIndex = geomAGCid;
                                candidates[count].geometryType = code;
                                candidates[count].sortValue = 0.0;

                                synchronized (this)
                                {
                                    count++;
                                }

                                if (count >= 20)
                                {
                                    synchronized (this)
                                    {
                                        count--;
                                    }
                                }
                            }

                            // A line is added once, for its first matching spatial reference.
                            break;
                        }

                        // Only areas go on to the edge and inside tests.
                        if (code != 3)
                        {
                            continue;
                        }

                        // An area whose boundary edge is near the pick is added at once as an edge
                        // hit; otherwise this edge adds to the ray crossing counters.
                        if (!checkEdgeHit(feature, record, g, h, nSupplementary))
                        {
                            // count the crossings of a ray from the pick point with this edge

                            if (g.spatialRecordCount == 2)
                            {
                                // The crossing counters use the same coordinate conversion as the
                                // point tests.
                                double x5 = feature.scales.coordinateFactor;
                                boolean isExit;
                                int bEntry;
                                int bExit;

                                // A Reverse reference stores the begin node in slot 1 and walks
                                // the points backwards, so traversal always runs from slot 0 to
                                // slot 1.
                                if ((record.spatialRefs[h].direction & 0xff) == S57RecordUtil.Orientation.Reverse.code)
                                {
                                    isExit = false;
                                    bEntry = 1;
                                    bExit = 0;
                                }
                                else
                                {
                                    isExit = true;
                                    bEntry = 0;
                                    bExit = 1;
                                }

                                // The edge's two node records are each marked as begin or end.
                                for (int r = 0; r < 2; r++)
                                {
                                    // The topology value tells begin from end.
                                    int clid = g.spatialRecords[r].topology & 0xff;
                                    // Node pointers follow the geometry index in the spatial
                                    // reference.
                                    int listIndex = record.spatialRefs[h].indices[r + 1];

                                    // A missing node pointer leaves the slot with the previous
                                    // edge's values.
                                    if (listIndex >= 0)
                                    {
                                        S57RecordUtil.ChartRecord pointRecord = feature.geometries[listIndex];

                                        // The begin node goes to the start slot chosen above, the
                                        // end node to the other slot.
                                        if (clid == S57RecordUtil.TopologyIndicator.Begin.code)
                                        {
                                            endpoints[bEntry].longitude = pointRecord.points[0].yValue / x5;
                                            endpoints[bEntry].latitude = pointRecord.points[0].xValue / x5;
                                        }
                                        else if (clid == S57RecordUtil.TopologyIndicator.End.code)
                                        {
                                            endpoints[bExit].longitude = pointRecord.points[0].yValue / x5;
                                            endpoints[bExit].latitude = pointRecord.points[0].xValue / x5;
                                        }
                                    }
                                }

                                // An edge with no inner points is one segment between its two
                                // nodes.
                                boolean bOnlyEndpoints = (g.pointCount == 0);
                                double x1 = feature.scales.coordinateFactor;

                                int n;
                                int p;
                                int step;

                                // p starts one step before the first point and n is the index
                                // where the end node is used. With three points forward: p -1, n
                                // 3, visiting 0, 1, 2 and then the end node; backwards: p 3, n -1,
                                // visiting 2, 1, 0 and then the end node.
                                if (!bOnlyEndpoints)
                                {
                                    // pointCount inner points lie between the two nodes.
                                    n = g.pointCount;

                                    // A Reverse reference walks the inner points from last to
                                    // first.
                                    if (!isExit)
                                    {
                                        // move down the list

                                        p = n;
                                        // -1 is reached after point 0 and stands for the end node.
                                        n = -1;
                                        step = -1;
                                    }
                                    else
                                    {
                                        // move up the list

                                        p = -1;
                                        // Forward steps end at n, the point count, which stands
                                        // for the end node.
                                        step = 1;
                                    }
                                }
                                else if (!isExit)
                                {
                                    // With no inner points, the first backward step reaches -1 and
                                    // uses the end node straight away.
                                    n = -1;
                                    p = 0;
                                    step = -1;
                                }
                                else
                                {
                                    // With no inner points, n is 0 and p -1, so the first forward
                                    // step reaches n.
                                    n = g.pointCount;
                                    p = n - 1;
                                    step = 1;
                                }

                                // The walk starts at the node in slot 0, shifted for this level.
                                double x = endpoints[0].longitude + nSupplementary;
                                double y = endpoints[0].latitude;

                                // Each pass takes one segment from (x, y) to (nextX, nextY).
                                while (true)
                                {
                                    // Advances to the next point, or to n for the end node.
                                    p += step;

                                    double nextX;
                                    double nextY;

                                    // Inner point, shifted for this level.
                                    if (p != n)
                                    {
                                        nextX = g.points[p].yValue / x1 + nSupplementary;
                                        nextY = g.points[p].xValue / x1;
                                    }
                                    else
                                    {
                                        // The last segment ends at the node in slot 1.
                                        nextX = endpoints[1].longitude + nSupplementary;
                                        nextY = endpoints[1].latitude;
                                    }

                                    // A vertex on the pick longitude below the pick is tallied by
                                    // the direction of the segment leaving it, east into edgeCount
                                    // and otherwise into rightCrossings.
                                    if (Math.abs(this.currentLon - x) < 1e-08)
                                    {
                                        // Only vertices below the pick can lie on the upward ray.
                                        if (this.currentLat > y)
                                        {
                                            // A segment heading east counts into edgeCount.
                                            if (x < nextX)
                                            {
                                                edgeCount++;
                                            }
                                            else
                                            {
                                                rightCrossings++;
                                            }
                                        }
                                    }
                                    else if (Math.abs(this.currentLon - nextX) < 1e-08)
                                    {
                                        // The same tally for the end vertex of the segment.
                                        if (this.currentLat > nextY)
                                        {
                                            if (x < nextX)
                                            {
                                                edgeCount++;
                                            }
                                            else
                                            {
                                                rightCrossings++;
                                            }
                                        }
                                    }
                                    else if (((this.currentLon > x) && (this.currentLon < nextX)) ||
                                            ((this.currentLon > nextX) && (this.currentLon < x)))
                                    {
                                        // A segment strictly spanning the pick longitude counts as
                                        // a crossing if it lies wholly below the pick, or if the
                                        // pick is above the point where it crosses the pick
                                        // longitude.
                                        if ((this.currentLat > y) && (this.currentLat > nextY))
                                        {
                                            // Both ends below the pick: the upward ray crosses it.
                                            leftCrossings++;
                                        }
                                        else if (!((this.currentLat < y) && (this.currentLat < nextY)))
                                        {
                                            // check crossing

                                            double dy = nextY - y;
                                            // For example, from (0, 0) to (2, 2) with the pick at
                                            // (1, 1.5), the crossing latitude is 1, below the
                                            // pick, so it counts.
                                            double dx = nextX - x;

                                            // Near-vertical segments are not interpolated, and do
                                            // not count.
                                            if (Math.abs(dx) > 1e-07)
                                            {
                                                // Linear interpolation at the pick longitude.
                                                double crossingY = y + dy * ((this.currentLon - x) / dx);

                                                // Only crossings below the pick count.
                                                if (this.currentLat > crossingY)
                                                {
                                                    leftCrossings++;
                                                }
                                            }
                                        }
                                    }

                                    // The segment ending at the end node closes the edge.
                                    if (p == n)
                                    {
                                        break;
                                    }

                                    // Each segment starts where the previous one ended.
                                    x = nextX;
                                    y = nextY;
                                }
                            }

                            // The next spatial reference of this area continues the count.
                            continue;
                        }

                        // the pick lies on an edge of the polygon

                        if (count < candidates.length)
                        {
                            // An edge hit stores the area with order 100 so it sorts before areas
                            // found by the inside test.
                            candidates[count].recordIndex = nAgcKey;
                            candidates[count].chartIndex = i;
                            candidates[count].ruleIndex = k;
                            candidates[count].geometryIndex = geomAGCid;
                            candidates[count].geometryType = code;

                            // The rule bounding box area is the size key; smaller areas sort
                            // first.
                            double d = Math.abs(maxY - minY) * Math.abs(wrappedMaxX - wrappedMinX);

                            // penalize polygons of data quality

                            if (cls == ChartConstants.DepthArea.M_QUAL.code)
                            {
                                // Data quality areas get a large penalty so they sort after any
                                // other area.
                                d += 1E10;
                            }

                            // The sort key, used by distanceComparator.
                            candidates[count].sortValue = d;
                            // Edge hits use order 100, inside hits 200.
                            candidates[count].order = 100;

                            // primaryCount splits edge hits from inside hits when sorting.
                            this.primaryCount++;

                            synchronized (this)
                            {
                                count++;
                            }

                            if (count >= 20)
                            {
                                synchronized (this)
                                {
                                    count--;
                                }
                            }
                        }

                        // After an edge hit the other spatial references are skipped, so the
                        // crossing counts for this area are incomplete; the duplicate check below
                        // keeps the area from being added twice.
                        break;
                    }

                    // After the edge loop, an area's crossing count decides whether the pick is
                    // inside it.
                    if (code == 3)
                    {
                        // check polygon hits

                        int k2 = Math.abs(rightCrossings - edgeCount);

                        // An even difference between the two vertex tallies adds half of it to the
                        // crossings, and an odd total then means inside. For example, right 0 and
                        // edge 2 give 2, adding 1 crossing; an odd difference leaves the test
                        // undecided.
                        if ((k2 % 2) == 0)
                        {
                            // Half the vertex touches join the crossings.
                            leftCrossings += k2 / 2;

                            // An odd crossing count means the pick is inside the area.
                            if (((leftCrossings % 2) == 1) && (count < candidates.length))
                            {
                                // add the polygon once

                                boolean bDuplicate = false;

                                // The same record may already be present from an edge hit in this
                                // scan.
                                for (int n = 0; n < count; n++)
                                {
                                    if (candidates[n].recordIndex == nAgcKey)
                                    {
                                        bDuplicate = true;
                                        break;
                                    }
                                }

                                // Added only if not already present.
                                if (!bDuplicate)
                                {
                                    candidates[count].recordIndex = nAgcKey;
                                    candidates[count].chartIndex = i;
                                    candidates[count].ruleIndex = k;
                                    candidates[count].geometryIndex = geomAGCid;
                                    candidates[count].geometryType = code;

                                    // The same size key and quality penalty as for edge hits.
                                    double d = Math.abs(maxY - minY) * Math.abs(wrappedMaxX - wrappedMinX);

                                    // penalize polygons of data quality

                                    if (cls == ChartConstants.DepthArea.M_QUAL.code)
                                    {
                                        d += 1E10;
                                    }

                                    candidates[count].sortValue = d;
                                    // Inside hits use order 200, after edge hits.
                                    candidates[count].order = 200;

                                    // secondaryCount counts areas found by the inside test.
                                    secondaryCount++;

                                    synchronized (this)
                                    {
                                        count++;
                                    }

                                    if (count >= 20)
                                    {
                                        synchronized (this)
                                        {
                                            count--;
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // an odd vertex count leaves the inside test undecided

                            ambiguous = true;
                        }
                    }
                }

                // The first chart with any hit ends the chart loop, so features from other charts
                // are never mixed in.
                if (count > 0)
                {
                    // A lookup records which chart held the match.
                    if (bLookup)
                    {
                        // lastFoundIndex is read back by runQuery to show that chart.
                        lastFoundIndex = i;
                    }

                    // Ends the chart loop for this level.
                    break;
                }
            }

            // A hit or an undecided test also ends the level loop.
            if (ambiguous || (count > 0))
            {
                break;
            }
        }

        // An undecided test discards everything this search added and reports false.
        if (ambiguous)
        {
            // Candidates added earlier by other passes are kept.
            count = initialCount;
            return false;
        }

        // A lookup needs only lastFoundIndex; no drill down, extra pass or sorting runs.
        if (bLookup)
        {
            return true;
        }

        // collect other features sharing the geometry of the first match

        if (bDrillDown && bMultihit)
        {
            // The first candidate's record and chart give the class to skip during drill down.
            int nAgcIndex = candidates[0].recordIndex;
            int recordBaseIndex = candidates[0].chartIndex;
            int nClassCode;

            // Both indices come from the first candidate; the class is read only when both are
            // valid.
            if ((nAgcIndex >= 0) && (recordBaseIndex >= 0))
            {
                // The class code, masked to unsigned.
                nClassCode = ChartCatalogManager.chartEntries[recordBaseIndex].records[nAgcIndex].objectClass & 0xffff;
            }
            else
            {
                nClassCode = -1;
            }

            // Drill down adds features of other classes on the first candidate's geometry.
            if (nClassCode >= 0)
            {
                // The first candidate's geometry index is the one to match.
                collectMatches(nClassCode, candidates[0].geometryIndex);
            }
        }

        // look for navigation systems at the pick point

        if (searchAll && !bMultihit)
        {
            // This pass adds navigation system areas whose boundary lies at the pick, even when
            // the main scan found nothing or stopped at an area.
            for (int supplementary = AppState.startLevel; supplementary <= AppState.endLevel; supplementary++)
            {
                double nSupplementary = supplementary * 360.0;

                // Loaded charts are again scanned from the highest slot down.
                for (int i = ChartCatalogManager.cacheCount - 1; i >= 0; i--)
                {
                    Feature feature = ChartCatalogManager.chartEntries[i];

                    // Only locked charts are required here; hidden or unlabelled charts are still
                    // searched.
                    if ((feature == null) || !feature.locked)
                    {
                        continue;
                    }

                    // The same extent screen as the main scan.
                    if (!bEncompassing && !(!(this.currentLon < feature.extent.minX + nSupplementary - margin) &&
                            !(this.currentLon > feature.extent.maxX + nSupplementary + margin)))
                    {
                        continue;
                    }

                    // Set once a navigation system rule has been seen.
                    boolean inNavigationSystems = false;

                    // Navigation system rules sit in the area run; scanning stops at the first
                    // other class after them.
                    for (int s = feature.areaStart; s <= feature.areaEnd; s++)
                    {
                        // The rule's layerId selects the record, as in the main scan.
                        int nAgcKey = feature.rules[s].layerId;
                        S57RecordUtil.FeatureRecord record = feature.records[nAgcKey];

                        // Records without geometry are skipped.
                        if (record.spatialCount == 0)
                        {
                            continue;
                        }

                        int code = record.geometricPrimitive & 0xff;

                        // For a navigation system record, the first spatial reference whose edge
                        // is at the pick adds it.
                        if ((record.objectClass & 0xffff) == ChartConstants.DepthArea.M_NSYS.code)
                        {
                            for (int h = 0; h < record.spatialCount; h++)
                            {
                                // The geometry index of this spatial reference.
                                int geomAGCid = record.spatialRefs[h].indices[0];

                                // The edge test can also move candidates[0] and lower
                                // bestDistance.
                                if ((geomAGCid >= 0) && checkEdgeHit(feature, record, feature.geometries[geomAGCid], h, nSupplementary))
                                {
                                    // Added only while slots remain.
                                    if (count < candidates.length)
                                    {
                                        // A record already in the list for the same chart is not
                                        // added again.
                                        boolean bDuplicate = false;

                                        // Duplicates are found by matching record and chart.
                                        for (int x = 0; x < count; x++)
                                        {
                                            if ((candidates[x].recordIndex == nAgcKey) && (candidates[x].chartIndex == i))
                                            {
                                                bDuplicate = true;
                                                break;
                                            }
                                        }

                                        // The rule index here counts from areaStart.
                                        if (!bDuplicate)
                                        {
                                            candidates[count].recordIndex = nAgcKey;
                                            candidates[count].chartIndex = i;
                                            candidates[count].ruleIndex = s;
                                            candidates[count].geometryIndex = geomAGCid;
                                            candidates[count].geometryType = code;
                                            candidates[count].sortValue = 0.0;

                                            synchronized (this)
                                            {
                                                count++;
                                            }

                                            if (count >= 20)
                                            {
                                                synchronized (this)
                                                {
                                                    count--;
                                                }
                                            }
                                        }
                                    }

                                    // One matching edge is enough for the record.
                                    break;
                                }
                            }

                            // Marks that the navigation system run has started.
                            inNavigationSystems = true;
                            continue;
                        }

                        // The first other class after a navigation system ends the scan of this
                        // chart.
                        if (inNavigationSystems)
                        {
                            break;
                        }
                    }
                }
            }
        }

        // A cancelled search shows no picks.
        if (isCancelled())
        {
            count = 0;
        }

        // Ordering is applied only to map picks.
        if ((count != 0) && (mode == QueryMode.QUERY_MAP.code))
        {
            // Multi-hit point lists, which were collected from the last rule backwards, are
            // reversed unless lights take priority.
            if (bMultihit)
            {
                // Lights-first keeps the scan order.
                if (!MapSwitches.pickLightsFirst && (count > 1))
                {
                    // reverse the candidate order

                    int cnt = count / 2;
                    // For example, with five entries, slots 0 and 4 swap, then 1 and 3.
                    int m = count - 1;

                    // Swapping whole entries keeps each one's cached texts with it.
                    for (int i = 0; i < cnt; i++)
                    {
                        ChartEntry temp = candidates[i];

                        candidates[i] = candidates[m];
                        candidates[m] = temp;

                        m--;
                    }
                }
            }
            else if (count > 1)
            {
                // The first entry's position, which may have been moved onto a segment, is saved
                // so the marker stays at the tapped place after sorting.
                double x = candidates[0].x;
                double y = candidates[0].y;
                // The preferred flag travels with the saved position.
                boolean previousPickState = candidates[0].preferred;

                // With both edge and inside hits, edge hits go first; only the inside hits after
                // primaryCount are then sorted by size.
                if ((primaryCount > 0) && (secondaryCount > 0))
                {
                    // Edge hits (order 100) are put first.
                    Arrays.sort(candidates, 0, count, orderComparator);

                    // A single inside hit needs no size sort.
                    if (secondaryCount > 1)
                    {
                        // Only the inside hits are sorted by size.
                        Arrays.sort(candidates, primaryCount, count, distanceComparator);
                    }
                }
                else
                {
                    // A list of one kind is sorted wholly by size.
                    Arrays.sort(candidates, 0, count, distanceComparator);
                }

                // keep the pick position on the first entry

                candidates[0].x = x;
                // The saved position is written to whatever entry is now first.
                candidates[0].y = y;
                candidates[0].preferred = previousPickState;
            }
        }

        return true;
    }

    /**
     * Returns true when picks exist and the selected result has the given rule index and record
     * index and comes from this very chart entry. Any exception, such as a stale index, returns
     * false.
     */
    public static boolean isPreviousPick(Feature feature, int agckey, int rcid)
    {
        if (results == null)
        {
            return false;
        }

        if (count == 0)
        {
            return false;
        }

        // Read inside a try so a bad index only makes the answer false.
        try
        {
            // The chart index selects the entry compared by identity.
            int s = results[selectedIndex].chartIndex;
            int agc1 = results[selectedIndex].ruleIndex;
            int rcid1 = results[selectedIndex].recordIndex;

            // All three must match.
            if ((agc1 == agckey) && (rcid1 == rcid) && (feature == ChartCatalogManager.chartEntries[s]))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
        }

        return false;
    }

    /**
     * Loads the edge's begin and end nodes into endpoints, in traversal order for this spatial
     * reference h, then tests its segments against the pick box. It also updates bestDistance and
     * candidates[0] when a segment matches.
     */
    private boolean checkEdgeHit(Feature feature, S57RecordUtil.FeatureRecord record, S57RecordUtil.ChartRecord g, int h, double supplementary)
    {
        // Two spatial records means the edge has both node pointers.
        if (g.spatialRecordCount == 2)
        {
            // The coordinate factor converts stored node positions.
            double kappa = feature.scales.coordinateFactor;

            boolean isExit;
            int interior;
            int exterior;

            // A Reverse reference stores the begin node in slot 1 and traverses backwards, as in
            // the crossing loop of searchCandidates.
            if ((record.spatialRefs[h].direction & 0xff) == S57RecordUtil.Orientation.Reverse.code)
            {
                isExit = false;
                interior = 1;
                exterior = 0;
            }
            else
            {
                isExit = true;
                interior = 0;
                exterior = 1;
            }

            // load the begin and end nodes of the edge

            for (int r = 0; r < 2; r++)
            {
                // The topology value tells begin from end.
                int clid = g.spatialRecords[r].topology & 0xff;
                // The node pointers follow the geometry index in the spatial reference.
                int listIndex = record.spatialRefs[h].indices[r + 1];

                // A missing pointer leaves that slot from the previous edge.
                if (listIndex >= 0)
                {
                    S57RecordUtil.ChartRecord pointRecord = feature.geometries[listIndex];

                    if (clid == S57RecordUtil.TopologyIndicator.Begin.code)
                    {
                        endpoints[interior].longitude = pointRecord.points[0].yValue / kappa;
                        endpoints[interior].latitude = pointRecord.points[0].xValue / kappa;
                    }
                    else if (clid == S57RecordUtil.TopologyIndicator.End.code)
                    {
                        endpoints[exterior].longitude = pointRecord.points[0].yValue / kappa;
                        endpoints[exterior].latitude = pointRecord.points[0].xValue / kappa;
                    }
                }
            }

            // Only edges (two node pointers) can be hit; other geometry never matches.
            if (checkEdgeSegments(feature, g, isExit, supplementary, g.pointCount == 0))
            {
                // True when some segment of the edge matched.
                return true;
            }
        }

        // Geometry without two node pointers never matches.
        return false;
    }

    /**
     * Walks the segments from endpoints[0] through the inner points to endpoints[1], using the
     * same index scheme as the crossing loop in searchCandidates. It matches segments near the
     * pick that the pick projects onto. Returns true if any segment matched, and moves the
     * position in candidates[0] onto the last match, whatever count is.
     */
    private boolean checkEdgeSegments(Feature feature, S57RecordUtil.ChartRecord geometry, boolean isExit, double supplementary, boolean bOnlyEndpoints)
    {
        // Stored inner points are divided by this factor.
        double kappa = feature.scales.coordinateFactor;

        // m starts one step before the first index visited, and n is the index that stands for the
        // end node.
        int m = -1;
        int n;
        int direction;

        // With inner points, the direction decides which end of the list is visited first.
        if (!bOnlyEndpoints)
        {
            // Forward: points 0 up to pointCount - 1, then the end node.
            n = geometry.pointCount;

            // Backward: points from pointCount - 1 down to 0, then the end node.
            if (!isExit)
            {
                // move down the list

                m = n;
                // Each step moves down one point.
                direction = -1;
                n = -1;
            }
            else
            {
                // move up the list

                direction = 1;
            }
        }
        else if (!isExit)
        {
            // No inner points and backward: the first step reaches -1, the end node.
            m = 0;
            direction = -1;
            n = -1;
        }
        else
        {
            // No inner points and forward: m -1 and n 0, so the first step reaches the end node.
            n = geometry.pointCount;
            m = n - 1;
            direction = 1;
        }

        // The pick box, using the current half sizes, which are halved for lines and areas.
        double pickLeft = this.currentLon - searchHalfWidth;
        double pickRight = this.currentLon + searchHalfWidth;
        double pickBottom = this.currentLat - searchHalfHeight;
        double pickTop = this.currentLat + searchHalfHeight;

        // The walk starts at the node in slot 0, shifted for this level.
        double x = endpoints[0].longitude + supplementary;
        double y = endpoints[0].latitude;

        // Becomes true at the first matching segment and stays true.
        boolean match = false;

        // One segment per pass, as in the crossing loop.
        while (true)
        {
            // Moves to the next inner point, or to n for the end node.
            m += direction;

            double x2;
            double y2;

            // Inner point converted and shifted.
            if (m != n)
            {
                // yValue holds longitude, xValue latitude.
                int pointX = geometry.points[m].yValue;
                y2 = geometry.points[m].xValue / kappa;
                x2 = pointX / kappa + supplementary;
            }
            else
            {
                // The last segment ends at the node in slot 1.
                x2 = endpoints[1].longitude + supplementary;
                y2 = endpoints[1].latitude;
            }

            // check bounding box

            boolean bOutside = ((pickRight < x) && (pickRight < x2)) || ((pickLeft > x) && (pickLeft > x2)) ||
                    ((pickTop < y) && (pickTop < y2)) || ((pickBottom > y) && (pickBottom > y2));

            // Segments wholly left, right, above or below the pick box are skipped without
            // measuring.
            if (!bOutside)
            {
                // get the segment length and direction vector

                double u = x2 - x;
                // u and v give the segment's direction.
                double v = y2 - y;

                // A zero-length segment gives NaN below, which fails every comparison, so it never
                // matches.
                double seglen = Math.sqrt(u * u + v * v);

                // Unit direction vector of the segment.
                double unitU = u / seglen;
                double unitV = v / seglen;

                // distance of the pick point to the line

                double dX = this.currentLon - x;
                // The pick's offset from the segment start.
                double dY = this.currentLat - y;

                // The cross product gives the distance from the pick to the segment's line. For a
                // segment from (0, 0) to (2, 0) and a pick at (1, 0.1), it is 0.1.
                double d = Math.abs(dX * unitV - dY * unitU);

                // The distance is compared with the half width only, and must not be more than
                // 0.0001 worse than the best so far.
                if ((d < searchHalfWidth) && (d < bestDistance + 0.0001))
                {
                    // With w1 = -unitV, each expression below is the projection onto the segment
                    // direction.
                    double w1 = -unitV;

                    // The pick's offset from the segment end.
                    double dX2 = this.currentLon - x2;
                    double dY2 = this.currentLat - y2;

                    // the projections onto the segment add up to its length when the pick lies beside it

                    double dp1 = Math.abs(dX * unitU - dY * w1);

                    // The distances of the two projections add up to the segment length only when
                    // the pick projects between the ends. For the example above, 1 + 1 = 2, the
                    // length.
                    if (Math.abs(Math.abs(dX2 * unitU - dY2 * w1) + dp1 - seglen) < 1e-08)
                    {
                        // bestDistance tightens for later segments and features.
                        bestDistance = d;

                        // move the pick onto the segment

                        candidates[0].x = x + u * dp1 / seglen;
                        // The pick point is placed at distance dp1 along the segment from its
                        // start.
                        candidates[0].y = y + v * dp1 / seglen;
                        // Marks the position as moved onto a segment.
                        candidates[0].preferred = true;

                        // Later segments may still match and move the position again.
                        match = true;
                    }
                }
            }

            // The segment ending at the end node is the last one.
            if (m == n)
            {
                return match;
            }

            // Each segment starts where the last ended.
            x = x2;
            y = y2;
        }
    }

    /**
     * Writes -999 into the first saved pick, a value no real index takes, so the next cruise
     * comparison with the same count reports a difference.
     */
    public static void clearPreviousPicks()
    {
        // Before the first onPreExecute there is nothing to clear.
        if (previousPicks != null)
        {
            // Only slot 0 needs changing, because the comparison stops at the first difference.
            previousPicks[0].recordIndex = -999;
            previousPicks[0].chartIndex = -999;
            previousPicks[0].ruleIndex = -999;
        }
    }

    /**
     * slotToKeep names the one kind of pick whose display fields survive; the others are cleared.
     */
    private static void resetDisplayState(int slotToKeep)
    {
        // slots: 0 chart features, 1 overlay stations, 2 tide stations

        if (slotToKeep != 0)
        {
            // Clearing chart fields also clears the saved cruise picks, so a later chart pick
            // reloads the display.
            AppState.display.recordIndex = -1;
            AppState.display.ruleIndex = -1;
            AppState.display.chartIndex = -1;

            clearPreviousPicks();
        }

        // Overlay station fields are cleared unless slot 1 is kept.
        if (slotToKeep != 1)
        {
            AppState.display.buoyStationIndex = -1;
            AppState.display.showBuoyStation = false;
        }

        // Tide station fields are cleared unless slot 2 is kept.
        if (slotToKeep != 2)
        {
            AppState.display.tideStationIndex = -1;
            AppState.display.showTideStation = false;
        }
    }

    /**
     * Works like searchOverlay, but over tide stations with TidesTask. Returns whether any tide
     * station was in range and sets foundTide on a hit.
     */
    private boolean searchTides()
    {
        boolean hit;

        // A missing station list finds nothing.
        if (TideStation.stations != null)
        {
            int previousTide;

            // During cruise the displayed tide station is remembered to detect a pick of the same
            // station.
            if (AppState.cruiseOn)
            {
                previousTide = AppState.display.tideStationIndex;
            }
            else
            {
                previousTide = -1;
            }

            // The 0.2 inch tolerance is scaled between axes by the Y ratio, as in searchOverlay.
            double tolerance = 0.2 / this.pixelScale;
            // Widened in longitude by the raw to converted ratio.
            double xTolerance = Math.abs(this.currentMercatorY / this.currentLat) * tolerance;
            double yTolerance = tolerance * Math.abs(this.currentLat / this.currentMercatorY);

            // Longitude differences are scaled by this correction before comparing.
            double xCorrection = AppState.lonScale;

            // examine each tide station

            int length = TideStation.stations.length;

            // Stays false unless some tide station is within tolerance.
            hit = false;

            // Each level shifts station longitudes by a whole turn.
            for (int supplementary = AppState.startLevel; supplementary <= AppState.endLevel; supplementary++)
            {
                double wraparound = supplementary * 360.0;

                for (int i = 0; i < length; i++)
                {
                    double stationLat = TideStation.stations[i].latitude;
                    double stationLon = TideStation.stations[i].longitude;
                    double shiftedLon = stationLon + wraparound;

                    // screen out candidates that are definitely not in the view

                    if ((stationLat > northBound) || (stationLat < southBound) ||
                            (shiftedLon < westBound) || (shiftedLon > eastBound))
                    {
                        continue;
                    }

                    // dx uses the wrapped longitude and the correction; dy stays in degrees.
                    double dx = Math.abs((currentLon - stationLon - wraparound) * xCorrection);
                    double dy = Math.abs(currentLat - stationLat);
                    double distance = Math.sqrt(dx * dx + dy * dy);

                    // Both axes must be within tolerance.
                    if ((dx < xTolerance) && (dy < yTolerance))
                    {
                        // The first hit moves the pick onto the station, so only stations at that
                        // same position join it.
                        if (!hit)
                        {
                            currentLon = stationLon;
                            currentLat = stationLat;
                            distance = 0;
                        }

                        // Only co-located stations are added after the first.
                        if (distance < 0.0001)
                        {
                            // Matching the displayed station sets sameAsPrevious.
                            if ((previousTide != -1) && (previousTide == i))
                            {
                                sameAsPrevious = true;
                            }

                            // Added only while slots remain.
                            if (count < candidates.length)
                            {
                                // add candidate station

                                candidates[count].tideIndex = i;
                                candidates[count].x = stationLon;
                                candidates[count].y = stationLat;

                                // The same 20-slot cap.
                                synchronized (this)
                                {
                                    count++;
                                }

                                // Keeps count at most 19.
                                if (count >= 20)
                                {
                                    synchronized (this)
                                    {
                                        count--;
                                    }
                                }
                            }

                            hit = true;
                        }
                    }
                }
            }
        }
        else
        {
            hit = false;
        }

        // A hit starts a tide query unless one is running.
        if (hit)
        {
            // one or more tide stations are in range

            this.foundTide = hit;

            // A running tide query is not started again.
            if (TidesTask.requestType == TidesTask.RequestType.NONE.code)
            {
                // A new station shows a connecting message until the tide data arrives.
                if (!sameAsPrevious)
                {
                    AppState.display.lines[0] = "";
                    AppState.display.lines[1] = AppUtils.getStringById(R.string.connecting);
                    AppState.display.lines[2] = "";

                    AppState.display.loaded = true;

                    // make the first (or only) tide station the selected record

                    copyCandidates();

                    // The marker goes to the first matching station.
                    AppState.selectedX = candidates[0].x;
                    AppState.selectedY = candidates[0].y;
                    PickMarker.visible = true;
                    selectedIndex = 0;

                    // Keeps the tide slot and clears the chart and overlay slots.
                    resetDisplayState(2);
                }

                // if we are still panning, force a visible delay before async launch

                if (sameAsPrevious)
                {
                    // Sleeps 200 ms on this worker thread before starting the tide task.
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch (Exception ex)
                    {
                    }
                }

                // get details for tide stations

                TidesTask task = new TidesTask(main1_activity.appContext);
                // Set before the task starts so a concurrent pick starts no second query.
                TidesTask.requestType = TidesTask.RequestType.QUERY_TIDES.code;

                // The tide task is told whether this is the station shown before.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{sameAsPrevious});
            }
        }

        // Also stored in foundTide, which runQuery and onPostExecute read.
        return hit;
    }

    /**
     * Returns true when picks exist and the selected result's tideIndex equals the given station
     * id.
     */
    public static boolean isSelectedTide(int stationId)
    {
        if (results == null)
        {
            return false;
        }

        if (count == 0)
        {
            return false;
        }

        // The result is read at selectedIndex.
        return (stationId == results[selectedIndex].tideIndex);
    }

    /**
     * Copies only the first count entries; later entries keep older values and are never read
     * while count stays the same.
     */
    private static void copyCandidates()
    {
        // Only indices are copied; positions and texts stay on the candidates.
        for (int i = 0; i < count; i++)
        {
            results[i].recordIndex = candidates[i].recordIndex;
            results[i].ruleIndex = candidates[i].ruleIndex;
            results[i].chartIndex = candidates[i].chartIndex;
            results[i].overlayIndex = candidates[i].overlayIndex;
            results[i].tideIndex = candidates[i].tideIndex;
        }
    }

    /**
     * Runs on the AsyncTask worker thread; the Long status is passed to onPostExecute.
     */
    @Override
    protected final Object doInBackground(Object[] p1)
    {
        // All searching happens in runQuery.
        return this.runQuery();
    }

    /**
     * Runs on the UI thread instead of onPostExecute when the task is cancelled, so the mode is
     * still reset.
     */
    @Override
    protected final void onCancelled()
    {
        // Clears the mode and detaches the task from the fragment.
        reset();
    }

    /**
     * Runs on the UI thread with the runQuery status. Popups are reloaded only for status 3 in map
     * mode or 4 in basemap mode.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
        // runQuery always returns a Long, so this cast holds.
        Long task = (Long) result;

        // New chart picks reload the info popup, and the query popup only if the chart changed or
        // is -1.
        if ((mode == QueryMode.QUERY_MAP.code) && (task.longValue() == 3L))
        {
            // The info popup is reloaded whenever it exists.
            if (MainMapFragment.infoPopup != null)
            {
                MainMapFragment.infoPopup.reload();
            }

            // previousSelection was taken in onPreExecute.
            if ((MainMapFragment.queryPopup != null) &&
                    ((AppState.display.chartId != previousSelection) || (AppState.display.chartId == -1)))
            {
                // The query popup reloads when the chart changed or is -1.
                MainMapFragment.queryPopup.loadInfo();
            }
        }
        else if ((mode == QueryMode.QUERY_WORLD_BASEMAP.code) && (task.longValue() == 4L) && (MainMapFragment.queryPopup != null)
                && ((AppState.display.chartId != previousSelection) || (AppState.display.chartId == -1)))
        {
            // The same rule applies to a basemap query.
            MainMapFragment.queryPopup.loadInfo();
        }

        // Outside cruise, waiting threads are signalled after a short pause.
        if (!AppState.cruiseOn)
        {
            // Pauses before signalling.
            main1_activity.busyWait(0.05);
            main1_activity.signalWaiters();
        }

        // station queries reset the task when they finish

        if (!(foundAny || foundTide))
        {
            // Without a station query running, the task resets the mode itself.
            reset();
        }
    }

    /**
     * Runs on the UI thread before runQuery, so every array the searches write to exists and is
     * cleared first.
     */
    @Override
    protected final void onPreExecute()
    {
        // The base class does nothing here.
        super.onPreExecute();

        // The start time is recorded for this task.
        startTime = System.nanoTime();

        // Each task gets its own pair of edge nodes.
        endpoints = new GeoPoint[2];

        // Both slots are filled so the edge tests can write into them.
        for (int i = 0; i < endpoints.length; i++)
        {
            endpoints[i] = new GeoPoint();
        }

        // initialize the candidate list and return locations

        if (candidates == null)
        {
            // The shared arrays are created only once, on the first task, each with 20 slots.
            results = new PickResult[20];

            for (int i = 0; i < results.length; i++)
            {
                results[i] = new PickResult();
            }

            // Twenty candidate slots.
            candidates = new ChartEntry[20];

            for (int i = 0; i < candidates.length; i++)
            {
                candidates[i] = new ChartEntry();
            }

            // The saved cruise picks are allocated with the same size.
            previousPicks = new PickResult[20];

            for (int i = 0; i < previousPicks.length; i++)
            {
                previousPicks[i] = new PickResult();
            }
        }

        // In pick modes every slot is cleared so no value from an earlier pick remains, including
        // cached texts.
        if ((mode == QueryMode.QUERY_MAP.code) || (mode == QueryMode.QUERY_WORLD_BASEMAP.code))
        {
            // Each slot is reset field by field, keeping the same objects.
            for (int i = 0; i < candidates.length; i++)
            {
                ChartEntry candidate = candidates[i];

                // -1 marks unused indices; stepSelection relies on recordIndex -1 to skip station
                // candidates.
                candidate.geometryIndex = -1;
                candidate.pointIndex = -1;
                candidate.recordIndex = -1;
                candidate.ruleIndex = -1;
                candidate.chartIndex = -1;
                candidate.overlayIndex = -1;
                candidate.tideIndex = -1;
                candidate.sortValue = 0.0;
                candidate.y = 0.0;
                candidate.x = 0.0;
                candidate.preferred = false;
                candidate.geometryType = -1;
                candidate.order = -1;
                candidate.details = null;
                candidate.title = null;
                candidate.subtitle = null;
                candidate.textDescription = null;
                candidate.noteText = null;
                candidate.pictureRef = null;
                candidate.chartName = null;
            }

            // Count and selection start at zero for each pick.
            count = 0;
            selectedIndex = 0;
        }

        // The sort split between edge and inside hits starts at zero.
        primaryCount = 0;
        secondaryCount = 0;

        // Map mode remembers the shown chart so onPostExecute can tell whether it changed.
        if (mode == QueryMode.QUERY_MAP.code)
        {
            // Compared in onPostExecute with the chart id after the pick.
            previousSelection = AppState.display.chartId;
            return;
        }

        // Basemap mode also clears the label and, while cruising, remembers the opened basemap so
        // runQuery can restore its state.
        if (mode == QueryMode.QUERY_WORLD_BASEMAP.code)
        {
            previousSelection = AppState.display.chartId;

            // -1 means no earlier basemap to restore.
            previousBasemap = -1;
            AppState.display.label = "";

            // Only a cruise pick restores the earlier basemap.
            if (AppState.cruiseOn)
            {
                previousBasemap = ChartCatalogManager.firstIndex;
            }
        }
    }

    /**
     * No progress is published, so nothing happens here.
     */
    @Override
    protected final void onProgressUpdate(Object[] p1)
    {
    }
}
