/*
 * Draws a run of text as a badge: a rounded rectangle in the given colour with yellow text inset
 * on top. getSize and draw both add 0.75 times the radius to the text width, so the reserved and
 * drawn widths match. For example, a radius of 18 px and 100 px of text give a 113.5 px rectangle,
 * text starting 6.75 px in, and a size of 114.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import com.welvanix.android.chart57app.R;
import com.welvanix.android.chart57app.main1_activity;

public final class RoundedBadgeSpan
    extends ReplacementSpan {
    /**
     * A colour resource id, resolved each time the badge is drawn.
     */
    private int colorRes;

    @Override
    final public void draw(final Canvas canvas, final CharSequence text,
        final int start, final int end, final float x,
        final int top, final int y, final int bottom,
        final Paint paint) {

        // The same dimension is used as the corner radius and as the base for the horizontal
        // padding.
        final float res = main1_activity.appContext.getResources().getDimensionPixelSize(R.dimen.medium_round18),
            offset = 0.75f * res;
        final RectF rect = new RectF(x, top, x + offset + paint.measureText(text, start, end), bottom);
        paint.setColor(ContextCompat.getColor(main1_activity.appContext, colorRes));

        canvas.drawRoundRect(rect, res, res, paint);

        paint.setColor(ContextCompat.getColor(main1_activity.appContext, R.color.yellow));
        // Half the padding goes on each side, which centres the text horizontally within the
        // rectangle.
        canvas.drawText(text, start, end, x + offset * 0.5f, y, paint);
    }

    @Override
    final public int getSize(final Paint paint, final CharSequence text,
        final int start, final int end, final Paint.FontMetricsInt fontMetrics) {
        // The size is the text width plus the padding that draw adds around it.
        return Math.round(paint.measureText(text, start, end)
            + 0.75f * main1_activity.appContext.getResources().getDimensionPixelSize(R.dimen.medium_round18));
    }

    public RoundedBadgeSpan(int colorRes) {
        this.colorRes = colorRes;
    }
}
