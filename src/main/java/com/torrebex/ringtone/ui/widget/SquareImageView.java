/*
 * Image view that takes its height constraint from its width and clips its image to a rounded
 * rectangle with a 12 dp radius. onSizeChanged rebuilds the clip path for each new size, and
 * onDraw clips to it between a save and a restore. The path stays empty before the first size
 * change.
 */
package com.torrebex.ringtone.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.DisplayUtils;

public final class SquareImageView extends AppCompatImageView {

    public final RectF bounds;

    public final Path clipPath;

    public SquareImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4);
    }

    // Arguments whose bit is set in mask are replaced by their defaults
    public SquareImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask) {
        // Mask 4 swaps defStyleAttr for 0 while keeping the attribute set.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override // androidx.appcompat.widget.AppCompatImageView, android.view.View
    public void onDraw(Canvas canvas) {
        if (canvas != null) {
            canvas.save();
        }
        if (canvas != null) {
            canvas.clipPath(this.clipPath);
        }
        super.onDraw(canvas);
        if (canvas != null) {
            canvas.restore();
        }
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec in as the height spec gives both dimensions the same constraint;
        // for example, a width spec of exactly 300 px is also applied to the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override // android.view.View
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds.set(0.0f, 0.0f, w, h);
        Context context = getContext();
        float radius = DisplayUtils.dpToPx(context, 12.0f);
        // Reset drops the outline of the previous size so only the current rectangle clips.
        this.clipPath.reset();
        this.clipPath.addRoundRect(this.bounds, radius, radius, Path.Direction.CW);
    }

    public SquareImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.clipPath = new Path();
        this.bounds = new RectF();
    }
}
