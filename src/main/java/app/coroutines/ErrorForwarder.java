package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.ScopeCoroutine;

public final class ErrorForwarder extends ScopeCoroutine {
    /**
     * Every throwable is passed straight to u, and its answer is returned.
     */
    @Override // d3.t_2
    public final boolean childCancelled(Throwable th) {
        return cancelImpl$kotlinx_coroutines_core(th);
    }

    public ErrorForwarder(CoroutineContext context, Continuation completion) {
        super(context, completion);
    }
}
