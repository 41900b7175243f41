package com.selnovio.sitewatch;

import sync.NotificationHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Fetches status once; any exception becomes a null result, which callers must handle.
 */
public final class StatusFetcher extends SuspendLambda implements Function2<Object, Object, Object> {

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The copy always gets arity 2, whatever this instance was built with.
        return new StatusFetcher(2, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((StatusFetcher) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            return NotificationHelper.fetchStatus();
        } catch (Exception unused) {
            return null;
        }
    }

    public StatusFetcher(int arity, Continuation completion) {
        super(arity, completion);
    }
}
