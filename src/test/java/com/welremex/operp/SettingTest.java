/*
 * Checks the settings screen against the stub server. A cache clear after choosing a new load size
 * must fetch fresh rows at that size, and the author row must start an activity.
 */
package com.welremex.operp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends StandIn {

    SettingActivity activity;
    OpERPApp app;

    @Before
    public void openSettings() throws Exception {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        app = (OpERPApp) activity.getApplication();
        // The first sync stores partners in app.settings under PartnerInfoList, so waiting for
        // that key ensures the login and the first page are done.
        waitFor(() -> app.settings.has("PartnerInfoList"));
    }

    private int partners() {
        return app.settings.optJSONArray("PartnerInfoList").length();
    }

    @Test
    public void clearCacheFetchesAgainWithANewLoadSize() throws Exception {
        assertEquals(10, partners());
        stub.data.getJSONArray("res.partner").getJSONObject(0).put("name", "Alder Farms Ltd");
        Spinner loadSize = activity.findViewById(R.id.settingLoadSizeSpinner);
        // Spinner position 1 is a load size of 20. Idling the main looper runs the selection
        // listener that stores it.
        loadSize.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, app.loadSize);

        ((TextView) activity.findViewById(R.id.settingServerTextView)).setText("");
        activity.findViewById(R.id.settingCacheClearButton).performClick();
        // All 14 partners fit in one page of 20. A cache clear replaces the stored list instead of
        // appending, so the renamed partner shows in place of the old copy.
        waitFor(() -> partners() == 14);
        assertEquals("Alder Farms Ltd", app.settings.optJSONArray("PartnerInfoList").optJSONObject(0).optString("name"));
        assertEquals("https://localhost:8069", ((TextView) activity.findViewById(R.id.settingServerTextView)).getText().toString());
    }

    @Test
    public void theAuthorRowOpensTheSite() {
        activity.findViewById(R.id.settingAuthorTableRow).performClick();
        assertEquals("http://www.welremex.com", shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
