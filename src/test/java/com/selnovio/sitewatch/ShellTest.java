package com.selnovio.sitewatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.NetworkType;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowWebView;

import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private static final String START = "https://sitewatch.example/?app=android&appVersionCode=21&appVersionName=1.4.1";
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        backend = StubHosts.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static MainActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void dashboardOpensDeepLinksRefreshesAndGoesBack() throws Exception {
        assertEquals("https://sitewatch.example/incidents?id=7", shadowOf(open("https://sitewatch.example/incidents?id=7").webView).getLastLoadedUrl());
        assertEquals(START, shadowOf(open("https://elsewhere.example/incidents").webView).getLastLoadedUrl());
        MainActivity activity = open(null);
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(START, web.getLastLoadedUrl());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.webView.getParent();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageFinished(activity.webView, START);
        assertFalse(swipe.isRefreshing());

        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsGoToTheUpdaterOrAViewer() {
        MainActivity activity = open(null);
        DownloadListener downloads = shadowOf(activity.webView).getDownloadListener();
        downloads.onDownloadStart("https://sitewatch.example/get?v=22", "ua", "", "application/vnd.android.package-archive", 1);
        downloads.onDownloadStart("https://sitewatch.example/sitewatch-22.APK", "ua", "", "application/octet-stream", 1);
        downloads.onDownloadStart("https://elsewhere.example/sitewatch-22.apk", "ua", "", "application/vnd.android.package-archive", 1);
        shadowOf(activity).clearNextStartedActivities();
        downloads.onDownloadStart("https://sitewatch.example/report.pdf", "ua", "", "application/pdf", 1);
        assertEquals(2, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://sitewatch.example/report.pdf", view.getDataString());
    }

    @Test
    public void fingerprintLockGuardsASignedInDashboard() {
        CredentialStore.securePreferences(app).edit().putString("email", "ops@example.net").putString("password", "pw").apply();
        MainActivity activity = open(null);
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        ViewGroup locked = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Unlock SiteWatch", ((TextView) locked.getChildAt(0)).getText().toString());

        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        locked.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(START, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.isShown());

        app.getSharedPreferences("maximo_bio", 0).edit().putBoolean("enabled", false).apply();
        assertEquals(START, shadowOf(open(null).webView).getLastLoadedUrl());
        app.getSharedPreferences("maximo_bio", 0).edit().putBoolean("enabled", true).apply();
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        assertEquals(START, shadowOf(open(null).webView).getLastLoadedUrl());
    }

    @Test
    public void bridgeKeepsCredentialsAndShellState() throws Exception {
        MainActivity activity = open(null);
        MainActivity.SiteWatchBridge bridge = activity.new SiteWatchBridge();
        bridge.saveCredentials("ops@example.net", "pw1");
        assertEquals("{\"email\":\"ops@example.net\",\"password\":\"pw1\"}", bridge.getCredentialsJson());
        activity.webView.loadUrl("https://elsewhere.example/");
        assertEquals("{\"email\":\"\",\"password\":\"\"}", bridge.getCredentialsJson());
        activity.webView.loadUrl(START);
        bridge.clearCredentials();
        assertEquals("{\"email\":\"\",\"password\":\"\"}", bridge.getCredentialsJson());
        assertEquals(21, bridge.getInstalledVersionCode());
        assertEquals("1.4.1", bridge.getInstalledVersionName());
        bridge.onChangelogShown(22);
        SharedPreferences shell = app.getSharedPreferences("sitewatch_shell", 0);
        assertEquals(22, shell.getInt("seen_changelog_code", 0));
        assertEquals("", bridge.getFcmToken());
        shell.edit().putString("fcm_token", "tok").apply();
        assertEquals("tok", bridge.getFcmToken());
        bridge.downloadAndInstallUpdate("https://elsewhere.example/sitewatch-22.apk");
        bridge.downloadAndInstallUpdate("https://sitewatch.example/sitewatch-22.apk");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        bridge.postNotification("SiteWatch update v1.6.0", "Notes");
        assertTrue(bridge.getNotificationsJson().contains("\"title\":\"SiteWatch update v1.6.0\""));
    }

    @Test
    public void legacyCredentialsMoveIntoTheEncryptedStore() {
        SharedPreferences legacy = app.getSharedPreferences("sitewatch_creds", 0);
        SharedPreferences secure = app.getSharedPreferences("secure_for_test", 0);
        legacy.edit().putString("email", "ops@example.net").putString("other", "x").apply();
        CredentialStore.migrateLegacyPrefs(app, secure);
        assertEquals("ops@example.net", secure.getString("email", null));
        assertFalse(secure.contains("password"));
        assertTrue(legacy.getAll().isEmpty());
    }

    @Test
    public void startUpMakesTheChannelAsksToNotifyAndSchedulesTheScan() throws Exception {
        MainActivity activity = open(null);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("sitewatch_updates"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(NetworkType.CONNECTED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("sitewatch_scan").get()
                .get(0).getConstraints().getRequiredNetworkType());
    }
}
