/*
 * Holds the shared static state for the GPS indicator blink and builds main-looper handlers that
 * turn messages into UI actions and chart loads. initHandlers must run before startBlink, because
 * startBlink posts BlinkRunnable only when animHandler and blinkRunnable exist. startBlink binds
 * the indicator view once and schedules the loop, which then reads and updates these fields.
 * stopBlink removes the callback and clears the animator and view, so a later startBlink can bind
 * again.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

public final class GpsIndicator {
    static Handler animHandler;
    private static Runnable blinkRunnable;
    /**
     * Wait before the next blink check when no fade was started. It is volatile so a value written
     * by setDelay on another thread is seen by the loop.
     */
    static volatile long delayMs;
    static ImageView indicatorView;
    static ValueAnimator blinkAnimator;
    static float alpha;
    /**
     * Tick count seen at the previous BlinkRunnable run. Zero after stopBlink.
     */
    static int lastTickCount;


    public static volatile Handler uiHandler, visibilityHandler, refreshHandler, fetchHandler, syncHandler, textHandler;

    /**
     * Every handler uses the main looper, so each handleMessage runs on the UI thread and may
     * touch views.
     */
    protected static void initHandlers() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what is used directly as the image level of the file-load indicator.
                MainMapFragment.fileLoadIndicator.setImageLevel(msg.what);
            }
        };
        visibilityHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only 0 (hide) and 1 (show) act; any other value is ignored.
                if (msg.what == 0) {
                    MainMapFragment.setOverlayVisible(false);
                } else if (msg.what == 1) {
                    MainMapFragment.setOverlayVisible(true);
                }
            }
        };
        refreshHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                MainMapFragment.cyclePageMode();
            }
        };
        fetchHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // While a load task runs, the request is dropped, not queued. msg.what is the
                // chart index into chartStates and the catalog.
                if (!ChartLoadTask.running) {
                    // The chart is marked as loading before the task is created.
                    ChartCatalogManager.chartStates[msg.what] = (byte) RecordParser.LoadState.IS_LOADING.code;
                    final String name = ChartCatalogManager.catalogChartName(msg.what);
                    ChartLoadTask.mode = ChartLoadTask.LoadMode.READ_DYNAMIC.code;
                    new ChartLoadTask(main1_activity.appContext).execute(new String[]{"/" + name + "/"});
                }
            }
        };
        syncHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                GoogleMapFragment.animateToCurrent();
            }
        };
        animHandler = new IndicatorHandler(Looper.getMainLooper());
        blinkRunnable = new BlinkRunnable();
        textHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what picks the popup layer. The bundle carries normal output under "o" and
                // error text under "e".
                final int layerIndex = msg.what;
                final String text = msg.getData().getString("o");
                final String error = msg.getData().getString("e");
                // For example, o="abc" and e="" append "abc" with mode 0, while e="fail" appends
                // "fail" with mode 1. When both are empty, a single newline is appended with mode
                // 0.
                final boolean fallback = TextUtils.isEmpty(text) && TextUtils.isEmpty(error);
                // an error text wins over the normal output
                final String in = fallback ? "\n" : (TextUtils.isEmpty(error) ? text : error);
                final int mode = TextUtils.isEmpty(error) ? 0 : 1;
                // Any exception from the append, such as a layer index out of range, is discarded.
                try {
                    MainMapFragment.popupLayers[layerIndex].appendOutput(in, mode);
                } catch (final Exception e) {
                }
            }
        };
    }


    public static void startBlink(long delay) {
        // A non-null indicatorView means the loop is already bound, so repeated calls do not post
        // a second runnable.
        if (!AppSettings.gpsReceptionCheck)
            return;
        if (!GpsSpeedometer.enabled)
            return;
        if (indicatorView != null)
            return;
        try {
            // Style 0 takes the indicator from the round speedometer layout, any other style from
            // the square one. If lookup throws, indicatorView stays null and nothing is posted.
            indicatorView = AppSettings.speedometerStyle == 0 ? (ImageView) GpsSpeedometer.aliveIndicatorLayout.findViewById(R.id.gps_alive_indicator) : (ImageView) Speedometer.aliveIndicatorLayout.findViewById(R.id.gps_alive_indicatorSQR);
            delayMs = delay;
            if (GpsIndicator.animHandler != null && GpsIndicator.blinkRunnable != null)
                GpsIndicator.animHandler.postDelayed(GpsIndicator.blinkRunnable, delayMs);
        } catch (final Exception e) {
        }
    }

    /**
     * Safe to call repeatedly: every step tolerates null state.
     */
    public static void stopBlink() {
        try {
            if (GpsIndicator.animHandler != null)
                GpsIndicator.animHandler.removeCallbacks(GpsIndicator.blinkRunnable);
        } catch (final Exception e) {
        }
        // Resetting lastTickCount makes the next comparison with the tick count start fresh.
        lastTickCount = 0;
        // Cancelling, reversing and then ending jumps the animation to the end of reversed
        // playback, the start of the 0-to-1 fade.
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
            blinkAnimator.reverse();
            blinkAnimator.end();
        }
        // Clearing both lets the next startBlink bind a fresh view, and the first run then builds
        // a new animator for it.
        blinkAnimator = null;
        indicatorView = null;
    }

    /**
     * Affects only reposts after runs that started no fade.
     */
    public static void setDelay(final long del) {
        delayMs = del;
    }
}
