package com.selnovio.sitewatch;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Fetches site and incident counts, saves them as a snapshot and redraws every placed fleet
 * widget.
 */
public final class FleetWidgetUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FleetWidget widget;
    public final Context context;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new FleetWidgetUpdater(this.widget, this.context, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call builds a fresh instance, so runs do not share state.
        return ((FleetWidgetUpdater) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Context ctx = this.context;
        SharedPreferences preferences = CredentialStore.securePreferences(ctx);
        String apiKey = "";
        String storedKey = preferences.getString("api_key", "");
        if (storedKey != null) {
            apiKey = storedKey;
        }
        JSONObject snapshot;
        // Without a stored key nothing is fetched, and the widgets keep their last saved snapshot.
        if (apiKey.length() != 0) {
            try {
                JSONArray sites = new JSONObject(FleetWidget.fetchWithBearerToken("https://monitor.example/api/v1/sites", apiKey)).optJSONArray("sites");
                if (sites != null) {
                    int length = sites.length();
                    int up = 0;
                    int down = 0;
                    int hacked = 0;
                    int other = 0;
                    // Inactive sites are skipped; a site with no active flag counts as active.
                    for (int i = 0; i < length; i++) {
                        JSONObject site = sites.optJSONObject(i);
                        if (site != null && site.optBoolean("active", true)) {
                            // optString returns an empty string for a missing status, which counts
                            // as other.
                            String status = site.optString("last_status");
                            if (status != null) {
                                // The hash only picks the branch and equals confirms it, so any
                                // other string falls through to other. For example, up, up, down,
                                // pending gives up=2, down=1, other=1.
                                int hashCode = status.hashCode();
                                if (hashCode != -1224898688) {
                                    if (hashCode != 3739) {
                                        if (hashCode == 3089570 && status.equals("down")) {
                                            down++;
                                            continue;
                                        }
                                    } else if (status.equals("up")) {
                                        up++;
                                        continue;
                                    }
                                } else if (status.equals("hacked")) {
                                    hacked++;
                                    continue;
                                }
                            }
                            other++;
                        }
                    }
                    // The open count is the incidents array length; a missing array counts as 0.
                    JSONArray incidents = new JSONObject(FleetWidget.fetchWithBearerToken("https://monitor.example/api/v1/incidents", apiKey)).optJSONArray("incidents");
                    int open = incidents != null ? incidents.length() : 0;
                    // at is the build time in epoch milliseconds.
                    snapshot = new JSONObject().put("up", up).put("down", down).put("hacked", hacked).put("other", other).put("open", open).put("at", System.currentTimeMillis());
                } else {
                    snapshot = null;
                }
            } catch (Exception unused) {
                // Any network or parse failure leaves the saved snapshot and the widgets
                // untouched.
                snapshot = null;
            }
        } else {
            snapshot = null;
        }
        if (snapshot == null) {
            return Unit.INSTANCE;
        }
        // The snapshot is saved before any widget is redrawn, even when no widgets are placed.
        ctx.getSharedPreferences("sitewatch_widget", Context.MODE_PRIVATE).edit().putString("snapshot_json", snapshot.toString()).apply();
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(ctx, FleetWidget.class));
        Intrinsics.checkNotNullExpressionValue(appWidgetIds, "getAppWidgetIds(...)");
        for (int widgetId : appWidgetIds) {
            FleetWidget.updateWidget(ctx, manager, widgetId, snapshot);
        }
        return Unit.INSTANCE;
    }

    public FleetWidgetUpdater(FleetWidget fleetWidget, Context context, Continuation completion) {
        super(2, completion);
        this.widget = fleetWidget;
        this.context = context;
    }
}
