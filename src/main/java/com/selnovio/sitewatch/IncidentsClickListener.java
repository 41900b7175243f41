package com.selnovio.sitewatch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Click listener for two cases chosen by kind. 4 opens MainActivity from the activity
 * held in target; any other value invokes the Function0 held in target.
 */
public final class IncidentsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public IncidentsClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 4: {
                Activity activity = (Activity) this.target;
                activity.startActivity(new Intent(activity, MainActivity.class));
                return;
            }
            default:
                ((Function0) this.target).invoke();
                return;
        }
    }
}
