/*
 * Exercises the home screen's health cards under Robolectric. Each test seeds records through
 * DataHelper and starts the main screen. It then reads the visible rows of each card and the two
 * upcoming-item banners, and clicks each card to see which screen it launches. The first test
 * fills every card and checks ordering, trimming and which future entries win the banners. The
 * second leaves everything empty or in the past and checks the empty-state texts, and that a card
 * click then leads to a create or setup screen instead of a list. Expected times come from
 * hoursFromNow and are written in the short date-time style that the assertions expect the cards
 * to show.
 */
package com.zalratra.cancernet

import android.view.View
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MyHealthTest {

    @Before
    fun setUp() {
        startDevice()
    }

    /**
     * Short date and short time style in the default locale; every expected card and banner string
     * is built with it, so a different format on screen shows up as a mismatch.
     */
    private val format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

    /**
     * Shifts the current clock by whole hours and zeroes seconds and milliseconds, so separate
     * calls in one test agree; at 10:42:37.512, hoursFromNow(-1) gives 09:42:00.000. Calls made on
     * either side of a minute boundary still differ by one minute.
     */
    private fun hoursFromNow(hours: Int): Date = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, hours); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.time

    /**
     * Clicks the view and compares the class of the next intent the shadow recorded;
     * nextStartedActivity removes that intent, so consecutive calls each see only their own click,
     * and !! fails the test if nothing was started.
     */
    private fun opens(main: MainActivity, view: Int, screen: Class<*>) {
        main.findViewById<View>(view).performClick()
        assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * Reads the three row slots of a card in order, drops those not VISIBLE and returns their
     * texts, so a card showing two entries gives a two-item list; the cast expects each slot to be
     * a TextView.
     */
    private fun items(main: MainActivity, card: Int) =
        listOf(R.id.item1, R.id.item2, R.id.item3).map { main.findViewById<View>(card).findViewById<View>(it) }
            .filter { it.visibility == View.VISIBLE }.map { (it as android.widget.TextView).text.toString() }

    @Test
    fun cardsShowLatestEntriesNextAppointmentAndNextReminder() {
        // Four symptom logs one to four hours old; only the three newest are expected, newest
        // first, so Pain at four hours drops out.
        listOf("Pain" to 4, "Nausea" to 3, "Fatigue" to 2, "Fever" to 1).forEach { (name, hoursAgo) ->
            DataHelper.insertOrUpdateSymptomLog(null, name, 2, hoursFromNow(-hoursAgo), null, null)
        }
        // One answered question and one open one; the card is expected to list the open one first
        // even though it was inserted second.
        DataHelper.insertOrUpdateQuestion(null, "Answered one", "Yes", null, null, null, null)
        DataHelper.insertOrUpdateQuestion(null, "Open one", null, null, null, null, null)
        // The returned medication is reused for the log entry and the reminders; !! fails the test
        // at once if the insert gives null.
        val drug = DataHelper.insertOrUpdateMedication(null, "Ibuprofen", null, "200 mg", null, null, null, null, null, null)!!
        val taken = hoursFromNow(-5)
        DataHelper.insertOrUpdateMedicationLogEntry(null, drug, taken)
        DataHelper.insertOrUpdateProvider(null, "Dr", "Ana", "Ruiz", "Oncologist", null, null, null, null)
        // Appointments two days ahead, one day ahead and one day past: the card lists only the two
        // future ones by date, and the banner takes the earliest future one, Nurse Lee.
        DataHelper.insertOrUpdateAppointment(null, hoursFromNow(48), null, "Dr Ana Ruiz", null, null, null)
        DataHelper.insertOrUpdateAppointment(null, hoursFromNow(24), null, "Nurse Lee", null, null, null)
        DataHelper.insertOrUpdateAppointment(null, hoursFromNow(-24), null, "Past visit", null, null, null)
        DataHelper.insertOrUpdateHealthReport(null, "Weekly", null, 1, HealthReport.RangeType.WEEKS, true, true, true, null, Date(), null, null)
        // Reminders one hour ago, in five hours and in three hours; the banner is expected to show
        // the three-hour one, the earliest still ahead.
        listOf(-1, 5, 3).forEach { DataHelper.insertOrUpdateMedicationReminder(null, drug, hoursFromNow(it), false) }

        val main = startMain()
        assertEquals(listOf(format.format(hoursFromNow(-1)) + " - Fever", format.format(hoursFromNow(-2)) + " - Fatigue", format.format(hoursFromNow(-3)) + " - Nausea"),
            items(main, R.id.symptoms))
        assertEquals(listOf("Open one", "Answered one"), items(main, R.id.questions))
        assertEquals(listOf("Ibuprofen"), items(main, R.id.medications))
        assertEquals(listOf(format.format(taken) + " - Ibuprofen"), items(main, R.id.medicationLog))
        assertEquals(listOf("Dr Ana Ruiz"), items(main, R.id.providers))
        // Appointment rows put a comma between date and provider, while symptom and medication-log
        // rows use " - ".
        assertEquals(listOf(format.format(hoursFromNow(24)) + ", Nurse Lee", format.format(hoursFromNow(48)) + ", Dr Ana Ruiz"), items(main, R.id.appointments))
        assertEquals(listOf("Weekly"), items(main, R.id.healthReport))
        // The banner views are looked up from the window's decor view rather than from a card.
        val banner = main.window.decorView
        assertEquals(format.format(hoursFromNow(24)) to "Nurse Lee", banner.text(R.id.upcomingAppointmentDate) to banner.text(R.id.upcomingAppointmentProvider))
        assertEquals("Ibuprofen" to format.format(hoursFromNow(3)), banner.text(R.id.upcomingMedicationReminderName) to banner.text(R.id.upcomingMedicationReminderTime))

        // With entries present, each card opens its list or graph screen, and the two banners open
        // the appointment and medication lists.
        opens(main, R.id.symptoms, SymptomLogGraphActivity::class.java)
        opens(main, R.id.questions, QuestionListActivity::class.java)
        opens(main, R.id.medications, MedicationListActivity::class.java)
        opens(main, R.id.medicationLog, MedicationLogListActivity::class.java)
        opens(main, R.id.providers, PersonListActivity::class.java)
        opens(main, R.id.appointments, AppointmentListActivity::class.java)
        opens(main, R.id.healthReport, HealthReportListActivity::class.java)
        opens(main, R.id.upcomingAppointment, AppointmentListActivity::class.java)
        opens(main, R.id.upcomingMedicationReminder, MedicationListActivity::class.java)
    }

    @Test
    fun emptyCardsInviteAddingAndPastOnlyEntriesShowNoBanners() {
        // A single past appointment, so the banners must stay hidden because nothing lies ahead,
        // not merely because the table is empty.
        DataHelper.insertOrUpdateAppointment(null, hoursFromNow(-24), null, "Past visit", null, null, null)
        val main = startMain()
        // Card id to expected empty text; the health report card uses its regular card text. The
        // medication log is left out because, with no medication, it is expected to be hidden
        // along with the log-medication quick action.
        val empty = mapOf(R.id.symptoms to R.string.symptoms_empty, R.id.questions to R.string.questions_empty,
            R.id.medications to R.string.medications_empty, R.id.providers to R.string.providers_empty,
            R.id.appointments to R.string.appointments_empty, R.id.healthReport to R.string.health_report_card_text)
        empty.forEach { (card, text) ->
            assertEquals(app.getString(text), main.findViewById<View>(card).text(R.id.empty))
        }
        assertFalse(shown(main, R.id.medicationLog) || shown(main, R.id.quickActionLogMedication))
        assertFalse(shown(main, R.id.upcomingAppointment) || shown(main, R.id.upcomingMedicationReminder))

        // With no data, most cards lead to adding a first entry instead: the symptom type list,
        // the create or edit screens, and report configuration; only appointments still open their
        // list.
        opens(main, R.id.symptoms, SymptomTypeListActivity::class.java)
        opens(main, R.id.questions, QuestionCreateActivity::class.java)
        opens(main, R.id.medications, MedicationEditActivity::class.java)
        opens(main, R.id.providers, PersonEditActivity::class.java)
        opens(main, R.id.appointments, AppointmentListActivity::class.java)
        opens(main, R.id.healthReport, HealthReportConfigureActivity::class.java)
    }
}
