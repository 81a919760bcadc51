/*
 * Builds and drives a GPS speedometer overlay whose views, touch state and settings copies are all
 * held in static fields. setupViews finds the overlay's child layouts in a ViewGroup and draws the
 * face, compass and alive ring into 512x512 bitmaps. It then sets up the needles and text labels,
 * fixes the z-order and installs a drag and pinch listener. attach and setGpsVisible pick between
 * this overlay and the Speedometer class by AppSettings.speedometerStyle. Hiding clears the
 * references with reset, and showing rebuilds them when speedometerLayout is null. The public
 * setters and the two angle conversions act on whatever views the last setupViews stored, and the
 * text setters do nothing before it has run.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

/**
 * Static-only holder: there is no instance state, so only one overlay can be live at a time and
 * every method works on the same fields.
 */
public final class GpsSpeedometer
{
    /**
     * Read only by attach, which does nothing while this is false; setGpsVisible builds the views
     * without checking it.
     */
    public static volatile boolean enabled = false;
    /**
     * Root of the overlay that the touch listener moves and scales. setGpsVisible treats null as
     * "not built yet" and runs setupViews, and reset sets it back to null.
     */
    public static RelativeLayout speedometerLayout;
    // Views
    public static RelativeLayout needleLayout;
    /**
     * setNeedleImage tells the three needles apart by comparing against these ImageView fields by
     * identity, so they must be assigned before it is called.
     */
    private static ImageView needleView;
    public static RelativeLayout aliveNeedleLayout;
    private static ImageView aliveNeedleView;
    public static RelativeLayout accuracyNeedleLayout;
    private static ImageView accuracyNeedleView;
    /**
     * Set by setupAccuracyLabel and only used for the final z-order in setupViews.
     */
    private static RelativeLayout accuracyLabelLayout;
    /**
     * drawSpeedFace compares each label's parent against this layout to decide whether a label
     * must be created again, so it has to be set before the face is drawn.
     */
    private static RelativeLayout faceLayout;
    private static RelativeLayout speedLabelLayout;
    public static RelativeLayout compassLayout;
    public static RelativeLayout aliveIndicatorLayout;
    // Coordinates etc
    private static RelativeLayout bearingLayout;
    private static RelativeLayout coordLatLayout;
    private static RelativeLayout coordLonLayout;
    /**
     * Null until setupCoordinates runs and again after reset; setCoordinates checks both text
     * fields before writing.
     */
    private static TextView latText;
    private static TextView lonText;
    private static TextView bearingText;
    // Touch drag and pinch state
    public static float scale = 1.0f;
    /**
     * Anchor for drags and pinches in the view's own coordinates from getX(0)/getY(0).
     * positionView receives it together with the raw screen position.
     */
    private static double lastTouchX = 0.0;
    private static double lastTouchY = 0.0;
    /**
     * Finger spread at the previous pinch event, already multiplied by scale, so each move
     * compares like with like.
     */
    private static double pinchDistance = 0.0;
    /**
     * True means the next one-finger event only records an anchor instead of moving the view. Any
     * non-move event and any two-finger event set it back to true.
     */
    private static boolean singleTouchStart = true;
    /**
     * Same role for pinches: true makes the next two-finger event record a spread instead of
     * scaling. Only a non-move event with two pointers re-arms it.
     */
    private static boolean pinchStart = true;
    // Speed range 10/20/50
    public static volatile int speedRange = 10;
    // Face color scheme
    private static int colorMode;
    // Labels to redraw when changing speed range; only speed labels change with range
    private static TextView[] speedLabels = new TextView[11];
    // Small dial labels
    private static TextView[] degreeLabels = new TextView[7];
    /**
     * Like the face label arrays, entries live across reset and are rebuilt only when their parent
     * is no longer the current compassLayout.
     */
    private static TextView[] compassLabels = new TextView[8];

