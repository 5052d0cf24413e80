/*
 * Shows one medication's name with the list of its reminders, each row having a delete button, and
 * opens MedicationReminderEditActivity to add a reminder. The medication id comes from the intent,
 * and setUpViews reloads the medication and its reminders from DataHelper and rebuilds every row
 * from scratch. It runs from onResume, so the list reflects changes when the edit screen closes,
 * and again after each deletion. Deleting removes the stored reminder and unregisters its alarm
 * under the same id.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import java.text.DateFormat
import timber.log.Timber

class MedicationRemindersListActivity : BaseActivity() {

    /**
     * Stays 0 when the extra is missing; setUpViews then finishes if no medication matches.
     */
    private var medicationId = 0

    private var remindersTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    /**
     * Used for one-time reminders; daily ones use only the short time.
     */
    private var remindersDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)

    private lateinit var uiMedicationName: TextView
    private lateinit var uiRemindersContainer: LinearLayout
    private lateinit var uiAdd: AppCompatButton

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.medication_reminders_list)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let { actionBar->
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Setup

        if (intent.hasExtra("medicationId")) {
            medicationId = intent.getIntExtra("medicationId", 0)
        }

        uiMedicationName = findViewById(R.id.medicationName)
        uiRemindersContainer = findViewById(R.id.remindersContainer)
        uiAdd = findViewById(R.id.addReminder)

        uiAdd.setOnClickListener {
            // Passes medicationId so the edit screen creates its reminder for this medication.
            startActivityForResult(
                Extensions.withNavStructure(
                    Intent(this, MedicationReminderEditActivity::class.java)
                        .putExtra("medicationId", medicationId),
                    getString(R.string.reminders_title),
                    getString(R.string.edit_medication),
                    getString(R.string.medications)
                ),
                Constants.ADD_REMINDER
            )
        }
    }

    // region Active

    override fun onResume() {
        super.onResume()
        // Rebuilding on every resume refreshes the list after returning from the edit screen.
        setUpViews()
    }

    // region Setup

    private fun setUpViews() {
        val medication = DataHelper.getMedication(medicationId)

        if (medication == null) {
            Timber.e("Failed to load medication")
            // finish() does not end this method, so the null-safe let below is what skips the view
            // setup.
            finish()
        }

        medication?.let { medication->
            uiMedicationName.text = medication.drug
            // Clears earlier rows so repeated calls do not duplicate them.
            uiRemindersContainer.removeAllViews()

            try {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val reminders = DataHelper.getMedicationReminders(medication.id)
                for (reminder in reminders) {
                    // attachToRoot is false, so the row is returned unattached and added
                    // explicitly at the end of the loop.
                    val item = inflater.inflate(R.layout.list_item_reminder, uiRemindersContainer, false)
                    // Daily reminders put the short time into the reminders_inline_daily text by
                    // replacing its literal "[time]" placeholder; one-time reminders show the full
                    // date with the short time.
                    val label = if (reminder.repeatDaily) {
                        getString(R.string.reminders_inline_daily)
                            .replace("[time]", remindersTimeFormat.format(reminder.dateAndTime))
                    }
                    else {
                        remindersDateTimeFormat.format(reminder.dateAndTime)
                    }
                    item.findViewById<TextView>(R.id.label).text = label
                    val delete = item.findViewById<ImageButton>(R.id.delete)
                    delete.tag = reminder.id
                    // The click handler captures the reminder id directly rather than reading it
                    // from the tag.
                    delete.setOnClickListener { delete(reminder.id) }
                    uiRemindersContainer.addView(item)
                }
            }
            catch (e: Exception) {
                // A failure partway leaves the rows already added in place.
                Timber.e("Failed to load reminders: " + e.message)
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive action deletes anything.
     */
    private fun delete(reminderId: Int) {
        val fragment = YesNoDialogFragment.newInstance(this)
        val bundle = Bundle()
        bundle.putInt("iconId", 0)
        bundle.putString("title", getString(R.string.delete))
        bundle.putString("message", getString(R.string.delete_reminder))
        bundle.putString("yesButtonText", getString(R.string.delete))
        bundle.putString("noButtonText", getString(android.R.string.cancel))
        fragment.arguments = bundle
        fragment.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            override fun onPositiveActionSelected() {
                try {
                    val prev = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                    if (prev is YesNoDialogFragment) {
                        prev.dismiss()
                    }
                }
                catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
                // Removes the stored record, then the alarm registered under the same id, then
                // rebuilds the list so the row disappears.
                DataHelper.deleteMedicationReminder(reminderId)
                AlarmHelper.unregisterAlarm(applicationContext, reminderId, null, null)
                this@MedicationRemindersListActivity.setUpViews()
            }

            override fun onNegativeActionSelected() {
                try {
                    val prev = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                    if (prev is YesNoDialogFragment) {
                        prev.dismiss()
                    }
                }
                catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })
        fragment.show(supportFragmentManager, "YesNoDialogFragment")
    }
}
