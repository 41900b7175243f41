package com.selnovio.sitewatch;

import android.content.Context;

import sync.NotificationHelper;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateCheckWorker extends CoroutineWorker {
    public UpdateCheckWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(params, "params");
    }

    /**
     * Runs one sync on the calling thread. Success returns Result.success(); any exception returns
     * Result.retry() instead of throwing.
     */
    @Override // androidx.work.CoroutineWorker
    public Object doWork(Continuation completion) {
        ListenableWorker.Result result;
        try {
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            NotificationHelper.sync(applicationContext);
            result = ListenableWorker.Result.success();
        } catch (Exception unused) {
            // Every exception type ends here, so doWork itself never throws from the sync.
            result = ListenableWorker.Result.retry();
        }
        return result;
    }
}
