/*
 * Creates or edits a question record, optionally with a linked person, medication, symptom, text
 * answer and recorded voice answer. onCreate reads either a question id, which loadQuestion
 * resolves through DataHelper into the working fields, or prefilled question text, then setUpViews
 * copies those fields into the views. The person, medication and symptom pickers are started with
 * request codes 25, 18 and 22, and onActivityResult writes their picks back into the fields. A
 * voice answer is recorded to a file whose path is kept in voiceAnswer; the isRecording and
 * isPlaying flags are toggled by taps and forced off in onPause. save persists the fields and
 * finishes, while back and home first compare them with the stored record and ask before
 * discarding.
 */
package com.zalratra.cancernet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import com.squareup.picasso.Picasso
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Activity to edit/add a question
 */
class QuestionEditActivity : BaseActivity() {
    /**
     * Null means a new question; it is set only from the launching intent and never changes
     * afterwards.
     */
    private var questionId: Int? = null
    private var questionText: String? = null
    private var person: String? = null
    private var textAnswer: String? = null
    private var symptom: String? = null
    private var medicationId: Int? = null
    /**
     * Absolute path of the recorded audio file; null or blank means there is no voice answer,
     * which decides whether the record button or the play controls are shown.
     */
    private var voiceAnswer: String? = null

    private var mediaRecorder: MediaRecorder? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Both flags are flipped by the click listeners before start or stop is called, so they record
     * the requested state; startRecording and the playback completion listener reset them when
     * they end early.
     */
    private var isRecording = false
    private var isPlaying = false

    /**
     * Seconds shown on the record label while recording; each timer tick displays it and then
     * increments it, and stopRecording sets it back to 0.
     */
    private var startTime = 0
    private var recordingUpdateTimer: Timer? = null
    private var recordingUpdateTimerTask: TimerTask? = null
    /**
     * java.util.Timer runs its tasks on a background thread, so each tick is posted to the main
     * looper before it touches recordLabel.
     */
    private val taskHandler: Handler = Handler(Looper.getMainLooper())

    private var question: Question? = null

    private var voiceAnswerHasChanged = false

