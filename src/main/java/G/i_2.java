package G;

import kotlin.coroutines.Continuation;

/**
 * A suspending block that ResumeContinuation re-enters: it runs on with the continuation that
 * holds its state and returns its result, or COROUTINE_SUSPENDED while it waits.
 */
public interface i_2 {
    Object b(Continuation continuation, Object value);
}
