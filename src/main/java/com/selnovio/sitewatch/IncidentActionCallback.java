package com.selnovio.sitewatch;

import org.json.JSONObject;

/**
 * Action for one incident. Kind 0 sends ack with an empty body; any other kind sends snooze.
 */
public final class IncidentActionCallback extends R2.i_2 implements Q2.a_2 {
    public final int switching_field;
    public final IncidentsActivity activity;
    public final IncidentRecord incident;

    public IncidentActionCallback(IncidentsActivity incidentsActivity, IncidentRecord incidentRecord, int kind) {
        super(0);
        this.switching_field = kind;
        this.activity = incidentsActivity;
        this.incident = incidentRecord;
    }

    @Override // Q2.a_2
    public final Object a() {
        try {
            JSONObject jSONObjectPut;
            int i6 = this.switching_field;
            IncidentsActivity incidentsActivity = this.activity;
            IncidentRecord incidentRecord = this.incident;
            switch (i6) {
                case 0:
                    int i7 = IncidentsActivity.COLOR_BACKGROUND;
                    incidentsActivity.submitAction(incidentRecord, "ack", new JSONObject());
                    return F2.i_2.a;
                default:
                    // The snooze length is fixed at 30 minutes in the request body.
                    jSONObjectPut = new JSONObject().put("minutes", 30);
                    R2.h.d("put(...)", jSONObjectPut);
                    int i8 = IncidentsActivity.COLOR_BACKGROUND;
                    incidentsActivity.submitAction(incidentRecord, "snooze", jSONObjectPut);
                    return F2.i_2.a;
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
