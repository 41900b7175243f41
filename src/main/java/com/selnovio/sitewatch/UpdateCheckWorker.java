package com.selnovio.sitewatch;

import android.content.Context;

import sync.NotificationHelper;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateCheckWorker extends CoroutineWorker {
    public UpdateCheckWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkNotNullParameter(context, "appContext");
        Intrinsics.checkNotNullParameter(workerParameters, "params");
    }

    /**
     * Runs one sync on the calling thread. Success returns Result.success(); any exception returns
     * Result.retry() instead of throwing.
     */
    @Override // androidx.work.CoroutineWorker
    public Object doWork(Continuation completion) {
        ListenableWorker.Result retry;
        try {
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            NotificationHelper.sync(applicationContext);
            retry = ListenableWorker.Result.success();
        } catch (Exception unused) {
            // Every exception type ends here, so doWork itself never throws from the sync.
            retry = ListenableWorker.Result.retry();
        }
        return retry;
    }
}
