package com.selnovio.sitewatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class IncidentsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = StubHosts.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static IncidentsActivity openWithKey(String key) throws Exception {
        CredentialStore.securePreferences(RuntimeEnvironment.getApplication()).edit().putString("api_key", key).apply();
        IncidentsActivity activity = Robolectric.buildActivity(IncidentsActivity.class).setup().get();
        StubHosts.await(() -> !activity.statusView.getText().toString().equals("Loading…"));
        return activity;
    }

    private static ViewGroup card(IncidentsActivity activity, int index) {
        return (ViewGroup) activity.rootLayout.getChildAt(2 + index);
    }

    private static String text(ViewGroup card, int index) {
        return ((TextView) card.getChildAt(index)).getText().toString();
    }

    // Clicks Ack (0) or Snooze 30m (1) on a card and waits for the answer's toast.
    private static void press(IncidentsActivity activity, int cardIndex, int button) throws Exception {
        ShadowToast.reset();
        ((ViewGroup) card(activity, cardIndex).getChildAt(2)).getChildAt(button).performClick();
        StubHosts.await(() -> ShadowToast.getLatestToast() != null);
        StubHosts.await(() -> !activity.statusView.getText().toString().equals("Loading…"));
    }

    @Test
    public void pasteFormChecksTheKeyThenLoadsTheList() throws Exception {
        IncidentsActivity activity = Robolectric.buildActivity(IncidentsActivity.class).setup().get();
        ViewGroup form = (ViewGroup) activity.rootLayout.getChildAt(2);
        EditText input = (EditText) form.getChildAt(1);
        input.setText(" key_123 ");
        form.getChildAt(2).performClick();
        assertEquals("Key must start with swk_", ShadowToast.getTextOfLatestToast());
        assertNull(CredentialStore.securePreferences(activity).getString("api_key", null));

        form.getChildAt(3).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        input.setText("  swk_ops_2f9c \n");
        form.getChildAt(2).performClick();
        assertEquals("swk_ops_2f9c", CredentialStore.securePreferences(activity).getString("api_key", null));
        StubHosts.await(() -> activity.statusView.getText().toString().equals("2 open incidents"));
        assertEquals(4, activity.rootLayout.getChildCount());
        assertEquals("down · api.example.net", text(card(activity, 0), 0));
        assertEquals("opened 2026-12-15T08:02:00Z\nassigned to ops", text(card(activity, 0), 1));
        assertEquals("hacked · old.example.net", text(card(activity, 1), 0));
        assertEquals("opened 2026-12-15T09:40:00Z", text(card(activity, 1), 1));
        ViewGroup buttons = (ViewGroup) card(activity, 0).getChildAt(2);
        assertEquals("Ack", ((Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("Snooze 30m", ((Button) buttons.getChildAt(1)).getText().toString());
    }

    @Test
    public void aRefusedKeyIsSaidInTheStatusLine() throws Exception {
        IncidentsActivity activity = openWithKey("swk_revoked");
        assertTrue(activity.statusView.getText().toString(), activity.statusView.getText().toString()
                .startsWith("Could not load incidents: Server returned HTTP response code: 401"));
        backend.stop();
        activity.loadIncidents();
        StubHosts.await(() -> activity.statusView.getText().toString().startsWith("Could not load incidents: "));
    }

    @Test
    public void ackAndSnoozeChangeTheList() throws Exception {
        IncidentsActivity activity = openWithKey("swk_ops_2f9c");
        press(activity, 0, 0);
        assertEquals("ack sent for api.example.net", ShadowToast.getTextOfLatestToast());
        StubHosts.await(() -> text(card(activity, 0), 1).contains("acknowledged by dana"));

        press(activity, 1, 1);
        assertEquals("snooze sent for old.example.net", ShadowToast.getTextOfLatestToast());
        StubHosts.await(() -> activity.statusView.getText().toString().equals("1 open incident"));
        assertEquals(3, activity.rootLayout.getChildCount());

        activity.submitAction(new IncidentRecord("inc_404", "down", "x", "t", null, null), "ack", new org.json.JSONObject());
        StubHosts.await(() -> "ack failed: HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReadOnlyKeyCannotAckAndTheListStays() throws Exception {
        IncidentsActivity activity = openWithKey("swk_view_71ab");
        View before = card(activity, 0);
        press(activity, 0, 0);
        assertEquals("ack failed: HTTP 403", ShadowToast.getTextOfLatestToast());
        assertEquals("2 open incidents", activity.statusView.getText().toString());
        assertEquals(before, card(activity, 0));
        assertEquals("opened 2026-12-15T08:02:00Z\nassigned to ops", text(card(activity, 0), 1));
    }
}
