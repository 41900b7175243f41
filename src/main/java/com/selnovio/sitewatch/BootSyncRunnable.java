package com.selnovio.sitewatch;

import android.content.Context;

/**
 * Runs BootReceiver.runSync with the context it was given.
 */
public final class BootSyncRunnable implements Runnable {
    public final Context context;

    public BootSyncRunnable(Context context) {
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BootReceiver.runSync(this.context);
    }
}
