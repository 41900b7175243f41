/*
 * Renders the fleet-status home-screen widget. onUpdate first paints every widget id from the JSON
 * snapshot cached in the sitewatch_widget preferences, or shows a setup hint when no snapshot
 * parses, then starts a background job on an IO scope. updateWidget builds the RemoteViews for one
 * id and binds a tap on the root to open MainActivity. fetchWithBearerToken is a blocking GET
 * helper that returns the response body.
 */
package com.selnovio.sitewatch

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class FleetWidget : AppWidgetProvider() {
    companion object {
        const val ZERO_VALUE: Int = 0

        @JvmStatic
        fun updateWidget(context: Context, manager: AppWidgetManager, widgetId: Int, snap: JSONObject?) {
            val views = RemoteViews(context.packageName, R.layout.fleet_widget)
            // Tap anywhere opens the full dashboard.
            val open = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            views.setOnClickPendingIntent(
                R.id.widget_root,
                PendingIntent.getActivity(context, 30, open,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
            if (snap == null) {
                views.setTextViewText(R.id.wPulse, "Add an API key in the app")
                views.setTextViewText(R.id.wDashedZero, "Settings → API keys → save it in the incidents screen")
                views.setTextViewText(R.id.wUpdated, "")
            } else {
                val up = snap.optInt("up"); val down = snap.optInt("down")
                val hacked = snap.optInt("hacked"); val openCount = snap.optInt("open")
                views.setTextViewText(R.id.wPulse,
                    "▲ $up up   ▼ $down down" + (if (hacked > 0) "   ⚠ $hacked hacked" else ""))
                views.setTextViewText(R.id.wDashedZero,
                    if (openCount == ZERO_VALUE) "No open incidents" else "$openCount open incident${if (openCount == 1) "" else "s"}")
                val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
                // at is taken as epoch milliseconds and shown as local hours and minutes; a
                // missing at gives 0, which is the epoch start.
                views.setTextViewText(R.id.wUpdated, "updated " + fmt.format(Date(snap.optLong("at"))))
            }
            manager.updateAppWidget(widgetId, views)
        }

        // GET the URL with a bearer token and return the whole response body.
        @Throws(IOException::class)
        @JvmStatic
        fun fetchWithBearerToken(url: String, token: String): String {
            // Blocks its thread, so it must run off the main thread. Each timeout is 20 seconds.
            // An error status or a failed connection surfaces as an IOException from inputStream,
            // and disconnect in finally runs on both paths.
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 20_000; readTimeout = 20_000
                setRequestProperty("Authorization", "Bearer $token")
            }
            try {
                return BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
    }

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        // Paint from the cached snapshot first, then refresh in the background.
        for (id in ids) {
            // An absent cache and unparseable cached JSON both become null, so the widget falls
            // back to the setup hint instead of failing the update.
            val cached = ctx.getSharedPreferences("sitewatch_widget", Context.MODE_PRIVATE).getString("snapshot_json", null)
            val preloaded = cached?.let {
                try {
                    JSONObject(it)
                } catch (_: Exception) {
                    null
                }
            }
            updateWidget(ctx, mgr, id, preloaded)
        }
        // Launched once, after every id is painted; the scope is new on each call and nothing here
        // cancels the job.
        CoroutineScope(Dispatchers.IO).launch(block = FleetWidgetUpdater(this@FleetWidget, ctx, null) as suspend CoroutineScope.() -> Unit)
    }
}
