/*
 * Shows each stored symptom reminder as a row with a delete button, and opens the edit screen to
 * add a new one. setUpViews rebuilds the rows from DataHelper on every onResume, so reminders
 * saved on the edit screen appear once the user comes back. Deleting goes through a yes/no dialog.
 * On yes, the stored reminder and its alarm are removed and the rows are rebuilt.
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
import androidx.appcompat.widget.Toolbar
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import timber.log.Timber
import java.text.DateFormat

class SymptomRemindersListActivity : BaseActivity() {

    private var symptomId = 0
    /**
     * These are the same formats the edit screen uses, so rows match what was shown there.
     */
    private val remindersTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    private val remindersDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)

    private lateinit var uiRemindersContainer: LinearLayout
    private lateinit var uiAdd: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.symptom_reminders_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }

        // check for extra data passed by caller
        if (intent.hasExtra("symptomId")) {
            symptomId = intent.getIntExtra("symptomId", 0)
        }

        // map interactive ui elements
        uiRemindersContainer = findViewById(R.id.remindersContainer)
        uiAdd = findViewById(R.id.addReminder)
        // No reminder id is passed, so the edit screen opens with no reminder loaded.
        uiAdd.setOnClickListener {
            val intent = Intent(this, SymptomReminderEditActivity::class.java)
            startActivityForResult(Extensions.withNavStructure(intent, getString(R.string.reminders_title),
                getString(R.string.my_symptoms), getString(R.string.symptoms)),
                Constants.ADD_REMINDER)
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after onCreate, so the first fill of the list happens here.
        setUpViews()
    }

    private fun setUpViews() {
        // The container is cleared first so that each rebuild does not add duplicate rows.
        uiRemindersContainer.removeAllViews()

        // An exception stops the loop and is only logged, so rows added before it stay on screen.
        try {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            DataHelper.getSymptomReminders().forEach {
                // The row is inflated without being attached (false) and is added explicitly at
                // the end of the loop.
                val view = inflater.inflate(R.layout.list_item_reminder, uiRemindersContainer, false)

                val text = if (it.repeatDaily) {
                    // For daily reminders, the [time] placeholder in the string resource is
                    // replaced by the short time. One-time reminders show the full date and the
                    // short time.
                    getString(R.string.reminders_inline_daily).replace("[time]", remindersTimeFormat.format(it.dateAndTime))
                } else {
                    remindersDateTimeFormat.format(it.dateAndTime)
                }
                view.findViewById<TextView>(R.id.label).text = text

                val button = view.findViewById<ImageButton>(R.id.delete)
                button.tag = it.id
                // The click parameter is ignored so that it still names this row's reminder, and
                // each row captures its own id.
                button.setOnClickListener { _ ->
                    delete(it.id)
                }

                uiRemindersContainer.addView(view)
            }
        } catch (e: Exception) {
            Timber.e("Failed to load reminders: ${e.message}")
        }
    }

    private fun delete(reminderId: Int) {
        YesNoDialogFragment.newInstance(this).apply {
            arguments = Bundle().apply {
                putInt("iconId", 0)
                putString("title", this@SymptomRemindersListActivity.getString(R.string.delete))
                putString("message", this@SymptomRemindersListActivity.getString(R.string.delete_reminder))
                putString("yesButtonText", this@SymptomRemindersListActivity.getString(R.string.delete))
                putString("noButtonText", this@SymptomRemindersListActivity.getString(android.R.string.cancel))
            }
            setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                override fun onPositiveActionSelected() {
                    // The dialog is found by the tag passed to show below.
                    try {
                        (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                    // Deletes the stored reminder and cancels the alarm that the edit screen
                    // registered under the same id. The rows are then rebuilt so the deleted one
                    // disappears.
                    DataHelper.deleteSymptomReminder(reminderId)
                    AlarmHelper.unregisterAlarm(applicationContext, null, reminderId, null)
                    setUpViews()
                }

                // Cancel only closes the dialog, and nothing is deleted.
                override fun onNegativeActionSelected() {
                    try {
                        (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                }
            })
        }.show(supportFragmentManager, "YesNoDialogFragment")
    }
}
