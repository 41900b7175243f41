package com.selnovio.sitewatch;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import kotlin.jvm.internal.Intrinsics;

/**
 * Provides the preferences that hold credentials. It uses the encrypted store when it can be
 * built, otherwise a plain file.
 */
public abstract class CredentialStore {
    /**
     * volatile, so an instance cached on one thread is seen by other threads.
     */
    public static volatile SharedPreferences cachedPreferences;

    public static SharedPreferences securePreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "ctx");
        // Only the encrypted store is cached. After a fallback, the next call tries encryption
        // again.
        SharedPreferences cached = cachedPreferences;
        if (cached != null) {
            return cached;
        }
        Context applicationContext = context.getApplicationContext();
        try {
            MasterKey masterKey = new MasterKey.Builder(applicationContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            Intrinsics.checkNotNullExpressionValue(masterKey, "build(...)");
            SharedPreferences encrypted = EncryptedSharedPreferences.create(applicationContext, "sitewatch_creds_secure", masterKey, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Intrinsics.checkNotNullExpressionValue(encrypted, "create(...)");
            Intrinsics.checkNotNull(applicationContext);
            // Migration runs before caching, so the legacy file is emptied before any caller
            // receives the encrypted store.
            migrateLegacyPrefs(applicationContext, encrypted);
            cachedPreferences = encrypted;
            return encrypted;
        } catch (Exception unused) {
            // This is the same plain file that migrateLegacyPrefs empties.
            SharedPreferences plain = applicationContext.getSharedPreferences("sitewatch_creds", Context.MODE_PRIVATE);
            Intrinsics.checkNotNull(plain);
            return plain;
        }
    }

    // copies credentials from the plain preferences into the encrypted ones, then clears the plain ones
    public static void migrateLegacyPrefs(Context context, SharedPreferences secure) {
        SharedPreferences legacy = context.getSharedPreferences("sitewatch_creds", Context.MODE_PRIVATE);
        // An empty legacy file means there is nothing to copy or clear.
        if (legacy.getAll().isEmpty()) {
            return;
        }
        String email = legacy.getString("email", null);
        String password = legacy.getString("password", null);
        String apiKey = legacy.getString("api_key", null);
        // Both fields are copied if at least one is non-empty; a null value removes that key in
        // the target.
        if (!((email == null || email.length() == 0) && (password == null || password.length() == 0))) {
            secure.edit().putString("email", email).putString("password", password).apply();
        }
        // A saved API key is copied as well, so clearing the file does not lose it.
        if (apiKey != null && apiKey.length() != 0) {
            secure.edit().putString("api_key", apiKey).apply();
        }
        // The file is cleared even if nothing was copied, so every other key in it is dropped.
        legacy.edit().clear().apply();
    }
}
