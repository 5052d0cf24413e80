/*
 * Maps rows of the app's SQLite database to model objects and back, for symptoms, questions,
 * medications, reminders, providers, appointments, health reports, downloaded content nodes and
 * bookmarks. Reads go through the query results of CancerNetApp.getDBWrapper(), which arrive as
 * positional rows that each method converts value by value. Most writes build ContentValues and
 * pass through the private insertOrUpdate, which updates by key when an id is given and inserts
 * otherwise. Links between questions, symptoms and medications are kept as matching rows in
 * mirrored link tables, and each save deletes the old pairs before writing new ones. IN clauses
 * are built by the private placeholders helper so values stay bound parameters, and many methods
 * log failures with Timber and return an empty list, null or false instead of throwing.
 */
package com.zalratra.cancernet.util

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray

import com.zalratra.cancernet.CancerNetApp
import com.zalratra.cancernet.R
import com.zalratra.cancernet.model.Appointment
import com.zalratra.cancernet.model.Bookmark
import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.model.MedicationLogEntry
import com.zalratra.cancernet.model.MedicationReminder
import com.zalratra.cancernet.model.NewsItem
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.model.SymptomLogEntry
import com.zalratra.cancernet.model.SymptomReminder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import timber.log.Timber

/**
 * Holds no state of its own: every function sits in the companion and fetches the shared database
 * wrapper from CancerNetApp on each call instead of keeping a connection.
 */
class DataHelper {
    companion object {
        /**
         * Loads symptom log entries: all of them when symptomName is null or blank, otherwise only
         * rows whose symptom equals it exactly. Each row is docid followed by the table's columns
         * and is converted in its own try, so one malformed row is logged and skipped without
         * losing the rest. The queries themselves run outside any try, so a failed query reaches
         * the caller. A second query then attaches question ids through symptomToQuestion.
         */
        fun getSymptomLogEntries(symptomName: String?): ArrayList<SymptomLogEntry> {
            val entries = arrayListOf<SymptomLogEntry>()
            val results = if (!symptomName.isNullOrBlank()) CancerNetApp.getDBWrapper().getQueryResults("select docid, * from symptoms where symptom = ?", arrayOf(symptomName)) else CancerNetApp.getDBWrapper().getQueryResults("select docid, * from symptoms")
            // Dates are stored as text in this pattern: abbreviated month, day, four-digit year, a
            // hyphen, then 12-hour time with an AM/PM marker. Locale.US keeps month names and
            // markers readable whatever the device language. The same pattern appears in the
            // symptom and news methods and as the first medication pattern, so changing it in one
            // place would leave rows written elsewhere unreadable here.
            val dateFormat = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
            val symptomNames = hashSetOf<String>()
            for (fields in results) {
                try {
                    // If parse gives null the entry falls back to the current time, while a
                    // ParseException drops to the catch and skips the row. questionId starts null
                    // and is filled in below.
                    entries.add(SymptomLogEntry(fields[0]!!.toInt(), fields[1]!!, fields[2]!!.toInt(), dateFormat.parse(fields[3]!!) ?: Date(), fields[4], null))
                    // Names are collected only for rows that converted, so the link lookup below
                    // covers exactly the entries being returned.
                    symptomNames.add(fields[1]!!)
                } catch (ex: Exception) {
                    Timber.e("Could not convert symptom database entry to in-memory object: ${ex.message}")
                }
            }
            // lookup question that may be associated with the symptom entries, if any
            try {
                // placeholders returns null for an empty set, so this guard keeps the IN clause
                // from being built with no values.
                if (symptomNames.isNotEmpty()) {
                    val questionResults = CancerNetApp.getDBWrapper().getQueryResults("select * from symptomToQuestion where symptom in ${placeholders(symptomNames)}", symptomNames.toTypedArray())
                    // The first column of symptomToQuestion is read as the symptom name and the
                    // second as the question id. toMap keeps the last row for each name, so if one
                    // symptom has several linked questions only one id survives: rows (Nausea, 3)
                    // and then (Nausea, 7) map Nausea to 7.
                    val symptomQuestionIds = questionResults.map { it[0] to it[1]?.toInt() }.toMap()
                    for (entry in entries) {
                        // Only a positive id is attached; a missing key, a null value, zero or a
                        // negative id leaves questionId null.
                        if (symptomQuestionIds.containsKey(entry.name) && symptomQuestionIds[entry.name] != null && symptomQuestionIds[entry.name]!! > 0) {
                            entry.questionId = symptomQuestionIds[entry.name]
                        }
                    }
                }
            } catch (ex: Exception) {
                Timber.e("Could not load associated questions for symptom entries: ${ex.message}")
            }
            return entries
        }

        /**
         * Looks up one entry by docid and returns null when no row matches or when any query or
         * conversion fails. Unlike the list loaders, it reads the link table directly and takes
         * the first question id found, with no positive-id check.
         */
        fun getSymptomLogEntry(id: Int): SymptomLogEntry? {
            var entry: SymptomLogEntry? = null
            try {
                val dateFormat = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
                val results = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from symptoms where docid = ?", arrayOf(id.toString()))
                if (results.isEmpty())
                    return null
                val fields = results[0]
                entry = SymptomLogEntry(fields[0]!!.toInt(), fields[1]!!, fields[2]!!.toInt(), dateFormat.parse(fields[3]!!) ?: Date(), fields[4], null)
                // look for a question associated with the symptom entry
                val questionResults = CancerNetApp.getDBWrapper().getQueryResults("select questionid from symptomToQuestion WHERE symptom = ?", arrayOf(entry.name))
                if (questionResults.isNotEmpty()) {
                    entry.questionId = questionResults[0][0]?.toInt()
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load symptom log entry: ${ex.message}")
                return null
            }
            return entry
        }

        /**
         * Searches the symptom name and the notes in separate MATCH queries, so searchTerm follows
         * SQLite full-text query syntax rather than plain substring matching, then merges both
         * result sets. Conversion and question linking follow the same steps as
         * getSymptomLogEntries. The two search queries are not inside a try, so a failed query
         * reaches the caller.
         */
        fun searchSymptomLogEntries(searchTerm: String): ArrayList<SymptomLogEntry> {
            val entries = arrayListOf<SymptomLogEntry>()
            val symptomSearchResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from symptoms where symptom match ?", arrayOf(searchTerm))
            val notesSearchResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from symptoms where notes match ?", arrayOf(searchTerm))
            val dateFormat = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
            val symptomNames = hashSetOf<String>()
            // Both queries can return the same row when the term appears in both columns.
            // distinctBy on the docid keeps the first copy, so symptom-name hits come first and a
            // row matching both appears once.
            val results = symptomSearchResults.union(notesSearchResults).distinctBy { it[0] }
            for (fields in results) {
                try {
                    entries.add(SymptomLogEntry(fields[0]!!.toInt(), fields[1]!!, fields[2]!!.toInt(), dateFormat.parse(fields[3]!!) ?: Date(), fields[4], null))
                    symptomNames.add(fields[1]!!)
                } catch (ex: Exception) {
                    Timber.e("Could not convert symptom database entry to in-memory object: ${ex.message}")
                }
            }
            // lookup question that may be associated with the symptom entries, if any
            try {
                if (symptomNames.isNotEmpty()) {
                    val questionResults = CancerNetApp.getDBWrapper().getQueryResults("select * from symptomToQuestion where symptom in ${placeholders(symptomNames)}", symptomNames.toTypedArray())
                    val symptomQuestionIds = questionResults.map { it[0] to it[1]?.toInt() }.toMap()
                    for (entry in entries) {
                        if (symptomQuestionIds.containsKey(entry.name) && symptomQuestionIds[entry.name] != null && symptomQuestionIds[entry.name]!! > 0) {
                            entry.questionId = symptomQuestionIds[entry.name]
                        }
                    }
                }
            } catch (ex: Exception) {
                Timber.e("Could not load associated questions for symptom entries: ${ex.message}")
            }
            return entries
        }

        /**
         * Saves one log entry, updating row id when it is given and inserting otherwise, then
         * replaces the question links for the symptom name. The result is the new docid after an
         * insert, and null after an update or a failed write, because insertOrUpdate returns only
         * insert keys. Links are keyed by symptom name, not by entry, so the questionIds given
         * here apply to every entry with the same symptom.
         */
        fun insertOrUpdateSymptomLog(id: Int?, symptom: String, severity: Int, dateAndTime: Date, notes: String?, questionIds: List<Int>?): Int? {
            val symptomFmt = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
            val docId = try {
                val values = ContentValues()
                values.put("symptom", symptom)
                values.put("severity", severity)
                values.put("dateAndTime", symptomFmt.format(dateAndTime))
                values.put("notes", notes)
                insertOrUpdate(id, "symptoms", values)
            } catch (ex: Exception) {
                Timber.e("Failed to insert or update symptom log entry: ${ex.message}")
                null
            }
            // Old links in both mirrored tables are removed even when questionIds is null or
            // empty, so passing no ids clears any existing association. These deletes and the
            // inserts below run even when the entry write above failed, and they sit outside the
            // try, so their errors reach the caller.
            CancerNetApp.getDBWrapper().executeDelete("symptomToQuestion", "symptom = ?", arrayOf(symptom))
            CancerNetApp.getDBWrapper().executeDelete("questionToSymptom", "symptom = ?", arrayOf(symptom))
            if (!questionIds.isNullOrEmpty()) {
                for (qId in questionIds) {
                    val qsValues = ContentValues()
                    qsValues.put("symptom", symptom)
                    qsValues.put("questionid", qId)
                    // The same ContentValues go to both link tables, so the symptom-to-question
                    // and question-to-symptom directions hold the same pairs.
                    CancerNetApp.getDBWrapper().executeInsert("symptomToQuestion", qsValues, SQLiteDatabase.CONFLICT_ABORT)
                    CancerNetApp.getDBWrapper().executeInsert("questionToSymptom", qsValues, SQLiteDatabase.CONFLICT_ABORT)
                }
            }
            return docId
        }

        /**
         * Deletes entries by docid in one statement. An empty list returns early because
         * placeholders would give null. Link rows are keyed by symptom name, and this method
         * leaves them as they are.
         */
        fun deleteSymptomLogEntries(ids: List<Int>) {
            if (ids.isEmpty())
                return
            try {
                // The ids become strings because the wrapper takes string arguments; three ids
                // give docid in (?,?,?).
                CancerNetApp.getDBWrapper().executeDelete("symptoms", "docid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
            } catch (ex: Exception) {
                Timber.e("Failed to delete symptom log entries: ${ex.message}")
            }
        }

        /**
         * Returns the distinct symptom type names. On failure the error is logged and whatever the
         * list holds at that point is returned.
         */
        fun getSymptomTypes(): ArrayList<String> {
            val list = arrayListOf<String>()
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select distinct symptomtype from symptomtypes")
                for (fields in results) {
                    list.add(fields[0]!!)
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load symptom types: ${ex.message}")
            }
            return list
        }

        /**
         * Names come from the symptoms log itself, so this lists only symptoms with at least one
         * entry, each once.
         */
        fun getSymptomTypesWithLogEntries(): ArrayList<String> {
            val list = arrayListOf<String>()
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select distinct symptom from symptoms")
                for (fields in results) {
                    list.add(fields[0]!!)
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load symptom types that have log entries: ${ex.message}")
            }
            return list
        }

        /**
         * Row count of symptomtypes through DatabaseUtils; failures are not caught here.
         */
        fun getSymptomTypeCount(): Long {
            return DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "symptomtypes")
        }

        /**
         * Adds a type only when no row already has that exact name. The check is a separate count
         * query that uses SQLite's default equality, so names differing only in case count as
         * different.
         */
        fun insertSymptomType(symptom: String) {
            // don't insert a symptom type that is already in the list
            try {
                if (DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "symptomtypes", "symptomtype = ?", arrayOf(symptom)) > 0L) {
                    Timber.w("Symptom type $symptom already exists; not creating another record.")
                    return
                }
                val values = ContentValues()
                values.put("symptomtype", symptom)
                insertOrUpdate(null, "symptomtypes", values)
            } catch (ex: Exception) {
                Timber.e("Failed to insert or update symptom type: ${ex.message}")
            }
        }

        /**
         * Deletes all listed type names in one IN statement and logs how many rows were removed;
         * errors are logged and swallowed.
         */
        fun deleteSymptomTypes(symptomTypes: List<String>) {
            try {
                val deleteCount = CancerNetApp.getDBWrapper().executeDelete("symptomtypes", "symptomtype in ${placeholders(symptomTypes)}", symptomTypes.toTypedArray())
                Timber.v("$deleteCount symptom types deleted")
            } catch (ex: Exception) {
                Timber.e("Could not delete specified symptom types: ${ex.message}")
            }
        }

        /**
         * Reminders that repeat come first, because repeatDaily 1 sorts before 0 in descending
         * order, and then they go by time, earliest first. dateAndTime holds epoch milliseconds
         * and repeatDaily reads as true only for 1, matching the Boolean that
         * insertOrUpdateSymptomReminder writes as 1 or 0.
         */
        fun getSymptomReminders(): List<SymptomReminder> {
            val reminders = arrayListOf<SymptomReminder>()
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from symptomReminder order by repeatDaily desc, dateAndTime asc")
                if (results.isEmpty())
                    return reminders
                for (fields in results) {
                    reminders.add(SymptomReminder(fields[0]!!.toInt(), Date(fields[1]!!.toLong()), fields[2]!!.toInt() == 1))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load symptom reminders: ${ex.message}")
            }
            return reminders
        }

        /**
         * Loads one reminder by id and returns null when none matches or after a logged failure.
         */
        fun getSymptomReminder(reminderId: Int): SymptomReminder? {
            var reminder: SymptomReminder? = null
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from symptomReminder WHERE id = ?", arrayOf(reminderId.toString()))
                if (results.isEmpty())
                    return null
                val fields = results[0]
                reminder = SymptomReminder(fields[0]!!.toInt(), Date(fields[1]!!.toLong()), fields[2]!!.toInt() == 1)
            } catch (ex: Exception) {
                Timber.e("Failed to load symptom reminder: ${ex.message}")
            }
            return reminder
        }

