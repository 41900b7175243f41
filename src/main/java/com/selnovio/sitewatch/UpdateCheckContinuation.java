package com.selnovio.sitewatch;

/**
 * Holds checkForUpdate's locals across suspensions. Each resume calls checkForUpdate again with
 * this object and both flags false.
 */
public final class UpdateCheckContinuation extends K2.b_2 {
    public MainActivity savedActivity;
    public String apiKey;
    public String version;
    public R2.k_2 apkUrlHolder;
    public boolean silent;
    public boolean apkJustInstalled;
    public Object result;
    public int label;
    public final MainActivity activity;

    public UpdateCheckContinuation(MainActivity mainActivity, I2.d completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // flag the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return MainActivity.checkForUpdate(this.activity, false, false, this);
    }
}
