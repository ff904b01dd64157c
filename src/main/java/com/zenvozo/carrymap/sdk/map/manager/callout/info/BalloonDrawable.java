/*
 * Builds one outline path, a rounded box joined with a downward triangle, and paints it twice:
 * filled, then stroked with the same path. Alpha and colour filter changes go to both paints, so
 * fill and stroke always fade or tint together.
 */
package com.zenvozo.carrymap.sdk.map.manager.callout.info;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded box with a stroke and an arrow at the middle of its bottom edge.
 */
public class BalloonDrawable extends Drawable {
    private final int arrowWidth, arrowHeight, strokeWidth, cornerRadius;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BalloonDrawable(int arrowWidth, int arrowHeight, int backgroundColor, int strokeColor, int strokeWidth,
                           int cornerRadius) {
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;
        fill.setColor(backgroundColor);
        stroke.setColor(strokeColor);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The box is inset by half the stroke width because a stroke is centred on the path;
        // without the inset, half of it would be clipped by the bounds. For example, with a bounds
        // height of 100, an arrowHeight of 10 and a strokeWidth of 2: half is 1, the box bottom is
        // at 89 and the arrow tip is at 99.
        float half = strokeWidth / 2f, bottom = b.bottom - arrowHeight - half, middle = b.exactCenterX();
        Path path = new Path();
        path.addRoundRect(new RectF(b.left + half, b.top + half, b.right - half, bottom), cornerRadius, cornerRadius,
                Path.Direction.CW);
        Path arrow = new Path();
        arrow.moveTo(middle - arrowWidth / 2f, bottom);
        arrow.lineTo(middle, b.bottom - half);
        arrow.lineTo(middle + arrowWidth / 2f, bottom);
        arrow.close();
        // The union merges the triangle into the box, so the stroke traces one outline with no
        // line across the arrow's base.
        path.op(arrow, Path.Op.UNION);
        canvas.drawPath(path, fill);
        // A Paint with a stroke width of 0 draws a one-pixel hairline, so the stroke is skipped
        // entirely when the width is 0.
        if (strokeWidth > 0) {
            canvas.drawPath(path, stroke);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        stroke.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fill.setColorFilter(colorFilter);
        stroke.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area outside the rounded corners and beside the arrow is left
        // undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
