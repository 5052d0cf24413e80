/*
 * Shows one saved health report. onCreate loads the report named by the "reportId" extra, fetches
 * the included symptom log entries, medication log entries and provider questions into
 * healthReportItems, and wires up the sort spinner and the buttons. Each spinner selection calls
 * buildReportByType or buildReportByDate, and each of these clears and refills both the on-screen
 * TableLayout and exportSb, so the emailed text matches the layout last built. addHeaderTextView
 * and addEntryTextView create the cells, and the header helper also writes each section label into
 * exportSb. onResume reloads the report and redraws the reminder header, while edit, delete and
 * the reminder buttons hand off to other screens or dialogs.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.model.MedicationLogEntry
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.model.SymptomLogEntry
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Extensions.withNavStructure
import com.zalratra.cancernet.util.Tools

import java.text.DateFormat
import java.util.Date

import timber.log.Timber

/**
 * This screen shows the details of an existing health report by displaying a table of the
 * selected health data, plus all questions assigned to the specified provider. It also
 * lets the user email the report, as well as set recurring reminders for the report.
 */
class HealthReportViewActivity : BaseActivity() {

    /**
     * One row of the date-sorted view. col1 is the entry time and serves as the sort key, col2 is
     * the symptom name or drug, and col3 is the severity label or the dosage, which is empty when
     * a medication has none.
     */
    data class DateSortedEntry(
        val col1: Date,
        val col2: String,
        val col3: String
    )

    /**
     * Id read from the "reportId" extra, 0 when the extra is absent. It is reused for the reload
     * in onResume and for launching the reminder screen.
     */
    private var reportId = 0
    /**
     * Cached copy of the report, replaced in onResume whenever DataHelper returns a fresh one.
     */
    private lateinit var report: HealthReport
    private lateinit var dateRunValue: TextView
    private lateinit var dateRangeValue: TextView
    private lateinit var nameLabel: TextView
    private lateinit var nameValue: TextView
    private var firstLaunch = false

    private lateinit var uiHeaderReminders: FrameLayout
    private lateinit var uiHeaderNoReminders: RelativeLayout
    private lateinit var uiAddReminder: AppCompatButton
    private lateinit var uiEditReminders: AppCompatButton
    private lateinit var uiRemindersList: TextView

