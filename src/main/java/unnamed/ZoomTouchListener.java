/*
 * Lets the user drag and pinch-zoom a view while keeping its scale and position in a shared
 * ViewState. One-finger moves add to a scroll distance and reposition the view through
 * MainMapFragment.positionView. Two-finger moves turn the change in finger spacing into a scale
 * change, clamp it to 0.4–2.5, cap it so the view fits the visible height, then keep the view in
 * bounds. After each change, savedX and savedY are recomputed as the scaled view's top-left
 * corner. animateToFit animates a view to the centre of the screen at a fit-to-screen scale and
 * lets ZoomAnimatorListener record the result.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

public final class ZoomTouchListener implements View.OnTouchListener {
    private ViewState scaleTarget;
    float screenWidth, screenHeight;
    /**
     * pinchDistance is the finger spacing multiplied by the scale at the last pinch step, and
     * serves as the baseline for the next move.
     */
    private double downX, downY, pinchDistance;
    private double pivotX, pivotY;
    private float scrollDistance = 0;
    /**
     * When firstTouch or firstPinch is true, the next event of that kind only records start
     * points. A non-move event sets the flag back.
     */
    private boolean firstTouch, firstPinch, zoomed;

    /**
     * Scale change per pixel of spacing change, before the further factor of 0.4 × current scale.
     */
    private final double friction = 0.004;
    int tapTimeout = 250;

    public ZoomTouchListener(ViewState target) {
        screenWidth = AppState.screenWidth;
        screenHeight = AppState.screenHeight * 0.80f;
        scaleTarget = target;
        downX = downY = 0;
        pinchDistance = 0;
        pivotX = pivotY = 0;
        firstTouch = true;
        firstPinch = true;
        zoomed = false;
        scrollDistance = 0;
    }

    /**
     * Returns the left edge of the view scaled about its centre: x + w/2·(1 − s). For width 200, x
     * 50 and scale 2 this gives 50 + 100 − 200 = −50.
     */
    public static float computeX(View v, float scaleFactor) {
        float centerX = v.getWidth() * 0.5f;
        return v.getX() + centerX - centerX * scaleFactor;
    }

    /**
     * Returns the bottom edge scaled about the centre: y + h/2·(1 + s).
     */
    public static float computeBottom(View v, float scaleFactor) {
        float pivotY = v.getHeight() * 0.5f;
        return v.getY() + pivotY + pivotY * scaleFactor;
    }

    public static float computeY(View v, float scaleFactor) {
        float pivotY = v.getHeight() * 0.5f;
        return v.getY() + pivotY - pivotY * scaleFactor;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        double screenX = event.getRawX();
        double screenY = event.getRawY();
        double x0 = event.getX(0);
        double y0 = event.getY(0);
        double x1 = 0, y1 = 0;

        // A new touch brings the view and the map controls forward, records the start point and
        // ends handling of this event.
        if (action == MotionEvent.ACTION_DOWN) {
            v.bringToFront();
            MainMapFragment.bringControlsToFront();

            downX = x0;
            downY = y0;
            pinchDistance = 0;
            return true;
        }

        // On lift, zoomed and the scroll distance reset. The single-pointer branch then sees a
        // non-move action and sets firstTouch.
        if (action == MotionEvent.ACTION_UP) {
            zoomed = false;
            scrollDistance = 0;
        } else if (pointerCount > 1) {
            x1 = event.getX(1);
            y1 = event.getY(1);
        }

        if (pointerCount == 1) {
            if (firstTouch) {
                downX = x0;
                downY = y0;
                firstTouch = false;
            } else {
                if (action == MotionEvent.ACTION_MOVE) {
                    // downX and downY stay fixed during a drag, so each move adds the whole offset
                    // from the start, times the scale. The total passing 100 marks the gesture as
                    // zoomed.
                    float dx = Math.abs((float) x0 - (float) downX);
                    float dy = Math.abs((float) y0 - (float) downY);
                    float d = dx + dy;
                    d *= scaleTarget.scale;
                    scrollDistance += d;

                    if (scrollDistance > 0.01f) {
                        if (scrollDistance > 100.0f) {
                            zoomed = true;
                        } else {
                            zoomed = false;
                        }
                        MainMapFragment.positionView(v, (float) screenX, (float) screenY, (float) downX, (float) downY, scaleTarget.scale, true, true);
                        scaleTarget.x = v.getX();
                        scaleTarget.y = v.getY();
                        scaleTarget.savedX = computeX(v, scaleTarget.scale);
                        scaleTarget.savedY = computeY(v, scaleTarget.scale);
                    }
                } else {
                    firstTouch = true;
                }
            }
        } else if (pointerCount == 2) {
            // A second finger re-arms firstTouch so that returning to one finger records a fresh
            // start point.
            firstTouch = true;
            zoomed = true;

            if (firstPinch) {
                downX = x0;
                downY = y0;
                double dxx1 = x0 - x1;
                double dyy1 = y0 - y1;
                pinchDistance = scaleTarget.scale * Math.sqrt(dxx1 * dxx1 + dyy1 * dyy1);
                firstPinch = false;
            } else {
                if (action == MotionEvent.ACTION_MOVE) {
                    double dxx1 = x0 - x1;
                    double dyy1 = y0 - y1;
                    // For example, at scale 1 a spacing growth of 50 px gives a change of 50 ×
                    // 0.004 = 0.2, and a target of 1 + 0.2 × 0.4 = 1.08. Steps are proportional to
                    // the current scale.
                    double d = scaleTarget.scale * Math.sqrt(dxx1 * dxx1 + dyy1 * dyy1);
                    double picDistance = d - pinchDistance;
                    double change = picDistance * friction;
                    double target = scaleTarget.scale + change * (scaleTarget.scale * 0.4);

                    if (target > 0.4 && target < 2.5) {
                    } else {
                        // Values at or below 0.4 become 0.4, and values at or above 2.5 become
                        // 2.5.
                        target = target <= 0.4 ? 0.4 : 2.5;
                    }

                    float height = MainMapFragment.getVisibleHeight();
                    float bottom = ZoomTouchListener.computeBottom(v, (float) target);
                    float top = ZoomTouchListener.computeY(v, (float) target);

                    // If the scaled view would overflow both the top and the visible bottom, the
                    // scale is capped at the smaller ratio of the centre's distance to each edge
                    // over half the view height. For example, with h 1000, y 0 and visible height
                    // 800, the ratios are 1 and 0.6, so a target of 1.5 drops to 0.6. The cap only
                    // lowers the target.
                    if (top < 0.0f &&
                            bottom > height) {
                        float bottomFit = (float) (((v.getHeight() * 0.5f + v.getY()) - 0) / (v.getHeight() * 0.5f));
                        float topFit = (height - (v.getHeight() * 0.5f + v.getY())) / (v.getHeight() * 0.5f);
                        double fit = bottomFit < topFit ? bottomFit : topFit;
                        if (!(fit > target)) {
                            target = fit;
                        }
                    }

                    scaleTarget.scale = (float) target;
                    v.setScaleX(scaleTarget.scale);
                    v.setScaleY(scaleTarget.scale);
                    // After scaling, the view is kept in bounds before its corner is saved. The
                    // start point and spacing are then rebased so the next move measures from
                    // here.
                    MainMapFragment.keepViewInBounds(v, scaleTarget.scale, true);
                    scaleTarget.savedX = computeX(v, scaleTarget.scale);
                    scaleTarget.savedY = computeY(v, scaleTarget.scale);
                    downX = x0;
                    downY = y0;
                    pinchDistance = scaleTarget.scale * Math.sqrt(dxx1 * dxx1 + dyy1 * dyy1);
                } else {
                    // A non-move two-finger event, such as a finger going down or up, makes the
                    // next pinch event record a new baseline.
                    firstPinch = true;
                }
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Centres the view in the screen width and visible height at the smaller of the height and
     * width ratios. For a 1000×2000 view, a 1080 px wide screen and a visible height of 1600, the
     * ratios are 1.08 and 0.8, so the scale is 0.8. If the view is already within 0.01 of that
     * scale and not at 1, the target becomes 1, so repeated calls toggle between fit and 1. A fit
     * below 0.1 also becomes 1.
     */
    public static void animateToFit(View v, ViewState viewState) {
        float viewHeight = MainMapFragment.getVisibleHeight();
        float bitmapCenterY = v.getHeight() * 0.5f;
        float bitmapCenterX = v.getWidth() * 0.5f;

        float targetX = (float) (AppState.screenWidth * 0.5) - bitmapCenterX;
        float targetY = (float) (viewHeight * 0.5) - bitmapCenterY;

        float bitmapWidth = v.getWidth();
        float bitmapHeight = v.getHeight();
        float scaleH = viewHeight / bitmapHeight;
        float scaleW = AppState.screenWidth / bitmapWidth;
        float targetScale = scaleH < scaleW ? scaleH : scaleW;

        float diff = Math.abs(targetScale - viewState.scale);
        if (diff < 0.01f) {
            if (Math.abs(viewState.scale - 1.0f) > 0.01f) {
                targetScale = 1.0f;
            }
        }

        if (targetScale < 0.1f) {
            targetScale = 1.0f;
        }

        ValueAnimator translateX = ObjectAnimator.ofFloat(v, "x", targetX);
        ValueAnimator translateY = ObjectAnimator.ofFloat(v, "y", targetY);
        translateX.setDuration(200);
        translateY.setDuration(200);

        ValueAnimator scaleX = ObjectAnimator.ofFloat(v, "scaleX", targetScale);
        ValueAnimator scaleY = ObjectAnimator.ofFloat(v, "scaleY", targetScale);
        scaleX.setDuration(200);
        scaleY.setDuration(200);

        // Only scaleY carries the listener. All four animators share the 200 ms duration and are
        // started together.
        scaleY.addListener(new ZoomAnimatorListener(viewState, targetScale, v));

        translateX.start();
        translateY.start();
        scaleX.start();
        scaleY.start();
    }
}
