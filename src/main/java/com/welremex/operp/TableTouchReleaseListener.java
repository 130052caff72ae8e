package com.welremex.operp;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the outer scroll view: lets the table's parent take touch events again.
 */
final class TableTouchReleaseListener implements View.OnTouchListener {
    final RequestActivity activity;

    TableTouchReleaseListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        activity.findViewById(R.id.tableLayout1).getParent().requestDisallowInterceptTouchEvent(false);
        return false;
    }
}
