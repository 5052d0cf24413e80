/*
 * Shows the privacy policy text with tappable links, and a switch that stores the analytics choice
 * as the boolean "trackingEnabled" in the private "lock_data" preferences.
 */
package com.zalratra.cancernet

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.zalratra.cancernet.model.BaseActivity

class PrivacyPolicyActivity : BaseActivity() {
    private lateinit var privacyPolicy: TextView
    private lateinit var analyticsOptIn: SwitchCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_policy)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        privacyPolicy = findViewById(R.id.privacyPolicy)
        privacyPolicy.text = getText(R.string.privacy_policy_text)
        // Without a link movement method, links in the policy text would not react to taps.
        privacyPolicy.movementMethod = LinkMovementMethod.getInstance()

        analyticsOptIn = findViewById(R.id.analyticsOptIn)
        // The listener is attached before the stored value is applied. If that value differs from
        // the switch's initial state, the listener fires and writes the same value back.
        analyticsOptIn.setOnCheckedChangeListener { _, isChecked -> updateAnalyticsOptIn(isChecked) }
        val lockPrefs = getSharedPreferences("lock_data", MODE_PRIVATE)
        // An absent key reads as true, so tracking counts as on until the user switches it off.
        analyticsOptIn.isChecked = lockPrefs.getBoolean("trackingEnabled", true)
    }

    private fun updateAnalyticsOptIn(optedIn: Boolean) {
        val lockPrefs = getSharedPreferences(
            "lock_data",
            MODE_PRIVATE
        )
        // apply commits in memory at once and writes to disk in the background.
        lockPrefs.edit().putBoolean("trackingEnabled", optedIn).apply()
    }
}