    private lateinit var spinner: Spinner
    private lateinit var spinnerAdapter: ArrayAdapter<String>
    private lateinit var table: TableLayout
    /**
     * Short date style of the default locale, used for the run date shown at the top and copied
     * into the export.
     */
    private var dateOnlyFormat: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    /**
     * Full date (weekday included) with a short time, used only for the reminder start in
     * displayReminders.
     */
    private var remindersDateTimeFormat: DateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)
    /**
     * Short date and time shown in the first column of every symptom or medication row.
     */
    private val itemDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
    private lateinit var email: Button
    private lateinit var edit: Button
    private lateinit var delete: Button

    /**
     * Fallback colours and dp counts. onCreate replaces the colours with resource colours and the
     * margins with pixel values before the spinner callback builds any row.
     */
    private var headerTextColor = Color.parseColor("#00447C")
    private var bodyTextColor = Color.BLACK
    private var headerTopMargin = 16
    private var headerBottomMargin = 8
    private var itemBottomMargin = 8

    /**
     * Keyed by health report data type: symptom log entries, medication log entries and questions.
     * A missing key means that section was not requested, so the builders skip it.
     */
    private val healthReportItems = HashMap<Int, List<Any>>()
    /**
     * Plain-text copy of the current table, rebuilt by each build method and sent as the email
     * body. Data rows are tab-separated columns ending in a newline, and question rows are a
     * single column.
     */
    private val exportSb = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.health_report_view)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        reportId = intent.getIntExtra("reportId", 0)
        // If no report matches the id, the screen closes at once, and returning here skips the
        // rest of setup.
        report = DataHelper.getHealthReport(reportId) ?: run {
            Timber.e("Report not found")
            finish()
            return
        }

        headerTextColor = ContextCompat.getColor(this, R.color.colorPrimary)
        bodyTextColor = ContextCompat.getColor(this, R.color.MaterialPrimaryTextColor)

        // Position 0 sorts by type and position 1 by date. The listener compares the chosen string
        // rather than the position.
        val sortByOptions = ArrayList<String>().apply {
            add(getString(R.string.health_report_view_sort_type))
            add(getString(R.string.health_report_view_sort_date))
        }

        spinner = findViewById(R.id.spinner)
        spinnerAdapter = ArrayAdapter(this, R.layout.filter_spinner_item, sortByOptions)
        spinnerAdapter.setDropDownViewResource(R.layout.filter_spinner_item)
        spinner.adapter = spinnerAdapter
        // Besides user picks, the spinner reports its initial selection once it is laid out, which
        // first fills the table by type. Any exception while building is logged rather than
        // propagated.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>, view: View?, position: Int, id: Long) {
                try {
                    val filter = sortByOptions[position]
                    if (filter == getString(R.string.health_report_view_sort_date)) {
                        buildReportByDate()
                    } else {
                        buildReportByType()
                    }
                } catch (ex: Exception) {
                    Timber.e("Failed to update selection: ${ex.message}")
                    ex.printStackTrace()
                }
            }
            override fun onNothingSelected(arg0: AdapterView<*>) { }
        }

        nameLabel = findViewById(R.id.nameLabel)
        nameValue = findViewById(R.id.nameValue)
        if (report.name.isNotBlank()) {
            nameLabel.show()
            nameValue.showText(report.name)
        } else {
            nameLabel.hide()
            nameValue.hide()
        }

        dateRunValue = findViewById(R.id.dateRunValue)
        // The run date is today at the moment the screen opens, not a stored value. Both build
        // methods copy this text into the export header.
        dateRunValue.text = dateOnlyFormat.format(Date())

        dateRangeValue = findViewById(R.id.dateRangeValue)
        dateRangeValue.text = report.getRangeString(this)

        table = findViewById(R.id.table)

        email = findViewById(R.id.email)
        email.setOnClickListener { email() }

        edit = findViewById(R.id.edit)
        edit.setOnClickListener { edit() }

        delete = findViewById(R.id.delete)
        delete.setOnClickListener { delete() }

        uiHeaderReminders = findViewById(R.id.headerRemindersSet)
        uiHeaderNoReminders = findViewById(R.id.headerNoReminders)
        uiAddReminder = findViewById(R.id.addReminder)
        uiEditReminders = findViewById(R.id.editReminders)
        uiRemindersList = findViewById(R.id.remindersList)
        // Both reminder buttons open the same reminder screen for this report id, and onResume
        // redraws the reminder header when the user comes back.
        uiAddReminder.setOnClickListener {
            val launch = Intent(this, HealthReportReminderActivity::class.java)
                .putExtra("reportId", reportId)
                .withNavStructure(getString(R.string.health_report_title), getString(R.string.nav_myhealth))
            startActivity(launch)
        }
        ViewCompat.setBackgroundTintList(
            uiAddReminder,
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        )
        uiEditReminders.setOnClickListener {
            val launch = Intent(this, HealthReportReminderActivity::class.java)
                .putExtra("reportId", reportId)
                .withNavStructure(getString(R.string.health_report_title), getString(R.string.nav_myhealth))
            startActivity(launch)
        }

        // Margins are given in dp and converted to pixels for the current display density, so the
        // spacing looks the same on any screen.
        headerTopMargin = Tools.convertDipsIntoPx(this, 16)
        headerBottomMargin = Tools.convertDipsIntoPx(this, 8)
        itemBottomMargin = Tools.convertDipsIntoPx(this, 8)

        // Symptoms and medications are kept only if dated on or after the report's start date, and
        // no upper bound is applied here. For example, with a start on the 1st, an entry from the
        // 3rd is kept and one from the last day of the previous month is dropped.
        val startDate = report.getStartDate()

        if (report.includeSymptoms) {
            val symptoms = DataHelper.getSymptomLogEntries(null)
            healthReportItems[Constants.HEALTH_REPORT_DATATYPE_SYMPTOMS] = symptoms.filter { it.dateTime >= startDate }
        }

        if (report.includeMedications) {
            val medications = DataHelper.getMedicationLogEntries()
            healthReportItems[Constants.HEALTH_REPORT_DATATYPE_MEDICATIONS] = medications.filter { it.dateAndTime >= startDate }
        }

        if (report.includeQuestions) {
            // Questions are loaded only when a provider is named. Otherwise the questions key stays
            // absent and no questions section appears.
            if (!report.providerName.isNullOrBlank()) {
                val questions = DataHelper.getQuestionsForHealthReport(report.providerName)
                healthReportItems[Constants.HEALTH_REPORT_DATATYPE_QUESTIONS] = questions
            }
        }
    }

    override fun onResume() {

        super.onResume()

        // The report is read again when firstLaunch is false, so reminder changes made on the
        // reminder screen appear here. A null lookup keeps the cached copy.
        if (firstLaunch) {
            firstLaunch = false
        } else {
            DataHelper.getHealthReport(reportId)?.let {
                report = it
            }
        }

        displayReminders()
    }

    /**
     * Rebuilds the table and the export grouped by kind. It writes the report name (if any), the
     * run date and the range, then symptom rows, medication rows and question rows, each group
     * sorted by time and led by a header row. A group whose key is absent or whose list is empty
     * gets no header.
     */
    fun buildReportByType() {

        // Clear the table view
        table.removeAllViews()
        // The table and the export are cleared together, so switching the sort order does not
        // append a second copy of the report to the email text.
        exportSb.clear()

        if (report.name.isNotBlank()) {
            exportSb.append(getString(R.string.health_report_view_name)).append(" ")
                .append(report.name).append("\n")
        }

        exportSb.append(getString(R.string.date)).append(" ")
            .append(dateRunValue.text).append("\n")

        exportSb.append(getString(R.string.health_report_view_date_range)).append(" ")
            .append(report.getRangeString(this)).append("\n")

        var row: TableRow

        // Add symptoms first
        val symptoms = healthReportItems[Constants.HEALTH_REPORT_DATATYPE_SYMPTOMS]?.filterIsInstance<SymptomLogEntry>()
        // filterIsInstance recovers the typed list from the List<Any> map value. A missing key
        // yields null, which skips the whole section.
        if (!symptoms.isNullOrEmpty()) {

            row = TableRow(this)
            row.layoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            addHeaderTextView(row, getString(R.string.symptoms))
            table.addView(row)

            symptoms.sortedBy { it.dateTime }.forEach { symptom ->
                row = TableRow(this)
                row.layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )

                val col1 = itemDateFormat.format(symptom.dateTime)
                val col2 = symptom.name
                val col3 = Tools.getSeverityLabel(this, symptom.severity)

                addEntryTextView(row, col1)
                addEntryTextView(row, col2)
                addEntryTextView(row, col3)

                exportSb.append(col1).append("\t").append(col2).append("\t").append(col3).append("\n")

                table.addView(row)
            }
        }

        // Add medications next
        val medications = healthReportItems[Constants.HEALTH_REPORT_DATATYPE_MEDICATIONS]?.filterIsInstance<MedicationLogEntry>()
        if (!medications.isNullOrEmpty()) {

            row = TableRow(this)
            row.layoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            addHeaderTextView(row, getString(R.string.medications))
            table.addView(row)

            // One lookup covers all distinct medication ids, and each log entry is then matched to
            // its details by id. An entry whose medication is not returned is logged and left out
            // of both the table and the export.
            val medIds = medications.map { it.medicationId }.distinct()
            val medDetails = DataHelper.getMedications(medIds)
            medications.sortedBy { it.dateAndTime }.forEach { logEntry ->
                val medication = medDetails.firstOrNull { it.id == logEntry.medicationId }
                if (medication != null) {
                    row = TableRow(this)
                    row.layoutParams = TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT
                    )

                    val col1 = itemDateFormat.format(logEntry.dateAndTime)
                    val col2 = medication.drug
                    // A null dosage becomes an empty third cell, so every medication row still has
                    // three columns.
                    val col3 = medication.dosage ?: ""

                    addEntryTextView(row, col1)
                    addEntryTextView(row, col2)
                    addEntryTextView(row, col3)

                    exportSb.append(col1).append("\t").append(col2).append("\t").append(col3).append("\n")

                    table.addView(row)
                } else {
                    Timber.e("Failed to load medication ID ${logEntry.medicationId}")
                }
            }
        }

        // Add questions last
        val questions = healthReportItems[Constants.HEALTH_REPORT_DATATYPE_QUESTIONS]?.filterIsInstance<Question>()
        if (!questions.isNullOrEmpty()) {

            row = TableRow(this)
            row.layoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            addHeaderTextView(row, getString(R.string.questions))
            table.addView(row)

            questions.sortedBy { it.lastModified }.forEach { question ->
                row = TableRow(this)
                row.layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )

                val col1 = question.question

                // A question spans all three columns, matching the header span, and is ordered by
                // lastModified rather than by a log time.
                addEntryTextView(row, col1, 3)

                exportSb.append(col1).append("\n")

                table.addView(row)
            }
        }
    }

    /**
     * Rebuilds the table and the export with symptoms and medications merged into one time-ordered
     * list under a single health data header, followed by questions as in buildReportByType. The
     * health data header is added even when there are no symptoms or medications.
     */
    fun buildReportByDate() {

        table.removeAllViews()
        exportSb.clear()

        // Load the symptoms and medications into a array sorted by date
        val sorted = ArrayList<DateSortedEntry>()

        if (report.name.isNotBlank()) {
            exportSb.append(getString(R.string.health_report_view_name)).append(" ")
                .append(report.name).append("\n")
        }

        exportSb.append(getString(R.string.date)).append(" ")
            .append(dateRunValue.text).append("\n")

        exportSb.append(getString(R.string.health_report_view_date_range)).append(" ")
            .append(report.getRangeString(this)).append("\n")

        var row: TableRow

        // Add symptoms first
        val symptoms = healthReportItems[Constants.HEALTH_REPORT_DATATYPE_SYMPTOMS]?.filterIsInstance<SymptomLogEntry>()
        // Severity is turned into its label here, so each merged entry carries final display
        // strings and only the time still needs formatting.
        symptoms?.forEach { symptom ->
            sorted.add(DateSortedEntry(symptom.dateTime, symptom.name, Tools.getSeverityLabel(this, symptom.severity)))
        }

        // Add medications next
        val medications = healthReportItems[Constants.HEALTH_REPORT_DATATYPE_MEDICATIONS]?.filterIsInstance<MedicationLogEntry>()
        if (!medications.isNullOrEmpty()) {
            val medIds = medications.map { it.medicationId }.distinct()
            val medDetails = DataHelper.getMedications(medIds)
            medications.forEach { logEntry ->
                val medication = medDetails.firstOrNull { it.id == logEntry.medicationId }
                if (medication != null) {
                    sorted.add(DateSortedEntry(logEntry.dateAndTime, medication.drug, medication.dosage ?: ""))
                } else {
                    Timber.e("Failed to load medication ID ${logEntry.medicationId}")
                }
            }
        }

        // Sort the data if required
        if (sorted.size > 1) {
            // Sorting uses the time alone, so the two sources interleave: a symptom at 09:00 lands
            // between medications at 08:00 and 10:00. sortBy is stable, so at equal times symptoms
            // stay before medications, in insertion order.
            sorted.sortBy { it.col1 }
        }

        // Display the symptom/medication data
        row = TableRow(this)
        row.layoutParams = TableRow.LayoutParams(
            TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.WRAP_CONTENT
        )
        addHeaderTextView(row, getString(R.string.health_report_health_data))
        table.addView(row)

        sorted.forEach { item ->
            row = TableRow(this)
            row.layoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )

            val col1 = itemDateFormat.format(item.col1)
            val col2 = item.col2
            val col3 = item.col3

            addEntryTextView(row, col1, 1)
            addEntryTextView(row, col2, 1)
            addEntryTextView(row, col3, 1)

            exportSb.append(col1).append("\t").append(col2).append("\t").append(col3).append("\n")

            table.addView(row)
        }

        // Add questions last
        val questions = healthReportItems[Constants.HEALTH_REPORT_DATATYPE_QUESTIONS]?.filterIsInstance<Question>()
        if (!questions.isNullOrEmpty()) {

            row = TableRow(this)
            row.layoutParams = TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
            )
            addHeaderTextView(row, getString(R.string.questions))
            table.addView(row)

            questions.sortedBy { it.lastModified }.forEach { question ->
                row = TableRow(this)
                row.layoutParams = TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
                )

                val col1 = question.question

                addEntryTextView(row, col1, 3)

                exportSb.append(col1).append("\n")

                table.addView(row)
            }
        }
    }

    /**
     * Adds a header column to the specified table row
     *
     * @param parent The table row to add the header column to
     * @param label The header label
     */
    private fun addHeaderTextView(parent: TableRow, label: String) {
        val view = TextView(this)
        view.text = label
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.toFloat())

        view.setTypeface(null, Typeface.BOLD)
        view.setTextColor(headerTextColor)
        // TableRow supplies default TableRow.LayoutParams when the view is added, which is why the
        // cast comes after addView.
        parent.addView(view)
        val params = view.layoutParams as TableRow.LayoutParams
        params.weight = 1.toFloat()
        // Span 3 lets the header cover all three data columns of the rows below it.
        params.span = 3
        params.topMargin = headerTopMargin
        params.bottomMargin = headerBottomMargin
        view.layoutParams = params
        // Each section label goes into the export with a blank line before and after it, so
        // sections appear in the email in the same order as in the table.
        exportSb.append("\n").append(label).append("\n\n")
    }

    /**
     * Adds an entry text view to the specified parent row
     *
     * @param parent The parent table row
     * @param label The entry text
     * @param span The number of columns the entry spans
     */
    private fun addEntryTextView(parent: TableRow, label: String, span: Int = 1) {
        val view = TextView(this)
        view.text = label
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.toFloat())
        view.setTextColor(bodyTextColor)
        parent.addView(view)
        val params = view.layoutParams as TableRow.LayoutParams
        params.weight = 1.toFloat()
        // Weight 1 shares the row width among the cells. Callers pass span 3 for question rows and
        // leave the default of 1 for data cells.
        params.span = span
        params.bottomMargin = itemBottomMargin
        view.layoutParams = params
    }

    /**
     * Updates the on-screen reminder view to show the report's reminders
     */
    private fun displayReminders() {
        val interval = report.reminderIntervalDays
        val start = report.reminderStart

        // Reminders show only when both the interval and the start are set. Otherwise the
        // no-reminders header, with its add button, is shown instead.
        if (interval != null && start != null) {
            uiHeaderReminders.show()
            uiHeaderNoReminders.hide()
            val template = getString(R.string.health_report_reminder)
            // Placeholders are swapped by plain text replacement. For example, a template "every
            // [interval] days from [datetime]" with an interval of 7 becomes "every 7 days from"
            // followed by the formatted start.
            val config = template.replace("[interval]", interval.toString())
            val date = remindersDateTimeFormat.format(start)
            val full = config.replace("[datetime]", date)
            uiRemindersList.text = full
        } else {
            uiHeaderNoReminders.show()
            uiHeaderReminders.hide()
        }
    }

    private fun email() {

        // Open the user's Android email client and prepopulate the report data
        val intent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps. The body is the
        // export from the most recent build, so it follows the current sort order.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.health_report_from_app))
        intent.putExtra(Intent.EXTRA_TEXT, exportSb.toString())

        // Starting the intent throws when no app can handle it, and the user then sees a toast
        // instead.
        try {
            startActivity(intent)
        } catch (ex: Exception) {
            Timber.e("Failed to open email compose intent: ${ex.message}")
            toast(getString(R.string.error_missing_feature))
        }
    }

    /**
     * Opens the configure screen for this report and finishes this one, which removes it from the
     * back stack.
     */
    private fun edit() {
        val intent = Intent(this, HealthReportConfigureActivity::class.java)
        startActivity(intent.putExtra("reportId", report.id))
        finish()
    }

    /**
     * Asks for confirmation first. Only the positive action deletes the report and closes the
     * screen, while the negative action just dismisses the dialog.
     */
    private fun delete() {

        val dialog = YesNoDialogFragment.newInstance(this)
        val args = Bundle()
        args.putInt("iconId", 0)
        args.putString("title", getString(R.string.delete))
        args.putString("message", getString(R.string.delete_health_report))
        args.putString("yesButtonText", getString(R.string.delete))
        args.putString("noButtonText", getString(android.R.string.cancel))
        dialog.arguments = args
        dialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            override fun onPositiveActionSelected() {

                try {
                    // The dialog is found by the same tag it is shown with below. A failed lookup
                    // or dismiss is only logged, and deletion still goes ahead.
                    val fragment = supportFragmentManager
                        .findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                    fragment?.dismiss()
                } catch (ex: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

                DataHelper.deleteHealthReport(report.id)
                finish()
            }

            override fun onNegativeActionSelected() {
                try {
                    val fragment = supportFragmentManager
                        .findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment
                    fragment?.dismiss()
                } catch (ex: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })
        dialog.show(supportFragmentManager, "YesNoDialogFragment")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow simply closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
