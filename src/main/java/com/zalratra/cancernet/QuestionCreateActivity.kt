/*
 * Starting point for adding a question: the user types free text or opens one of four suggestion
 * categories. Each path starts the next screen with an Intent built through
 * Extensions.withNavStructure and then calls finish, so this screen does not stay in the back
 * stack. For that reason QuestionSuggestedPickerActivity starts a new instance of it when the user
 * backs out. The companion constants are the category codes and the extra keys that the other
 * question screens read.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.Extensions

class QuestionCreateActivity : BaseActivity() {
    private lateinit var submit: ImageView
    private lateinit var suggested1: TextView
    private lateinit var suggested2: TextView
    private lateinit var suggested3: TextView
    private lateinit var suggested4: TextView
    private lateinit var questionEntry: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_picker)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        submit = findViewById(R.id.submit)
        // The lambda reads questionEntry only on click, which comes after the assignment further
        // down, so the lateinit property is set by then.
        submit.setOnClickListener { selectQuestion(questionEntry.text.toString()) }

        suggested1 = findViewById(R.id.suggested1)
        suggested2 = findViewById(R.id.suggested2)
        suggested3 = findViewById(R.id.suggested3)
        suggested4 = findViewById(R.id.suggested4)
        questionEntry = findViewById(R.id.questionEntry)
        questionEntry.setOnEditorActionListener { _, actionId, event ->
            var handled = false
            // Because && binds tighter than ||, this fires on the IME search action or on a
            // hardware Enter key-down. Returning false for any other action leaves its default
            // handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                selectQuestion(questionEntry.text.toString())
                handled = true
            }
            handled
        }

        // Each suggestion row opens the suggested picker with a fixed category code.
        suggested1.setOnClickListener { showSuggestedQuestions(QUESTION_CATEGORY_GENERAL) }
        suggested2.setOnClickListener { showSuggestedQuestions(QUESTION_CATEGORY_CARING) }
        suggested3.setOnClickListener { showSuggestedQuestions(QUESTION_CATEGORY_TRIALS) }
        suggested4.setOnClickListener { showSuggestedQuestions(QUESTION_CATEGORY_COST) }
    }

    private fun showSuggestedQuestions(category: Int) {
        val nextIntent =
            Intent(this, QuestionSuggestedPickerActivity::class.java).putExtra(QUESTION_CATEGORY_EXTRA, category)
        // with(Extensions) brings withNavStructure into scope; here it gets three string-resource
        // titles.
        val structuredIntent = with(Extensions) {
            nextIntent.withNavStructure(
                getString(R.string.add_question),
                getString(R.string.questions),
                getString(R.string.nav_myhealth)
            )
        }
        startActivity(structuredIntent)
        // Finishing here means the back button on the next screen does not return to this one.
        finish()
    }

    private fun selectQuestion(questionText: String?) {
        // Null, empty or whitespace-only text shows a toast and leaves the user on this screen.
        if (questionText.isNullOrBlank()) {
            with(Extensions) {
                this@QuestionCreateActivity.toast(getString(R.string.question_incomplete))
            }
        } else {
            val nextIntent = Intent(this, QuestionEditActivity::class.java).putExtra(QUESTION_TEXT_EXTRA, questionText)
            val structuredIntent = with(Extensions) {
                nextIntent.withNavStructure(
                    getString(R.string.add_question),
                    getString(R.string.questions),
                    getString(R.string.nav_myhealth)
                )
            }
            startActivity(structuredIntent)
            finish()
        }
    }

    companion object {
        /**
         * Category codes start at 1 because the suggested picker treats 0, the default for a
         * missing extra, as unrecognized.
         */
        const val QUESTION_CATEGORY_GENERAL = 1
        const val QUESTION_CATEGORY_CARING = 2
        const val QUESTION_CATEGORY_TRIALS = 3
        const val QUESTION_CATEGORY_COST = 4
        const val QUESTION_CATEGORY_EXTRA = "questionCategory"
        const val QUESTION_TEXT_EXTRA = "questionText"
    }
}
