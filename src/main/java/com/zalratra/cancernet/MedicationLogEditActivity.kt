/*
 * Creates or edits one medication log entry. The user picks a medication through a separate picker
 * activity and a date and time through two dialogs shown one after the other, then saves, deletes
 * or cancels. Intent extras set the mode: "medicationLogEntryId" means an existing entry is
 * edited, and "medicationId" sets the medication for a new one. The fields medicationId and
 * dateTime hold the current choice. setUpViews shows them, save stores them, and dataHasChanged
 * compares them with the stored entry. The back key and the toolbar close button both go through
 * the cancel prompt.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.zalratra.cancernet.dialog.DatePickerDialogFragment
import com.zalratra.cancernet.dialog.TimePickerDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.MedicationLogEntry
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showChooserText
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Extensions.withNavStructure

import java.text.DateFormat
import java.util.Calendar

import timber.log.Timber

class MedicationLogEditActivity : BaseActivity() {

    private lateinit var uiMedication: TextView
    private lateinit var uiDateTime: TextView
    private lateinit var uiDelete: AppCompatButton

    /**
     * Null means a new entry is being added. When it is set, the delete button is shown, the
     * stored entry is loaded, and the id is passed to insertOrUpdateMedicationLogEntry as it is.
     */
    private var entryId: Int? = null

    /**
     * Starts as the moment the activity is created. In edit mode it is overwritten with the stored
     * time. The picker callback later replaces the whole object rather than changing it in place.
     */
    private var dateTime: Calendar = Calendar.getInstance()

    private var intentMedicationId: Int? = null
    /**
     * Filled in up to three times, in this order: from the intent extra, then from the stored
     * entry, then from a picker result. Each step overrides the one before it. save refuses to
     * store anything while this is null.
     */
    private var medicationId: Int? = null

    /**
     * Set only by setUpViews. If the id has no matching medication, it becomes null. While
     * medicationId is null, it keeps its previous value, which starts as null.
     */
    private var medicationName: String? = null

    /**
     * Medium date and short time. The time-picker callback builds its own formatter with the same
     * styles.
     */
    private var dateFormat: DateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.SHORT)

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.medication_log_entry_edit)
        setSupportActionBar(findViewById(R.id.toolbar))

        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_action_close)
            supportActionBar.setHomeActionContentDescription(android.R.string.cancel)
        }

        // NOTE: holds value of existing medication log entry (when editing an existing entry)
        if (intent.hasExtra("medicationLogEntryId")) {
            // The default of 0 is never used, because hasExtra is checked first.
            entryId = intent.getIntExtra("medicationLogEntryId", 0)
        }

        // NOTE: holds medication id value (when adding a new entry from within the context of a medication)
        if (intent.hasExtra("medicationId")) {
            intentMedicationId = intent.getIntExtra("medicationId", 0)
            medicationId = intentMedicationId
        }

        uiMedication = findViewById(R.id.medication)

        uiDateTime = findViewById(R.id.dateAndTime)

        uiDelete = findViewById(R.id.delete)

        uiMedication.setOnClickListener {

            val pickerIntent = Intent(
                    this@MedicationLogEditActivity,
                    AssociatedMedicationPickerActivity::class.java)

            // Request code 18: medication picker result
            startActivityForResult(
                    pickerIntent.withNavStructure(
                            getString(R.string.medication_log_edit_title),
                            getString(R.string.medication_log_title),
                            getString(R.string.medications)), 18)
        }

        uiDateTime.setOnClickListener {

            val dialogFragment = DatePickerDialogFragment.newInstance(this@MedicationLogEditActivity, dateTime.clone() as Calendar)
            // The date picker writes into a copy, and the time picker is seeded from that picked
            // date. dateTime is only replaced once a time is picked, so cancelling the time step
            // keeps the previous value.
            dialogFragment.setDatePickerDialogFragmentListener { date ->

                val timePickerFragment = TimePickerDialogFragment.newInstance(this@MedicationLogEditActivity, date)
                timePickerFragment.setTimePickerDialogFragmentListener { calendar ->

                    dateTime = calendar
                    val dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    // Only the date/time view is refreshed here. The medication view keeps its
                    // text, because setUpViews is not called.
                    uiDateTime.showChooserText(this, dateFormat.format(dateTime.time))
                }
                timePickerFragment.show(supportFragmentManager, "TimePickerDialogFragment")
            }
            dialogFragment.show(supportFragmentManager, "DatePickerDialogFragment")
        }

        // Delete is offered only for an existing entry, since a new one has nothing stored to
        // remove.
        if (entryId != null) {

            uiDelete.show()

            uiDelete.setOnClickListener {

                delete()
            }

        } else {

            uiDelete.hide()
        }

        // This runs after the intent extras are read, so the stored entry's medication wins over
        // an intent "medicationId" when both are present. If loading fails or returns null, the
        // defaults stay in place: the current time and the intent medication, if any.
        if (entryId != null) {

            try {

                val entry = DataHelper.getMedicationLogEntry(entryId!!)

                entry?.let {

                    medicationId = it.medicationId
                    dateTime.time = it.dateAndTime
                }

            } catch (ex: Exception) {

                Timber.e("Failed to load existing symptom data: ${ex.message}")
            }
        }

        // Must come after the load above, so the views show the stored values and not the
        // defaults.
        setUpViews()
    }

    /**
     * Re-renders both chooser views from the current fields. It is called once from onCreate and
     * again after each picker result. The medication name is looked up again by id each time.
     */
    private fun setUpViews() {

        medicationId?.let {

            val medication = DataHelper.getMedication(it)
            medicationName = medication?.drug
        }

        uiMedication.showChooserText(this, medicationName)

        uiDateTime.showChooserText(this, dateFormat.format(dateTime.time))
    }

    /**
     * The date always has a value, so only the medication is checked. Without one, a toast is
     * shown and the screen stays open. Otherwise the entry is written and the activity closes.
     */
    private fun save() {

        if (medicationId == null) {

            val message = getString(R.string.medication_log_entry_incomplete)
            toast(message)

        } else {

            DataHelper.insertOrUpdateMedicationLogEntry(entryId,
                    medicationId!!,
                    dateTime.time
            )

            finish()
        }
    }

    /**
     * Asks for confirmation first. On yes, the activity finishes even if deleting threw, because
     * the error is only logged. On no, only the dialog closes.
     */
    private fun delete() {

        val confirmDialog = YesNoDialogFragment.newInstance(this@MedicationLogEditActivity)
        val vals = Bundle()
        vals.putInt("iconId", 0)
        vals.putString("title", getString(R.string.delete))
        vals.putString("message", getString(R.string.delete_entry_singular))
        vals.putString("yesButtonText", getString(R.string.delete))
        vals.putString("noButtonText", getString(android.R.string.cancel))
        confirmDialog.arguments = vals

        confirmDialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            override fun onPositiveActionSelected() {
                try {

                    // The tag must match the one passed to show below. The safe cast yields null
                    // instead of throwing if another fragment type holds that tag.
                    val existingFragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                    existingFragment?.dismiss()

                } catch (ex: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

                try {

                    entryId?.let {

                        DataHelper.deleteMedicationLogEntry(it)
                    }

                } catch (ex: Exception) {
                    Timber.e("Failed to delete medication log entry: ${ex.message}")
                }

                finish()
            }

            override fun onNegativeActionSelected() {
                try {

                    val existingFragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                    existingFragment?.dismiss()

                } catch (ex: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

            }
        })

        confirmDialog.show(supportFragmentManager, "YesNoDialogFragment")
    }

    /**
     * Only request code 18 is handled. A cancelled picker, or a result without "medicationId",
     * leaves the current medication unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            18 -> if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    if (it.hasExtra("medicationId")) {

                        // The default of 0 cannot apply here, because hasExtra was checked above.
                        medicationId = it.getIntExtra("medicationId", 0)
                        setUpViews()
                    }
                }
            }
        }
    }

    /**
     * Closes at once when nothing has changed. Otherwise it asks first: yes discards the edits and
     * finishes, and no closes the dialog and keeps editing.
     */
    private fun showCancelPromptIfNecessary() {
        if (dataHasChanged()) {
            val confirmDialog = YesNoDialogFragment.newInstance(this)
            val vals = Bundle()
            vals.putInt("iconId", 0)
            vals.putString("title", getString(R.string.cancel_prompt_item_title))
            vals.putString("message", getString(R.string.cancel_prompt_message))
            vals.putString("yesButtonText", getString(R.string.yes))
            vals.putString("noButtonText", getString(R.string.no))
            confirmDialog.arguments = vals

            confirmDialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                override fun onPositiveActionSelected() {
                    try {

                        val existingFragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                        existingFragment?.dismiss()

                    } catch (ex: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }

                    finish()
                }

                override fun onNegativeActionSelected() {
                    try {

                        val existingFragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                        existingFragment?.dismiss()

                    } catch (ex: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }

                }
            })

            confirmDialog.show(supportFragmentManager, "YesNoDialogFragment")

        } else {
            finish()
        }
    }

    /**
     * Decides whether cancelling needs a prompt. For a new entry, it always returns true, even if
     * nothing was picked, so cancelling a new entry always prompts.
     */
    private fun dataHasChanged(): Boolean {

        if (entryId == null) {

            return true

        } else {

            // Reads the entry from storage again instead of keeping a copy from onCreate, so the
            // comparison is against what is currently stored.
            val entry: MedicationLogEntry? = DataHelper.getMedicationLogEntry(entryId!!)

            if (entry == null) {

                // The entry may no longer exist in storage, so the edit is treated as changed.
                return true

            } else {

                if (medicationId != null) {

                    var result: Boolean = false

                    // Both checks run, and either one marks the data as changed. For example,
                    // keeping the medication but moving the time to a different minute gives true.
                    if (entry.medicationId != medicationId) {
                        result = true
                    }

                    // Date equality compares milliseconds, so any difference down to the
                    // millisecond counts as a change.
                    if (entry.dateAndTime != dateTime.time) {
                        result = true
                    }

                    return result

                } else {

                    return true
                }
            }
        }
    }

    /**
     * Replaces the default behaviour, so the back key never closes the screen without going
     * through the unsaved-changes check.
     */
    override fun onBackPressed() {
        showCancelPromptIfNecessary()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.save, menu)
        return true
    }

    /**
     * The home item is the close icon set in onCreate, so it behaves the same as the back key.
     * Both handled items return true to consume the event.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> showCancelPromptIfNecessary()
            R.id.save -> save()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
