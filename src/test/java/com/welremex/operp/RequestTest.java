/*
 * Checks the request screen against the stub server. It covers the first page with closed requests
 * greyed out, a request's detail, loading more rows on a fling, and a write of a changed date.
 */
package com.welremex.operp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest extends StandIn {

    RequestActivity activity;
    ListView list;

    @Before
    public void openRequests() throws Exception {
        activity = Robolectric.buildActivity(RequestActivity.class).setup().get();
        list = activity.findViewById(R.id.requestListView);
        waitFor(() -> list.getCount() > 0);
    }

    /**
     * Asks the adapter for a fresh row view rather than a laid-out child, so the colour can be
     * read without laying the list out.
     */
    private int color(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.requestNameTextView)).getCurrentTextColor();
    }

    @Test
    public void listsRequestsGreyingClosedOnesAndShowsOne() {
        assertEquals(10, list.getCount());
        assertEquals("Delivery delayed", row(list, 1, R.id.requestSubTextView));
        // Row 3 is expected in the grey text colour and row 2 not; the colours are compared as
        // parsed integer values.
        assertEquals(Color.parseColor("#c4c1bf"), color(3));
        assertNotEquals(Color.parseColor("#c4c1bf"), color(2));

        click(list, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.requestDetailLinearLayout).getVisibility());
        assertEquals("Administrator", ((TextView) activity.findViewById(R.id.requestDetailNameEditText)).getText().toString());
        assertEquals("About: Delivery delayed.\nPlease have a look and answer.",
                ((TextView) activity.findViewById(R.id.requestDetailBodyEditText)).getText().toString());
    }

    @Test
    public void aFlingToTheEndLoadsMoreRequests() throws Exception {
        fling(activity, list);
        // Thirteen rows are the stored first page of 10 plus the appended next page.
        waitFor(() -> list.getCount() == 13);
    }

    @Test
    public void anUpdateReachesTheServerAndItsRow() throws Exception {
        click(list, 0);
        ((EditText) activity.findViewById(R.id.requestDetailDateEditText)).setText("2026-12-18 10:00:00");
        activity.findViewById(R.id.requestUpdateInfoButton).performClick();
        // The first wait sees the write arrive at the stub from the worker thread. The second sees
        // the list row redrawn once the main thread has stored the updated object.
        waitFor(() -> stub.data.optJSONArray("res.request").optJSONObject(0).optString("create_date").equals("2026-12-18 10:00:00"));
        waitFor(() -> row(list, 0, R.id.requestDateTextView).equals("2026-12-18 10:00:00"));
    }
}
