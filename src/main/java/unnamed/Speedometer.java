/*
 * Builds and drives a floating GPS gauge held in static views. setupSpeedometer clears state and
 * binds the layouts, then paints the face bitmap, which also sets up the speed, bearing,
 * coordinate and label texts and both needles. It then stacks the views and attaches a
 * drag-and-pinch listener to the whole assembly. setVisible shows the gauge, building it on first
 * use, or hides it and drops every view reference; the update methods then do nothing until it is
 * built again. All state is static, so only one gauge exists, and its zoom, colour mode and tick
 * labels survive a hide and show.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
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

public final class Speedometer {

    // image components
    public static RelativeLayout assembly;
    private static RelativeLayout faceLayout;
    public static RelativeLayout aliveIndicatorLayout;
    private static RelativeLayout speedLayout;
    private static TextView speedText;
    private static RelativeLayout labelLayout;
    private static RelativeLayout bearingLayout;
    private static TextView bearingText;
    private static RelativeLayout courseLayout;
    private static RelativeLayout coordinates1Layout;
    private static RelativeLayout coordinates2Layout;
    private static TextView latText, lonText;
    public static RelativeLayout aliveNeedleLayout;
    private static ImageView aliveNeedle;
    public static RelativeLayout accuracyNeedleLayout;
    private static ImageView accuracyNeedle;
    private static RelativeLayout accuracyLayout;
    /**
     * Start point of the current gesture step in the assembly's own coordinates: a drag keeps its
     * first-down point, while a pinch moves it on every step.
     */
    private static double startX;
    private static double startY;
    /**
     * touchIdle and pinchIdle stay true until the first event of a one- or two-finger gesture
     * records its start values; any non-move event in that mode sets them back to true.
     */
    private static boolean touchIdle;
    private static boolean pinchIdle;
    /**
     * Finger distance times scale at the previous pinch step; the next step compares against it to
     * grow or shrink the zoom.
     */
    private static double startDistance;
    /**
     * Zoom of the whole assembly, held between 0.4 and 4.0 by the pinch handler. resetFields
     * leaves it alone, so a rebuilt gauge reopens at the last zoom.
     */
    public static float scale = 1.0f;
    /**
     * Copied from AppSettings.speedometerColor in drawFace; 0 gives black text and any other value
     * light text, while the face fill is chosen separately.
     */
    private static int colorMode;
    /**
     * Created and added to faceLayout only on the first drawFace; later builds only recolour and
     * relabel them, and resetFields does not clear them.
     */
    private static TextView[] tickLabels = new TextView[7];

    // helper functions

    public static float accuracyToAngle(float metres) {
        // Maps 0..60 onto a 270-degree sweep starting at 45 degrees, so 0 m gives 45, 30 m
        // gives 180 and 60 m gives 315. The result is then clamped to 0..340.
        float f = 270f * metres / 60;
        float a = 45f + f;
        // Negative values bottom out at 0 rather than 45, and values above about 78.7 m stop at
        // 340.
        if (a < 0) a = 0;
        if (a > 340) a = 340;
        return a;
    }


    /**
     * Clears every view reference and the gesture state, but not scale, colorMode or tickLabels.
     * The null text views are what turn the update methods into no-ops.
     */
    private static void resetFields() {
        assembly = null;
        {
            aliveNeedleLayout = null;
            aliveNeedle = null;
        }
        {
            accuracyNeedleLayout = null;
            accuracyNeedle = null;
        }
        accuracyLayout = null;
        faceLayout = null;
        {
            labelLayout = null;
        }
        {
            courseLayout = null;
        }
        {
            aliveIndicatorLayout = null;
        }
        {
            speedLayout = null;
            speedText = null;
        }
        {
            bearingLayout = null;
        }
        {
            coordinates1Layout = null;
            coordinates2Layout = null;
            latText = null;
            lonText = null;
        }
        {
            bearingText = null;
        }
        startX = startY = 0.0;
        startDistance = 0.0;
        touchIdle = true;
        pinchIdle = true;
    }


    public static void updateCoordinates(double lng, double lat) {
        // Does nothing until setupSpeedometer has bound the text views, and again after
        // setVisible(false).
        if (latText == null || lonText == null) return;

        float lngF = GeometryUtils.roundTo(lng, 5);
        float latF = GeometryUtils.roundTo(lat, 5);

        // Only upper bounds are tested: a latitude such as 91 shows dashes, and any other value is
        // printed with a degree sign and a trailing space.
        if (latF > 90f)
            latText.setText("----");
        else
            latText.setText(Float.toString(latF) + "\u00B0 ");

        if (lngF > 180f)
            lonText.setText("----");
        else
            lonText.setText(Float.toString(lngF) + "\u00B0 ");
    }


    public static void updateBearing(float brg) {
        if (bearingText == null) return;
        // The value from GeometryUtils.roundTo(brg, 1) is printed with a degree sign and no range
        // check.
        float bearingF = GeometryUtils.roundTo(brg, 1);
        bearingText.setText(Float.toString(bearingF) + "\u00B0");
    }


    public static void setupSpeedometer(ViewGroup rl) {
        ImageView face, alive;
        // Clearing first means a rebuild never keeps references from an earlier layout.
        resetFields();

        // build UI elements from images & drawings
        assembly = rl.findViewById(R.id.layoutSQR__gps_speedometer_assy);
        {
            faceLayout = rl.findViewById(R.id.layoutSQR__gps_speedometer_face);
            face = faceLayout.findViewById(R.id.gps_speedometer_faceSQR);
            // drawFace must run before the stacking below, because it binds the speed, label,
            // course, coordinate and accuracy layouts and both needle layouts; without it those
            // bringToFront calls would hit null.
            drawFace(rl, face);
        }
        {
            aliveIndicatorLayout = rl.findViewById(R.id.layoutSQR__gps_alive_indicator);
            alive = aliveIndicatorLayout.findViewById(R.id.gps_alive_indicatorSQR);
            drawAliveIndicator(alive);
        }

        // The red alive border starts fully transparent; only its alpha is set here.
        alive.setAlpha(0f);

        // set z-depth
        faceLayout.bringToFront();
        // Each call moves its view to the top of its parent, so later calls end up above earlier
        // ones: the face sits lowest and the alive border highest.
        labelLayout.bringToFront();
        courseLayout.bringToFront();
        accuracyLayout.bringToFront();
        coordinates1Layout.bringToFront();
        coordinates2Layout.bringToFront();
        bearingLayout.bringToFront();
        speedLayout.bringToFront();
        accuracyNeedleLayout.bringToFront();
        aliveNeedleLayout.bringToFront();
        aliveIndicatorLayout.bringToFront();

        // touch listener for movement and zoom
        final View.OnTouchListener sdl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent mEvent) {
                final int pointerCount = mEvent.getPointerCount();
                final int maskedAction = mEvent.getAction() & MotionEvent.ACTION_MASK;
                final double rawX = mEvent.getRawX();
                final double rawY = mEvent.getRawY();
                double x = mEvent.getX(0);
                double y = mEvent.getY(0);
                double x1 = 0.0, y1 = 0.0;
                // Second-pointer coordinates are read only when a second pointer exists; otherwise
                // they stay 0.
                if (maskedAction != MotionEvent.ACTION_UP) {
                    if (pointerCount > 1) {
                        x1 = mEvent.getX(1);
                        y1 = mEvent.getY(1);
                    }
                }
                // The first one-finger event records where the finger touched the assembly. Each
                // later ACTION_MOVE passes the raw screen point and that grab offset to
                // MainMapFragment.positionView, and any other action, such as ACTION_UP, ends the
                // drag.
                if (pointerCount == 1) {
                    if (touchIdle) {
                        startX = x;
                        startY = y;
                        touchIdle = false;
                    } else {
                        // action: move
                        if (maskedAction == MotionEvent.ACTION_MOVE) {
                            MainMapFragment.positionView(assembly, (float) rawX, (float) rawY, (float) startX, (float) startY, scale, true, false);
                        } else {
                            touchIdle = true;
                        }
                    }
                } else if (pointerCount == 2) {
                    // A second finger cancels the drag, so the next one-finger event records a
                    // fresh grab point.
                    touchIdle = true;
                    if (pinchIdle) {
                        startX = x;
                        startY = y;
                        // The local finger distance is multiplied by the current zoom, so
                        // successive steps are compared in the same units even as scale changes.
                        startDistance = (double) scale * Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
                        pinchIdle = false;
                    } else {
                        if (maskedAction==MotionEvent.ACTION_MOVE) {
                            double distance1 = (double) scale * Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1));
                            // The change grows with both the distance change and the current zoom.
                            // At scale 1, a 50 px growth gives 50 × 0.004 × 0.4 = 0.08, so scale
                            // becomes 1.08; at scale 2 the same growth gives 0.16.
                            double scaleChg = (distance1 - startDistance) * 0.004d * ((double) scale * 0.4d);
                            double nuScale = (double) scale + scaleChg;
                            // Results outside 0.4 to 4.0 are clamped to the nearer limit instead
                            // of being ignored.
                            if (nuScale > 0.4f && nuScale < 4.0d) scale = (float) nuScale;
                            else if (nuScale <= 0.4f) scale = 0.4f;
                            else scale = 4.0f;
                            assembly.setScaleX(scale);
                            assembly.setScaleY(scale);
                            // Re-checked after each zoom step because the view's size on screen
                            // has just changed.
                            MainMapFragment.keepViewInBounds(assembly, scale, false);
                            startX = x;
                            startY = y;
                            // Start values advance with each step, so the zoom changes step by
                            // step rather than from the gesture's first distance.
                            startDistance = distance1;
                        } else {
                            // Any non-move event, such as one finger lifting, ends the pinch; the
                            // next two-finger event starts a new one.
                            pinchIdle = true;
                        }
                    }
                }
                // Every event is consumed, so touches on the gauge do not pass to views beneath
                // it.
                return true;
            }
        };
        assembly.setOnTouchListener(sdl);
        // The saved zoom is reapplied so a rebuilt gauge keeps its previous size.
        assembly.setScaleX(scale);
        assembly.setScaleY(scale);
    }


    private static void drawFace(ViewGroup rl, ImageView iv) {
        // A 175 × 600 pixel bitmap; every position drawn below, including the gauge centre at +220
        // and the hub at +90 from the middle, is in this space.
        final int ivHeight = 600;
        final int ivWidth = 175;
        int color;
        Bitmap bm = Bitmap.createBitmap(ivWidth, ivHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        double tlX = bm.getWidth();
        double tlY = bm.getHeight();

        colorMode = AppSettings.speedometerColor;
        // Mode 0 and any value above 3 give the light fill; 1, 2 and 3 pick other fills.
        if (colorMode == 0)
            color = 0xffeeeeee;
        else if (colorMode == 1)
            color = 0xff000000;
        else if (colorMode == 2)
            color = 0xff10103d;
        else if (colorMode == 3)
            color = 0xff4d0019;
        else color = 0xffeeeeee;

        // fill face
        pt.setStyle(Paint.Style.FILL);
        pt.setColor(color);
        // Fill and border share the 1 px inset rectangle so the 2 px stroke stays inside the
        // bitmap.
        cv.drawRoundRect(1f, 1f, ivWidth - 1f, ivHeight - 1f, 10.f, 10.f, pt);

        // border
        pt.setStrokeWidth(2f);
        pt.setStyle(Paint.Style.STROKE);
        pt.setColor(0xff000000);
        cv.drawRoundRect(1f, 1f, ivWidth - 1f, ivHeight - 1f, 10.f, 10.f, pt);

        // speed indicator
        {
            speedLayout = rl.findViewById(R.id.layoutSQR__gps_speed);
            speedText = speedLayout.findViewById(R.id.gps_speedSQR);
            speedText.setText("---");
            speedText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            speedText.setTextSize(35f);
            // Text is black only for mode 0 and white otherwise, here and in the other setup
            // helpers; setupLabel uses light grey instead of white.
            if (colorMode == 0)
                speedText.setTextColor(0xff000000);
            else
                speedText.setTextColor(0xffffffff);
            speedLayout.setX(16f);
            speedLayout.setY(5f);
        }

        // speed unit label
        setupLabel(rl);

        // bearing indicator
        {
            bearingLayout = rl.findViewById(R.id.layoutSQR__gps_bearing);
            bearingText = bearingLayout.findViewById(R.id.gps_bearingSQR);
            bearingText.setText("---\u00b0");
            bearingText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            bearingText.setTextSize(25f);
            if (colorMode == 0)
                bearingText.setTextColor(0xff000000);
            else
                bearingText.setTextColor(0xffffffff);
            bearingLayout.setX(16f);
            bearingLayout.setY(120f);
        }

        // 'cog' label
        setupCourseLabel(rl);

        // coordinates
        setupCoordinates(rl);

        // accuracy needle
        {
            accuracyNeedleLayout = rl.findViewById(R.id.layoutSQR__gps_speedometer_needleAccuracy);
            accuracyNeedle = accuracyNeedleLayout.findViewById(R.id.gps_speedometer_needleAccuracySQR);
            // setNeedleImage recognises the needle by comparing it with the static field, so
            // accuracyNeedle must be assigned first, as on the line above.
            setNeedleImage(accuracyNeedle);
            // The 220 shift matches the +220 offset of the gauge centre drawn below.
            accuracyNeedleLayout.setTranslationY(220f);
            accuracyNeedleLayout.setRotation(330f);
            accuracyNeedleLayout.setScaleX(0.8f);
            accuracyNeedleLayout.setScaleY(0.8f);
        }

        // 'meters' label under accuracy needle
        setupAccuracyLabel(rl);

        // sector scale / colors
        double radius1 = 50.0;
        double radius2 = 30.0;
        RectF arcRectF1 = new RectF(); // outer
        RectF arcRectF2 = new RectF(); // inner
        // The gauge centre is (87.5, 300 + 220) = (87.5, 520).
        double centeredLocX = tlX * 0.5;
        double centeredLocY = tlY * 0.5;
        centeredLocY += 220.0;
        Path path = new Path();
        path.addCircle((float) (centeredLocX), (float) (centeredLocY), (float) radius2, Path.Direction.CW);
        // Cutting out the inner 30 px circle turns the coloured sectors into a ring from radius 30
        // to 50. The clip is never restored, so it also applies to everything drawn later on this
        // canvas.
        cv.clipPath(path, Region.Op.DIFFERENCE);
        pt.setStyle(Paint.Style.FILL);
        pt.setColor(0xff00ff00);
        arcRectF1.set((float) (centeredLocX - radius1), (float) (centeredLocY - radius1), (float) (centeredLocX + radius1), (float) (centeredLocY + radius1));
        // drawArc angles run clockwise from the positive x axis. Green covers 135–180 (lower-left
        // to left), yellow 180–270 (left to top) and grey 270–405 (top round to lower-right). In
        // accuracyToAngle terms, which are 90 less, that is green for 0–10 m, yellow for 10–30 m
        // and grey for 30–60 m.
        cv.drawArc(arcRectF1, 135f, 45f, true, pt);
        pt.setColor(0xffffff00);
        cv.drawArc(arcRectF1, 180f, 90f, true, pt);
        pt.setARGB(0xff, 0xa0, 0xa0, 0xa0);
        cv.drawArc(arcRectF1, 270f, 135f, true, pt);
        pt.setShader(null);
        pt.setColor(0xff000000);
        pt.setStyle(Paint.Style.STROKE);
        pt.setStrokeWidth(2.0f);
        // Open arcs (no centre lines) outline the outer and inner edges of the ring.
        cv.drawArc(arcRectF1, 135f, 270f, false, pt);
        arcRectF2.set((float) (centeredLocX - radius2), (float) (centeredLocY - radius2), (float) (centeredLocX + radius2), (float) (centeredLocY + radius2));
        cv.drawArc(arcRectF2, 135f, 270f, false, pt);

        // speedometer scale ticks and labels
        pt.setStrokeWidth(2f);
        pt.setStyle(Paint.Style.STROKE);
        pt.setColor(0xff000000);
        double ang = 0.0;
        // Seven ticks at 45, 90 ... 315 degrees, matching accuracyToAngle for 0, 10 ... 60.
        for (int i = 0; i < 7; ++i) {
            // The angle runs clockwise from straight down: the point (-sin·r, cos·r) is lower-left
            // at 45° and straight up at 180°. So i = 0 (0 m) sits at the start of the green sector
            // and i = 6 (60 m) at the end of the grey one.
            ang += 45.0;
            double cos = Math.cos(Math.PI / 180.0 * ang);
            double sin = Math.sin(Math.PI / 180.0 * ang);
            double dx = -sin * (double) (30.0 + 67.0);
            double dy = cos * (double) (30.0 + 67.0);
            // Each tick runs from radius 30 to 50, across the coloured ring.
            cv.drawLine((float) (-30.0 * sin + centeredLocX), (float) (cos * 30.0 + centeredLocY), (float) (sin * -50.0 + centeredLocX), (float) (cos * 50.0 + centeredLocY), pt);
            String s = Integer.toString(i * 10);
            if (tickLabels[i] == null) {
                tickLabels[i] = new TextView(main1_activity.appContext);
                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relParams.addRule(RelativeLayout.CENTER_VERTICAL);

                tickLabels[i].setLayoutParams(relParams);
                tickLabels[i].setTextSize(8f);
                tickLabels[i].setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                faceLayout.addView(tickLabels[i]);
                // Labels sit at 0.65 of a 97 px radius, about 63 px from the centre and just
                // outside the ring; the +220 matches the gauge centre's offset from the bitmap
                // middle.
                tickLabels[i].setX((float) (dx * 0.65));
                tickLabels[i].setY((float) (dy * 0.65 + 220.0));
            }
            if (colorMode == 0)
                tickLabels[i].setTextColor(0xff000000);
            else
                tickLabels[i].setTextColor(0xffffffff);
            tickLabels[i].setText(s);
        }

        // 'alive' needle
        {
            aliveNeedleLayout = rl.findViewById(R.id.layoutSQR__gps_alive_needle);
            aliveNeedle = aliveNeedleLayout.findViewById(R.id.gps_alive_needleSQR);
            setNeedleImage(aliveNeedle);
            aliveNeedleLayout.setTranslationX(0f);
            // The 90 shift matches the hub circle drawn at the bitmap middle plus 90.
            aliveNeedleLayout.setTranslationY(90f);
            aliveNeedleLayout.setRotation(180f);
            aliveNeedleLayout.setScaleX(0.65f);
            aliveNeedleLayout.setScaleY(0.65f);

            // hub
            pt.setStrokeWidth(2f);
            pt.setStyle(Paint.Style.STROKE);
            if (colorMode == 0)
                pt.setColor(0xff000000);
            else
                pt.setColor(0xffffffff);
            // The hub is 130 px above the gauge centre, clear of the clipped circle, so it is
            // drawn whole.
            cv.drawCircle((float) (centeredLocX), (float) (tlY * 0.5 + 90.0), (float) 30.0, pt);
        }
        iv.setImageBitmap(bm);
    }


    private static void setNeedleImage(ImageView nd) {
        StateListDrawable ndl;
        Resources res = main1_activity.appContext.getResources();
        ndl = new StateListDrawable();
        // Both needles get the same red drawable under an empty state set, which matches every
        // state; any other view gets an empty StateListDrawable.
        if (nd == accuracyNeedle)
            ndl.addState(new int[]{}, res.getDrawable(R.drawable.gps_needle_red, null));
        else if (nd == aliveNeedle)
            ndl.addState(new int[]{}, res.getDrawable(R.drawable.gps_needle_red, null));
        nd.setImageDrawable(ndl);
    }


    public static void setVisible(boolean flag) {
        if (flag) {
            View gauge = null;

            // The gauge is built on the first show. Exceptions from setup are swallowed, and the
            // code below still runs with whatever was bound.
            if (assembly == null)
                try {
                    setupSpeedometer(main1_activity.rootLayout);
                } catch (Exception e) {
                    // setup failures are ignored
                }

            // The outer container is looked up on each call rather than kept, so it is found even
            // after resetFields.
            gauge = main1_activity.rootLayout.findViewById(R.id.main_layout1SQR_gps_speedometer);
            if (gauge != null) {
                gauge.bringToFront();
                gauge.setVisibility(View.VISIBLE);
                MainMapFragment.bringControlsToFront();
            }
            // Blinking starts only when the reception-check setting is on, using the configured
            // delay.
            if (AppSettings.gpsReceptionCheck)
                GpsIndicator.startBlink(AppSettings.gpsAliveCheckDelay);

        } else {
            GpsIndicator.stopBlink();

            View gauge = main1_activity.rootLayout.findViewById(R.id.main_layout1SQR_gps_speedometer);
            if (gauge != null) {
                gauge.setVisibility(View.GONE);
                MainMapFragment.bringControlsToFront();
            }
            // Clearing the fields makes the next show rebuild the gauge and turns the update
            // methods into no-ops until then.
            resetFields();
        }
    }


    public static void updateSpeed(float speed) {
        if (speedText == null) return;
        float maxSpeed = 99.9f;
        // Speeds above 99.9 show "---"; any other value is printed with Float.toString and no
        // rounding.
        String speedFStr = (speed > maxSpeed) ? "---" : Float.toString(speed);
        speedText.setText(speedFStr);
    }


    private static void setupLabel(ViewGroup rl) {
        labelLayout = rl.findViewById(R.id.layoutSQR__gps_speedometer_label);
        TextView label = labelLayout.findViewById(R.id.gps_speedometer_labelSQR);
        String str = "";
        // A unit value that matches none of the three leaves the label empty.
        if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.MPH.value)
            str = AppUtils.getStringById(R.string.MPH);
        else if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.KPH.value)
            str = AppUtils.getStringById(R.string.KPH);
        else if (AppSettings.speedometerUnit == LocationFragment.SpeedUnit.KNOTS.value)
            str = AppUtils.getStringById(R.string.KTS);
        label.setText(str);
        label.setTextSize(10f);
        int color = colorMode == 0 ? 0xff000000 : 0xffdddddd;
        label.setTextColor(color);
        // Placed between the speed text at y 5 and the bearing text at y 120.
        labelLayout.setX(10f);
        labelLayout.setY(75f);
    }


    /**
     * Same size as the face, with a 10 px red frame and a transparent inside, so only the frame
     * shows over the face.
     */
    private static void drawAliveIndicator(ImageView iv) {
        final int ivHeight = 600;
        final int ivWidth = 175;
        Bitmap bm = Bitmap.createBitmap(ivWidth, ivHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        pt.setStyle(Paint.Style.STROKE);
        pt.setStrokeWidth(10f);
        pt.setColor(0xffff0000);
        cv.drawRoundRect(3f, 3f, ivWidth - 3f, ivHeight - 3f, 10.f, 10.f, pt);
        iv.setImageBitmap(bm);
    }


    private static void setupCourseLabel(ViewGroup rl) {
        courseLayout = rl.findViewById(R.id.layoutSQR__gps_course_label);
        TextView label = courseLayout.findViewById(R.id.gps_course_labelSQR);
        label.setText("cog");
        label.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        label.setTextSize(10f);
        int color = colorMode == 0 ? 0xff000000 : 0xffffffff;
        label.setTextColor(color);
        courseLayout.setX(16f);
        // y 170 places it under the bearing text at 120.
        courseLayout.setY(170f);
    }


    private static void setupAccuracyLabel(ViewGroup rl) {
        accuracyLayout = rl.findViewById(R.id.layoutSQR__gps_accuracy_label);
        TextView label = accuracyLayout.findViewById(R.id.gps_accuracy_labelSQR);
        label.setText("meters");
        label.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        label.setTextSize(7f);
        int color = colorMode == 0 ? 0xff000000 : 0xffffffff;
        label.setTextColor(color);
        accuracyLayout.setX(60f);
        // y 550 places it below the gauge centre at 520.
        accuracyLayout.setY(550f);
    }


    private static void setupCoordinates(ViewGroup rl) {
        coordinates1Layout = rl.findViewById(R.id.layoutSQR__gps_coordinates1);
        latText = coordinates1Layout.findViewById(R.id.gps_coordinates_latSQR);
        // Both coordinate texts show "---" until updateCoordinates runs; latitude sits at y 250
        // and longitude at 295.
        latText.setText("---");
        latText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        latText.setTextSize(12f);
        if (colorMode == 0)
            latText.setTextColor(0xff000000);
        else
            latText.setTextColor(0xffffffff);
        coordinates1Layout.setX(16f);
        coordinates1Layout.setY(250f);

        coordinates2Layout = rl.findViewById(R.id.layoutSQR__gps_coordinates2);
        lonText = coordinates2Layout.findViewById(R.id.gps_coordinates_lonSQR);
        lonText.setText("---");
        lonText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        lonText.setTextSize(12f);
        if (colorMode == 0)
            lonText.setTextColor(0xff000000);
        else
            lonText.setTextColor(0xffffffff);
        coordinates2Layout.setX(16f);
        coordinates2Layout.setY(295f);
    }

}
