/*
 * Shows a four-box passcode screen and checks the entered characters against four strings stored
 * under code1 to code4 in the "lock_data" preferences. Each box's text watcher recolors its border
 * and moves focus forward when a character arrives. Key listeners on boxes two to four step back
 * to the previous box when delete is pressed in an empty box. Only the fourth box triggers
 * validate. A match clears the "lock_app_currently_locked" flag and closes the screen; a miss
 * clears all boxes, counts the miss and, from the third miss on, shows the stored hint.
 */
package com.zalratra.cancernet

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

class UnlockActivity : AppCompatActivity() {
    /**
     * Index order matters: entry 0 is compared with pass1, entry 3 with pass4, so the whole array
     * must match position by position.
     */
    private var correctPasscode = arrayOf("", "", "", "")

    private lateinit var pass1: EditText
    private lateinit var pass2: EditText
    private lateinit var pass3: EditText
    private lateinit var pass4: EditText
    private lateinit var message: TextView

    /**
     * Counts wrong attempts for this activity instance only; it is never written to preferences,
     * so a new instance starts again at zero.
     */
    private var timesMissedPass = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize activity
        setContentView(R.layout.passcode_enter)

        // Fill passcode variable
        val prefs = getSharedPreferences("lock_data", Context.MODE_PRIVATE)
        if (null != prefs) {
            // The elvis fallbacks keep every entry non-null, which contentEquals in validate needs
            // for an element-wise string comparison.
            correctPasscode[0] = prefs.getString("code1", "") ?: ""
            correctPasscode[1] = prefs.getString("code2", "") ?: ""
            correctPasscode[2] = prefs.getString("code3", "") ?: ""
            correctPasscode[3] = prefs.getString("code4", "") ?: ""
        }

        // Get controls
        message = findViewById(R.id.message)

        pass1 = findViewById(R.id.pass1)
        pass2 = findViewById(R.id.pass2)
        pass3 = findViewById(R.id.pass3)
        pass4 = findViewById(R.id.pass4)

        // Reveal chars instead of dots
        pass1.transformationMethod = null
        pass2.transformationMethod = null
        pass3.transformationMethod = null
        pass4.transformationMethod = null

        // Add listeners

        // Pass 1
        pass1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // This also fires for the setText("") calls in validate and the key listeners, so
            // clearing a box resets its border; focus moves on only for non-blank text, so
            // clearing never jumps ahead.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updatePasscodeInputState(pass1, s)

                if (!s.isNullOrBlank()) {
                    pass2.requestFocus()
                }
            }
        })

        // Pass 2
        pass2.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Only a delete pressed while this box is already empty steps back: it clears box
                // one and focuses it, so a single delete erases the previous character.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (pass2.length() == 0) {
                        pass1.setText("")
                        pass1.requestFocus()
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the box still performs its own
            // normal deletion.
            false
        }

        pass2.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updatePasscodeInputState(pass2, s)

                if (!s.isNullOrBlank()) {
                    pass3.requestFocus()
                }
            }
        })

        // Pass 3
        pass3.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Same back-step rule as box two, clearing box two when box three is empty.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (pass3.length() == 0) {
                        pass2.setText("")
                        pass2.requestFocus()
                    }
                }
            }
            false
        }

        pass3.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updatePasscodeInputState(pass3, s)


                if (!s.isNullOrBlank()) {
                    pass4.requestFocus()
                }
            }
        })

        // Pass 4
        pass4.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Same back-step rule, clearing box three when box four is empty.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (pass4.length() == 0) {
                        pass3.setText("")
                        pass3.requestFocus()
                    }
                }
            }
            false
        }

        pass4.addTextChangedListener(object : TextWatcher {
            // Validation runs whenever box four becomes non-blank, even if earlier boxes are still
            // empty. When validate clears box four after a miss, this fires again with blank text
            // and returns early, so it does not loop.
            override fun afterTextChanged(s: Editable) {
                if (pass4.text.toString().isNullOrBlank())
                    return

                validate()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updatePasscodeInputState(pass4, s)
            }
        })
    }

    /**
     * Whitespace-only text counts as blank here and gets the plain border; any other text gets the
     * blue border.
     */
    private fun updatePasscodeInputState(et: EditText, text: CharSequence?) {
        if (text.isNullOrBlank()) {
            et.background = ContextCompat.getDrawable(this@UnlockActivity, R.drawable.back_with_border)
        } else {
            et.background = ContextCompat.getDrawable(this@UnlockActivity, R.drawable.back_with_border_blue)
        }
    }

    /**
     * Reads all four boxes into an array in box order and compares it with the stored code; for
     * example stored "1","2","3","4" and typed 1, 2, 3, 4 unlock, while 1, 2, 4, 3 counts as a
     * miss.
     */
    private fun validate() {
        // Get passcode
        val passcode = arrayOf(pass1.text.toString(), pass2.text.toString(), pass3.text.toString(), pass4.text.toString())

        // Validate passcode
        if (passcode.contentEquals(correctPasscode)) {
            // Unlock
            val editor = getSharedPreferences("lock_data", Context.MODE_PRIVATE).edit()

            editor.putBoolean("lock_app_currently_locked", false)
            // commit writes synchronously, so the unlocked flag is saved before finish closes the
            // screen.
            editor.commit()

            finish()
        } else {
            // Increase attempts
            ++timesMissedPass

            // Reset and give focus
            pass1.setText("")
            pass2.setText("")
            pass3.setText("")
            pass4.setText("")

            // Clearing the boxes above runs their watchers with blank text, so borders reset and
            // focus stays put until this call moves it to the first box.
            pass1.requestFocus()

            // Display message
            if (timesMissedPass < 3) {
                // The first and second misses show the generic message; for example the third miss
                // makes timesMissedPass 3 and takes the hint branch instead.
                message.text = getString(R.string.incorrect_passcode)
            } else {
                val prefs = getSharedPreferences("lock_data", Context.MODE_PRIVATE)
                // With no stored lockHint, the generic message is used as the default; a stored
                // blank hint leaves the previous message on screen.
                val hint = prefs.getString("lockHint", getString(R.string.incorrect_passcode))

                if (!hint.isNullOrBlank()) {
                    message.text = hint
                }
            }
        }
    }
}
