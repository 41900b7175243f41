package com.selnovio.sitewatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

/**
 * Action for one incident. Kind 0 sends ack with an empty body; any other kind sends snooze.
 */
public final class IncidentActionCallback extends Lambda implements Function0 {
    public final int kind;
    public final IncidentsActivity activity;
    public final IncidentRecord incident;

    public IncidentActionCallback(IncidentsActivity incidentsActivity, IncidentRecord incidentRecord, int kind) {
        super(0);
        this.kind = kind;
        this.activity = incidentsActivity;
        this.incident = incidentRecord;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            JSONObject body;
            IncidentsActivity incidentsActivity = this.activity;
            IncidentRecord incidentRecord = this.incident;
            switch (this.kind) {
                case 0:
                    incidentsActivity.submitAction(incidentRecord, "ack", new JSONObject());
                    return Unit.INSTANCE;
                default:
                    // The snooze length is fixed at 30 minutes in the request body.
                    body = new JSONObject().put("minutes", 30);
                    Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                    incidentsActivity.submitAction(incidentRecord, "snooze", body);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // This covers the checked JSONException from put; the same throwable propagates
            // unwrapped.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast converts nothing, so the original type reaches the caller.
        throw (T) thrown;
    }
}
