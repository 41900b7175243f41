package app.coroutines;

import G.i_2;

/**
 * Continuation for the suspending block; each resume stores the result and re-enters the block
 * with this object.
 */
public final class ResumeContinuation extends K2.b_2 {
    public Object result;
    public int label;
    public final i_2 block;

    public ResumeContinuation(i_2 block, I2.d completion) {
        super(completion);
        this.block = block;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // flag the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return this.block.b(this, null);
    }
}
