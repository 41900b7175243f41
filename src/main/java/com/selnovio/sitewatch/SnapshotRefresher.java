package com.selnovio.sitewatch;

import sync.NotificationHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that runs one NotificationHelper.sync for the activity and returns what it
 * returns.
 */
public final class SnapshotRefresher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SnapshotRefresher(this.activity, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SnapshotRefresher) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Nothing is caught here, so an exception from sync fails this coroutine.
        return NotificationHelper.sync(this.activity);
    }

    public SnapshotRefresher(MainActivity mainActivity, Continuation completion) {
        super(2, completion);
        this.activity = mainActivity;
    }
}
