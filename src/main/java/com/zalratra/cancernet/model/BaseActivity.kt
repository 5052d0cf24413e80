/*
 * Base for this app's screens: it reads the screen ancestry names from intent extras, logs a
 * screen view on each resume, and enforces an inactivity lock. onPause stores a timestamp in
 * CancerNetApp when a lock is set. The next onResume compares it with the current time and starts
 * UnlockActivity once the cutoff is reached. The shared helpers open the dialer, an email composer
 * or a map, and show a toast when no app can handle the request.
 */
package com.zalratra.cancernet.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.zalratra.cancernet.CancerNetApp
import com.zalratra.cancernet.R
import com.zalratra.cancernet.UnlockActivity
import com.zalratra.cancernet.util.Extensions
import timber.log.Timber
import java.net.URLEncoder
import java.util.Date

internal const val APP_INACTIVITY_CUTOFF = 600000L // ten minutes (in millis)

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Subclasses turn this off in their onCreate to do their own logging, because the check runs
     * later in onResume.
     */
    protected var performBaseScreenViewLogging = true

    protected var parentScreenName: String? = null
    protected var grandparentScreenName: String? = null
    protected var greatGrandparentScreenName: String? = null

    /**
     * Each extra is null when the launching intent did not supply it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentScreenName = intent.getStringExtra("parent")
        grandparentScreenName = intent.getStringExtra("grandparent")
        greatGrandparentScreenName = intent.getStringExtra("greatGrandparent")
    }

    override fun onResume() {
        super.onResume()

        if (performBaseScreenViewLogging) {
            // The activity title serves as the screen name here.
            CancerNetApp.logScreenView(this, title?.toString(), parentScreenName, grandparentScreenName, greatGrandparentScreenName)
        }

        // The lock check runs only when lockSet is true and all four codes are non-blank; if any
        // one is missing, the screen resumes without locking.
        val prefs = getSharedPreferences("lock_data", Context.MODE_PRIVATE)
        val lockSet = prefs.getBoolean("lockSet", false)
        if (!lockSet) return
        val code1 = prefs.getString("code1", null)
        if (code1.isNullOrBlank()) return
        val code2 = prefs.getString("code2", null)
        if (code2.isNullOrBlank()) return
        val code3 = prefs.getString("code3", null)
        if (code3.isNullOrBlank()) return
        val code4 = prefs.getString("code4", null)
        if (code4.isNullOrBlank()) return

        // For example, a pause at t followed by a resume at t + 600000 gives 600000. That reaches
        // the cutoff, so the app locks.
        // A lock that the unlock screen has not yet cleared stays in force.
        val elapsed = Date().time - CancerNetApp.whenLastActivityPaused
        if (elapsed >= APP_INACTIVITY_CUTOFF || prefs.getBoolean(Constants.LOCK_CURRENTLY_LOCKED_OUT, false)) {
            // commit writes synchronously, so the locked flag is stored before UnlockActivity
            // starts.
            prefs.edit().putBoolean("lock_app_currently_locked", true).commit()
            startActivity(Intent(this, UnlockActivity::class.java))
        }
    }

    override fun onPause() {
        val prefs = getSharedPreferences("lock_data", Context.MODE_PRIVATE)
        val lockSet = prefs.getBoolean("lockSet", false)
        if (lockSet) {
            // The timestamp is recorded only while a lock is set. In Android, one activity pauses
            // before the next one resumes, so moving between this app's screens gives an elapsed
            // time near zero.
            CancerNetApp.whenLastActivityPaused = Date().time
        }
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up simply finishes this activity rather than building a parent back stack.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // SHARED UTILITY FUNCTIONS --------------------------------------------------------------------------------------------------
    protected fun openPhoneDialer(phone: String) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // if no app handles it, the exception is caught and a toast is shown.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}")))
        } catch (e: Exception) {
            Timber.e("Unable to parse phone number: ${e.message}")
            with(Extensions) { toast(getString(R.string.error_missing_feature)) }
        }
    }

    protected fun openEmailComposer(email: String) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:${email}")
                putExtra(Intent.EXTRA_EMAIL, email)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Timber.e("Unable to parse email address: ${e.message}")
            with(Extensions) { toast(getString(R.string.error_missing_feature)) }
        }
    }

    protected fun openAddressViewer(address: String) {
        try {
            // The address is URL-encoded so that spaces and punctuation survive in the query; for
            // example, "1 Main St" becomes "1+Main+St".
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?q=${URLEncoder.encode(address, "UTF-8")}")))
        } catch (e: Exception) {
            Timber.e("Unable to parse address: ${e.message}")
            with(Extensions) { toast(getString(R.string.error_missing_feature)) }
        }
    }
}
