/*
 * Runs screens with no stub server started, since this class does not extend StandIn. Each list
 * screen then shows its empty view, the settings screen shows the settings file's values, and only
 * back finishes a screen. It also checks that the trust-all socket factory completes a TLS
 * handshake with the stub server, and that both task adapters render rows from JSON objects.
 */
package com.welremex.operp;

import static com.welremex.operp.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welremex.operp.task.TaskAdapter;
import com.welremex.operp.task.TaskWorkAdapter;
import com.welremex.ssl.TrustAllSslSocketFactory;

import erpstub.ErpStub;

import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens with no server to answer, and the parts that no screen uses yet. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyListScreenOpensOnItsEmptyView() {
        // No stub is started here, so no rows arrive and each screen's empty-list layout is the
        // one left visible.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(PartnerActivity.class).setup().get()
                .findViewById(R.id.noPartnerLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(ProductActivity.class).setup().get()
                .findViewById(R.id.noProductLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(RequestActivity.class).setup().get()
                .findViewById(R.id.noRequestLinearLayout).getVisibility());
    }

    @Test
    public void settingsShowTheSettingsFile() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("https://localhost:8069", ((TextView) activity.findViewById(R.id.settingServerTextView)).getText().toString());
        assertEquals("operp", ((TextView) activity.findViewById(R.id.settingDatabaseTextView)).getText().toString());
        // The load size spinner selects the item matching the stored load size, here 10.
        assertEquals("10", ((Spinner) activity.findViewById(R.id.settingLoadSizeSpinner)).getSelectedItem());
    }

    @Test
    public void onlyBackClosesAScreen() {
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Activity[] screens = { Robolectric.buildActivity(PartnerActivity.class).setup().get(),
                Robolectric.buildActivity(ProductActivity.class).setup().get(),
                Robolectric.buildActivity(RequestActivity.class).setup().get() };
        for (Activity screen : screens) {
            // A volume key goes straight to onKeyDown and must leave the screen open.
            screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume);
            assertFalse(screen.isFinishing());
            // Back is sent as a down event, then the same event changed to an up, as a real press
            // is. The check therefore holds whether the screen finishes on the down or on the up.
            screen.dispatchKeyEvent(back);
            screen.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void trustAllFactoryShakesHandsWithASelfSignedServer() throws Exception {
        ErpStub stub = ErpStub.start();
        try {
            TrustAllSslSocketFactory factory = TrustAllSslSocketFactory.getInstance();
            // createSocket gives an unconnected socket. connectSocket connects it to the stub's
            // port with no local address and local port 0, and returns a socket that the next line
            // uses as an SSLSocket.
            Socket socket = factory.connectSocket(factory.createSocket(), "localhost", ErpStub.PORT, null, 0, new BasicHttpParams());
            // getSession runs the handshake if none has happened yet, so a valid session means the
            // handshake completed.
            assertTrue(((SSLSocket) socket).getSession().isValid());
            socket.close();
        } finally {
            // The stub is stopped in finally so that a failed handshake does not leave it running
            // for later tests.
            stub.stop();
        }
    }

    @Test
    public void taskRowsShowTheirFields() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject open = new JSONObject("{\"id\":1,\"name\":\"Write report\",\"active\":true,\"project_id\":\"Office\","
                + "\"progress\":40,\"date_deadline\":\"2026-12-24\",\"state\":\"open\"}");
        JSONObject cancelled = new JSONObject("{\"id\":2,\"name\":\"Old task\",\"active\":false,\"state\":\"cancelled\"}");
        TaskAdapter tasks = new TaskAdapter(activity, new JSONObject[] { open, cancelled });
        View row = tasks.getView(0, null, null);
        assertEquals("Write report", text(row, R.id.taskSummaryTextView));
        assertEquals("Office", text(row, R.id.taskProjectTextView));
        // A progress of 40 renders as "40 %".
        assertEquals("40 %", text(row, R.id.taskProgressTextView));
        assertEquals("2026-12-24", text(row, R.id.taskDateTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.taskActiveImageView).getVisibility());
        row = tasks.getView(1, null, null);
        // The cancelled task has no progress field, so only the suffix " %" is left.
        assertEquals(" %", text(row, R.id.taskProgressTextView));
        // The inactive, cancelled task gets the grey text colour, and its active icon is
        // INVISIBLE: hidden, but still taking its space.
        assertEquals(Color.parseColor("#c4c1bf"), ((TextView) row.findViewById(R.id.taskSummaryTextView)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, ((ImageView) row.findViewById(R.id.taskActiveImageView)).getVisibility());

        TaskWorkAdapter works = new TaskWorkAdapter(activity, new JSONObject[] { open });
        // The update carries id 1.0, a Double, while the row holds the Integer 1. The row keeps
        // its old name, so this update is not applied to it.
        works.updateItem(new JSONObject("{\"id\":1.0,\"name\":\"Not an Integer id\"}"));
        assertEquals("Write report", text(works.getView(0, null, null), R.id.taskWorkSummaryTextView));
    }
}
