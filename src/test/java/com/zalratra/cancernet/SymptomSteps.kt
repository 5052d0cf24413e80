package com.zalratra.cancernet

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.AppSteps.app
import com.zalratra.cancernet.AppSteps.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowNotificationManager

/** Dialogs, pickers and lists the My Health, symptom, question and reminder tests share. */
object SymptomSteps {

    val alarms: ShadowAlarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    val notifications: ShadowNotificationManager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun dialog(activity: AppCompatActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!

    fun pickDate(activity: AppCompatActivity, year: Int, month: Int, day: Int) {
        idle()
        (dialog(activity, "DatePickerDialogFragment") as DatePickerDialog).apply { updateDate(year, month, day); getButton(BUTTON_POSITIVE).performClick() }
        idle()
    }

    fun pickTime(activity: AppCompatActivity, hour: Int, minute: Int) {
        idle()
        (dialog(activity, "TimePickerDialogFragment") as TimePickerDialog).apply { updateTime(hour, minute); getButton(BUTTON_POSITIVE).performClick() }
        idle()
    }

    /** Answers the app's yes/no prompt with its positive button. */
    fun confirm(activity: AppCompatActivity) {
        idle()
        (dialog(activity, "YesNoDialogFragment") as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Taps an item of the contextual action bar the screen started with its Manage/Edit control. */
    fun actionItem(activity: Activity, id: Int) {
        val field = activity.javaClass.getDeclaredField("actionMode").apply { isAccessible = true }
        (field.get(activity) as ActionMode).menu.performIdentifierAction(id, 0)
        idle()
    }

    /** Opens the picker [caller] started, lets [choose] act in it and returns its result. */
    fun <T : Activity> pickIn(caller: Activity, type: Class<T>, choose: (T) -> Unit) {
        val request = shadowOf(caller).nextStartedActivity
        assertEquals(type.name, request?.component?.className)
        val picker = Robolectric.buildActivity(type, request).setup().get()
        choose(picker)
        assertTrue(picker.isFinishing)
        shadowOf(caller).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    fun choose(spinner: Spinner, label: String) {
        val position = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == label }
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner, position, 0)
        idle()
    }

    fun tapItem(list: ListView, label: String) {
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it)?.toString() == label }
        list.performItemClick(null, position, 0)
        idle()
    }
}
