/*
 * Blurs bitmaps with RenderScript's built-in blur and offers that blur to Glide as a
 * crop-then-blur transformation. `blur` first shrinks the source. It then runs the blur from one
 * allocation into a second allocation backed by an output bitmap, copies the result back, and
 * releases every RenderScript object it created. `BlurTransformation` feeds Glide's center-cropped
 * bitmap into `blur` at half the requested size. It gives every instance the same identity for
 * Glide's caches.
 */
package app.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class BitmapBlur {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(
            final Context context,
            final Bitmap image,
            float blurRadius,
            int scaleWidth,
            int scaleHeight
    ) {
        // Shrinking first means the blur works on fewer pixels; filtering is off, so the scaling
        // picks pixels without interpolation.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, scaleWidth, scaleHeight, false);
        // The output starts as a copy of the scaled bitmap, so it has the same size and config
        // that the output allocation needs.
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);
        RenderScript rs = RenderScript.create(context);
        // U8_4 matches four 8-bit channels per pixel, the layout of the bitmaps handed in here.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            theIntrinsic.setRadius(blurRadius);
        }
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blur writes only into the allocation, so the pixels must be copied back before the
        // bitmap is returned.
        tmpOut.copyTo(outputBitmap);
        // The allocations and the script are destroyed before the RenderScript context that owns
        // them; `blur` creates a new context on each call.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();
        return outputBitmap;
    }

    public static class BlurTransformation extends CenterCrop {

        private static final String ID = "app.helpers.BitmapBlur.BlurTransformation";
        /**
         * These bytes feed the disk cache key, so changing `ID` invalidates earlier cached blurred
         * images.
         */
        private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

        /**
         * Held for the `blur` call, which needs a context to create RenderScript.
         */
        public Context context;

        public BlurTransformation(Context context) {
            this.context = context;
        }

        // Center-crops first, then blurs a half-size copy of the result
        @Override public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap bitmap = super.transform(pool, toTransform, outWidth, outHeight);
            // Example: a 400x300 target is cropped to 400x300, then blurred at 200x150, so Glide
            // receives a bitmap half the requested size. 25 is the largest radius the intrinsic
            // accepts.
            return blur(context, bitmap, 25F, (int) (outWidth * 0.5), (int) (outHeight * 0.5));
        }

        @Override
        public boolean equals(Object o) {
            // Any two instances compare equal whatever context they hold, which matches the
            // constant hash and cache key.
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }
    }
}
