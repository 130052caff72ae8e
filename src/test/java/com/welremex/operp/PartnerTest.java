/*
 * Drives the partner screen against the stub server that StandIn starts. It covers the list's
 * first page, a partner's detail with its contacts, and the map, call and mail intents of a
 * contact. It also covers back-key steps, loading more rows on a fling, and writes of a partner
 * and of a contact. Setup waits until the first sync has filled the list, so every assertion works
 * on rows the connector has already stored.
 */
package com.welremex.operp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PartnerTest extends StandIn {

    PartnerActivity activity;
    ListView list;

    @Before
    public void openPartners() throws Exception {
        activity = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        list = activity.findViewById(R.id.partnerListView);
        // The list fills only after the connector's worker thread has answered and the main thread
        // has run the posted store task, so waitFor idles the main looper between polls instead of
        // asserting at once.
        waitFor(() -> list.getCount() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFirstPageOfPartners() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partnerListLinearLayout).getVisibility());
        // Ten rows are one page at the load size of 10 that the settings file holds.
        assertEquals(10, list.getCount());
        assertEquals("Alder Farms", row(list, 0, R.id.partnerNameTextView));
    }

    @Test
    public void showsAPartnerWithItsContactsThenAContactAndStepsBack() {
        click(list, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partnerDetailLinearLayout).getVisibility());
        assertEquals("Alder Farms", text(R.id.partnerDetailNameEditText));
        assertEquals("Administrator", text(R.id.partnerDetailSalemanEditText));
        ListView contacts = activity.findViewById(R.id.partnerContactListView);
        assertEquals(5, contacts.getCount());

        click(contacts, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partnerContactDetailLinearLayout).getVisibility());
        assertEquals("Alder Farms Invoice", text(R.id.partnerContactDetailNameEditText));
        assertEquals(1, ((Spinner) activity.findViewById(R.id.partnerContactDetailTypeSpinner)).getSelectedItemPosition());

        activity.findViewById(R.id.partnerContactDetailMapButton).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:0,0?q=6 Main Street Brussels", map.getData().toString());
        activity.findViewById(R.id.partnerContactDetailCallButton).performClick();
        assertEquals("tel:" + text(R.id.partnerContactDetailPhoneEditText), shadowOf(activity).getNextStartedActivity().getData().toString());
        activity.findViewById(R.id.partnerContactDetailMailButton).performClick();
        // The mail button starts a chooser, so the send intent itself sits in the started intent's
        // EXTRA_INTENT extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("invoice@alder.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Each back press steps up one level: contact detail to partner detail, then to the list.
        // A volume key changes nothing, and back on the list finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partnerDetailLinearLayout).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.partnerListLinearLayout).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(!activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFlingToTheEndLoadsMorePartners() throws Exception {
        fling(activity, list);
        // Fourteen rows are more than one page of 10 can hold, so the next page must have been
        // appended to the stored list rather than replacing it.
        waitFor(() -> list.getCount() == 14);
    }

    @Test
    public void aPartnerUpdateSendsItsDebitAsANumber() throws Exception {
        click(list, 0);
        ((EditText) activity.findViewById(R.id.partnerDetailVATEditText)).setText("BE0123456789");
        activity.findViewById(R.id.partnerUpdateInfoButton).performClick();
        // The stub's first res.partner record is read right after the click, and the wait polls
        // its vat until the worker thread has sent the write.
        JSONObject partner = stub.data.getJSONArray("res.partner").getJSONObject(0);
        waitFor(() -> partner.optString("vat").equals("BE0123456789"));
        // The write sends every field of the partner except its id, so debit goes back too.
        // Comparing with a Double fails if the value arrived as text.
        assertEquals(1234.5, partner.get("debit"));
    }

    @Test
    public void aContactUpdateReachesTheServerAndItsRow() throws Exception {
        click(list, 0);
        ListView contacts = activity.findViewById(R.id.partnerContactListView);
        click(contacts, 0);
        ((EditText) activity.findViewById(R.id.partnerContactDetailStreetEditText)).setText("1 New Road");
        activity.findViewById(R.id.partnerAddressUpdateInfoButton).performClick();
        // The two waits run in order. The first sees the write reach the stub from the worker
        // thread. The second sees the contact row redrawn once the main thread has run the posted
        // update of the stored object.
        waitFor(() -> stub.data.optJSONArray("res.partner.address").optJSONObject(0).optString("street").equals("1 New Road"));
        waitFor(() -> row(contacts, 0, R.id.partnerContactNameTextView).equals("Alder Farms Default - 1 New Road"));
    }
}
