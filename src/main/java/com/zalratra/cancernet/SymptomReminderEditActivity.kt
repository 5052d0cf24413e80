/*
 * Lets the user create or edit one symptom reminder, either daily at a time of day or once at a
 * set date and time, then stores it and schedules its alarm. An incoming reminder id loads the
 * stored values into repeatDaily and dateTime. setUpViews then copies those values into the radio
 * buttons and the label, and updateDatePicker rebinds the label's click handler whenever the mode
 * changes. The pickers write straight into dateTime, which save stores through DataHelper before
 * registering the alarm with AlarmHelper. Leaving by back or home goes through dataHasChanged,
 * which decides whether a discard prompt is shown.
 */
package com.zalratra.cancernet

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.Toolbar
import com.zalratra.cancernet.dialog.DatePickerDialogFragment
import com.zalratra.cancernet.dialog.TimePickerDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import timber.log.Timber
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

class SymptomReminderEditActivity : BaseActivity() {

    /**
     * Null while creating a new reminder and set from the intent extra when editing. It is
     * replaced by the id returned from a save, so a later save passes that id instead of null.
     */
    private var reminderId: Int? = null
    /**
     * Selects the picker flow and the display format: time of day only when true, date plus time
     * when false. A new reminder starts as daily.
     */
    private var repeatDaily = true
    /**
     * Null until it is loaded or picked; save refuses to go on while it is null.
     */
    private var dateTime: Date? = null
    private val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    private val dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)

    private lateinit var radioDaily: AppCompatRadioButton
    private lateinit var radioOneTime: AppCompatRadioButton
    private lateinit var uiDateTime: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.symptom_reminder_edit)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_action_close)
            it.setHomeActionContentDescription(android.R.string.cancel)
        }

        // check for extra data passed by caller
        if (intent.hasExtra("symptomReminderId")) {
            // The 0 default is never used, because hasExtra was checked first.
            reminderId = intent.getIntExtra("symptomReminderId", 0)
        }

        // map interactive ui elements
        radioDaily = findViewById(R.id.radio_daily)
        radioOneTime = findViewById(R.id.radio_onetime)

        // If both listeners fire for one switch, they set the same value, since one uses the daily
        // button's state and the other the inverse of the one-time button's state. Each call
        // rebinds the picker for the new mode.
        radioDaily.setOnCheckedChangeListener { _, isChecked ->
            repeatDaily = isChecked
            updateDatePicker()
        }
        radioOneTime.setOnCheckedChangeListener { _, isChecked ->
            repeatDaily = !isChecked
            updateDatePicker()
        }

        uiDateTime = findViewById(R.id.dateAndTime)

        // load existing
        reminderId?.let {
            // Only the edit path changes the title; a new reminder keeps the default title.
            title = getString(R.string.reminders_edit)
            // A failed load is only logged. The screen then shows the defaults but keeps
            // reminderId, so a save passes that id.
            try {
                DataHelper.getSymptomReminder(it)?.let { reminder ->
                    this.repeatDaily = reminder.repeatDaily
                    this.dateTime = reminder.dateAndTime
                }
            } catch (e: Exception) {
                Timber.e("Failed to load existing symptom data: ${e.message}")
            }
        }

        // Runs after loading so the radio buttons and the label reflect the stored values.
        setUpViews()
    }

    private fun setUpViews() {
        // Setting isChecked here can fire the listeners registered in onCreate, which rebind the
        // picker. updateDatePicker still runs at the end for the case where neither button changed
        // state.
        radioDaily.isChecked = repeatDaily
        radioOneTime.isChecked = !repeatDaily
        Extensions.showChooserText(
            uiDateTime,
            this,
            dateTime?.let {
                // Daily reminders show only the short time, while one-time reminders show the full
                // date plus the short time.
                if (repeatDaily) {
                    timeFormat.format(it.time)
                } else {
                    dateTimeFormat.format(it.time)
                }
            })
        updateDatePicker()
    }

    private fun updateDatePicker() {
        if (repeatDaily) {
            uiDateTime.setOnClickListener {
                // The picker starts from the current moment, not from the stored dateTime.
                val c = Calendar.getInstance()
                TimePickerDialogFragment.newInstance(this, c).apply {
                    setTimePickerDialogFragmentListener {
                        dateTime = it.time
                        Extensions.showChooserText(uiDateTime, this@SymptomReminderEditActivity, timeFormat.format(it.time))
                    }
                }.show(supportFragmentManager, "TimePickerDialogFragment")
            }
        } else {
            uiDateTime.setOnClickListener {
                val c = Calendar.getInstance()
                // Picking a date opens a time picker that gets the same Calendar c. Only the time
                // picker's result is written to dateTime and shown.
                DatePickerDialogFragment.newInstance(this, c).apply {
                    setDatePickerDialogFragmentListener {
                        TimePickerDialogFragment.newInstance(this@SymptomReminderEditActivity, c).apply {
                            setTimePickerDialogFragmentListener {
                                dateTime = it.time
                                Extensions.showChooserText(uiDateTime, this@SymptomReminderEditActivity,
                                    dateTimeFormat.format(it.time))
                            }
                        }.show(supportFragmentManager, "TimePickerDialogFragment")
                    }
                }.show(supportFragmentManager, "DatePickerDialogFragment")
            }
        }
    }

    private fun save() {
        dateTime?.let { date ->
            try {
                // The returned id is stored back into reminderId. If the alarm step below throws,
                // a retry then passes this id instead of null.
                reminderId = DataHelper.insertOrUpdateSymptomReminder(reminderId, date, repeatDaily)
                reminderId?.let { id ->
                    val c = Calendar.getInstance()
                    c.timeInMillis = date.time
                    // Seconds are cleared so the alarm is set for the whole minute picked;
                    // milliseconds are left as they are.
                    c.set(Calendar.SECOND, 0)
                    // The reminder id serves as the alarm's id, the same id the list screen passes
                    // to unregisterAlarm. The last argument is 1 for daily reminders and null for
                    // one-time ones.
                    AlarmHelper.registerAlarm(applicationContext, null, id, null, c, if (repeatDaily) 1 else null)
                }
            } catch (e: Exception) {
                Timber.e("Failed to create reminder: ${e.message}")
                Extensions.toast(this, getString(R.string.reminders_failed_to_schedule), Toast.LENGTH_LONG)
                // Returning early keeps the screen open so the user can try again.
                return
            }
            finish()
        } ?: run {
            // No time has been picked yet, so the user is warned and stays on the screen.
            Extensions.toast(this, getString(R.string.reminders_edit_incomplete_time))
            return
        }
    }

    private fun showCancelPromptIfNecessary() {
        if (dataHasChanged()) {
            YesNoDialogFragment.newInstance(this).apply {
                arguments = Bundle().apply {
                    putInt("iconId", 0)
                    putString("title", this@SymptomReminderEditActivity.getString(R.string.cancel_prompt_item_title))
                    putString("message", this@SymptomReminderEditActivity.getString(R.string.cancel_prompt_message))
                    putString("yesButtonText", this@SymptomReminderEditActivity.getString(R.string.yes))
                    putString("noButtonText", this@SymptomReminderEditActivity.getString(R.string.no))
                }
                setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                    override fun onPositiveActionSelected() {
                        // The dialog is found by the tag passed to show below; if no fragment is
                        // found, the safe cast skips the dismiss.
                        try {
                            (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                        } catch (e: Exception) {
                            Timber.w("Could not close dialog fragment")
                        }
                        finish()
                    }

                    // Only closes the prompt and leaves the user on the edit screen.
                    override fun onNegativeActionSelected() {
                        try {
                            (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                        } catch (e: Exception) {
                            Timber.w("Could not close dialog fragment")
                        }
                    }
                })
            }.show(supportFragmentManager, "YesNoDialogFragment")
        } else {
            finish()
        }
    }

    private fun dataHasChanged(): Boolean {
        // A new reminder, or one whose stored record is not found, always counts as changed, so
        // the prompt appears even if nothing was entered.
        reminderId?.let {
            DataHelper.getSymptomReminder(it)?.let {
                // Dates are compared with equals, so any difference in the stored instant counts
                // as a change.
                if (it.dateAndTime != dateTime) {
                    return true
                } else if (it.repeatDaily != repeatDaily) {
                    return true
                }
            } ?: return true
        } ?: return true
        return false
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back goes through the same prompt as the home button.
        showCancelPromptIfNecessary()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> showCancelPromptIfNecessary()
            R.id.save -> save()
            else -> return super.onOptionsItemSelected(item)
        }
        // Home and save are consumed here; other items go to the superclass.
        return true
    }
}
