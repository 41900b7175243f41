package com.selnovio.sitewatch;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Click listener for two cases chosen by kind. 0 saves an API key; any other value
 * starts unlock on MainActivity.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback source;
    public final Object target;

    public ClickDispatcher(KeyEvent.Callback source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object target = this.target;
        KeyEvent.Callback source = this.source;
        switch (this.kind) {
            case 0: {
                EditText input = (EditText) source;
                Intrinsics.checkNotNullParameter(input, "$input");
                IncidentsActivity activity = (IncidentsActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The stored key is the trimmed text, not the raw field text.
                String key = StringsKt.trim(input.getText().toString()).toString();
                // A rejected key shows a long toast and leaves the stored key unchanged.
                if (!StringsKt.startsWith(key, "swk_", false)) {
                    Toast.makeText(activity, "Key must start with swk_", Toast.LENGTH_LONG).show();
                } else {
                    CredentialStore.securePreferences(activity).edit().putString("api_key", key).apply();
                    // Reloads so the incidents are fetched with the new key.
                    activity.loadIncidents();
                }
                return;
            }
            default: {
                // Here source and target swap roles: source is the activity and target is the
                // unlock callback.
                MainActivity activity = (MainActivity) source;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Function0 onUnlock = (Function0) target;
                Intrinsics.checkNotNullParameter(onUnlock, "$onUnlock");
                MainActivity.promptBiometricUnlock(activity, onUnlock);
                return;
            }
        }
    }
}
