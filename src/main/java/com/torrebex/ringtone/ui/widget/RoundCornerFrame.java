/*
 * Lays out children like a plain frame but clips their drawing to a rounded rectangle with an 8 dp
 * radius. onSizeChanged rebuilds the clip path from the new width and height, and dispatchDraw
 * applies it only around the children's drawing. The path stays empty until the first size change.
 */
package com.torrebex.ringtone.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.util.DisplayUtils;

public class RoundCornerFrame extends FrameLayout {

    public final RectF bounds;

    public final Path roundPath;

    public RoundCornerFrame(Context context, AttributeSet attributeSet) {
        // Mask 4 swaps defStyleAttr for 0 while keeping the attribute set.
        this(context, attributeSet, 0, 4);
    }

    // Arguments whose bit is set in mask are replaced by their defaults
    public RoundCornerFrame(Context context, AttributeSet attributeSet, int defStyleAttr, int mask) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override // android.view.ViewGroup, android.view.View
    public void dispatchDraw(Canvas canvas) {
        if (canvas != null) {
            // The save lets the later restore undo the clip, so drawing done after the children is
            // not clipped.
            canvas.save();
        }
        if (canvas != null) {
            canvas.clipPath(this.roundPath);
        }
        super.dispatchDraw(canvas);
        if (canvas != null) {
            canvas.restore();
        }
    }

    @Override // android.view.View
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds.set(0.0f, 0.0f, w, h);
        Context context = getContext();
        float radius = DisplayUtils.dpToPx(context, 8);
        // Clearing first keeps exactly one outline after repeated resizes instead of stacking
        // rectangles.
        this.roundPath.reset();
        this.roundPath.addRoundRect(this.bounds, radius, radius, Path.Direction.CW);
    }

    public RoundCornerFrame(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.roundPath = new Path();
        this.bounds = new RectF();
    }
}
