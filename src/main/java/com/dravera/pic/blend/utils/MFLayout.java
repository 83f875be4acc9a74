package com.dravera.pic.blend.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws its children through a mask: where the mask, stretched to the layout's size, is opaque
 * the children show; where it is transparent they are cleared. Without a mask they draw as they
 * are.
 */
public class MFLayout extends FrameLayout {

    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mask;

    public MFLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what the children drew, scaled by the mask's alpha; the mask's colours
        // never show.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawableResId) {
        // Decoded at its own size; it is stretched only when drawn.
        mask = BitmapFactory.decodeResource(getResources(), drawableResId);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // The children go into a layer of their own, so the mask clears only them.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // The mask is stretched to the current size on every draw, so it follows layout changes.
        canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        // Restoring the layer composites the masked children onto the canvas below.
        canvas.restoreToCount(layer);
    }
}
