/*
 * A single Robolectric test stores medication, symptom and report reminders and cancels every
 * alarm. It then runs the boot receiver and checks that each stored reminder with a time is
 * scheduled again. Each alarm must carry the reminder id under its kind's extra key, along with
 * the expected repeat interval and trigger time.
 */
package com.zalratra.cancernet

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.DeviceBootReceiver
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RebootTest {

    @Before
    fun setUp() {
        Host.install()
    }

    @Test
    fun bootCompletedRegistersEveryStoredReminderAgain() {
        // One shared trigger time, a day ahead, lets every expected alarm use the same
        // timeInMillis.
        val at = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }
        val medication = DataHelper.insertOrUpdateMedication(null, "Ibuprofen", null, null, null, null, null, null, null, null)!!
        // The boolean selects a daily repeat or a one-off, and the expected intervals are
        // INTERVAL_DAY and 0 respectively.
        val medicationDaily = DataHelper.insertOrUpdateMedicationReminder(null, medication, at.time, true)!!
        val medicationOnce = DataHelper.insertOrUpdateMedicationReminder(null, medication, at.time, false)!!
        val symptomDaily = DataHelper.insertOrUpdateSymptomReminder(null, at.time, true)!!
        val symptomOnce = DataHelper.insertOrUpdateSymptomReminder(null, at.time, false)!!
        // The report with 7 and a time is expected back with a seven-day interval. Plain has no
        // time and no interval and must get no alarm, while Once has a time and no interval and
        // must come back as a one-off.
        val report = DataHelper.insertOrUpdateHealthReport(null, "Weekly", null, 1, HealthReport.RangeType.WEEKS,
            true, true, true, null, Date(), 7, at.time)!!
        DataHelper.insertOrUpdateHealthReport(null, "Plain", null, 1, HealthReport.RangeType.MONTHS, true, false, false, null, Date(), null, null)
        val reportOnce = DataHelper.insertOrUpdateHealthReport(null, "Once", null, 1, HealthReport.RangeType.WEEKS,
            true, true, true, null, Date(), null, at.time)!!
        // One alarm is registered directly and then every scheduled alarm is cancelled, so
        // anything scheduled afterwards comes from the receiver alone.
        AlarmHelper.registerAlarm(app, null, symptomOnce, null, at, null)
        alarms.scheduledAlarms.toList().forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation) }

        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // The receiver must be the only one in the app's package that answers BOOT_COMPLETED, and
        // it must be enabled.
        val receiver = app.packageManager.queryBroadcastReceivers(boot.setPackage(app.packageName), 0).single().activityInfo
        assertEquals(DeviceBootReceiver::class.java.name, receiver.name)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(ComponentName(app, receiver.name)))
        DeviceBootReceiver().onReceive(app, boot)
        idle()

        val day = AlarmManager.INTERVAL_DAY
        // Each alarm is reduced to its single extra key, the id, the interval and the trigger
        // time. Collecting into a set ignores order but would also merge duplicate alarms.
        val scheduled = alarms.scheduledAlarms.map {
            val extras = shadowOf(it.operation).savedIntent.extras!!
            listOf(extras.keySet().single(), extras.getInt(extras.keySet().single()), it.interval, it.triggerAtTime)
        }.toSet()
        assertEquals(setOf(
            listOf("medicationReminderId", medicationDaily, day, at.timeInMillis),
            listOf("medicationReminderId", medicationOnce, 0L, at.timeInMillis),
            listOf("symptomReminderId", symptomDaily, day, at.timeInMillis),
            listOf("symptomReminderId", symptomOnce, 0L, at.timeInMillis),
            listOf("reportReminderId", report, 7 * day, at.timeInMillis),
            listOf("reportReminderId", reportOnce, 0L, at.timeInMillis)), scheduled)
    }
}
