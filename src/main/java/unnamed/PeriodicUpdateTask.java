/*
 * Runs a background loop until cancelled. Whenever more than a second has passed since the last
 * pass, it restarts the timer and adds the elapsed time to a running total. It then calls
 * LocationFragment.clearState five times, with main1_activity.busyWait(1.0) between calls.
 * onPreExecute starts the timer, seeds LocationFragment's last position from gpsLat and gpsLon,
 * and sets pendingRetry.
 */
package unnamed;

import android.os.AsyncTask;

import com.welvanix.android.chart57app.main1_activity;

public final class PeriodicUpdateTask extends AsyncTask {

    //===============================================================================================
    private double      gpsLat = 0;
    private double      gpsLon = 0;
    private long        start = 0;
    @Override
    protected Object doInBackground(Object[] params) {

        double      total_seconds = 0;

        int         update = -1;

        while(true) {
            double elapseSeconds = ((System.nanoTime() - start ) / 1000000000.0);
            if (elapseSeconds > 1.0) {
                start = System.nanoTime();
                total_seconds += elapseSeconds;
                update++;

                // update cycles through 0 to 3, and each value runs the same five-call loop.
                int res = update % 4;
                if (res == 0) {
                    for(int k=1; k <=5; k++) {
                        LocationFragment.clearState();
                        main1_activity.busyWait(1.0); }
                } else {
                    if (res == 1) {
                        for(int k=1; k <=5; k++) {
                            LocationFragment.clearState();
                            main1_activity.busyWait(1.0); }
                    } else {
                        if (res == 2) {
                            for(int k=1; k <=5; k++) {
                                LocationFragment.clearState();
                                main1_activity.busyWait(1.0); }
                        } else {
                            if (res == 3) {
                                for(int k=1; k <=5; k++) {
                                    LocationFragment.clearState();
                                    main1_activity.busyWait(1.0); } } } } }

                String test = "zztestGPSTask: total_seconds = "+total_seconds+"  res = "+res; }

            // Cancellation is checked only between passes, so a cancel during the clearing loop
            // takes effect after that loop finishes.
            if(isCancelled())
                break; }

        return -1; }

    //===============================================================================================
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        start = System.nanoTime();
        LocationFragment.lastLongitude = gpsLon;
        LocationFragment.lastLatitude = gpsLat;
        LocationFragment.pendingRetry = true; }

    //===============================================================================================
    @Override
    protected void onCancelled() { }

    //===============================================================================================
    @Override
    protected void onPostExecute(Object result) { }
}
