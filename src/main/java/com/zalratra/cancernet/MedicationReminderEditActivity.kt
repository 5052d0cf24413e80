/*
 * Lets the user create or edit one reminder for a medication, either a daily time or a one-time
 * date and time. onCreate reads the reminder and medication ids from the intent and loads any
 * stored reminder into repeatDaily and dateTime. setUpViews then pushes that state into the radio
 * buttons and the chooser text. The radio listeners rebind the chooser click through
 * updateDatePicker, whose picker callbacks write dateTime back. save stores the reminder through
 * DataHelper and registers its alarm with AlarmHelper, while back and up go through
 * showCancelPromptIfNecessary, which compares the fields with the stored reminder.
 */
package com.zalratra.cancernet

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRadioButton
import com.zalratra.cancernet.dialog.DatePickerDialogFragment
import com.zalratra.cancernet.dialog.TimePickerDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import timber.log.Timber

class MedicationReminderEditActivity : BaseActivity() {

    /**
     * Stays 0 when the intent carries no "medicationId" extra.
     */
    private var medicationId = 0
    /**
     * Null means a new reminder; save assigns the id returned by DataHelper, so a second save from
     * the same screen passes that id instead of null.
     */
    private var reminderId: Int? = null

    /**
     * Starts as daily for new reminders and decides both which picker flow runs and how dateTime
     * is formatted.
     */
    private var repeatDaily = true
    /**
     * Null until a stored reminder is loaded or a picker returns a value; save refuses to proceed
     * while it is null.
     */
    private var dateTime: Date? = null

