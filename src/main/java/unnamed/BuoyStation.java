/*
 * Keeps the app-wide array of buoy stations in step with an on/off setting. loadStations(false)
 * empties the array through clearStations and wakes waiting threads. loadStations(true) with no
 * array fills it from a cached ndbcstations.xml in the temp directory. When that file is missing,
 * it starts a background StationDownloader, unless the device is offline; in that case the buoy
 * option is switched off and an alert is shown. Instances only carry per-station fields for the
 * parser to fill.
 */
package unnamed;

import android.os.AsyncTask;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

import java.io.File;

import org.w3c.dom.Document;

//===============================================================================================
public final class BuoyStation {


    //===============================================================================================
    public  String stationId = "";
    public  float latitude = 0;
    public  float longitude = 0;
    public  String stationName = "";
    public  String owner = "";
    public  String program = "";
    public  String stationType = "";
    /**
     * Shared across threads, hence volatile; null means no station data is loaded, and both
     * branches of loadStations test it before acting.
     */
    public static volatile BuoyStation[] stations = null;

    //===============================================================================================
    public static void clearStations() {

        if(stations == null)
            return;

        // Slots are cleared one by one before the array reference itself is dropped, and System.gc
        // only requests a collection.
        for(int i = 0; i < stations.length; i++)
            stations[i] = null;

        stations = null;
        System.gc(); }

    //===============================================================================================
    public static void loadStations(boolean enable) {

        //  Clear stations if not enabled
        if(enable == false) {

            // Disabling when nothing is loaded does nothing, not even a signal to waiters.
            if(stations != null) {

                //  Kill buoy station array
                clearStations();
                main1_activity.signalWaiters();
                return; } }

        //  Start buoy station processing if enable on and no data
        else {
            if(stations == null) {
                String xmlFileName = AppSettings.tempDir + File.separator + "ndbcstations.xml";
                if (AppUtils.fileExists(xmlFileName)) {

                    //  load local station file
                    Document itemDoc = AppUtils.parseXmlFile(xmlFileName);
                    // A cached file that fails to parse still reaches the return below, so no
                    // download is tried in that case.
                    if (itemDoc != null) {
                        new StationDownloader(main1_activity.appContext);
                        StationDownloader.parseStations(itemDoc);
                        ChartCatalogManager.resetStates();
                        main1_activity.signalWaiters(); }

                    return; }

                if (AppUtils.isNetworkConnected(main1_activity.appContext) == false) {

                    //  May not have an Internet connection
                    main1_activity.showBuoyStations = false;
                    if(MapOptionsPopup.buoyCheckBox != null)
                        MapOptionsPopup.buoyCheckBox.setChecked(false);
                    AppUtils.showAlertById(R.string.not_online);
                    return; }

                //  Get all reporting stations
                if(StationDownloader.queryMode == StationDownloader.QueryMode.NONE.code) {
                    // Only starts when no query is pending, so a second enable while queryMode
                    // holds another code launches nothing; the thread-pool executor lets this task
                    // run alongside other AsyncTasks.
                    StationDownloader sd = new StationDownloader(main1_activity.appContext);
                    StationDownloader.queryMode = StationDownloader.QueryMode.ALL_REPORTING_STATIONS.code;
                    sd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
                    return; } } }
    }

    //===============================================================================================
    public BuoyStation() { }

}
//===============================================================================================
