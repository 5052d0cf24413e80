/*
 * Robolectric tests for appointments: adding one with a chosen provider and date, listing upcoming
 * and past appointments, editing, exporting to a calendar app and deleting. They also check that
 * picker and delete dialogs stay tied to the activity after it is recreated. Data is seeded
 * straight through DataHelper, and the screens are reached from the appointments card on the main
 * screen.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.app.DatePickerDialog
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.provider.CalendarContract
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AppointmentTest {

    @Before
    fun setUp() {
        Host.install()
    }

    @Test
    fun appointmentIsAddedListedUpcomingOrPastEditedExportedAndDeleted() {
        // Seeds one provider, so the person picker below has a row at position 0.
        DataHelper.insertOrUpdateProvider(null, "Dr", "Asha", "Patel", null, "5550100", null, "1 Main St", null)
        val add = card(startMain(), R.id.appointments, AppointmentEditActivity::class.java).get()
        // Saving or exporting an empty form shows the incomplete toast, and export then starts no
        // activity.
        menu(add, R.id.save)
        assertEquals(app.getString(R.string.appointment_incomplete), ShadowToast.getTextOfLatestToast())
        // Clearing toasts means the next check proves that export showed its own toast and is not
        // just reading the one from save.
        ShadowToast.reset()
        click(add, R.id.export)
        assertEquals(app.getString(R.string.appointment_incomplete), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(add).nextStartedActivity)
        click(add, R.id.provider)
        val picker = follow(add, PersonPickerActivity::class.java)
        picker.findViewById<android.widget.ListView>(R.id.listView).performItemClick(null, 0, 0)
        // Picking the provider fills the name from title, first and last name joined by spaces,
        // and copies the provider's address.
        returnResult(picker, add)
        assertEquals("Dr Asha Patel", text(add, R.id.provider))
        assertEquals("1 Main St", text(add, R.id.address))
        val at = calendar(1, 14, 30)
        pickDateTime(add, R.id.dateAndTime, at)
        type(add, R.id.notes, "Bring scans")
        menu(add, R.id.save)
        val saved = DataHelper.getUpcomingAppointments().single()
        // Times are compared in whole minutes (milliseconds divided by 60,000), so only the picked
        // minute matters.
        assertEquals(at.timeInMillis / 60_000, saved.datetime.time / 60_000)
        assertEquals(listOf("Dr Asha Patel", "1 Main St", "Bring scans"), listOf(saved.personName, saved.address, saved.notes))
        // The saved appointment keeps the provider's id as well as its name.
        assertEquals(DataHelper.getProviders().single().id, saved.personId)

        val old = DataHelper.insertOrUpdateProvider(null, "Dr", "Bo", "Old", null, null, null, null, null)
        val recent = DataHelper.insertOrUpdateProvider(null, "Dr", "Cy", "Recent", null, null, null, null, null)
        // Two appointments the list treats as past: it shows only the upcoming one until the
        // spinner moves to position 1, which lists the past ones with Bo Old before Cy Recent.
        DataHelper.insertOrUpdateAppointment(null, calendar(-30, 9, 0).time, old, "Dr Bo Old", null, "Clinic A", null)
        DataHelper.insertOrUpdateAppointment(null, calendar(-3, 9, 0).time, recent, "Dr Cy Recent", null, null, null)
        val list = card(startMain(), R.id.appointments, AppointmentListActivity::class.java)
        val rows = view<RecyclerView>(list.get(), R.id.recyclerView)
        assertEquals(listOf("Dr Asha Patel"), rows(rows, R.id.providerName))
        select(view(list.get(), R.id.spinner), 1)
        assertEquals(listOf("Dr Bo Old", "Dr Cy Recent"), rows(rows, R.id.providerName))

        tapRow(rows, R.id.providerName, "Dr Bo Old")
        val edit = follow(list.get(), AppointmentEditActivity::class.java)
        assertEquals("Clinic A", text(edit, R.id.address))
        // Export wraps an edit-event intent in a chooser: the title comes from the person name and
        // the location from the address. The end time is one hour (3,600,000 ms) after the start.
        click(edit, R.id.export)
        val chooser = shadowOf(edit).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val event = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_EDIT, event.action)
        assertEquals("vnd.android.cursor.item/event", event.type)
        assertEquals("Dr Bo Old", event.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals("Clinic A", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        val begin = event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
        assertEquals(calendar(-30, 9, 0).timeInMillis, begin)
        assertEquals(begin + 3_600_000, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        type(edit, R.id.notes, "Follow-up")
        menu(edit, R.id.save)
        // Saving an edit updates the existing past appointment; the upcoming count stays at 1, so
        // no new appointment was created.
        assertEquals("Follow-up", DataHelper.getPastAppointments().first { it.personName == "Dr Bo Old" }.notes)
        assertEquals(1, DataHelper.getUpcomingAppointments().size)

        list.pause().resume()
        click(list.get(), R.id.manage)
        tapRow(rows, R.id.providerName, "Dr Cy Recent")
        // In manage mode a tapped row is selected, and delete asks for confirmation; only after
        // confirming are both the stored appointment and its row gone.
        actionItem(list.get(), R.id.delete)
        confirm(list.get())
        assertEquals(listOf("Dr Bo Old"), DataHelper.getPastAppointments().map { it.personName })
        assertEquals(listOf("Dr Bo Old"), rows(rows, R.id.providerName))
    }

    /** The screen that the open dialog [tag] of [activity] is shown on. */
    private fun dialogScreen(activity: Activity, tag: String): Activity {
        // A dialog's context can be a wrapper around the activity, so base contexts are unwrapped
        // until an Activity is reached; a context that is neither an Activity nor a wrapper throws
        // ClassCastException.
        var context = dialog(activity, tag).dialog!!.context
        while (context !is Activity) context = (context as ContextWrapper).baseContext
        return context
    }

    @Test
    fun pickersAndDeletePromptOpenOnTheTurnedScreen() {
        val add = card(startMain(), R.id.appointments, AppointmentEditActivity::class.java)
        click(add.get(), R.id.dateAndTime)
        add.recreate()
        // After recreation, the open date picker must belong to the new activity instance, not the
        // destroyed one.
        assertSame(add.get(), dialogScreen(add.get(), "DatePickerDialogFragment"))
        val date = dialog(add.get(), "DatePickerDialogFragment").dialog as DatePickerDialog
        val tomorrow = calendar(1, 0, 0)
        // With no date set yet, the picker opens on the date the test calls tomorrow.
        assertEquals(listOf(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH)),
            listOf(date.datePicker.year, date.datePicker.month, date.datePicker.dayOfMonth))
        // Cancelling closes the picker without setting a date; opening it again and picking a date
        // leads on to the time picker, which is then checked across recreation.
        date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        click(add.get(), R.id.dateAndTime)
        pickDate(add.get(), tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH))
        add.recreate()
        assertSame(add.get(), dialogScreen(add.get(), "TimePickerDialogFragment"))

        // An upcoming appointment with no provider id gives the list a row to delete.
        DataHelper.insertOrUpdateAppointment(null, calendar(3, 9, 0).time, null, "Dr Cy Recent", null, null, null)
        val list = card(startMain(), R.id.appointments, AppointmentListActivity::class.java)
        click(list.get(), R.id.manage)
        tapRow(view(list.get(), R.id.recyclerView), R.id.providerName, "Dr Cy Recent")
        actionItem(list.get(), R.id.delete)
        // The delete confirmation, opened before recreation, must also be shown on the new list
        // activity.
        list.recreate()
        assertSame(list.get(), dialogScreen(list.get(), "YesNoDialogFragment"))
    }
}
