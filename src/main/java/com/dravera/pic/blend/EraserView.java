/*
 * Lets the user rub out parts of a bitmap by touch and undo the strokes point by point. setBitmap
 * keeps two copies: displayBitmap, which onDraw paints and moves erase circles from, and
 * originalBitmap, the untouched source that undo and restore mode copy circles back from. Each
 * touch point is pushed on undoStack, and undo pops it and pushes it on redoStack. A
 * HistoryListener, if set, hears the old and new size of a stack whenever a call changes it.
 */
package com.dravera.pic.blend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Stack;

public class EraserView extends View {

    /**
     * Cap on recorded points; once reached, the oldest point is dropped and burned into
     * originalBitmap so it can no longer be restored.
     */
    private final int maxHistory = 2000;
    private Bitmap displayBitmap;        // that bitmap is used for display only
    private Bitmap originalBitmap;       // for erasing
    private Canvas displayCanvas;
    private Canvas originalCanvas;
    private boolean eraserMode;
    private Paint eraserPaint;
    /**
     * Each entry is one touch point, x then y, in view coordinates, which match bitmap pixels
     * because onDraw draws the bitmap unscaled at 0,0.
     */
    private Stack<Pair<Float, Float>> undoStack = new Stack<>();
    private Stack<Pair<Float, Float>> redoStack = new Stack<>();

    private float brushSize;
    private int width;
    private int height;
    private HistoryListener listener;

    public EraserView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {

        // Default radius is 20dp in pixels, e.g. 20 × 3 = 60 px on a density-3 screen;
        // setBrushSize takes pixels directly.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);
        // DST_IN keeps the destination scaled by the source alpha, and the source alpha is 0, so
        // pixels under the circle become transparent.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);

        // The blur softens the circle's rim, so the erased edge fades instead of cutting hard;
        // restoreDot clips a hard-edged circle instead.
        eraserPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
    }

    public void setEraserMode(boolean mode) {
        this.eraserMode = mode;
    }

    public void setBrushSize(float size) {
        brushSize = size;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Size is taken only from a non-null bitmap; passing null keeps the previous width and
            // height for onMeasure.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // Both copies are mutable, which Canvas needs to draw into them, and the caller's
            // bitmap is never drawn on.
            originalBitmap = bitmap.copy(bitmap.getConfig(), true);
            displayBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            originalCanvas = new Canvas(originalBitmap);
            displayCanvas = new Canvas(displayBitmap);
        } else {
            originalBitmap = null;
            originalCanvas = null;
            displayBitmap = null;
            displayCanvas = null;
        }
        int undoStackSize = undoStack.size();
        int redoStackSize = redoStack.size();
        undoStack.clear();
        redoStack.clear();

        invalidate();
        if (listener != null) {
            if (undoStackSize != undoStack.size()) {
                listener.onUndoSizeChanged(undoStackSize, undoStack.size());
            }
            if (redoStackSize != redoStack.size()) {
                listener.onRedoSizeChanged(redoStackSize, redoStack.size());
            }
        }
    }

    public HistoryListener getListener() {
        return listener;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eraserMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int undoStackSize = undoStack.size();
                    int redoStackSize = redoStack.size();
                    // A down only records the point; nothing is erased until the first move. In
                    // restoreOnly mode a down changes nothing.
                    if (!restoreOnly) {
                        if (undoStack.size() == maxHistory) {
                            // Stack extends Vector, so index 0 is the bottom, the oldest point;
                            // clearing it on originalCanvas makes that erase permanent, e.g. the
                            // 2001st point pushes out the first.
                            Pair<Float, Float> oldest = undoStack.remove(0);
                            clearDot(originalCanvas, oldest.first, oldest.second);
                        }
                        undoStack.push(new Pair<>(event.getX(), event.getY()));
                        // A new point makes earlier undone points unreachable, so the redo history
                        // is dropped.
                        redoStack.clear();
                    }
                    invalidate();
                    if (listener != null) {
                        if (undoStackSize != undoStack.size()) {
                            listener.onUndoSizeChanged(undoStackSize, undoStack.size());
                        }
                        if (redoStackSize != redoStack.size()) {
                            listener.onRedoSizeChanged(redoStackSize, redoStack.size());
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    undoStackSize = undoStack.size();
                    redoStackSize = redoStack.size();
                    if (!restoreOnly) {
                        if (undoStack.size() == maxHistory) {
                            Pair<Float, Float> oldest = undoStack.remove(0);
                            clearDot(originalCanvas, oldest.first, oldest.second);
                        }
                        // Erase on the display copy only; originalBitmap stays intact so undo can
                        // repaint the circle from it.
                        clearDot(displayCanvas, event.getX(), event.getY());
                        undoStack.push(new Pair<>(event.getX(), event.getY()));
                        redoStack.clear();
                    } else {
                        // In restoreOnly mode, a move repaints the circle from originalBitmap.
                        // History is then dropped, because cleared and restored points can no
                        // longer be replayed in order.
                        restoreDot(displayCanvas, event.getX(), event.getY());
                        redoStack.clear();
                        undoStack.clear();
                    }
                    invalidate();
                    if (listener != null) {
                        if (undoStackSize != undoStack.size()) {
                            listener.onUndoSizeChanged(undoStackSize, undoStack.size());
                        }
                        if (redoStackSize != redoStack.size()) {
                            listener.onRedoSizeChanged(redoStackSize, redoStack.size());
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;
            }
            // Every event is consumed in eraser mode, down included, so the view keeps receiving
            // the rest of the gesture.
            return true;
        } else {
            return false;
        }
    }

    public boolean restoreOnly;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is measured at the bitmap's size whatever the parent offers; before any bitmap
        // it is 0 by 0.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayBitmap != null) {
            canvas.drawBitmap(displayBitmap, 0, 0, null);
        }
        super.onDraw(canvas);
    }

    public boolean undo() {
        if (!undoStack.empty()) {
            int undoStackSize = undoStack.size();
            int redoStackSize = redoStack.size();
            Pair<Float, Float> last = undoStack.pop();
            // Copies the popped point's circle back from originalBitmap, which still shows that
            // area unless the history cap burned it in.
            restoreDot(displayCanvas, last.first, last.second);
            redoStack.push(last);

            invalidate();
            if (listener != null) {
                if (undoStackSize != undoStack.size()) {
                    listener.onUndoSizeChanged(undoStackSize, undoStack.size());
                }
                if (redoStackSize != redoStack.size()) {
                    listener.onRedoSizeChanged(redoStackSize, redoStack.size());
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private void clearDot(Canvas c, float x, float y) {
        if (c != null) {
            c.drawCircle(x, y, brushSize, eraserPaint);
        }
    }

    private void restoreDot(Canvas c, float x, float y) {
        if (c != null) {
            Path path = new Path();
            // Clip to the brush circle, copy originalBitmap through it, then restore the canvas so
            // the clip doesn't affect later draws.
            path.addCircle(x, y, brushSize, Path.Direction.CW);
            c.save();
            c.clipPath(path);
            c.drawBitmap(originalBitmap, 0, 0, new Paint());
            c.restore();
        }
    }

    public interface HistoryListener {
        void onUndoSizeChanged(int oldSize, int newSize);
        void onRedoSizeChanged(int oldSize, int newSize);
    }
}
