package com.selnovio.sitewatch;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

/**
 * Holds checkForUpdate's locals across suspensions. Each resume calls checkForUpdate again with
 * this object and both flags false.
 */
public final class UpdateCheckContinuation extends ContinuationImpl {
    public MainActivity savedActivity;
    public String apiKey;
    public String version;
    public Ref.ObjectRef apkUrlHolder;
    public boolean silent;
    public boolean apkJustInstalled;
    public Object result;
    public int label;
    public final MainActivity activity;

    public UpdateCheckContinuation(MainActivity mainActivity, Continuation completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // flag the state machine as resumed
        this.label |= Integer.MIN_VALUE;
        return MainActivity.checkForUpdate(this.activity, false, false, this);
    }
}
