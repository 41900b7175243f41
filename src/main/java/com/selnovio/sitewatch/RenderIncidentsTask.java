package com.selnovio.sitewatch;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the open incidents with the key off the main thread, then writes the status line and
 * replaces everything below it with one card per incident. A failure is said in the status line.
 */
public final class RenderIncidentsTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IncidentsActivity activity;
    public final String apiKey;
    public int label;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RenderIncidentsTask(this.activity, this.apiKey, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RenderIncidentsTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Object fetched = obj;
        if (this.label == 0) {
            this.label = 1;
            fetched = onIo(() -> fetchIncidents(this.apiKey), this);
            if (fetched == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return fetched;
            }
        }
        IncidentsActivity activity = this.activity;
        if (fetched instanceof Exception) {
            activity.statusView.setText("Could not load incidents: " + ((Exception) fetched).getMessage());
            return Unit.INSTANCE;
        }
        List<IncidentRecord> incidents = (List<IncidentRecord>) fetched;
        int count = incidents.size();
        activity.statusView.setText(count == 0 ? "No open incidents" : count + " open incident" + (count == 1 ? "" : "s"));
        LinearLayout root = activity.rootLayout;
        // The title and the status line stay; the form or the old cards go.
        root.removeViews(2, root.getChildCount() - 2);
        for (IncidentRecord incident : incidents) {
            root.addView(card(activity, incident));
        }
        return Unit.INSTANCE;
    }

    // Runs call on the IO dispatcher and resumes the caller with its answer, or with the exception
    // that it threw.
    public static Object onIo(Callable<Object> call, Continuation continuation) {
        return BuildersKt.withContext(Dispatchers.getIO(), (Function2) (scope, completion) -> {
            try {
                return call.call();
            } catch (Exception e) {
                return e;
            }
        }, continuation);
    }

    public static List<IncidentRecord> fetchIncidents(String apiKey) throws Exception {
        JSONArray array = new JSONObject(FleetWidget.fetchWithBearerToken("https://monitor.example/api/v1/incidents", apiKey)).optJSONArray("incidents");
        List<IncidentRecord> incidents = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            incidents.add(new IncidentRecord(item.getString("id"), item.getString("kind"), item.getString("site"), item.getString("opened_at"),
                    item.isNull("acknowledged_by") ? null : item.getString("acknowledged_by"),
                    item.isNull("assigned_to") ? null : item.getString("assigned_to")));
        }
        return incidents;
    }

    private static LinearLayout card(IncidentsActivity activity, IncidentRecord incident) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(IncidentsActivity.COLOR_CARD);
        card.setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(12));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = activity.dp(10);
        card.setLayoutParams(layoutParams);
        TextView title = new TextView(activity);
        title.setText(incident.kind + " · " + incident.site);
        title.setTextColor(IncidentsActivity.COLOR_TEXT);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        title.setTypeface(null, Typeface.BOLD);
        StringBuilder details = new StringBuilder("opened " + incident.openedAt);
        if (incident.acknowledgedBy != null) {
            details.append("\nacknowledged by ").append(incident.acknowledgedBy);
        }
        if (incident.assignedTo != null) {
            details.append("\nassigned to ").append(incident.assignedTo);
        }
        TextView detail = new TextView(activity);
        detail.setText(details);
        detail.setTextColor(IncidentsActivity.COLOR_MUTED);
        detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(activity.makeButton("Ack", new IncidentActionCallback(activity, incident, 0)));
        buttons.addView(activity.makeButton("Snooze 30m", new IncidentActionCallback(activity, incident, 1)));
        card.addView(title);
        card.addView(detail);
        card.addView(buttons);
        return card;
    }

    public RenderIncidentsTask(IncidentsActivity activity, String apiKey, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.apiKey = apiKey;
    }
}
