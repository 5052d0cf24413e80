/*
 * Runs a screen for creating or editing one symptom log entry, covering the symptom name,
 * severity, date and time, notes and an optional associated question. When the launching intent
 * carries a "symptomId", onCreate loads that row from the symptoms table; otherwise it starts a
 * new entry named by the "symptomName" extra. Fields are edited in the activity's own properties,
 * and setUpViews copies all of them back into the widgets. The symptom and question pickers return
 * through onActivityResult. Saving writes through DataHelper and returns the resulting id to the
 * caller, while closing without saving asks for confirmation whenever dataHasChanged reports a
 * difference.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.zalratra.cancernet.dialog.DatePickerDialogFragment
import com.zalratra.cancernet.dialog.TimePickerDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import timber.log.Timber

class SymptomLogEditActivity : BaseActivity() {
    private lateinit var uiSymptom: TextView
    private lateinit var uiSeverityGroup: RadioGroup
    private lateinit var uiDateTime: TextView
    private lateinit var uiNotes: EditText
    private lateinit var uiQuestionLabel: TextView
    private lateinit var uiQuestion: TextView
    /**
     * Stays null for a new entry; this null drives whether save inserts or updates and makes
     * dataHasChanged always report a change.
     */
    private var symptomId: Int? = null
    private var symptomName: String? = null
    /**
     * Severity holds one of the Constants.SEVERITY_* codes, matching the radio buttons mapped in
     * onCreate and setUpViews.
     */
    private var severity: Int = Constants.SEVERITY_MILD
    /**
     * Defaults to the moment the screen opens and is replaced only by a parsed stored timestamp or
     * a time picker result.
     */
    private var dateTime: Calendar = Calendar.getInstance()
    private var notes: String? = null
    /**
     * Null when the symptom has no linked question; save turns this into a list of zero or one id.
     */
    private var questionId: Int? = null
    private var questionName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.symptom_edit)
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close)
            actionBar.setHomeActionContentDescription(android.R.string.cancel)
        }

        // The hasExtra check matters because getIntExtra would otherwise yield 0, turning a new
        // entry into an edit of id 0.
        if (intent.hasExtra("symptomId")) {
            symptomId = intent.getIntExtra("symptomId", 0)
        }
        uiSymptom = findViewById(R.id.symptomType)
        uiSeverityGroup = findViewById(R.id.severityGroup)
        uiDateTime = findViewById(R.id.dateTime)
        uiNotes = findViewById(R.id.notes)
        uiQuestionLabel = findViewById(R.id.questionLabel)
        uiQuestion = findViewById(R.id.question)
        uiSymptom.setOnClickListener {
            openSymptomPicker()
        }
        // Keeps severity in step with the checked button, including the checks made by setUpViews;
        // an unrecognised button id falls back to SEVERITY_NONE.
        uiSeverityGroup.setOnCheckedChangeListener { _, checkedId ->
            severity = when (checkedId) {
                R.id.severityNone -> Constants.SEVERITY_NONE
                R.id.severityMild -> Constants.SEVERITY_MILD
                R.id.severityModerate -> Constants.SEVERITY_MODERATE
                R.id.severitySevere -> Constants.SEVERITY_SEVERE
                else -> Constants.SEVERITY_NONE
            }
        }
        // Picking is two-step: closing the date dialog opens a time dialog seeded from the current
        // dateTime. Only the time dialog's Calendar is stored and shown, and the date dialog's own
        // value is ignored here.
        uiDateTime.setOnClickListener {
            val datePickerDialogFragment = DatePickerDialogFragment.newInstance(this@SymptomLogEditActivity, dateTime)
            datePickerDialogFragment.setDatePickerDialogFragmentListener { _ ->
                val timePickerDialogFragment = TimePickerDialogFragment.newInstance(this@SymptomLogEditActivity, dateTime)
                timePickerDialogFragment.setTimePickerDialogFragmentListener { c ->
                    dateTime = c
                    val dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT)
                    uiDateTime.text = dateFormat.format(c.time)
                }
                timePickerDialogFragment.show(supportFragmentManager, "TimePickerDialogFragment")
            }
            datePickerDialogFragment.show(supportFragmentManager, "DatePickerDialogFragment")
        }
        uiQuestion.setOnClickListener {
            val intent = Intent(this@SymptomLogEditActivity, AssociatedQuestionPickerActivity::class.java)
            startActivityForResult(Extensions.withNavStructure(intent, getString(R.string.edit_symptom), getString(R.string.symptoms), getString(R.string.nav_myhealth)), PICK_ASSOCIATED_QUESTION)
        }

        if (symptomId != null) {
            try {
                // The selected columns put docid at index 0, so the name, severity code, stored
                // timestamp and notes are read from indexes 1 to 4.
                val data = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from symptoms WHERE docid = ?", arrayOf(symptomId.toString()))
                // If the query returns nothing or more than one row, all defaults stay in place
                // and the screen behaves like a blank edit of that id.
                if (data != null && data.size == 1) {
                    val row = data[0]
                    symptomName = row[1]
                    // A non-numeric severity throws into the outer catch, which skips the
                    // timestamp and notes that follow.
                    severity = Integer.parseInt(row[2])
                    try {
                        // Timestamps are stored as text in this US-locale pattern. A parse failure
                        // is only logged, so dateTime keeps the current time.
                        val storedFormat = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
                        val date = storedFormat.parse(row[3])
                        if (date != null) {
                            val calendar = Calendar.getInstance()
                            calendar.time = date
                            dateTime = calendar
                        }
                    } catch (e: Exception) {
                        Timber.e("Failed to parse symptom timestamp: " + e.message)
                    }

                    notes = row[4]
                }
            } catch (e: Exception) {
                Timber.e("Failed to load existing symptom data: " + e.message)
            }
        }
        else {
            symptomName = intent.getStringExtra("symptomName")
        }
        // The associated question is derived from the symptom name, so a blank or missing name
        // leaves questionId null.
        if (!symptomName.isNullOrBlank()) {
            questionId = DataHelper.getQuestionIdForSymptom(symptomName as String)
        }
        if (questionId != null) {
            questionName = DataHelper.getQuestionName(questionId!!)
        }
        setUpViews()
    }

    /**
     * Copies every field into the widgets. Because the notes field is overwritten from notes,
     * callers must first capture any typed text into notes.
     */
    private fun setUpViews() {
        uiSymptom.setText(symptomName)
        when (severity) {
            Constants.SEVERITY_NONE -> uiSeverityGroup.check(R.id.severityNone)
            Constants.SEVERITY_MILD -> uiSeverityGroup.check(R.id.severityMild)
            Constants.SEVERITY_MODERATE -> uiSeverityGroup.check(R.id.severityModerate)
            Constants.SEVERITY_SEVERE -> uiSeverityGroup.check(R.id.severitySevere)
            else -> uiSeverityGroup.check(R.id.severityMild)
        }
        val dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT)
        uiDateTime.text = dateFormat.format(dateTime.time)
        uiNotes.setText(notes)
        // With no questions defined at all, the question chooser is hidden and its label explains
        // the absence instead.
        if (DataHelper.getQuestionCount() > 0) {
            uiQuestionLabel.setText(R.string.symptom_edit_label_question)
            Extensions.showChooserText(uiQuestion, this, questionName)
            Extensions.show(uiQuestion)
        }
        else {
            uiQuestionLabel.setText(R.string.symptom_no_question)
            Extensions.hide(uiQuestion)
        }
    }

    private fun save() {
        // Only a missing symptom name blocks saving; severity, time and notes always have values.
        if (symptomName == null) {
            Extensions.toast(this, getString(R.string.symptoms_incomplete))
        }
        else {
            // Notes are read from the field at save time.
            notes = uiNotes.text?.toString()
            val questions = ArrayList<Int>()
            if (questionId != null) {
                questions.add(questionId as Int)
            }
            // A null this.symptomId makes this an insert. The id returned here, not the original
            // one, is handed back to the caller as "symptomId".
            val symptomId = DataHelper.insertOrUpdateSymptomLog(this.symptomId, symptomName as String, severity, dateTime.time, notes, questions)
            val intent = Intent()
            intent.putExtra("symptomId", symptomId)
            setResult(RESULT_OK, intent)
            this.finish()
        }
    }

    private fun openSymptomPicker() {
        val intent = Intent(this@SymptomLogEditActivity, SymptomTypeListActivity::class.java).putExtra("isPickerMode", true)
        startActivityForResult(Extensions.withNavStructure(intent, getString(R.string.edit_symptom), getString(R.string.symptoms), getString(R.string.nav_myhealth)), PICK_SYMPTOM_KEY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Captured before setUpViews runs below, so text typed before opening a picker survives
        // the widget refresh.
        notes = uiNotes.text?.toString()
        // Both request codes share one branch, and the result extras decide what changed:
        // "symptomName" for the symptom picker, "questionId" for the question picker.
        if ((requestCode == PICK_SYMPTOM_KEY || requestCode == PICK_ASSOCIATED_QUESTION) && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("symptomName")) {
                symptomName = data.getStringExtra("symptomName")
                uiSymptom.setText(symptomName)
                // Choosing a new symptom replaces any previously chosen question with the one
                // linked to that symptom. If none is linked, the chooser shows the tap-to-select
                // prompt.
                questionId = DataHelper.getQuestionIdForSymptom(symptomName as String)
                questionName = if (questionId != null)
                    DataHelper.getQuestionName(questionId as Int) ?: getString(R.string.tap_to_select)
                else
                    getString(R.string.tap_to_select)
                setUpViews()
            }
            if (data.hasExtra("questionId")) {
                questionId = data.getIntExtra("questionId", 0)
                questionName = DataHelper.getQuestionName(questionId as Int)
                setUpViews()
            }
        }
    }

    /**
     * Used by both back and the toolbar close button, so either path asks the same question before
     * discarding edits.
     */
    private fun showCancelPromptIfNecessary() {
        if (dataHasChanged()) {
            val dialogFragment = YesNoDialogFragment.newInstance(this@SymptomLogEditActivity)
            val arguments = Bundle()
            arguments.putInt("iconId", 0)
            arguments.putString("title", getString(R.string.cancel_prompt_item_title))
            arguments.putString("message", getString(R.string.cancel_prompt_message))
            arguments.putString("yesButtonText", getString(R.string.yes))
            arguments.putString("noButtonText", getString(R.string.no))
            dialogFragment.setArguments(arguments)
            dialogFragment.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                // The dialog is looked up by the tag it was shown with and dismissed before
                // finishing, so it is not left attached to the closing activity.
                override fun onPositiveActionSelected() {
                    try {
                        val existingFragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                        if (existingFragment != null && existingFragment is YesNoDialogFragment) {
                            existingFragment.dismiss()
                        }
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }

                    finish()
                }

                // Choosing no only closes the prompt, and the user stays on the edit screen with
                // their edits.
                override fun onNegativeActionSelected() {
                    try {
                        val existingFragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                        if (existingFragment != null && existingFragment is YesNoDialogFragment) {
                            existingFragment.dismiss()
                        }
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }

                }
            })
            dialogFragment.show(supportFragmentManager, "YesNoDialogFragment")
        } else {
            finish()
        }
    }

    /**
     * Compares the in-memory fields with the saved entry and returns true at the first difference.
     * A new entry, or one that can no longer be found, always counts as changed.
     */
    private fun dataHasChanged(): Boolean {
        if (symptomId == null) {
            return true
        }
        val real = DataHelper.getSymptomLogEntry(symptomId as Int) ?: return true
        if (real.name != symptomName) {
            return true
        }
        if (real.severity != severity) {
            return true
        }
        // Dates are compared exactly, so an entry whose stored text lost seconds or milliseconds
        // compared with the saved value reads as changed.
        if (real.dateTime != dateTime.time) {
            return true
        }
        // Refreshes notes from the field as a side effect before comparing. A saved null note
        // compares as empty, so an untouched empty field is not treated as a change.
        notes = uiNotes.text?.toString()
        if (real.notes.orEmpty() != notes) {
            return true
        }
        return if (real.questionId != questionId) {
            true
        } else false
    }


    override fun onBackPressed() {
        showCancelPromptIfNecessary()
    }

    /**
     * Adds the save action from the save menu resource; its item is handled in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val inflater = menuInflater
        inflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> save()
            // The home button shows the close icon set in onCreate, so it cancels rather than
            // navigating up.
            android.R.id.home -> showCancelPromptIfNecessary()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        /**
         * Request codes only need to differ from each other so that onActivityResult can accept
         * both pickers' results.
         */
        private val PICK_SYMPTOM_KEY = 22
        private val PICK_ASSOCIATED_QUESTION = 12
    }
}