        /**
         * Writes the time as epoch milliseconds along with the repeat flag. Returns the new id on
         * insert and null on update; errors are not caught.
         */
        fun insertOrUpdateSymptomReminder(id: Int?, dateAndTime: Date, repeatDaily: Boolean): Int? {
            val values = ContentValues()
            values.put("dateAndTime", dateAndTime.time)
            values.put("repeatDaily", repeatDaily)
            return insertOrUpdate(id, "symptomReminder", values)
        }

        fun deleteSymptomReminder(id: Int) {
            CancerNetApp.getDBWrapper().executeDelete("symptomReminder", "id = ?", arrayOf(id.toString()))
        }

        fun getSymptomReminderCount(): Long {
            return DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "symptomReminder")
        }

        /**
         * Returns the question linked to a symptom name, using the first link row when there are
         * several, or null when none exists or the lookup fails.
         */
        fun getQuestionIdForSymptom(symptom: String): Int? {
            try {
                val questionResults = CancerNetApp.getDBWrapper().getQueryResults("select questionid from symptomToQuestion where symptom = ?", arrayOf(symptom))
                if (questionResults.isNotEmpty()) {
                    return questionResults[0][0]?.toInt()
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load question id for symptom: ${ex.message}")
            }
            return null
        }

        /**
         * Loads questions filtered by answer state, with the status values taken from Constants;
         * failures are logged with a stack trace and give whatever was read so far.
         */
        fun getQuestionsByStatus(status: Int): ArrayList<Question> {
            val questions = arrayListOf<Question>()
            try {
                val results = when (status) {
                    // Unanswered means no text answer and no voice answer, with null and empty text
                    // both counting as absent. Answered needs a non-empty answer or voice, and
                    // length of NULL never exceeds 0. Any other status returns every question.
                    Constants.QUESTIONS_UNANSWERED -> CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question where (answer is null or answer = '') and (voice is null or voice = '')")
                    Constants.QUESTIONS_ANSWERED -> CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question where length(answer) > 0 or length(voice) > 0")
                    else -> CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question")
                }
                for (fields in results) {
                    // Values after the docid go to Question by position. Index 1 must be non-null:
                    // a null there throws, which ends the loop and leaves only the rows read
                    // before it.
                    questions.add(Question(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[3], fields[4], fields[5]))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load questions: ${ex.message}")
                ex.printStackTrace()
            }
            return questions
        }

        /**
         * Collects unanswered questions for a report. With a provider name, it includes questions
         * assigned to that exact person string or to no one; without one, only unassigned
         * questions. The person string is the one insertOrUpdateProvider builds from title, first
         * and last name, so it must match that text exactly.
         */
        fun getQuestionsForHealthReport(providerName: String?): ArrayList<Question> {
            val questions = arrayListOf<Question>()
            try {
                val results = if (!providerName.isNullOrBlank()) CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question where (answer is null or answer = '') and (voice is null or voice = '') and (person is null or person = ?)", arrayOf(providerName)) else CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question where (answer is null or answer = '') and (voice is null or voice = '') and person is null")
                for (fields in results) {
                    questions.add(Question(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[3], fields[4], fields[5]))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load questions: ${ex.message}")
                ex.printStackTrace()
            }
            return questions
        }

        /**
         * Loads one question and attaches the first linked symptom name and the first linked
         * medication id from the question-side link tables. Any failure, including one in the link
         * lookups, returns null rather than a partly filled question.
         */
        fun getQuestion(id: Int): Question? {
            var question: Question? = null
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question where docid = ?", arrayOf(id.toString()))
                if (results.isEmpty())
                    return null
                val fields = results[0]
                question = Question(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[3], fields[4], fields[5])
                // look for a symptom associated with the question
                val symptomResults = CancerNetApp.getDBWrapper().getQueryResults("select symptom from questionToSymptom WHERE questionid = ?", arrayOf(id.toString()))
                if (symptomResults.isNotEmpty()) {
                    question.symptom = symptomResults[0][0]
                }
                // look for a drug associated with the question
                val medicationResults = CancerNetApp.getDBWrapper().getQueryResults("select medicationid from questionToMedication WHERE questionid = ?", arrayOf(id.toString()))
                if (medicationResults.isNotEmpty()) {
                    question.medicationId = medicationResults[0][0]?.toInt()
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load question: ${ex.message}")
                return null
            }
            return question
        }

        fun getQuestionCount(): Long {
            return DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "question")
        }

        fun searchQuestions(searchTerm: String): ArrayList<Question> {
            // search question text and answers
            val list = arrayListOf<Question>()
            try {
                val questionResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question where questionText match ?", arrayOf(searchTerm))
                val answerResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question where answer match ?", arrayOf(searchTerm))
                // distinctBy on the docid keeps one row per question, with question-text matches
                // ahead of answer matches. Voice answers are not searched.
                val results = questionResults.union(answerResults).distinctBy { it[0] }
                for (fields in results) {
                    // Here index 5 is passed as a Long parsed from its text, or as null when it is
                    // missing or not a number.
                    list.add(Question(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[3], fields[4], fields[5]?.toLongOrNull()))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to search questions: ${ex.message}")
            }
            return list
        }

        /**
         * Saves a question and stamps lastModified with the current epoch milliseconds, then
         * rebuilds its links. When medicationId and symptom are both absent the links are still
         * cleared, so saving without them removes earlier associations. All errors, including
         * those from link writes, are logged and swallowed, so the caller gets no sign of failure.
         */
        fun insertOrUpdateQuestion(id: Int?, question: String, textAnswer: String?, voiceAnswer: String?, person: String?, medicationId: Int?, symptom: String?) {
            try {
                val values = ContentValues()
                values.put("questionText", question)
                values.put("answer", textAnswer)
                values.put("voice", voiceAnswer)
                values.put("person", person)
                values.put("lastModified", Date().time)
                // On insert the new docid replaces the parameter. On update insertOrUpdate returns
                // null and the given id is kept, so the links below are keyed to the right
                // question either way. The shadowing val hides the parameter for the rest of the
                // method.
                val id = insertOrUpdate(id, "question", values) ?: id
                // establish associations with medications and symptoms, if any
                if (id != null) {
                    // All four link tables are cleared for this question, because links are stored
                    // in both directions for medications and symptoms. getQuestion reads the
                    // question-side tables while getMedication and the symptom loaders read the
                    // other side, so a stale row in either direction would still be read back.
                    CancerNetApp.getDBWrapper().executeDelete("medicationToQuestion", "questionid = ?", arrayOf(id.toString()))
                    CancerNetApp.getDBWrapper().executeDelete("questionToMedication", "questionid = ?", arrayOf(id.toString()))
                    CancerNetApp.getDBWrapper().executeDelete("questionToSymptom", "questionid = ?", arrayOf(id.toString()))
                    CancerNetApp.getDBWrapper().executeDelete("symptomToQuestion", "questionid = ?", arrayOf(id.toString()))
                    if (medicationId != null) {
                        val medicationToQuestionValues = ContentValues()
                        medicationToQuestionValues.put("medicationid", medicationId)
                        medicationToQuestionValues.put("questionid", id)
                        insertOrUpdate(null, "medicationToQuestion", medicationToQuestionValues)
                        insertOrUpdate(null, "questionToMedication", medicationToQuestionValues)
                    }
                    // A blank symptom counts as none, so no symptom link is written.
                    if (!symptom.isNullOrBlank()) {
                        val questionToSymptomValues = ContentValues()
                        questionToSymptomValues.put("symptom", symptom)
                        questionToSymptomValues.put("questionid", id)
                        insertOrUpdate(null, "questionToSymptom", questionToSymptomValues)
                        insertOrUpdate(null, "symptomToQuestion", questionToSymptomValues)
                    }
                }
            } catch (ex: Exception) {
                Timber.e("Failed to insert or update question: ${ex.message}")
            }
        }

        /**
         * Sets voice to an empty string and refreshes lastModified. The unanswered and
         * health-report filters treat an empty voice the same as NULL, so a question with no text
         * answer goes back to being unanswered.
         */
        fun deleteQuestionVoiceRecording(id: Int) {
            try {
                val values = ContentValues()
                values.put("voice", "")
                values.put("lastModified", Date().time)
                insertOrUpdate(id, "question", values)
            } catch (ex: Exception) {
                Timber.e("Failed to delete question voice recording: ${ex.message}")
            }
        }

        /**
         * Deletes the questions and then their rows in all four link tables, each as one IN
         * statement with the same bound ids. The statements run one after another, so if one fails
         * the later tables keep their rows and the error is logged.
         */
        fun deleteQuestions(ids: List<Int>) {
            if (ids.isEmpty())
                return
            try {
                CancerNetApp.getDBWrapper().executeDelete("question", "docid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
                CancerNetApp.getDBWrapper().executeDelete("medicationToQuestion", "questionid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
                CancerNetApp.getDBWrapper().executeDelete("questionToMedication", "questionid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
                CancerNetApp.getDBWrapper().executeDelete("questionToSymptom", "questionid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
                CancerNetApp.getDBWrapper().executeDelete("symptomToQuestion", "questionid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
            } catch (ex: Exception) {
                Timber.e("Failed to delete questions: ${ex.message}")
            }
        }

        /**
         * Returns the question text for a docid, or null when no row matches or the query fails.
         */
        fun getQuestionName(id: Int): String? {
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select questionText from question WHERE docid = ?", arrayOf(id.toString()))
                if (results.isEmpty())
                    return null
                return results[0][0]
            } catch (ex: Exception) {
                Timber.e("Failed to load question name: ${ex.message}")
            }
            return null
        }

        /**
         * Maps question ids to linked symptom names in a SparseArray, reading the first column of
         * questionToSymptom as the id and the second as the name. A question with several links
         * keeps the last one put. An empty input returns an empty array without querying.
         */
        fun getSymptomsForQuestions(questionIds: List<Int>): SparseArray<String> {
            val symptomsForQuestions = SparseArray<String>()
            if (questionIds.isEmpty())
                return symptomsForQuestions
            try {
                // map is used only to fill the SparseArray; the list it produces is discarded.
                CancerNetApp.getDBWrapper().getQueryResults("select * from questionToSymptom where questionid in ${placeholders(questionIds)}", questionIds.map { "$it" }.toTypedArray()).map {
                    symptomsForQuestions.put(it[0]!!.toInt(), it[1])
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load symptoms for questions: ${ex.message}")
            }
            return symptomsForQuestions
        }

        /**
         * Builds a map from question id to medication id using both link tables. Each query
         * selects medicationid and then questionid, so index 1 is the key and index 0 the value.
         * Rows from medicationToQuestion are applied second and overwrite a pair already read for
         * the same question: question 4 with (9, 4) in questionToMedication and (12, 4) in
         * medicationToQuestion ends up mapped to 12.
         */
        fun getMedicationIdsForQuestions(questionIds: List<Int>): HashMap<Int, Int> {
            val idMap = hashMapOf<Int, Int>()
            if (questionIds.isEmpty())
                return idMap
            try {
                // look up question-to-medication associations
                val medicationToQuestionResults = CancerNetApp.getDBWrapper().getQueryResults("select medicationid, questionid from questionToMedication where questionid in ${placeholders(questionIds)}", questionIds.map { "$it" }.toTypedArray())
                // also look up medication-to-question associations
                val questionToMedicationResults = CancerNetApp.getDBWrapper().getQueryResults("select medicationid, questionid from medicationToQuestion where questionid in ${placeholders(questionIds)}", questionIds.map { "$it" }.toTypedArray())
                for (fields in medicationToQuestionResults) {
                    idMap[fields[1]!!.toInt()] = fields[0]!!.toInt()
                }
                for (fields in questionToMedicationResults) {
                    idMap[fields[1]!!.toInt()] = fields[0]!!.toInt()
                }
                // Debug output of each final pair; it does not change the result.
                for (mapping in idMap) {
                    Timber.d("Question ID: ${mapping.key}, Medication ID: ${mapping.value}")
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load medication IDs for questions: ${ex.message}")
            }
            return idMap
        }

        /**
         * Loads all medications when ids is null or empty, otherwise only those docids. The start
         * date at index 6 is optional and tried against two patterns. A value that neither pattern
         * reads is logged and leaves started null, and the row is still returned.
         */
        fun getMedications(ids: List<Int>? = null): ArrayList<Medication> {
            val drugs = arrayListOf<Medication>()
            try {
                val results = if (ids != null && ids.isNotEmpty()) CancerNetApp.getDBWrapper().getQueryResults("select docid, * from medication where docid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray()) else CancerNetApp.getDBWrapper().getQueryResults("select docid, * from medication")
                val timestampFmt1 = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
                val timestampFmt2 = SimpleDateFormat("MMM d, yyyy", Locale.US)
                for (fields in results) {
                    // started stays null when the stored value is null or blank.
                    var started: Date? = null
                    if (!fields[6].isNullOrBlank()) {
                        try {
                            // The pattern with a time must be tried first.
                            // SimpleDateFormat.parse(String) needs only a leading match, so the
                            // date-only pattern would also accept a value that carries a time and
                            // would drop its hour and minutes. A date-only value fails here at the
                            // missing hyphen and time and falls through to the second pattern.
                            started = timestampFmt1.parse(fields[6])
                        } catch (ex: Exception) {
                            try {
                                started = timestampFmt2.parse(fields[6])
                            } catch (ex: Exception) {
                                Timber.e("Failed to parse medication timestamp using both known date formats (found value: ${fields[6]})")
                            }
                        }
                    }
                    // Index 1 must be non-null: a null there throws out of the loop, and only the
                    // medications read before it are returned.
                    drugs.add(Medication(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[3], fields[4], fields[5], started, fields[7], fields[8]))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load medications: ${ex.message}")
            }
            return drugs
        }

        /**
         * Reads one medication by docid with the same two-pattern start-date handling as
         * getMedications, then attaches the first question id from medicationToQuestion. Returns
         * null when no row matches or on any error.
         */
        fun getMedication(id: Int): Medication? {
            var medication: Medication? = null
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from medication WHERE docid = ?", arrayOf(id.toString()))
                if (results.isEmpty())
                    return null
                val timestampFmt1 = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
                val fields = results[0]
                var started: Date? = null
                if (!fields[6].isNullOrBlank()) {
                    try {
                        started = timestampFmt1.parse(fields[6])
                    } catch (ex: Exception) {
                        try {
                            // The date-only formatter is created only when the first pattern
                            // fails.
                            val timestampFmt2 = SimpleDateFormat("MMM d, yyyy", Locale.US)
                            started = timestampFmt2.parse(fields[6])
                        } catch (ex: Exception) {
                            Timber.e("Failed to parse medication timestamp using both known date formats (found value: ${fields[6]})")
                        }
                    }
                }
                medication = Medication(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[3], fields[4], fields[5], started, fields[7], fields[8])
                // look for a question associated with the medication
                val questionResults = CancerNetApp.getDBWrapper().getQueryResults("select questionid from medicationToQuestion WHERE medicationid = ?", arrayOf(id.toString()))
                if (questionResults.isNotEmpty()) {
                    medication.questionId = questionResults[0][0]?.toInt()
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load medication: ${ex.message}")
                return null
            }
            return medication
        }

        fun getMedicationCount(): Long {
            return DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "medication")
        }

        /**
         * Searches the drug and notes columns separately and merges the results by docid, with
         * drug matches first. Each row then gets the same start-date handling as getMedications;
         * no question links are attached.
         */
        fun searchMedications(searchTerm: String): ArrayList<Medication> {
            val list = arrayListOf<Medication>()
            try {
                val drugResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from medication where drug match ?", arrayOf(searchTerm))
                val notesResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from medication where notes match ?", arrayOf(searchTerm))
                val timestampFmt1 = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
                val timestampFmt2 = SimpleDateFormat("MMM d, yyyy", Locale.US)
                val results = drugResults.union(notesResults).distinctBy { it[0] }
                for (fields in results) {
                    var started: Date? = null
                    if (!fields[6].isNullOrBlank()) {
                        try {
                            started = timestampFmt1.parse(fields[6])
                        } catch (ex: Exception) {
                            try {
                                started = timestampFmt2.parse(fields[6])
                            } catch (ex: Exception) {
                                Timber.e("Failed to parse medication timestamp using both known date formats (found value: ${fields[6]})")
                            }
                        }
                    }
                    list.add(Medication(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[3], fields[4], fields[5], started, fields[7], fields[8]))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to search medications: ${ex.message}")
            }
            return list
        }

        /**
         * Saves a medication and stores started exactly as the caller's string, so it must follow
         * one of the two patterns the loaders try or started will read back as null. Returns the
         * new docid on insert and null on update. Exceptions are not caught here.
         */
        fun insertOrUpdateMedication(id: Int?, drug: String?, photo: String?, dosage: String?, frequency: String?, person: String?, started: String?, notes: String?, questionId: Int?, symptoms: String?): Int? {
            val values = ContentValues()
            values.put("drug", drug)
            values.put("photo", photo)
            values.put("dosage", dosage)
            values.put("frequency", frequency)
            values.put("person", person)
            values.put("started", started)
            values.put("notes", notes)
            values.put("symptoms", symptoms)
            val docId = insertOrUpdate(id, "medication", values)
            // After an update docId is null and the given id is used instead, so the link rebuild
            // below targets the right medication either way, while the return value is still
            // docId.
            val id = docId ?: id
            // establish an association with a question, if any
            if (id != null) {
                // Both link directions are cleared before an optional new pair is written, so
                // passing a null questionId removes any existing link.
                CancerNetApp.getDBWrapper().executeDelete("medicationToQuestion", "medicationid = ?", arrayOf(id.toString()))
                CancerNetApp.getDBWrapper().executeDelete("questionToMedication", "medicationid = ?", arrayOf(id.toString()))
                if (questionId != null) {
                    val medicationToQuestionValues = ContentValues()
                    medicationToQuestionValues.put("questionid", questionId)
                    medicationToQuestionValues.put("medicationid", id)
                    insertOrUpdate(null, "medicationToQuestion", medicationToQuestionValues)
                    insertOrUpdate(null, "questionToMedication", medicationToQuestionValues)
                }
            }
            return docId
        }

        /**
         * Removes the medications, their log entries and both link directions as separate IN
         * statements on the same ids. Rows in medicationReminder are not deleted here.
         */
        fun deleteMedications(ids: List<Int>) {
            if (ids.isEmpty())
                return
            try {
                CancerNetApp.getDBWrapper().executeDelete("medication", "docid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
                CancerNetApp.getDBWrapper().executeDelete("medicationLog", "medicationid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
                CancerNetApp.getDBWrapper().executeDelete("medicationToQuestion", "medicationid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
                CancerNetApp.getDBWrapper().executeDelete("questionToMedication", "medicationid in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
            } catch (ex: Exception) {
                Timber.e("Failed to delete medications: ${ex.message}")
            }
        }

        /**
         * Reads id, medication id and an epoch-millisecond time by position; returns null when no
         * row matches or on error.
         */
        fun getMedicationLogEntry(entryId: Int): MedicationLogEntry? {
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from medicationLog WHERE id = ?", arrayOf(entryId.toString()))
                if (results.isEmpty())
                    return null
                val fields = results[0]
                return MedicationLogEntry(fields[0]!!.toInt(), fields[1]!!.toInt(), Date(fields[2]!!.toLong()))
            } catch (ex: Exception) {
                Timber.e("Failed to load medication log entry: ${ex.message}")
            }
            return null
        }

        /**
         * Returns entries newest first, either for one medication or, when medicationId is null,
         * for all of them.
         */
        fun getMedicationLogEntries(medicationId: Int? = null): List<MedicationLogEntry> {
            val medicationLogEntries = arrayListOf<MedicationLogEntry>()
            try {
                val results = if (medicationId != null) CancerNetApp.getDBWrapper().getQueryResults("select * from medicationLog where medicationId = ? order by dateAndTime desc", arrayOf(medicationId.toString())) else CancerNetApp.getDBWrapper().getQueryResults("select * from medicationLog order by dateAndTime desc")
                for (fields in results) {
                    medicationLogEntries.add(MedicationLogEntry(fields[0]!!.toInt(), fields[1]!!.toInt(), Date(fields[2]!!.toLong())))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load medication log entries: ${ex.message}")
            }
            return medicationLogEntries
        }

        /**
         * Loads every log entry only to collect medication ids, then fetches those medications.
         * The empty check is needed because getMedications treats an empty id list as "all
         * medications", so without it an empty log would return every medication. distinct keeps
         * each id once in the IN clause: entries for medications 2, 2 and 5 bind (?,?) with 2 and
         * 5.
         */
        fun getMedicationsThatHaveLogEntries(): List<Medication> {
            val medicationEntries = getMedicationLogEntries()
            if (medicationEntries.isNullOrEmpty())
                return arrayListOf()
            val medicationIds = medicationEntries.map { it.medicationId }
            return getMedications(medicationIds.distinct())
        }

        /**
         * Stores the time as epoch milliseconds; the id from an insert is not returned.
         */
        fun insertOrUpdateMedicationLogEntry(id: Int?, medicationId: Int, dateAndTime: Date) {
            val values = ContentValues()
            values.put("medicationId", medicationId)
            values.put("dateAndTime", dateAndTime.time)
            insertOrUpdate(id, "medicationLog", values)
        }

        fun deleteMedicationLogEntry(id: Int) {
            CancerNetApp.getDBWrapper().executeDelete("medicationLog", "id = ?", arrayOf(id.toString()))
        }

        /**
         * Reads id, medication id, an epoch-millisecond time and the 1-or-0 repeat flag by
         * position; returns null when no row matches or on error.
         */
        fun getMedicationReminder(reminderId: Int): MedicationReminder? {
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from medicationReminder WHERE id = ?", arrayOf(reminderId.toString()))
                if (results.isEmpty())
                    return null
                val fields = results[0]
                return MedicationReminder(fields[0]!!.toInt(), fields[1]!!.toInt(), Date(fields[2]!!.toLong()), repeatDaily = fields[3]!!.toInt() == 1)
            } catch (ex: Exception) {
                Timber.e("Failed to load medication reminder: ${ex.message}")
            }
            return null
        }

        /**
         * Uses the same ordering as symptom reminders, repeating ones first and then earliest
         * time, optionally limited to one medication.
         */
        fun getMedicationReminders(medicationId: Int? = null): List<MedicationReminder> {
            val medicationReminders = arrayListOf<MedicationReminder>()
            try {
                val results = if (medicationId != null) CancerNetApp.getDBWrapper().getQueryResults("select * from medicationReminder where medicationId = ? order by repeatDaily desc, dateAndTime asc", arrayOf(medicationId.toString())) else CancerNetApp.getDBWrapper().getQueryResults("select * from medicationReminder order by repeatDaily desc, dateAndTime asc")
                if (results.isEmpty())
                    return medicationReminders
                for (fields in results) {
                    medicationReminders.add(MedicationReminder(fields[0]!!.toInt(), fields[1]!!.toInt(), Date(fields[2]!!.toLong()), fields[3]!!.toInt() == 1))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load medication reminders: ${ex.message}")
            }
            return medicationReminders
        }

        /**
         * Returns the ids of reminders whose medication is in the given list. Errors are logged
         * and give an empty or partial list.
         */
        fun getMedicationReminderIdsForMedications(medicationIds: List<Int>): List<Int> {
            val medicationReminderIds = arrayListOf<Int>()
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select id from medicationReminder where medicationId in ${placeholders(medicationIds)}", medicationIds.map { "$it" }.toTypedArray())
                if (results.isEmpty())
                    return medicationReminderIds
                for (fields in results) {
                    medicationReminderIds.add(fields[0]!!.toInt())
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load medication reminder IDs: ${ex.message}")
            }
            return medicationReminderIds
        }

        fun getMedicationReminderCount(): Long {
            return DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "medicationReminder")
        }

        /**
         * Writes the medication id, the time as epoch milliseconds and the repeat flag. Returns
         * the new id on insert and null on update; errors are not caught.
         */
        fun insertOrUpdateMedicationReminder(id: Int?, medicationId: Int, dateAndTime: Date, repeatDaily: Boolean): Int? {
            val values = ContentValues()
            values.put("medicationId", medicationId)
            values.put("dateAndTime", dateAndTime.time)
            values.put("repeatDaily", repeatDaily)
            return insertOrUpdate(id, "medicationReminder", values)
        }

        fun deleteMedicationReminder(id: Int) {
            CancerNetApp.getDBWrapper().executeDelete("medicationReminder", "id = ?", arrayOf(id.toString()))
        }

        /**
         * Returns the set of medication ids that have at least one reminder; map is used only to
         * fill the set.
         */
        fun getMedicationIdsThatHaveReminders(): HashSet<Int> {
            val medicationIds = hashSetOf<Int>()
            try {
                CancerNetApp.getDBWrapper().getQueryResults("select distinct medicationId from medicationReminder").map {
                    medicationIds.add(it[0]!!.toInt())
                }
            } catch (ex: Exception) {
                Timber.e("Failed to look up medications with active reminders: ${ex.message}")
            }
            return medicationIds
        }

        /**
         * Loads all providers when ids is null or empty, otherwise those ids from the person
         * table. Every value after the id may be null, and the nine values go to Provider by
         * position.
         */
        fun getProviders(ids: List<Int>? = null): List<Provider> {
            val providers = arrayListOf<Provider>()
            try {
                val results = if (ids != null && ids.isNotEmpty()) CancerNetApp.getDBWrapper().getQueryResults("select * from person where id in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray()) else CancerNetApp.getDBWrapper().getQueryResults("select * from person")
                for (fields in results) {
                    providers.add(
                        Provider(
                            fields[0]!!.toInt(),
                            fields[1],
                            fields[2],
                            fields[3],
                            fields[4],
                            fields[5],
                            fields[6],
                            fields[7],
                            fields[8]))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load providers: ${ex.message}")
            }
            return providers
        }

        fun getProvider(id: Int): Provider? {
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from person WHERE id = ?", arrayOf(id.toString()))
                if (results.isEmpty())
                    return null
                val fields = results[0]
                return Provider(fields[0]!!.toInt(), fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8])
            } catch (ex: Exception) {
                Timber.e("Failed to load provider: ${ex.message}")
            }
            return null
        }

        /**
         * Unlike the other count methods, a failure here is caught and gives 0.
         */
        fun getProviderCount(): Long {
            try {
                return DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "person")
            } catch (ex: Exception) {
                Timber.e("Failed to load number of provider records: ${ex.message}")
            }
            return 0L
        }

        /**
         * Saves a provider. Questions, medications and appointments store the provider as a name
         * string, so on update the old string is first rewritten in those rows. The string is
         * title, first and last name joined by single spaces through string templates, which write
         * a null part as the word null; deleteProvider builds it the same way, so the two match.
         * Returns the new id on insert and null on update.
         */
        fun insertOrUpdateProvider(id: Int?, title: String?, firstName: String?, lastName: String?, role: String?, phone: String?, email: String?, address: String?, notes: String?): Int? {
            // update related records that refer to the provider's prior name
            if (id != null) {
                // The prior record must be read before the write below, or the old name would be
                // lost. A new provider, or an id with no row, skips the renaming.
                val priorProvider = getProvider(id)
                if (priorProvider != null) {
                    val priorName = "${priorProvider.title} ${priorProvider.firstname} ${priorProvider.lastname}"
                    val updateValues = ContentValues()
                    updateValues.put("person", "$title $firstName $lastName")
                    // Rows are matched by exact equality with the old name, so a person string
                    // typed in any other form is not renamed.
                    CancerNetApp.getDBWrapper().executeUpdate("question", updateValues, "person = ?", arrayOf(priorName), SQLiteDatabase.CONFLICT_ABORT)
                    CancerNetApp.getDBWrapper().executeUpdate("medication", updateValues, "person = ?", arrayOf(priorName), SQLiteDatabase.CONFLICT_ABORT)
                    CancerNetApp.getDBWrapper().executeUpdate("appointment", updateValues, "person = ?", arrayOf(priorName), SQLiteDatabase.CONFLICT_ABORT)
                }
            }
            val values = ContentValues()
            values.put("title", title)
            values.put("firstname", firstName)
            values.put("lastname", lastName)
            values.put("role", role)
            values.put("phone", phone)
            values.put("email", email)
            values.put("address", address)
            values.put("notes", notes)
            return insertOrUpdate(id, "person", values)
        }

        /**
         * Deletes the provider row, then sets person to NULL in questions and medications that
         * named it; appointments keep the name. The steps share one try, so if the row delete
         * fails the references are left as they are.
         */
        fun deleteProvider(provider: Provider) {
            try {
                CancerNetApp.getDBWrapper().executeDelete("person", "id = ?", arrayOf(provider.id.toString()))
                // clear references in related records
                val name = "${provider.title} ${provider.firstname} ${provider.lastname}"
                val clearNameValues = ContentValues()
                clearNameValues.putNull("person")
                CancerNetApp.getDBWrapper().executeUpdate("question", clearNameValues, "person = ?", arrayOf(name), SQLiteDatabase.CONFLICT_ABORT)
                CancerNetApp.getDBWrapper().executeUpdate("medication", clearNameValues, "person = ?", arrayOf(name), SQLiteDatabase.CONFLICT_ABORT)
            } catch (ex: Exception) {
                Timber.e("Could not delete specified provider: ${ex.message}")
            }
        }

        /**
         * Loads the providers first because deleteProvider needs each one's name parts to clear
         * references; ids with no row are skipped.
         */
        fun deleteProviders(ids: List<Int>) {
            if (ids.isEmpty())
                return
            try {
                val providers = getProviders(ids)
                for (provider in providers) {
                    deleteProvider(provider)
                }
            } catch (ex: Exception) {
                Timber.e("Failed to delete specified providers: ${ex.message}")
            }
        }

        /**
         * Reads id, an epoch-millisecond time, an optional person id and four optional text values
         * by position; returns null when no row matches or on error.
         */
        fun getAppointment(id: Int): Appointment? {
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from appointment where id = ?", arrayOf(id.toString()))
                if (results.isEmpty())
                    return null
                val fields = results[0]
                return Appointment(fields[0]!!.toInt(), Date(fields[1]!!.toLong()), fields[2]?.toInt(), fields[3], fields[4], fields[5], fields[6])
            } catch (ex: Exception) {
                Timber.e("Failed to load appointment: ${ex.message}")
            }
            return null
        }

        /**
         * Splits appointments at the current time: true gives those at or after now, false those
         * before. The epoch-millisecond value goes into the SQL text as a number rather than a
         * bound argument.
         */
        private fun getAppointments(returnFutureAppointments: Boolean): List<Appointment> {
            val appointments = arrayListOf<Appointment>()
            val query = if (returnFutureAppointments) "select * from appointment where dateAndTime >= ${Date().time} order by dateAndTime" else "select * from appointment where dateAndTime < ${Date().time} order by dateAndTime"
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults(query)
                for (fields in results) {
                    appointments.add(
                        Appointment(
                            fields[0]!!.toInt(),
                            Date(fields[1]!!.toLong()),
                            fields[2]?.toInt(),
                            fields[3],
                            fields[4],
                            fields[5],
                            fields[6]))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load appointments: ${ex.message}")
            }
            // The query already orders by dateAndTime; sortedBy repeats that order in memory on
            // the parsed Date and returns a new list.
            return appointments.sortedBy { it.datetime }
        }

        fun getUpcomingAppointments(): List<Appointment> {
            return getAppointments(true)
        }

        fun getPastAppointments(): List<Appointment> {
            return getAppointments(false)
        }

        /**
         * Saves an appointment with its time in epoch milliseconds and stores both a person id and
         * a person name. The name is the string that insertOrUpdateProvider rewrites on rename.
         * Errors are logged and not returned.
         */
        fun insertOrUpdateAppointment(id: Int?, dateAndTime: Date, personId: Int?, personName: String?, phone: String?, address: String?, notes: String?) {
            try {
                val values = ContentValues()
                values.put("dateAndTime", dateAndTime.time)
                values.put("personId", personId)
                values.put("person", personName)
                values.put("phone", phone)
                values.put("address", address)
                values.put("notes", notes)
                insertOrUpdate(id, "appointment", values)
            } catch (ex: Exception) {
                Timber.e("Failed to insert or update appointment: ${ex.message}")
            }
        }

        fun deleteAppointments(ids: List<Int>) {
            if (ids.isEmpty())
                return
            try {
                CancerNetApp.getDBWrapper().executeDelete("appointment", "id in ${placeholders(ids)}", ids.map { "$it" }.toTypedArray())
            } catch (ex: Exception) {
                Timber.e("Failed to delete appointments: ${ex.message}")
            }
        }

        /**
         * Loads one report and returns null when no row matches or on error.
         */
        fun getHealthReport(id: Int): HealthReport? {
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from healthReport where id = ?", arrayOf(id.toString()))
                if (results.isEmpty())
                    return null
                val fields = results[0]
                // Values are read by position: name, optional description, range quantity, range
                // type, three 1-or-0 include flags, optional provider name, creation time in epoch
                // milliseconds, then optional reminder interval and start. The range type is
                // stored as its enum ordinal, so reordering or inserting constants in
                // HealthReport.RangeType changes the meaning of saved reports, and an ordinal past
                // the end throws. The last two use toIntOrNull and toLongOrNull, so a missing or
                // non-numeric value becomes null instead of failing.
                return HealthReport(fields[0]!!.toInt(),
                    fields[1]!!,
                    fields[2],
                    fields[3]!!.toInt(),
                    HealthReport.RangeType.values()[fields[4]!!.toInt()],
                    fields[5]!!.toInt() == 1,
                    fields[6]!!.toInt() == 1,
                    fields[7]!!.toInt() == 1,
                    fields[8],
                    Date(fields[9]!!.toLong()),
                    fields[10]?.toIntOrNull(),
                    fields[11]?.toLongOrNull()?.let { Date(it) })
            } catch (ex: Exception) {
                Timber.e("Failed to load health report: ${ex.message}")
            }
            return null
        }

        /**
         * Applies the same positional mapping as getHealthReport to every row and sorts by
         * creation time, oldest first. A row that fails to convert ends the loop, and the reports
         * read before it are still returned.
         */
        fun getHealthReports(): List<HealthReport> {
            val reports = arrayListOf<HealthReport>()
            try {
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from healthReport")
                for (fields in results) {
                    reports.add(HealthReport(
                        fields[0]!!.toInt(),
                        fields[1]!!,
                        fields[2],
                        fields[3]!!.toInt(),
                        HealthReport.RangeType.values()[fields[4]!!.toInt()],
                        fields[5]!!.toInt() == 1,
                        fields[6]!!.toInt() == 1,
                        fields[7]!!.toInt() == 1,
                        fields[8],
                        Date(fields[9]!!.toLong()),
                        fields[10]?.toIntOrNull(),
                        fields[11]?.toLongOrNull()?.let { Date(it) }
                    ))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load health reports: ${ex.message}")
            }
            return reports.sortedBy { it.createdOn }
        }

        /**
         * Writes every report field: the range type as its ordinal, booleans as 1 or 0, and dates
         * as epoch milliseconds, with reminderStart NULL when absent. Returns the new id after an
         * insert and null after an update or a logged failure.
         */
        fun insertOrUpdateHealthReport(id: Int?, name: String, description: String?, rangeQuantity: Int, rangeType: HealthReport.RangeType, includeSymptoms: Boolean, includeMedications: Boolean, includeQuestions: Boolean, providerName: String?, createdOn: Date, reminderIntervalDays: Int?, reminderStart: Date?): Int? {
            var docId: Int? = null
            try {
                val values = ContentValues()
                values.put("name", name)
                values.put("description", description)
                values.put("rangeQty", rangeQuantity)
                values.put("rangeType", rangeType.ordinal)
                values.put("includeSymptoms", includeSymptoms)
                values.put("includeMedications", includeMedications)
                values.put("includeQuestions", includeQuestions)
                values.put("providerName", providerName)
                values.put("createdOn", createdOn.time)
                values.put("reminderIntervalDays", reminderIntervalDays)
                values.put("reminderStart", reminderStart?.time)
                docId = insertOrUpdate(id, "healthReport", values)
            } catch (ex: Exception) {
                Timber.e("Failed to insert or update health report: ${ex.message}")
            }
            return docId
        }

        fun deleteHealthReport(id: Int) {
            try {
                CancerNetApp.getDBWrapper().executeDelete("healthReport", "id = ?", arrayOf(id.toString()))
            } catch (ex: Exception) {
                Timber.e("Failed to delete health report: ${ex.message}")
            }
        }

        /**
         * Loads news nodes of one type when filter is given, otherwise of types 40, 41 and 42.
         * They come back newest first and cut to maxItems: with the default 50 and 120 stored
         * items, the 50 latest are returned. filter is an Int written straight into the SQL text.
         * A row whose date fails to parse throws out of the loop, and only the rows read before it
         * are sorted and returned.
         */
        fun getNewsItems(filter: Int?, maxItems: Int = 50): List<NewsItem> {
            val list = arrayListOf<NewsItem>()
            try {
                val dateFormat = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
                val results = if (filter != null) CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node where nodeType = $filter") else CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node where nodeType in (40,41,42)")
                for (fields in results) {
                    // Indexes 3 and 6 are not read for news items; index 7 holds the published
                    // text in the shared date pattern.
                    list.add(NewsItem(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[4], fields[5]!!.toInt(), dateFormat.parse(fields[7]!!) ?: Date()))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load news items: ${ex.message}")
            }
            return list.sortedByDescending { it.datePublished }.take(maxItems)
        }

        /**
         * Replaces all stored news. Every node of types 40, 41 and 42 is deleted first, then each
         * item is inserted with no parent and its date in the shared text pattern. No transaction
         * is opened here, so a failure after the delete leaves only the items inserted before it.
         */
        fun saveNewsItems(items: List<NewsItem>) {
            try {
                val dateFormat = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
                CancerNetApp.getDBWrapper().executeDelete("node", "nodeType in (40,41,42)", null)
                for (item in items) {
                    val values = ContentValues()
                    values.put("name", item.name)
                    values.put("nodeType", item.nodeType)
                    values.put("description", item.description)
                    values.put("link", item.link)
                    values.putNull("parent")
                    values.put("published", dateFormat.format(item.datePublished))
                    insertOrUpdate(null, "node", values, SQLiteDatabase.CONFLICT_ABORT)
                }
            } catch (ex: Exception) {
                Timber.e("Failed to save news items: ${ex.message}")
            }
        }

        /**
         * Searches news titles and descriptions separately and keeps one row per docid, title hits
         * first. Results come back in that order, with no sorting or limit.
         */
        fun searchNewsItems(searchTerm: String): List<NewsItem> {
            var items = arrayListOf<NewsItem>()
            try {
                val dateFormat = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
                val titleResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node where nodeType in (40,41,42) and name match ?", arrayOf(searchTerm))
                val descriptionResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node where nodeType in (40,41,42) and description match ?", arrayOf(searchTerm))
                val results = titleResults.union(descriptionResults).distinctBy { it[0] }
                for (fields in results) {
                    items.add(NewsItem(fields[0]!!.toInt(), fields[1]!!, fields[2], fields[4], fields[5]!!.toInt(), dateFormat.parse(fields[7]!!) ?: Date()))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to search news items: ${ex.message}")
            }
            return items
        }

        /**
         * Reads the cancer type list, meaning nodes of type 4 with parent 5, which is what
         * saveCancerTypes writes. Each row becomes a CancerType from indexes 1 and 4, and both
         * must be non-null.
         */
        fun getCancerTypes(): List<CancerType> {
            val cancerTypes = arrayListOf<CancerType>()
            try {
                CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node where nodeType = 4 and parent = 5").map { cancerTypes.add(CancerType(it[1]!!, it[4]!!)) }
            } catch (ex: Exception) {
                Timber.e("Failed to load cancer types: ${ex.message}")
            }
            return cancerTypes
        }

        /**
         * Replaces that list: nodes of type 4 under parent 5 are deleted, and each type is
         * inserted with the same two values, so getCancerTypes reads back exactly these types.
         * Rows under other parents are not touched.
         */
        fun saveCancerTypes(types: List<CancerType>) {
            try {
                CancerNetApp.getDBWrapper().executeDelete("node", "nodeType = 4 and parent = 5", null)
                for (cancerType in types) {
                    val values = ContentValues()
                    values.put("name", cancerType.title)
                    values.put("link", cancerType.link)
                    values.put("parent", 5)
                    values.put("nodeType", 4)
                    insertOrUpdate(null, "node", values, SQLiteDatabase.CONFLICT_ABORT)
                }
            } catch (ex: Exception) {
                Timber.e("Failed to save cancer types items: ${ex.message}")
            }
        }

        /**
         * Full-text name search limited to the type-4, parent-5 rows.
         */
        fun searchCancerTypes(searchTerm: String): List<CancerType> {
            val cancerTypes = arrayListOf<CancerType>()
            try {
                CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node where nodeType = 4 and parent = 5 and name match ?", arrayOf(searchTerm)).map { cancerTypes.add(CancerType(it[1]!!, it[4]!!)) }
            } catch (ex: Exception) {
                Timber.e("Failed to load cancer types: ${ex.message}")
            }
            return cancerTypes
        }

        /**
         * Selected types are stored as nodes whose parent is the text of
         * R.string.info_types_of_cancer. The lookup depends on that resource giving the same text
         * every time, since a different value would not find the rows written before.
         */
        fun getSelectedCancerTypes(ctx: Context): List<CancerType> {
            val cancerTypes = arrayListOf<CancerType>()
            try {
                CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node WHERE parent = ?", arrayOf(ctx.getString(R.string.info_types_of_cancer))).map { cancerTypes.add(CancerType(it[1]!!, it[4]!!)) }
            } catch (ex: Exception) {
                Timber.e("Failed to load selected cancer types: ${ex.message}")
            }
            return cancerTypes
        }

        /**
         * Makes the stored selection match the given list in three steps: delete rows no longer
         * chosen, find which chosen names already exist, and insert only the rest. With A and B
         * stored and a new list of B and C, A is deleted, B is found and kept, and only C is
         * inserted. Returns true when all steps ran and false after a logged error.
         */
        fun selectCancerTypes(ctx: Context, cancerTypes: List<CancerType>): Boolean {
            try {
                // delete cancer types that have been deselected
                val newTypeNames = cancerTypes.map { it.title }
                if (newTypeNames.isEmpty())
                    // An empty selection deletes every node under the selection parent and every
                    // node of type 43, since placeholders cannot build an empty IN list.
                    CancerNetApp.getDBWrapper().executeDelete("node", "nodeType in (43) or parent = ?", arrayOf(ctx.getString(R.string.info_types_of_cancer)))
                else
                    CancerNetApp.getDBWrapper().executeDelete("node", "name not in ${placeholders(newTypeNames)} and parent = ?", newTypeNames.toTypedArray() + ctx.getString(R.string.info_types_of_cancer))
                // exclude types that are already in the table
                val newTypes = if (newTypeNames.isNotEmpty()) {
                    // The name values are bound first and the parent text last, because the ?
                    // marks of the IN list come before parent = ? in the clause. The delete above
                    // builds its arguments in the same order.
                    val results = CancerNetApp.getDBWrapper().getQueryResults("select distinct name from node WHERE name in ${placeholders(newTypeNames)} and parent = ?", newTypeNames.toTypedArray() + ctx.getString(R.string.info_types_of_cancer))
                    val existingTypes = results.map { it[0] }
                    cancerTypes.filter { !existingTypes.contains(it.title) }
                } else {
                    cancerTypes
                }
                // add any new cancer types
                for (newType in newTypes) {
                    val values = ContentValues()
                    values.put("name", newType.title)
                    values.put("link", newType.link)
                    // New rows get the resource text as parent and node type 4, the same shape
                    // getSelectedCancerTypes reads back.
                    values.put("parent", ctx.getString(R.string.info_types_of_cancer))
                    values.put("nodeType", 4)
                    CancerNetApp.getDBWrapper().executeInsert("node", values, SQLiteDatabase.CONFLICT_ABORT)
                }
                return true
            } catch (ex: Exception) {
                Timber.e("Failed to select cancer types: ${ex.message}")
            }
            return false
        }

        /**
         * Returns every node under a parent name in query order. It maps the docid, three text
         * values and the link, plus a node type that becomes null when it is not a number.
         */
        fun getArticles(parent: String): List<ContentNode> {
            val articles = arrayListOf<ContentNode>()
            try {
                CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node WHERE parent = ?", arrayOf(parent)).map { articles.add(ContentNode(it[0]!!.toInt(), it[1], it[2], it[3], link = it[4], nodeType = it[5]?.toIntOrNull())) }
            } catch (ex: Exception) {
                Timber.e("Failed to load cancer articles: ${ex.message}")
            }
            return articles
        }

        /**
         * Taking the first row of an empty result throws; the catch logs it and the method returns
         * null.
         */
        fun getArticle(id: Int): ContentNode? {
            try {
                val result = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node WHERE docid = ?", arrayOf(id.toString()))[0]
                return ContentNode(result[0]!!.toInt(), result[1], result[2], result[3], link = result[4], nodeType = result[5]?.toIntOrNull())
            } catch (ex: Exception) {
                Timber.e("Failed to load cancer articles: ${ex.message}")
            }
            return null
        }

        /**
         * Searches titles and descriptions of node types 3, 43 and 44, merged by docid with title
         * matches first.
         */
        fun searchArticles(searchTerm: String): List<ContentNode> {
            val list = arrayListOf<ContentNode>()
            try {
                val titleResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node WHERE nodeType in (3,43,44) and name match ?", arrayOf(searchTerm))
                val descriptionResults = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from node WHERE nodeType in (3,43,44) and description match ?", arrayOf(searchTerm))
                val results = titleResults.union(descriptionResults).distinctBy { it[0] }
                for (fields in results) {
                    list.add(ContentNode(fields[0]!!.toInt(), fields[1], fields[2], fields[3], link = fields[4], nodeType = fields[5]?.toIntOrNull()))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load cancer articles: ${ex.message}")
            }
            return list
        }

        /**
         * Stores a tree of content nodes by parent name. Rows under parent are deleted first. A
         * node with children is not stored itself; its name becomes the parent for its children,
         * handled by recursion, while each leaf is inserted under the current parent. For parent P
         * with nodes X (children Y and Z) and W: rows under P are removed, rows under X are
         * removed, Y and Z are inserted with parent X, and W with parent P.
         */
        fun insertArticleTree(parent: String, nodes: List<ContentNode>, articleType: Int) {
            CancerNetApp.getDBWrapper().executeDelete("node", "parent = ?", arrayOf(parent))
            for (article in nodes) {
                val nestedParent = article.name ?: ""
                if (!article.childNodes.isNullOrEmpty()) {
                    insertArticleTree(nestedParent, article.childNodes!!, articleType)
                } else {
                    insertArticle(parent, article, articleType)
                }
            }
        }

        /**
         * Inserts one node row under parent. A failure is logged and swallowed, so callers go on
         * with the next article.
         */
        private fun insertArticle(parent: String, article: ContentNode, nodeType: Int) {
            try {
                val values = ContentValues()
                values.put("name", article.name)
                values.put("description", article.description)
                values.put("heading", article.heading)
                values.put("link", article.link)
                values.put("parent", parent)
                values.put("nodeType", nodeType)
                CancerNetApp.getDBWrapper().executeInsert("node", values, SQLiteDatabase.CONFLICT_ABORT)
            } catch (ex: Exception) {
                Timber.e("Failed to insert article: ${ex.message}")
            }
        }

        /**
         * Replaces the single level of nodes under parent. insertArticle catches its own failures,
         * so false comes only from a failed delete.
         */
        fun insertArticles(parent: String, articles: List<ContentNode>, articleType: Int): Boolean {
            try {
                CancerNetApp.getDBWrapper().executeDelete("node", "parent = ?", arrayOf(parent))
                for (article in articles) {
                    insertArticle(parent, article, articleType)
                }
                return true
            } catch (ex: Exception) {
                Timber.e("Failed to insert articles: ${ex.message}")
            }
            return false
        }

        /**
         * Deletes every node whose parent is one of the given names. An empty list does nothing
         * and still returns true.
         */
        fun deleteArticles(cancerTypes: List<String>): Boolean {
            try {
                if (cancerTypes.isNotEmpty()) {
                    CancerNetApp.getDBWrapper().executeDelete("node", "parent in ${placeholders(cancerTypes)}", cancerTypes.toTypedArray())
                }
                return true
            } catch (ex: Exception) {
                Timber.e("Failed to delete existing cancer type articles: ${ex.message}")
            }
            return false
        }

        /**
         * True when at least one node has this parent name; false when none do or the count fails.
         */
        fun hasArticles(cancerType: String): Boolean {
            try {
                return (DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "node", "parent = ?", arrayOf(cancerType)) > 0)
            } catch (ex: Exception) {
                Timber.e("Failed to search for existing data for cancer type $cancerType: ${ex.message}")
            }
            return false
        }

        /**
         * Loads only bookmarks with isActive 1. A null label at index 5 becomes empty text, and
         * index 7 counts as true only when it parses to exactly 1.
         */
        fun getBookmarks(): List<Bookmark> {
            val bookmarks = arrayListOf<Bookmark>()
            try {
                val bookmarkResults = CancerNetApp.getDBWrapper().getQueryResults("select * from bookmark WHERE isActive = 1")
                for (fields in bookmarkResults) {
                    bookmarks.add(Bookmark(fields[0]!!.toInt(), fields[1]!!.toInt(), fields[2]?.toIntOrNull(), fields[3], fields[4], fields[5] ?: "", fields[6], fields[7]?.toIntOrNull().let { it != null && it == 1 }))
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load bookmarks: ${ex.message}")
            }
            return bookmarks
        }

        /**
         * Finds a bookmark of the given type by one identifier, chosen in this order: itemId when
         * present, otherwise a non-blank textIdentifier, otherwise a non-blank url. Only that
         * first identifier is used, so passing an itemId ignores the others. Inactive bookmarks
         * are returned too, unlike in getBookmarks, and the first matching row wins.
         */
        fun getBookmark(type: Int, itemId: Int?, textIdentifier: String?, url: String?): Bookmark? {
            try {
                var query = "type = ?"
                var value: String? = null
                when {
                    itemId != null -> { query = "type = ? and itemId = ?"; value = itemId.toString() }
                    !textIdentifier.isNullOrBlank() -> { query = "type = ? and textIdentifier = ?"; value = textIdentifier.toString() }
                    !url.isNullOrBlank() -> { query = "type = ? and url = ?"; value = url.toString() }
                }
                val results = CancerNetApp.getDBWrapper().getQueryResults("select * from bookmark WHERE $query", arrayOf(type.toString(), value) as Array<String>)
                if (results.isEmpty())
                    return null
                val fields = results[0]
                return Bookmark(fields[0]!!.toInt(), fields[1]!!.toInt(), fields[2]?.toIntOrNull(), fields[3], fields[4], fields[5] ?: "", fields[6], fields[7]?.toIntOrNull().let { it != null && it == 1 })
            } catch (ex: Exception) {
                Timber.e("Failed to load question name: ${ex.message}")
            }
            return null
        }

        /**
         * Writes a bookmark, storing NULL for an absent itemId and for a blank textIdentifier or
         * url, so an update clears identifiers the caller no longer sets. isActive is written as
         * the string "1" or "0". Errors are not caught.
         */
        fun insertOrUpdateBookmark(id: Int?, type: Int, itemId: Int?, textIdentifier: String?, url: String?, label: String, description: String?, isActive: Boolean) {
            val values = ContentValues()
            values.put("type", type)
            if (itemId != null)
                values.put("itemId", itemId)
            else
                values.putNull("itemId")
            if (!textIdentifier.isNullOrBlank())
                values.put("textIdentifier", textIdentifier)
            else
                values.putNull("textIdentifier")
            if (!url.isNullOrBlank())
                values.put("url", url)
            else
                values.putNull("url")
            values.put("label", label)
            values.put("description", description)
            values.put("isActive", if (isActive) "1" else "0")
            insertOrUpdate(id, "bookmark", values, SQLiteDatabase.CONFLICT_ABORT)
        }

        /**
         * Saves each bookmark in turn: one with an id updates that row, and one without is
         * inserted.
         */
        fun insertOrUpdateBookmarks(bookmarks: List<Bookmark>) {
            for (bookmark in bookmarks) {
                insertOrUpdateBookmark(bookmark.id, bookmark.type, bookmark.itemId, bookmark.textIdentifier, bookmark.url, bookmark.label, bookmark.description, bookmark.isActive)
            }
        }

        /**
         * Central write. With an id it updates the row whose key equals that id and returns null;
         * without one it inserts and returns the new row id as an Int. Callers that need the id
         * after an update must keep their own, as insertOrUpdateQuestion and
         * insertOrUpdateMedication do with ?: id.
         */
        private fun insertOrUpdate(id: Int?, table: String, values: ContentValues, conflictAlgorithm: Int = SQLiteDatabase.CONFLICT_ABORT): Int? {
            // The tables listed here are keyed by docid and all others by id. A new docid-keyed
            // table has to be added to this list, or its updates will filter on id instead.
            val primaryKey = if (arrayOf("symptoms", "question", "medication", "node").contains(table)) "docid" else "id"
            var docId: Int? = null
            // update the existing database record or insert a new record
            if (id != null)
                CancerNetApp.getDBWrapper().executeUpdate(table, values, "$primaryKey = ?", arrayOf(id.toString()), conflictAlgorithm)
            else
                docId = CancerNetApp.getDBWrapper().executeInsert(table, values, conflictAlgorithm).toInt()
            return docId
        }

        /**
         * Builds a parenthesised list of bound-parameter marks, one per item, for IN clauses:
         * three items give (?,?,?). The items themselves never go into the SQL; callers pass them
         * separately as string arguments in the same order. Null or empty input returns null, and
         * callers that may get an empty list return early before calling it.
         */
        private fun placeholders(items: Collection<Any?>?): String? {
            if (items.isNullOrEmpty())
                return null
            return "(${Array(items.size, { "?" }).joinToString(",")})"
        }
    }
}
