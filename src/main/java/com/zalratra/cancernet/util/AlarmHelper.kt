package com.zalratra.cancernet.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.zalratra.cancernet.CancerNetApp
import com.zalratra.cancernet.HealthReportConfigureActivity
import com.zalratra.cancernet.MedicationLogEditActivity
import com.zalratra.cancernet.R
import com.zalratra.cancernet.SymptomLogGraphActivity
import com.zalratra.cancernet.model.Constants

import java.text.DateFormat
import java.util.Calendar

import timber.log.Timber

/**
 * AlarmHelper provides utility methods for registering and responding to device alarm events for reminders.
 */
class AlarmHelper {

    companion object {

        /**
         * Registers an alarm for a medication, symptoms or health report reminder and optionally repeats at a certain interval.
         */
        fun registerAlarm(context: Context, medicationReminderId: Int?, symptomReminderId: Int?, healthReportId: Int?, alarmTime: Calendar, intervalDays: Int?) {
            // At least one ID is required. If several are given, only the first non-null one is
            // used, checked in the order medication, symptom, health report. AlarmReceiver checks
            // its extras in the same order.
            if (medicationReminderId == null && symptomReminderId == null && healthReportId == null) {
                Timber.e("Unable to schedule alarm: a reminder ID of some kind is required")
                return
            }

            // Converts days to milliseconds. Null, zero or negative gives a one-shot alarm.
            // Example: 30 days is 30 × 86,400,000 = 2,592,000,000 ms, which is above
            // Int.MAX_VALUE, so the day count is widened to Long before multiplying.
            val intervalMillis = if (intervalDays != null && intervalDays > 0) intervalDays.toLong() * (1000 * 60 * 60 * 24) else 0L
            Timber.d("Registering device reminder ($medicationReminderId, ${alarmTime.time}, repeat interval: $intervalMillis")
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // This action selects the alarm branch in AlarmReceiver. unregisterAlarm must build an
            // intent with the same action and component, or AlarmManager will not match it when
            // cancelling.
            val intent = Intent(context, AlarmReceiver::class.java).setAction("com.zalratra.cancernet.reminders")
            var requestCode = 0

            // The request code is the ID plus a per-type offset, so each reminder gets its own
            // PendingIntent. Extras alone do not tell PendingIntents apart. Example: medication
            // reminder 5 uses request code 1005.
            if (medicationReminderId != null) {
                intent.putExtra("medicationReminderId", medicationReminderId)
                requestCode = medicationReminderId + 1000
            } else if (symptomReminderId != null) {
                intent.putExtra("symptomReminderId", symptomReminderId)
                requestCode = symptomReminderId + 10000
            } else if (healthReportId != null) {
                intent.putExtra("reportReminderId", healthReportId)
                requestCode = healthReportId + 20000
            }

            // FLAG_IMMUTABLE exists only from API 23, hence the version check. FLAG_CANCEL_CURRENT
            // drops any earlier PendingIntent with the same request code, so the current extras
            // are the ones delivered.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            }

            // Repeating alarms are inexact, so the system may shift delivery to batch wake-ups.
            // RTC_WAKEUP counts wall-clock time and wakes the device. A trigger time already in
            // the past fires immediately.
            if (intervalMillis > 0) {
                alarmManager?.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime.timeInMillis, intervalMillis, pendingIntent)
            } else {
                alarmManager?.set(AlarmManager.RTC_WAKEUP, alarmTime.timeInMillis, pendingIntent)
            }

            // Enable boot receiver
            val receiver = ComponentName(context, DeviceBootReceiver::class.java)
            // Enabled on every registration. DONT_KILL_APP keeps the running process alive while
            // the component state changes.
            context.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        }

        /**
         * Unregisters an alarm for a medication, symptoms or health report reminder.
         */
        fun unregisterAlarm(context: Context, medicationReminderId: Int?, symptomReminderId: Int?, healthReportId: Int?) {
            Timber.d("Un-registering device reminder")
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // Must mirror registerAlarm's action, component and request-code scheme exactly,
            // otherwise cancel matches nothing and the alarm keeps firing.
            val intent = Intent(context, AlarmReceiver::class.java).setAction("com.zalratra.cancernet.reminders")
            var requestCode = 0

            if (medicationReminderId != null) {
                intent.putExtra("medicationReminderId", medicationReminderId)
                requestCode = medicationReminderId + 1000
            } else if (symptomReminderId != null) {
                intent.putExtra("symptomReminderId", symptomReminderId)
                requestCode = symptomReminderId + 10000
            } else if (healthReportId != null) {
                intent.putExtra("reportReminderId", healthReportId)
                requestCode = healthReportId + 20000
            }

            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            }

            // Does nothing if alarmManager is null or no matching alarm is set.
            alarmManager?.cancel(pendingIntent)

