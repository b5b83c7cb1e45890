/*
 * Cuts a bitmap's centre square into a circle, either inside Glide loads through
 * GlideCircleTransform or directly with toRoundBitmap. Both size the target to the shorter side of
 * the source and hand it to drawCircle, which does the painting.
 */
package com.elvevia.elvevia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ImageUtil {

    /**
     * Glide transformation that cuts the centre square of the image into a circle.
     */
    public static class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Sizes from the source, not from outWidth/outHeight, e.g. a 300×200 source gives a
            // 200×200 circle.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            // Uses a pooled ARGB_8888 bitmap of that size when the pool has one, otherwise
            // allocates a new one.
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            return drawCircle(toTransform, result);
        }

        @Override
        public String getId() {
            // The id is the class name, so Glide's cache treats every instance as the same
            // transformation.
            return getClass().getName();
        }
    }

    /**
     * A new bitmap with the centre square of bitmap cut into a circle.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return drawCircle(bitmap, Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
    }

    private static Bitmap drawCircle(Bitmap source, Bitmap target) {
        int size = target.getWidth();
        // These offsets centre the square: for a 300×200 source and size 200, x = 50 and y = 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Paint paint = new Paint();
        // The square and the target are both size×size, so the shader maps pixels one to one and
        // CLAMP never comes into play.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        // Centre and radius are all size/2, so the circle touches all four edges and nothing is
        // drawn in the corners.
        new Canvas(target).drawCircle(r, r, r, paint);
        return target;
    }
}
