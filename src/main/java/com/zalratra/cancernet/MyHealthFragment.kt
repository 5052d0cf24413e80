/*
 * Shows a health dashboard whose cards summarise symptoms, questions, medications, the medication
 * log, providers, upcoming appointments and health reports, plus banners for the next appointment
 * and the next medication reminder. On every resume, onResume builds the date formats, updateData
 * reloads all lists into fields from the database and DataHelper, and updateUI has each card
 * method read those fields and fill at most three rows or an empty message. Tapping a card opens
 * the matching list screen through openListView when it has data, or a create screen through
 * addItem when it has none. The options menu holds a lock item whose icon and target screen follow
 * a stored passcode flag. View access goes through binding, which is valid only between
 * onCreateView and onDestroyView.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.zalratra.cancernet.databinding.MyHealthBinding
import com.zalratra.cancernet.model.Appointment
import com.zalratra.cancernet.model.BaseFragment
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.model.MedicationLogEntry
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.model.Symptom
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showIf
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.withNavStructure
import com.squareup.picasso.Picasso
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Holds the results of the last load in list fields that updateData replaces as a whole and never
 * mutates. Every card method and click listener reads these fields instead of querying again,
 * except the symptom graph check and the reminder banner.
 */
class MyHealthFragment : BaseFragment() {

    /**
     * Assigned in onResume before any parsing or formatting. Reading either format before the
     * first onResume throws UninitializedPropertyAccessException.
     */
    private lateinit var serializedFormat: SimpleDateFormat
    private lateinit var displayFormat: DateFormat
    /**
     * Starts empty so that the any() checks in the card methods and listeners hold even before the
     * first load.
     */
    private var symptoms: List<Symptom> = ArrayList()
    private var questions: List<Question> = ArrayList()
    private var medications: List<Medication> = ArrayList()
    private var medicationLog: List<MedicationLogEntry> = ArrayList()
    private var providers: List<Provider> = ArrayList()
    private var futureAppointments: List<Appointment> = ArrayList()
    private var pastAppointments: List<Appointment> = ArrayList()
    private var healthReports: List<HealthReport> = ArrayList()
    /**
     * Kept from onCreateOptionsMenu so that updateMenu can refresh the lock icon from onResume. It
     * stays null until the menu has been created.
     */
    private var menu: Menu? = null

