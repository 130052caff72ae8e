package com.welremex.operp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void partnerScreenOpensOnItsEmptyView() {
        PartnerActivity activity = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noPartnerLinearLayout).getVisibility());
    }

    @Test
    public void settingsShowTheSettingsFile() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("https://localhost:8069", ((TextView) activity.findViewById(R.id.settingServerTextView)).getText().toString());
    }
}
