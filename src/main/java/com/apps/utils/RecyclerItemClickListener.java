/*
 * Turns single taps on RecyclerView rows into onItemClick callbacks carrying the row view and its
 * adapter position, without consuming any touch events.
 */
package com.apps.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    GestureDetector gestureDetector;


    public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
        this.listener = listener;
        // The detector reports true only on the up event of a single tap, so scrolls and long
        // presses trigger no click.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // A click fires only when a row lies under the touch point, a listener is set and the
        // detector has recognised a tap. getChildAdapterPosition can return
        // RecyclerView.NO_POSITION for a row being removed.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Returning false leaves every event to the RecyclerView and its rows, so onTouchEvent
        // below is never called.
        return false;
    }

    @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
