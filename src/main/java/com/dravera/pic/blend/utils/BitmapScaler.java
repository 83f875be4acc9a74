package com.dravera.pic.blend.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Resizes a bitmap to a target box.
 */
public class BitmapScaler {

    public enum ScaleType {
        /** Covers the whole box and cuts the centre out, so the result is exactly the box's size. */
        CROP,
        /** Keeps the proportions and gives the largest size that fits inside the box. */
        FIT
    }

    /**
     * Example: 200 x 100 into 320 x 310. FIT takes min(1.6, 3.1) = 1.6 and gives 320 x 160. CROP
     * takes 3.1, draws 620 x 310 and shifts it by (320 - 620) / 2 = -150.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleType scaleType) {
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        if (scaleType == ScaleType.FIT) {
            float scale = Math.min(scaleX, scaleY);
            // The floor of 1 keeps a very thin side from rounding to zero, which
            // createScaledBitmap rejects.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        float scale = Math.max(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
