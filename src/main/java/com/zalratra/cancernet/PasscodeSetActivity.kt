/*
 * Runs a small step machine for setting, changing or removing a four-digit passcode kept in the
 * private "lock_data" shared preferences. currentStep picks the screen that setUpViews shows.
 * goToNextStep checks input through validate before it moves on; it is reached from the fourth
 * digit field, the hint field's Enter key or the confirm menu item. A new code goes through
 * ENTER_CODE, CONFIRM_SET and ENTER_HINT, then a yes/no dialog whose yes answer saves the digits,
 * the hint and the lockSet flag. Editing first proves the stored code in CONFIRM_EDIT and then
 * restarts at ENTER_CODE, while removal proves it in CONFIRM_REMOVE and clears the keys.
 */
package com.zalratra.cancernet

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.Extensions
import timber.log.Timber

/**
 * Handles displaying the UI for setting, editing or removing a passcode.
 */
class PasscodeSetActivity : BaseActivity() {
    /**
     * Each step maps to one screen in setUpViews and one rule in goToNextStep and validate.
     * CONFIRM_SET checks against enteredCode, while CONFIRM_REMOVE and CONFIRM_EDIT check against
     * the stored preferences.
     */
    private enum class Step {
        ENTER_CODE,
        CONFIRM_SET,
        ENTER_HINT,
        CONFIRM_REMOVE,
        CONFIRM_EDIT
    }

    // region Private Fields

    private var currentStep: Step = Step.ENTER_CODE
    /**
     * Holds one string per digit field and is filled only when validate runs at ENTER_CODE. Later
     * steps read it for the match check, the hint text, the dialog message and savePasscode.
     */
    private var enteredCode: Array<String> = Array(4) { "" }

    // Views
    private lateinit var setCodeContainer: RelativeLayout
    private lateinit var setCodeMessage: TextView
    private lateinit var pass1: EditText
    private lateinit var pass2: EditText
    private lateinit var pass3: EditText
    private lateinit var pass4: EditText
    private lateinit var setHintContainer: RelativeLayout
    private lateinit var hintMessage: TextView
    private lateinit var hintEntry: EditText

    // endregion

