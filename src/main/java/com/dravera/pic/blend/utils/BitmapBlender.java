package com.dravera.pic.blend.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Cuts the shape of a photo out of a frame.
 */
public class BitmapBlender {

    /**
     * Returns a new bitmap of the photo's size: the frame stretched over it, cleared wherever the
     * photo is opaque. For a photo whose background was erased, that leaves the person's outline
     * open.
     */
    public static Bitmap blend(Bitmap frame, Bitmap photo) {
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The null source rect stretches the whole frame to the photo's size, ignoring the frame's
        // proportions.
        canvas.drawBitmap(frame, null, new Rect(0, 0, photo.getWidth(), photo.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        Paint cutPaint = new Paint();
        // DST_OUT keeps frame alpha times (1 - photo alpha), so half-transparent photo edges leave
        // the frame half faded.
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(photo, 0, 0, cutPaint);
        return result;
    }
}
