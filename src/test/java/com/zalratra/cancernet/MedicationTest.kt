/*
 * Tests the medication area: adding and editing medications, the sorted list with bulk email and
 * delete, dose reminders, the dose log with its filter, and DataHelper's medication store rules.
 * Reminder alarms are registered with AlarmHelper.registerAlarm and read back from the scheduled
 * alarms. They are then fired by passing each pending intent's saved intent to
 * AlarmReceiver.onReceive. A reminder's notification is found at its id plus 1000, and its actions
 * are fired the same way. Screens are chained by following each started intent, and picker results
 * come back through returnResult.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.AlarmReceiver
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.DeviceBootReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MedicationTest {

    @Before
    fun setUp() {
        // A new process starts with FileProvider's cache of roots empty; Robolectric keeps it from the last test's folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Host.install()
    }

    /**
     * Every helper medication has the dosage "10 mg"; started is a string that DataHelper parses,
     * and text that does not parse is stored as null.
     */
    private fun medication(drug: String, person: String? = null, started: String? = null) =
        DataHelper.insertOrUpdateMedication(null, drug, null, "10 mg", null, person, started, null, null, null)!!

    /**
     * Whole minutes since the epoch, so times set through pickers compare without seconds.
     */
    private fun minute(date: Date) = date.time / 60_000

    @Test
    fun medicationIsAddedWithEveryField() {
        // A single provider makes it row 0 in the picker, and the two symptoms feed the symptom
        // picker.
        DataHelper.insertOrUpdateProvider(null, "Dr", "Asha", "Patel", "Oncologist", null, null, null, null)
        DataHelper.insertOrUpdateSymptomLog(null, "Nausea", 2, Date(), null, null)
        DataHelper.insertOrUpdateSymptomLog(null, "Fatigue", 3, Date(), null, null)
        val edit = card(startMain(), R.id.medications, MedicationEditActivity::class.java).get()

        // Save with no drug only toasts and keeps the screen open.
        menu(edit, R.id.save)
        assertEquals(app.getString(R.string.medication_incomplete), ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)

        type(edit, R.id.drug, "Ondansetron")
        type(edit, R.id.dosage, "8 mg")
        type(edit, R.id.frequency, "twice daily")
        type(edit, R.id.notes, "with food")
        click(edit, R.id.takePhoto)
        val camera = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // Returning RESULT_OK with no data is all the camera step gives back; the saved photo path
        // is still checked below.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null)

        click(edit, R.id.provider)
        val picker = follow(edit, PersonPickerActivity::class.java)
        view<ListView>(picker, R.id.listView).performItemClick(null, 0, 0)
        returnResult(picker, edit)
        assertEquals("Dr Asha Patel", text(edit, R.id.provider))

        val started = calendar(-3, 12, 0)
        click(edit, R.id.started)
        pickDate(edit, started.get(Calendar.YEAR), started.get(Calendar.MONTH), started.get(Calendar.DAY_OF_MONTH))

        click(edit, R.id.symptoms)
        val symptoms = follow(edit, MedicationAssociatedSymptomPickerActivity::class.java)
        val symptomRows = view<RecyclerView>(symptoms, R.id.recyclerView)
        // The picker lists the logged symptom names alphabetically.
        assertEquals(listOf("Fatigue", "Nausea"), rows(symptomRows, R.id.label))
        // Tapped in reverse order, yet both the field and the stored value stay alphabetical:
        // shown joined by ", " and stored joined by "|".
        tapRow(symptomRows, R.id.label, "Nausea")
        tapRow(symptomRows, R.id.label, "Fatigue")
        menu(symptoms, R.id.save)
        returnResult(symptoms, edit)
        assertEquals("Fatigue, Nausea", text(edit, R.id.symptoms))

        menu(edit, R.id.save)
        assertTrue(edit.isFinishing)
        val saved = DataHelper.getMedications().single()
        // The edit screen's result carries the new row's id under "medicationId".
        assertEquals(saved.id, shadowOf(edit).resultIntent.getIntExtra("medicationId", 0))
        assertEquals(listOf("Ondansetron", "8 mg", "twice daily", "with food", "Dr Asha Patel", "Fatigue|Nausea"),
            listOf(saved.drug, saved.dosage, saved.frequency, saved.notes, saved.person, saved.symptoms))
        assertTrue(saved.photo!!, saved.photo!!.startsWith(edit.filesDir.absolutePath) && saved.photo!!.endsWith(".jpg"))
        // Compared by day only, since the date picker sets no time.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(started.time), SimpleDateFormat("yyyy-MM-dd", Locale.US).format(saved.started!!))
    }

    @Test
    fun listSortsEditsEmailsAndDeletesMedications() {
        // The started strings come in two forms, a date alone and a date with a "-h:mm AM" time.
        val b = medication("Bortezomib", "Dr Zed", "Mar 1, 2026")
        val a = medication("Anastrozole", "Dr Young", "Jan 5, 2026")
        val c = medication("Capecitabine", "Dr Xu", "Feb 2, 2026-9:00 AM")
        // A repeating reminder on Capecitabine, so deleting that drug below must also cancel its
        // alarm.
        val reminder = DataHelper.insertOrUpdateMedicationReminder(null, c, Date(), true)
        AlarmHelper.registerAlarm(app, reminder, null, null, calendar(1, 8, 0), 1)
        val list = card(startMain(), R.id.medications, MedicationListActivity::class.java)
        assertEquals(app.getString(R.string.medications), list.get().supportActionBar!!.title)
        // The last analytics hit names the list screen as its page.
        assertTrue(analyticsHits().last().contains("pageName=${app.getString(R.string.medications)}"))
        val rows = view<RecyclerView>(list.get(), R.id.recyclerView)
        // By default the rows are sorted by start date, newest first. Position 1 sorts by drug
        // name, and position 2 by person: Xu, Young, Zed.
        assertEquals(listOf("Bortezomib", "Capecitabine", "Anastrozole"), rows(rows, R.id.title))
        select(view(list.get(), R.id.spinner), 1)
        assertEquals(listOf("Anastrozole", "Bortezomib", "Capecitabine"), rows(rows, R.id.title))
        select(view(list.get(), R.id.spinner), 2)
        assertEquals(listOf("Capecitabine", "Anastrozole", "Bortezomib"), rows(rows, R.id.title))
        // With no frequency the directions show the dosage alone; after the edit they join dosage
        // and frequency with "; ".
        assertEquals("10 mg", rows(rows, R.id.directions)[0])

        tapRow(rows, R.id.title, "Capecitabine")
        val edit = follow(list.get(), MedicationEditActivity::class.java)
        assertEquals(app.getString(R.string.edit_medication), edit.supportActionBar!!.title)
        assertEquals("Capecitabine", text(edit, R.id.drug))
        type(edit, R.id.frequency, "daily")
        menu(edit, R.id.save)
        assertEquals("daily", DataHelper.getMedication(c)!!.frequency)
        // Editing only the frequency must keep the person.
        assertEquals("Dr Xu", DataHelper.getMedication(c)!!.person)
        list.pause().resume()
        assertEquals("10 mg; daily", rows(rows, R.id.directions)[0])

        // Manage mode makes taps select rows instead of opening them.
        click(list.get(), R.id.manage)
        tapRow(rows, R.id.title, "Capecitabine")
        tapRow(rows, R.id.title, "Anastrozole")
        actionItem(list.get(), R.id.email)
        val email = shadowOf(list.get()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.dataString)
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body lists only the selected drugs, in the shown order: Capecitabine before
        // Anastrozole under the person sort.
        assertTrue(body, body.indexOf("Capecitabine") in 0 until body.indexOf("Anastrozole"))
        assertFalse(body, body.contains("Bortezomib"))

        actionItem(list.get(), R.id.delete)
        confirm(list.get())
        // Deleting both also removes Capecitabine's reminder alarm, and the list shows only the
        // remaining drug.
        assertEquals(listOf(b), DataHelper.getMedications().map { it.id })
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(listOf("Bortezomib"), rows(rows, R.id.title))
    }

    @Test
    fun oneTimeReminderFromTheMedicationScreenFiresAndTakenLogsADose() {
        val id = medication("Tamoxifen")
        val edit = Robolectric.buildActivity(MedicationEditActivity::class.java, Intent(app, MedicationEditActivity::class.java).putExtra("medicationId", id)).setup().get()
        click(edit, R.id.reminders)
        val list = following(edit, MedicationRemindersListActivity::class.java)
        assertEquals("Tamoxifen", text(list.get(), R.id.medicationName))
        click(list.get(), R.id.addReminder)
        val reminderEdit = follow(list.get(), MedicationReminderEditActivity::class.java)
        // Save with no time chosen only toasts.
        menu(reminderEdit, R.id.save)
        assertEquals(app.getString(R.string.reminders_edit_incomplete_time), ShadowToast.getTextOfLatestToast())
        click(reminderEdit, R.id.radio_onetime)
        val at = calendar(1, 9, 30)
        pickDateTime(reminderEdit, R.id.dateAndTime, at)
        menu(reminderEdit, R.id.save)
        assertTrue(reminderEdit.isFinishing)

        val reminder = DataHelper.getMedicationReminders(id).single()
        assertFalse(reminder.repeatDaily)
        assertEquals(minute(at.time), minute(reminder.dateAndTime))
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(minute(at.time), alarm.triggerAtMs / 60_000)
        // A one-time reminder is scheduled with a zero repeat interval.
        assertEquals(0L, alarm.intervalMs)
        list.pause().resume()
        assertEquals(1, view<LinearLayout>(list.get(), R.id.remindersContainer).childCount)

        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        val notification = notifications.getNotification(reminder.id + 1000)
        // The notification text starts with the drug name followed by a comma.
        assertTrue(notification.extras.getCharSequence("android.text").toString().startsWith("Tamoxifen, "))
        assertEquals(app.getString(R.string.medication_reminder_notification_taken), notification.actions[0].title)
        // The first action logs a dose; for a one-time reminder it also deletes the reminder and
        // its alarm.
        AlarmReceiver().onReceive(app, shadowOf(notification.actions[0].actionIntent).savedIntent)

        assertEquals(listOf(id), DataHelper.getMedicationLogEntries().map { it.medicationId })
        assertNull(notifications.getNotification(reminder.id + 1000))
        assertTrue(DataHelper.getMedicationReminders().isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun dailyRemindersStayWhenDismissedOrTakenAndGoWhenDeleted() {
        val id = medication("Letrozole")
        // The boot receiver is enabled while reminders exist and is disabled once the last one is
        // deleted.
        val boot = ComponentName(app, DeviceBootReceiver::class.java)
        val daily = DataHelper.insertOrUpdateMedicationReminder(null, id, calendar(0, 8, 0).time, true)!!
        val once = DataHelper.insertOrUpdateMedicationReminder(null, id, calendar(2, 20, 0).time, false)!!
        AlarmHelper.registerAlarm(app, daily, null, null, calendar(0, 8, 0), 1)
        AlarmHelper.registerAlarm(app, once, null, null, calendar(2, 20, 0), null)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(boot))
        // Sorted by trigger time: the daily 08:00 alarm repeats every 86,400,000 ms, and the one
        // two days later has interval 0.
        assertEquals(listOf(86_400_000L, 0L), alarms.scheduledAlarms.sortedBy { it.triggerAtMs }.map { it.intervalMs })
        // Daily reminders are listed first.
        assertEquals(listOf(daily, once), DataHelper.getMedicationReminders(id).map { it.id })

        fun fire(reminderId: Int) {
            // Both alarms are scheduled at once, so the one to fire is chosen by the reminder id
            // in its saved intent.
            val alarm = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getIntExtra("medicationReminderId", 0) == reminderId }
            AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        }
        // Action 0 logs a dose; action 1 clears the notification without logging.
        fun act(reminderId: Int, action: Int) =
            AlarmReceiver().onReceive(app, shadowOf(notifications.getNotification(reminderId + 1000).actions[action].actionIntent).savedIntent)

        fire(daily)
        act(daily, 1)
        assertNull(notifications.getNotification(daily + 1000))
        fire(daily)
        act(daily, 0)
        // After one dismiss and one taken, the daily reminder has logged one dose, and both
        // reminders and both alarms remain.
        assertEquals(1, DataHelper.getMedicationLogEntries(id).size)
        assertEquals(2, DataHelper.getMedicationReminders(id).size)
        assertEquals(2, alarms.scheduledAlarms.size)

        fire(once)
        // Dismissing the one-time reminder deletes it and its alarm, leaving only the daily one.
        act(once, 1)
        assertEquals(listOf(daily), DataHelper.getMedicationReminders(id).map { it.id })
        assertEquals(1, alarms.scheduledAlarms.size)

        val list = Robolectric.buildActivity(MedicationRemindersListActivity::class.java, Intent(app, MedicationRemindersListActivity::class.java).putExtra("medicationId", id)).setup().get()
        val row = view<LinearLayout>(list, R.id.remindersContainer).getChildAt(0)
        val label = row.findViewById<TextView>(R.id.label).text.toString()
        // Checks the label against the daily template only up to its [time] placeholder, so the
        // time need not be formatted here.
        assertTrue(label, label.startsWith(app.getString(R.string.reminders_inline_daily).substringBefore("[time]")))
        row.findViewById<View>(R.id.delete).performClick()
        // Lets the confirmation dialog show before it is answered.
        idle()
        confirm(list)
        assertTrue(DataHelper.getMedicationReminders().isEmpty())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(0, view<LinearLayout>(list, R.id.remindersContainer).childCount)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(boot))
        // A reminder deleted after its alarm was set posts nothing.
        AlarmHelper.generateMedicationReminderNotification(daily)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun doseIsLoggedFromTheQuickActionListedByMedicationEditedAndDeleted() {
        val a = medication("Anastrozole")
        val b = medication("Bortezomib")
        DataHelper.insertOrUpdateMedicationLogEntry(null, a, calendar(-1, 7, 0).time)
        val main = startMain()
        click(main, R.id.quickActionLogMedication)
        val log = follow(main, MedicationLogEditActivity::class.java)
        menu(log, R.id.save)
        assertEquals(app.getString(R.string.medication_log_entry_incomplete), ShadowToast.getTextOfLatestToast())
        click(log, R.id.medication)
        val picker = follow(log, AssociatedMedicationPickerActivity::class.java)
        // Picker rows are matched by drug name.
        tapRow(view(picker, R.id.recyclerView), R.id.text, "Bortezomib")
        returnResult(picker, log)
        assertEquals("Bortezomib", text(log, R.id.medication))
        val taken = calendar(-2, 8, 15)
        pickDateTime(log, R.id.dateAndTime, taken)
        menu(log, R.id.save)
        val entry = DataHelper.getMedicationLogEntries(b).single()
        assertEquals(minute(taken.time), minute(entry.dateAndTime))

        val list = following(startMain().also { click(it, R.id.medicationLog) }, MedicationLogListActivity::class.java)
        val rows = view<RecyclerView>(list.get(), R.id.recyclerView)
        // One row per log entry, showing the drug name.
        assertEquals(listOf("Anastrozole", "Bortezomib"), rows(rows, R.id.name))
        val spinner = view<Spinner>(list.get(), R.id.spinner)
        // The filter offers "all" first, then each drug that has log entries, by name.
        assertEquals(listOf(app.getString(R.string.medication_log_filter_all), "Anastrozole", "Bortezomib"), (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        select(spinner, 2)
        assertEquals(listOf("Bortezomib"), rows(rows, R.id.name))
        menu(list.get(), R.id.add)
        // With the filter on Bortezomib, add starts the log screen with that drug's id.
        assertEquals(b, shadowOf(list.get()).nextStartedActivity.getIntExtra("medicationId", 0))

        tapRow(rows, R.id.name, "Bortezomib")
        val edit = follow(list.get(), MedicationLogEditActivity::class.java)
        val later = calendar(-1, 21, 45)
        pickDateTime(edit, R.id.dateAndTime, later)
        menu(edit, R.id.save)
        assertEquals(minute(later.time), minute(DataHelper.getMedicationLogEntry(entry.id)!!.dateAndTime))
        list.pause().resume()
        // The edited entry is still listed once under the filter.
        assertEquals(listOf("Bortezomib"), rows(rows, R.id.name))

        tapRow(rows, R.id.name, "Bortezomib")
        val again = follow(list.get(), MedicationLogEditActivity::class.java)
        click(again, R.id.delete)
        confirm(again)
        assertTrue(again.isFinishing)
        assertNull(DataHelper.getMedicationLogEntry(entry.id))
        // Only the seeded Anastrozole dose is left.
        assertEquals(1, DataHelper.getMedicationLogEntries().size)
    }

    @Test
    fun logFilterStaysAfterAddingAnotherMedicationsDoseAndACancelledTimeKeepsTheShownDate() {
        val a = medication("Anastrozole")
        val b = medication("Bortezomib")
        val c = medication("Aspirin")
        DataHelper.insertOrUpdateMedicationLogEntry(null, a, calendar(-1, 7, 0).time)
        DataHelper.insertOrUpdateMedicationLogEntry(null, b, calendar(-1, 8, 0).time)
        val list = following(startMain().also { click(it, R.id.medicationLog) }, MedicationLogListActivity::class.java)
        val spinner = view<Spinner>(list.get(), R.id.spinner)
        // Position 2 is Bortezomib; the new dose below is for Aspirin, which has no entries yet.
        select(spinner, 2)
        menu(list.get(), R.id.add)
        val add = follow(list.get(), MedicationLogEditActivity::class.java)
        click(add, R.id.medication)
        val picker = follow(add, AssociatedMedicationPickerActivity::class.java)
        tapRow(view(picker, R.id.recyclerView), R.id.text, "Aspirin")
        returnResult(picker, add)
        // The date and time shown before any picking, kept to compare after the cancel.
        val shown = text(add, R.id.dateAndTime)
        val other = calendar(-3, 9, 0)
        click(add, R.id.dateAndTime)
        pickDate(add, other.get(Calendar.YEAR), other.get(Calendar.MONTH), other.get(Calendar.DAY_OF_MONTH))
        val time = (add.supportFragmentManager.findFragmentByTag("TimePickerDialogFragment") as DialogFragment).dialog as TimePickerDialog
        // Picking a date and then cancelling the time dialog must leave the shown value as it was,
        // not half-changed.
        time.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(shown, text(add, R.id.dateAndTime))
        menu(add, R.id.save)
        val saved = DataHelper.getMedicationLogEntries(c).single()
        // The saved time, formatted with a MEDIUM date and SHORT time, gives back the text shown
        // before picking.
        assertEquals(shown, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(saved.dateAndTime))

        list.pause().resume()
        // Aspirin now joins the filter list: All, Anastrozole, Aspirin, Bortezomib. That moves
        // Bortezomib from position 2 to 3, yet it stays selected.
        assertEquals("Bortezomib", spinner.selectedItem.toString())
        assertEquals(listOf("Bortezomib"), rows(view(list.get(), R.id.recyclerView), R.id.name))
    }

    @Test
    fun medicationStoreKeepsQuestionLinksAndDropsLogsWithTheMedication() {
        DataHelper.insertOrUpdateQuestion(null, "Can I drive?", null, null, null, null, null)
        // Status 0 holds only the one question just stored.
        val question = DataHelper.getQuestionsByStatus(0).single().id
        val id = medication("Letrozole", started = "not a date")
        // A started string that does not parse is stored as null.
        assertNull(DataHelper.getMedication(id)!!.started)
        // The update links the question and stores a started date with a time.
        DataHelper.insertOrUpdateMedication(id, "Letrozole", null, null, null, null, "Apr 3, 2026-8:30 PM", null, question, "Nausea")
        val stored = DataHelper.getMedication(id)!!
        assertEquals(question, stored.questionId)
        assertEquals(SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US).parse("Apr 3, 2026-8:30 PM"), stored.started)
        // The map goes from each question id to the medication linked to it.
        assertEquals(id, DataHelper.getMedicationIdsForQuestions(listOf(question))[question])
        assertEquals(listOf(id), DataHelper.searchMedications("Letrozole").map { it.id })

        DataHelper.insertOrUpdateMedicationLogEntry(null, id, Date())
        assertEquals(listOf("Letrozole"), DataHelper.getMedicationsThatHaveLogEntries().map { it.drug })
        medication("Other")
        // Deleting the medication removes its log entries and unlinks the question; the question
        // itself stays, with a null medication id.
        DataHelper.deleteMedications(listOf(id))
        assertTrue(DataHelper.getMedicationLogEntries().isEmpty())
        assertTrue(DataHelper.getMedicationsThatHaveLogEntries().isEmpty())
        assertNull(DataHelper.getQuestion(question)!!.medicationId)
    }
}
