package com.selnovio.sitewatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class FleetWidgetTest {
    private Application app;
    private Backend backend;
    private ShadowAppWidgetManager widgets;
    private SharedPreferences snapshot;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = StubHosts.start();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        snapshot = app.getSharedPreferences("sitewatch_widget", 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void placedWidgetShowsTheFleetAndOpensTheDashboard() throws Exception {
        int first = widgets.createWidget(FleetWidget.class, R.layout.fleet_widget);
        assertEquals("Add an API key in the app", text(first, R.id.wPulse));

        CredentialStore.securePreferences(app).edit().putString("api_key", "swk_view_71ab").apply();
        widgets.createWidget(FleetWidget.class, R.layout.fleet_widget);
        StubHosts.await(() -> text(first, R.id.wUpdated).startsWith("updated "));
        assertEquals("▲ 2 up   ▼ 1 down   ⚠ 1 hacked", text(first, R.id.wPulse));
        assertEquals("2 open incidents", text(first, R.id.wDashedZero));
        assertTrue(text(first, R.id.wUpdated).matches("updated \\d\\d:\\d\\d"));
        assertTrue(snapshot.getString("snapshot_json", "").matches(".*\"up\":2,\"down\":1,\"hacked\":1,\"other\":1,\"open\":2,.*"));

        View root = widgets.getViewFor(first).findViewById(R.id.widget_root);
        root.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedKeyOrNoKeyKeepsTheSnapshot() throws Exception {
        String saved = "{\"up\":5,\"down\":0,\"hacked\":0,\"other\":0,\"open\":0,\"at\":0}";
        snapshot.edit().putString("snapshot_json", saved).apply();
        CredentialStore.securePreferences(app).edit().putString("api_key", "swk_revoked").apply();
        int id = widgets.createWidget(FleetWidget.class, R.layout.fleet_widget);
        assertEquals("▲ 5 up   ▼ 0 down", text(id, R.id.wPulse));
        assertEquals("No open incidents", text(id, R.id.wDashedZero));

        new FleetWidgetUpdater(new FleetWidget(), app, null).invokeSuspend(Unit.INSTANCE);
        CredentialStore.securePreferences(app).edit().remove("api_key").apply();
        new FleetWidgetUpdater(new FleetWidget(), app, null).invokeSuspend(Unit.INSTANCE);
        assertEquals(saved, snapshot.getString("snapshot_json", null));
        assertEquals("▲ 5 up   ▼ 0 down", text(id, R.id.wPulse));
    }
}
