package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.internal.ScopeCoroutine;

public final class ErrorForwarder extends ScopeCoroutine {
    /**
     * Every throwable is passed straight to cancelImpl, and its answer is returned.
     */
    @Override // kotlinx.coroutines.internal.ScopeCoroutine
    public final boolean childCancelled(Throwable th) {
        return cancelImpl$kotlinx_coroutines_core(th);
    }

    public ErrorForwarder(CoroutineContext context, Continuation completion) {
        super(context, completion);
    }
}