    private lateinit var uiQuestion: EditText
    private lateinit var uiPerson: TextView
    private lateinit var uiTextAnswer: EditText
    private lateinit var recordButton: LinearLayout
    private lateinit var recordIcon: ImageView
    private lateinit var recordLabel: TextView
    private lateinit var playButton: AppCompatImageButton
    private lateinit var deleteRecordingButton: AppCompatButton
    private lateinit var playButtonContainer: LinearLayout
    private lateinit var uiMedicationLabel: TextView
    private lateinit var uiMedication: TextView
    private lateinit var uiSymptomLabel: TextView
    private lateinit var uiSymptom: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_edit)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_close)
            setHomeActionContentDescription(android.R.string.cancel)
        }

        // Get the question ID or question text
        if (intent.hasExtra("questionId")) {
            // The default of 0 never applies, because hasExtra was checked first.
            questionId = intent.getIntExtra("questionId", 0)
        } else if (intent?.hasExtra("questionText") == true) {
            val bundle = intent.extras
            questionText = bundle?.getString("questionText")
        }

        // Set up the UI

        uiQuestion = findViewById(R.id.question)
        uiPerson = findViewById(R.id.person)
        uiTextAnswer = findViewById(R.id.textAnswer)
        recordButton = findViewById(R.id.recordButton)
        recordIcon = findViewById(R.id.recordButtonIcon)
        recordLabel = findViewById(R.id.recordButtonLabel)
        playButton = findViewById(R.id.playButton)
        deleteRecordingButton = findViewById(R.id.deleteRecording)
        playButtonContainer = findViewById(R.id.playButtonContainer)

        uiMedicationLabel = findViewById(R.id.medicationLabel)
        uiMedication = findViewById(R.id.medication)

        uiSymptomLabel = findViewById(R.id.symptomLabel)
        uiSymptom = findViewById(R.id.symptom)

        uiPerson.setOnClickListener { openPersonPicker() }
        uiMedication.setOnClickListener { openMedicationPicker() }
        uiSymptom.setOnClickListener { openSymptomPicker() }

        playButton.setOnClickListener {
            // The flag is flipped first, so a second tap during playback stops it.
            isPlaying = !isPlaying
            if (isPlaying) {
                startPlaying()
            } else {
                stopPlaying()
            }
        }

        recordButton.setOnClickListener {
            // Without the microphone permission, this tap only requests it and leaves isRecording
            // unchanged.
            if (!CancerNetApp.hasPermissions(this@QuestionEditActivity, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this@QuestionEditActivity, arrayOf(Manifest.permission.RECORD_AUDIO), Constants.PERMISSION_RECORD_AUDIO)
            } else {
                isRecording = !isRecording
                if (isRecording) {
                    startRecording()
                } else {
                    stopRecording()
                }
            }
        }

        deleteRecordingButton.setOnClickListener {
            // Copying the property into a local lets isNullOrBlank narrow it to a non-null String
            // for the prompt call.
            val recording = voiceAnswer
            if (recording.isNullOrBlank()) {
                Timber.e("No voice recording filename specified")
                return@setOnClickListener
            }
            showDeleteRecordingPrompt(recording)
        }

        ViewCompat.setBackgroundTintList(deleteRecordingButton, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)))

        // Fetch the question details
        if (questionId != null) {
            // This must run before setUpViews, or the views would show only the intent's question
            // text and empty values for an existing question.
            loadQuestion(questionId!!)
        }
        setUpViews()
    }

    override fun onResume() {
        super.onResume()
        // Keeps the soft keyboard hidden each time the screen returns to the foreground.
        Extensions.dismissKeyboard(this, uiTextAnswer)
    }

    override fun onPause() {
        // A recording or playback ends when the activity leaves the foreground, as a tap on stop
        // would end it. The player and recorder are released, and nulling them turns later ?.
        // calls into no-ops.
        if (isRecording) {
            isRecording = false
            stopRecording()
        }
        if (isPlaying) {
            isPlaying = false
            stopPlaying()
        }
        mediaRecorder?.release()
        mediaRecorder = null
        mediaPlayer?.release()
        mediaPlayer = null
        super.onPause()
    }

    /**
     * Copies the working fields into the views and sets which rows are visible. With a blank
     * voiceAnswer, the record button shows and the play controls are hidden. The symptom row shows
     * only when at least one symptom type exists. The medication chooser shows when a medication
     * is already linked, even if the medication count is 0, or when any medication exists.
     */
    private fun setUpViews() {

        uiQuestion.setText(questionText)
        uiPerson.text = person
        uiTextAnswer.setText(textAnswer)

        Extensions.showChooserText(uiPerson, this, person)

        if (voiceAnswer.isNullOrBlank()) {
            Extensions.show(recordButton)
            Extensions.hide(playButtonContainer)
        } else {
            Extensions.hide(recordButton)
            Extensions.show(playButtonContainer)
        }

        if (DataHelper.getSymptomTypeCount() > 0) {
            uiSymptomLabel.setText(R.string.question_edit_label_symptom)
            Extensions.showChooserText(uiSymptom, this, symptom)
            Extensions.show(uiSymptom)
        } else {
            uiSymptomLabel.setText(R.string.question_no_symptom)
            Extensions.hide(uiSymptom)
        }

        if (medicationId != null) {
            uiMedicationLabel.setText(R.string.question_edit_label_medication)
            // If the linked medication is no longer found, the chooser receives null text.
            val medication = DataHelper.getMedication(medicationId!!)
            Extensions.showChooserText(uiMedication, this, medication?.drug)
            Extensions.show(uiMedication)
        } else if (DataHelper.getMedicationCount() > 0) {
            uiMedicationLabel.setText(R.string.question_edit_label_medication)
            Extensions.showChooserText(uiMedication, this, null)
            Extensions.show(uiMedication)
        } else {
            uiMedicationLabel.setText(R.string.question_no_medication)
            Extensions.hide(uiMedication)
        }
    }

    /**
     * Question text is required; when it is blank, a toast appears and the screen stays open. The
     * text answer may be empty.
     */
    private fun save() {
        questionText = uiQuestion.text?.toString()
        if (questionText.isNullOrBlank()) {
            Extensions.toast(this, getString(R.string.question_incomplete))
            return
        }

        textAnswer = uiTextAnswer.text?.toString()
        // questionId is null for a new question. The picker fields and voiceAnswer are passed as
        // they stand, because they were kept up to date as the user picked or recorded.
        DataHelper.insertOrUpdateQuestion(questionId, questionText!!, textAnswer, voiceAnswer, person, medicationId, symptom)
        this.finish()
    }

    private fun openPersonPicker() {
        // With no providers stored, the person editor opens instead of the picker. It uses the
        // same request code 25, so any personId it returns is handled like a pick.
        if (DataHelper.getProviderCount() > 0) {
            val intent = Intent(this, PersonPickerActivity::class.java)
            startActivityForResult(Extensions.withNavStructure(intent, getString(R.string.edit_question), getString(R.string.questions), getString(R.string.nav_myhealth)), 25)
        } else {
            val intent = Intent(this, PersonEditActivity::class.java)
            startActivityForResult(Extensions.withNavStructure(intent, getString(R.string.edit_question), getString(R.string.questions), getString(R.string.nav_myhealth)), 25)
        }
    }

    private fun openMedicationPicker() {
        val intent = Intent(this, AssociatedMedicationPickerActivity::class.java)
        // Request code 18 is matched in onActivityResult to read "medicationId".
        startActivityForResult(Extensions.withNavStructure(intent, getString(R.string.edit_question), getString(R.string.questions), getString(R.string.nav_myhealth)), 18)
    }

    private fun openSymptomPicker() {
        val intent = Intent(this, AssociatedSymptomPickerActivity::class.java)
        // Request code 22 is matched in onActivityResult to read "symptomName".
        startActivityForResult(Extensions.withNavStructure(intent, getString(R.string.edit_question), getString(R.string.questions), getString(R.string.nav_myhealth)), 22)
    }

    private fun loadQuestion(questionId: Int) {
        question = DataHelper.getQuestion(questionId)
        // If no record exists for the id, the fields keep their null values and the screen opens
        // empty.
        question?.let {
            questionText = it.question
            person = it.person
            textAnswer = it.answer
            voiceAnswer = it.voice
            symptom = it.symptom
            medicationId = it.medicationId
        }
    }

    private fun startPlaying() {

        // An empty path only logs the problem. The flag already set by the play tap is left as it
        // is, so the next tap goes to stopPlaying.
        if (voiceAnswer.isNullOrBlank()) {
            Timber.e("Recording not found")
            return
        }

        // prepare is synchronous, so start runs only once the file has been read. If either step
        // throws IOException, the player is still stored in mediaPlayer, and the next stop
        // releases it.
        mediaPlayer = MediaPlayer().apply {
            try {
                setDataSource(voiceAnswer)
                prepare()
                start()
                setOnCompletionListener {
                    // Inside apply, a bare isPlaying would resolve to MediaPlayer.isPlaying, so
                    // the activity's flag is qualified explicitly.
                    this@QuestionEditActivity.isPlaying = false
                    stopPlaying()
                }
            } catch (e: IOException) {
                Timber.e("Failed to start media playback: ${e.message}")
                e.printStackTrace()
            }
        }

        Picasso.get()
                .load(R.drawable.voice_stop_play)
                .into(playButton)
    }

    private fun stopPlaying() {
        mediaPlayer?.release()
        mediaPlayer = null
        Picasso.get()
                .load(R.drawable.voice_play)
                .into(playButton)
    }

    private fun startRecording() {
        try {
            // Each recording gets a new random file name, such as audio plus a UUID with an .mp4
            // suffix, under the app's external files directory, so an earlier recording is never
            // overwritten.
            val outputFilename = "${getExternalFilesDir(null)?.absolutePath}/audio${UUID.randomUUID()}.mp4"
            mediaRecorder = MediaRecorder().apply {
                try {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFile(outputFilename)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    prepare()
                    start()
                } catch (e: IOException) {
                    Timber.e("Failed to start media recording: ${e.message}")
                    // The recorder is released before the rethrow. The outer catch then turns
                    // isRecording back off, and voiceAnswer keeps its previous value.
                    release()
                    throw e
                }
            }

            Picasso.get()
                    .load(R.drawable.voice_stop)
                    .into(recordIcon)

            recordingUpdateTimer = Timer()
            recordingUpdateTimerTask = object : TimerTask() {
                override fun run() {
                    taskHandler.post {
                        // For example, startTime 75 gives seconds 15 and minutes 1, shown as
                        // 01:15. Integer division already drops the remainder before floor is
                        // applied.
                        val seconds = startTime % 60
                        val minutes = Math.floor((startTime / 60).toDouble()).toInt()
                        startTime++
                        recordLabel.text = getString(R.string.stop_recording) + " - " + String.format("%02d:%02d", minutes, seconds)
                    }
                }
            }
            // The first tick runs at once and shows 00:00, and one tick follows every 1000 ms.
            recordingUpdateTimer?.schedule(recordingUpdateTimerTask, 0, 1000)

            // The path is stored only after recording has started, so a failed start leaves no
            // path behind.
            voiceAnswer = outputFilename
        } catch (e: Exception) {
            Timber.e("Exception caught while attempt to start recording: ${e.message}")
            isRecording = false
        }
    }

    /**
     * Releases the recorder, switches the screen from the record button to the play controls, and
     * stops the label timer. A tick already posted to the handler can still run once after cancel.
     */
    private fun stopRecording() {
        try {
            mediaRecorder?.run {
                try {
                    stop()
                } catch (e: RuntimeException) {
                    // stop throws when no audio was captured; the recorder is still released
                    // and the screen reset below.
                    Timber.e("Failed to stop media recording: ${e.message}")
                }
                release()
            }
            mediaRecorder = null
            recordLabel.text = getString(R.string.start_recording)
            Extensions.show(playButtonContainer)
            Picasso.get()
                    .load(R.drawable.voice_record)
                    .into(recordIcon)
            Extensions.hide(recordButton)
            recordingUpdateTimer?.cancel()
            recordingUpdateTimer = null
            startTime = 0
            voiceAnswerHasChanged = true
        } catch (e: Exception) {
            Timber.e("Exception caught while attempt to stop recording: ${e.message}")
        }
    }

    private fun showDeleteRecordingPrompt(filename: String) {
        if (filename.isBlank()) {
            return
        }
        // The dialog is shown under the tag "YesNoDialogFragment", and both listener methods look
        // it up by that same tag to dismiss it.
        val yesNoDialogFragment = YesNoDialogFragment.newInstance(this)
        val args = Bundle().apply {
            putInt("iconId", 0)
            putString("title", getString(R.string.delete))
            putString("message", getString(R.string.delete_recording))
            putString("yesButtonText", getString(R.string.delete))
            putString("noButtonText", getString(android.R.string.cancel))
        }
        yesNoDialogFragment.arguments = args

        yesNoDialogFragment.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            override fun onPositiveActionSelected() {
                try {
                    val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                    fragment?.dismiss()
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
                deleteRecording(filename)
            }

            override fun onNegativeActionSelected() {
                try {
                    val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                    fragment?.dismiss()
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })

        yesNoDialogFragment.show(supportFragmentManager, "YesNoDialogFragment")
    }

    /**
     * A file that is already missing is not treated as an error. The in-memory path and the stored
     * record are cleared even if the file could not be deleted.
     */
    private fun deleteRecording(filename: String) {
        try {
            val file = File(filename)
            if (file.exists()) {
                val deleted = file.delete()
                if (deleted) {
                    Timber.i("Recording deleted successfully")
                } else {
                    Timber.e("Failed to delete recording")
                }
            }
        } catch (e: Exception) {
            Timber.e("Exception caught while attempting to delete voice recording: ${e.message}")
        }

        try {
            voiceAnswer = null
            questionId?.run {
                // This clears the stored recording right away, without waiting for save. For a new
                // question, only the field is cleared.
                DataHelper.deleteQuestionVoiceRecording(this)
            }
            Extensions.hide(playButtonContainer)
            Extensions.show(recordButton)
        } catch (e: Exception) {
            Timber.e("Exception caught while attempting to remove the voice recording from the question record")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled pickers, or results without data, leave every current selection as it is.
        if (resultCode == Activity.RESULT_OK && data != null) {
            var medication: Medication? = null
            var provider: Provider? = null

            if (requestCode == 18) {
                if (data.hasExtra("medicationId")) {
                    val medId = data.getIntExtra("medicationId", 0)
                    // PICKER_CLEAR_SELECTION clears the medication. medication then stays null, so
                    // the chooser shows no text.
                    if (medId == Constants.PICKER_CLEAR_SELECTION) {
                        medicationId = null
                    } else {
                        medicationId = medId
                        medication = DataHelper.getMedication(medicationId!!)
                    }
                    // Here the chooser text comes from Medication.toString, whereas setUpViews
                    // shows the drug field.
                    Extensions.showChooserText(uiMedication, this, medication?.toString())
                }
            } else if (requestCode == 22) {
                if (data.hasExtra("symptomName")) {
                    // A missing string value sets symptom to null, which clears the chooser text.
                    symptom = data.getStringExtra("symptomName")
                    Extensions.showChooserText(uiSymptom, this, symptom)
                }
            } else if (requestCode == 25) {
                if (data.hasExtra("personId")) {
                    // PICKER_CLEAR_SELECTION leaves provider null, which clears person.
                    if (data.getIntExtra("personId", 0) != Constants.PICKER_CLEAR_SELECTION) {
                        // Any personId other than the clear marker is looked up as a provider. An
                        // id with no match also leaves provider null, which clears person.
                        provider = DataHelper.getProvider(data.getIntExtra("personId", 0))
                    }
                    person = provider?.toString()
                    Extensions.showChooserText(uiPerson, this, person)
                }
            }
        }
    }

    /**
     * Finishes at once when nothing differs from the stored record. Otherwise "yes" discards the
     * edits and finishes, and "no" only closes the dialog.
     */
    private fun showCancelPromptIfNecessary() {
        if (dataHasChanged()) {
            val yesNoDialogFragment = YesNoDialogFragment.newInstance(this)
            val args = Bundle().apply {
                putInt("iconId", 0)
                putString("title", getString(R.string.cancel_prompt_item_title))
                putString("message", getString(R.string.cancel_prompt_message))
                putString("yesButtonText", getString(R.string.yes))
                putString("noButtonText", getString(R.string.no))
            }
            yesNoDialogFragment.arguments = args

            yesNoDialogFragment.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                override fun onPositiveActionSelected() {
                    try {
                        val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                        fragment?.dismiss()
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                    finish()
                }

                override fun onNegativeActionSelected() {
                    try {
                        val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                        fragment?.dismiss()
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                }
            })

            yesNoDialogFragment.show(supportFragmentManager, "YesNoDialogFragment")

        } else {
            finish()
        }
    }

    /**
     * A new question, or one no longer found in storage, always counts as changed. Otherwise
     * question text, person, answer, voice, symptom and medicationId are compared with the stored
     * record.
     */
    private fun dataHasChanged(): Boolean {
        if (questionId == null) {
            return true
        }

        val questionInDatabase = DataHelper.getQuestion(questionId!!)
                ?: return true

        // Text fields are compared with the current view text, while picker values are compared
        // with the working fields. A stored null answer against an empty EditText counts as a
        // change, because null differs from "".
        if (questionInDatabase.question != uiQuestion.text?.toString()) {
            return true
        }

        if (questionInDatabase.person != person) {
            return true
        }

        val answerBeforeChange = questionInDatabase.answer
        if (answerBeforeChange != uiTextAnswer.text?.toString()) {
            return true
        }

        if (questionInDatabase.voice != voiceAnswer) {
            return true
        }

        if (questionInDatabase.symptom != symptom) {
            return true
        }

        if (questionInDatabase.medicationId != medicationId) {
            return true
        }

        return false
    }

    override fun onBackPressed() {
        // super is not called, so the back key never closes the screen without the change check.
        showCancelPromptIfNecessary()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Supplies the save action that onOptionsItemSelected handles as R.id.save.
        menuInflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The item counts as handled even when save rejects blank question text and keeps the
            // screen open.
            R.id.save -> save()
            android.R.id.home -> showCancelPromptIfNecessary()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

}