    private var _binding: MyHealthBinding? = null
    /**
     * Throws a NullPointerException when read before onCreateView or after onDestroyView, so every
     * update method must run only while the view exists.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never called and the lock item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The inflated view is not attached to the container here, because the fragment manager
        // adds the returned root itself.
        _binding = MyHealthBinding.inflate(inflater, container, false)

        binding.quickActionAddSymptom.setOnClickListener { addItem(Constants.ENTITY_SYMPTOM) }
        binding.quickActionAskQuestion.setOnClickListener { addItem(Constants.ENTITY_QUESTION) }
        binding.quickActionLogMedication.setOnClickListener {
            // Does nothing when the fragment is no longer attached to an activity.
            val act = activity ?: return@setOnClickListener
            startActivity(Intent(act, MedicationLogEditActivity::class.java))
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Both formats must exist before updateData() runs, because the symptom query parses
        // stored dates with serializedFormat. Locale.US keeps the month abbreviation and AM/PM
        // marker parseable whatever the device locale is. The stored pattern is month
        // abbreviation, day, year, a hyphen, then hour, minutes and marker.
        serializedFormat = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
        // Uses the device locale with SHORT date and SHORT time. Every row and banner formats its
        // dates with this.
        displayFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        // Order matters here: updateUI reads the fields that updateData fills. updateMenu does
        // nothing until the menu exists, and onCreateOptionsMenu calls it again once it does.
        updateData()
        updateUI()
        updateMenu()
    }

    private fun updateData() {
        // Column 0 is the docid and the rest are read by position, so the column order of the
        // symptoms table must match the Symptom constructor. Numbers that cannot be parsed become
        // 0, and a blank date becomes the current time. Non-blank dates must match the pattern of
        // serializedFormat. Sorting newest first makes the card show the three most recent
        // entries.
        symptoms = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from symptoms", null).map { r ->
            Symptom(
                    r[0]?.toIntOrNull() ?: 0,
                    r[1] ?: "",
                    r[2]?.toIntOrNull() ?: 0,
                    if (r[3].isNullOrBlank()) Date() else serializedFormat.parse(r[3]!!),
                    r[4]
            )
        }.sortedByDescending { it.dateAndTime }

        // Sorts by lastModified with the newest first, then by question text A to Z. compareValues
        // counts null as smaller than any value, so when sorting descending, questions with no
        // timestamp go last. For example, timestamps 200, null and 200 with texts "b", "c" and "a"
        // sort as "a", "b", "c".
        questions = CancerNetApp.getDBWrapper().getQueryResults("select docid, * from question").map { r ->
            Question(
                    r[0]?.toIntOrNull() ?: 0,
                    r[1] ?: "",
                    r[2],
                    r[3],
                    r[4],
                    r[5]?.toLongOrNull()
            )
        }.sortedWith(compareByDescending<Question> { it.lastModified }.thenBy { it.question })

        // Medications are sorted by start with the newest first, and log entries by time with the
        // newest first. Both the medication card and the log card take their first three rows from
        // these lists.
        medications = DataHelper.getMedications().sortedByDescending { it.started }
        medicationLog = DataHelper.getMedicationLogEntries().sortedByDescending { it.dateAndTime }

        // Hides the log action and the whole log card when no medication exists.
        // updateMedicationLogCard returns early in that same case.
        binding.quickActionLogMedication.showIf(medications.any())
        binding.medicationLog.container.showIf(medications.any())

        // Providers are sorted by last name, then first name, then role, with each later key only
        // breaking ties.
        providers = DataHelper.getProviders().sortedWith(compareBy({ it.lastname }, { it.firstname }, { it.role }))
        // Kept in the order DataHelper returns. updateUpcomingAppointment takes the first entry as
        // the next appointment, so this order decides which one the banner shows.
        futureAppointments = DataHelper.getUpcomingAppointments()
        pastAppointments = DataHelper.getPastAppointments()
        healthReports = DataHelper.getHealthReports()
    }

    /**
     * Each card method reads only the fields and its own views, so the order of these calls does
     * not change the result.
     */
    private fun updateUI() {
        updateUpcomingAppointment()
        updateUpcomingMedicationReminder()
        updateSymptomsCard()
        updateQuestionsCard()
        updateMedicationsCard()
        updateMedicationLogCard()
        updateProvidersCard()
        updateAppointmentsCard()
        updateHealthReportCard()
    }

    private fun updateUpcomingAppointment() {
        val nextAppointment = futureAppointments.firstOrNull()

        // With no future appointment the banner is hidden and keeps its old text and listener,
        // which are reset the next time it is shown.
        if (nextAppointment == null) {
            binding.upcomingAppointment.hide()
            return
        }

        binding.upcomingAppointment.show()

        binding.upcomingAppointmentDate.text = displayFormat.format(nextAppointment.datetime)
        binding.upcomingAppointmentProvider.text = nextAppointment.personName
        binding.upcomingAppointment.setOnClickListener { openListView(Constants.ENTITY_APPOINTMENT) }
    }

    private fun updateUpcomingMedicationReminder() {
        val now = Date()
        // Reminders are fetched on every refresh rather than from updateData. Only reminders
        // strictly later than now are kept, and the earliest of those wins. For example, with
        // reminders at 9:00 and 14:00 and the time now 10:00, the banner shows 14:00.
        val nextReminder = DataHelper.getMedicationReminders()
                .filter { it.dateAndTime > now }
                .minByOrNull { it.dateAndTime }

        if (nextReminder == null) {
            binding.upcomingMedicationReminder.hide()
            return
        }

        // If no medication matches the reminder, the banner is still shown, with an empty drug
        // name.
        val drug = DataHelper.getMedication(nextReminder.medicationId)?.drug ?: ""
        binding.upcomingMedicationReminder.show()

        binding.upcomingMedicationReminderName.text = drug
        binding.upcomingMedicationReminderTime.text = displayFormat.format(nextReminder.dateAndTime)
        binding.upcomingMedicationReminder.setOnClickListener { openListView(Constants.ENTITY_MEDICATION) }
    }

