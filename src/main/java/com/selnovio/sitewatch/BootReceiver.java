package com.selnovio.sitewatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import sync.NotificationHelper;

import q0.A_2;

public final class BootReceiver extends BroadcastReceiver {

    /**
     * Public entry point; any exception from the sync is swallowed.
     */
    public static void runSync(Context context) {
        startSyncSafely(context);
    }

    private static final void startSyncSafely(Context context) {
        R2.h.e("$context", context);
        // A failed sync never propagates to the caller of runSync.
        try {
            NotificationHelper.sync(context);
        } catch (Exception unused) {
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        R2.h.e("context", context);
        // Only boot completion and a replaced app package act here; any other action, or a null
        // intent, does nothing.
        if (R2.h.a(intent != null ? intent.getAction() : null, "android.intent.action.BOOT_COMPLETED") || R2.h.a(intent != null ? intent.getAction() : null, "android.intent.action.MY_PACKAGE_REPLACED")) {
            Set _set = G2.f_2.W(new LinkedHashSet());
            q0.d constraints = new q0.d(2, false, false, false, false, -1L, -1L, _set);
            X1.e_2 builder = new q0.u_2(TimeUnit.MINUTES);
            ((z0.p_2) builder.b).j = constraints;
            A_2 requestBuild = (A_2) builder.b();
            r0.p_2 workManager = r0.p_2.U(context);
            workManager.T(3, requestBuild);
            // Z.g runs on its own thread, so onReceive returns without waiting for it.
            new Thread(new Z.g(context, 2)).start();
        }
    }
}
