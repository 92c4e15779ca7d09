/*
 * Draws an unread counter badge. setCount stores the text and decides whether anything shows, and
 * draw paints a red circle in the top right corner of the bounds with the count centred in white.
 * Nothing appears until setCount is given a non-empty count other than "0", since willDraw starts
 * false.
 */
package com.fendanex.quiniela.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The unread counter drawn over the groups icon: a red circle with the count in white, in the top
 * right corner. Nothing is drawn for "0" or an empty count.
 */
public class BadgeDrawable extends Drawable {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String count = "";
    private boolean willDraw;

    public BadgeDrawable(Context context) {
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // An 11-unit size in scaled pixels, so it follows the user's font scale setting.
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCount(String count) {
        this.count = count == null ? "" : count;
        willDraw = !this.count.isEmpty() && !"0".equals(this.count);
        // Asks the host view to redraw, so a new count or a hidden badge shows at once.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!willDraw) return;
        Rect bounds = getBounds();
        // The radius is a quarter of the shorter side. With 48x48 bounds it is 12, the centre is
        // (right-12, top+12), and the circle touches the top and right edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.right - radius;
        float cy = bounds.top + radius;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        textPaint.getTextBounds(count, 0, count.length(), textBounds);
        // drawText's y is the baseline, so it is moved down by half the measured text height to
        // centre the glyphs on cy.
        canvas.drawText(count, cx, cy + textBounds.height() / 2f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the circle gets the filter; the text keeps its white paint.
        badgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