    private fun updateSymptomsCard() {
        binding.symptoms.header.setText(R.string.symptoms)

        // The header image loads only while the view is empty, so later resumes on the same view
        // skip it. A view rebuilt after onDestroyView loads it again.
        if (binding.symptoms.photo.drawable == null) {
            Picasso.get().load(R.drawable.header_symptoms).into(binding.symptoms.photo)
        }

        // All rows are hidden first so that none is left showing from an earlier refresh. For
        // example, if three symptoms drop to one, rows 2 and 3 become hidden again.
        binding.symptoms.item1.hide()
        binding.symptoms.item2.hide()
        binding.symptoms.item3.hide()

        if (!symptoms.any()) {
            binding.symptoms.empty.show()
            binding.symptoms.empty.text = getString(R.string.symptoms_empty)
        } else {
            binding.symptoms.empty.hide()

            // The counter runs through the whole list, but only values 1 to 3 map to a row, so
            // later entries are skipped without stopping the loop. With ten symptoms the card
            // shows the three newest.
            var i = 1
            symptoms.forEach {
                when (i) {
                    1 -> {
                        binding.symptoms.item1.show()
                        binding.symptoms.item1.text = formatSymptomLog(it.symptom, it.dateAndTime)
                    }
                    2 -> {
                        binding.symptoms.item2.show()
                        binding.symptoms.item2.text = formatSymptomLog(it.symptom, it.dateAndTime)
                    }
                    3 -> {
                        binding.symptoms.item3.show()
                        binding.symptoms.item3.text = formatSymptomLog(it.symptom, it.dateAndTime)
                    }
                }
                i++
            }
        }

        // The listener is set again on every refresh. At tap time it checks the field, so the
        // choice follows the last load.
        binding.symptoms.container.setOnClickListener {
            when {
                symptoms.any() -> openListView(Constants.ENTITY_SYMPTOM)
                else -> addItem(Constants.ENTITY_SYMPTOM)
            }

        }
    }

    private fun updateQuestionsCard() {
        binding.questions.header.setText(R.string.questions)

        if (binding.questions.photo.drawable == null) {
            Picasso.get().load(R.drawable.header_questions).into(binding.questions.photo)
        }

        binding.questions.item1.hide()
        binding.questions.item2.hide()
        binding.questions.item3.hide()

        if (questions.any()) {
            binding.questions.empty.hide()

            // Unanswered questions fill the rows first, and answered ones take whatever rows are
            // left, each group keeping the sort order from updateData. For example, 2 unanswered
            // and 5 answered questions give rows 1 and 2 unanswered and row 3 the first answered
            // one.
            val unanswered = questions.filter { !it.isAnswered }
            val answered = questions.filter { it.isAnswered }
            var i = 1

            for (q in unanswered) {
                when (i) {
                    1 -> {
                        binding.questions.item1.show()
                        binding.questions.item1.text = q.question
                    }
                    2 -> {
                        binding.questions.item2.show()
                        binding.questions.item2.text = q.question
                    }
                    3 -> {
                        binding.questions.item3.show()
                        binding.questions.item3.text = q.question
                    }
                }

                // The loop stops once three rows are filled. The counter carries into the answered
                // loop, so that loop starts at the next free row.
                i++
                if (i > 3) break
            }

            // If i is already 4, the first pass matches no row and the break ends the loop at
            // once.
            for (q in answered) {
                when (i) {
                    1 -> {
                        binding.questions.item1.show()
                        binding.questions.item1.text = q.question
                    }
                    2 -> {
                        binding.questions.item2.show()
                        binding.questions.item2.text = q.question
                    }
                    3 -> {
                        binding.questions.item3.show()
                        binding.questions.item3.text = q.question
                    }
                }

                i++
                if (i > 3) break
            }

        } else {
            binding.questions.empty.show()
            binding.questions.empty.text = getString(R.string.questions_empty)
        }

        binding.questions.container.setOnClickListener {
            when {
                questions.any() -> openListView(Constants.ENTITY_QUESTION)
                else -> addItem(Constants.ENTITY_QUESTION)
            }

        }
    }

