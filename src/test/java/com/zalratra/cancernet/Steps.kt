package com.zalratra.cancernet

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Calendar

val app: Context get() = RuntimeEnvironment.getApplication()

val lockData: SharedPreferences get() = app.getSharedPreferences("lock_data", Context.MODE_PRIVATE)

val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

/** Starts the content stand-in and does what the device does at install and process start. */
fun startDevice() {
    ContentServer.start()
    Host.install()
}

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

/** Starts the launcher activity, on the bottom bar tab [onTab] if given. */
fun startMain(onTab: Int? = null, firstRun: Boolean = false): MainActivity {
    val main = launch(firstRun).get()
    if (onTab != null) click(main, onTab)
    return main
}

/** Taps a My Health card (its include id) and builds the screen it opens. */
fun <T : Activity> card(main: MainActivity, id: Int, type: Class<T>): ActivityController<T> {
    main.findViewById<View>(id).performClick()
    return following(main, type)
}

/** Builds the activity that [from] started next, checking it is of the expected type. */
fun <T : Activity> following(from: Activity, type: Class<T>): ActivityController<T> {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent?.component?.className)
    return Robolectric.buildActivity(type, intent).setup()
}

fun <T : Activity> follow(from: Activity, type: Class<T>): T = following(from, type).get()

/** Hands the result a finished screen set back to the screen that started it for a result. */
fun returnResult(callee: Activity, caller: Activity) {
    assertTrue(callee.isFinishing)
    shadowOf(caller).receiveResult(callee.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
    idle()
}

/** Opens the picker [caller] started, lets [choose] act in it and returns its result. */
fun <T : Activity> pickIn(caller: Activity, type: Class<T>, choose: (T) -> Unit) {
    val picker = follow(caller, type)
    choose(picker)
    returnResult(picker, caller)
}

fun <T : View> view(activity: Activity, id: Int): T = activity.findViewById(id)

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun text(activity: Activity, id: Int): String = activity.window.decorView.text(id)

fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

fun type(activity: Activity, id: Int, value: String) = activity.findViewById<TextView>(id).setText(value)

fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
}

fun menu(activity: Activity, id: Int) {
    shadowOf(activity).clickMenuItem(id)
    idle()
}

/** Chooses a spinner entry the way a tap does: the listener runs on the next layout. */
fun select(spinner: Spinner, position: Int) {
    spinner.setSelection(position, false)
    idle()
}

fun choose(spinner: Spinner, label: String) = select(spinner, (0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == label })

fun entries(list: ListView): List<Any> = (0 until list.adapter.count).mapNotNull { list.adapter.getItem(it) }

/** Each row's item as text, header rows included so indexes are list positions. */
fun rowTexts(list: ListView): List<String> = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }

fun tapRow(list: ListView, position: Int) {
    list.performItemClick(null, position, 0)
    idle()
}

fun tap(list: ListView, row: Any) = tapRow(list, (0 until list.adapter.count).first { list.adapter.getItem(it) == row })

/** Lays the list out tall enough for every row and returns the row views. */
fun rows(list: RecyclerView): List<View> {
    idle()
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, list.measuredWidth, list.measuredHeight)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** The text of each row's [id] view. */
fun rows(list: RecyclerView, id: Int): List<String> = rows(list).map { it.text(id) }

fun tapRow(list: RecyclerView, id: Int, text: String) {
    val texts = rows(list, id)
    assertTrue("row $text in $texts", text in texts)
    list.getChildAt(texts.indexOf(text)).performClick()
    idle()
}

fun dialog(activity: Activity, tag: String): DialogFragment {
    idle()
    return (activity as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment
}

fun pickDate(activity: Activity, year: Int, month: Int, day: Int) {
    val date = dialog(activity, "DatePickerDialogFragment").dialog as DatePickerDialog
    date.updateDate(year, month, day)
    date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

fun pickTime(activity: Activity, hour: Int, minute: Int) {
    val time = dialog(activity, "TimePickerDialogFragment").dialog as TimePickerDialog
    time.updateTime(hour, minute)
    time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** Taps a date-and-time field and answers its date picker, then the time picker it leads to. */
fun pickDateTime(activity: Activity, field: Int, at: Calendar) {
    click(activity, field)
    pickDate(activity, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH))
    pickTime(activity, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
}

/** Answers the screen's yes/no prompt, by default with yes. */
fun confirm(activity: Activity, button: Int = DialogInterface.BUTTON_POSITIVE) {
    (dialog(activity, "YesNoDialogFragment").dialog as AlertDialog).getButton(button).performClick()
    idle()
}

/** Taps an item of the selection (action mode) bar. */
fun actionItem(activity: Activity, id: Int) {
    idle()
    val item = find(activity.window.decorView) { it is ActionMenuItemView && it.itemData.itemId == id && it.isShown }
    assertNotNull("action item", item)
    item!!.performClick()
    idle()
}

private fun find(view: View, match: (View) -> Boolean): View? {
    if (match(view)) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
    return null
}

fun calendar(daysFromNow: Int, hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
    add(Calendar.DAY_OF_YEAR, daysFromNow)
    set(Calendar.HOUR_OF_DAY, hour)
    set(Calendar.MINUTE, minute)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

fun analyticsHits(): List<String> = ShadowLog.getLogsForTag("AnalyticsHit").map { it.msg }

fun shownHtml(activity: Activity): String? =
    shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data

fun content(path: String): String = File("stubs/content/$path").readText()
