package app.coroutines;

import androidx.emoji2.text.q_2;

public abstract class CoroutineMarkers {

    /**
     * Each marker is a separate instance, so the two differ by reference.
     */
    public static final q_2 NULL = new q_2("NULL", 1);

    public static final q_2 UNINITIALIZED = new q_2("UNINITIALIZED", 1);
}
