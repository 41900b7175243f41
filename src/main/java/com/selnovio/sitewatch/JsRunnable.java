package com.selnovio.sitewatch;

import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 evaluates script in the activity's WebView; any other value passes it to
 * MainActivity.startUpdateDownload.
 */
public final class JsRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String script;

    public JsRunnable(MainActivity activity, String script, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.script = script;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String script = this.script;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(script, "$js");
                WebView webView = activity.webView;
                // webView must be set before this runs, or this throws.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // With a null callback, the script's return value is discarded.
                webView.evaluateJavascript(script, null);
                return;
            }
            default:
                activity.startUpdateDownload(script);
                return;
        }
    }
}
