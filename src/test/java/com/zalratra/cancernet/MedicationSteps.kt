package com.zalratra.cancernet

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

// Steps the My Health tests (medications, providers, appointments, reports) share.

val app: Context get() = RuntimeEnvironment.getApplication()

val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts the launcher activity past the first-run survey, on the My Health tab. */
fun startMain(): MainActivity {
    app.getSharedPreferences("lock_data", Context.MODE_PRIVATE).edit().putBoolean("hasShownWelcomeTour", true).commit()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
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
    assertEquals(true, callee.isFinishing)
    shadowOf(caller).receiveResult(callee.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
    idle()
}

/** Chooses a spinner entry the way a tap does: the listener runs on the next layout. */
fun select(spinner: Spinner, position: Int) {
    spinner.setSelection(position, false)
    idle()
}

fun menu(activity: Activity, id: Int) {
    shadowOf(activity).clickMenuItem(id)
    idle()
}

fun <T : View> view(activity: Activity, id: Int): T = activity.findViewById(id)

fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

fun type(activity: Activity, id: Int, value: String) = activity.findViewById<TextView>(id).setText(value)

fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
}

/** The text of each shown row's [id] view. */
fun rows(list: RecyclerView, id: Int): List<String> {
    idle()
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1000, 4000)
    return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
}

fun tapRow(list: RecyclerView, id: Int, text: String) {
    val position = rows(list, id).indexOf(text)
    assertEquals("row $text in ${rows(list, id)}", true, position >= 0)
    list.getChildAt(position).performClick()
    idle()
}

private fun dialog(activity: Activity, tag: String): DialogFragment {
    idle()
    return (activity as AppCompatActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment
}

fun pickDate(activity: Activity, at: Calendar) {
    val date = dialog(activity, "DatePickerDialogFragment").dialog as DatePickerDialog
    date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH))
    date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

fun pickTime(activity: Activity, at: Calendar) {
    val time = dialog(activity, "TimePickerDialogFragment").dialog as TimePickerDialog
    time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE))
    time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/** Taps a date-and-time field and answers its date picker, then the time picker it leads to. */
fun pickDateTime(activity: Activity, field: Int, at: Calendar) {
    click(activity, field)
    pickDate(activity, at)
    pickTime(activity, at)
}

/** Says yes to the app's confirmation dialog. */
fun confirm() {
    idle()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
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
