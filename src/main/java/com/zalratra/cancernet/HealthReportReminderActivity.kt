/*
 * Lets the user set, change or remove a repeating reminder for one stored health report. onCreate
 * reads the report id from the intent and loads the report through DataHelper. It copies the
 * report's interval and start into working fields, which the date and time pickers and the save
 * path then update. Saving checks the days field and start, writes the whole report back with the
 * new values and registers an alarm through AlarmHelper. Deleting writes nulls and unregisters the
 * alarm. Leaving by back or the home button compares the working fields with the loaded report and
 * asks for confirmation only when they differ.
 */
package com.zalratra.cancernet

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import com.zalratra.cancernet.dialog.DatePickerDialogFragment
import com.zalratra.cancernet.dialog.TimePickerDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showChooserText
import com.zalratra.cancernet.util.Extensions.toast
import timber.log.Timber
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Activity used to set the reminder for a health report
 */
class HealthReportReminderActivity : BaseActivity() {

    /**
     * Set only when DataHelper returns a report; onCreate finishes the activity before any view
     * setup if it stays unset.
     */
    private lateinit var report: HealthReport
    /**
     * Zero means no id arrived; onCreate treats it as invalid and finishes.
     */
    private var reportId = 0

    /**
     * Full date with short time in the device locale, used for the initial label and for every
     * picker result.
     */
    private val dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)

    /**
     * Working copy of the interval, null when none is set; it changes only inside save, so typing
     * in the days box alone does not count as a change in dataHasChanged.
     */
    private var reminderIntervalDays: Int? = null
    /**
     * Working copy of the first reminder time, null when none is set; replaced only by the time
     * picker callback.
     */
    private var reminderStart: Date? = null

    private lateinit var uiDays: EditText
    private lateinit var uiDateTime: TextView
    private lateinit var delete: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.health_report_reminder_edit)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_action_close)
            it.setHomeActionContentDescription(android.R.string.cancel)
        }

        // Retrieve ID
        if (intent.hasExtra("reportId")) {
            // getIntExtra falls back to 0 if the value is absent, which the check below rejects.
            reportId = intent.getIntExtra("reportId", 0)
        }

        // Check ID is valid
        if (reportId == 0) {
            Timber.e("Failed to find health report")
            finish()
            return
        }

        try {
            // Load the current settings
            DataHelper.getHealthReport(reportId)?.let {
                // Both working fields start equal to the stored values, so dataHasChanged reports
                // false until the user picks a time or saves.
                report = it
                reminderIntervalDays = it.reminderIntervalDays
                reminderStart = it.reminderStart
            }

            // Check report loaded OK
            if (!::report.isInitialized) {
                Timber.e("Failed to find health report")
                finish()
                return
            }

        } catch (ex: Exception) {
            Timber.e("Failed to load existing reminder settings: ${ex.message}")
        }

        // Find views
        uiDays = findViewById(R.id.days)
        uiDateTime = findViewById(R.id.dateAndTime)
        delete = findViewById(R.id.delete)

        // Set form state from current data
        if (report.reminderIntervalDays == null) {
            // The delete button appears only when the stored report already has an interval,
            // meaning a reminder exists to remove.
            delete.hide()
        } else {
            // For example a stored interval of 7 prefills the box with "7".
            uiDays.setText(report.reminderIntervalDays.toString())
            delete.show()
            delete.setOnClickListener { delete() }
        }

        // Set initial value of datetime
        reminderStart?.let {
            uiDateTime.text = dateTimeFormat.format(it)
        }

        // Handle date and time pickers
        setUpViews()
    }

    private fun setUpViews() {
        // it.time is the epoch millisecond Long, which DateFormat.format accepts as a Number;
        // dateTime stays null when no start is set.
        val dateTime = reminderStart?.let { dateTimeFormat.format(it.time) }
        uiDateTime.showChooserText(this, dateTime)
        updateDatePicker()
    }

    private fun updateDatePicker() {
        uiDateTime.setOnClickListener {
            // A fresh Calendar at the current moment is built on every tap, so the pickers open at
            // now rather than at a previously chosen start.
            val calendar = Calendar.getInstance()
            val datePicker = DatePickerDialogFragment.newInstance(this, calendar)
            // Picking a date opens the time picker on the same calendar
            datePicker.setDatePickerDialogFragmentListener {
                // The time picker reuses the calendar the date picker just filled, so the result
                // combines the chosen date and time.
                val timePicker = TimePickerDialogFragment.newInstance(this, calendar)
                timePicker.setTimePickerDialogFragmentListener { selectedTime ->
                    reminderStart = selectedTime.time
                    uiDateTime.showChooserText(this, dateTimeFormat.format(selectedTime.time))
                }
                timePicker.show(supportFragmentManager, "TimePickerDialogFragment")
            }
            datePicker.show(supportFragmentManager, "DatePickerDialogFragment")
        }
    }

    private fun save() {
        // Check days is valid
        val days = uiDays.text.toString().toIntOrNull()
        if (days == null || days < 1) {
            toast(getString(R.string.reminders_edit_incomplete_days))
            return
        }

        // Copy days configuration
        this.reminderIntervalDays = days

        // Validate time has been provided
        if (reminderStart == null) {
            // Returning here leaves reminderIntervalDays already updated from the box, so a later
            // back press sees a change and prompts.
            toast(getString(R.string.reminders_edit_incomplete_datetime))
            return
        }

        // Update the health report
        DataHelper.insertOrUpdateHealthReport(
            report.id,
            report.name,
            report.description,
            report.rangeQuantity,
            report.rangeType,
            report.includeSymptoms,
            report.includeMedications,
            report.includeQuestions,
            report.providerName,
            report.createdOn,
            reminderIntervalDays,
            reminderStart)

        // Register an alarm
        reminderStart?.let {
            try {
                // Example: a picked start of 08:15:42 is registered as 08:15:00, because only the
                // seconds field is zeroed.
                val dateTime = Calendar.getInstance()
                dateTime.timeInMillis = it.time
                dateTime.set(Calendar.SECOND, 0)

                // The alarm is keyed by reportId, the same id that delete later passes to
                // unregisterAlarm.
                AlarmHelper.registerAlarm(applicationContext,
                    null,
                    null,
                    reportId,
                    dateTime,
                    reminderIntervalDays)
            } catch (ex: Exception) {
                Timber.e("Failed to create reminder: ${ex.message}")
                toast(getString(R.string.reminders_failed_to_schedule), Toast.LENGTH_LONG)
                // The report has already been written with the new values, but the activity stays
                // open so the user sees the failure message.
                return
            }
        }

        // Reached only after the write and, when a start exists, a successful alarm registration.
        finish()
    }

    /**
     * Shows a yes/no prompt when edits are unsaved; yes closes the activity, while no only
     * dismisses the prompt and keeps the form open.
     */
    private fun showCancelPromptIfNecessary() {
        if (dataHasChanged()) {
            val dialog = YesNoDialogFragment.newInstance(this)
            val bundle = Bundle()
            bundle.putInt("iconId", 0)
            bundle.putString("title", getString(R.string.cancel_prompt_item_title))
            bundle.putString("message", getString(R.string.cancel_prompt_message))
            bundle.putString("yesButtonText", getString(R.string.yes))
            bundle.putString("noButtonText", getString(R.string.no))
            dialog.arguments = bundle
            dialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                // The dialog is found again by the same tag it was shown with, and any failure to
                // dismiss is only logged.
                override fun onPositiveActionSelected() {
                    try {
                        (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                    } catch (ex: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                    finish()
                }

                override fun onNegativeActionSelected() {
                    try {
                        (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                    } catch (ex: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                }
            })
            dialog.show(supportFragmentManager, "YesNoDialogFragment")
        } else {
            // Nothing differs from the stored report, so the activity closes without asking.
            finish()
        }
    }

    /**
     * Reachable only through the delete button, which onCreate wires up only when a reminder is
     * stored.
     */
    private fun delete() {
        val dialog = YesNoDialogFragment.newInstance(this)
        val bundle = Bundle()
        bundle.putInt("iconId", 0)
        bundle.putString("title", getString(R.string.delete))
        bundle.putString("message", getString(R.string.delete_reminder))
        bundle.putString("yesButtonText", getString(R.string.delete))
        bundle.putString("noButtonText", getString(android.R.string.cancel))
        dialog.arguments = bundle
        dialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            // Dismisses the prompt, then writes the report back with a null interval and start,
            // which removes the reminder, and cancels its alarm.
            override fun onPositiveActionSelected() {
                try {
                    (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                } catch (ex: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

                // Update the health report
                DataHelper.insertOrUpdateHealthReport(
                    report.id,
                    report.name,
                    report.description,
                    report.rangeQuantity,
                    report.rangeType,
                    report.includeSymptoms,
                    report.includeMedications,
                    report.includeQuestions,
                    report.providerName,
                    report.createdOn,
                    null,
                    null)
                // Uses the same reportId and null arguments as registration so the matching alarm
                // is cancelled.
                AlarmHelper.unregisterAlarm(applicationContext, null, null, reportId)

                finish()
            }

            override fun onNegativeActionSelected() {
                try {
                    (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                } catch (ex: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })
        dialog.show(supportFragmentManager, "YesNoDialogFragment")
    }

    /**
     * Date comparison uses equals, so two starts differ whenever their millisecond instants
     * differ.
     */
    private fun dataHasChanged(): Boolean {
        // Check date/time for changes
        if (report.reminderStart != reminderStart) {
            return true
        }

        // Check days for changes
        return report.reminderIntervalDays != reminderIntervalDays
    }

    // region Menu

    override fun onBackPressed() {
        // Back goes through the unsaved-changes check instead of closing directly.
        showCancelPromptIfNecessary()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Inflates the save action that onOptionsItemSelected routes to save.
        menuInflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button shows a close icon and acts like back, asking before discarding
            // edits.
            android.R.id.home -> showCancelPromptIfNecessary()
            R.id.save -> save()
            else -> return super.onOptionsItemSelected(item)
        }
        // Home and save are both reported as handled; other items go to the superclass.
        return true
    }

    // endregion
}
