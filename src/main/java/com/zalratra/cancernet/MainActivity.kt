package com.zalratra.cancernet

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zalratra.cancernet.databinding.MainBinding
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.Extensions
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import timber.log.Timber

/**
 * The app's main activity, hosting the bottom navigation.
 */
class MainActivity : BaseActivity() {

    private lateinit var binding: MainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MainBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        setSupportActionBar(findViewById(R.id.toolbar))

        // Base screen-view logging stays off while the first tab is selected, because
        // selectMenuItem logs each tab itself through CancerNetApp.logScreenView. It is switched
        // back on in onResume.
        performBaseScreenViewLogging = false
        binding.bottomBar.run {
            setOnNavigationItemSelectedListener {
                selectMenuItem(it.itemId)
                true
            }
            // An empty reselect listener means tapping the current tab again does not call the
            // selected listener, so the fragment is not rebuilt.
            setOnNavigationItemReselectedListener { }
            // A null tint list keeps the menu icons' own colours.
            itemIconTintList = null
        }

        // The flag is cleared after showing, so recreating this activity does not show the prompt
        // again.
        if (CancerNetApp.shouldShowAppRatingPrompt) {
            showAppRatingPrompt()
            CancerNetApp.shouldShowAppRatingPrompt = false
        }

        // A fresh start opens on the My Health tab and logs it. A recreated activity keeps the tab
        // and fragment that the system restores, and the title saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            selectMenuItem(R.id.myHealth)
        } else {
            title = savedInstanceState.getCharSequence("title")
        }

        // If this is our first time running, show the welcome/new user tour screen.
        val prefs = getSharedPreferences("lock_data", Context.MODE_PRIVATE)
        // The tour is started on top of this activity, which is already set up behind it.
        if (!prefs.getBoolean("hasShownWelcomeTour", false)) {
            startActivity(Intent(this, WelcomeSurveyActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()

        performBaseScreenViewLogging = true

        // Installs the Google Play Services security provider once the welcome tour has been shown.
        val prefs = getSharedPreferences("lock_data", Context.MODE_PRIVATE)
        // The security provider is only installed once the tour flag is set.
        if (prefs.getBoolean("hasShownWelcomeTour", false)) {
            try {
                ProviderInstaller.installIfNeededAsync(this, object : ProviderInstaller.ProviderInstallListener {
                    override fun onProviderInstalled() {
                        Timber.d("Google Play Services security provider installed successfully.")
                    }

                    override fun onProviderInstallFailed(errorCode: Int, intent: Intent?) {
                        val apiAvailability = GoogleApiAvailability.getInstance()
                        val activity = this@MainActivity
                        if (apiAvailability.isUserResolvableError(errorCode)) {
                            // Cancelling the resolution dialog falls back to the same toast as an
                            // unresolvable error.
                            apiAvailability.showErrorDialogFragment(activity, errorCode, Constants.PLAY_SERVICES_RESOLUTION_REQUEST) {
                                activity.onProviderInstallerNotAvailable()
                            }
                        } else {
                            activity.onProviderInstallerNotAvailable()
                        }
                    }
                })
            } catch (ex: Exception) {
                Timber.e("Failed to update Google Play Services security provider: ${ex.message}")
            }
        }

        // News is fetched again on every resume.
        CancerNetApp.fetchNewsItems()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence("title", title)
    }

    /**
     * Called when Google Play Services was unable to install the security provider properly.
     */
    private fun onProviderInstallerNotAvailable() {
        Timber.e("Google Play Services is not available.")
        Extensions.toast(this, getString(R.string.google_play_services_error), Toast.LENGTH_LONG)
    }

    /**
     * Swaps out fragments based on which bottom nav bar icon was selected.
     */
    private fun selectMenuItem(itemId: Int) {
        val logTitle: String = when (itemId) {
            R.id.myHealth -> {
                swapFragment(MyHealthFragment(), "f_dashboard")
                getString(R.string.nav_myhealth)
            }
            R.id.bookmarks -> {
                swapFragment(BookmarksFragment(), "f_bookmarks")
                getString(R.string.nav_bookmarks)
            }
            R.id.news -> {
                swapFragment(NewsFragment(), "f_news")
                getString(R.string.nav_news)
            }
            R.id.information -> {
                swapFragment(InfoFragment(), "f_info")
                getString(R.string.nav_information)
            }
            R.id.about -> {
                swapFragment(AboutFragment(), "f_about")
                getString(R.string.nav_about)
            }
            else -> {
                // An unknown id returns here, so the title and screen-view log stay unchanged.
                Timber.i("Unrecognized menu item id: $itemId")
                return
            }
        }

        title = logTitle
        CancerNetApp.logScreenView(this, logTitle, null, null, null)
    }

    /**
     * Safely replaces the main content fragment in the bottom nav framework.
     */
    private fun swapFragment(newFragment: Fragment, tag: String) {
        // commit can throw, for example after the state has been saved. The exception is logged
        // and the current fragment stays in place.
        try {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.mainContent, newFragment, tag)
                    .commit()
        } catch (ex: Exception) {
            Timber.e("Exception caught while attempting to swap content fragments: ${ex.message}")
        }
    }

    /**
     * Shows an "App Rating" prompt linking to the app's page.
     */
    private fun showAppRatingPrompt() {
        val builder = AlertDialog.Builder(this).apply {
            setMessage(getString(R.string.rate_app))
            setCancelable(true)
            setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                val uri = Uri.parse(getString(R.string.app_url))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // The URL is only opened when some app can handle it, which avoids
                // ActivityNotFoundException. Otherwise "yes" just closes the dialog.
                val rateAppClients: List<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)
                if (rateAppClients.isNotEmpty()) {
                    startActivity(intent)
                }
            }
            setNegativeButton(getString(R.string.no)) { dialog, _ ->
                dialog.cancel()
            }
        }

        builder.create().show()
    }

}
