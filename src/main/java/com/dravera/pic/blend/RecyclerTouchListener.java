/*
 * Turns taps and long presses on RecyclerView rows into ItemClickListener calls.
 * onInterceptTouchEvent records the row under each event and its adapter position, then hands the
 * event to a GestureDetector whose listener reports that row.
 */
package com.dravera.pic.blend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector detector;
    protected ItemClickListener listener;
    private View touchedView;
    private int touchedPosition;

    public RecyclerTouchListener(Context context, ItemClickListener listenerArg) {
        detector = new GestureDetector(context, new GestureListener());
        listener = listenerArg;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Refreshed on every event; with no row under the touch it becomes null and the callbacks
        // skip, though touchedPosition keeps its previous value.
        touchedView = rv.findChildViewUnder(e.getX(), e.getY());
        if (touchedView != null) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1), and that value
            // reaches the listener unchanged.
            touchedPosition = rv.getChildAdapterPosition(touchedView);
        }
        return touchedView != null && (detector.onTouchEvent(e));
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}


    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true marks the down as handled, which the detector needs before it reports
            // a later tap or long press.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (touchedView != null) {
                listener.onItemClick(touchedView, touchedPosition);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (touchedView != null) {
                listener.onItemLongClick(touchedView, touchedPosition);
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
