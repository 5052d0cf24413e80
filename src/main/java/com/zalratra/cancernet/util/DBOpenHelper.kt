/*
 * Creates and migrates the app's SQLite schema through one numbered step per schema version. A new
 * database replays every step from 1 to SCHEMA_VERSION, while an upgrade replays only the steps
 * above the stored version, so both paths end with the same tables. performSchemaChanges runs each
 * step through runQuery, and a failing step is logged rather than thrown. Step order matters: step
 * 3 turns the symptoms, question, medication and node tables into FTS4 tables, and step 4 depends
 * on that when it reads docid from medication.
 */
package com.zalratra.cancernet.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import timber.log.Timber

/**
 * File name the helper opens; a different name makes the platform create a separate, empty
 * database.
 */
private const val DATABASE_NAME = "CancerNetDB"
/**
 * Raising this needs a matching branch in performSchemaChanges, because onCreate and onUpgrade
 * walk every number up to it and an unknown number falls into the empty else branch.
 */
private const val SCHEMA_VERSION = 6

class DBOpenHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, SCHEMA_VERSION) {

	/**
	 * Later steps alter tables made by earlier ones, so steps must run in ascending order.
	 */
	override fun onCreate(db: SQLiteDatabase) {
		// Invoke all schema changes starting from version 1
		(1..SCHEMA_VERSION).forEach { version ->
			performSchemaChanges(db, version)
		}
	}

