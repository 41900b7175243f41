package app.coroutines;

import I2.i_2;

import d3.t_2;

public final class ErrorForwarder extends t_2 {
    /**
     * Every throwable is passed straight to u, and its answer is returned.
     */
    @Override // d3.t_2
    public final boolean y(Throwable th) {
        return u(th);
    }

    public ErrorForwarder(i_2 context, I2.d completion) {
        super(context, completion);
    }
}
