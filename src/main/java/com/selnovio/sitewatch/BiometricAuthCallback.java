package com.selnovio.sitewatch;

import androidx.biometric.BiometricPrompt;

import kotlin.jvm.functions.Function1;

/**
 * Reports each biometric outcome to callback as a single Boolean: TRUE on success and FALSE on
 * error.
 */
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final Function1 callback;

    public BiometricAuthCallback(Function1 callback) {
        this.callback = callback;
    }

    // authentication failed
    @Override // z0.f_2
    public final void onAuthenticationError(int errorCode, CharSequence charSequence) {
        R2.h.e("errString", charSequence);
        this.callback.invoke(Boolean.FALSE);
    }

    // authentication succeeded
    @Override // z0.f_2
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        R2.h.e("result", result);
        this.callback.invoke(Boolean.TRUE);
    }
}
