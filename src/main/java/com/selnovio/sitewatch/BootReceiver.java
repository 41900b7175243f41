package com.selnovio.sitewatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import sync.NotificationHelper;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {

    /**
     * Public entry point; any exception from the sync is swallowed.
     */
    public static void runSync(Context context) {
        startSyncSafely(context);
    }

    private static final void startSyncSafely(Context context) {
        Intrinsics.checkNotNullParameter(context, "$context");
        // A failed sync never propagates to the caller of runSync.
        try {
            NotificationHelper.sync(context);
        } catch (Exception unused) {
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only boot completion and a replaced app package act here; any other action, or a null
        // intent, does nothing.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.BOOT_COMPLETED") || Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.MY_PACKAGE_REPLACED")) {
            Set contentUriTriggers = CollectionsKt.toSet(new LinkedHashSet());
            Constraints constraints = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, contentUriTriggers);
            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(UpdateCheckWorker.class, 15, TimeUnit.MINUTES);
            builder.setConstraints(constraints);
            PeriodicWorkRequest request = builder.build();
            WorkManager workManager = WorkManager.getInstance(context);
            workManager.enqueueUniquePeriodicWork("sitewatch_scan", ExistingPeriodicWorkPolicy.UPDATE, request);
            // The sync runs on its own thread, so onReceive returns without waiting for it.
            new Thread(new BootSyncRunnable(context)).start();
        }
    }
}
