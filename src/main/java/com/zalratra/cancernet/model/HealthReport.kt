/*
 * Holds one health report's settings as mutable fields, where rangeQuantity and rangeType together
 * set how far back the report reaches. getRangeString turns that range into display text from
 * string resources, and getStartDate turns it into the earliest Date to include, counted from the
 * moment of the call.
 */
package com.zalratra.cancernet.model

import android.content.Context
import com.zalratra.cancernet.R
import java.util.Calendar
import java.util.Date

class HealthReport(
        var id: Int,
        var name: String,
        var description: String?,
        var rangeQuantity: Int,
        var rangeType: RangeType,
        var includeSymptoms: Boolean,
        var includeMedications: Boolean,
        var includeQuestions: Boolean,
        var providerName: String?,
        var createdOn: Date,
        var reminderIntervalDays: Int?,
        var reminderStart: Date?
) {
    enum class RangeType {
        DAYS, WEEKS, MONTHS
    }

    /**
     * Every [n] and [unit] marker in the template is replaced, so for 3 WEEKS, [n] becomes 3 and
     * [unit] becomes the weeks string.
     */
    fun getRangeString(ctx: Context): String {
        var unit = ""
        when (this.rangeType) {
            HealthReport.RangeType.DAYS -> unit = ctx.getString(R.string.health_report_days)
            HealthReport.RangeType.WEEKS -> unit = ctx.getString(R.string.health_report_weeks)
            HealthReport.RangeType.MONTHS -> unit = ctx.getString(R.string.health_report_months)
        }
        val rangeString = ctx.getString(R.string.health_report_last_summary)
        return rangeString.replace("[n]", this.rangeQuantity.toString()).replace("[unit]", unit)
    }

    /**
     * Starts from today at the start of the day and steps back, so 2 WEEKS goes back 14 days.
     * MONTHS steps back in calendar months, so starting on day 31 and landing in a 30-day month
     * gives day 30.
     */
    fun getStartDate(): Date {
        val startDate = Calendar.getInstance()
        startDate.set(Calendar.HOUR_OF_DAY, 0)
        startDate.set(Calendar.MINUTE, 0)
        startDate.set(Calendar.SECOND, 0)
        when (rangeType) {
            RangeType.DAYS -> startDate.add(Calendar.DAY_OF_YEAR, (rangeQuantity * -1))
            RangeType.WEEKS -> startDate.add(Calendar.DAY_OF_YEAR, (rangeQuantity * -7))
            RangeType.MONTHS -> startDate.add(Calendar.MONTH, (rangeQuantity * -1))
        }
        return startDate.time
    }
}
