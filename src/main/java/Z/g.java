package Z;

import android.content.Context;

import com.selnovio.sitewatch.BootReceiver;

/**
 * Runnable chosen by switching_field; 2, the one kind in use, runs BootReceiver.runSync with the
 * context held in target.
 */
public final class g implements Runnable {
    public final int switching_field;
    public final Object target;

    public g(Object obj, int kind) {
        this.switching_field = kind;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            default:
                BootReceiver.runSync((Context) this.target);
                return;
        }
    }
}