            // Disable boot receiver if no more alarms exist
            if (DataHelper.getMedicationReminderCount() == 0L && DataHelper.getSymptomReminderCount() == 0L && DataHelper.getHealthReports().none { it.reminderStart != null }) {
                // Reached only when storage holds no medication or symptom reminders and no health
                // report has reminderStart. Callers must therefore clear the stored reminder
                // before calling this.
                val receiver = ComponentName(context, DeviceBootReceiver::class.java)
                context.packageManager.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            }
        }

        /**
         * Registers all active medication, symptoms and health report reminders.
         */
        fun registerAllAlarms(context: Context) {
            // AlarmManager loses alarms on reboot, so this rebuilds every stored reminder.
            // Re-registering an alarm that already exists replaces it rather than adding a second
            // one.
            Timber.d("Registering all active device reminders")

            // Medication reminders
            val medicationReminders = DataHelper.getMedicationReminders()
            for (medicationReminder in medicationReminders) {
                val alarmTime: Calendar = Calendar.getInstance()
                // Precondition: every stored medication reminder has dateAndTime set. A null
                // throws here and stops registration of all remaining reminders.
                alarmTime.time = medicationReminder.dateAndTime!!
                // repeatDaily maps to a 1-day interval (86,400,000 ms). Otherwise null makes a
                // one-shot alarm.
                registerAlarm(context, medicationReminder.id, null, null, alarmTime,
                        if (medicationReminder.repeatDaily) 1 else null)
            }

            // Symptom reminders
            val symptomReminders = DataHelper.getSymptomReminders()
            for (symptomReminder in symptomReminders) {
                val alarmTime: Calendar = Calendar.getInstance()
                // Same precondition as medication reminders: dateAndTime must be set.
                alarmTime.time = symptomReminder.dateAndTime!!
                registerAlarm(context, null, symptomReminder.id, null, alarmTime,
                        if (symptomReminder.repeatDaily) 1 else null)
            }

            // Health report reminders
            DataHelper.getHealthReports()
                    .filter { it.reminderStart != null }
                    .forEach {
                        val alarmTime: Calendar = Calendar.getInstance()
                        // The filter above guarantees reminderStart is non-null. A report without
                        // an interval is registered as a one-shot alarm.
                        alarmTime.time = it.reminderStart!!
                        registerAlarm(context, null, null, it.id, alarmTime, it.reminderIntervalDays)
                    }
        }

        /**
         * Generates a user notification for a medication reminder.
         */
        fun generateMedicationReminderNotification(reminderId: Int) {
            // Any exception is logged and swallowed, so a failed lookup or build never propagates
            // into the broadcast receiver.
            try {
                Timber.d("Generating notification for medication reminder $reminderId")

                val reminder = DataHelper.getMedicationReminder(reminderId)
                // A reminder deleted after its alarm was set produces no notification.
                if (reminder == null) {
                    Timber.e("Failed to locate medication reminder $reminderId!")
                    return
                }

                val medication = DataHelper.getMedication(reminder.medicationId)
                if (medication == null) {
                    Timber.e("Failed to locate medication ${reminder.medicationId}!")
                    return
                }

                val context: Context = CancerNetApp.applicationContext()
                val timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)

                // Associate deep link to open Medication Log Edit screen for the medication
                val launchIntent = Intent(context, MedicationLogEditActivity::class.java)
                launchIntent.putExtra("medicationId", medication.id)

                // Build TaskStack to ensure the next task is accessed through parent stack
                val stackBuilder = TaskStackBuilder.create(context)
                // Builds the back stack from the activity's declared parents, so Back from the
                // edit screen returns into the app instead of leaving it.
                stackBuilder.addNextIntentWithParentStack(launchIntent)
                // Request codes are offset per action (1000 launch, 2000 taken, 3000 dismiss) so
                // each reminder's PendingIntents stay distinct. FLAG_CANCEL_CURRENT replaces the
                // copy left from an earlier firing.
                val launchPendingIntent = stackBuilder.getPendingIntent(reminderId + 1000, PendingIntent.FLAG_CANCEL_CURRENT)

                // This intent is an explicit intent for AlarmReceiver (see manifest)
                // User can mark a medication reminder as completed, which will create a medication log entry automatically
                val takenIntent = Intent(context, AlarmReceiver::class.java)
                takenIntent.action = "com.zalratra.cancernet.reminders.taken"
                takenIntent.putExtra("medicationId", medication.id)
                // AlarmReceiver needs both IDs: medicationId for the log entry, and
                // medicationReminderId to cancel the notification and retire a one-shot reminder.
                takenIntent.putExtra("medicationReminderId", reminderId)

                val takenPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getBroadcast(context, reminderId + 2000, takenIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getBroadcast(context, reminderId + 2000, takenIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                }

                // This intent is an explicit intent for AlarmReceiver (see manifest)
                // User can dismiss a medication reminder notification
                val dismissIntent = Intent(context, AlarmReceiver::class.java)
                dismissIntent.action = "com.zalratra.cancernet.reminders.dismiss"
                dismissIntent.putExtra("medicationId", medication.id)
                dismissIntent.putExtra("medicationReminderId", reminderId)

                val dismissPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getBroadcast(context, reminderId + 3000, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getBroadcast(context, reminderId + 3000, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                }

                // Assemble a notification and display it
                val builder = NotificationCompat.Builder(context, "channel_reminders")
                builder.setSmallIcon(R.drawable.btn_reminder)
                builder.setContentTitle(context.getString(R.string.medication_reminder_notification_title))
                // Shows the reminder's scheduled time in the locale's short format, not the time
                // the alarm actually fired.
                builder.setContentText("${medication.drug}, ${timeFormatter.format(reminder.dateAndTime)}")
                builder.priority = NotificationCompat.PRIORITY_HIGH
                builder.color = ContextCompat.getColor(context, R.color.colorPrimary)
                builder.setContentIntent(launchPendingIntent)
                // Swiping the notification away sends the same dismiss broadcast as the Dismiss
                // button, so both paths retire a one-shot reminder.
                builder.setDeleteIntent(dismissPendingIntent)
                builder.addAction(R.drawable.notification_done, context.getString(R.string.medication_reminder_notification_taken), takenPendingIntent)
                builder.addAction(R.drawable.notification_dismiss, context.getString(R.string.medication_reminder_notification_dismiss), dismissPendingIntent)

                val notificationManager = NotificationManagerCompat.from(context)
                // The notification ID must equal the one AlarmReceiver computes (medication
                // reminder ID plus its offset), or the taken and dismiss actions cannot cancel it.
                // A later firing of the same reminder replaces the existing notification.
                notificationManager.notify(reminderId + Constants.NOTIFICATION_ID_OFFSET_MEDICATION_REMINDER, builder.build())
            } catch (e: Exception) {
                Timber.e("Failed to generate medication reminder notification: ${e.message}")
            }
        }

        /**
         * Generates a user notification for a symptoms log reminder.
         */
        fun generateSymptomReminderNotification(reminderId: Int) {
            try {
                Timber.d("Generating notification for symptoms reminder $reminderId")

                val reminder = DataHelper.getSymptomReminder(reminderId)
                if (reminder == null) {
                    Timber.e("Failed to locate symptoms reminder $reminderId!")
                    return
                }

                val context: Context = CancerNetApp.applicationContext()

                // Associate deep link to open Symptom Log Graph screen
                val launchIntent = Intent(context, SymptomLogGraphActivity::class.java)

                val launchPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getActivity(context, reminderId + 1000, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getActivity(context, reminderId + 1000, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                }

                // This intent is an explicit intent for AlarmReceiver (see manifest)
                // User can dismiss a symptoms reminder notification
                val dismissIntent = Intent(context, AlarmReceiver::class.java)
                dismissIntent.action = "com.zalratra.cancernet.reminders.dismiss"
                // Only symptomReminderId is set, so AlarmReceiver takes its symptom branch.
                dismissIntent.putExtra("symptomReminderId", reminderId)

                val dismissPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getBroadcast(context, reminderId + 5000, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getBroadcast(context, reminderId + 5000, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                }

                // Assemble a notification and display it
                val builder = NotificationCompat.Builder(context, "channel_reminders")
                builder.setSmallIcon(R.drawable.btn_reminder)
                builder.setContentTitle(context.getString(R.string.symptoms_reminder_notification_title))
                builder.setContentText(context.getString(R.string.symptoms_reminder_notification_message))
                builder.priority = NotificationCompat.PRIORITY_HIGH
                builder.color = ContextCompat.getColor(context, R.color.colorPrimary)
                builder.setContentIntent(launchPendingIntent)
                builder.setDeleteIntent(dismissPendingIntent)

                val notificationManager = NotificationManagerCompat.from(context)
                // Must equal AlarmReceiver's symptom notification ID (reminder ID plus its offset)
                // for dismissal to cancel it.
                notificationManager.notify(reminderId + Constants.NOTIFICATION_ID_OFFSET_SYMPTOM_REMINDER, builder.build())
            } catch (e: Exception) {
                Timber.e("Failed to generate symptoms reminder notification: ${e.message}")
            }
        }

        /**
         * Generates a user notification for a health report reminder.
         */
        fun generateHealthReportReminderNotification(reportId: Int) {
            try {
                Timber.d("Generating notification for health report reminder $reportId")

                val healthReport = DataHelper.getHealthReport(reportId)
                if (healthReport == null) {
                    Timber.e("Failed to locate health report $reportId!")
                    return
                }

                val context: Context = CancerNetApp.applicationContext()

                // Associate deep link to open Health Report configure screen
                val launchIntent = Intent(context, HealthReportConfigureActivity::class.java)
                launchIntent.putExtra("reportId", reportId)

                // Build TaskStack to ensure the next task is accessed through parent stack
                val stackBuilder = TaskStackBuilder.create(context)
                stackBuilder.addNextIntentWithParentStack(launchIntent)
                // Offset 2000 keeps this launch PendingIntent separate from the dismiss one at
                // offset 4000.
                val launchPendingIntent = stackBuilder.getPendingIntent(reportId + 2000, PendingIntent.FLAG_CANCEL_CURRENT)

                // This intent is an explicit intent for AlarmReceiver (see manifest)
                // User can dismiss a health report reminder notification
                val dismissIntent = Intent(context, AlarmReceiver::class.java)
                dismissIntent.action = "com.zalratra.cancernet.reminders.dismiss"
                // "reportReminderId" is the key AlarmReceiver reads for health reports. Setting
                // only this extra routes the dismissal to the report branch.
                dismissIntent.putExtra("reportReminderId", reportId)

                val dismissPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.getBroadcast(context, reportId + 4000, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.getBroadcast(context, reportId + 4000, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                }

                // Assemble a notification and display it
                val builder = NotificationCompat.Builder(context, "channel_reminders")
                builder.setSmallIcon(R.drawable.btn_reminder)
                builder.setContentTitle(context.getString(R.string.health_report_reminder_notification_title))
                builder.setContentText(context.getString(R.string.health_report_reminder_notification_message))
                builder.priority = NotificationCompat.PRIORITY_HIGH
                builder.color = ContextCompat.getColor(context, R.color.colorPrimary)
                builder.setContentIntent(launchPendingIntent)
                builder.setDeleteIntent(dismissPendingIntent)

                val notificationManager = NotificationManagerCompat.from(context)
                // Must equal AlarmReceiver's health report notification ID (report ID plus its
                // offset) for dismissal to cancel it.
                notificationManager.notify(reportId + Constants.NOTIFICATION_ID_OFFSET_HEALTH_REPORT_REMINDER, builder.build())
            } catch (e: Exception) {
                Timber.e("Failed to generate symptoms reminder notification: ${e.message}")
            }
        }

        // Callback when a medication reminder was 'dismissed' by the user
        fun onMedicationReminderDismissed(context: Context, medicationReminderId: Int) {
            val reminder = DataHelper.getMedicationReminder(medicationReminderId)
            // Repeating reminders are kept, so the next daily alarm still fires.
            if (reminder != null && !reminder.repeatDaily) {
                // This reminder is not a repeating reminder, so once it has been dismissed, it can be deleted
                DataHelper.deleteMedicationReminder(medicationReminderId)
                // The reminder is deleted first so that unregisterAlarm's count check can disable
                // the boot receiver when this was the last reminder.
                unregisterAlarm(context, medicationReminderId, null, null)
            }
        }

        // Callback when a symptom reminder was 'dismissed' by the user
        fun onSymptomReminderDismissed(context: Context, symptomReminderId: Int) {
            val reminder = DataHelper.getSymptomReminder(symptomReminderId)
            if (reminder != null && !reminder.repeatDaily) {
                // This reminder is not a repeating reminder, so once it has been dismissed, it can be deleted
                DataHelper.deleteSymptomReminder(symptomReminderId)
                unregisterAlarm(context, null, symptomReminderId, null)
            }
        }

        // Callback when a health report reminder was 'dismissed' by the user
        fun onHealthReportReminderDismissed(context: Context, healthReportId: Int) {
            val healthReport = DataHelper.getHealthReport(healthReportId)
            // Only one-shot reports are cleared: those with a start but no interval. Recurring
            // reports keep their schedule.
            if (healthReport != null && healthReport.reminderStart != null && healthReport.reminderIntervalDays == null) {
                // This reminder is not a recurring reminder, so once it has been dismissed, it can be 'deleted' by setting fields to null
                DataHelper.insertOrUpdateHealthReport(healthReport.id,
                        healthReport.name,
                        healthReport.description,
                        healthReport.rangeQuantity,
                        healthReport.rangeType,
                        healthReport.includeSymptoms,
                        healthReport.includeMedications,
                        healthReport.includeQuestions,
                        healthReport.providerName,
                        healthReport.createdOn,
                        null, null)
                // The report is saved without reminder fields first, so unregisterAlarm's check no
                // longer counts it when deciding whether to disable the boot receiver.
                unregisterAlarm(context, null, null, healthReportId)
            }
        }
    }
}
