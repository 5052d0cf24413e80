/*
 * Tests the symptom log screens against DataHelper. Covered are adding a type and logging an entry
 * with severity, time, notes and a linked question; retyping an entry; the prompt on leaving
 * unsaved changes; the graph and list screens with filtering, email and delete; and deleting
 * types. setUp runs startDevice, which starts the content server and runs Host.install. Each test
 * seeds rows through DataHelper, opens screens with startMain or Robolectric.buildActivity, moves
 * between them with follow and pickIn, and reads DataHelper back to check what was saved.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jjoe64.graphview.GraphView
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SymptomTest {

    @Before
    fun setUp() {
        startDevice()
    }

    /**
     * Local date `days` days back at `hour`:00, for example daysAgo(2) is two days ago at 10:00.
     * Seconds and milliseconds keep their current values.
     */
    private fun daysAgo(days: Int, hour: Int = 10): Date =
        Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) }.time

    @Test
    fun addedTypeIsLoggedWithSeverityTimeNotesAndQuestion() {
        // The question is inserted without an id and found again as the only question with status
        // 0.
        DataHelper.insertOrUpdateQuestion(null, "Is this tingling normal?", null, null, null, null, null)
        val questionId = DataHelper.getQuestionsByStatus(0).single().id
        val main = startMain()
        main.findViewById<View>(R.id.quickActionAddSymptom).performClick()
        val types = follow(main, SymptomTypeListActivity::class.java)
        // The padded name reaches the edit screen as "Tingling", and the type is stored only once,
        // as checked at the end.
        types.findViewById<EditText>(R.id.add).setText("  Tingling ")
        types.findViewById<View>(R.id.submit).performClick()

        val edit = follow(types, SymptomLogEditActivity::class.java)
        assertEquals("Tingling", edit.findViewById<TextView>(R.id.symptomType).text.toString())
        // Severe is saved as severity 4; the list test maps 1 to 4 onto none, mild, moderate and
        // severe.
        edit.findViewById<View>(R.id.severitySevere).performClick()
        edit.findViewById<View>(R.id.dateTime).performClick()
        pickDate(edit, 2024, Calendar.MARCH, 14)
        pickTime(edit, 21, 45)
        edit.findViewById<EditText>(R.id.notes).setText("Both hands")
        edit.findViewById<View>(R.id.question).performClick()
        // The picker's first row is the only open question, and its result is returned to the edit
        // screen.
        pickIn(edit, AssociatedQuestionPickerActivity::class.java) { rows(it.findViewById(R.id.recyclerView))[0].performClick() }
        assertEquals("Is this tingling normal?", edit.findViewById<TextView>(R.id.question).text.toString())
        shadowOf(edit).clickMenuItem(R.id.save)

        val saved = DataHelper.getSymptomLogEntries("Tingling").single()
        assertEquals(4, saved.severity)
        assertEquals("Both hands", saved.notes)
        // Compared with a cleared calendar, so the picked time is saved with zero seconds and
        // milliseconds.
        assertEquals(Calendar.getInstance().apply { clear(); set(2024, Calendar.MARCH, 14, 21, 45) }.time, saved.dateTime)
        assertEquals(questionId, saved.questionId)
        assertEquals(1, DataHelper.getSymptomTypes().count { it == "Tingling" })
    }

    @Test
    fun editingAnEntryChangesItsTypeWhileTheQuestionLinkStaysWithTheName() {
        DataHelper.insertOrUpdateQuestion(null, "Why at night?", null, null, null, null, null)
        val questionId = DataHelper.getQuestionsByStatus(0).single().id
        // Only the newer entry gets the question, yet the older Pain entry reports it too, so the
        // link follows the symptom name.
        val older = DataHelper.insertOrUpdateSymptomLog(null, "Pain", 3, daysAgo(2), null, null)!!
        val newer = DataHelper.insertOrUpdateSymptomLog(null, "Pain", 2, daysAgo(1), "Knee", listOf(questionId))!!
        assertEquals(questionId, DataHelper.getSymptomLogEntry(older)!!.questionId)

        val edit = Robolectric.buildActivity(SymptomLogEditActivity::class.java, Intent(app, SymptomLogEditActivity::class.java).putExtra("symptomId", newer)).setup().get()
        assertTrue(edit.findViewById<RadioButton>(R.id.severityMild).isChecked)
        assertEquals("Knee" to "Why at night?", edit.findViewById<EditText>(R.id.notes).text.toString() to edit.findViewById<TextView>(R.id.question).text.toString())
        edit.findViewById<View>(R.id.symptomType).performClick()
        // "Headache" is chosen from the type list; the picker's result retypes the open entry.
        pickIn(edit, SymptomTypeListActivity::class.java) { tap(it.findViewById(R.id.listView), "Headache") }
        shadowOf(edit).clickMenuItem(R.id.save)

        val moved = DataHelper.getSymptomLogEntry(newer)!!
        // After the move the entry has no question, while the older Pain entry keeps the link.
        assertEquals(listOf<Any?>("Headache", 2, "Knee", null), listOf(moved.name, moved.severity, moved.notes, moved.questionId))
        assertEquals(listOf(older), DataHelper.getSymptomLogEntries("Pain").map { it.id })
        assertEquals(questionId, DataHelper.getSymptomLogEntry(older)!!.questionId)
    }

    @Test
    fun leavingAnEntryAsksFirstWhenItsNotesOrTimeWereChanged() {
        val id = DataHelper.insertOrUpdateSymptomLog(null, "Pain", 2, daysAgo(1), null, null)!!
        val loggedAt = DataHelper.getSymptomLogEntry(id)!!.dateTime
        // Builds a fresh edit screen on the same entry, so each case starts from the saved values.
        fun open() = Robolectric.buildActivity(SymptomLogEditActivity::class.java, Intent(app, SymptomLogEditActivity::class.java).putExtra("symptomId", id)).setup().get()
        val untouched = open()
        // With nothing changed, back finishes at once.
        untouched.onBackPressed()
        assertTrue(untouched.isFinishing)

        val notes = open()
        notes.findViewById<EditText>(R.id.notes).setText("Worse after lunch")
        notes.onBackPressed()
        // Changed notes make back ask first instead of finishing.
        assertFalse(notes.isFinishing)

        val time = open()
        time.findViewById<View>(R.id.dateTime).performClick()
        pickDate(time, 2024, Calendar.MARCH, 14)
        pickTime(time, 21, 45)
        // Up (home) asks as back does; answering yes leaves without saving, so the stored time is
        // unchanged.
        shadowOf(time).clickMenuItem(android.R.id.home)
        assertFalse(time.isFinishing)
        confirm(time)
        assertTrue(time.isFinishing)
        assertEquals(loggedAt, DataHelper.getSymptomLogEntry(id)!!.dateTime)
    }

    @Test
    fun graphAndListShowEntriesPerSymptomFilterEmailAndDelete() {
        DataHelper.insertOrUpdateSymptomLog(null, "Aches", 4, daysAgo(4), null, null)
        DataHelper.insertOrUpdateSymptomLog(null, "Pain", 3, daysAgo(3), "After a walk", null)
        DataHelper.insertOrUpdateSymptomLog(null, "Nausea", 2, daysAgo(2), null, null)
        DataHelper.insertOrUpdateSymptomLog(null, "Pain", 1, daysAgo(1), null, null)
        val main = startMain()
        main.findViewById<View>(R.id.symptoms).performClick()
        val graph = follow(main, SymptomLogGraphActivity::class.java)

        // Graph rows are ordered by each symptom's latest entry: Pain (1 day ago), Nausea (2),
        // Aches (4).
        val graphRows = rows(graph.findViewById(R.id.recyclerView))
        assertEquals(listOf("Pain", "Nausea", "Aches"), graphRows.map { it.text(R.id.title) })
        val painSeries = graphRows[0].findViewById<GraphView>(R.id.graph).series.single()
        // The Pain series holds its severities oldest first: 3 from three days ago, then 1.
        assertEquals(listOf(3.0, 1.0), painSeries.getValues(0.0, 10.0).asSequence().map { (it as com.jjoe64.graphview.series.DataPointInterface).y }.toList())
        graphRows[1].performClick()
        // Tapping a row starts a screen carrying that row's name as symptomName.
        assertEquals("Nausea", shadowOf(graph).nextStartedActivity.getStringExtra("symptomName"))

        graph.findViewById<View>(R.id.viewAll).performClick()
        val list = follow(graph, SymptomLogListActivity::class.java)
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        val logRows = rows(recycler)
        // The list is newest first. Its severities therefore run 1, 2, 3, 4, so row i takes label
        // and color levels[i].
        assertEquals(listOf("Pain", "Nausea", "Pain", "Aches"), logRows.map { it.text(R.id.symptom) })
        val levels = listOf(R.string.symptom_severity_none to R.color.severityNone, R.string.symptom_severity_mild to R.color.severityMild,
            R.string.symptom_severity_moderate to R.color.severityModerate, R.string.symptom_severity_severe to R.color.severitySevere)
        logRows.forEachIndexed { i, row ->
            val severity = row.findViewById<TextView>(R.id.severity)
            assertEquals(app.getString(levels[i].first), severity.text.toString())
            assertEquals(app.getColor(levels[i].second), severity.currentTextColor)
        }
        // The notes view is visible only on the entry saved with notes.
        assertEquals(listOf(false, false, true, false), logRows.map { it.findViewById<View>(R.id.notes).visibility == View.VISIBLE })

        val spinner = list.findViewById<Spinner>(R.id.spinner)
        // The filter lists the all-symptoms entry first, then the names alphabetically.
        assertEquals(listOf(app.getString(R.string.all_symptoms), "Aches", "Nausea", "Pain"), (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        choose(spinner, "Pain")
        // Filtering on Pain leaves its two entries.
        assertEquals(2, rows(recycler).size)

        // Select all under the Pain filter covers only Pain entries, so the email body has Pain's
        // notes and its moderate label and no other symptom name.
        list.findViewById<View>(R.id.manage).performClick()
        list.findViewById<View>(R.id.selectAll).performClick()
        actionItem(list, R.id.email)
        val email = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO to Uri.parse("mailto:"), email.action to email.data)
        assertEquals(app.getString(R.string.symptoms_from_app), email.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("After a walk") && body.contains(app.getString(R.string.symptom_severity_moderate)))
        assertFalse(body.contains("Nausea") || body.contains("Aches"))

        // Deleting the selection after the prompt removes every Pain entry, its rows and its
        // filter entry.
        actionItem(list, R.id.delete)
        confirm(list)
        assertTrue(DataHelper.getSymptomLogEntries("Pain").isEmpty())
        assertEquals(listOf("Nausea", "Aches"), rows(recycler).map { it.text(R.id.symptom) })
        assertFalse((0 until spinner.adapter.count).any { spinner.adapter.getItem(it) == "Pain" })

        // With every entry deleted, the graph screen finishes on start.
        DataHelper.deleteSymptomLogEntries(DataHelper.getSymptomLogEntries(null).map { it.id })
        assertTrue(Robolectric.buildActivity(SymptomLogGraphActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun graphKeepsEachSymptomsLatestEntriesAndOrdersRowsByThem() {
        // Seven Headache entries, 10 down to 4 days ago, at levels 1,2,3,4,1,2,4. The graph shows
        // only the last six, 2,3,4,1,2,4. Pain at noon 5 days ago is older than Headache's latest,
        // so Headache comes first.
        listOf(1, 2, 3, 4, 1, 2, 4).forEachIndexed { i, level -> DataHelper.insertOrUpdateSymptomLog(null, "Headache", level, daysAgo(10 - i), null, null) }
        DataHelper.insertOrUpdateSymptomLog(null, "Pain", 2, daysAgo(5, hour = 12), null, null)
        val graphRows = rows(Robolectric.buildActivity(SymptomLogGraphActivity::class.java).setup().get().findViewById(R.id.recyclerView))
        assertEquals(listOf("Headache", "Pain"), graphRows.map { it.text(R.id.title) })
        val series = graphRows[0].findViewById<GraphView>(R.id.graph).series.single()
        assertEquals(listOf(2.0, 3.0, 4.0, 1.0, 2.0, 4.0), series.getValues(0.0, 10.0).asSequence().map { (it as com.jjoe64.graphview.series.DataPointInterface).y }.toList())
    }

    @Test
    fun unusedTypesCanBeDeletedWhileTypesInUseStay() {
        // Chills gets an entry and Tingling does not, so only Tingling is free to delete among the
        // two.
        DataHelper.insertSymptomType("Tingling")
        DataHelper.insertSymptomType("Chills")
        DataHelper.insertOrUpdateSymptomLog(null, "Chills", 2, Date(), null, null)
        val graph = Robolectric.buildActivity(SymptomLogGraphActivity::class.java).setup().get()
        shadowOf(graph).clickMenuItem(R.id.add)
        val types = follow(graph, SymptomTypeListActivity::class.java)
        val list = types.findViewById<ListView>(R.id.listView)

        shadowOf(types).clickMenuItem(R.id.edit)
        // In edit mode each tap selects a row; Tingling, Chills and Fatigue are selected for one
        // delete.
        listOf("Tingling", "Chills", "Fatigue").forEach { tap(list, it) }
        actionItem(types, R.id.delete)
        confirm(types)

        val left = DataHelper.getSymptomTypes()
        // Chills stays because it is in use. Tingling and Fatigue go, and Nausea, never selected,
        // remains; the open list drops Tingling too.
        assertTrue("Chills" in left && "Nausea" in left)
        assertFalse("Tingling" in left || "Fatigue" in left)
        assertFalse((0 until list.adapter.count).any { list.adapter.getItem(it) == "Tingling" })
    }
}
