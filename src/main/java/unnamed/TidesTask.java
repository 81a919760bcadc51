/*
 * Downloads tide data on a background thread and turns it into text in the shared AppState.display
 * state. The static requestType, set before the task runs, picks one of two jobs. One job fetches
 * the active station list, saves a raw copy and parses it into TideStation.stations. The other
 * queries predictions and water-level observations for the station picked in ChartPickTask, either
 * from a one-minute file cache or from the network. buildReport merges those readings by time and
 * fills the display lines, caption and the station's tideSummary. onPostExecute releases the wake
 * lock taken in onPreExecute, reports the status, wakes waiting code and resets requestType to
 * NONE.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class TidesTask extends AsyncTask<Boolean, Object, Object>
{
    /**
     * Holds a RequestType code, not the enum. Callers set it before execute; fetchTides reads it
     * on the background thread and onPostExecute reads it on the UI thread and then sets it back
     * to NONE, so each run needs it set again. Volatile makes writes from one thread visible to
     * the other.
     */
    public static volatile int requestType = RequestType.NONE.code;

    /**
     * Static, so the connectivity check in onPostExecute runs at most once across all instances,
     * on the first run that ends with a non-empty status.
     */
    private static boolean warnedNoInternet = false;

    /**
     * Returned when the station list feed yields no document; parseStationList returns the same
     * text when the feed has no stationV2 elements.
     */
    private final String stationListError = "cannot read active station list !";
    private final String stationDataError = "cannot read station data";
    private final String stationListUrl = 
          "https://opendap.co-ops.nos.noaa.gov/axis/webservices/activestations/"
        + "response.jsp?v=2&format=xml&Submit=Submit";

    private Context context;
    /**
     * Copied from params[0] in fetchTides. When true, a QUERY_TIDES run fetches nothing, and
     * onPostExecute skips the popup reload and the waiter signal but still resets ChartPickTask.
     */
    private boolean quiet = false;
    /**
     * A partial wake lock keeps the CPU running during the network and parsing work even if the
     * screen turns off; it is acquired in onPreExecute and released in onPostExecute.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Both documents are filled by fetchTides and read by buildReport, which may replace
     * observationsDoc with the fallback water-level feed. After a failed network fetch both are
     * set back to null.
     */
    private Document predictionsDoc = null;
    private Document observationsDoc = null;

    /**
     * Orders readings by their parsed time, earliest first, so the merged prediction and
     * measurement list reads in time order.
     */
    private Comparator<TideReading> timeComparator = new Comparator<TideReading>()
    {
        @Override
        public int compare(TideReading station1, TideReading station2)
        {
            // A null entry compares equal to anything, so sorting an array with null slots does
            // not throw.
            if (station1 == null || station2 == null) return 0;

            if (station1.time < station2.time) return -1;
            else if (station1.time > station2.time) return 1;
            else return 0;
        }
    };

    /**
     * The context is used for the power service in onPreExecute and for the toast in
     * onPostExecute.
     */
    public TidesTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected final void onPreExecute() 
    {
        super.onPreExecute();
        PowerManager powerMgnr = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
        wakeLock = powerMgnr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
    }

    @Override
    protected final Object doInBackground(Boolean[] params) 
    {
        // The result is always fetchTides's String: empty means success, anything else is an error
        // text to display.
        return fetchTides(params);
    }

    @Override
    protected final void onPostExecute(Object result) 
    {
        String status = (String)result;
        wakeLock.release();
        if (TextUtils.isEmpty(status) == false)
        {
            // warn about a missing connection only once
            if (warnedNoInternet == false)
            {
                warnedNoInternet = true;
                // The check uses the activity's application context, not the task's own context.
                if (AppUtils.isNetworkConnected(main1_activity.appContext) == false)
                {
                    AppUtils.showAlertById(R.string.check_internet_connection);
                }
            }

            AppState.display.lines[1] = status;
        }
        else
        {
            // On a successful station list download, the toast shows the new station count, e.g.
            // 2500 parsed stations give "2500 " followed by the localized text.
            if (requestType == RequestType.ALL_REPORTING_STATIONS.code)
            {
                status = TideStation.stations.length + " " 
                    + AppUtils.getStringById(R.string.active_stations_downloaded);
                Toast.makeText(context, status, Toast.LENGTH_LONG).show();
            }
        }

        // For a station list run, catalog states are reset and waiters are woken whether or not
        // the download succeeded.
        if (requestType == RequestType.ALL_REPORTING_STATIONS.code)
        {
            ChartCatalogManager.resetStates();
            main1_activity.signalWaiters();
        }
        else if (requestType == RequestType.QUERY_TIDES.code)
        {
            // A quiet tide query leaves the popup and catalog alone and wakes no waiters;
            // ChartPickTask is reset either way.
            if (quiet == false)
            {
                if (MainMapFragment.infoPopup != null) MainMapFragment.infoPopup.reload();
                ChartCatalogManager.resetStates();
                main1_activity.signalWaiters();
            }

            ChartPickTask.reset();
        }
        requestType = RequestType.NONE.code;
    }

    /**
     * Returns "" on success or an error text. Any exception inside the try collapses to the
     * generic failure text. A QUERY_TIDES run with quiet set, or a NONE request, does nothing and
     * returns "".
     */
    private String fetchTides(Boolean... params)
    {
        String failure = "cannot read station data";
        String result = "";
        // params[0] is read before the try block, so execute must get at least one non-null
        // Boolean; otherwise this line throws instead of returning a failure.
        quiet = params[0];

        try
        {
            if (requestType == RequestType.ALL_REPORTING_STATIONS.code)
            {
                // The raw list is written to tempDir as tidestations.xml before parsing, so the
                // file is kept even when parsing finds no stations.
                Document doc = AppUtils.fetchXmlFeed(stationListUrl);
                if (doc == null)
                {
                    return stationListError;
                }

                String xmlText = AppUtils.documentToString(doc);
                String fileName = "tidestations.xml";
                AppUtils.writeTextFile(AppSettings.tempDir, fileName, xmlText);

                result = parseStationList(doc);
            }
            else if (requestType == RequestType.QUERY_TIDES.code && quiet == false)
            {
                boolean usingCache = false;

                // The selected pick result supplies the index into TideStation.stations; it is
                // also stored in the display state for later use.
                int index = ChartPickTask.getSelectedIndex();
                int stationIndex = ChartPickTask.results[index].tideIndex;
                AppState.display.tideStationIndex = stationIndex;

                // The station ID names both cache files under tempDir/tidestation: "<id>_1.xml"
                // holds predictions and "<id>_2.xml" holds observations.
                String station = TideStation.stations[stationIndex].stationId;
                String dirName = AppSettings.tempDir + File.separator + "tidestation";
                String name1 = station + "_1.xml";
                String name2 = station + "_2.xml";
                String path1 = dirName + File.separator + name1;
                String path2 = dirName + File.separator + name2;

                // Both files must exist, but only the predictions file's age decides whether the
                // cache is fresh.
                if (AppUtils.fileExists(path1) && AppUtils.fileExists(path2))
                {
                    File file1 = new File(path1);
                    long modified = file1.lastModified();
                    // Age in seconds. A file written 45000 ms ago gives 45.0 and is reused; one
                    // written 90000 ms ago gives 90.0 and is fetched again.
                    double timeDiff = (double)(AppUtils.nowMillis() - modified) / 1000.0;
                    if (timeDiff < 60.0) // use cached station data for 1 minute
                    {
                        predictionsDoc = AppUtils.parseXmlFile(path1);
                        observationsDoc = AppUtils.parseXmlFile(path2);
                        // If a fresh cache cannot be parsed, the query fails at once without
                        // trying the network.
                        if (predictionsDoc == null || observationsDoc == null) 
                            return failure;
                        usingCache = true;
                    }
                }

                if (usingCache == false)
                {
                    String datum = "MLLW";
                    String timeZone = "lst_ldt";
                    // Predictions use timeframe 0, high and low tides from yesterday to tomorrow;
                    // observations use timeframe 1, "&range=1". Both use datum MLLW and time zone
                    // lst_ldt.
                    String url1 = buildUrl("predictions", station, datum, timeZone, 0);
                    String url2 = buildUrl("water_level", station, datum, timeZone, 1);

                    // Observations are fetched only when predictions arrived, so a failed first
                    // request makes a single network call.
                    predictionsDoc = AppUtils.fetchXmlFeed(url1);
                    if (predictionsDoc != null) 
                        observationsDoc = AppUtils.fetchXmlFeed(url2);
                }

                // buildReport also fills the display state; its return value becomes this run's
                // status.
                if (predictionsDoc != null && observationsDoc != null) 
                    result = buildReport(stationIndex, usingCache);
                else result = "";

                if (usingCache == false)
                {
                    String text1 = "";
                    String text2 = "";
                    if (predictionsDoc != null && observationsDoc != null)
                    {
                        text1 = AppUtils.documentToString(predictionsDoc);
                        text2 = AppUtils.documentToString(observationsDoc);
                        // Only a successful fetch is cached, so a new query after a failed one
                        // goes to the network again.
                        AppUtils.writeTextFile(dirName, name1, text1);
                        AppUtils.writeTextFile(dirName, name2, text2);
                    }
                    else 
                    {
                        // After a failed network fetch, neither document is kept, and the failure
                        // text replaces whatever buildReport was not asked to produce.
                        predictionsDoc = null;
                        observationsDoc = null;
                        result = failure;
                    }
                }
            }
        }
        catch (Exception e)
        {
            return failure;
        }

        return result;
    }

    /**
     * Parses both documents into TideReading arrays and builds the report. In normal mode, all
     * predictions plus the last two measurements are listed, and the next tide is the entry after
     * the last measurement. In current mode, with no predictions, up to six spaced measurements
     * are listed, and the summary is the latest level. The display state is written on every path,
     * including failures. The return value is "" on success or an error text.
     */
    private String buildReport(int stationIndex, boolean usingCache)
    {
        // Raw list returned by AppUtils.parseString, holding the date and clock parts of a time
        // attribute.
        ArrayList list;
        String stationId = TideStation.stations[stationIndex].stationId;
        Section section1 = new Section();
        Section section2 = new Section();
        TideReading station;
        TideReading[] stations = null;

        // result starts as the error text and failure starts empty. The success branches later
        // copy the still-empty failure into result, so untouched paths report an error.
        String result = "cannot read station data";
        String failure = "";
        String predictionMessage = "";
        String additionalInfo = "";
        String status;
        String tideTimeString;

        // Set only when predictions carry a service message and the fallback observations parse
        // without error.
        boolean currentMode = false;
        float tideHeight;
        int index;

        try
        {
            readSection(predictionsDoc, "data", section1);
            predictionMessage = section1.message;
            // An empty message from readSection means exactly one data element with children was
            // found, so observations are read normally.
            if (TextUtils.isEmpty(predictionMessage) == true)
            {
                readSection(observationsDoc, "observations", section2);
                failure = section2.message;
            }
            else
            {
                // no predictions: fall back to the recent water levels only
                if (usingCache == false)
                {
                    // The fallback requests four hours of water levels ("&range=4") against datum
                    // STND. With a cache hit there is no refetch, and the cached observations
                    // document is read instead.
                    String datum = "STND";
                    String timeZone = "lst_ldt";
                    String url = buildUrl("water_level", stationId, datum, timeZone, 2);
                    observationsDoc = AppUtils.fetchXmlFeed(url);
                    // Preset to the error so that a null fetch leaves the report failed.
                    failure = "cannot read station data";
                    if (observationsDoc != null) 
                    {
                        failure = "";
                    }
                }

                if (TextUtils.isEmpty(failure) == true)
                {
                    readSection(observationsDoc, "observations", section2);      
                    failure = section2.message;
                    if (TextUtils.isEmpty(failure) == true) 
                    {
                        currentMode = true;
                    }
                }
            }

            if (TextUtils.isEmpty(failure) == true && currentMode == false)
            {
                // Sized by readSection's count of all child nodes, which includes text nodes
                // between elements. Only "pr" elements fill slots, so the tail beyond validCount
                // stays null.
                section1.readings = new TideReading[section1.nodeCount];
                Document doc = predictionsDoc;
                TideReading[] Stations = section1.readings;

                String itemName = "data";
                NodeList allItems = doc.getElementsByTagName(itemName);

                if (allItems.getLength() == 1)
                {
                    NamedNodeMap itemAttributes;
                    Node nodeAtt1, nodeAtt2, nodeAtt3;
                    String att1Val, att2Val, att3Val;

                    Node item = allItems.item(0);
                    NodeList subItems = item.getChildNodes();
                    int length = subItems.getLength();
                    int validCount = 0;

                    // The child count must match what readSection counted; on a mismatch the whole
                    // report fails.
                    if (length == section1.nodeCount)
                    {
                        for (int i = 0; i < length; i++)
                        {
                            item = subItems.item(i);
                            itemName = item.getNodeName();

                            if (itemName.compareToIgnoreCase("pr") == 0)
                            {
                                itemAttributes = item.getAttributes();
                                // Only "pr" elements with exactly three attributes become
                                // readings; any others are skipped without an error.
                                if (itemAttributes.getLength() == 3)
                                {
                                    nodeAtt1 = itemAttributes.getNamedItem("t"); // time
                                    nodeAtt2 = itemAttributes.getNamedItem("v"); // level
                                    nodeAtt3 = itemAttributes.getNamedItem("type");

                                    att1Val = "";
                                    att2Val = "";
                                    att3Val = "";
                                    if (nodeAtt1 != null) att1Val = nodeAtt1.getNodeValue();
                                    if (nodeAtt2 != null) att2Val = nodeAtt2.getNodeValue();
                                    if (nodeAtt3 != null) att3Val = nodeAtt3.getNodeValue();

                                    // time format = "yyyy-MM-dd HH:mm"
                                    list = AppUtils.parseString(' ', att1Val, 2);
                                    // A time text without a space can make the split list too
                                    // short. The exception lands in the outer catch and turns the
                                    // whole report into the error text.
                                    Stations[validCount] = new TideReading();
                                    Stations[validCount].date = list.get(0).toString();
                                    Stations[validCount].clock = list.get(1).toString();
                                    Stations[validCount].time = AppUtils.parseTime(att1Val, 
                                        "yyyy-MM-dd HH:mm");

                                    // level keeps the attribute text as received, while height
                                    // holds the rounded value as text; prediction lines print
                                    // height and measurement lines print level.
                                    tideHeight = GeometryUtils.roundTo(AppUtils.parseFloatOrZero(att2Val), 1);
                                    Stations[validCount].level = att2Val;
                                    Stations[validCount].height = Float.toString(tideHeight);
                                    Stations[validCount].isMeasurement = false;

                                    // The type attribute matches case-insensitively; "H" or "L"
                                    // become HIGH or LOW, and anything else, including a missing
                                    // attribute, gives "---".
                                    if (att3Val.compareToIgnoreCase("H") == 0) 
                                    {
                                        Stations[validCount].tideType = "HIGH";
                                    }
                                    else if (att3Val.compareToIgnoreCase("L") == 0) 
                                    {
                                        Stations[validCount].tideType = "LOW";
                                    }
                                    else 
                                    {
                                        Stations[validCount].tideType = "---";
                                    }

                                    validCount++;
                                }
                            }
                        }
                        section1.validCount = validCount;
                    }
                    else failure = "cannot read station data";
                }
            }

            if (TextUtils.isEmpty(failure) == true)
            {
                // Sized the same way as the prediction array, so slots past validCount stay null.
                section2.readings = new TideReading[section2.nodeCount];
                TideReading[] measurements = section2.readings;
                NodeList allItems = observationsDoc.getElementsByTagName("observations");

                if (allItems.getLength() == 1)
                {
                    NodeList subItems = allItems.item(0).getChildNodes();
                    int length = subItems.getLength();

                    if (length != section2.nodeCount)
                    {
                        failure = "cannot read station data";
                    }
                    else
                    {
                        int validCount = 0;
                        for (int i = 0; i < length; i++)
                        {
                            Node item = subItems.item(i);
                            if (item.getNodeName().compareToIgnoreCase("wl") == 0)
                            {
                                NamedNodeMap itemAttributes = item.getAttributes();
                                // Unlike predictions, a "wl" element with any attribute count is
                                // accepted; a missing t or v attribute leaves that value empty.
                                if (itemAttributes != null)
                                {
                                    Node nodeAtt1 = itemAttributes.getNamedItem("t"); // time
                                    Node nodeAtt2 = itemAttributes.getNamedItem("v"); // level

                                    String att1Val = "";
                                    String att2Val = "";
                                    if (nodeAtt1 != null) att1Val = nodeAtt1.getNodeValue();
                                    if (nodeAtt2 != null) att2Val = nodeAtt2.getNodeValue();

                                    list = AppUtils.parseString(' ', att1Val, 2);
                                    measurements[validCount] = new TideReading();
                                    measurements[validCount].date = list.get(0).toString();
                                    measurements[validCount].clock = list.get(1).toString();
                                    measurements[validCount].time = AppUtils.parseTime(att1Val, 
                                        "yyyy-MM-dd HH:mm");

                                    tideHeight = GeometryUtils.roundTo(AppUtils.parseFloatOrZero(att2Val), 1);
                                    measurements[validCount].level = att2Val;
                                    measurements[validCount].height = Float.toString(tideHeight);
                                    // This flag separates observed entries from predictions after
                                    // the merge and drives the listing start and the next-tide
                                    // lookup.
                                    measurements[validCount].isMeasurement = true;

                                    validCount++;
                                }
                            }
                        }
                        section2.validCount = validCount;
                    }
                }
            }

            if (TextUtils.isEmpty(failure) == true)
            {
                // Caps the number of sampled measurements listed in current mode.
                int maxCount = 6;
                int validCount, pos, srcIndex, dstIndex;

                if (currentMode == false)
                {
                    // all predictions plus the last two measurements at most
                    int firstMeasurement = 0;
                    // Only the newest two measurements are merged. With 10 valid measurements,
                    // firstMeasurement is 8 and indices 8 and 9 are copied; with 2 or fewer, all
                    // are copied.
                    int measurementCount = section2.validCount;
                    if (measurementCount > 2)
                    {
                        firstMeasurement = section2.validCount - 2;
                        measurementCount = 2;
                    }
                    validCount = section1.validCount + measurementCount;
                    stations = new TideReading[validCount];
                    pos = 0;

                    for (int i = 0; i < section1.validCount; i++)
                    {
                        stations[pos] = section1.readings[i];
                        pos++;
                    }

                    for (int i = firstMeasurement; i < section2.validCount; i++)
                    {
                        stations[pos] = section2.readings[i];
                        pos++;
                    }

                    // After the sort, measurements sit among the predictions by time; every slot
                    // here is a parsed reading, not null.
                    if (validCount > 1) Arrays.sort(stations, 0, validCount, timeComparator);

                    // start one entry before the first measurement
                    index = 0;
                    // The listing starts one entry before the first measurement. For a sorted list
                    // P,P,M,P,M,P, the first M is at 2, so the listing starts at 1. A measurement
                    // at 0 gives -1, which is clamped to 0; with no measurement, index stays 0 and
                    // everything is listed.
                    for (srcIndex = 0; srcIndex < validCount; srcIndex++)
                    {
                        if (stations[srcIndex].isMeasurement == true) 
                        {
                            index = srcIndex - 1;
                            break;
                        }
                    }
                    if (index < 0) index = 0;

                    additionalInfo = "";
                    for (srcIndex = index; srcIndex < validCount; srcIndex++)
                    {
                        if (stations[srcIndex].isMeasurement == false)
                        {
                            station = stations[srcIndex];
                            // Fixed-width columns: type, rounded height, unit, clock and date,
                            // then eight spaces and the kind. Lines are joined by newlines, with
                            // none after the last.
                            status = String.format("%4s %10s %2s %10s %18s %8s prediction",
                                station.tideType, station.height, "ft", station.clock, 
                                station.date, "        ");
                        }
                        else 
                        {
                            // Marking the measurement's type as dashes also changes the shared
                            // reading, so the next-tide text never takes its type from a
                            // measurement.
                            stations[srcIndex].tideType = "------";
                            station = stations[srcIndex];
                            status = String.format("%4s %10s %2s %10s %18s %8s measurement",
                                station.tideType, station.level, "ft", station.clock, 
                                station.date, "        ");
                        }

                        additionalInfo += status;
                        if (srcIndex < validCount - 1) 
                        {
                            additionalInfo += "\n";
                        }
                    }
                }
                else
                {
                    // Current mode lists no predictions, so the prediction count is cleared.
                    section1.validCount = 0;
                    int nodeCount = section2.validCount;
                    // Up to maxCount entries: 4 measurements give 4, and 25 give 6.
                    validCount = (nodeCount <= maxCount) ? nodeCount : maxCount;
                    stations = new TideReading[validCount];

                    // pick evenly spaced measurements, ending with the latest one
                    int step = (int)Math.floor((double)nodeCount / validCount);
                    int last = validCount - 1;
                    pos = last;

                    for (srcIndex = nodeCount - 1; srcIndex >= 0; srcIndex -= step)
                    {
                        stations[pos] = section2.readings[srcIndex];
                        pos--;
                        if (pos < 0) break;
                    }

                    additionalInfo += "measurements:\n";
                    for (dstIndex = 0; dstIndex < validCount; dstIndex++)
                    {
                        if (stations[dstIndex] != null && stations[dstIndex].isMeasurement == true)
                        {
                            additionalInfo += String.format("%10s %2s %10s %18s",
                                stations[dstIndex].level, "ft", stations[dstIndex].clock, 
                                stations[dstIndex].date);
                            // A newline follows each slot except the last, so the block has no
                            // trailing newline.
                            if (dstIndex < last) additionalInfo += "\n";
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            failure = "cannot read station data";
        }

        // On failure, the table is cleared and the summary keeps the text before the first period.
        // "cannot read station data" has no period, so it is kept whole.
        if (TextUtils.isEmpty(failure) == false)
        {
            int endPos = failure.indexOf('.');
            if (endPos >= 0) tideTimeString = failure.substring(0, endPos);
            else tideTimeString = failure;
            additionalInfo = "";
            result = failure;
        }
        else
        {
            // Starts from the last merged entry; in current mode, that is the latest measurement.
            index = stations.length - 1;
            if (currentMode == false)
            {
                // the next tide follows the last measurement
                int nextIndex = -1;
                for (; index >= 0; index--)
                {
                    if (stations[index].isMeasurement == true)
                    {
                        // Because the merged array is sorted by time, the entry right after the
                        // last measurement is the first prediction still ahead of it. If the last
                        // measurement is the final entry, or there is no measurement, there is no
                        // upcoming tide to show.
                        nextIndex = index + 1;
                        break;
                    }
                }

                // If no measurement exists, or the last one is the final entry, no next tide
                // exists. result keeps its initial error text and lines[2] shows the same error.
                if (nextIndex < 0 || nextIndex >= stations.length)
                {
                    tideTimeString = "";
                    failure = "cannot read station data";
                }
                else if (TextUtils.isEmpty(predictionMessage) == true)
                {
                    status = "next tide: " 
                        + stations[nextIndex].tideType + " at " + stations[nextIndex].clock;
                    tideTimeString = stations[nextIndex].tideType + " tide at " 
                        + stations[nextIndex].clock + "  (" + stations[nextIndex].date + ")";
                    // On success result takes the still empty failure text, so the caller sees an
                    // empty status, and failure is reused to carry the "next tide" line shown in
                    // lines[2].
                    result = failure;
                    failure = status;
                }
                else
                {
                    tideTimeString = "";
                    result = failure;
                    failure = predictionMessage;
                }
            }
            else
            {
                // The summary shows the latest sampled level with its clock and date, e.g. "2.3 ft
                // (14:06, <date>)".
                tideTimeString = stations[index].level + " ft  (" +  stations[index].clock 
                    + ", " + stations[index].date + ")";
                // result becomes the empty failure text, so the run counts as a success; lines[2]
                // shows the service's message explaining why predictions are missing.
                result = failure;
                failure = predictionMessage;
            }
        }

        // The page number is fixed at 1, and the caption pairs it with ChartPickTask's result
        // count, e.g. 3 results give "1/3".
        int pageNo = 1;
        int pageCount = ChartPickTask.count;
        String stationName = TideStation.stations[stationIndex].stationName;
        // The station's tideSummary field receives the display line of the next tide or latest level,
        // or the shortened error.
        TideStation.stations[stationIndex].tideSummary = tideTimeString;

        String pageStr = pageNo + "/" + Integer.toString(pageCount);

        AppState.display.lines[0] = additionalInfo;
        AppState.display.lines[1] = stationName + "  (ID= " + stationId + ")";
        AppState.display.lines[2] = failure;
        AppState.display.header = "";
        AppState.display.caption = pageStr;
        // Marks the display state as filled with a tide station report; the page count matches the
        // caption.
        AppState.display.loaded = true;
        AppState.display.showTideStation = true;
        AppState.display.pageCount = pageCount;

        return result;
    }

    // timeframe: 0 = high/low tides from yesterday to tomorrow, 1 = "&range=1", 2 = "&range=4"
    private static String buildUrl(String product, String station, String datum, 
        String timeZone, int timeframe)
    {
        String result;

        // The product name becomes the "datagetter" query prefix shared by both URL shapes.
        product = "datagetter?&product=" + product;

        String beginDate = "";
        String endDate = "";
        String interval = "";
        String range = "";
        String timeFormat = "yyyyMMdd HH:mm";
        String dateFormat = "yyyyMMdd";

        // Timeframe 0 uses explicit begin and end dates in yyyyMMdd form, one day before and after
        // now, with the high/low interval.
        if (timeframe == 0)
        {
            String nowMMDDYY = AppUtils.formatCurrentTime(timeFormat);
            String yesterday = AppUtils.addDaysFormatted(nowMMDDYY, -1, dateFormat);
            String tomorrow = AppUtils.addDaysFormatted(nowMMDDYY, 1, dateFormat);

            beginDate = "&begin_date=" + yesterday; 
            endDate = "&end_date=" + tomorrow; 
            interval = "&interval=hilo";

            result = "https://tidesandcurrents.noaa.gov/api/" + product + beginDate 
                + endDate + interval 
                + "&station=" + station
                + "&datum=" + datum 
                + "&units=english" 
                + "&time_zone=" + timeZone 
                + "&application=android" 
                + "&format=xml";
        }
        else
        {
            // Maps the timeframe to a range parameter: 1 stays 1, 2 becomes 4, and any other value
            // becomes 0, which omits the range entirely.
            if (timeframe == 1)       timeframe = 1;
            else if (timeframe == 2)  timeframe = 4;
            else timeframe = 0;

            range = (timeframe == 0) ? "" : "&range=" + timeframe;

            result = "https://tidesandcurrents.noaa.gov/api/" + product + range 
                + "&station=" + station
                + "&datum=" + datum 
                + "&units=english" 
                + "&time_zone=" + timeZone 
                + "&application=android" 
                + "&format=xml";
        }

        return result;
    }

    /**
     * Replaces TideStation.stations with one entry per stationV2 element and fills its ID, name,
     * position and metadata. Returns "" on success, or the list error when no such element exists,
     * in which case the existing stations stay untouched.
     */
    public static String parseStationList(Document doc)
    {
        String item1Att1Name = "ID";
        String item1Att2Name = "name";
        String nodeName0 = "stationV2";
        String nodeName;
        NamedNodeMap item1Attributes;
        String result="";

        NodeList items1 = doc.getElementsByTagName(nodeName0);
        int length1 = items1.getLength();

        if (length1 == 0) return "cannot read active station list !";
        // The old stations are cleared only after at least one station element is known to exist.
        if (TideStation.stations != null) TideStation.clearStations(); 
        TideStation.stations = new TideStation[length1];

        // Every slot gets a TideStation, even when its attributes are missing, so the array never
        // has null entries.
        for (int i = 0; i < length1; i++)
        {
            TideStation.stations[i] = new TideStation();
            Node item1 = items1.item(i);
            nodeName = item1.getNodeName();
            String station;

            if (nodeName.compareToIgnoreCase(nodeName0) == 0)
            {
                item1Attributes = item1.getAttributes();
                try
                {
                    Node nodeAtt1 = item1Attributes.getNamedItem(item1Att1Name);
                    Node nodeAtt2 = item1Attributes.getNamedItem(item1Att2Name);

                    if (nodeAtt1 != null)
                    {
                        // The ID attribute goes into stationId and the name attribute into
                        // stationName; buildUrl and the cache file names use stationId.
                        station = nodeAtt1.getNodeValue();  // Station ID
                        TideStation.stations[i].stationId = station;
                    }

                    if (nodeAtt2 != null)
                    {
                        station = nodeAtt2.getNodeValue();  // Station name
                        TideStation.stations[i].stationName = station;
                    }
                }
                catch (Exception e) 
                {
                    TideStation.stations[i].stationId = "";
                }
            }

            // parse all child items
            NodeList items2 = item1.getChildNodes();

            // Child elements are walked for metadataV2, whose location children supply latitude,
            // longitude and state; date_established, shef_id and deployment_designation are also
            // read.
            for (int i2 = 0; i2 < items2.getLength(); i2++)
            {
                Node item2 = items2.item(i2);
                String nodeName2 = item2.getNodeName();
                String item2Text = item2.getNodeValue();

                if (nodeName2.compareToIgnoreCase("metadataV2") == 0)
                {
                    TideStation station2 = TideStation.stations[i];

                    NodeList items2_1 = item2.getChildNodes();

                    for (int i2_1 = 0; i2_1 < items2_1.getLength(); i2_1++)
                    {
                        Node item2_1 = items2_1.item(i2_1);
                        String nodeName2_1 = item2_1.getNodeName();
                        if (nodeName2_1.compareToIgnoreCase("location") == 0)
                        {
                            NodeList items2_2 = item2_1.getChildNodes();

                            for (int i2_2 = 0; i2_2 < items2_2.getLength(); i2_2++)
                            {
                                Node item2_2 = items2_2.item(i2_2);
                                String nodeName2_2 = item2_2.getNodeName();
                                String item2_2Text = AppUtils.getNodeText(item2_2);
                                float location;

                                if (nodeName2_2.compareToIgnoreCase("lat") == 0)   // latitude
                                {
                                    // parseFloatOrZero turns a missing or unparsable coordinate
                                    // into 0.
                                    location = AppUtils.parseFloatOrZero(item2_2Text);
                                    station2.latitude = location;
                                }
                                else if (nodeName2_2.compareToIgnoreCase("long") == 0)  // longitude
                                {
                                    location = AppUtils.parseFloatOrZero(item2_2Text);
                                    station2.longitude = location;
                                }
                                else if (nodeName2_2.compareToIgnoreCase("state") == 0) // state
                                {
                                    station2.state = item2_2Text;
                                }
                            }
                        }
                        else if (nodeName2_1.compareToIgnoreCase("date_established") == 0)
                        {
                            station2.established = AppUtils.getNodeText(item2_1);
                        }
                        else if (nodeName2_1.compareToIgnoreCase("shef_id") == 0) 
                        {
                            station2.shefId = AppUtils.getNodeText(item2_1);
                        }
                        else if (nodeName2_1.compareToIgnoreCase("deployment_designation") == 0)
                        {
                            station2.deploymentDesignation = AppUtils.getNodeText(item2_1);
                        }
                    }
                }
            }
        }

        return result;
    }

    // counts the child nodes of the single element named tagName, or takes the service's error text
    private static void readSection(Document doc, String tagName, Section section)
    {
        // The section is reset first, so values from an earlier call never leak into this one.
        section.validCount = 0;
        section.nodeCount = 0;
        section.message = "";

        NodeList items = doc.getElementsByTagName(tagName);
        int length = items.getLength();

        // Exactly one element means real data: nodeCount counts all its children, text nodes
        // included, and no children counts as an error.
        if (length == 1)
        {
            Node item = items.item(0);
            if (item != null)
            {
                NodeList subItems = item.getChildNodes();
                if (subItems != null)
                {
                    section.nodeCount = subItems.getLength();
                }
            }
            if (section.nodeCount == 0)
            {
                section.message = "cannot read station data";
            }
            return;
        }

        // With no such element, the first "error" element's text becomes the message. If there is
        // none, the message stays empty and nodeCount stays 0.
        if (length == 0)
        {
            NodeList errors = doc.getElementsByTagName("error");
            if (errors.getLength() > 0)
            {
                section.message = AppUtils.getNodeText(errors.item(0));
            }
            return;
        }

        // Two or more matching elements are treated as unreadable.
        section.message = "cannot read station data";
    }

    // --- nested ---

    public static enum RequestType
    {
        NONE(0),
        ALL_REPORTING_STATIONS(1),
        QUERY_TIDES(2);
        
        /**
         * The int compared against the static requestType field.
         */
        public int code;
        RequestType(int code) { this.code = code; }
    }

    /**
     * Per-feed parse state: nodeCount is readSection's child count, validCount is how many
     * readings were filled, and message is an error or service text, empty when the feed looks
     * usable.
     */
    final class Section
    {
        public TideReading[] readings = null;
        public int nodeCount = 0;
        public int validCount = 0;
        public String message = "";
    }

    /**
     * One prediction or measurement. date and clock are the two parts of the time text, time is
     * its parsed value used for sorting, level is the raw value text, and height is the rounded
     * value as text.
     */
    final class TideReading
    {
        public long time;
        public boolean isMeasurement;
        public String date = "";
        public String clock = "";
        public String level = "";
        public String height = "";
        public String tideType = "";
    }
}