    private var timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    /**
     * Used for one-time reminders so the date is shown along with the time; timeFormat is used for
     * daily ones.
     */
    private var dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)

    private lateinit var radioDaily: AppCompatRadioButton
    private lateinit var radioOneTime: AppCompatRadioButton
    private lateinit var uiDateTime: TextView

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.medication_reminder_edit)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let { actionBar->
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close)
            actionBar.setHomeActionContentDescription(android.R.string.cancel)
        }

        // Setup

        if (intent.hasExtra("medicationReminderId")) {
            // Only set when the extra is present, so leaving the extra out keeps the screen in
            // create mode.
            reminderId = intent.getIntExtra("medicationReminderId", 0)
        }
        if (intent.hasExtra("medicationId")) {
            medicationId = intent.getIntExtra("medicationId", 0)
        }

        radioDaily = findViewById(R.id.radio_daily)
        radioOneTime = findViewById(R.id.radio_onetime)
        // Either radio firing updates repeatDaily and rebinds the chooser click, so the flag stays
        // in step whichever button the group toggles.
        radioDaily.setOnCheckedChangeListener { _, isChecked ->
            repeatDaily = isChecked
            updateDatePicker()
        }
        radioOneTime.setOnCheckedChangeListener { _, isChecked ->
            repeatDaily = !isChecked
            updateDatePicker()
        }

        uiDateTime = findViewById(R.id.dateAndTime)

        // Only an existing id changes the title and preloads the fields; a null lookup or an
        // exception leaves the defaults but keeps the id for saving.
        reminderId.let { reminderId->
            if (reminderId != null) {
                title = getString(R.string.reminders_edit)
                try {
                    val reminder = DataHelper.getMedicationReminder(reminderId)
                    reminder?.let {
                        repeatDaily = it.repeatDaily
                        dateTime = it.dateAndTime
                    }
                }
                catch (e: Exception) {
                    Timber.e("Failed to load existing symptom data: " + e.message)
                }
            }
        }

        // Runs after loading so the views show the stored values rather than the defaults.
        setUpViews()
    }

    // region Setup

    private fun setUpViews() {
        // Setting these can fire the checked-change listeners, which also rebind the chooser; the
        // explicit updateDatePicker call below covers the case where neither state changes.
        radioDaily.isChecked = repeatDaily
        radioOneTime.isChecked = !repeatDaily

        // Passes null when nothing has been picked or loaded yet.
        Extensions.showChooserText(uiDateTime, this,
            dateTime?.let {
                if (repeatDaily) timeFormat.format(it) else dateTimeFormat.format(it) }
        )

        updateDatePicker()
    }

    /**
     * Replaces the chooser's click listener, so only the flow for the current mode is active:
     * daily opens a time picker, one-time opens a date picker followed by a time picker.
     */
    private fun updateDatePicker() {
        if (repeatDaily) {
            uiDateTime.setOnClickListener {
                // Pickers open at the current moment, not at the currently held dateTime.
                val defaults = Calendar.getInstance()
                val fragment = TimePickerDialogFragment.newInstance(this@MedicationReminderEditActivity, defaults)
                fragment.setTimePickerDialogFragmentListener {
                    dateTime = it?.time
                    Extensions.showChooserText(uiDateTime, this@MedicationReminderEditActivity,
                        it?.time?.let { time-> timeFormat.format(time) }
                    )
                }
                fragment.show(supportFragmentManager, "TimePickerDialogFragment")
            }
        }
        else {
            uiDateTime.setOnClickListener {
                val defaults = Calendar.getInstance()
                val fragment = DatePickerDialogFragment.newInstance(this@MedicationReminderEditActivity, defaults)
                // The date callback opens a time picker seeded from the same defaults calendar,
                // and dateTime is assigned from the time picker's result.
                fragment.setDatePickerDialogFragmentListener {
                    val timePickerFragment = TimePickerDialogFragment.newInstance(this@MedicationReminderEditActivity, defaults)
                    timePickerFragment.setTimePickerDialogFragmentListener {
                        dateTime = it?.time
                        Extensions.showChooserText(uiDateTime, this@MedicationReminderEditActivity,
                            it?.time?.let { time-> dateTimeFormat.format(time) }
                        )
                    }
                    timePickerFragment.show(supportFragmentManager, "TimePickerDialogFragment")
                }
                fragment.show(supportFragmentManager, "DatePickerDialogFragment")
            }
        }
    }

    private fun save() {
        // Validate

        if (dateTime == null) {
            Extensions.toast(this, getString(R.string.reminders_edit_incomplete_time))
            return
        }

        // Create / update notification

        dateTime?.let { dateTime->
            try {
                // The returned id is stored back into reminderId and also keys the alarm
                // registered below.
                reminderId = DataHelper.insertOrUpdateMedicationReminder(
                    reminderId, medicationId, dateTime, repeatDaily
                )
                reminderId?.let { reminderId->
                    reminderId.let {
                        // Copies the chosen instant into a Calendar and zeroes the seconds, so
                        // 08:30:42 becomes 08:30:00; milliseconds are left untouched.
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = dateTime.time
                        cal.set(Calendar.SECOND, 0)
                        // The last argument is 1 for daily reminders and null for one-time ones;
                        // the list screen unregisters by the same reminder id.
                        AlarmHelper.registerAlarm(
                            applicationContext, it, null, null, cal, if (repeatDaily) 1 else null
                        )
                    }
                }
            }
            catch (e: Exception) {
                // On failure the screen stays open with its values so the user can retry.
                Timber.e("Failed to create reminder: " + e.message)
                Extensions.toast(this, getString(R.string.reminders_failed_to_schedule), Toast.LENGTH_LONG)
                return
            }
        }

        // Reached only after validation passes and the save and alarm registration succeed.
        finish()
    }

    private fun showCancelPromptIfNecessary() {
        if (dataHasChanged()) {
            val fragment = YesNoDialogFragment.newInstance(this)
            val bundle = Bundle()
            bundle.putInt("iconId", 0)
            bundle.putString("title", getString(R.string.cancel_prompt_item_title))
            bundle.putString("message", getString(R.string.cancel_prompt_message))
            bundle.putString("yesButtonText", getString(R.string.yes))
            bundle.putString("noButtonText", getString(R.string.no))
            fragment.arguments = bundle
            fragment.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                override fun onPositiveActionSelected() {
                    try {
                        // Finds the dialog by the tag it is shown with below and dismisses it
                        // before finishing; a failure here is only logged.
                        val prev = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                        if (prev is YesNoDialogFragment) {
                            prev.dismiss()
                        }
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                    this@MedicationReminderEditActivity.finish()
                }

                override fun onNegativeActionSelected() {
                    try {
                        val prev = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                        if (prev is YesNoDialogFragment) {
                            prev.dismiss()
                        }
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                }
            })
            fragment.show(supportFragmentManager, "YesNoDialogFragment")
        }
        else {
            this@MedicationReminderEditActivity.finish()
        }
    }

    private fun dataHasChanged(): Boolean {
        // A new reminder (no id) or a failed lookup counts as changed, so leaving a new-reminder
        // screen always asks for confirmation.
        val reminder = reminderId?.let { DataHelper.getMedicationReminder(it) } ?: return true

        // Date equality compares the exact instant in milliseconds.
        if (reminder.dateAndTime != dateTime)
            return true

        if (reminder.repeatDaily != repeatDaily)
            return true

        return false
    }

    // region Navigation

    override fun onBackPressed() {
        // Back follows the same confirm-before-discard path as the up button.
        showCancelPromptIfNecessary()
    }

    // region Options menu

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Save and home return true to consume the item; every other item goes to the superclass.
        when (item.itemId) {
            R.id.save -> save()
            android.R.id.home -> showCancelPromptIfNecessary()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