    /**
     * Maps a speed onto a 300-degree sweep that starts at 30 degrees. With range 20 and speed 10
     * it gives 300*10/20 + 30 = 180, the top of the dial. Speeds beyond the range give angles past
     * 330, because nothing clamps the result, and any speedRange other than 10, 20 or 50 returns
     * 0.
     */
    public static float speedToDialAngle(float speed)
    {
        if (speedRange == 10) {
            return ( (300.0f * speed) / 10.0f) + 30.0f;
        } else if (speedRange == 20) {
            return ( (300.0f * speed) / 20.0f) + 30.0f;
        } else if (speedRange == 50) {
            return ( (300.0f * speed) / 50.0f) + 30.0f;
        }
        return 0.0f;
    }
    /**
     * Drops every view reference and the drag and pinch flags, but keeps scale, speedRange,
     * colorMode and the label arrays. A later setupViews therefore reuses the user's zoom.
     */
    private static void reset()
    {
        speedometerLayout = null;
        needleLayout = null;
        needleView = null;
        aliveNeedleLayout = null;
        aliveNeedleView = null;
        accuracyNeedleLayout = null;
        accuracyNeedleView = null;
        accuracyLabelLayout = null;
        faceLayout = null;
        speedLabelLayout = null;
        compassLayout = null;
        aliveIndicatorLayout = null;
        bearingLayout = null;
        coordLatLayout = null;
        coordLonLayout = null;
        latText = null;
        lonText = null;
        bearingText = null;
        lastTouchX = 0.0;
        lastTouchY = 0.0;
        pinchDistance = 0.0;
        singleTouchStart = true;
        pinchStart = true;
    }
    /**
     * Longitude comes first in the argument list. Both values are rounded to 5 decimals by
     * GeometryUtils.roundTo before display.
     */
    public static void setCoordinates(double longitude, double latitude)
    {
        if (latText != null && lonText != null) {
            float fLat = GeometryUtils.roundTo(latitude, 5);
            float fLon = GeometryUtils.roundTo(longitude, 5);
            // A latitude above 90 or a longitude above 180 prints four dashes. That differs from
            // the three dashes setupCoordinates writes before any update arrives.
            if (fLat > 90.0f) {
                latText.setText("----");
            } else {
                latText.setText(Float.toString(fLat) + (char)0x00b0 + " ");
            }
            if (fLon > 180.0f) {
                lonText.setText("----");
            } else {
                lonText.setText(Float.toString(fLon) + (char)0x00b0 + " ");
            }
        }
    }
    /**
     * Rounds to 2 decimals and appends " cog". It is a no-op until setupBearing has stored
     * bearingText.
     */
    public static void setBearingText(float bearingDegree)
    {
        if (bearingText == null) {
            return;
        }
        float degree = (float)bearingDegree;
        degree = GeometryUtils.roundTo(degree, 2);
        bearingText.setText(Float.toString(degree) + (char)0x00b0 + " cog");
    }
    /**
     * Style 0 builds this class's overlay and style 1 hands the ViewGroup to
     * Speedometer.setupSpeedometer. Any other style does nothing.
     */
    public static void attach(ViewGroup vg)
    {
        if (!enabled) {
            return;
        }
        // Every exception is swallowed here. If vg lacks one of the looked-up ids, setupViews
        // stops part way with only some fields set and nothing is reported.
        try {
            if (AppSettings.speedometerStyle == 0) {
                setupViews(vg);
            } else if (AppSettings.speedometerStyle == 1) {
                Speedometer.setupSpeedometer(vg);
            }
        } catch(Exception e) { }
    }
    /**
     * Wraps one drawable in a StateListDrawable under an empty state set, which matches every view
     * state, so the image shows regardless of state. The main and accuracy needles share one image
     * and the alive needle uses another.
     */
    private static void setNeedleImage(ImageView v)
    {
        Resources res = main1_activity.appContext.getResources();
        StateListDrawable drawable = new StateListDrawable();
        if (v == needleView) {
            drawable.addState(new int[] { }, res.getDrawable(R.drawable.gps_needle_red, null));
        } else if (v == accuracyNeedleView) {
            drawable.addState(new int[] { }, res.getDrawable(R.drawable.gps_needle_red, null));
        } else if (v == aliveNeedleView) {
            drawable.addState(new int[] { }, res.getDrawable(R.drawable.gps_needle_red2, null));
        }
        v.setImageDrawable(drawable);
    }
    /**
     * The range is passed in rather than read from speedRange; setupViews passes speedRange so the
     * labels match speedToDialAngle. faceLayout must already be set, because new labels are added
     * to it.
     */
    private static void drawSpeedFace(ImageView v, int range)
    {
        // Renders the speed face into a 512x512 bitmap centred at (256,256). It also sets
        // colorMode, which the labels set up later in setupViews read for their colours, so it has
        // to run before them.
        Bitmap bm = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        // Centre of the 512x512 bitmap, (256,256); the main face circle, ticks and small dial are
        // placed from it.
        double dCx = 0.5 * (double)bm.getWidth();
        double dCy = 0.5 * (double)bm.getHeight();

        // Face color depends on the color setting
        int col;
        // colorMode 0 is the only light scheme: every later text and tick colour check treats 0 as
        // black-on-light and any other value as white-on-dark.
        if (AppSettings.speedometerColor == 0) {
            colorMode = 0;
            col = 0xffeeeeee;
        } else if (AppSettings.speedometerColor == 1) {
            colorMode = 1;
            col = 0xff000000;
        } else if (AppSettings.speedometerColor == 2) {
            colorMode = 2;
            col = 0xff10103d;
        } else if (AppSettings.speedometerColor == 3) {
            colorMode = 3;
            col = 0xff4d0019;
        } else {
            colorMode = AppSettings.speedometerColor;
            col = 0xffeeeeee;
        }

        // The gradient is centred near the bottom edge (y = 0.95*512, about 486) with radius 360.
        // Grey shows at the bottom and the face colour takes over toward the top, where points lie
        // more than 360 away and are clamped to the end colour.
        paint.setShader(new RadialGradient((float)dCx, (float)(0.95 * (double)bm.getHeight()), 360.0f, 0xaa777777, col, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float)dCx, (float)(0.5 * (double)bm.getHeight()), 210.0f, paint);
        paint.setShader(null);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        canvas.drawCircle((float)dCx, (float)(0.5 * (double)bm.getHeight()), 210.0f, paint);
        // Draw circle with marks
        double rotationAngle1 = 0.0;
        int i = 0;
        paint.setStrokeWidth(1.0f);
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.FILL);
        // Eleven labels at 30, 60 ... 330 degrees hold the values 0..10 times the range step (1, 2
        // or 5). With range 50, i=10 gives "50" at 330 degrees, which matches speedToDialAngle(50).
        for (i=0; i<11; i++) {
            // Angles run 30, 60 ... 330, the same positions speedToDialAngle gives for 0 up to the
            // full range.
            rotationAngle1 += 30.0;
            double cosAngle = Math.cos((Math.PI / 180.0f) * rotationAngle1);
            double sinAngle = Math.sin((Math.PI / 180.0f) * rotationAngle1);
            double rWidth = 160.0;
            String str = "";
            if (range == 10) {
                str = Integer.toString(i);
            } else if (range == 20) {
                str = Integer.toString(2 * i);
            } else if (range == 50) {
                str = Integer.toString(5 * i);
            } else {
                str = Integer.toString((int)rotationAngle1);
            }
            // With x = -r*sin and y = r*cos, angle 0 points straight down and angles grow
            // clockwise on screen. 30 degrees gives (-80, 138.6), lower left, and 180 gives (0,
            // -160), the top.
            double rX = -rWidth * sinAngle;
            double rY = rWidth * cosAngle;
            // The TextViews are kept in static arrays and created and placed once per faceLayout.
            // Later redraws on the same layout only recolour and relabel them.
            if (speedLabels[i] == null || speedLabels[i].getParent() != faceLayout) {
                final float textSize = 18.0f;
                TextView tv = new TextView(main1_activity.appContext);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                speedLabels[i] = tv;
                speedLabels[i].setLayoutParams(params);
                speedLabels[i].setTextSize(textSize);
                speedLabels[i].setTypeface(Typeface.SERIF);
                faceLayout.addView(speedLabels[i]);
                // Labels sit at 0.8 of the 160 offset, inside the tick ring at 192..208, and 5
                // pixels higher.
                speedLabels[i].setX((float)(0.80 * rX));
                speedLabels[i].setY((float)(0.80 * rY - 5.0));
            }
            if (colorMode == 0) {
                speedLabels[i].setTextColor(0xff000000);
            } else {
                speedLabels[i].setTextColor(0xffffffff);
            }
            speedLabels[i].setText(str);
        }
        if (colorMode == 0) {
            paint.setColor(0xff000000);
        } else {
            paint.setColor(0xffffffff);
        }
        // Starts at 24 so the first increment lands on 30. The break at 330 stops the loop after
        // 51 ticks, one every 6 degrees, although the loop allows 60.
        rotationAngle1 = 18.0 + 6.0;
        for (i=0; i<60; i++) {
            rotationAngle1 += 6.0;
            if (rotationAngle1 > 330.0) {
                break;
            }
            double cosAngle = Math.cos((Math.PI / 180.0f) * rotationAngle1);
            double sinAngle = Math.sin((Math.PI / 180.0f) * rotationAngle1);
            double rWidth = 160.0;
            double rX1 = -rWidth * sinAngle;
            double rY1 = rWidth * cosAngle;
            double dLen = 1.25;
            int angleDegree = (int)rotationAngle1;
            // Ticks on multiples of 30 reach 1.3*160 = 208 instead of 200, so the long ticks line
            // up with the eleven labels.
            if (angleDegree % 30 == 0) {
                dLen = 1.3;
            }
            double x1 = dCx + 1.2 * rX1;
            double y1 = dCy + 1.2 * rY1;
            double x2 = dCx + dLen * rX1;
            double y2 = dCy + dLen * rY1;
            // Mark at 180 degrees is drawn thicker
            if (rotationAngle1 == 180.0) {
                paint.setStrokeWidth(4.0f);
            } else {
                paint.setStrokeWidth(1.0f);
            }
            canvas.drawLine((float)x1, (float)y1, (float)x2, (float)y2, paint);
        }

