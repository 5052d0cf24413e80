/*
 * Robolectric tests for app start and app-wide behaviour: the bottom navigation tabs and their
 * fragments, default data stored at first start, and the rate-the-app prompt. They also cover
 * analytics screen views with the opt-out switch, which Timber output reaches the crash log, and
 * keeping the chosen tab when the activity is recreated. The tests drive MainActivity and
 * CancerNetApp, then read shared preferences, analytics hits and Robolectric's dialog and log
 * shadows.
 */
package com.zalratra.cancernet

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() {
        startDevice()
    }

    @Test
    fun startStoresDefaultsReadsInfoItemsAndShowsBottomBar() {
        val main = startMain()

        val bar = main.findViewById<BottomNavigationView>(R.id.bottomBar)
        val tabs = listOf(R.string.nav_myhealth, R.string.nav_bookmarks, R.string.nav_news, R.string.nav_information, R.string.nav_about)
        // The bottom bar order is fixed: My Health, Bookmarks, News, Information, About.
        assertEquals(tabs.map { app.getString(it) }, bar.menu.children.map { it.title.toString() }.toList())
        // The dashboard fragment is shown first; picking a tab swaps in that tab's fragment under
        // its own tag and sets the activity title.
        assertTrue(main.supportFragmentManager.findFragmentByTag("f_dashboard") is MyHealthFragment)
        click(main, R.id.information)
        assertTrue(main.supportFragmentManager.findFragmentByTag("f_info") is InfoFragment)
        assertEquals(app.getString(R.string.nav_information), main.title)

        // Both sides are sorted, so stored symptom types must match the default array regardless
        // of order.
        assertEquals(app.resources.getStringArray(R.array.DefaultSymptomTypes).sorted(), DataHelper.getSymptomTypes().sorted())
        val livingWell = CancerNetApp.staticInfoItems.first()
        assertEquals("Living Well", livingWell.name)
        assertTrue(livingWell.childNodes!!.any { it.name == "Sleep and Rest" })
    }

    /**
     * Reads only the messages logged under the CrashLog tag.
     */
    private fun crashLog(): List<ShadowLog.LogItem> = ShadowLog.getLogsForTag("CrashLog")

    /**
     * Shown AlertDialogs are matched by their message text, so other dialogs do not count as rate
     * prompts.
     */
    private fun ratePrompts() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .filter { shadowOf(it).message == app.getString(R.string.rate_app) }

    @Test
    fun fourthLaunchAsksToRateOnceAndDefaultsAreStoredOnlyOnce() {
        // Each call reruns the application's onCreate before starting the main screen, so every
        // call counts as a new app start in this test.
        val launch = { (app as CancerNetApp).onCreate(); startMain() }
        val removed = DataHelper.getSymptomTypes().first()
        // Deleting one default symptom type first shows whether later starts store the defaults
        // again.
        DataHelper.deleteSymptomTypes(listOf(removed))

        startMain()
        // After these starts, no rate prompt has appeared, and the deleted type is still gone, so
        // the defaults were stored only once.
        repeat(2) { launch() }
        assertEquals(0, ratePrompts().size)
        assertFalse(DataHelper.getSymptomTypes().contains(removed))

        val uri = Uri.parse(app.getString(R.string.app_url))
        // Registers an activity that answers a VIEW intent for the app URL, so the package manager
        // can resolve the intent the positive button starts.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, uri),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        val fourth = launch()
        // single() fails unless exactly one rate prompt has been shown so far in the test.
        val prompt = ratePrompts().single()
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val rate = shadowOf(fourth).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(uri, rate.data)

        startMain()
        launch()
        // Starting again after the prompt adds no dialog: the list still holds only the one
        // prompt, and the stored launch count ends at 4.
        assertEquals(listOf(prompt), ratePrompts())
        assertEquals(4, lockData.getInt("timesLaunched", 0))
    }

    @Test
    fun screenViewsAreTrackedUntilTheUserOptsOutAndErrorsReachTheCrashLog() {
        val main = startMain()
        assertTrue(analyticsHits().any { "pageName=${app.getString(R.string.nav_myhealth)}" in it })
        click(main, R.id.about)
        assertTrue(analyticsHits().last().contains("pageName=${app.getString(R.string.nav_about)}"))

        tapRow(main.findViewById(R.id.listView), 2)
        val privacy = follow(main, PrivacyPolicyActivity::class.java)
        val optIn = privacy.findViewById<SwitchCompat>(R.id.analyticsOptIn)
        // Analytics are on by default, so the switch starts checked.
        assertTrue(optIn.isChecked)
        assertTrue(analyticsHits().last().contains("pageName=${app.getString(R.string.info_privacy_policy)}"))
        // Turning the switch off stores trackingEnabled as false, and tab changes then add no
        // analytics hits; turning it back on makes tab changes log page views again.
        optIn.performClick()
        assertFalse(lockData.getBoolean("trackingEnabled", true))
        val hits = analyticsHits().size
        click(main, R.id.news)
        click(main, R.id.bookmarks)
        assertEquals(hits, analyticsHits().size)
        optIn.performClick()
        click(main, R.id.information)
        assertTrue(analyticsHits().last().contains("pageName=${app.getString(R.string.nav_information)}"))

        // A blank screen name makes logging fail, and the failure is written to the crash log
        // instead of being thrown.
        CancerNetApp.logScreenView(main, " ")
        assertTrue(crashLog().any { it.msg.startsWith("Could not log screen view") })
        val error = IllegalStateException("disk full")
        // An error logged through Timber reaches the crash log with its message, ERROR level and
        // the same throwable instance; a debug message does not.
        Timber.e(error, "Saving failed")
        Timber.d("quiet detail")
        assertTrue(crashLog().any { it.msg.startsWith("Saving failed") })
        assertTrue(crashLog().any { it.type == Log.ERROR && it.throwable === error })
        assertFalse(crashLog().any { "quiet detail" in it.msg })
    }

    @Test
    fun turningTheScreenKeepsTheChosenTabItsTitleAndLogsNoNewScreenView() {
        // The returned controller lets the test recreate the activity later.
        val controller = launch()
        click(controller.get(), R.id.news)
        val hits = analyticsHits().filter { "pageName=" in it }

        // Recreation must restore the News tab, its fragment and its title without logging another
        // page view, which is checked by comparing the pageName hits before and after.
        controller.recreate()
        val main = controller.get()
        assertEquals(R.id.news, main.findViewById<BottomNavigationView>(R.id.bottomBar).selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContent) is NewsFragment)
        assertEquals(app.getString(R.string.nav_news), main.title)
        assertEquals(hits, analyticsHits().filter { "pageName=" in it })
    }
}
