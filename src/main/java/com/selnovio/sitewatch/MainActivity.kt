/*
 * Hosts the web dashboard in a WebView inside a pull-to-refresh layout, placed behind a biometric
 * lock screen when the lock is enabled, available and an account exists. Pages call back through
 * the SiteWatchBridge JavaScript interface for versions, stored sign-in, the notification feed and
 * update actions. Update checks run on create with a dialog and on every resume in the background.
 * An accepted update is enqueued with DownloadManager, and downloadId ties that request to the
 * completion receiver, which opens the installer. onCreate also schedules periodic work and
 * subscribes to the update push topic.
 */
package com.selnovio.sitewatch

import android.Manifest
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import java.io.File
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import sync.NotificationHelper

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Used as the default versionCode, so a release entry without one reads as 0 and never
         * passes the newer-than-21 test.
         */
        const val ZERO_VALUE = 0

        // The update check as Java's continuations call it, with the activity first.
        @JvmStatic
        suspend fun checkForUpdate(activity: MainActivity, foreground: Boolean, downloadInBackground: Boolean) =
            activity.checkForUpdate(foreground, downloadInBackground)

        // Fingerprint, face or device credential; onUnlocked runs on success, an error leaves the lock screen up.
        @JvmStatic
        fun promptBiometricUnlock(activity: MainActivity, onUnlocked: () -> Unit) {
            // The callback result is compared with true, so both false and null leave onUnlocked
            // uncalled.
            val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                BiometricAuthCallback { ok -> if (ok == true) onUnlocked() })
            prompt.authenticate(BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock SiteWatch")
                .setAllowedAuthenticators(BIOMETRIC_STRONG or BIOMETRIC_WEAK or DEVICE_CREDENTIAL)
                .build())
        }

        // Update packages come only over https from the dashboard or the project's GitHub releases.
        private fun isUpdateLink(url: String?): Boolean = Uri.parse(url.orEmpty()).let {
            // The host must match exactly, and for github.com the path must also start with the
            // project prefix. An http link fails, as does another repository on the same host. A
            // null url becomes empty and fails the scheme test.
            it.scheme == "https" && (it.host == "sitewatch.example" ||
                it.host == "github.com" && it.path.orEmpty().startsWith("/example-org/sitewatch/"))
        }
    }

    lateinit var webView: WebView
    private lateinit var swipe: SwipeRefreshLayout
    /**
     * Main dispatcher with a SupervisorJob, so one failing update check does not cancel the
     * others; onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * -1 means no download is pending. startUpdateDownload sets it, and downloadReceiver acts only
     * on a completion whose id matches. A second enqueue replaces it, so only the latest download
     * reaches the installer.
     */
    private var downloadId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Update notification channel, plus the runtime permission on Android 13+.
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Runs on every launch. Creating a channel whose id already exists keeps the user's
        // importance setting and only refreshes its texts.
        val channel = NotificationChannel("sitewatch_updates", "SiteWatch updates",
            NotificationManager.IMPORTANCE_HIGH).apply {
            description = "Shows a notification as soon as a new app version is published"
            enableVibration(true); enableLights(true); setShowBadge(true)
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        nm.createNotificationChannel(channel)
        // The request result is ignored by permissionLauncher, so a denial only stops
        // notifications from showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        CredentialStore.securePreferences(this)
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The flag overload exists from API 33. NOT_EXPORTED still lets the system's
        // DownloadManager broadcast through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            registerReceiver(downloadReceiver, filter)
        }

        // SwipeRefreshLayout wrapping the WebView → pull-down reload.
        swipe = SwipeRefreshLayout(this)
        webView = WebView(this)
        swipe.addView(webView)
        // The swipe layout is the content view; the lock path swaps it out and reveal puts it
        // back.
        setContentView(swipe)

        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            mediaPlaybackRequiresUserGesture = false
            // Appends the app name and version to every request the WebView makes.
            userAgentString += " SiteWatchApp/1.4.1 (Android)"
        }

        // Page scripts reach the bridge's annotated methods under this name.
        webView.addJavascriptInterface(SiteWatchBridge(), "SiteWatchAndroid")
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = SiteWatchWebViewClient(this)
        webView.setDownloadListener(DownloadHandler(this))
        // The spinner this starts is cleared in SiteWatchWebViewClient.onPageFinished.
        swipe.setOnRefreshListener { webView.reload() }

        // Opened with an update APK link from an update host? download straight away.
        intent?.getStringExtra("apk_url")?.takeIf { isUpdateLink(it) }?.let { url ->
            if (intent?.getBooleanExtra("open_update", false) == true) startUpdateDownload(url)
        }

        // Only https links into the SiteWatch dashboard are honoured; anything else opens the start page.
        val deepLink = intent?.data
            ?.takeIf { it.scheme == "https" && it.host == "sitewatch.example" }
            ?.toString()
            ?: "https://sitewatch.example/?app=android&appVersionCode=21&appVersionName=1.4.1"

        // Fingerprint lock in front of the dashboard: only when enabled, available and signed in.
        fun hasSiteWatchAccount(): Boolean {
            // Any non-blank cookie for the dashboard counts as signed in. Failing that, both a
            // stored email and a stored password must be non-blank. A CookieManager exception
            // falls through to the stored-credential test.
            try {
                CookieManager.getInstance().getCookie("https://sitewatch.example")
                    ?.let { if (!it.isBlank()) return true }
            } catch (_: Exception) {}
            val p = CredentialStore.securePreferences(this)
            return !p.getString("email", "").isNullOrBlank() && !p.getString("password", "").isNullOrBlank()
        }

        // Any result other than success, such as no hardware or nothing enrolled, skips the lock
        // and loads the page directly.
        fun bioAvailable(): Boolean =
            BiometricManager.from(this).canAuthenticate(
                BIOMETRIC_STRONG or BIOMETRIC_WEAK or DEVICE_CREDENTIAL
            ) == BiometricManager.BIOMETRIC_SUCCESS

        // Defaults to true, so the lock is on unless false has been stored.
        val bioEnabled = getSharedPreferences("maximo_bio", Context.MODE_PRIVATE)
            .getBoolean("enabled", true)
        if (bioEnabled && bioAvailable() && hasSiteWatchAccount()) {
            // The page is not loaded yet; reveal loads deepLink only after unlocking, so nothing
            // of the dashboard shows behind the lock.
            swipe.visibility = View.INVISIBLE
            fun reveal() {
                setContentView(swipe)
                swipe.visibility = View.VISIBLE
                webView.loadUrl(deepLink)
            }
            // The same reveal goes to the button's listener and to the prompt shown right away
            // below.
            val onUnlocked = { reveal() }
            val locked = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setBackgroundColor(0xFF0A0E14.toInt())
                setPadding(64, 64, 64, 64)
                addView(TextView(this@MainActivity).apply {
                    text = "Unlock SiteWatch"; setTextColor(0xFFEEF1F8.toInt()); textSize = 22f
                })
                addView(TextView(this@MainActivity).apply {
                    text = "Open the dashboard with fingerprint — no user or password"
                    setTextColor(0xFFC6CEDE.toInt()); textSize = 14f; setPadding(0, 16, 0, 32)
                })
                addView(Button(this@MainActivity).apply {
                    text = "Unlock with fingerprint"; minHeight = 140
                    setOnClickListener(ClickDispatcher(this@MainActivity, onUnlocked, 1))
                })
            }
            setContentView(locked)
            // The prompt opens straight away, without waiting for a tap.
            promptBiometricUnlock(this) { reveal() }
        } else {
            webView.loadUrl(deepLink)
        }

        // foreground=true shows the dialog only. onResume follows onCreate, so a first launch also
        // runs the background variant.
        scope.launch { checkForUpdate(foreground = true, downloadInBackground = false) }

        // Periodic background work, only while a network is available.
        val frequency = 15L
        // 15 minutes is the smallest period WorkManager allows for periodic work.
        val interval = TimeUnit.MINUTES
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val scanRequest = PeriodicWorkRequest.Builder(UpdateCheckWorker::class.java, frequency, interval)
            .setConstraints(constraints)
            .build()
        // CANCEL_AND_REENQUEUE replaces the scheduled work on every create, so the period restarts
        // from each launch.
        WorkManager.getInstance(this)
            .enqueueUniquePeriodicWork("sitewatch_scan", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, scanRequest)

        // Subscribe to update pushes once Firebase is set up.
        try {
            // getApps is empty when Firebase was not initialised; any failure is swallowed.
            if (FirebaseApp.getApps(this).isNotEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic("sitewatch_updates")
            }
        } catch (_: Exception) {}
    }

    // Intercept the system Back gesture so WebView history is preserved.
    override fun onBackPressed() {
        // The isInitialized guard covers a Back press before onCreate assigns webView.
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Registered as a property initialiser, which runs before the activity starts, as
     * registerForActivityResult requires; the result callback is empty.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    fun startUpdateDownload(apkUrl: String) {
        try {
            // Falls back to cacheDir when external storage is unavailable.
            val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: cacheDir
            val file = File(dir, "sitewatch-update.apk")
            // Removes an earlier download so the fixed file name is free for this one.
            if (file.exists()) file.delete()
            val request = DownloadManager.Request(Uri.parse(apkUrl)).apply {
                setMimeType("application/vnd.android.package-archive")
                setTitle("SiteWatch update")
                setDescription("Downloading update inside the app…")
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setDestinationUri(Uri.fromFile(file))
                setAllowedOverMetered(true)
                setAllowedOverRoaming(true)
            }
            val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Any exception up to here, such as a malformed URL, goes to the browser fallback. If
            // that also throws, only a toast is shown.
            downloadId = manager.enqueue(request)
            Toast.makeText(this, "Downloading update in app…", Toast.LENGTH_LONG).show()
        } catch (_: Exception) {
            // Fallback: open the link in the browser.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)))
            } catch (_: Exception) {
                Toast.makeText(this, "Update download failed", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Hands the finished update download to the package installer.
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            // Ignores broadcasts without an id and completions of other downloads.
            if (id == -1L || id != downloadId) return
            val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Null when the download did not complete successfully, so nothing is installed.
            val uri = manager.getUriForDownloadedFile(id) ?: return
            val install = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                startActivity(install)
            } catch (_: Exception) {}
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent see this one. Only the update extras are handled
        // here; a new deep link is not loaded.
        setIntent(intent)
        intent.getStringExtra("apk_url")?.takeIf { isUpdateLink(it) }?.let { url ->
            if (intent.getBooleanExtra("open_update", false)) startUpdateDownload(url)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including right after onCreate.
        scope.launch { checkForUpdate(foreground = false, downloadInBackground = true) }
    }

    override fun onDestroy() {
        // unregisterReceiver throws if the receiver is not registered, hence the catch. Cancelling
        // the scope stops pending update checks.
        try { unregisterReceiver(downloadReceiver) } catch (_: Exception) {}
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Its methods are called on the WebView's JavaScript thread, not the main thread, which is why
     * onDashboard and downloadAndInstallUpdate hop to the UI thread.
     */
    inner class SiteWatchBridge {
        @JavascriptInterface
        fun getInstalledVersionCode(): Int = 21

        @JavascriptInterface
        fun getInstalledVersionName(): String = "1.4.1"

        @JavascriptInterface
        fun saveCredentials(email: String, password: String) {
            CredentialStore.securePreferences(this@MainActivity)
                .edit()
                .putString("email", email)
                .putString("password", password)
                .apply()
        }

        @JavascriptInterface
        @Throws(JSONException::class)
        fun getCredentialsJson(): String {
            // Only a dashboard page gets the stored sign-in; any other page gets empty fields.
            val prefs = CredentialStore.securePreferences(this@MainActivity).takeIf { onDashboard() }
            return JSONObject()
                .put("email", prefs?.getString("email", "") ?: "")
                .put("password", prefs?.getString("password", "") ?: "")
                .toString()
        }

        @JavascriptInterface
        fun clearCredentials() {
            // clear() removes every key in that preferences store, not only email and password.
            CredentialStore.securePreferences(this@MainActivity).edit().clear().apply()
        }

        // True while the WebView shows an https page of sitewatch.example, read on the UI thread as WebView requires.
        private fun onDashboard(): Boolean {
            val shown = FutureTask { Uri.parse(webView.url.orEmpty()) }
            runOnUiThread(shown)
            // get() blocks the calling JavaScript thread until the UI thread has run the task. An
            // empty url parses with no scheme and yields false.
            return shown.get().let { it.scheme == "https" && it.host == "sitewatch.example" }
        }

        // The payload itself is not read; this only re-runs the native update check.
        @JavascriptInterface
        fun onUpdateAvailable(json: String) {
            try {
                // Any exception from the check is swallowed.
                NotificationHelper.checkUpdate(this@MainActivity)
            } catch (_: Exception) {}
        }

        // Posts an update notification; a leading "SiteWatch update " and "v" are dropped from the title.
        @JavascriptInterface
        fun postNotification(title: String, body: String) {
            NotificationHelper.postUpdateNotification(
                this@MainActivity,
                title.removePrefix("SiteWatch update ").removePrefix("v"),
                body, "https://github.com/example-org/sitewatch/releases/latest", 0
            )
        }

        // Remembers the versionCode of the changelog the dashboard last showed.
        @JavascriptInterface
        fun onChangelogShown(versionCode: Int) {
            getSharedPreferences("sitewatch_shell", Context.MODE_PRIVATE)
                .edit().putInt("seen_changelog_code", versionCode).apply()
        }

        // Starts downloading the update right inside the app; links off the update hosts are ignored.
        @JavascriptInterface
        fun downloadAndInstallUpdate(url: String) {
            // startUpdateDownload touches the activity, so it is posted to the UI thread instead
            // of running on the bridge thread.
            if (isUpdateLink(url)) runOnUiThread { startUpdateDownload(url) }
        }

        // Runs the update check: "update" when one is available, else "ok".
        @JavascriptInterface
        fun checkUpdateNow(): String =
            if (NotificationHelper.checkUpdate(this@MainActivity)) "update"
            else "ok"

        @JavascriptInterface
        fun getNotificationsJson(): String =
            getSharedPreferences("sitewatch_shell", Context.MODE_PRIVATE)
                .getString("update_notif_feed", "[]") ?: "[]"

        // Marks every entry of the in-app notification feed as read; the feed itself is kept.
        @JavascriptInterface
        fun markNotificationsRead() {
            val prefs = getSharedPreferences("sitewatch_shell", Context.MODE_PRIVATE)
            val raw = prefs.getString("update_notif_feed", "[]") ?: "[]"
            try {
                // Malformed JSON leaves the stored feed untouched. Entries that are not objects
                // are skipped, and the whole array is written back.
                val arr = JSONArray(raw)
                for (i in 0 until arr.length()) {
                    arr.optJSONObject(i)?.put("unread", false)
                }
                prefs.edit().putString("update_notif_feed", arr.toString()).apply()
            } catch (_: Exception) {}
        }

        // The saved FCM registration token, or an empty string.
        @JavascriptInterface
        fun getFcmToken(): String =
            getSharedPreferences("sitewatch_shell", Context.MODE_PRIVATE)
                .getString("fcm_token", "") ?: ""
    }

    /**
     * Fetches on IO and returns early on null. A versionCode of 22 proceeds, while a missing one
     * reads as 0 and stops. A relative url such as /dl/app.apk gets the dashboard origin prefixed,
     * an absolute http(s) url is kept, and a missing url defaults to the releases page.
     */
    private suspend fun checkForUpdate(foreground: Boolean, downloadInBackground: Boolean) {
        val latestJson = withContext(Dispatchers.IO) { fetchLatestRelease() } ?: return
        val versionCode = latestJson.optInt("versionCode", ZERO_VALUE)
        val versionName = latestJson.optString("versionName", "")
        val notes = latestJson.optString("notes", "A new version is available.")
        val rawApkUrl = latestJson.optString(
            "url",
            "https://github.com/example-org/sitewatch/releases/latest"
        ).let {
            if (it.startsWith("http")) it else "https://sitewatch.example$it"
        }
        // 21 is the installed versionCode, the same value the bridge reports.
        if (versionCode <= 21) return

        if (downloadInBackground) {
            // The background variant only calls NotificationHelper.checkUpdate, on IO; it shows no
            // dialog.
            withContext(Dispatchers.IO) { NotificationHelper.checkUpdate(this@MainActivity) }
        }

        if (foreground) {
            runOnUiThread {
                // Skips the dialog when the activity is closing, because the check may finish
                // after the user has left.
                if (!isFinishing) {
                    AlertDialog.Builder(this)
                        .setTitle("Update available")
                        .setMessage("$versionName\n\n$notes")
                        .setPositiveButton("Update now") { _, _ -> startUpdateDownload(rawApkUrl) }
                        .setNegativeButton("Later", null)
                        .show()
                }
            }
        }
    }

    // The latest release as sitewatch.example publishes it, or null when it can't be had.
    @Suppress("UNCHECKED_CAST")
    private suspend fun fetchLatestRelease(): JSONObject? =
        kotlinx.coroutines.coroutineScope(StatusFetcher(2, null) as suspend CoroutineScope.() -> JSONObject?)

    // Ends the pull-to-refresh spinner once a page has loaded.
    class SiteWatchWebViewClient(private val activity: MainActivity) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            // Reaches the outer activity's private swipe through the passed reference.
            activity.swipe.isRefreshing = false
        }
    }

    // APKs from the update hosts go to the in-app update download; any other file opens in whatever app views it.
    class DownloadHandler(private val activity: MainActivity) : DownloadListener {
        override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?,
                                     mimetype: String?, contentLength: Long) {
            // The link must pass isUpdateLink and also carry the APK mime type or end in .apk, in
            // any case. An update-host link served with another mime type but a path ending in
            // .APK still counts.
            if (isUpdateLink(url) && (mimetype == "application/vnd.android.package-archive" ||
                Uri.parse(url).path.orEmpty().endsWith(".apk", ignoreCase = true))) {
                activity.startUpdateDownload(url)
            } else {
                try {
                    // Exceptions, such as no app able to view the link, are swallowed, and the
                    // download is simply dropped.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: Exception) {}
            }
        }
    }
}