    private fun updateMedicationsCard() {
        binding.medications.header.setText(R.string.medications)

        if (binding.medications.photo.drawable == null) {
            Picasso.get().load(R.drawable.header_medications).into(binding.medications.photo)
        }

        binding.medications.item1.hide()
        binding.medications.item2.hide()
        binding.medications.item3.hide()

        if (!medications.any()) {
            binding.medications.empty.show()
            binding.medications.empty.text = getString(R.string.medications_empty)
        } else {
            binding.medications.empty.hide()

            var i = 1
            medications.forEach {
                when (i) {
                    1 -> {
                        binding.medications.item1.show()
                        // The row text is whatever Medication.toString returns.
                        binding.medications.item1.text = it.toString()
                    }
                    2 -> {
                        binding.medications.item2.show()
                        binding.medications.item2.text = it.toString()
                    }
                    3 -> {
                        binding.medications.item3.show()
                        binding.medications.item3.text = it.toString()
                    }
                }
                i++
            }
        }

        binding.medications.container.setOnClickListener {
            when {
                medications.any() -> openListView(Constants.ENTITY_MEDICATION)
                else -> addItem(Constants.ENTITY_MEDICATION)
            }

        }
    }

    private fun updateMedicationLogCard() {
        // With no medications, updateData has hidden this card, so its header, rows and listener
        // are left as they were.
        if (!medications.any()) return

        binding.medicationLog.header.setText(R.string.medication_log_title)

        if (binding.medicationLog.photo.drawable == null) {
            Picasso.get().load(R.drawable.header_medicationlog).into(binding.medicationLog.photo)
        }

        binding.medicationLog.item1.hide()
        binding.medicationLog.item2.hide()
        binding.medicationLog.item3.hide()

        if (!medicationLog.any()) {
            binding.medicationLog.empty.show()
            binding.medicationLog.empty.text = getString(R.string.medication_log_empty)
        } else {
            binding.medicationLog.empty.hide()

            var i = 1
            medicationLog.forEach {
                when (i) {
                    1 -> {
                        binding.medicationLog.item1.show()
                        binding.medicationLog.item1.text = formatMedicationLog(it)
                    }
                    2 -> {
                        binding.medicationLog.item2.show()
                        binding.medicationLog.item2.text = formatMedicationLog(it)
                    }
                    3 -> {
                        binding.medicationLog.item3.show()
                        binding.medicationLog.item3.text = formatMedicationLog(it)
                    }
                }
                i++
            }
        }

        // This card has no create path; a tap always opens the log list, even when the log is
        // empty.
        binding.medicationLog.container.setOnClickListener {
            openMedicationLog()
        }
    }

    private fun updateProvidersCard() {
        binding.providers.header.setText(R.string.providers_title)

        if (binding.providers.photo.drawable == null) {
            Picasso.get().load(R.drawable.header_providers).into(binding.providers.photo)
        }

        binding.providers.item1.hide()
        binding.providers.item2.hide()
        binding.providers.item3.hide()

        if (!providers.any()) {
            binding.providers.empty.show()
            binding.providers.empty.text = getString(R.string.providers_empty)
        } else {
            binding.providers.empty.hide()

            var i = 1
            providers.forEach {
                when (i) {
                    1 -> {
                        binding.providers.item1.show()
                        binding.providers.item1.text = it.toString()
                    }
                    2 -> {
                        binding.providers.item2.show()
                        binding.providers.item2.text = it.toString()
                    }
                    3 -> {
                        binding.providers.item3.show()
                        binding.providers.item3.text = it.toString()
                    }
                }
                i++
            }
        }

        binding.providers.container.setOnClickListener {
            when {
                providers.any() -> openListView(Constants.ENTITY_PROVIDER)
                else -> addItem(Constants.ENTITY_PROVIDER)
            }

        }
    }

