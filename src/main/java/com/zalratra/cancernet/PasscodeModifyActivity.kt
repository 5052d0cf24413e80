/*
 * Shows a screen with two buttons that pass the passcode flow on to PasscodeSetActivity. One
 * button adds the "isPickerMode" extra and the other adds "isDeleteMode", and withNavStructure
 * wraps each intent under the passcode string. onCreate sets the toolbar's home button as a close
 * action and wires both listeners. Each handler starts the next screen and then finishes this one.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.Extensions.withNavStructure

class PasscodeModifyActivity : BaseActivity() {
    private lateinit var remove: AppCompatButton
    private lateinit var change: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.passcode_modify)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_action_close)
            it.setHomeActionContentDescription(android.R.string.cancel)
        }

        change = findViewById(R.id.change)
        remove = findViewById(R.id.remove)

        change.setOnClickListener { changePasscode() }
        remove.setOnClickListener { removePasscode() }

        // Both buttons get the same secondary-button tint, so neither one is styled as the main
        // action.
        ViewCompat.setBackgroundTintList(change, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.secondaryButtonBackground)))
        ViewCompat.setBackgroundTintList(remove, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.secondaryButtonBackground)))
    }

    private fun changePasscode() {
        val passcodeIntent = Intent(this, PasscodeSetActivity::class.java).putExtra("isPickerMode", true)
        startActivity(passcodeIntent.withNavStructure(getString(R.string.passcode)))
        // Calling finish() right after startActivity takes this chooser off the back stack, so
        // leaving PasscodeSetActivity returns to whatever screen opened this one.
        finish()
    }

    private fun removePasscode() {
        val passcodeIntent = Intent(this, PasscodeSetActivity::class.java).putExtra("isDeleteMode", true)
        startActivity(passcodeIntent.withNavStructure(getString(R.string.passcode)))
        finish()
    }
}