        // Draw small dial
        double smallDialRadius = 38.0;
        // The small dial's centre sits this far above the face centre, at about y = 199 in the
        // bitmap.
        double smallDialDist = 56.94999888539314;
        double smallDialCx = dCx;
        double smallDialCy = dCy + -smallDialDist;
        Path clipPath = new Path();
        clipPath.addCircle((float)smallDialCx, (float)smallDialCy, (float)smallDialRadius, Path.Direction.CW);
        // DIFFERENCE clipping excludes the inner circle of radius 38 from everything drawn
        // afterwards. The filled sectors of radius 60 therefore become a ring between 38 and 60,
        // and the clip stays for the rest of the method.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        paint.setColor(0xff00ff00);
        double smallDialRadius2 = 60.0;
        RectF smallDialRect = new RectF();
        smallDialRect.set((float)(smallDialCx - smallDialRadius2), (float)(smallDialCy - smallDialRadius2), (float)(smallDialCx + smallDialRadius2), (float)(smallDialCy + smallDialRadius2));
        // Android arc angles start at 3 o'clock and run clockwise. Green covers 135..180, yellow
        // 180..270 and grey 270..405, a 270-degree ring open at the bottom.
        canvas.drawArc(smallDialRect, 135.0f, 45.0f, true, paint);
        paint.setColor(0xffffff00);
        canvas.drawArc(smallDialRect, 180.0f, 90.0f, true, paint);
        paint.setColor(0xffa0a0a0);
        canvas.drawArc(smallDialRect, 270.0f, 135.0f, true, paint);
        paint.setShader(null);

