package com.selnovio.sitewatch;

/**
 * Reports each biometric outcome to callback as a single Boolean: TRUE on success and FALSE on
 * error.
 */
public final class BiometricAuthCallback extends z0.f_2 {
    public final Q2.l_2 callback;

    public BiometricAuthCallback(Q2.l_2 callback) {
        this.callback = callback;
    }

    // authentication failed
    @Override // z0.f_2
    public final void y(CharSequence charSequence) {
        R2.h.e("errString", charSequence);
        this.callback.d(Boolean.FALSE);
    }

    // authentication succeeded
    @Override // z0.f_2
    public final void z(androidx.biometric.p_2 result) {
        R2.h.e("result", result);
        this.callback.d(Boolean.TRUE);
    }
}
