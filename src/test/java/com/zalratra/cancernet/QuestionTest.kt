/*
 * Robolectric tests cover creating, answering, listing, filtering, emailing and deleting
 * questions, and check the results through DataHelper after startDevice runs in setUp. The first
 * test picks a suggested question through a two-level category picker and saves it with a text
 * answer. The second writes its own question, links a medication, a symptom and a provider through
 * their picker screens, and records a voice answer behind RECORD_AUDIO. It then deletes the
 * recording and checks what happens when recording is cut short by a pause. The third seeds three
 * questions and checks list order, answer labels, spinner filters, the unsaved-change prompt,
 * email export and bulk delete.
 */
package com.zalratra.cancernet

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class QuestionTest {

    @Before
    fun setUp() {
        startDevice()
    }

    @Test
    fun suggestedQuestionFromACategoryIsSavedWithItsAnswer() {
        val main = startMain()
        main.findViewById<View>(R.id.quickActionAskQuestion).performClick()
        val create = follow(main, QuestionCreateActivity::class.java)
        create.findViewById<View>(R.id.suggested1).performClick()
        val picker = follow(create, QuestionSuggestedPickerActivity::class.java)
        val list = picker.findViewById<ListView>(R.id.listView)
        // The picker opens at the category level with the general title. Tapping a category swaps
        // both the rows and the title in the same list, and back returns to the categories instead
        // of closing.
        assertEquals(app.getString(R.string.general_questions), picker.title)
        assertEquals(listOf("About my diagnosis", "About treatment"), rowTexts(list))
        tapRow(list, 1)
        assertEquals("About treatment", picker.title)
        assertEquals("What treatment choices do I have?", rowTexts(list).first())
        picker.onBackPressed()
        assertEquals(listOf("About my diagnosis", "About treatment"), rowTexts(list))
        // The first tap enters category 0, and the second picks its first question, which opens
        // the edit screen prefilled with it.
        tapRow(list, 0)
        tapRow(list, 0)
        val edit = follow(picker, QuestionEditActivity::class.java)
        assertEquals("What does my diagnosis mean?", edit.findViewById<EditText>(R.id.question).text.toString())
        edit.findViewById<EditText>(R.id.textAnswer).setText("It names the stage")
        shadowOf(edit).clickMenuItem(R.id.save)

        // A question saved with a text answer is found under status 2, and exactly one question
        // exists there.
        val saved = DataHelper.getQuestionsByStatus(2).single()
        assertEquals("What does my diagnosis mean?" to "It names the stage", saved.question to saved.answer)
    }

    @Test
    fun ownQuestionLinksMedicationSymptomAndProviderAndKeepsAVoiceAnswer() {
        // Exactly one medication, symptom log and provider are seeded so that each picker has a
        // single row at index 0.
        val medication = DataHelper.insertOrUpdateMedication(null, "Ibuprofen", null, "200 mg", null, null, null, null, null, null)!!
        DataHelper.insertOrUpdateSymptomLog(null, "Nausea", 2, Date(), null, null)
        DataHelper.insertOrUpdateProvider(null, "Dr", "Ana", "Ruiz", "Oncologist", null, null, null, null)
        // The list is built directly and shows its empty view because no question exists yet.
        val questions = Robolectric.buildActivity(QuestionListActivity::class.java).setup().get()
        assertTrue(shown(questions, R.id.empty))
        shadowOf(questions).clickMenuItem(R.id.add)
        val create = follow(questions, QuestionCreateActivity::class.java)
        // Submitting with no text shows the incomplete toast and starts no activity.
        create.findViewById<View>(R.id.submit).performClick()
        assertEquals(app.getString(R.string.question_incomplete), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(create).nextStartedActivity)
        create.findViewById<EditText>(R.id.questionEntry).setText("Can I drive after treatment?")
        create.findViewById<View>(R.id.submit).performClick()
        val edit = follow(create, QuestionEditActivity::class.java)

        edit.findViewById<View>(R.id.medication).performClick()
        // Each link is made by tapping the first row of its picker, and the chosen names then
        // appear on the edit screen.
        pickIn(edit, AssociatedMedicationPickerActivity::class.java) { rows(it.findViewById(R.id.recyclerView))[0].performClick() }
        edit.findViewById<View>(R.id.symptom).performClick()
        pickIn(edit, AssociatedSymptomPickerActivity::class.java) { rows(it.findViewById(R.id.recyclerView))[0].performClick() }
        edit.findViewById<View>(R.id.person).performClick()
        pickIn(edit, PersonPickerActivity::class.java) { tapRow(it.findViewById(R.id.listView), 0) }
        assertEquals(listOf("Ibuprofen", "Nausea", "Dr Ana Ruiz"), listOf(R.id.medication, R.id.symptom, R.id.person).map { edit.window.decorView.text(it) })

        // Without the permission, the first tap only requests RECORD_AUDIO. After the grant, one
        // tap starts recording and the next stops it, so play controls replace the record button.
        edit.findViewById<View>(R.id.recordButton).performClick()
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(edit).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        edit.findViewById<View>(R.id.recordButton).performClick()
        edit.findViewById<View>(R.id.recordButton).performClick()
        assertTrue(shown(edit, R.id.playButtonContainer) && !shown(edit, R.id.recordButton))
        shadowOf(edit).clickMenuItem(R.id.save)

        // The voice-only answer is also stored under status 2. The medication is linked by id,
        // while the symptom and person are kept as text.
        val id = DataHelper.getQuestionsByStatus(2).single().id
        val saved = DataHelper.getQuestion(id)!!
        assertEquals(listOf<Any?>(medication, "Nausea", "Dr Ana Ruiz"), listOf(saved.medicationId, saved.symptom, saved.person))
        // The recording path ends in .mp4, and the text answer stays null or empty.
        assertTrue(saved.voice!!.endsWith(".mp4") && saved.answer.isNullOrEmpty())
        // Looking the symptom name up must give back this question's id.
        assertEquals(id, DataHelper.getQuestionIdForSymptom("Nausea"))

        // A fresh list shows one row with the linked names and the voice-recorded label in place
        // of answer text.
        val listed = Robolectric.buildActivity(QuestionListActivity::class.java).setup().get()
        val row = rows(listed.findViewById(R.id.recyclerView)).single()
        assertEquals(listOf("Can I drive after treatment?", "Ibuprofen", "Nausea", app.getString(R.string.voice_answer_recorded)),
            listOf(R.id.question, R.id.medication, R.id.symptom, R.id.answer).map { row.text(it) })
        row.performClick()
        val reopening = following(listed, QuestionEditActivity::class.java)
        val reopened = reopening.get()
        // Deleting the recording, once confirmed, brings the record button back and moves the
        // question to status 1.
        reopened.findViewById<View>(R.id.deleteRecording).performClick()
        confirm(reopened)
        assertTrue(shown(reopened, R.id.recordButton))
        assertEquals(listOf(id), DataHelper.getQuestionsByStatus(1).map { it.id })

        // Recording is started and then the screen is paused. After resume the play controls show
        // and the record label reads start again, as if the recording had been stopped.
        reopened.findViewById<View>(R.id.recordButton).performClick()
        reopening.pause().resume()
        assertTrue(shown(reopened, R.id.playButtonContainer) && !shown(reopened, R.id.recordButton))
        assertEquals(app.getString(R.string.start_recording), text(reopened, R.id.recordButtonLabel))
    }

    @Test
    fun listFiltersAnsweredAndUnansweredEmailsAndDeletes() {
        // Three questions are seeded: one answered by text and linked to the medication, one open
        // and linked to a person, and one answered by voice with empty text.
        val medication = DataHelper.insertOrUpdateMedication(null, "Ibuprofen", null, "200 mg", null, null, null, null, null, null)!!
        DataHelper.insertOrUpdateQuestion(null, "Answered by text", "Yes", null, null, medication, null)
        // Short pauses keep the inserts apart in time.
        Thread.sleep(5)
        DataHelper.insertOrUpdateQuestion(null, "Open question", null, null, "Dr Ana Ruiz", null, null)
        Thread.sleep(5)
        DataHelper.insertOrUpdateQuestion(null, "Answered by voice", "", "/tmp/a.mp4", null, null, null)
        val main = startMain()
        main.findViewById<View>(R.id.questions).performClick()
        val listing = following(main, QuestionListActivity::class.java)
        val list = listing.get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        val all = rows(recycler)
        // The open question comes first, followed by the voice-answered one and then the
        // text-answered one.
        assertEquals(listOf("Open question", "Answered by voice", "Answered by text"), all.map { it.text(R.id.question) })
        // The answer column shows the unanswered label, the voice label, or the stored answer
        // text.
        assertEquals(listOf(app.getString(R.string.unanswered), app.getString(R.string.voice_answer_recorded), "Yes"), all.map { it.text(R.id.answer) })

        val spinner = list.findViewById<Spinner>(R.id.spinner)
        // The unanswered filter leaves only the open question. The screen is paused and resumed
        // before the answered filter, which keeps both answered questions in the same order.
        choose(spinner, app.getString(R.string.unanswered_questions))
        assertEquals(listOf("Open question"), rows(recycler).map { it.text(R.id.question) })
        listing.pause().resume()
        choose(spinner, app.getString(R.string.answered_questions))
        assertEquals(listOf("Answered by voice", "Answered by text"), rows(recycler).map { it.text(R.id.question) })
        // The text-answered row shows its linked medication name.
        val medicationLabel = rows(recycler)[1].findViewById<TextView>(R.id.medication)
        assertEquals(View.VISIBLE to "Ibuprofen", medicationLabel.visibility to medicationLabel.text.toString())

        // Changing the question text and pressing back keeps the screen open until the confirm
        // dialog is accepted.
        tapRow(recycler, R.id.question, "Answered by text")
        val edit = follow(list, QuestionEditActivity::class.java)
        edit.findViewById<EditText>(R.id.question).setText("Answered by text today")
        edit.onBackPressed()
        assertTrue(!edit.isFinishing)
        confirm(edit)
        assertTrue(edit.isFinishing)

        // With the answered filter still set, select-all covers only the two answered rows, so the
        // email body omits the open question.
        list.findViewById<View>(R.id.manage).performClick()
        list.findViewById<View>(R.id.selectAll).performClick()
        actionItem(list, R.id.email)
        val email = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to Uri.parse("mailto:"), email.action to email.data)
        assertEquals(app.getString(R.string.question_from_app), email.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // The indexOf range check proves that the text question's line exists and comes before the
        // voice question's line.
        assertTrue(body.indexOf("Q: Answered by text") in 0 until body.indexOf("Q: Answered by voice"))
        assertTrue(body.contains("A: Yes") && !body.contains("Open question"))

        // Deleting the selection removes both answered questions. The status 0 query then returns
        // only the open one, and the filtered list shows its empty view.
        actionItem(list, R.id.delete)
        confirm(list)
        assertEquals(listOf("Open question"), DataHelper.getQuestionsByStatus(0).map { it.question })
        assertTrue(shown(list, R.id.empty))
    }
}
