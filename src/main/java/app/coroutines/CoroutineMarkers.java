package app.coroutines;

import kotlinx.coroutines.internal.Symbol;

public abstract class CoroutineMarkers {

    /**
     * Each marker is a separate instance, so the two differ by reference.
     */
    public static final Symbol NULL = new Symbol("NULL");

    public static final Symbol UNINITIALIZED = new Symbol("UNINITIALIZED");
}
