/*
 * Adds a new medication or edits an existing one, chosen by whether the launching intent carries a
 * "medicationId" extra. onCreate loads the stored record through DataHelper into the text fields
 * and into state fields for photo, provider, start date, symptoms and question. Pickers and the
 * camera are started for results, and onActivityResult writes each result into that state before
 * setUpViews redraws the chooser rows. save writes through DataHelper.insertOrUpdateMedication and
 * returns the id; back and close go through dataHasChanged, which compares the form with the
 * stored record before asking whether to discard.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.FileProvider
import com.squareup.picasso.Picasso
import com.zalratra.cancernet.dialog.DatePickerDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.dismissKeyboard
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showChooserText
import com.zalratra.cancernet.util.Extensions.showIf
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Extensions.withNavStructure
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import timber.log.Timber

class MedicationEditActivity : BaseActivity() {

    /**
     * dateFormat follows the device locale and is only for display; storedDateFormat fixes the
     * serialized pattern in the US locale, so the text saved and the text compared in
     * dataHasChanged match regardless of device settings.
     */
    private val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    private val storedDateFormat = SimpleDateFormat(Constants.DATE_SERIALIZED_FORMAT, Locale.US)

    private lateinit var uiDrug: EditText
    private lateinit var uiPhoto: ImageView
    private lateinit var uiTakePhoto: AppCompatButton
    private lateinit var uiDosage: EditText
    private lateinit var uiFrequency: EditText
    private lateinit var uiProvider: TextView
    private lateinit var uiStarted: TextView
    private lateinit var uiNotes: EditText
    private lateinit var uiSymptoms: TextView
    private lateinit var uiQuestion: TextView
    private lateinit var uiReminders: AppCompatButton

    /**
     * Null means a new medication; it is set only when the intent carries the extra, so an
     * explicit id of 0 still counts as editing.
     */
    private var medicationId: Int? = null
    /**
     * photo is the file path of the current picture; pendingPhotoPath holds the path handed to the
     * camera and becomes photo only when the camera returns RESULT_OK.
     */
    private var photo: String? = null
    private var pendingPhotoPath: String? = null
    /**
     * Holds the provider's display text from DataHelper.getProvider(...).toString(), not an id.
     */
    private var person: String? = null
    private var started: Calendar? = null
    /**
     * Symptom names joined by "|"; setUpViews shows them with ", ", so "a|b" reads "a, b".
     */
    private var symptoms: String? = null
    private var questionId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.medication_edit)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_close)
            setHomeActionContentDescription(android.R.string.cancel)
        }

        // Checked first because getIntExtra cannot tell a missing extra from a stored 0.
        if (intent.hasExtra("medicationId")) {
            medicationId = intent.getIntExtra("medicationId", 0)
        }

        uiDrug = findViewById(R.id.drug)
        uiPhoto = findViewById(R.id.photo)
        uiTakePhoto = findViewById(R.id.takePhoto)
        uiDosage = findViewById(R.id.dosage)
        uiFrequency = findViewById(R.id.frequency)
        uiProvider = findViewById(R.id.provider)
        uiStarted = findViewById(R.id.started)
        uiNotes = findViewById(R.id.notes)
        uiSymptoms = findViewById(R.id.symptoms)
        uiQuestion = findViewById(R.id.question)
        uiReminders = findViewById(R.id.reminders)

        uiTakePhoto.setOnClickListener { takePhoto() }
        uiProvider.setOnClickListener {
            startActivityForResult(navIntent(PersonPickerActivity::class.java), PICK_PERSON)
        }
        uiStarted.setOnClickListener {
            // The picker opens on the current start date, or today when none is set; its listener
            // stores the chosen Calendar and updates only the started row, without a full
            // setUpViews.
            val datePicker = DatePickerDialogFragment.newInstance(this, started ?: Calendar.getInstance())
            datePicker.setDatePickerDialogFragmentListener { date ->
                started = date
                uiStarted.showChooserText(this, dateFormat.format(date.time))
            }
            datePicker.show(supportFragmentManager, "DatePickerDialogFragment")
        }
        uiSymptoms.setOnClickListener {
            // The current symptom string is passed along so the picker can start from the existing
            // selection.
            startActivityForResult(
                navIntent(MedicationAssociatedSymptomPickerActivity::class.java).putExtra("symptomName", symptoms),
                PICK_SYMPTOMS
            )
        }
        uiQuestion.setOnClickListener {
            startActivityForResult(navIntent(AssociatedQuestionPickerActivity::class.java), PICK_QUESTION)
        }
        uiReminders.setOnClickListener {
            // setUpViews shows this button only when medicationId is not null, so the list always
            // receives the id of a stored record.
            startActivity(navIntent(MedicationRemindersListActivity::class.java).putExtra("medicationId", medicationId))
        }

        // If the id has no stored record, the null from getMedication skips this block and the
        // form stays empty while the title still reads as an edit.
        medicationId?.let { DataHelper.getMedication(it) }?.let {
            uiDrug.setText(it.drug)
            photo = it.photo
            uiDosage.setText(it.dosage)
            uiFrequency.setText(it.frequency)
            person = it.person
            // The stored Date is wrapped in a Calendar so the date picker and formatters can use
            // it.
            started = it.started?.let { date -> Calendar.getInstance().apply { time = date } }
            uiNotes.setText(it.notes)
            symptoms = it.symptoms
            questionId = it.questionId
        }

        supportActionBar?.title = getString(if (medicationId == null) R.string.medication_add_title else R.string.edit_medication)
        setUpViews()
    }

    private fun setUpViews() {
        // Photos are shown only for a non-blank path, which the !! below relies on; Picasso scales
        // the file to fit inside the view.
        if (photo.isNullOrBlank()) {
            uiPhoto.hide()
        } else {
            uiPhoto.show()
            Picasso.get().load(File(photo!!)).fit().centerInside().into(uiPhoto)
        }
        // Each chooser row receives null when its value is unset.
        uiProvider.showChooserText(this, person)
        uiStarted.showChooserText(this, started?.let { dateFormat.format(it.time) })
        uiSymptoms.showChooserText(this, symptoms?.replace("|", ", "))
        // The question name is looked up again on every redraw, so a changed questionId shows its
        // current name.
        uiQuestion.showChooserText(this, questionId?.let { DataHelper.getQuestionName(it) })
        uiReminders.showIf(medicationId != null)
    }

    /**
     * Every picker and the reminders list is launched with the same three navigation strings: edit
     * medication, medications and my health.
     */
    private fun navIntent(cls: Class<*>): Intent =
        Intent(this, cls).withNavStructure(
            getString(R.string.edit_medication),
            getString(R.string.medications),
            getString(R.string.nav_myhealth)
        )

    private fun takePhoto() {
        // The current time in milliseconds makes each capture file name distinct within the app's
        // private files directory.
        val file = File(filesDir, "medication_${System.currentTimeMillis()}.jpg")
        // The camera app cannot write to the private directory directly, so it gets a FileProvider
        // URI plus a write grant on the intent.
        val uri = FileProvider.getUriForFile(this, packageName + Constants.FILE_PROVIDER_SUFFIX, file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            // Recorded before launching; a cancelled capture leaves photo unchanged and the next
            // attempt overwrites this path.
            pendingPhotoPath = file.absolutePath
            startActivityForResult(intent, TAKE_PHOTO)
        } catch (e: Exception) {
            Timber.e("Failed to open camera: ${e.message}")
            toast(getString(R.string.error_missing_feature))
        }
    }

    /**
     * Empty or whitespace-only text becomes null, so "  " is saved as null and matches a null
     * stored field in dataHasChanged.
     */
    private fun textOf(view: EditText): String? = view.text?.toString()?.takeIf { it.isNotBlank() }

    private fun startedText(): String? = started?.let { storedDateFormat.format(it.time) }

    /**
     * Only the drug name is required; a blank drug shows a toast and nothing is written.
     */
    private fun save() {
        val drug = textOf(uiDrug)
        if (drug == null) {
            toast(getString(R.string.medication_incomplete))
            return
        }
        val dosage = textOf(uiDosage)
        val frequency = textOf(uiFrequency)
        val notes = textOf(uiNotes)
        val newId = DataHelper.insertOrUpdateMedication(medicationId, drug, photo, dosage, frequency, person, startedText(), notes, questionId, symptoms)
        // Edits return the existing id and inserts return newId, so editing id 7 reports 7
        // whatever the helper returns.
        setResult(RESULT_OK, Intent().putExtra("medicationId", medicationId ?: newId))
        dismissKeyboard(uiDrug)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results leave all state untouched and skip the redraw.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            TAKE_PHOTO -> photo = pendingPhotoPath
            PICK_PERSON -> {
                // Missing data returns without a redraw; the PICKER_CLEAR_SELECTION value clears
                // the provider instead of looking one up.
                val personId = data?.getIntExtra("personId", 0) ?: return
                person = if (personId == Constants.PICKER_CLEAR_SELECTION) null else DataHelper.getProvider(personId)?.toString()
            }
            // An empty symptom string from the picker clears the selection to null.
            PICK_SYMPTOMS -> symptoms = data?.getStringExtra("symptomName")?.takeIf { it.isNotEmpty() }
            // The question id arrives as a serializable Int, so a null extra clears the question.
            PICK_QUESTION -> questionId = data?.getSerializableExtra("questionId") as Int?
        }
        setUpViews()
    }

    /**
     * Finishes at once when nothing differs from the stored record; otherwise asks first, and only
     * Yes discards the edits.
     */
    private fun showCancelPromptIfNecessary() {
        if (dataHasChanged()) {
            val dialogFragment = YesNoDialogFragment.newInstance(this@MedicationEditActivity)
            val arguments = Bundle()
            arguments.putInt("iconId", 0)
            arguments.putString("title", getString(R.string.cancel_prompt_item_title))
            arguments.putString("message", getString(R.string.cancel_prompt_message))
            arguments.putString("yesButtonText", getString(R.string.yes))
            arguments.putString("noButtonText", getString(R.string.no))
            dialogFragment.arguments = arguments
            dialogFragment.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                override fun onPositiveActionSelected() {
                    // The dialog is dismissed by tag before finishing so it does not outlive the
                    // screen.
                    dismissPrompt()
                    finish()
                }

                override fun onNegativeActionSelected() {
                    dismissPrompt()
                }
            })
            dialogFragment.show(supportFragmentManager, "YesNoDialogFragment")
        } else {
            finish()
        }
    }

    /**
     * Finds the dialog by the same tag used in show; failures are only logged so closing can go
     * on.
     */
    private fun dismissPrompt() {
        try {
            val existingFragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
            if (existingFragment is YesNoDialogFragment) {
                existingFragment.dismiss()
            }
        } catch (e: Exception) {
            Timber.w("Could not close dialog fragment")
        }
    }

    private fun dataHasChanged(): Boolean {
        // A new medication, or an id with no stored record, always counts as changed, so
        // cancelling a new form always prompts.
        val id = medicationId ?: return true
        val real = DataHelper.getMedication(id) ?: return true
        // Start dates are compared as text in the stored format, so both sides use the same
        // representation.
        return real.drug != textOf(uiDrug) ||
            real.photo != photo ||
            real.dosage != textOf(uiDosage) ||
            real.frequency != textOf(uiFrequency) ||
            real.person != person ||
            real.started?.let { storedDateFormat.format(it) } != startedText() ||
            real.notes != textOf(uiNotes) ||
            real.symptoms != symptoms ||
            real.questionId != questionId
    }

    /**
     * Back goes through the same discard check as the close button.
     */
    override fun onBackPressed() {
        showCancelPromptIfNecessary()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button shows the close icon set in onCreate, so it cancels rather than
            // navigating up.
            R.id.save -> save()
            android.R.id.home -> showCancelPromptIfNecessary()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        /**
         * Request codes only need to differ from one another so onActivityResult can route each
         * result.
         */
        private const val PICK_PERSON = 25
        private const val PICK_SYMPTOMS = 22
        private const val PICK_QUESTION = 12
        private const val TAKE_PHOTO = 26
    }
}
