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

    public JsRunnable(MainActivity mainActivity, String str, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.script = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.script;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$js");
                WebView webView = mainActivity.webView;
                // webView must be set before this runs, or this throws.
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // With a null callback, the script's return value is discarded.
                webView.evaluateJavascript(str, null);
                return;
            }
            default:
                mainActivity.startUpdateDownload(str);
                return;
        }
    }
}
