package com.selnovio.sitewatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.Backend;

/**
 * The start, not a test: runs the app under Robolectric the way Android would, against the backend
 * replacement in stubs/, and prints what a user would see. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Backend backend = StubHosts.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.selnovio.sitewatch.androidx-startup");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Dashboard loaded: " + shadowOf(main.webView).getLastLoadedUrl());
        StubHosts.await(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        System.out.println("Dialog: " + text(dialog, androidx.appcompat.R.id.alertTitle) + " / " + text(dialog, android.R.id.message).replace("\n\n", " — "));

        String key = StubHosts.data().getJSONArray("keys").getJSONObject(0).getString("key");
        CredentialStore.securePreferences(app).edit().putString("api_key", key).apply();
        IncidentsActivity incidents = Robolectric.buildActivity(IncidentsActivity.class).setup().get();
        StubHosts.await(() -> !incidents.statusView.getText().toString().equals("Loading…"));
        System.out.println("Incidents: " + incidents.statusView.getText());
        for (int i = 2; i < incidents.rootLayout.getChildCount(); i++) {
            ViewGroup card = (ViewGroup) incidents.rootLayout.getChildAt(i);
            System.out.println("  card: " + ((TextView) card.getChildAt(0)).getText() + " | "
                    + ((TextView) card.getChildAt(1)).getText().toString().replace('\n', ' '));
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(FleetWidget.class, R.layout.fleet_widget);
        StubHosts.await(() -> !text(widgets.getViewFor(widgetId), R.id.wUpdated).isEmpty());
        View widget = widgets.getViewFor(widgetId);
        System.out.println("Widget: " + text(widget, R.id.wPulse) + " | " + text(widget, R.id.wDashedZero) + " | " + text(widget, R.id.wUpdated));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        StubHosts.await(() -> true);
        for (WorkInfo work : WorkManager.getInstance(app).getWorkInfosForUniqueWork("sitewatch_scan").get()) {
            System.out.println("Unique work sitewatch_scan: " + work.getState() + ", every "
                    + work.getPeriodicityInfo().getRepeatIntervalMillis() / 60_000 + " min, " + work.getConstraints().getRequiredNetworkType());
        }
        backend.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