	/**
	 * Only logs the request; no step is undone, so the tables stay as the newer schema left them.
	 */
	override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		Timber.e("Database downgrade requested from schema version $oldVersion to $newVersion")
	}

	/**
	 * Example: oldVersion 4 and newVersion 6 run steps 5 and 6; equal versions give an empty range
	 * and run nothing.
	 */
	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		Timber.i("Upgrading database from schema version $oldVersion to $newVersion")
		// Invoke all required schema changes sequentially starting from the next version up to the target version
		((oldVersion+1)..newVersion).forEach { version ->
			performSchemaChanges(db, version)
		}
	}

	/**
	 * Applies exactly one numbered step; its statements run in order, and the first exception
	 * skips the rest of that step.
	 */
	private fun performSchemaChanges(db: SQLiteDatabase, schemaVersion: Int) {
		Timber.i("Performing database schema changes from version $schemaVersion")
		try {
			when (schemaVersion) {
				1 -> {
					val sql = "create table if not exists userSettings (id integer primary key, settingName text, settingValue text);" +
							"create table if not exists node (id integer primary key, name text, nodeType integer, description text, link text, cancerNetLink text, onImage text, offImage text, color text, bold integer, hasChildrenLinks integer, backGroundColor text, forwardLink text,selected integer, customImage text, parent text, published text);" +
							"create table if not exists person (id integer primary key, title text, firstname text, lastname text);" +
							"create table if not exists question (id integer primary key, question text, answer text, voice text, person text);" +
							"create table if not exists medication (id integer primary key, drug text, photo text, dosage text, frequency text, person text,started text, notes text);" +
							"create table if not exists symptoms (id integer primary key, symptom text, severity integer, dateAndTime text, notes text);" +
							"create table if not exists symptomtypes (id integer primary key, symptomtype text);"
					// execSQL runs one statement per call, so the script is cut at each semicolon;
					// because the text ends with ';', "a;b;" splits into [a, b, ""], and
					// dropLastWhile removes the blank last piece.
					sql.split(";").dropLastWhile { it.isBlank() }.forEach { runQuery(db, it) }
				}
				2 -> {
					val sql = "DROP TABLE IF EXISTS medicationToQuestion;" +
							"CREATE TABLE IF NOT EXISTS medicationToQuestion (" +
							"  medicationid integer," +
							"  questionid integer" +
							");" +
							"DROP TABLE IF EXISTS questionToMedication;" +
							"CREATE TABLE IF NOT EXISTS questionToMedication (" +
							"  questionid integer," +
							"  medicationid integer" +
							");" +
							"DROP TABLE IF EXISTS questionToSymptom;" +
							"CREATE TABLE IF NOT EXISTS questionToSymptom (" +
							"  questionid integer," +
							"  symptom text" +
							");" +
							"DROP TABLE IF EXISTS symptomToQuestion;" +
							"CREATE TABLE IF NOT EXISTS symptomToQuestion (" +
							"  symptom text," +
							" questionid integer" +
							");"
					// Same split as step 1; each link table is dropped before it is created, so
					// the table starts empty if this step runs again.
					sql.split(";").dropLastWhile { it.isBlank() }.forEach { runQuery(db, it) }
				}
				3 -> {
					// Transitioning the tables to FTS [Full Text Search] tables.
					runQuery(db, "CREATE VIRTUAL TABLE symptoms_fts USING fts4(symptom, severity, dateAndTime, notes)")
					runQuery(db, "CREATE VIRTUAL TABLE question_fts USING fts4(questionText, answer, voice, person, lastModified)")
					runQuery(db, "CREATE VIRTUAL TABLE medication_fts USING fts4(drug, photo, dosage, frequency, person, started, notes)")
					runQuery(db, "CREATE VIRTUAL TABLE node_fts USING fts4(name, description, heading, link, nodeType, parent, published)")

					// Copying data into the new FTS tables
					runQuery(db, "INSERT INTO symptoms_fts (docid, symptom, severity, dateAndTime, notes) SELECT id, symptom, severity, dateAndTime, notes FROM symptoms")
					// Each copy writes the old id into docid, so rows keep their ids; the question
					// column lands in questionText, and lastModified gets no value.
					runQuery(db, "INSERT INTO question_fts (docid, questionText, answer, voice, person) SELECT id,question, answer, voice, person FROM question")
					runQuery(db, "INSERT INTO medication_fts (docid, drug, photo, dosage, frequency, person, started, notes) SELECT id, drug, photo, dosage, frequency, person, started, notes FROM medication")
					// node_fts gains a heading column that this copy leaves empty, and only the
					// listed node columns are carried over.
					runQuery(db, "INSERT INTO node_fts (docid, name, nodeType, description, link, parent, published) SELECT id, name, nodeType, description, link, parent, published FROM node")

					// Removing old tables and renaming FTS tables to previous ones
					runQuery(db, "DROP TABLE symptoms")
					// Each old table is dropped before its FTS copy takes the name, because a
					// rename to a name that is still in use fails.
					runQuery(db, "ALTER TABLE symptoms_fts RENAME TO symptoms")
					runQuery(db, "DROP TABLE question")
					runQuery(db, "ALTER TABLE question_fts RENAME TO question")
					runQuery(db, "DROP TABLE medication")
					runQuery(db, "ALTER TABLE medication_fts RENAME TO medication")
					runQuery(db, "DROP TABLE node")
					runQuery(db, "ALTER TABLE node_fts RENAME TO node")
				}
				4 -> {
					// Contact details on the person table
					runQuery(db, "ALTER TABLE person ADD COLUMN role text")
					runQuery(db, "ALTER TABLE person ADD COLUMN phone text")
					runQuery(db, "ALTER TABLE person ADD COLUMN email text")
					runQuery(db, "ALTER TABLE person ADD COLUMN address text")
					runQuery(db, "ALTER TABLE person ADD COLUMN notes text")
					// Appointments table
					runQuery(db, "CREATE TABLE IF NOT EXISTS appointment (id integer primary key, dateAndTime integer, personId integer, person text, phone text, address text, notes text)")
					// Recreate the medication FTS table with a symptoms column
					runQuery(db, "CREATE VIRTUAL TABLE medication_fts USING fts4(drug, photo, dosage, frequency, person, started, notes, symptoms)")
					// After step 3, medication is an FTS table whose ids are stored in docid, so
					// docid is copied across; the new symptoms column starts empty.
					runQuery(db, "INSERT INTO medication_fts (docid, drug, photo, dosage, frequency, person, started, notes) SELECT docid, drug, photo, dosage, frequency, person, started, notes FROM medication")
					runQuery(db, "DROP TABLE medication")
					runQuery(db, "ALTER TABLE medication_fts RENAME TO medication")
					// Medication reminders (logging and scheduling)
					runQuery(db, "CREATE TABLE IF NOT EXISTS medicationLog (id integer primary key, medicationId integer, dateAndTime integer)")
					runQuery(db, "CREATE TABLE IF NOT EXISTS medicationReminder (id integer primary key, medicationId integer, dateAndTime integer, repeatDaily integer)")
				}
				5 -> {
					// Health report table and reminder
					runQuery(db, "CREATE TABLE IF NOT EXISTS healthReport (id integer primary key, name text, description text, rangeQty integer, rangeType integer, includeSymptoms integer, includeMedications integer, includeQuestions integer, providerName text, createdOn integer, reminderIntervalDays integer, reminderStart integer)")
					// Symptom reminder table
					runQuery(db, "CREATE TABLE IF NOT EXISTS symptomReminder (id integer primary key, dateAndTime integer, repeatDaily integer)")
				}
				6 -> {
					// Bookmark table
					runQuery(db, "CREATE TABLE IF NOT EXISTS bookmark (id integer primary key, type integer, itemId integer, textIdentifier text, url text, label text, description text, isActive integer)")
				}
				else -> {
				}
			}
		} catch (e: Exception) {
			// Failures are only logged, so later schema versions are still attempted
			Timber.e(e, "Failed to prepare database schema changes from version $schemaVersion")
		}
	}

	/**
	 * Every call in this class uses the default debug of false, so statements are not logged;
	 * exceptions from execSQL reach the catch in performSchemaChanges.
	 */
	private fun runQuery(db: SQLiteDatabase, sql: String, debug: Boolean = false) {
		if (debug) Timber.v("Executing SQL query: $sql")
		db.execSQL(sql)
	}
}
