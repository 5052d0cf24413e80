/*
 * Drives the health report screens end to end under Robolectric. Each test seeds rows through
 * DataHelper, walks the configure, view, reminder and list activities by view id, and follows each
 * started intent into the next activity. It then checks both the views and what DataHelper returns
 * afterwards. Alarm and notification state is read from the `alarms` and `notifications` objects.
 * Reminders are fired by passing a pending intent's saved intent straight to
 * AlarmReceiver.onReceive, so no scheduler runs.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TableLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.AlarmReceiver
import com.zalratra.cancernet.util.DataHelper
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
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HealthReportTest {

    @Before
    fun setUp() {
        // Runs before every test so that the manifest's content providers and install-time
        // permissions exist before the first activity is built.
        Host.install()
    }

    /**
     * Flattens a view tree depth-first into the text of every TextView, in child order. Assertions
     * can then check a table's cells and their order; views that are neither text nor groups add
     * nothing. For example, a TableLayout of two rows, each with two TextViews, gives four
     * strings, row by row.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Stores a report named "R" with fixed range and include settings. An id of 0 or less passes
     * null and creates a row, while a positive id rewrites that row, which the reminder test uses
     * to change only the reminder start and interval.
     */
    private fun report(id: Int, start: Date?, interval: Int?) =
        DataHelper.insertOrUpdateHealthReport(if (id > 0) id else null, "R", null, 1, HealthReport.RangeType.MONTHS, true, true, true, null, Date(), interval, start)

    @Test
    fun reportIsConfiguredViewedEmailedRemindedAndDeleted() {
        DataHelper.insertOrUpdateProvider(null, "Dr", "Asha", "Patel", null, null, null, null, null)
        // The logs fall either side of the two-week range chosen below: the symptom and dose from
        // 3 and 2 days ago are inside it, those from 30 and 40 days ago are outside.
        DataHelper.insertOrUpdateSymptomLog(null, "Nausea", 3, calendar(-3, 10, 0).time, null, null)
        DataHelper.insertOrUpdateSymptomLog(null, "Fatigue", 2, calendar(-30, 10, 0).time, null, null)
        val drug = DataHelper.insertOrUpdateMedication(null, "Ondansetron", null, "8 mg", null, null, null, null, null, null)!!
        DataHelper.insertOrUpdateMedicationLogEntry(null, drug, calendar(-2, 9, 0).time)
        DataHelper.insertOrUpdateMedicationLogEntry(null, drug, calendar(-40, 9, 0).time)
        // Only the first question is expected in the report: the second already has an answer and
        // the third names a different provider.
        DataHelper.insertOrUpdateQuestion(null, "Can I drive?", null, null, "Dr Asha Patel", null, null)
        DataHelper.insertOrUpdateQuestion(null, "Any side effects?", "Few", null, "Dr Asha Patel", null, null)
        DataHelper.insertOrUpdateQuestion(null, "Whose question?", null, null, "Dr Other", null, null)

        val configure = card(startMain(), R.id.healthReport, HealthReportConfigureActivity::class.java).get()
        // Create before any range quantity is entered must only toast; the later single() on
        // stored reports also proves nothing was saved here.
        click(configure, R.id.create)
        assertEquals(app.getString(R.string.health_report_range_quantity_required), ShadowToast.getTextOfLatestToast())
        type(configure, R.id.name, "Visit")
        type(configure, R.id.rangeQuantity, "2")
        // Range type spinner position 1 is stored as WEEKS, as the stored-field check below
        // confirms.
        select(view(configure, R.id.rangeType), 1)
        click(configure, R.id.provider)
        val picker = follow(configure, PersonPickerActivity::class.java)
        // Only one provider was seeded, so row 0 of the picker is that provider.
        view<ListView>(picker, R.id.listView).performItemClick(null, 0, 0)
        returnResult(picker, configure)
        assertEquals("Dr Asha Patel", text(configure, R.id.provider))
        click(configure, R.id.create)
        assertTrue(configure.isFinishing)
        val stored = DataHelper.getHealthReports().single()
        assertEquals(listOf("Visit", "2", "WEEKS", "Dr Asha Patel"), listOf(stored.name, "${stored.rangeQuantity}", "${stored.rangeType}", stored.providerName))

        // The viewer is built from the intent configure started, so it gets whatever extras
        // configure put on it.
        val viewer = Robolectric.buildActivity(HealthReportViewActivity::class.java, shadowOf(configure).nextStartedActivity).setup()
        val report = viewer.get()
        // Lets posted work finish before the table is read.
        idle()
        assertEquals("Last 2 weeks", text(report, R.id.dateRangeValue))
        val table = texts(view<TableLayout>(report, R.id.table))
        assertTrue(table.toString(), table.containsAll(listOf("Nausea", "Ondansetron", "8 mg", "Can I drive?")))
        assertFalse(table.toString(), table.any { it in listOf("Fatigue", "Any side effects?", "Whose question?") })
        // The drug has two log entries but must appear once, since the 40-day-old dose is outside
        // the range.
        assertEquals(1, table.count { it == "Ondansetron" })

        // Spinner position 1 regroups the table by date: its first cell becomes the health data
        // heading, and the older symptom comes before the newer dose.
        select(view(report, R.id.spinner), 1)
        val byDate = texts(view<TableLayout>(report, R.id.table))
        assertEquals(app.getString(R.string.health_report_health_data), byDate[0])
        assertTrue(byDate.toString(), byDate.indexOf("Nausea") < byDate.indexOf("Ondansetron"))
        click(report, R.id.email)
        val email = shadowOf(report).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // The mailed body is plain text: a "Name:" line first, then the range line, with a tab
        // before the drug and again before its dosage.
        assertTrue(body, body.startsWith("Name: Visit\n"))
        assertTrue(body, body.contains("Date range: Last 2 weeks\n"))
        assertTrue(body, body.contains("\tOndansetron\t8 mg\n") && body.contains("Can I drive?\n"))

        click(report, R.id.addReminder)
        val reminder = follow(report, HealthReportReminderActivity::class.java)
        // Save checks the day count before the date and time, so each missing field gives its own
        // toast in that order.
        menu(reminder, R.id.save)
        assertEquals(app.getString(R.string.reminders_edit_incomplete_days), ShadowToast.getTextOfLatestToast())
        type(reminder, R.id.days, "7")
        menu(reminder, R.id.save)
        assertEquals(app.getString(R.string.reminders_edit_incomplete_datetime), ShadowToast.getTextOfLatestToast())
        val start = calendar(1, 18, 0)
        pickDateTime(reminder, R.id.dateAndTime, start)
        menu(reminder, R.id.save)
        assertTrue(reminder.isFinishing)
        val withReminder = DataHelper.getHealthReport(stored.id)!!
        assertEquals(7, withReminder.reminderIntervalDays)
        // Compares whole minutes, so seconds and milliseconds in the calendar do not matter.
        assertEquals(start.timeInMillis / 60_000, withReminder.reminderStart!!.time / 60_000)
        val alarm = alarms.scheduledAlarms.single()
        // Seven days at 86,400,000 ms each is a repeat interval of 604,800,000 ms.
        assertEquals(7 * 86_400_000L, alarm.intervalMs)
        // Pause and resume make the viewer reload its reminders line with the new interval.
        viewer.pause().resume()
        assertTrue(text(report, R.id.remindersList).startsWith("Every 7 days, starting "))

        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        // The reminder notification is looked up at the report id plus 20000.
        val notification = notifications.getNotification(stored.id + 20000)
        assertEquals(app.getString(R.string.health_report_reminder_notification_title), notification.extras.getString("android.title"))
        // Delivering the delete intent removes the notification but keeps a repeating reminder:
        // the 7-day interval is still stored, unlike the one-shot case in the last test.
        AlarmReceiver().onReceive(app, shadowOf(notification.deleteIntent).savedIntent)
        assertNull(notifications.getNotification(stored.id + 20000))
        assertEquals(7, DataHelper.getHealthReport(stored.id)!!.reminderIntervalDays)

        val list = card(startMain(), R.id.healthReport, HealthReportListActivity::class.java).get()
        val listRows = view<RecyclerView>(list, R.id.recyclerView)
        assertEquals(listOf("Visit"), rows(listRows, R.id.name))
        assertEquals(listOf("Last 2 weeks"), rows(listRows, R.id.range))

        // Delete asks for confirmation first; afterwards the report no longer loads.
        click(report, R.id.delete)
        confirm(report)
        assertTrue(report.isFinishing)
        assertNull(DataHelper.getHealthReport(stored.id))
    }

    @Test
    fun turningTheDeviceKeepsTheReportAndEditingKeepsItsProviderAndIncludeChoices() {
        // Stores a report with only medications included and a provider set, and no reminder.
        val id = DataHelper.insertOrUpdateHealthReport(null, "Visit", null, 2, HealthReport.RangeType.WEEKS, false, true, false, "Dr Asha Patel", Date(), null, null)!!
        val screen = Robolectric.buildActivity(HealthReportViewActivity::class.java, Intent(app, HealthReportViewActivity::class.java).putExtra("reportId", id)).setup()
        select(view(screen.get(), R.id.spinner), 1)
        // Recreating the activity stands for a rotation; the by-date choice must survive, which
        // shows as the health data heading in the first cell.
        screen.recreate()
        idle()
        val viewer = screen.get()
        assertEquals(app.getString(R.string.health_report_health_data), texts(view<TableLayout>(viewer, R.id.table))[0])
        click(viewer, R.id.edit)
        val configure = follow(viewer, HealthReportConfigureActivity::class.java)
        assertEquals("Dr Asha Patel", text(configure, R.id.provider))
        // Saving from edit without touching anything must keep the include flags and the provider.
        click(configure, R.id.create)
        val stored = DataHelper.getHealthReport(id)!!
        assertEquals(listOf(false, true, false, "Dr Asha Patel"), listOf(stored.includeSymptoms, stored.includeMedications, stored.includeQuestions, stored.providerName))
    }

    @Test
    fun reportReminderIsDeletedFromItsScreenAndOneShotRemindersRetireOnDismiss() {
        val id = report(0, calendar(1, 9, 0).time, 3)!!
        // Registers a 3-day repeating alarm for the report so that deleting its reminder has an
        // alarm to cancel.
        AlarmHelper.registerAlarm(app, null, null, id, calendar(1, 9, 0), 3)
        val screen = Robolectric.buildActivity(HealthReportReminderActivity::class.java, Intent(app, HealthReportReminderActivity::class.java).putExtra("reportId", id)).setup().get()
        // An existing reminder fills in the days field and shows the delete button.
        assertEquals("3", text(screen, R.id.days))
        assertEquals(View.VISIBLE, view<View>(screen, R.id.delete).visibility)
        click(screen, R.id.delete)
        confirm(screen)
        assertTrue(screen.isFinishing)
        // Deleting clears only the reminder fields; the report and its name stay.
        val cleared = DataHelper.getHealthReport(id)!!
        assertNull(cleared.reminderIntervalDays)
        assertNull(cleared.reminderStart)
        assertEquals("R", cleared.name)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // A reminder with a start and no interval is one-shot: dismissing it clears it and its alarm.
        report(id, calendar(1, 9, 0).time, null)
        // A one-shot alarm with a null interval, then a dismiss intent keyed by
        // "reportReminderId", as the notification would send.
        AlarmHelper.registerAlarm(app, null, null, id, calendar(1, 9, 0), null)
        val dismiss = Intent(app, AlarmReceiver::class.java).setAction("com.zalratra.cancernet.reminders.dismiss").putExtra("reportReminderId", id)
        AlarmReceiver().onReceive(app, dismiss)
        assertNull(DataHelper.getHealthReport(id)!!.reminderStart)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // An invalid id closes the screen at once.
        val missing = Robolectric.buildActivity(HealthReportReminderActivity::class.java, Intent(app, HealthReportReminderActivity::class.java).putExtra("reportId", id + 1)).create().get()
        assertTrue(missing.isFinishing)
        val gone = Robolectric.buildActivity(HealthReportViewActivity::class.java, Intent(app, HealthReportViewActivity::class.java).putExtra("reportId", id + 1)).create().get()
        assertTrue(gone.isFinishing)
    }
}
