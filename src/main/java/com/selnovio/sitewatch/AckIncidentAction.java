package com.selnovio.sitewatch;

import android.widget.Toast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

/**
 * POSTs body to the incident's action (ack or snooze) off the main thread. Success shows a short
 * toast and reloads the list; a refusal or a failure shows a toast and leaves the list as it was.
 */
public final class AckIncidentAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final IncidentsActivity activity;
    public final String action;
    public final String apiKey;
    public final IncidentRecord incident;
    public final JSONObject body;
    public int label;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AckIncidentAction(this.activity, this.action, this.apiKey, this.incident, this.body, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AckIncidentAction) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Object answer = obj;
        if (this.label == 0) {
            this.label = 1;
            answer = RenderIncidentsTask.onIo(this::post, this);
            if (answer == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return answer;
            }
        }
        if (answer instanceof Integer && (Integer) answer / 100 == 2) {
            Toast.makeText(this.activity, this.action + " sent for " + this.incident.site, Toast.LENGTH_SHORT).show();
            this.activity.loadIncidents();
        } else {
            String reason = answer instanceof Integer ? "HTTP " + answer : ((Exception) answer).getMessage();
            Toast.makeText(this.activity, this.action + " failed: " + reason, Toast.LENGTH_LONG).show();
        }
        return Unit.INSTANCE;
    }

    private int post() throws Exception {
        URL url = new URL("https://monitor.example/api/v1/incidents/" + this.incident.incidentId + "/" + this.action);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Bearer " + this.apiKey);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(this.body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode();
    }

    public AckIncidentAction(IncidentsActivity activity, String action, String apiKey, IncidentRecord incident, JSONObject body, Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.action = action;
        this.apiKey = apiKey;
        this.incident = incident;
        this.body = body;
    }
}
