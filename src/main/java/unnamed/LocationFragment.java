/*
 * Starts fused location updates once the device's location settings allow high-accuracy positions,
 * and holds the latest position in static fields that the map and speedometer code read. The
 * constructor resets per-session state, starts a connecting animation on the GPS status icon,
 * builds a one-second high-accuracy request and starts an asynchronous settings check. When that
 * check reports location as usable and present, a LocationUpdateCallback is registered. When it
 * fails with status 6, a resolution is attempted once. The callback writes each accepted position
 * into the statics and calls stopAnimation after the first one. stopUpdates stops the animation,
 * resets the values and removes the callback. restartLocationTask and cancelTask manage the single
 * heading task held in ChartView.panAnimateTask.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;
import com.google.android.gms.location.LocationRequest;

/**
 * Manages GPS location updates and speedometer display.
 */
public final class LocationFragment extends Fragment {
    /**
     * Assigned at the end of the constructor. It stays null if building the request throws or
     * client creation fails, and then nothing is registered or removed.
     */
    private FusedLocationClient locationClient = null;
    /**
     * Kept so stopUpdates removes the same callback that was registered.
     */
    private LocationResultCallback locationCallback = null;
    /**
     * Set true when the settings check passes and false by stopUpdates.
     */
    private boolean active = false;

    private AnimationDrawable gpsAnimation = null;

    /**
     * These values are written by LocationUpdateCallback and read from other threads, hence
     * volatile. -99999 marks that no value has arrived yet, and resetValues puts most of them back
     * to it.
     */
    public static volatile boolean hasFix = false;
    public static volatile float lastBearing = -99999, lastAccuracy = -99999;
    public static volatile float previousAccuracy = 0;
    public static volatile float lastSpeed = -99999, displaySpeed = -99999;
    public static volatile double lastLongitude = -99999, lastLatitude = -99999;
    public static volatile double prevLongitude = -99999, prevLatitude = -99999;
    /**
     * Metres between the stored position and the newest one, as computed by the callback.
     */
    public static volatile double distance = 0;
    /**
     * timeDelta is the gap in milliseconds between stored positions (Location.getTime values);
     * lastFixTime is the time of the last stored one.
     */
    public static volatile long timeDelta = 0, lastFixTime = 0;
    /**
     * Counts location callbacks. The alive needle turns 6 degrees per tick, and the count goes
     * back to 0 after reaching 60.
     */
    public static volatile int tickCount = 0;
    /**
     * While set, new positions neither restart the heading task nor signal waiters. stopAnimation
     * clears the flag and restarts the task once.
     */
    public static volatile boolean needsRestart;

    /**
     * Cleared by each constructor and set by the callback at the first stored position, so the
     * connecting animation is stopped only once per session.
     */
    static boolean firstFixDone;
    private static long lastUpdateTime = 0, lastRequestTime = 0;
    static int updateCount = 0;
    private static double distanceThreshold;
    private static boolean pendingStart = false;

    private LocationRequest locationRequest;
    private Context context;
    public static int gpsState = 0;

    /**
     * Compared with AppSettings.mapOrientation. Any value above DEFAULT makes each stored position
     * restart the heading task instead of signalling waiters.
     */
    public enum MapOrientation {
        DEFAULT(0),
        MAP_ORIENTATION_UP(1),
        COURSE_UP(2);

        public int value;

        MapOrientation(int value) {
            this.value = value;
        }
    }

    /**
     * Matched against AppSettings.speedometerUnit to pick the factor that converts m/s for
     * display.
     */
    public enum SpeedUnit {
        MPH(0),
        KPH(1),
        KNOTS(2);

        public int value;

        SpeedUnit(int value) {
            this.value = value;
        }
    }

    /**
     * Static and set before the resolution starts; nothing here clears it, so the resolution
     * dialog is attempted at most once per process.
     */
    public static boolean errorDialogShown = false;
    public static boolean pendingRetry = false;

