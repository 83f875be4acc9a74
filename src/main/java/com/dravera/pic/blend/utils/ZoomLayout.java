package com.dravera.pic.blend.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pans its child with one finger and pinch-zooms it with two, while the touch listener is
 * enabled. While it is disabled, touches go to the child untouched.
 */
public class ZoomLayout extends FrameLayout {

    private boolean touchListenerEnabled;
    private float scale = 1f;
    private float translationX, translationY;
    // Focal point and mean finger distance from it at the last event
    private float lastX, lastY, lastSpan;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListenerEnabled(boolean enabled) {
        touchListenerEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting takes the whole gesture from the child, which then gets no touches while
        // zooming is on.
        return touchListenerEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchListenerEnabled) {
            return false;
        }
        // A lifting finger no longer counts towards the focal point.
        int action = event.getActionMasked();
        // ACTION_POINTER_UP still reports the lifting finger. Leaving it out keeps the focal point
        // from jumping when one of two fingers lifts. On ACTION_UP nothing is excluded, so count
        // is never zero.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        float focusX = sumX / count, focusY = sumY / count;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                span += Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY) / count;
            }
        }
        // Only moves change the child. Down and up events just reset the reference point, so
        // adding or lifting a finger causes no jump.
        if (action == MotionEvent.ACTION_MOVE) {
            translationX += focusX - lastX;
            translationY += focusY - lastY;
            // Scale changes only when both this event and the last had two or more fingers.
            // Example: fingers at x 100 and 200 (span 50) spreading to 50 and 250 (span 100)
            // double it.
            if (count > 1 && lastSpan > 0) {
                scale *= span / lastSpan;
            }
            // Only the first child moves. Scaling uses the child's own pivot, not the focal point.
            View child = getChildAt(0);
            if (child != null) {
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setTranslationX(translationX);
                child.setTranslationY(translationY);
            }
        }
        lastX = focusX;
        lastY = focusY;
        lastSpan = count > 1 ? span : 0;
        // Consuming the down event is what brings the rest of the gesture here.
        return true;
    }
}
