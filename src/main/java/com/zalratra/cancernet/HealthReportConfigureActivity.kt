/*
 * Lets the user create a health report or edit an existing one, chosen by an optional "reportId"
 * extra. onCreate loads that report through DataHelper and fills the form from it. Tapping the
 * provider field starts a picker, or a person editor when no providers exist, and its result comes
 * back in onActivityResult under request code 25 and replaces the held provider name. Tapping
 * create checks the range, saves every field through DataHelper, then opens the report's view
 * screen and finishes this one.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.showChooserText
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Extensions.withNavStructure
import java.text.DateFormat
import java.util.Date

class HealthReportConfigureActivity : BaseActivity() {
    private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

    /**
     * The stored report being edited, or null when creating one; its reminder settings are carried
     * over unchanged on save.
     */
    private var report: HealthReport? = null
    private var reportId: Int? = null
    /**
     * Provider name saved with the report; it is set from the loaded report or from the picker
     * result, and is null when none is chosen or the selection is cleared.
     */
    private var provider: String? = null
    private lateinit var uiName: EditText
    private lateinit var uiRangeQuantity: EditText
    private lateinit var uiRangeType: AppCompatSpinner
    private lateinit var swSymptoms: Switch
    private lateinit var swMedications: Switch
    private lateinit var swQuestions: Switch
    private lateinit var uiProvider: TextView
    private lateinit var create: AppCompatButton

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.health_report_configure)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        // The extra is read only when present, so reportId stays null for a new report rather than
        // defaulting to 0.
        if (intent.hasExtra("reportId"))
            reportId = intent.getIntExtra("reportId", 0)
        reportId?.let { report = DataHelper.getHealthReport(it) }

        uiName = findViewById(R.id.name)
        uiRangeQuantity = findViewById(R.id.rangeQuantity)
        uiRangeType = findViewById(R.id.rangeType)
        swSymptoms = findViewById(R.id.swSymptoms)
        swMedications = findViewById(R.id.swMedications)
        swQuestions = findViewById(R.id.swQuestions)
        uiProvider = findViewById(R.id.provider)
        create = findViewById(R.id.create)

        uiName.setText(report?.name)
        uiRangeQuantity.setText(report?.rangeQuantity?.toString())
        // The spinner position comes from the enum ordinal, falling back to the first entry for a
        // new report; createReport maps positions back to range types.
        uiRangeType.setSelection(report?.rangeType?.ordinal ?: 0)
        report?.let {
            swSymptoms.isChecked = it.includeSymptoms
            swMedications.isChecked = it.includeMedications
            swQuestions.isChecked = it.includeQuestions
            provider = it.providerName
            uiProvider.showChooserText(this, provider)
        }

        uiProvider.setOnClickListener {
            openPersonPicker()
        }

        create.setOnClickListener {
            createReport()
        }
    }

    private fun openPersonPicker() {
        val providerCount = DataHelper.getProviderCount()
        // With no providers stored there is nothing to pick, so the person editor opens instead;
        // both screens use request code 25 and report back through onActivityResult.
        if (providerCount > 0)
            startActivityForResult(
                Intent(this, PersonPickerActivity::class.java).withNavStructure(
                    getString(R.string.health_report_title),
                    getString(R.string.nav_myhealth)
                ), 25
            )
        else
            startActivityForResult(
                Intent(this, PersonEditActivity::class.java).withNavStructure(
                    getString(R.string.health_report_title),
                    getString(R.string.nav_myhealth)
                ), 25
            )
    }

    private fun createReport() {
        // Blank, non-numeric, zero or negative input, for example "0" or "two", is rejected with a
        // toast and nothing is saved.
        val quantity = uiRangeQuantity.text.toString().toIntOrNull()
        if (quantity == null || quantity < 1) {
            toast(getString(R.string.health_report_range_quantity_required))
            return
        }
        // Any position outside 0 to 2 falls back to days.
        val rangeType = when (uiRangeType.selectedItemPosition) {
            0 -> HealthReport.RangeType.DAYS
            1 -> HealthReport.RangeType.WEEKS
            2 -> HealthReport.RangeType.MONTHS
            else -> HealthReport.RangeType.DAYS
        }

        // Passes the existing id for an update or null for a new report. The creation date is
        // always set to now, and the reminder interval and start come from the loaded report. If
        // the call returns null, the existing reportId is used instead.
        val id = DataHelper.insertOrUpdateHealthReport(
            reportId,
            uiName.text.toString(),
            null,
            quantity,
            rangeType,
            swSymptoms.isChecked,
            swMedications.isChecked,
            swQuestions.isChecked,
            provider,
            Date(),
            report?.reminderIntervalDays,
            report?.reminderStart
        ) ?: reportId

        startActivity(
            Intent(this, HealthReportViewActivity::class.java)
                .putExtra("reportId", id)
        )
        // Finishing removes this form from the back stack, so going back from the view screen does
        // not return to it.
        finish()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 25) {
            // A cancelled or empty result leaves the current provider untouched.
            data ?: return
            if (data.hasExtra("personId")) {
                val personId = data.getIntExtra("personId", 0)
                // A personId of PICKER_CLEAR_SELECTION sets provider to null and clears the chooser
                // text.
                val person = if (personId != Constants.PICKER_CLEAR_SELECTION)
                    DataHelper.getProvider(personId)
                else
                    null
                // The provider is stored as the string form of the returned person, not as its id.
                provider = person?.toString()
                uiProvider.showChooserText(this, provider)
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