    private fun updateAppointmentsCard() {
        binding.appointments.header.setText(R.string.appointments_title)

        if (binding.appointments.photo.drawable == null) {
            Picasso.get().load(R.drawable.header_appointments).into(binding.appointments.photo)
        }

        binding.appointments.item1.hide()
        binding.appointments.item2.hide()
        binding.appointments.item3.hide()

        // Only future appointments fill the rows. Past ones affect only where a tap leads.
        if (!futureAppointments.any()) {
            binding.appointments.empty.show()
            binding.appointments.empty.text = getString(R.string.appointments_empty)
        } else {
            binding.appointments.empty.hide()

            var i = 1
            futureAppointments.forEach {
                when (i) {
                    1 -> {
                        binding.appointments.item1.show()
                        binding.appointments.item1.text = formatAppointment(it.datetime, it.personName)
                    }
                    2 -> {
                        binding.appointments.item2.show()
                        binding.appointments.item2.text = formatAppointment(it.datetime, it.personName)
                    }
                    3 -> {
                        binding.appointments.item3.show()
                        binding.appointments.item3.text = formatAppointment(it.datetime, it.personName)
                    }
                }
                i++
            }
        }

        binding.appointments.container.setOnClickListener {
            when {
                // The list opens if any appointment exists, past or future. With only past
                // appointments, the card shows its empty text, but a tap opens the list rather
                // than the edit screen.
                futureAppointments.any() || pastAppointments.any() -> openListView(Constants.ENTITY_APPOINTMENT)
                else -> addItem(Constants.ENTITY_APPOINTMENT)
            }

        }
    }

    private fun updateHealthReportCard() {
        binding.healthReport.header.setText(R.string.health_report_title)

        if (binding.healthReport.photo.drawable == null) {
            Picasso.get().load(R.drawable.header_healthreport).into(binding.healthReport.photo)
        }

        binding.healthReport.item1.hide()
        binding.healthReport.item2.hide()
        binding.healthReport.item3.hide()

        if (!healthReports.any()) {
            // The empty state uses the general card text string rather than a separate empty
            // string.
            binding.healthReport.empty.showText(getString(R.string.health_report_card_text))
        } else {
            binding.healthReport.empty.hide()

            var i = 1
            healthReports.forEach {
                when (i) {
                    1 -> {
                        binding.healthReport.item1.show()
                        binding.healthReport.item1.text = it.name
                    }
                    2 -> {
                        binding.healthReport.item2.show()
                        binding.healthReport.item2.text = it.name
                    }
                    3 -> {
                        binding.healthReport.item3.show()
                        binding.healthReport.item3.text = it.name
                    }
                }
                i++
            }
        }

        // With no reports, a tap opens the configure screen for a new report.
        binding.healthReport.container.setOnClickListener {
            when {
                healthReports.any() -> openListView(Constants.ENTITY_HEALTH_REPORT)
                else -> addItem(Constants.ENTITY_HEALTH_REPORT)
            }

        }
    }

    /**
     * entityId is one of the ENTITY_ ids in Constants. Any other id is logged and starts
     * nothing.
     */
    private fun addItem(entityId: Int) {
        // Without an activity nothing starts. Adding a symptom goes to the symptom type list
        // rather than straight to an edit screen.
        val act = activity ?: return

        var intent: Intent? = null

        when (entityId) {
            Constants.ENTITY_APPOINTMENT ->   intent = Intent(act, AppointmentEditActivity::class.java)
            Constants.ENTITY_PROVIDER ->   intent = Intent(act, PersonEditActivity::class.java)
            Constants.ENTITY_HEALTH_REPORT ->   intent = Intent(act, HealthReportConfigureActivity::class.java)
            Constants.ENTITY_MEDICATION ->   intent = Intent(act, MedicationEditActivity::class.java)
            Constants.ENTITY_QUESTION ->   intent = Intent(act, QuestionCreateActivity::class.java)
            Constants.ENTITY_SYMPTOM ->   intent = Intent(act, SymptomTypeListActivity::class.java)
            else -> Timber.e("Add operation not supported for this entity type: $entityId")
        }

        // Both the known entity ids and the navigation label are set only when an intent was
        // created.
        if (intent != null) {
            intent.withNavStructure(getString(R.string.nav_myhealth))
            startActivity(intent)
        }
    }

