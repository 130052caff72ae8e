package com.welremex.operp;

import android.view.MotionEvent;
import android.view.View;

/**
 * Attached as a touch listener; the activity is kept so the table can be looked up on every touch,
 * not once at construction.
 */
final class TableTouchInterceptor implements View.OnTouchListener {
    final RequestActivity activity;

    TableTouchInterceptor(RequestActivity activity) {
        this.activity = activity;
    }

    // Stops the table's parent from taking over touch events; the touch itself is not consumed.
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Assumes the table has a parent; returning false leaves the event for the touched view's
        // own handling.
        activity.findViewById(R.id.tableLayout1).getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
