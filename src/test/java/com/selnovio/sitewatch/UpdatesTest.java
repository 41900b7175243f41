/*
 * Robolectric tests of the app's update path: the check at start-up and its dialog, the download
 * through DownloadManager, the install intent when the download completes, the update notification
 * and in-app feed, notification taps, the periodic worker, and the boot receiver. setUp starts a
 * fresh backend from stubs/backend.json for every test and tearDown stops whatever the field holds
 * then. A test that needs another release stops the server and assigns a new one from withRelease;
 * a test that needs no answer leaves the server stopped. Results of background threads are waited
 * for with StubHosts.await, which also runs tasks posted to the main looper.
 */
package com.selnovio.sitewatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import sync.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The test WorkManager must exist before app code calls WorkManager.getInstance, as the
        // worker and boot receiver tests do.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // Its port replaces any earlier one, so the https redirect reaches this server.
        backend = StubHosts.start();
    }

    @After
    public void tearDown() {
        // Tests that replace the backend reassign this field, so the server stopped here is the
        // last one started.
        backend.stop();
    }

    private ShadowDownloadManager downloads() {
        // The shadow records every enqueued request instead of downloading, so tests count and
        // inspect the requests.
        return shadowOf(app.getSystemService(DownloadManager.class));
    }

    /**
     * Same state as the data file but with release.versionCode replaced. The file's release has
     * code 22, as the feed entry below shows, and tests use 21 to get a release the app does not
     * offer.
     */
    private static Backend withRelease(int versionCode) throws Exception {
        JSONObject data = StubHosts.data();
        data.getJSONObject("release").put("versionCode", versionCode);
        return StubHosts.start(data.toString());
    }

    @Test
    public void startOffersTheUpdateDownloadsAndInstallsIt() throws Exception {
        // setup runs the activity through create, start and resume, which starts the update check
        // in the background.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog appears only after the background check posts back to the main thread.
        StubHosts.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update available", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The message is the version name, a blank line, then the release notes.
        assertEquals("1.5.0\n\nSnooze from the incidents screen and a fleet widget.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Accepting the dialog enqueues the download of the release's APK URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubHosts.await(() -> downloads().getRequestCount() == 1);
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals("https://sitewatch.example/downloads/sitewatch-22.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/sitewatch-update.apk"));
        assertEquals("Downloading update in app…", ShadowToast.getTextOfLatestToast());

        // The shadow reports this status when the app queries the download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Intents started so far are dropped, so the next started activity seen is the one caused
        // by the broadcast.
        shadowOf(activity).clearNextStartedActivities();
        // Id 0 matches the only request, as the content URI checked below also shows; setPackage
        // limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L).setPackage(app.getPackageName()));
        StubHosts.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://downloads/all_downloads/0", install.getDataString());
    }

    @Test
    public void noDialogForAnOlderReleaseOrNoAnswer() throws Exception {
        backend.stop();
        // The server now offers release code 21.
        backend = withRelease(21);
        Robolectric.buildActivity(MainActivity.class).setup();
        // No event marks the absence of a dialog, so a fixed sleep gives the background check time
        // to finish.
        Thread.sleep(500);
        StubHosts.await(() -> true);
        // The redirect still targets the stopped port, so this check gets no answer.
        backend.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(500);
        StubHosts.await(() -> true);
        // Neither the older release nor the failed check may show a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkUpdateNotifiesAndFeedsEachReleaseOnce() throws Exception {
        assertTrue(NotificationHelper.checkUpdate(app));
        // A second check of the same release still returns true, but the feed below must hold one
        // entry.
        assertTrue(NotificationHelper.checkUpdate(app));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("sitewatch_updates", notification.getChannelId());
        assertEquals("SiteWatch update v1.5.0", shadowOf(notification).getContentTitle().toString());
        assertEquals("Snooze from the incidents screen and a fleet widget.", shadowOf(notification).getContentText().toString());
        // The saved intent is what tapping the notification delivers to MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://sitewatch.example/downloads/sitewatch-22.apk", tap.getStringExtra("apk_url"));
        assertTrue(tap.getBooleanExtra("open_update", false));

        // get() without setup skips onCreate, so building this activity does not start another
        // update check.
        MainActivity.SiteWatchBridge bridge = Robolectric.buildActivity(MainActivity.class).get().new SiteWatchBridge();
        JSONArray feed = new JSONArray(bridge.getNotificationsJson());
        assertEquals(1, feed.length());
        // Comparing strings also fixes the key order and the \/ escaping that org.json applies to
        // slashes.
        assertEquals("{\"title\":\"SiteWatch update v1.5.0\",\"body\":\"Snooze from the incidents screen and a fleet widget.\","
                + "\"url\":\"https:\\/\\/sitewatch.example\\/downloads\\/sitewatch-22.apk\",\"code\":22,\"unread\":true}", feed.get(0).toString());
        // Marking the feed as read keeps the entry and only clears its unread flag.
        bridge.markNotificationsRead();
        assertFalse(new JSONArray(bridge.getNotificationsJson()).getJSONObject(0).getBoolean("unread"));

        backend.stop();
        backend = withRelease(21);
        // With an older release, checkUpdate reports nothing new, yet checkUpdateNow is expected
        // to answer "ok".
        assertFalse(NotificationHelper.checkUpdate(app));
        assertEquals("ok", bridge.checkUpdateNow());
    }

    @Test
    public void notificationTapDownloadsAtStartAndWhenRunning() {
        // This intent has the same extras as the notification's tap intent.
        Intent tap = new Intent(app, MainActivity.class).putExtra("apk_url", "https://sitewatch.example/a.apk").putExtra("open_update", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // A tap that starts the activity enqueues one download.
        assertEquals(1, downloads().getRequestCount());
        controller.newIntent(tap);
        // The same tap delivered to the running activity through onNewIntent enqueues a second
        // download.
        assertEquals(2, downloads().getRequestCount());
        // Neither open_update set to false nor an APK URL on another host may enqueue anything,
        // whether the activity is running or starting, so the count stays at 2.
        controller.newIntent(new Intent(tap).putExtra("open_update", false));
        Intent elsewhere = new Intent(tap).putExtra("apk_url", "https://elsewhere.example/a.apk");
        controller.newIntent(elsewhere);
        Robolectric.buildActivity(MainActivity.class, elsewhere).setup();
        assertEquals(2, downloads().getRequestCount());
    }

    @Test
    public void workerSucceedsOrRetries() throws Exception {
        UpdateCheckWorker worker = TestListenableWorkerBuilder.from(app, UpdateCheckWorker.class).build();
        // Against the live backend the worker succeeds and posts one update notification.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        backend.stop();
        worker = TestListenableWorkerBuilder.from(app, UpdateCheckWorker.class).build();
        // With the server stopped, the worker asks WorkManager to retry.
        assertEquals(ListenableWorker.Result.retry(), worker.startWork().get());
    }

    @Test
    public void bootReceiverEnqueuesTheScanAndSyncs() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        // An unrelated action and a null intent must both leave the unique work sitewatch_scan
        // unscheduled.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        new BootReceiver().onReceive(app, null);
        assertTrue(workManager.getWorkInfosForUniqueWork("sitewatch_scan").get().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Boot also triggers a sync, which posts the update notification; waiting for it lets the
        // background work finish before the queue is read.
        StubHosts.await(() -> shadowOf(notifications).size() == 1);
        assertEquals(1, workManager.getWorkInfosForUniqueWork("sitewatch_scan").get().size());
        // 15 minutes is WorkManager's minimum repeat interval for periodic work.
        assertEquals(15 * 60_000L, workManager.getWorkInfosForUniqueWork("sitewatch_scan").get().get(0)
                .getPeriodicityInfo().getRepeatIntervalMillis());
    }
}