    private fun openListView(entityId: Int) {
        // There is no else branch here, so an unknown id leaves intent null and starts nothing
        // without logging, unlike addItem.
        val ctx = context ?: return

        var intent: Intent? = null

        when (entityId) {
            Constants.ENTITY_APPOINTMENT ->   intent = Intent(ctx, AppointmentListActivity::class.java)
            Constants.ENTITY_PROVIDER ->   intent = Intent(ctx, PersonListActivity::class.java)
            Constants.ENTITY_HEALTH_REPORT ->   intent = Intent(ctx, HealthReportListActivity::class.java)
            Constants.ENTITY_MEDICATION ->   intent = Intent(ctx, MedicationListActivity::class.java)
            Constants.ENTITY_QUESTION ->   intent = Intent(ctx, QuestionListActivity::class.java)
            Constants.ENTITY_SYMPTOM ->   intent =
                    if (DatabaseUtils.queryNumEntries(CancerNetApp.getDBWrapper().db, "symptoms") > 0)
                        Intent(ctx, SymptomLogGraphActivity::class.java)
                    else
                        Intent(ctx, SymptomLogListActivity::class.java)
        }

        if (intent != null) {
            intent.withNavStructure(getString(R.string.nav_myhealth))
            startActivity(intent)
        }
    }

    private fun openMedicationLog() {
        // Unlike the other card taps, this one does not check for a null context before starting
        // the activity.
        startActivity(Intent(context, MedicationLogListActivity::class.java).withNavStructure(getString(R.string.nav_myhealth)))
    }

    /**
     * Builds the text as display date, a hyphen, then the symptom. Any exception is logged, and an
     * empty string is returned, which leaves the row blank but visible.
     */
    private fun formatSymptomLog(symptom: String, dateTime: Date): String {
        return try {
            "${displayFormat.format(dateTime)} - $symptom"
        } catch (e: Exception) {
            Timber.e(e, "Failed to format symptom log entry")
            ""
        }
    }

    private fun formatMedicationLog(entry: MedicationLogEntry): String {
        return try {
            // The drug name is looked up by id in the loaded medications. An id with no match
            // gives an empty name, so the row reads as the date followed by " - ".
            val drug = medications.firstOrNull { medication -> medication.id == entry.medicationId }?.drug.orEmpty()

            "${displayFormat.format(entry.dateAndTime)} - $drug"
        } catch (e: Exception) {
            Timber.e(e, "Failed to format medication log entry")
            ""
        }

    }

    /**
     * Returns only the date when the provider is null or blank, otherwise the date, a comma and
     * the provider. For example, a blank provider gives just the date, and a provider "Lee" gives
     * the date followed by ", Lee". On failure it logs only the message and returns an empty
     * string.
     */
    private fun formatAppointment(datetime: Date, provider: String?): String {
        try {
            var s = "".plus(displayFormat.format(datetime))
            if (provider.isNullOrBlank()) return s
            return s.plus(", $provider")
        } catch (e: Exception) {
            Timber.e("Failed to format appointment: ${e.message}")
            return ""
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dashboard, menu)
        // Stored before updateMenu, which depends on it, so the lock icon is correct on the first
        // display too.
        this.menu = menu
        updateMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun updateMenu() {
        // Skipped until the menu exists and while the fragment is detached.
        if (menu == null || context == null) return

        // Reads the lockSet flag from the lock_data preferences on every call; a missing flag
        // counts as false and shows the open icon.
        if (CancerNetApp.instance.getSharedPreferences("lock_data", Context.MODE_PRIVATE).getBoolean("lockSet", false)) {
            menu !!.findItem(R.id.lock).setIcon(R.drawable.ic_action_lock_closed)
        } else {
            menu !!.findItem(R.id.lock).setIcon(R.drawable.ic_action_lock_open)
        }
    }

    /**
     * The lock item opens the modify screen when a passcode is set and the set screen when none
     * is, reading the same flag as updateMenu. Returning true marks the tap as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.lock -> {
            if (CancerNetApp.instance.getSharedPreferences("lock_data", Context.MODE_PRIVATE).getBoolean("lockSet", false)) {
                startActivity(Intent(context, PasscodeModifyActivity::class.java).withNavStructure(getString(R.string.nav_myhealth)))
            } else {
                startActivity(Intent(context, PasscodeSetActivity::class.java).withNavStructure(getString(R.string.nav_myhealth)))
            }
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view tree. Any later binding access
        // throws until onCreateView runs again.
        _binding = null
    }
}
