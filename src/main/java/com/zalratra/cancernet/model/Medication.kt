/*
 * Holds one medication record and turns it into plain text for sharing. appendShareableContent
 * writes a separator and the drug name. It then adds each optional field only when it has content,
 * ends with a blank line, and returns the same builder, so several Shareable items can be chained
 * into one message.
 */
package com.zalratra.cancernet.model

import android.content.Context
import com.zalratra.cancernet.R
import com.zalratra.cancernet.util.Extensions
import java.text.DateFormat
import java.util.Date

class Medication(var id: Int,
                 var drug: String,
                 var photo: String?,
                 var dosage: String?,
                 var frequency: String?,
                 var person: String?,
                 var started: Date?,
                 var notes: String?,
                 var symptoms: String?) : Shareable {

    /**
     * Null unless assigned after construction; it is neither a constructor argument nor part of
     * the shared text.
     */
    var questionId: Int? = null

    override fun toString(): String {
        // Only the drug name is returned; every other field is left out.
        return drug
    }

    override fun appendShareableContent(ctx: Context, sb: StringBuilder): StringBuilder {
        sb.append(ctx.getString(R.string.email_content_separator))
        sb.append(ctx.getString(R.string.medication_edit_label_drug_name)).append(" ").append(drug).append("\n")
        // Blank values are skipped as well as null ones, so a field holding only whitespace never
        // produces an empty labelled line.
        if (!dosage.isNullOrBlank()) {
            sb.append(ctx.getString(R.string.medication_edit_label_dosage)).append(" ").append(dosage).append("\n")
        }
        if (!frequency.isNullOrBlank()) {
            sb.append(ctx.getString(R.string.medication_edit_label_frequency)).append(" ").append(frequency).append("\n")
        }
        if (started != null) {
            // Formatted in the default locale's medium date style; the null check above means
            // formatOrNull is only reached with a date.
            sb.append(ctx.getString(R.string.started)).append(": ").append(Extensions.formatOrNull(DateFormat.getDateInstance(DateFormat.MEDIUM), started)).append("\n")
        }
        if (!person.isNullOrBlank()) {
            sb.append(ctx.getString(R.string.medication_edit_label_person)).append(" ").append(person).append("\n")
        }
        if (!notes.isNullOrBlank()) {
            sb.append(ctx.getString(R.string.notes)).append(" ").append(notes).append("\n")
        }
        if (!symptoms.isNullOrBlank()) {
            // Symptoms are stored pipe-separated, so "Nausea|Fatigue" is shared as "Nausea,
            // Fatigue".
            sb.append(ctx.getString(R.string.symptoms)).append(": ").append(symptoms?.replace("|", ", ")).append("\n")
        }
        sb.append("\n")
        return sb
    }

}
