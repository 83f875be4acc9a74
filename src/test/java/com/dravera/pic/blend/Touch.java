package com.dravera.pic.blend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/** Fingers and eyes for the tests: touches sent through a view, and what a view shows. */
final class Touch {

    /** An event with one pointer for each x, y pair. */
    static MotionEvent event(int action, float... xy) {
        // Pointer ids run 0, 1, … in pair order, and an odd trailing number is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0, with no meta state or buttons and a precision of 1;
        // only the source marks it as a touchscreen.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static void send(View view, int action, float... xy) {
        view.dispatchTouchEvent(event(action, xy));
    }

    /** One finger down at the first point, moved through the others, lifted at the last. */
    static void stroke(View view, float... xy) {
        // A single pair gives DOWN and UP at one point with no MOVE between them.
        send(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            send(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        send(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Two fingers: down at the first pair of points, moved to the second pair. */
    static void twoFingers(View view, float[] from, float[] to) {
        send(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Index 1 in the pointer bits marks the second finger as the one going down; this event
        // carries both fingers, so from needs four numbers.
        send(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from);
        send(view, MotionEvent.ACTION_MOVE, to);
        // The second finger lifts first, so the final UP carries only the first finger at to[0],
        // to[1].
        send(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), to);
        send(view, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    static void tap(View view, float x, float y) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        send(view, MotionEvent.ACTION_UP, x, y);
    }

    static Bitmap render(View view) {
        // The view must be laid out first, since a width or height of 0 makes createBitmap throw.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    private Touch() {
    }
}