    // region Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.passcode_setup)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_close)
            setHomeActionContentDescription(android.R.string.cancel)
        }

        // Check if in edit/delete mode to initially set the step
        if (intent.getBooleanExtra("isPickerMode", false))
            currentStep = Step.CONFIRM_EDIT

        // isDeleteMode is checked after isPickerMode, so when both extras are true the activity
        // starts at CONFIRM_REMOVE. The step must be chosen before setUpViews runs at the end of
        // onCreate, since that call draws the screen for it.
        if (intent.getBooleanExtra("isDeleteMode", false))
            currentStep = Step.CONFIRM_REMOVE

        // Set up views
        setCodeContainer = findViewById(R.id.setCodeContainer)
        setCodeMessage = findViewById(R.id.setCodeMessage)
        pass1 = findViewById(R.id.pass1)
        pass2 = findViewById(R.id.pass2)
        pass3 = findViewById(R.id.pass3)
        pass4 = findViewById(R.id.pass4)
        setHintContainer = findViewById(R.id.setHintContainer)
        hintMessage = findViewById(R.id.hintMessage)
        hintEntry = findViewById(R.id.hint)

        // Show the digits in plain text
        pass1.transformationMethod = null
        pass2.transformationMethod = null
        pass3.transformationMethod = null
        pass4.transformationMethod = null

        // Digit 1
        pass1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                updatePasscodeInputState(pass1, cs)
                // Any non-blank text moves focus one field on. Clearing a field only resets its
                // border, so focus stays where it is.
                if (cs != null && !cs.isBlank())
                    pass2.requestFocus()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Digit 2
        pass2.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                // Delete pressed in an already empty field clears the previous digit and focuses
                // it, so backspace walks back across the fields. Returning false still lets the
                // field handle the key itself.
                if (pass2.length() == 0) {
                    pass1.setText("")
                    pass1.requestFocus()
                }
            }
            return@setOnKeyListener false
        }
        pass2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                updatePasscodeInputState(pass2, cs)
                if (cs != null && !cs.isBlank())
                    pass3.requestFocus()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Digit 3
        pass3.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                if (pass3.length() == 0) {
                    pass2.setText("")
                    pass2.requestFocus()
                }
            }
            return@setOnKeyListener false
        }
        pass3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                updatePasscodeInputState(pass3, cs)
                if (cs != null && !cs.isBlank())
                    pass4.requestFocus()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Digit 4
        pass4.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                if (pass4.length() == 0) {
                    pass3.setText("")
                    pass3.requestFocus()
                }
            }
            return@setOnKeyListener false
        }
        pass4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {
                updatePasscodeInputState(pass4, cs)
            }

            // Completion is checked after the edit, so pass4 already holds its new text. A blank
            // pass4, as after showPasscodeEntry clears it, does not advance the step.
            override fun afterTextChanged(s: Editable?) {
                if (!pass4.text.toString().isBlank())
                    goToNextStep()
            }
        })

        // Hint
        hintEntry.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // The hint field is only shown at ENTER_HINT, so this opens the save dialog.
                // Returning false passes the key on to the field as well.
                goToNextStep()
            }
            return@setOnKeyListener false
        }

        // Set up initial views now
        setUpViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Supplies the confirm item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.modal, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Closing writes nothing, so an unfinished set or edit leaves any stored code as
                // it was.
                finish()
                return true
            }
            R.id.confirm -> {
                // Runs the same step logic as filling the fourth digit, so a toast explains any
                // rejected entry.
                goToNextStep()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // endregion

    // region Private Methods

    private fun setUpViews() {
        // Only the message differs between the passcode screens, because showPasscodeEntry clears
        // all four fields each time. The remove and edit checks share the unlock prompt.
        when (currentStep) {
            Step.ENTER_CODE -> showPasscodeEntry(getString(R.string.lock_message1))
            Step.CONFIRM_SET -> showPasscodeEntry(getString(R.string.lock_message2))
            Step.ENTER_HINT -> showEnterHint()
            Step.CONFIRM_REMOVE, Step.CONFIRM_EDIT -> showPasscodeEntry(getString(R.string.unlock_prompt))
        }
    }

    /**
     * A failed check shows a toast and leaves currentStep and the typed digits unchanged, while a
     * passed check advances and redraws. For example, 1,2,3,4 passes ENTER_CODE and the fields
     * clear for CONFIRM_SET. Typing 1,2,3,5 there toasts the no-match message and stays on that
     * step.
     */
    private fun goToNextStep() {
        when (currentStep) {
            Step.ENTER_CODE -> {
                if (!validate()) {
                    Extensions.toast(this, getString(R.string.lock_message1))
                    return
                }

                // Proceed to next step
                currentStep = Step.CONFIRM_SET
                setUpViews()
            }
            Step.CONFIRM_SET -> {
                if (!validate()) {
                    Extensions.toast(this, getString(R.string.lock_message_nomatch))
                    return
                }

                // Proceed to next step
                currentStep = Step.ENTER_HINT
                setUpViews()
            }
            // The hint is not checked here; the dialog decides whether anything is saved.
            Step.ENTER_HINT -> showSetConfirm()
            Step.CONFIRM_REMOVE -> {
                if (!validate()) {
                    Extensions.toast(this, getString(R.string.incorrect_passcode))
                    return
                }

                // Delete the passcode
                deletePasscode()
            }
            Step.CONFIRM_EDIT -> {
                if (!validate()) {
                    Extensions.toast(this, getString(R.string.incorrect_passcode))
                    return
                }

                // Proceed to next step
                currentStep = Step.ENTER_CODE
                // Once the old code is proven, editing follows the same path as setting a new
                // code. The stored code is only replaced when savePasscode commits.
                setUpViews()
            }
        }
    }

    /**
     * Returns whether the current fields are acceptable for the current step. At ENTER_CODE it
     * also records the digits into enteredCode, which the later steps depend on.
     */
    private fun validate(): Boolean {
        when (currentStep) {
            // The digits are copied into enteredCode before checking, so even a rejected entry
            // replaces whatever was recorded before.
            Step.ENTER_CODE -> return try {
                // Get entered code for later
                enteredCode[0] = pass1.text.toString()
                enteredCode[1] = pass2.text.toString()
                enteredCode[2] = pass3.text.toString()
                enteredCode[3] = pass4.text.toString()

                // Make sure each entry is a single digit
                enteredCode.none {
                    // none is true only if no entry is flagged, and an entry is flagged if it is
                    // blank, longer than one character, or not parsable as an integer in 0..9. For
                    // example, 4,0,7,2 gives true, while "a" in any field fails parsing, is logged
                    // and gives false.
                    when {
                        it.isBlank() -> true
                        it.length > 1 -> true
                        else -> try {
                            Integer.parseInt(it).let { digit -> digit !in 0..9 }
                        } catch (ex: Exception) {
                            Timber.e("Digit $it could not be parsed to an integer: ${ex.message}")
                            true
                        }
                    }
                }
            } catch (ex: Exception) {
                // On any exception the check fails and all four recorded digits are reset, so no
                // partial code is kept.
                Timber.e("Failed to get entered passcode: ${ex.message}")

                // Reset entered code
                enteredCode = Array(4) { "" }
                false
            }

            Step.CONFIRM_SET -> return try {
                when {
                    // Each field is compared with the digit recorded at ENTER_CODE, and the first
                    // mismatch returns false.
                    pass1.text.toString() != enteredCode[0] -> false
                    pass2.text.toString() != enteredCode[1] -> false
                    pass3.text.toString() != enteredCode[2] -> false
                    pass4.text.toString() != enteredCode[3] -> false
                    else -> true
                }
            } catch (ex: Exception) {
                Timber.e("Failed to compare the entered passcode: ${ex.message}")
                false
            }

            Step.ENTER_HINT -> return true

            Step.CONFIRM_REMOVE, Step.CONFIRM_EDIT -> return try {
                getSharedPreferences("lock_data", Context.MODE_PRIVATE).run {
                    // A key missing from the preferences yields null, which never equals a field's
                    // text. When nothing is stored, no entry passes the remove or edit check.
                    val storedCode1 = getString("code1", null)
                    val storedCode2 = getString("code2", null)
                    val storedCode3 = getString("code3", null)
                    val storedCode4 = getString("code4", null)

                    when {
                        storedCode1 != pass1.text.toString() -> false
                        storedCode2 != pass2.text.toString() -> false
                        storedCode3 != pass3.text.toString() -> false
                        storedCode4 != pass4.text.toString() -> false
                        else -> true
                    }
                }
            } catch (ex: Exception) {
                Timber.e("Failed to validate entered passcode: ${ex.message}")
                false
            }
        }
    }

    /**
     * Clearing the fields fires their watchers, which reset the borders. pass4 ends blank, so the
     * clearing does not trigger goToNextStep.
     */
    private fun showPasscodeEntry(message: String) {
        Extensions.show(setCodeContainer)
        Extensions.hide(setHintContainer)

        // The message
        setCodeMessage.text = message

        // Digit inputs
        pass1.setText("")
        pass2.setText("")
        pass3.setText("")
        pass4.setText("")
        pass1.requestFocus()
    }

    /**
     * The "[passcode]" token in the string is replaced with the four digits joined, so 1,2,3,4
     * shows as 1234.
     */
    private fun showEnterHint() {
        Extensions.show(setHintContainer)
        Extensions.hide(setCodeContainer)

        // Previous entered code
        hintMessage.text = getString(R.string.lock_message_hint_message)
                .replace("[passcode]", enteredCode[0] + enteredCode[1] + enteredCode[2] + enteredCode[3])
    }

    private fun showSetConfirm() {
        // Title, message and button labels travel as arguments. Both listener callbacks find the
        // fragment again by the same tag passed to show below.
        val dialog = YesNoDialogFragment.newInstance(this)
        dialog.arguments = Bundle().apply {
            // Setting the icon resource
            putInt("iconId", 0)
            // Setting the dialog's title
            putString("title", getString(R.string.lock_message_popup_header))
            // Setting the message body
            putString("message", getString(R.string.lock_message_popup_message)
                    .replace("[passcode]", enteredCode[0] + enteredCode[1] + enteredCode[2] + enteredCode[3]))

            // Setting the button text
            putString("yesButtonText", getString(R.string.yes))
            putString("noButtonText", getString(R.string.no))
        }
        dialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            // Yes closes the dialog, then saves and finishes the activity.
            override fun onPositiveActionSelected() {
                // Dismiss dialog
                try {
                    (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                } catch (ex: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

                // Save and finish
                savePasscode()
            }

            // No only closes the dialog. currentStep stays ENTER_HINT, so the hint can be edited
            // and confirmed again.
            override fun onNegativeActionSelected() {
                // Dismiss dialog
                try {
                    (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                } catch (ex: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })
        dialog.show(supportFragmentManager, "YesNoDialogFragment")
    }

    /**
     * A blue border marks a filled digit field, and the plain border marks an empty or blank one.
     */
    private fun updatePasscodeInputState(et: EditText, cs: CharSequence?) {
        if (cs == null || cs.isBlank())
            et.background = ContextCompat.getDrawable(this, R.drawable.back_with_border)
        else
            et.background = ContextCompat.getDrawable(this, R.drawable.back_with_border_blue)
    }

    private fun deletePasscode() {
        // commit writes synchronously, so the keys are gone before finish. lockSet false records
        // that no passcode is set.
        getSharedPreferences("lock_data", Context.MODE_PRIVATE).edit().apply {
            remove("lockHint")
            remove("code1")
            remove("code2")
            remove("code3")
            remove("code4")
            putBoolean("lockSet", false)
            commit()
        }

        // Message, then finish
        Extensions.toast(this, getString(R.string.lock_remove_popup_message), Toast.LENGTH_LONG)
        finish()
    }

    private fun savePasscode() {
        getSharedPreferences("lock_data", Context.MODE_PRIVATE).edit().apply {
            // The hint is stored as typed, even when empty. The digits and lockSet true go in the
            // same synchronous commit before finish.
            putString("lockHint", hintEntry.text.toString())
            putString("code1", enteredCode[0])
            putString("code2", enteredCode[1])
            putString("code3", enteredCode[2])
            putString("code4", enteredCode[3])
            putBoolean("lockSet", true)
            commit()
        }
        finish()
    }

    // endregion
}
