package com.welremex.operp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest extends StandIn {

    @BeforeClass
    public static void changePassword() throws Exception {
        stub.data.getJSONArray("users").getJSONObject(0).put("password", "changed");
    }

    @Test
    public void aRefusedLoginLeavesTheEmptyViews() throws Exception {
        PartnerActivity activity = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        OpERPApp app = (OpERPApp) activity.getApplication();
        app.clearOperpCache();
        // Both logins, at start and on clear cache, have ended once the connector's thread runs a
        // task queued after them.
        ((OperpConnector) app.dataUpdateListeners.get(0)).worker.submit(() -> { }).get();
        // Runs what is queued on the main looper so the views reflect the refused logins before
        // the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, app.settings.has("PartnerInfoList"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noPartnerLinearLayout).getVisibility());
    }
}
