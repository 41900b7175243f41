package com.selnovio.sitewatch;

import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

/**
 * switching_field 0 evaluates script in the activity's WebView; any other value passes it to
 * MainActivity.startUpdateDownload.
 */
public final class JsRunnable implements Runnable {
    public final int switching_field;
    public final MainActivity activity;
    public final String script;

    public JsRunnable(MainActivity mainActivity, String str, int kind) {
        this.switching_field = kind;
        this.activity = mainActivity;
        this.script = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.script;
        MainActivity mainActivity = this.activity;
        switch (this.switching_field) {
            case 0: {
                int ignored = MainActivity.COLOR_BACKGROUND;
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
