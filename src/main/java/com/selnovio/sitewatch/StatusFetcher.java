package com.selnovio.sitewatch;

import org.json.JSONObject;

import sync.NotificationHelper;

/**
 * Fetches status once; any exception becomes a null result, which callers must handle.
 */
public final class StatusFetcher extends K2.f_2 implements Q2.p_2 {

    @Override
    public final I2.d f(I2.d completion, Object value) {
        // The copy always gets arity 2, whatever this instance was built with.
        return new StatusFetcher(2, completion);
    }

    @Override
    public final Object c(Object scope, Object completion) {
        Y2.u_2 coroutineScope = (Y2.u_2) scope;
        return ((StatusFetcher) f((I2.d) completion, coroutineScope)).i(F2.i_2.a);
    }

    @Override
    public final Object i(Object obj) {
        g2.b_2.B(obj);
        try {
            JSONObject status = NotificationHelper.fetchStatus();
            return status;
        } catch (Exception unused) {
            return null;
        }
    }

    public StatusFetcher(int arity, I2.d completion) {
        super(arity, completion);
    }
}
