package com.selnovio.sitewatch;

import android.content.Context;

import sync.NotificationHelper;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

public final class UpdateCheckWorker extends CoroutineWorker {
    public UpdateCheckWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        R2.h.e("appContext", context);
        R2.h.e("params", workerParameters);
    }

    /**
     * Runs one sync on the calling thread. Success returns p_2 with q0.g.c; any exception returns
     * o_2 instead of throwing.
     */
    @Override // androidx.work.CoroutineWorker
    public Object doWork(I2.d completion) {
        q0.q_2 retry;
        try {
            Context applicationContext = getApplicationContext();
            R2.h.d("getApplicationContext(...)", applicationContext);
            NotificationHelper.sync(applicationContext);
            retry = new q0.p_2(q0.g.c);
        } catch (Exception unused) {
            // Every exception type ends here, so doWork itself never throws from the sync.
            retry = new q0.o_2();
        }
        return retry;
    }
}
