package com.welremex.operp;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the inner scroll view: keeps the touched view's parent from taking touch events.
 */
final class ViewTouchBlockListener implements View.OnTouchListener {
    final RequestActivity activity;

    ViewTouchBlockListener(RequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
