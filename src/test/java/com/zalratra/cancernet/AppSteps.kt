package com.zalratra.cancernet

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Steps the start, onboarding, lock and About tests share. */
object AppSteps {

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Starts the content stand-in and does what the device does at install (INTERNET is granted) and process start. */
    fun startDevice() {
        ContentServer.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        Host.startProviders()
    }

    val lockData: SharedPreferences get() = app.getSharedPreferences("lock_data", Context.MODE_PRIVATE)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, giving the app's own threads time to post back. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /** Starts the launcher activity; past the first-run survey unless [firstRun]. */
    fun launch(firstRun: Boolean = false): ActivityController<MainActivity> {
        if (!firstRun) lockData.edit().putBoolean("hasShownWelcomeTour", true).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun startMain(firstRun: Boolean = false): MainActivity = launch(firstRun).get()

    fun tab(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        idle()
    }

    /** Builds the activity that [from] started next, checking it is of the expected type. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun tapRow(list: ListView, position: Int) {
        list.performItemClick(null, position, 0)
        idle()
    }

    fun rowTexts(list: ListView): List<String> = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

    /** Types one digit a box into the four passcode boxes, as the keyboard does. */
    fun typeCode(activity: Activity, code: String) {
        listOf(R.id.pass1, R.id.pass2, R.id.pass3, R.id.pass4).forEachIndexed { i, id ->
            activity.findViewById<EditText>(id).setText(code[i].toString())
        }
        idle()
    }

    fun analyticsHits(): List<String> = ShadowLog.getLogsForTag("AnalyticsHit").map { it.msg }

    fun crashLog(): List<ShadowLog.LogItem> = ShadowLog.getLogsForTag("CrashLog")
}
