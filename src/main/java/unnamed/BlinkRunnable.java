/*
 * Fades the GPS indicator view in or out on a repeating handler loop. Whether
 * LocationFragment.tickCount changed since the previous run decides the direction, and the run
 * reposts itself until the view, the speedometer or both alive layouts are gone.
 */
package unnamed;

import android.animation.ObjectAnimator;

final class BlinkRunnable
        implements Runnable {
    @Override
    public final void run() {
        if (GpsIndicator.indicatorView == null)
            return;
        if (!GpsSpeedometer.enabled)
            return;
        if (GpsSpeedometer.aliveIndicatorLayout == null && Speedometer.aliveIndicatorLayout == null)
            return;
        if (GpsIndicator.blinkAnimator == null) {
            // The animator is built once per bound view and runs alpha 0 to 1 over 2000 ms.
            // start() fades the view in and reverse() fades it out.
            GpsIndicator.blinkAnimator = ObjectAnimator.ofFloat(GpsIndicator.indicatorView, "alpha", new float[]{0f, 1f});
            GpsIndicator.blinkAnimator.setDuration(2000L);
        }

        GpsIndicator.alpha = GpsIndicator.indicatorView.getAlpha();
        // still fading: check again shortly
        final boolean continueBlink = GpsIndicator.alpha > 0.05f && GpsIndicator.alpha < 0.95f;
        if (continueBlink) {
            if (GpsIndicator.animHandler != null)
                GpsIndicator.animHandler.postDelayed(this, 500L);
            return;
        }
        if (GpsIndicator.blinkAnimator != null) {
            GpsIndicator.blinkAnimator.cancel();
        }
        // An unchanged tick count fades the view in from near 0. A changed one fades it out from
        // near 1. For example, lastTickCount 5, tickCount 6 and alpha 1.0 call reverse().
        final boolean doubleTick = GpsIndicator.lastTickCount == LocationFragment.tickCount;
        GpsIndicator.alpha = GpsIndicator.indicatorView.getAlpha();
        boolean animated = false;

        if (doubleTick) {
            if (GpsIndicator.alpha < 0.1f) {
                GpsIndicator.blinkAnimator.start();
                animated = true;
            }
        } else if (GpsIndicator.alpha > 0.9f) {
            GpsIndicator.blinkAnimator.reverse();
            animated = true;
        }
        // After starting a fade, the next check comes in 1000 ms, mid-fade, so it takes the short
        // 500 ms polling path until the fade settles.
        if (GpsIndicator.animHandler != null)
            GpsIndicator.animHandler.postDelayed(this, animated ? 1000L : GpsIndicator.delayMs);


        // Saved so the next run can tell whether a tick arrived in between.
        GpsIndicator.lastTickCount = LocationFragment.tickCount;
    }
}
