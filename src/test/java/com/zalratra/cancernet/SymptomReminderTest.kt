/*
 * Tests symptom reminders end to end: saving them from the edit screen opened off the symptom
 * graph, listing and deleting them, and what AlarmReceiver does when an alarm fires or its
 * notification is dismissed. Results are read from the shadow AlarmManager and NotificationManager
 * through the shared `alarms` and `notifications` helpers, from DataHelper rows, and from the
 * enabled state of the boot receiver. The first test drives only the UI. The second registers
 * alarms directly through AlarmHelper, then feeds the intents saved in their PendingIntents, and
 * in the notifications' delete intents, to new AlarmReceiver instances.
 */
package com.zalratra.cancernet

import android.app.AlarmManager
import android.app.Notification
import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.AlarmReceiver
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.DeviceBootReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import org.robolectric.shadows.ShadowToast
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SymptomReminderTest {

    @Before
    fun setUp() {
        Host.install()
    }

    /**
     * The boot receiver's component state: asserted enabled once reminders are scheduled, and
     * disabled after the last one is deleted.
     */
    private val bootReceiverState
        get() = app.packageManager.getComponentEnabledSetting(ComponentName(app, DeviceBootReceiver::class.java))

    /**
     * Medication and health report alarms carry no such extra, so they read as 0; the second
     * test's set comparison relies on that.
     */
    private fun symptomReminderId(alarm: ScheduledAlarm) = shadowOf(alarm.operation).savedIntent.getIntExtra("symptomReminderId", 0)

    /**
     * Delivers an alarm the way the system would, by handing its saved intent to a fresh receiver.
     */
    private fun fire(alarm: ScheduledAlarm) = AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)

    @Test
    fun dailyAndOneTimeRemindersFromTheGraphAreScheduledListedAndDeleted() {
        // The graph screen finishes when no symptom is logged (see SymptomTest), so one entry is
        // inserted before building it.
        DataHelper.insertOrUpdateSymptomLog(null, "Pain", 2, Date(), null, null)
        val graphScreen = Robolectric.buildActivity(SymptomLogGraphActivity::class.java).setup()
        val graph = graphScreen.get()
        assertTrue(shown(graph, R.id.headerNoReminders) && !shown(graph, R.id.headerRemindersSet))

        graph.findViewById<View>(R.id.addReminder).performClick()
        val daily = follow(graph, SymptomReminderEditActivity::class.java)
        assertTrue(daily.findViewById<RadioButton>(R.id.radio_daily).isChecked)
        // Saving before any time is picked shows the incomplete-time toast and leaves the screen
        // open.
        shadowOf(daily).clickMenuItem(R.id.save)
        assertEquals(app.getString(R.string.reminders_edit_incomplete_time), ShadowToast.getTextOfLatestToast())
        assertFalse(daily.isFinishing)
        // Daily is the preselected kind, and for it only the time picker is answered.
        daily.findViewById<View>(R.id.dateAndTime).performClick()
        pickTime(daily, 8, 30)
        shadowOf(daily).clickMenuItem(R.id.save)
        assertTrue(daily.isFinishing)

        // Using next year keeps the June date in the future whatever today is.
        val year = Calendar.getInstance().get(Calendar.YEAR) + 1
        graph.findViewById<View>(R.id.addReminder).performClick()
        val once = follow(graph, SymptomReminderEditActivity::class.java)
        once.findViewById<View>(R.id.radio_onetime).performClick()
        once.findViewById<View>(R.id.dateAndTime).performClick()
        pickDate(once, year, Calendar.JUNE, 2)
        pickTime(once, 17, 5)
        shadowOf(once).clickMenuItem(R.id.save)

        val reminders = DataHelper.getSymptomReminders()
        assertEquals(listOf(true, false), reminders.map { it.repeatDaily })
        // Sorting by interval, descending, puts the daily alarm (INTERVAL_DAY) before the one-time
        // alarm (interval 0). That matches DataHelper's order, asserted just above as [true,
        // false].
        val scheduled = alarms.scheduledAlarms.sortedByDescending { it.interval }
        assertEquals(reminders.map { it.id }, scheduled.map { symptomReminderId(it) })
        assertEquals(listOf(AlarmManager.INTERVAL_DAY, 0L), scheduled.map { it.interval })
        assertTrue(scheduled.all { it.type == AlarmManager.RTC_WAKEUP })
        val dailyAt = Calendar.getInstance().apply { timeInMillis = scheduled[0].triggerAtTime }
        // Only hour, minute and second are checked, so the day of the daily trigger stays
        // unasserted.
        assertEquals(listOf(8, 30, 0), listOf(dailyAt.get(Calendar.HOUR_OF_DAY), dailyAt.get(Calendar.MINUTE), dailyAt.get(Calendar.SECOND)))
        // clear() zeroes seconds and milliseconds, so the saved trigger may lie 0 to 999 ms after
        // this instant.
        val onceAt = Calendar.getInstance().apply { clear(); set(year, Calendar.JUNE, 2, 17, 5) }.timeInMillis
        assertTrue(scheduled[1].triggerAtTime - onceAt in 0 until 1000)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState)

        // The inline reminder text is checked only after the graph screen has been paused and
        // resumed.
        graphScreen.pause().resume()
        // Expected text: the daily reminder is reminders_inline_daily with [time] replaced by its
        // short time, then a newline, then the one-time reminder as a full date with a short time.
        val expected = app.getString(R.string.reminders_inline_daily).replace("[time]", DateFormat.getTimeInstance(DateFormat.SHORT).format(reminders[0].dateAndTime)) +
            "\n" + DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(reminders[1].dateAndTime)
        assertEquals(expected, graph.findViewById<TextView>(R.id.remindersList).text.toString())

        graph.findViewById<View>(R.id.editReminders).performClick()
        val list = follow(graph, SymptomRemindersListActivity::class.java)
        val rowsView = list.findViewById<LinearLayout>(R.id.remindersContainer)
        // Each row of the list screen shows one line of the inline text, in the same order.
        assertEquals(expected.lines(), (0 until rowsView.childCount).map { rowsView.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() })
        // After the prompt is confirmed, row 1 (the one-time reminder) is gone from the database
        // and from the alarms, and only the daily reminder remains.
        rowsView.getChildAt(1).findViewById<View>(R.id.delete).performClick()
        confirm(list)
        assertEquals(listOf(reminders[0].id), DataHelper.getSymptomReminders().map { it.id })
        assertEquals(listOf(reminders[0].id), alarms.scheduledAlarms.map { symptomReminderId(it) })
        rowsView.getChildAt(0).findViewById<View>(R.id.delete).performClick()
        confirm(list)
        // Removing the last reminder leaves no alarm and disables the boot receiver.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState)
    }

    @Test
    fun alarmPostsNotificationAndDismissRetiresOnlyTheOneTimeSymptomReminder() {
        // Two hours ahead keeps every registered alarm in the future.
        val at = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        val medication = DataHelper.insertOrUpdateMedication(null, "Ibuprofen", null, "200 mg", null, null, null, null, null, null)!!
        val once = DataHelper.insertOrUpdateSymptomReminder(null, at.time, false)!!
        val daily = DataHelper.insertOrUpdateSymptomReminder(null, at.time, true)!!
        val medicationReminder = DataHelper.insertOrUpdateMedicationReminder(null, medication, at.time, false)!!
        val report = DataHelper.insertOrUpdateHealthReport(null, "Weekly", null, 1, HealthReport.RangeType.WEEKS, true, true, true, null, Date(), 7, at.time)!!
        // This asserts that the medication reminder and the health report share their number with
        // the one-time symptom reminder. The test can then show that firing or dismissing one does
        // not touch the others.
        assertEquals(listOf(once, once), listOf(medicationReminder, report))
        // The symptom reminder goes in the second argument, the medication reminder in the first
        // and the report in the third. The last argument is null for both one-time reminders.
        AlarmHelper.registerAlarm(app, null, once, null, at, null)
        AlarmHelper.registerAlarm(app, null, daily, null, at, 1)
        AlarmHelper.registerAlarm(app, medicationReminder, null, null, at, null)
        AlarmHelper.registerAlarm(app, null, null, report, at, 7)
        // The medication and report alarms both map to key 0 and overwrite each other there, so
        // only the two symptom keys are looked up.
        val byId = alarms.scheduledAlarms.associateBy { symptomReminderId(it) }

        // The report alarm is found by its own extra, because its symptom id reads as 0.
        fire(byId.getValue(once))
        // The health report with the same number posts its own notification beside this one.
        fire(alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.hasExtra("reportReminderId") })
        assertEquals(2, notifications.size())
        // The symptom notification id is the reminder id plus 10000. It coexists with the report's
        // notification posted for the same number, since two notifications are shown.
        val notification = notifications.getNotification(once + 10000)
        assertEquals(app.getString(R.string.symptoms_reminder_notification_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.symptoms_reminder_notification_message), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("channel_reminders", notification.channelId)
        assertEquals(SymptomLogGraphActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // Dismissing the symptom notification cancels only that notification; the report's stays.
        AlarmReceiver().onReceive(app, shadowOf(notification.deleteIntent).savedIntent)
        assertNull(notifications.getNotification(once + 10000))
        assertEquals(listOf(app.getString(R.string.health_report_reminder_notification_title)), notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() })
        // Once both are dismissed, the one-time symptom reminder row is gone, while the medication
        // reminder with the same number remains. The alarms left are the daily one plus
        // non-symptom ones reading 0.
        AlarmReceiver().onReceive(app, shadowOf(notifications.allNotifications.single().deleteIntent).savedIntent)
        assertNull(DataHelper.getSymptomReminder(once))
        assertNotNull(DataHelper.getMedicationReminder(medicationReminder))
        assertEquals(setOf(daily, 0), alarms.scheduledAlarms.map { symptomReminderId(it) }.toSet())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState)

        // Dismissing a daily reminder's notification clears the notification but keeps the
        // reminder row.
        fire(byId.getValue(daily))
        val dailyNotification = notifications.getNotification(daily + 10000)
        AlarmReceiver().onReceive(app, shadowOf(dailyNotification.deleteIntent).savedIntent)
        assertEquals(0, notifications.size())
        assertNotNull(DataHelper.getSymptomReminder(daily))
    }
}
