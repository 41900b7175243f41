package com.selnovio.sitewatch;

import sync.NotificationHelper;

/**
 * Coroutine body that runs one NotificationHelper.sync for the activity and returns what it
 * returns.
 */
public final class SnapshotRefresher extends K2.f_2 implements Q2.p_2 {
    public final MainActivity activity;

    @Override
    public final I2.d f(I2.d completion, Object value) {
        return new SnapshotRefresher(this.activity, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        Y2.u_2 coroutineScope = (Y2.u_2) scope;
        return ((SnapshotRefresher) f((I2.d) completion, coroutineScope)).i(F2.i_2.a);
    }

    @Override
    public final Object i(Object obj) {
        g2.b_2.B(obj);
        // Nothing is caught here, so an exception from sync fails this coroutine.
        return NotificationHelper.sync(this.activity);
    }

    public SnapshotRefresher(MainActivity mainActivity, I2.d completion) {
        super(2, completion);
        this.activity = mainActivity;
    }
}
