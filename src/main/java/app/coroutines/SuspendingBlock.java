package app.coroutines;

import kotlin.coroutines.Continuation;

/**
 * A suspending block that ResumeContinuation re-enters: it runs on with the continuation that
 * holds its state and returns its result, or COROUTINE_SUSPENDED while it waits.
 */
public interface SuspendingBlock {
    Object resume(Continuation continuation, Object value);
}
