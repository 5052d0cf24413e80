/*
 * Data class for one logged symptom that can write itself into a shared plain-text block, using
 * string resources for the labels and DateUtils for the locale's date and time format.
 */
package com.zalratra.cancernet.model

import android.content.Context
import android.text.format.DateUtils

import com.zalratra.cancernet.R
import com.zalratra.cancernet.util.Tools

import java.util.Date

data class SymptomLogEntry(
    var id: Int,
    var name: String,
    var severity: Int,
    var dateTime: Date,
    var notes: String?,
    var questionId: Int?
) : Shareable {
    override fun appendShareableContent(ctx: Context, sb: StringBuilder): StringBuilder {
        sb.append(ctx.getString(R.string.email_content_separator))
        sb.append(ctx.getString(R.string.symptom)).append(": ").append(name).append("\n")
        sb.append(ctx.getString(R.string.severity)).append(" ").append(Tools.getSeverityLabel(ctx, severity)).append("\n")
        sb.append(ctx.getString(R.string.date_time)).append(" ").append(
            DateUtils.formatDateTime(
                ctx,
                dateTime.time,
                DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_DATE
            )
        ).append("\n")
        // When notes are null, empty or only whitespace, the Notes line is left out instead of
        // printing a bare label.
        if (!notes.isNullOrBlank()) {
            sb.append(ctx.getString(R.string.notes)).append(" ").append(notes).append("\n")
        }
        // The trailing blank line separates this entry from the next when several entries go into
        // one builder, and the same builder is returned so calls can chain.
        sb.append("\n")
        return sb
    }
}
