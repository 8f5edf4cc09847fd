/*
 * Draws its image through the parent view or, when the styled shape attribute is 1, as a circular
 * crop stretched to the view bounds. The shape is read once at construction. onDraw rebuilds the
 * cropped bitmap on every frame through toCircleBitmap, and both methods share one Paint.
 */
package com.prilatia.ox.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.prilatia.ox.sdk.imageloader.LionWebImageView;

import lib.ads.sdk.core.ResourceIds;

/**
 * 圆形图片
 */

public class LionCircleImageView extends LionWebImageView {
  public Paint paint;
  public boolean clipEnabled = true;
  public int shape;

  public LionCircleImageView(Context context, AttributeSet attrs) {
    this(context, attrs, ResourceIds.LionGifView_gif);
  }

  public LionCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs, defStyleAttr);
  }

  /**
   * Shape defaults to 0, so a view without the attribute uses the parent's drawing.
   */
  public final void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    paint = new Paint();
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, ResourceIds.LionWallView, defStyle, 0);
    shape = typedArray.getInt(ResourceIds.LionWallView_shape, 0);
    typedArray.recycle();
  }

  @Override public void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    // Shape 1 assumes a BitmapDrawable, and any other drawable type throws ClassCastException on
    // the cast below.
    if (drawable != null && shape == 1) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      Bitmap bitmap = bitmapDrawable.getBitmap();
      bitmap = toCircleBitmap(bitmap, 14);
      Rect rectF = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      Rect screenRectF = new Rect(0, 0, getWidth(), getHeight());
      // Clears the color and SRC_IN mode that toCircleBitmap left on the shared paint before
      // drawing to the screen.
      paint.reset();
      canvas.drawBitmap(bitmap, rectF, screenRectF, paint);
    } else {
      super.onDraw(canvas);
    }
  }

  public final Bitmap toCircleBitmap(Bitmap bitmap, int pixels) {
    Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    final int color = 0xff424242;
    final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);
    // Half the width serves as center x, center y and radius, so a 100x60 bitmap gets a circle at
    // (50, 50) with radius 50.
    float radius = bitmap.getWidth() / 2;
    canvas.drawCircle(radius, radius, radius, paint);
    // Keeps bitmap pixels only where the opaque circle was drawn, and the rest of the output stays
    // transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);
    return output;
  }
}