        // Draw border around small gauges
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        // Outer border at radius 60 and inner border at 38, both over the same 270-degree span as
        // the sectors.
        canvas.drawArc(smallDialRect, 135.0f, 270.0f, false, paint);
        smallDialRect.set((float)(smallDialCx - smallDialRadius), (float)(smallDialCy - smallDialRadius), (float)(smallDialCx + smallDialRadius), (float)(smallDialCy + smallDialRadius));
        canvas.drawArc(smallDialRect, 135.0f, 270.0f, false, paint);

        // Draw small dial marks
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff000000);
        rotationAngle1 = 0.0;
        // Marks at 45..315 in the face's down-is-zero convention equal arc angles 135..405, so the
        // seven marks span the ring exactly. Labelled 0..60 in steps of 10, green covers 0..10,
        // yellow 10..30 and grey 30..60, the same units accuracyToNeedleAngle uses.
        for (i=0; i<7; i++) {
            rotationAngle1 += 45.0;
            double cosAngle = Math.cos((Math.PI / 180.0f) * rotationAngle1);
            double sinAngle = Math.sin((Math.PI / 180.0f) * rotationAngle1);
            double rWidth = 70.0;
            double rX = -rWidth * sinAngle;
            double rY = rWidth * cosAngle;
            double rX1 = -smallDialRadius * sinAngle;
            double rY1 = smallDialRadius * cosAngle;
            double rX2 = -smallDialRadius2 * sinAngle;
            double rY2 = smallDialRadius2 * cosAngle;
            // The x term uses dCx, which equals smallDialCx because the dial is only shifted
            // vertically.
            double sx1 = dCx + rX1;
            double sx2 = dCx + rX2;
            double sy1 = smallDialCy + rY1;
            double sy2 = smallDialCy + rY2;
            canvas.drawLine((float)sx1, (float)sy1, (float)sx2, (float)sy2, paint);
            // Small dial labels
            String str = Integer.toString(i * 10);
            if (degreeLabels[i] == null || degreeLabels[i].getParent() != faceLayout) {
                final float textSize = 8.0f;
                TextView tv = new TextView(main1_activity.appContext);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                degreeLabels[i] = tv;
                degreeLabels[i].setLayoutParams(params);
                degreeLabels[i].setTextSize(textSize);
                degreeLabels[i].setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                faceLayout.addView(degreeLabels[i]);
                degreeLabels[i].setX((float)(0.85 * rX));
                // Label offset is 0.85*70 = 59.5 along the mark direction, moved up by
                // smallDialDist and back down 12.
                degreeLabels[i].setY((float)(0.85 * rY - smallDialDist + 12.0));
            }
            if (colorMode == 0) {
                degreeLabels[i].setTextColor(0xff000000);
            } else {
                degreeLabels[i].setTextColor(0xffffffff);
            }
            degreeLabels[i].setText(str);
        }
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        if (colorMode == 0) {
            paint.setColor(0xff000000);
        } else {
            paint.setColor(0xffffffff);
        }
        // A ring of radius 30 centred at (337.5, 306.5) in the bitmap, drawn in the text colour of
        // the scheme.
        canvas.drawCircle((float)(dCx + 81.5), (float)(dCx + 50.5), 30.0f, paint);

        // Draw label box
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffaaaaaa);
        // Grey rounded box spanning 205..305 by 365..440 below the centre, filled first and then
        // outlined in black.
        canvas.drawRoundRect(205.0f, 365.0f, 305.0f, 440.0f, 5.0f, 5.0f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(0xff000000);
        canvas.drawRoundRect(205.0f, 365.0f, 305.0f, 440.0f, 5.0f, 5.0f, paint);
        v.setImageBitmap(bm);
    }
    /**
     * Style 0 handles the built-in overlay and style 1 passes the flag to Speedometer.setVisible;
     * other styles do nothing.
     */
    public static void setGpsVisible(boolean visibility)
    {
        if (AppSettings.speedometerStyle == 0) {
            if (visibility) {
                // Views are rebuilt only when reset left speedometerLayout null, and any exception
                // from the build is swallowed.
                if (speedometerLayout == null) {
                    try {
                        setupViews(main1_activity.rootLayout);
                    } catch (Exception e) { }
                }
                // Visibility is switched on the outer overlay view found by id, not on
                // speedometerLayout. MainMapFragment.bringControlsToFront is called after every
                // change.
                View overlay = main1_activity.rootLayout.findViewById(R.id.main_layout1_gps_speedometer);
                if (overlay != null) {
                    overlay.bringToFront();
                    overlay.setVisibility(View.VISIBLE);
                    MainMapFragment.bringControlsToFront();
                }
                // Blink the alive indicator when reception checking is on
                if (AppSettings.gpsReceptionCheck) {
                    GpsIndicator.startBlink(AppSettings.gpsAliveCheckDelay);
                }
            } else {
                GpsIndicator.stopBlink();
                View overlay = main1_activity.rootLayout.findViewById(R.id.main_layout1_gps_speedometer);
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                    MainMapFragment.bringControlsToFront();
                }
                // Clearing the references here is what makes the next show call setupViews again
                // from scratch.
                reset();
            }
        } else if (AppSettings.speedometerStyle == 1) {
            Speedometer.setVisible(visibility);
        }
    }
    /**
     * Uses a separate 45..340 scale in which 60 units cover 270 degrees. For example, an accuracy of
     * 20 gives 45+90 = 135. Negative results are raised to 0, and the result is capped at 340.
     */
    public static float accuracyToNeedleAngle(float accuracy)
    {
        // The 45..315 span for 0..60 matches the small dial's marks. The 340 cap lies past the 60
        // mark, so values above about 64 all give 340.
        float f = 45.0f + (accuracy * 270.0f) / 60.0f;
        if (f < 0.0f) f = 0.0f;
        if (f > 340.0f) {
            f = 340.0f;
        }
        return f;
    }
    /**
     * Requires vg to contain every layout and view id below; each lookup is cast and used
     * directly. The first call, reset, drops references from any earlier build.
     */
    private static void setupViews(ViewGroup vg)
    {
        reset();
        speedometerLayout = (RelativeLayout)vg.findViewById(R.id.layout__gps_speedometer_assy);
        // Speedometer face
        faceLayout = (RelativeLayout)vg.findViewById(R.id.layout__gps_speedometer_face);
        ImageView faceView = (ImageView)faceLayout.findViewById(R.id.gps_speedometer_face);
        // Copies the range setting into speedRange before the face is drawn, so speedToDialAngle and the
        // labels agree.
        speedRange = AppSettings.speedometerRange;
        // Must come before updateSpeedLabel and setupAccuracyLabel, which read the colorMode this
        // sets.
        drawSpeedFace(faceView, speedRange);
        // Bearing compass
        compassLayout = (RelativeLayout)vg.findViewById(R.id.layout__gps_bearing_compass);
        ImageView compassView = (ImageView)compassLayout.findViewById(R.id.gps_bearing_compass);
        // compassLayout is assigned first because drawCompass adds its labels to it. Rotating
        // compassLayout then turns the ring image and the labels together.
        drawCompass(compassView);
        compassLayout.setRotation(0.0f);
        // Bearing compass / GPS alive blink indicator
        aliveIndicatorLayout = (RelativeLayout)vg.findViewById(R.id.layout__gps_alive_indicator);
        ImageView aliveIndicatorView = (ImageView)aliveIndicatorLayout.findViewById(R.id.gps_alive_indicator);
        drawAliveIndicator(aliveIndicatorView);
        aliveIndicatorView.setAlpha(0.0f);  // start with hidden indicator
        // Speedometer needle
        needleLayout = (RelativeLayout)vg.findViewById(R.id.layout__gps_speedometer_needle);
        needleView = (ImageView)needleLayout.findViewById(R.id.gps_speedometer_needle);
        setNeedleImage(needleView);
        // 30 degrees is the zero-speed position from speedToDialAngle.
        needleLayout.setRotation(30.0f);
        // Small accuracy indicator
        accuracyNeedleLayout = (RelativeLayout)vg.findViewById(R.id.layout__gps_speedometer_needleAccuracy);
        accuracyNeedleView = (ImageView)accuracyNeedleLayout.findViewById(R.id.gps_speedometer_needleAccuracy);
        setNeedleImage(accuracyNeedleView);
        accuracyNeedleLayout.setTranslationY(-44.0f);
        accuracyNeedleLayout.setRotation(330.0f);
        accuracyNeedleLayout.setScaleX(0.33f);
        accuracyNeedleLayout.setScaleY(0.33f);
        // Small alive indicator
        aliveNeedleLayout = (RelativeLayout)vg.findViewById(R.id.layout__gps_alive_needle);
        aliveNeedleView = (ImageView)aliveNeedleLayout.findViewById(R.id.gps_alive_needle);
        setNeedleImage(aliveNeedleView);
        aliveNeedleLayout.setTranslationX(64.0f);
        aliveNeedleLayout.setTranslationY(40.0f);
        aliveNeedleLayout.setRotation(180.0f);
        aliveNeedleLayout.setScaleX(0.2f);
        aliveNeedleLayout.setScaleY(0.2f);
        // Speed label
        updateSpeedLabel(vg);
        // Accuracy label
        setupAccuracyLabel(vg);
        // Bearing
        setupBearing(vg);
        // Coordinate labels
        setupCoordinates(vg);
        // Set Z-order
        compassLayout.bringToFront();
        faceLayout.bringToFront();
        speedLabelLayout.bringToFront();
        accuracyLabelLayout.bringToFront();
        coordLatLayout.bringToFront();
        coordLonLayout.bringToFront();
        bearingLayout.bringToFront();
        accuracyNeedleLayout.bringToFront();
        aliveNeedleLayout.bringToFront();
        needleLayout.bringToFront();
        aliveIndicatorLayout.bringToFront();
        // Add scale/move
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int actionCode = action & MotionEvent.ACTION_MASK;
                int pointerCount = event.getPointerCount();
                double x = event.getRawX();
                double y = event.getRawY();
                double x1 = event.getX(0);
                double y1 = event.getY(0);
                double x2 = 0.0;
                double y2 = 0.0;
                // Second finger
                if (actionCode != MotionEvent.ACTION_UP) {
                    if (pointerCount > 1) {
                        x2 = event.getX(1);
                        y2 = event.getY(1);
                    }
                }
                // Move view when there's only one finger on the screen
                if (pointerCount == 1) {
                    // The first one-finger event, usually ACTION_DOWN, only records the anchor.
                    // Later ACTION_MOVE events move the layout from the raw screen point relative
                    // to that anchor.
                    if (singleTouchStart == true) {
                        // Remember the start point of the one-finger move
                        lastTouchX = x1;
                        lastTouchY = y1;
                        singleTouchStart = false;
                    } else {
                        // Continue old one-finger move if indeed moving
                        if (actionCode == MotionEvent.ACTION_MOVE) {
                            MainMapFragment.positionView(GpsSpeedometer.speedometerLayout, (float)x, (float)y, (float)lastTouchX, (float)lastTouchY, scale, true, false);
                        } else {
                            singleTouchStart = true;
                        }
                    }
                } else if (pointerCount == 2) {     // Two-finger pinch handling
                    // Forces a new drag anchor when a pinch drops to one finger; the old anchor
                    // came from the pinch's first pointer.
                    singleTouchStart = true;
                    if (pinchStart == true) {       // Reset pinch/two-finger params when it should start (again)
                        lastTouchX = x1;
                        lastTouchY = y1;
                        double xd = (x1 - x2);
                        double yd = (y1 - y2);
                        // getX/getY are in the view's own coordinates, which shrink as the view
                        // scales, so multiplying by scale approximates the on-screen spread.
                        pinchDistance = scale * Math.sqrt(xd*xd + yd*yd);
                        pinchStart = false;
                    } else {
                        // Pinch has started; we're on a move; calculate pointer distance
                        if (actionCode == MotionEvent.ACTION_MOVE) {
                            double xd = (x1 - x2);
                            double yd = (y1 - y2);
                            double newPinchDistance = scale * Math.sqrt(xd*xd + yd*yd);
                            double deltaPinchDistance = newPinchDistance - pinchDistance;
                            // Incremental scale change from the change in finger spread
                            double xScale = deltaPinchDistance * 0.004 * (scale * 0.4);
                            double newScale = scale + xScale;
                            // Limit scale factor low and high values
                            double newScaleFinal;
                            if (newScale > 0.4f && newScale < 4.0) {
                                newScaleFinal = newScale;
                            }
                            else if (newScale <= 0.4f) {
                                newScaleFinal = 0.4f;
                            } else {
                                newScaleFinal = 4.0;
                            }
                            scale = (float)newScaleFinal;
                            speedometerLayout.setScaleX(scale);
                            speedometerLayout.setScaleY(scale);
                            // Called after the new scale is applied, so
                            // MainMapFragment.keepViewInBounds works from the enlarged or shrunk
                            // size.
                            MainMapFragment.keepViewInBounds(speedometerLayout, scale, false);
                            // Update last coordinates for reuse
                            lastTouchX = x1;
                            lastTouchY = y1;
                            pinchDistance = newPinchDistance;
                        } else {
                            // Not moving; pinch on start
                            pinchStart = true;
                        }
                    }
                }
                return true;
            }
        };
        speedometerLayout.setOnTouchListener(onTouchListener);
        // Applies the scale that reset left untouched, so a rebuilt overlay keeps the previous
        // zoom.
        speedometerLayout.setScaleX(scale);
        speedometerLayout.setScaleY(scale);
    }
    /**
     * Draws a translucent white ring of radius 215 with eight labels and 72 ticks. The labels are
     * real TextViews added to compassLayout, not pixels in the bitmap.
     */
    private static void drawCompass(ImageView v)
    {
        Bitmap bm = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        double dCx = 0.5 * (double)bm.getWidth();
        paint.setStrokeWidth(10.0f);
        paint.setColor(0x55ffffff);
        canvas.drawCircle((float)dCx, (float)(0.5 * (double)bm.getWidth()), 215.0f, paint);
        // Starting at 135 makes the first label's angle 180, which points up in the -sin/cos
        // convention. "0" sits at the top and 45, 90 ... follow clockwise.
        double rotationAngle = 180.0 - 45.0;
        for (int i=0; i<8; i++) {
            rotationAngle += 45.0;
            // The modulo wraps 360 back to 0, so later labels get angles 0..135 instead of 360 and
            // above.
            rotationAngle = rotationAngle % 360.0;
            double cosAngle = Math.cos((Math.PI / 180.0f) * rotationAngle);
            double sinAngle = Math.sin((Math.PI / 180.0f) * rotationAngle);
            double rWidth = 230.0;
            double rX = -rWidth * sinAngle;
            double rY = rWidth * cosAngle;
            String str = "";
            str = Integer.toString(i * 45);
            if (compassLabels[i] == null || compassLabels[i].getParent() != compassLayout) {
                final float textSize = 12.0f;
                TextView tv = new TextView(main1_activity.appContext);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                compassLabels[i] = tv;
                compassLabels[i].setLayoutParams(params);
                compassLabels[i].setTextColor(0xff000000);
                compassLabels[i].setTextSize(textSize);
                compassLabels[i].setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                compassLayout.addView(compassLabels[i]);
                // Rotating each label by 180 plus its angle turns the text to face the matching
                // ring direction; "0" at 180 degrees gets 360, upright.
                compassLabels[i].setRotation((float)(180.0 + rotationAngle));
                compassLabels[i].setX((float)(0.80 * rX));
                compassLabels[i].setY((float)(0.80 * rY));
            }
            compassLabels[i].setText(str);
        }
        paint.setStrokeWidth(2.0f);
        paint.setColor(0xff000000);
        double rA = 0.0;
        for (int i=0; i<72; i++) {
            rA += 5.0;
            double a = rA;
            double cosAngle = Math.cos((Math.PI / 180.0f) * a);
            double sinAngle = Math.sin((Math.PI / 180.0f) * a);
            int angle = (int)a;
            // Ticks every 5 degrees from 210 to 220; those on multiples of 45 are thicker and fall
            // on the label directions.
            if (angle % 45 == 0) {
                paint.setStrokeWidth(4.0f);
            } else {
                paint.setStrokeWidth(2.0f);
            }
            canvas.drawLine((float)(dCx + (210.0 * -sinAngle)), (float)(0.5 * (double)bm.getHeight() + (210.0 * cosAngle) + 0.0), (float)(dCx + (220.0 * -sinAngle)), (float)(0.5 * (double)bm.getHeight() + (220.0 * cosAngle) + 0.0), paint);
        }
        v.setImageBitmap(bm);
    }
    /**
     * A red ring of radius 215 stroke 10, the same size as the compass ring on an equal-size
     * bitmap. setupViews starts it at alpha 0.
     */
    private static void drawAliveIndicator(ImageView v)
    {
        Bitmap bm = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10.0f);
        paint.setColor(0xffff0000);
        canvas.drawCircle((float)(0.5 * (double)bm.getWidth()), (float)(0.5 * (double)bm.getHeight()), 215.0f, paint);
        v.setImageBitmap(bm);
    }
    /**
     * Must run after drawSpeedFace because it reads colorMode. The "m" unit label is placed at a
     * fixed position.
     */
    private static void setupAccuracyLabel(ViewGroup vg)
    {
        RelativeLayout vg1 = (RelativeLayout)vg.findViewById(R.id.layout__gps_accuracy_label);
        TextView tv = (TextView)vg1.findViewById(R.id.gps_accuracy_label);
        accuracyLabelLayout = vg1;
        tv.setText("m");
        tv.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        tv.setTextSize(5.0f);
        if (colorMode == 0) {
            tv.setTextColor(0xff000000);
        } else {
            tv.setTextColor(0xffffffff);
        }
        accuracyLabelLayout.setX(248.0f);
        accuracyLabelLayout.setY(190.0f);
    }
    /**
     * The label's text and a small x nudge depend on the unit: MPH lands at x 159, KPH at 154 and
     * knots at 163. A unit matching none of the three leaves the text empty at x 162.
     */
    private static void updateSpeedLabel(ViewGroup vg)
    {
        RelativeLayout vg1 = (RelativeLayout)vg.findViewById(R.id.layout__gps_speedometer_label);
        TextView tv = (TextView)vg1.findViewById(R.id.gps_speedometer_label);
        speedLabelLayout = vg1;
        float dx = 0.0f;
        String str = "";
        if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.MPH.value) {
            str = AppUtils.getStringById(R.string.MPH);
            dx += -3.0f;
        } else if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.KPH.value) {
            str = AppUtils.getStringById(R.string.KPH);
            dx += -8.0f;
        } else if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.KNOTS.value) {
            str = AppUtils.getStringById(R.string.KTS);
            dx += 1.0f;
        }
        tv.setText(str);
        if (colorMode == 0) {
            tv.setTextColor(0xff000000);
        } else {
            // Dark schemes use a light grey here rather than the pure white of the other labels.
            tv.setTextColor(0xffdddddd);
        }
        speedLabelLayout.setX(162.0f + dx);
        speedLabelLayout.setY(240.0f);
    }
    /**
     * Latitude and longitude rows share x 162 at y 307 and 324, below the bearing row at 290. Both
     * show three dashes until setCoordinates writes a value.
     */
    private static void setupCoordinates(ViewGroup vg)
    {
        RelativeLayout vg1 = (RelativeLayout)vg.findViewById(R.id.layout__gps_coordinates1);
        TextView tv = (TextView)vg1.findViewById(R.id.gps_coordinates_lat);
        coordLatLayout = vg1;
        latText = tv;	// variable to hold coordinates for updating
        latText.setText("---");
        latText.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        latText.setTextSize(6.0f);
        coordLatLayout.setX(162.0f);
        coordLatLayout.setY(307.0f);
        vg1 = (RelativeLayout)vg.findViewById(R.id.layout__gps_coordinates2);
        tv = (TextView)vg1.findViewById(R.id.gps_coordinates_lon);
        coordLonLayout = vg1;
        lonText = tv;       // variable to hold coordinates for updating
        lonText.setText("---");
        lonText.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        lonText.setTextSize(6.0f);
        coordLonLayout.setX(162.0f);
        coordLonLayout.setY(324.0f);
    }
    /**
     * Stores bearingText for setBearingText and shows a placeholder bearing until the first
     * update.
     */
    private static void setupBearing(ViewGroup vg)
    {
        RelativeLayout vg1 = (RelativeLayout)vg.findViewById(R.id.layout__gps_bearing);
        TextView tv = (TextView)vg1.findViewById(R.id.gps_bearing);
        bearingLayout = vg1;
        bearingText = tv;
        tv.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        tv.setTextSize(6.0f);
        bearingText.setText("---" + (char)0x00b0 + " cog");
        bearingLayout.setX(162.0f);
        bearingLayout.setY(290.0f);
    }
}
