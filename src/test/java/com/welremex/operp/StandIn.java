package com.welremex.operp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import erpstub.ErpStub;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Serves the ERP server's stand-in before the app of each test starts; helpers for the tests. */
abstract class StandIn {

    static ErpStub stub;

    @BeforeClass
    public static void startStandIn() throws Exception {
        stub = ErpStub.start();
    }

    @AfterClass
    public static void stopStandIn() {
        stub.stop();
    }

    /** Runs the main thread's tasks until the condition holds, while the connector's thread works. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lays the list out, as a screen tall enough for every row shows it. */
    static void layOut(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
    }

    /** Tells the list's listener of a touch scroll, then a fling, then rest, as a fling to the end does. */
    static void fling(AbsListView.OnScrollListener listener, ListView list) {
        layOut(list);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The text of the view's text view with the id. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the row at the position. */
    static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Lays the list out and clicks the row at the position, as a touch on it would. */
    static void click(ListView list, int position) {
        layOut(list);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
