/*
 * Attached to a RecyclerView as an item touch listener, it sees every touch before the rows do. A
 * GestureDetector reports true only on the up event that ends a single tap. That event is then
 * reported through the callback and consumed. All other events pass on to the rows unchanged.
 */
package com.ObmeVo.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Turns a single tap on a RecyclerView row into onItemClick(row view, adapter position). */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Down, move and long-press events return false, so only the end of a tap is
                // claimed.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Checking for a row first means a tap on empty space is never consumed.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // A row with no adapter position, such as one being removed, consumes the tap without
            // reporting it.
            if (position != RecyclerView.NO_POSITION)
                callback.onItemClick(child, position);
            // Intercepting stops the tap here, so the row's own views do not also act on it.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
