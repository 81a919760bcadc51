/*
 * Background task that fetches buoy station data in one of two modes chosen by the static
 * queryMode before execute. ALL_REPORTING_STATIONS downloads the active-station XML, saves a copy
 * and rebuilds BuoyStation.stations. QUERY_RSS reads one station's latest-observation RSS, reusing
 * a saved copy younger than 30 seconds, and fills AppState.display. A partial wake lock is held
 * from onPreExecute until onPostExecute. onPostExecute reports the outcome, notifies waiters and
 * sets queryMode back to NONE, so each run needs queryMode set again.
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

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class StationDownloader extends AsyncTask<Boolean, Object, Object> {
    /**
     * Holds a QueryMode code; it is compared by code value and read again in onPostExecute, so it
     * must not change while a task runs.
     */
    public static volatile int queryMode = QueryMode.NONE.code;

    /**
     * Static, so the connectivity alert is offered at most once per process, even across many
     * failed queries.
     */
    private static boolean warnedNetwork = false;

    private Context context;
    private PowerManager.WakeLock wakeLock;
    private boolean userRequested = false;

    private final String errorNoList = "cannot read active station/buoy list !";
    private final String errorNoData = "cannot read station data";

    public StationDownloader(final Context context0) {
        context = context0;
    }    // StationDownloader ctor

    /**
     * Replaces BuoyStation.stations with one entry per station element found under the first
     * stations root. It returns "" on success, or the list error when none is found, leaving the
     * old array in place. Missing attributes keep the new object's defaults; an exception while
     * reading a station sets its id to "".
     */
    static public String parseStations(final Document doc) {
        final XPathFactory xpf = XPathFactory.newInstance();
        final XPath path = xpf.newXPath();
        NodeList nodes = null;
        try {
            String expression = "/stations[1]/station";
            nodes = (NodeList) path.compile(expression).evaluate(doc, XPathConstants.NODESET);
            path.reset();    // so that path can be reused
        } catch (final Exception e) {
            ;
        }

        // If the XPath evaluation throws, nodes stays null and no station is found.
        final int mCount = (nodes == null) ? 0 : nodes.getLength();
        if (mCount == 0)
            return "cannot read active station/buoy list !";

        // ----------------------------------
        // reset stations
        if (BuoyStation.stations != null)
            BuoyStation.clearStations();
        // The array is replaced before any entry is filled, so a reader on another thread can meet
        // null entries while the loop runs.
        BuoyStation.stations = new BuoyStation[mCount];

        for (int i = 0; i < mCount; i++) {

            final String nn = nodes.item(i).getNodeValue();   // should be null
            final NamedNodeMap attrs = nodes.item(i).getAttributes();  // station
            final int na = attrs.getLength();
            BuoyStation.stations[i] = new BuoyStation();

            try {
                final Node att0 = attrs.getNamedItem("id");
                final Node att1 = attrs.getNamedItem("lat");
                final Node att2 = attrs.getNamedItem("lon");
                final Node att3 = attrs.getNamedItem("name");
                final Node att4 = attrs.getNamedItem("owner");
                final Node att5 = attrs.getNamedItem("pgm");
                final Node att6 = attrs.getNamedItem("type");

                if (att0 != null)
                    BuoyStation.stations[i].stationId = att0.getNodeValue();  // id
                if (att1 != null)
                    BuoyStation.stations[i].latitude = AppUtils.parseFloatOrZero(att1.getNodeValue());  // lat;
                if (att2 != null)
                    BuoyStation.stations[i].longitude = AppUtils.parseFloatOrZero(att2.getNodeValue());  // lon;
                if (att3 != null)
                    BuoyStation.stations[i].stationName = att3.getNodeValue();  // name;
                if (att4 != null)
                    BuoyStation.stations[i].owner = att4.getNodeValue();  // owner
                if (att5 != null)
                    BuoyStation.stations[i].program = att5.getNodeValue();  // pgm;
                if (att6 != null)
                    BuoyStation.stations[i].stationType = att6.getNodeValue();  // type
            } catch (final Exception e) {
                BuoyStation.stations[i].stationId = "";
            }

        } // for (int i=0; i < mCount; i++)

        return "";
    }    // parseStations

    private String runQuery(final Boolean... params) {
        String queryErr = "";
        // params[0] true marks a user request, which makes the RSS branch do nothing.
        userRequested = params[0];

        try {
            Document doc = null;

            if (queryMode == QueryMode.ALL_REPORTING_STATIONS.code) {
                doc = AppUtils.fetchXmlFeed("https://www.ndbc.noaa.gov/activestations.xml");
                if (doc == null)
                    return "cannot read active station/buoy list !";

                final String inp = AppUtils.documentToString(doc);
                AppUtils.writeTextFile(AppSettings.tempDir, "ndbcstations.xml", inp);
                // The XML is saved before parsing, so a copy exists even when parsing finds no
                // stations.
                queryErr = parseStations(doc);  // returns "" if ok
            } else if (queryMode == QueryMode.QUERY_RSS.code && !userRequested) {
                // place of rss in app
                final String rssDir = AppSettings.tempDir + java.io.File.separator + "ndbcstation";

                final int ist = ChartPickTask.getSelectedIndex();
                final int k = ChartPickTask.results[ist].overlayIndex;
                // The picked result's overlay index selects the station; describe later reads it
                // through buoyStationIndex.
                AppState.display.buoyStationIndex = k;
                final String stationId = BuoyStation.stations[k].stationId;    // station
                final String stationType = BuoyStation.stations[k].stationType;    // station

                boolean localFound = false;
                Document ldoc;
                final String rssUrl = "https://www.ndbc.noaa.gov/data/latest_obs/" + stationId + ".rss";
                final String fn = stationId + ".rss";
                final String pf = rssDir + java.io.File.separator + fn;
                if (AppUtils.fileExists(pf)) {    // exists
                    final File localF = new File(pf);
                    final long lastMod = localF.lastModified();
                    final double delta = (AppUtils.nowMillis() - lastMod) / 1000.0;    // in sec

                    // A copy saved 12 s ago (delta 12.0) is parsed locally; one saved 45 s ago is
                    // fetched again. A fresh copy that fails to parse gives an error without
                    // trying the network.
                    if (delta < 30) {
                        localFound = true;
                        ldoc = AppUtils.parseXmlFile(pf);
                        if (ldoc == null)
                            queryErr = errorNoData;
                        else
                            doc = ldoc;
                    }
                }

                if (!localFound) {
                    doc = AppUtils.fetchXmlFeed(rssUrl);
                    if (doc == null)
                        queryErr = errorNoData;
                    else   // save locally; a failed fetch writes nothing, so a retry fetches again
                        AppUtils.writeTextFile(rssDir, fn, AppUtils.documentToString(doc));
                }

                String nline = "";
                String cap = "";
                if (doc != null) {
                    nline = AppUtils.extractRssDescription(doc);
                    cap = AppUtils.stripHtml(nline);
                }
                // An empty stripped description counts as failure, even after a successful fetch.
                if (TextUtils.isEmpty(cap)) {
                    cap = AppUtils.getStringById(R.string.data_not_read);
                    if (TextUtils.isEmpty(queryErr))
                        queryErr = errorNoData;
                }

                final int pageCount = ChartPickTask.count;
                StringBuilder sb = new StringBuilder();
                // Builds the caption "1/N"; with 3 picked results it reads "1/3".
                sb.append(pageCount);
                final String qline = BuoyStation.stations[k].stationName;
                sb.insert(0, "1/");

                // lines[0] holds the plain text and header the raw HTML description; describe
                // shows header, or lines[0] when header is empty, above the station fields.
                AppState.display.lines[0] = cap;
                AppState.display.lines[1] = qline + "  (ID = " + stationId + ", type = " + stationType + ")";
                AppState.display.lines[2] = "";
                AppState.display.header = nline;
                AppState.display.caption = sb.toString();
                AppState.display.loaded = true;
                AppState.display.showBuoyStation = true;
                AppState.display.pageCount = pageCount;
            }    // queryMode
        } catch (final Exception e) {
            // Any exception in either mode, the list download included, reports the station-data
            // error.
            queryErr = errorNoData;
        }

        return queryErr;
    }

    @Override
    protected final Object doInBackground(Boolean[] params) {
        return this.runQuery(params);
    }

    @Override
    protected final void onPostExecute(final Object pobj) {
        final String queryErr = (String) pobj;

        // onPreExecute always runs first and sets wakeLock, so it is present here.
        wakeLock.release();

        if (TextUtils.isEmpty(queryErr)) {
            if (StationDownloader.queryMode == QueryMode.ALL_REPORTING_STATIONS.code) {
                final String rs = "" + BuoyStation.stations.length + " " + AppUtils.getStringById(R.string.active_stations_downloaded);
                Toast.makeText(context, rs, Toast.LENGTH_LONG).show();
            } else if (StationDownloader.queryMode == QueryMode.QUERY_RSS.code) {
            }
        } else {    // station query error
            if ((!warnedNetwork)) {
                warnedNetwork = true;
                if (!AppUtils.isNetworkConnected(main1_activity.appContext))
                    AppUtils.showAlertById(R.string.check_internet_connection);
            }
            // The error goes to lines[1], the line that otherwise holds the station name and ID.
            AppState.display.lines[1] = queryErr;
        }    // query error

        // Runs whether the query succeeded or not, so waiters are always woken.
        if (StationDownloader.queryMode == QueryMode.ALL_REPORTING_STATIONS.code) {
            ChartCatalogManager.resetStates();
            main1_activity.signalWaiters();

        } else if (StationDownloader.queryMode == QueryMode.QUERY_RSS.code) {
            if (!userRequested) {
                if (MainMapFragment.infoPopup != null)
                    MainMapFragment.infoPopup.reload();
                ChartCatalogManager.resetStates();
                main1_activity.signalWaiters();
            }
            ChartPickTask.reset();
        }

        // Cleared last, after the branches above have read the mode.
        queryMode = QueryMode.NONE.code;
    }    // onPostExecute

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
    }

    //----------------------------------------
    public enum QueryMode {
        /**
         * Codes are what queryMode stores and compares.
         */
        NONE(0), ALL_REPORTING_STATIONS(1), QUERY_RSS(2);
        public int code;

        QueryMode(int layerCode) {
            this.code = layerCode;
        }
    }

}    // class StationDownloader
