/*
 * Receives the broadcasts that AlarmHelper schedules and attaches to notification actions, and
 * routes each one by its action string. The reminder extras decide which kind of reminder is
 * handled, checked in medication, symptom, health report order, so the first positive ID wins. A
 * plain reminder action posts the matching notification. The dismiss action cancels that
 * notification and passes the reminder to AlarmHelper's dismissal callback. The taken action logs
 * a dose, cancels the notification and then runs the same medication dismissal path.
 */
package com.zalratra.cancernet.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationManagerCompat

import com.zalratra.cancernet.CancerNetApp
import com.zalratra.cancernet.model.Constants

import java.util.Date

import timber.log.Timber

/**
 * Receiver which responds to medication/symptom/health report reminder events.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Timber.d("Received alarm notification")

        if (intent != null) {
            val appContext = CancerNetApp.applicationContext()
            // A missing extra reads as 0, and only IDs above zero count below, so a reminder with
            // ID 0 or less is never handled by this receiver.
            val medicationReminderId = intent.getIntExtra("medicationReminderId", 0)
            val symptomReminderId = intent.getIntExtra("symptomReminderId", 0)
            val healthReportId = intent.getIntExtra("reportReminderId", 0)
            // Recomputes the notification ID AlarmHelper posted: the reminder ID plus the
            // notification ID offset for its type. Example: medication reminder 7 gives
            // notification 1007.
            var notificationId = 0

            if (medicationReminderId > 0) {
                notificationId = medicationReminderId + Constants.NOTIFICATION_ID_OFFSET_MEDICATION_REMINDER
            } else if (symptomReminderId > 0) {
                notificationId = symptomReminderId + Constants.NOTIFICATION_ID_OFFSET_SYMPTOM_REMINDER
            } else if (healthReportId > 0) {
                notificationId = healthReportId + Constants.NOTIFICATION_ID_OFFSET_HEALTH_REPORT_REMINDER
            }

            // Only the taken action reads this value, and it is 0 when the extra is absent.
            val medicationId = intent.getIntExtra("medicationId", 0)

            Timber.d("Intent action: ${intent.action}, reminder ID: $notificationId, medication reminder ID: $medicationReminderId, symptom reminder ID: $symptomReminderId, report ID: $healthReportId")

            when (intent.action) {
                // Alarm event registered by AlarmHelper
                "com.zalratra.cancernet.reminders" -> {
                    if (medicationReminderId > 0) { // If medicationReminderId > 0, this is a medication reminder
                        AlarmHelper.generateMedicationReminderNotification(medicationReminderId)
                    } else if (symptomReminderId > 0) { // Else if symptomReminderId > 0, this is a symptom reminder
                        AlarmHelper.generateSymptomReminderNotification(symptomReminderId)
                    } else if (healthReportId > 0) {
                        AlarmHelper.generateHealthReportReminderNotification(healthReportId)
                    }
                }
                // User taps to dismiss notification
                "com.zalratra.cancernet.reminders.dismiss" -> {
                    Timber.v("User dismissed notification")

                    val notificationManager = NotificationManagerCompat.from(appContext)
                    notificationManager.cancel(notificationId)

                    // These callbacks delete and unregister only one-shot reminders, so repeating
                    // reminders stay scheduled after a dismissal.
                    if (medicationReminderId > 0) {
                        AlarmHelper.onMedicationReminderDismissed(appContext, medicationReminderId)
                    } else if (symptomReminderId > 0) {
                        AlarmHelper.onSymptomReminderDismissed(appContext, symptomReminderId)
                    } else if (healthReportId > 0) {
                        AlarmHelper.onHealthReportReminderDismissed(appContext, healthReportId)
                    }
                }
                // User marked medication reminder as taken, so add an entry to medication log
                "com.zalratra.cancernet.reminders.taken" -> {
                    try {
                        Timber.v("Creating medication log entry for medication ID $medicationId")
                        // The log entry is written before the notification is cancelled, with the
                        // receive time as the dose time. If this throws, the catch skips the
                        // cancel and the dismissal, so the notification stays posted and the
                        // reminder is kept.
                        DataHelper.insertOrUpdateMedicationLogEntry(null, medicationId, Date())

                        val notificationManager = NotificationManagerCompat.from(appContext)
                        notificationManager.cancel(notificationId)

                        // A reminder that repeats daily survives this call and keeps its alarm,
                        // while a one-shot reminder is deleted and unregistered.
                        AlarmHelper.onMedicationReminderDismissed(appContext, medicationReminderId)
                    } catch (e: Exception) {
                        Timber.e("Failed to create medication log entry: ${e.message}")
                    }
                }
                // The when matches the nullable action directly, so an intent sent without an
                // action ends up in this branch.
                null -> {
                    Timber.e("Notification action was null")
                }
                else -> {
                    Timber.v("Notification action wasn't recognized: ${intent.action}")
                }
            }
        }
    }
}