    public LocationFragment(Context context) {
        // The Google-maps GPS tip appears only when its own help has not been seen, the basemap is
        // shown and the other help has not been seen. The flag is set first so the tip shows once.
        if (!AppSettings.helpFirstTimeGpsGoogle &&
                MapSwitches.basemapShown &&
                !AppSettings.helpFirstTimeOther) {
            AppSettings.helpFirstTimeOther = true;
            Spanned msg = Html.fromHtml(AppUtils.getStringById(R.string.gps_not_for_googlemaps));
            new TipDialog(msg, TipDialog.TipType.GPS_NOT_FOR_GOOGLE.tipId);
        }

        firstFixDone = false;
        lastUpdateTime = 0;
        lastRequestTime = 0;
        updateCount = 0;
        distanceThreshold = 3.0;
        pendingStart = false;
        gpsState = 0;

        if (gpsAnimation == null || !gpsAnimation.isRunning()) {
            Activity activity = MainMapFragment.activity;
            ImageView iv = (ImageView) activity.findViewById(R.id.status_gps1);

            // Without the status icon the animation field stays null, and stopAnimation then
            // returns at once.
            if (iv == null) {
                gpsAnimation = null;
            } else {
                iv.setBackgroundResource(R.drawable.animation_gps_is_connecting);
                gpsAnimation = (AnimationDrawable) iv.getBackground();
                gpsAnimation.start();
            }
        }

        this.context = context;

        try {
            locationRequest = new LocationRequest();
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
            LocationRequest.checkInterval();
            // Interval is 1000 ms. The derived fastest interval (1000 / 6.0, cast to 166 ms) is
            // then overwritten by the explicit 1000 ms below, so both end at one second.
            locationRequest.interval = 1000L;

            if (!locationRequest.explicitFastestInterval) {
                locationRequest.fastestInterval = (long) (locationRequest.interval / 6.0);
            }

            LocationRequest.checkInterval();
            locationRequest.explicitFastestInterval = true;
            locationRequest.fastestInterval = 1000L;

            SettingsRequest.Builder builder = new SettingsRequest.Builder();
            if (locationRequest != null) {
                builder.requests.add(locationRequest);
            }

            // The settings request wraps this single location request; alwaysShow and needBle keep
            // the builder's defaults.
            SettingsRequest settingsRequest = new SettingsRequest(builder.requests, builder.alwaysShow,
                    builder.needBle, null);
            ApiWrapper baseClient = LocationApis.getApiClient(context);

            // The pending settings check becomes a Task, so the listener below runs later, after
            // the constructor has gone on to create locationClient.
            Task<SettingsResponse> settingsTask = ResultTasks.toTask(LocationApis.settingsApi.checkSettings(
                    baseClient.client,
                    settingsRequest), new SettingsResponse());

            settingsTask.addCompletionListener(new CompletionListener<SettingsResponse>() {
                @Override
                public final void onComplete(Task<SettingsResponse> task) {
                    try {
                        ResultResponse response = task.getResult(ApiResultException.class);
                        if (response != null) {
                            SettingsResult state = (SettingsResult) response.result;
                            SettingsStates settings = state.states;
                            // Both usable and present must hold before updates are requested;
                            // otherwise the listener does nothing.
                            if (settings.usable && settings.present) {
                                active = true;
                                try {
                                    LocationUpdateCallback callback = new LocationUpdateCallback(LocationFragment.this);
                                    locationCallback = callback;

                                    // Registration is skipped if locationClient is still null when
                                    // the check completes, because the client is assigned only
                                    // after the check is started.
                                    if (locationClient != null && callback != null) {
                                        FusedLocationClient c = locationClient;
                                        LocationRequest req = locationRequest;
                                        Looper loop = Looper.myLooper();
                                        RequestWrapper wrappedRequest = RequestWrapper.wrap(req);

                                        // This branch is entered only when the current thread has
                                        // no looper. Re-reading Looper.myLooper() gives null
                                        // again, so checkArgument receives false. Any exception it
                                        // raises is swallowed by the catch below, leaving updates
                                        // unregistered.
                                        if (loop == null) {
                                            boolean b;
                                            if (Looper.myLooper() != null) {
                                                b = true;
                                            } else {
                                                b = false;
                                            }
                                            Preconditions.checkArgument(b, "Can't create handler inside thread that has not called Looper.prepare()");
                                            loop = Looper.myLooper();
                                        }

                                        String cbName = LocationResultCallback.class.getSimpleName();
                                        Preconditions.checkNotNull(callback, "Listener must not be null");
                                        Preconditions.checkNotNull(loop, "Looper must not be null");
                                        Preconditions.checkNotNull(cbName, "Listener type must not be null");
                                        // The holder ties the callback to the looper and a type
                                        // name. The register call and an unregister call keyed by
                                        // holder.key are passed to the client together.
                                        ListenerHolder holder = new ListenerHolder(loop, callback, cbName);
                                        c.registerListener(new RegisterUpdatesCall(holder, wrappedRequest, holder),
                                                new UnregisterUpdatesCall(c, holder.key));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }

                    } catch (ApiResultException exception) {
                        int status = exception.getStatusCode();
                        // Only status 6 starts a resolution, and only once. A cast or send failure
                        // is swallowed, and updates then stay unrequested.
                        if (status == 6 && !errorDialogShown) {
                            errorDialogShown = true;
                            try {
                                ResolvableException resolvable = (ResolvableException) exception;
                                resolvable.startResolution(MainMapFragment.activity);
                            } catch (IntentSender.SendIntentException e) {
                            } catch (ClassCastException e) {
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            // If building or checking the request throws, the client is never created, so
            // stopUpdates later has nothing to remove.
            locationClient = null;
            return;
        }

        try {
            locationClient = LocationApis.getLocationClient(context);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any running heading task, then polls until ChartView.panAnimateTask becomes null,
     * marking the animation as interrupted on each pass. It gives up after 2 seconds; if the old
     * task is still set then, no new task starts. Otherwise it starts a HeadingAnimateTask on the
     * thread pool from the last position, with latitude converted to Mercator Y, plus lastBearing
     * and startFlag. The callback passes 1 and stopAnimation passes 0.
     */
    public static void restartLocationTask(int startFlag) {
        double longitude = lastLongitude;
        double latitude = lastLatitude;
        latitude = MercatorRenderer.toMercatorY(latitude);

        if (ChartView.panAnimateTask != null) {
            long waitStart = System.nanoTime();
            try {
                ChartView.panAnimateTask.cancel(true);
            } catch (Exception e) {
            }

            while (ChartView.panAnimateTask != null) {
                main1_activity.busyWait(0.01);
                ChartView.animationInterrupted = true;
                // Nanoseconds divided by 1E9 give seconds; for example 2.1E9 ns gives 2.1 s and
                // ends the wait.
                double elapsed = (System.nanoTime() - waitStart) / 1E9;
                if (elapsed > 2.0) break;
            }
        }

        if (ChartView.panAnimateTask == null) {
            try {
                ChartView.panAnimateTask = new HeadingAnimateTask(longitude, latitude, lastBearing, startFlag);
                ChartView.panAnimateTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        0.0, 0.0);
            } catch (Exception e) {
            }
        }
    }

    public static void clearState() {
    }

    /**
     * Only requests cancellation, without waiting for the task to clear as restartLocationTask
     * does.
     */
    public static void cancelTask() {
        if (ChartView.panAnimateTask != null) {
            try {
                ChartView.panAnimateTask.cancel(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the shared values to their no-data state and parks the dials at rest: the speed
     * needle at 28°, the accuracy needles at 330°, the alive needles at 180° and the compass at
     * 0°. Resetting tickCount makes the alive needle restart from 180°.
     */
    private static void resetValues() {
        hasFix = false;
        lastBearing = -99999.0f;
        lastAccuracy = -99.0f;
        previousAccuracy = 0;
        lastSpeed = -99999.0f;
        displaySpeed = -99999.0f;
        lastLongitude = -99999.0;
        lastLatitude = -99999.0;
        prevLongitude = -99999.0;
        prevLatitude = -99999.0;
        distance = 0;
        tickCount = 0;

        if (GpsSpeedometer.enabled) {
            if (GpsSpeedometer.needleLayout != null) {
                GpsSpeedometer.needleLayout.setRotation(28.0f);
            }
            if (GpsSpeedometer.accuracyNeedleLayout != null) {
                GpsSpeedometer.accuracyNeedleLayout.setRotation(330.0f);
            }
            if (GpsSpeedometer.aliveNeedleLayout != null) {
                GpsSpeedometer.aliveNeedleLayout.setRotation(180.0f);
            }
            if (GpsSpeedometer.compassLayout != null) {
                GpsSpeedometer.compassLayout.setRotation(0.0f);
            }

            GpsSpeedometer.setCoordinates(999.999, 999.999);

            if (Speedometer.accuracyNeedleLayout != null) {
                Speedometer.accuracyNeedleLayout.setRotation(330.0f);
            }
            if (Speedometer.aliveNeedleLayout != null) {
                Speedometer.aliveNeedleLayout.setRotation(180.0f);
            }
        }
    }

    final void stopAnimation() {
        // Returns early when no animation is running, so the icon is cleared and a pending restart
        // runs only once per animation.
        if (gpsAnimation == null) {
            return;
        }

        AnimationDrawable anim = gpsAnimation;
        anim.stop();
        gpsAnimation = null;

        Activity activity = MainMapFragment.activity;
        ImageView iv = (ImageView) activity.findViewById(R.id.status_gps1);
        if (iv == null) {
            return;
        }

        iv.setBackgroundResource(0);

        // A restart requested while waiting for the first position is carried out here with flag
        // 0, after the flag is cleared.
        if (needsRestart) {
            needsRestart = false;
            restartLocationTask(0);
        }
    }

    public final void stopUpdates() {
        // The animation stops before the values reset. The callback is removed only when both the
        // client and the callback exist, and any failure is swallowed.
        stopAnimation();
        resetValues();
        active = false;

        try {
            if (locationClient != null && locationCallback != null) {
                locationClient.removeUpdates(locationCallback);
            }
        } catch (Exception e) {
        }
    }
}
