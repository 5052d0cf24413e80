package com.zalratra.cancernet

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** Steps the content tests share: starting the app, following the screens it opens, waiting for its threads. */
object ContentSteps {

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Starts the content stand-in and does what the device does at install and process start (INTERNET is granted at install). */
    fun startContent() {
        ContentServer.start()
        Host.startProviders()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
    }

    /** Runs the main looper until the condition holds, giving the app's own threads time to post back. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /** Starts the launcher activity past the first-run survey and taps a bottom bar tab. */
    fun startMain(tab: Int): MainActivity {
        app.getSharedPreferences("lock_data", Context.MODE_PRIVATE).edit().putBoolean("hasShownWelcomeTour", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(tab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** Builds the activity that [from] started last, checking it is of the expected type. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T = following(from, type).get()

    fun <T : Activity> following(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    fun rows(list: ListView): List<Any> = (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) }

    fun tap(list: ListView, row: Any) {
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == row }
        list.performItemClick(null, position, 0)
    }

    /** The text of each row's [id] view, header rows included (as null) so indexes are list positions. */
    fun texts(list: ListView, id: Int): List<String?> =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(id)?.text?.toString() }

    fun tapText(list: ListView, id: Int, text: String) {
        val position = texts(list, id).indexOf(text)
        assertTrue("no row \"$text\" in ${texts(list, id)}", position >= 0)
        list.performItemClick(null, position, 0)
    }

    fun shownHtml(activity: Activity): String? =
        shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data

    fun content(path: String): String = File("stubs/content/$path").readText()
}
