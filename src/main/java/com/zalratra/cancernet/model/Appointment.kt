/*
 * Holds one appointment and writes it as plain text for sharing through the Shareable interface.
 * The text has a separator and the date and time, then the person, phone, address and notes, and
 * each of these four appears only when it is non-blank.
 */
package com.zalratra.cancernet.model

import android.content.Context
import com.zalratra.cancernet.R
import com.zalratra.cancernet.util.Extensions
import java.text.DateFormat
import java.util.Date

/**
 * personId is stored, but appendShareableContent never writes it; only personName reaches the
 * shared text.
 */
class Appointment(var id: Int,
                  var datetime: Date,
                  var personId: Int?,
                  var personName: String?,
                  var phone: String?,
                  var address: String?,
                  var notes: String?) : Shareable {

    /**
     * Writes into the caller's builder and returns that same builder, so several items can be
     * chained into one message. Person, phone and address each start with a blank line, but notes
     * does not, and a final newline ends the block. For example, an appointment with only a phone
     * gives the separator, the date label and date, an empty line, then the phone label, ": ", the
     * number and two newlines.
     */
    override fun appendShareableContent(ctx: Context, sb: StringBuilder) : StringBuilder {
        sb.append(ctx.getString(R.string.email_content_separator))
        sb.append(ctx.getString(R.string.date_time))
        sb.append(" ")
        // The date uses the medium style and the time uses the short style, both in the default
        // locale.
        sb.append(with(Extensions) { DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).formatOrNull(datetime) })
        sb.append("\n")

        if (!personName.isNullOrBlank()) {
            sb.append("\n")
            sb.append(ctx.getString(R.string.email_person))
            sb.append(": ")
            sb.append(personName)
            sb.append("\n")
        }

        if (!phone.isNullOrBlank()) {
            sb.append("\n")
            sb.append(ctx.getString(R.string.email_phone))
            sb.append(": ")
            sb.append(phone)
            sb.append("\n")
        }

        if (!address.isNullOrBlank()) {
            sb.append("\n")
            sb.append(ctx.getString(R.string.person_address_instructions))
            sb.append(" ")
            sb.append(address)
            sb.append("\n")
        }

        if (!notes.isNullOrBlank()) {
            sb.append(ctx.getString(R.string.notes))
            sb.append(" ")
            sb.append(notes)
            sb.append("\n")
        }

        sb.append("\n")

        return sb
    }
}
