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
        SharedPreferences sharedPreferences = cachedPreferences;
        if (sharedPreferences != null) {
            return sharedPreferences;
        }
        Context applicationContext = context.getApplicationContext();
        try {
            MasterKey masterKeyBuild = new MasterKey.Builder(applicationContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
            Intrinsics.checkNotNullExpressionValue(masterKeyBuild, "build(...)");
            SharedPreferences sharedPreferencesCreate = EncryptedSharedPreferences.create(applicationContext, "sitewatch_creds_secure", masterKeyBuild, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            Intrinsics.checkNotNullExpressionValue(sharedPreferencesCreate, "create(...)");
            Intrinsics.checkNotNull(applicationContext);
            // Migration runs before caching, so the legacy file is emptied before any caller
            // receives the encrypted store.
            migrateLegacyPrefs(applicationContext, sharedPreferencesCreate);
            cachedPreferences = sharedPreferencesCreate;
            return sharedPreferencesCreate;
        } catch (Exception unused) {
            // This is the same plain file that migrateLegacyPrefs empties.
            SharedPreferences sharedPreferences2 = applicationContext.getSharedPreferences("sitewatch_creds", Context.MODE_PRIVATE);
            Intrinsics.checkNotNull(sharedPreferences2);
            return sharedPreferences2;
        }
    }

    // copies credentials from the plain preferences into the encrypted ones, then clears the plain ones
    public static void migrateLegacyPrefs(Context context, SharedPreferences sharedPreferences) {
        SharedPreferences sharedPreferences2 = context.getSharedPreferences("sitewatch_creds", Context.MODE_PRIVATE);
        // An empty legacy file means there is nothing to copy or clear.
        if (sharedPreferences2.getAll().isEmpty()) {
            return;
        }
        String string = sharedPreferences2.getString("email", null);
        String string2 = sharedPreferences2.getString("password", null);
        String apiKey = sharedPreferences2.getString("api_key", null);
        // Both fields are copied if at least one is non-empty; a null value removes that key in
        // the target.
        if (((string == null || string.length() == 0) && (string2 == null || string2.length() == 0)) ? false : true) {
            sharedPreferences.edit().putString("email", string).putString("password", string2).apply();
        }
        // A saved API key is copied as well, so clearing the file does not lose it.
        if (apiKey != null && apiKey.length() != 0) {
            sharedPreferences.edit().putString("api_key", apiKey).apply();
        }
        // The file is cleared even if nothing was copied, so every other key in it is dropped.
        sharedPreferences2.edit().clear().apply();
    }
}
