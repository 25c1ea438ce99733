/*
 * Draws two overlapping discs side by side, the right one raised and drawn on top, each with a
 * vertical gradient fill, a rim ring and a short highlight arc. Every size comes from the shorter
 * side of the bounds, so the discs stay round in bounds that are not square. setAlpha and
 * setColorFilter act on all three paints.
 */
package com.norlador.toolbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

final class CoinDrawable extends Drawable {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shine = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    CoinDrawable() {
        rim.setStyle(Paint.Style.STROKE); rim.setStrokeCap(Paint.Cap.ROUND);
        shine.setStyle(Paint.Style.STROKE); shine.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override public void draw(Canvas canvas) {
        Rect b = getBounds(); float size = Math.min(b.width(), b.height());
        // For 100×100 bounds, back is 39, yShift is 8 and radius is 31. The centres are 22 pixels
        // apart horizontally, so the discs overlap.
        float centerY = b.exactCenterY(), back = size * .39f, yShift = size * .08f, radius = size * .31f;
        drawCoin(canvas, b.left + back, centerY + yShift, radius, 0xFFFFC83D, 0xFFE09313);
        drawCoin(canvas, b.right - back, centerY - yShift, radius, 0xFFFFE16E, 0xFFF2A91B);
    }

    private void drawCoin(Canvas canvas, float cx, float cy, float r, int top, int bottom) {
        fill.setAlpha(alpha);
        // A gradient spanning the disc's own top to bottom is built on each draw and cleared
        // afterwards, so fill holds no shader between calls.
        fill.setShader(new LinearGradient(cx, cy - r, cx, cy + r, top, bottom, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, fill); fill.setShader(null);
        // The rim ring sits at 88% of the radius, and its width is 14% of the radius with a floor
        // of 1 pixel.
        rim.setColor(0xFF9B5B0B); rim.setAlpha(alpha); rim.setStrokeWidth(Math.max(1f, r * .14f));
        canvas.drawCircle(cx, cy, r * .88f, rim);
        shine.setColor(0xFFFFF5BD); shine.setAlpha(Math.round(alpha * .92f));
        shine.setStrokeWidth(Math.max(1f, r * .15f));
        // Angles run clockwise from three o'clock, so the 70° sweep from 205° draws the highlight
        // in the upper-left part of the disc.
        canvas.drawArc(new RectF(cx - r * .58f, cy - r * .58f, cx + r * .58f, cy + r * .58f), 205, 70, false, shine);
    }

    @Override public void setAlpha(int alpha) { this.alpha = alpha; invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter colorFilter) { fill.setColorFilter(colorFilter); rim.setColorFilter(colorFilter); shine.setColorFilter(colorFilter); invalidateSelf(); }
    /**
     * Pixels outside the circles stay transparent, so the drawable reports TRANSLUCENT.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
