package com.selnovio.sitewatch;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Installs the APK whose URL is held in apkUrl.element; which dialog button was pressed is ignored.
 */
public final class ApkInstallClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Ref.ObjectRef apkUrl;

    public ApkInstallClickListener(MainActivity mainActivity, Ref.ObjectRef apkUrlRef) {
        this.activity = mainActivity;
        this.apkUrl = apkUrlRef;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Ref.ObjectRef apkUrl = this.apkUrl;
        Intrinsics.checkNotNullParameter(apkUrl, "$apkUrl");
        // The URL is read at click time, so a value set after the dialog was built is the one
        // used.
        Object element = apkUrl.element;
        Intrinsics.checkNotNullExpressionValue(element, "element");
        activity.startUpdateDownload((String) element);
    }
}
