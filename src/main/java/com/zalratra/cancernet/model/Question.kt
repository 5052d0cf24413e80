/*
 * Holds a question with an optional text or voice answer and links to a medication or symptom. It
 * renders the question as shareable text. The last-modified time arrives as epoch milliseconds,
 * either as a number or as a string.
 */
package com.zalratra.cancernet.model

import android.content.Context
import android.text.TextUtils
import com.zalratra.cancernet.R
import java.util.Date

class Question(var id: Int,
               var question: String,
               var answer: String?,
               var voice: String?,
               var person: String?,
               lastModifiedTimestamp: Long?) : Shareable {

    /**
     * A null or unparseable string becomes null, which leaves lastModified null.
     */
    constructor(id: Int,
                question: String,
                answer: String?,
                voice: String?,
                person: String?,
                lastModifiedTimestamp: String?) : this(id, question, answer, voice, person, lastModifiedTimestamp?.toLongOrNull())

    var medicationId: Int? = null
    var symptom: String? = null
    /**
     * Computed once at construction from epoch milliseconds; a null timestamp gives a null date.
     */
    var lastModified : Date? = lastModifiedTimestamp?.let {
        Date(it)
    }
    
    /**
     * A whitespace-only answer still counts as answered here, although the isNullOrBlank checks
     * below skip it when sharing.
     */
    val isAnswered: Boolean
        get() = !TextUtils.isEmpty(answer) || !TextUtils.isEmpty(voice)
    
    override fun appendShareableContent(ctx: Context, sb: StringBuilder): StringBuilder {
        sb.append(ctx.getString(R.string.email_content_separator))
        sb.append(ctx.getString(R.string.question_abbrev)).append(": ").append(question).append("\n")
        if (!answer.isNullOrBlank()) {
            sb.append("\n")
            sb.append(ctx.getString(R.string.answer_abbrev)).append(": ").append(answer).append("\n")
        }
        if (!voice.isNullOrBlank()) {
            sb.append("\n")
            // Only a marker is shared for a voice answer, not the recording.
            sb.append("[").append(ctx.getString(R.string.voice_answer_recorded)).append("]").append("\n")
        }
        if (!person.isNullOrBlank()) {
            // The label for person switches on isAnswered, so the same person is described
            // differently before and after an answer exists.
            val personLabel = ctx.getString(if (isAnswered) R.string.asked_of else R.string.question_provider)
            sb.append("\n")
            sb.append(personLabel).append(": ").append(person).append("\n")
        }
        sb.append("\n")
        return sb
    }
}
