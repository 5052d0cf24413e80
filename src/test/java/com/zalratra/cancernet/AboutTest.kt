/*
 * Robolectric tests for the About tab. They check the order of its rows and follow each row to the
 * screen it opens: contact actions, help, the welcome tour, the About us list and the welcome
 * page's web view. Each test starts the main screen, opens the About list through aboutList, and
 * then checks the intents and activities that row taps produce.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import androidx.appcompat.app.ActionBar
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    @Before
    fun setUp() {
        startDevice()
    }

    /**
     * The list is read from the main activity right after the About tab is clicked, so it holds
     * that tab's rows.
     */
    private fun aboutList(main: MainActivity): ListView {
        click(main, R.id.about)
        return main.findViewById(R.id.listView)
    }

    @Test
    fun aboutListOpensContactHelpAndTheTourAgain() {
        val main = startMain()
        val list = aboutList(main)
        val labels = listOf(R.string.info_about_us, R.string.info_contact_us, R.string.info_privacy_policy,
            R.string.welcome_info_item_title, R.string.info_help_with_app, R.string.info_welcome_tour)
        // Row positions used below follow this order: 0 about us, 1 contact us, 2 privacy, 3
        // welcome page, 4 help, 5 tour.
        assertEquals(labels.map { app.getString(it) }, rowTexts(list))

        tapRow(list, 1)
        val contact = follow(main, ContactUsActivity::class.java)
        val phone = app.getString(R.string.contact_us_phone)
        contact.findViewById<View>(R.id.phoneCard).performClick()
        // Robolectric's nextStartedActivity takes each started intent off its queue, so every
        // check reads the intent of the tap just before it.
        val dial = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$phone", dial.dataString)
        contact.findViewById<View>(R.id.emailCard).performClick()
        assertEquals("mailto:${app.getString(R.string.contact_us_email)}", shadowOf(contact).nextStartedActivity.dataString)
        // The address-book card sends an insert-or-edit contact intent with the same phone number
        // as the dial intent, plus the postal address.
        contact.findViewById<View>(R.id.addressBookCard).performClick()
        val card = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, card.action)
        assertEquals(phone, card.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        assertEquals(app.getString(R.string.contact_us_address), card.getStringExtra(ContactsContract.Intents.Insert.POSTAL))

        tapRow(list, 4)
        assertEquals(app.getString(R.string.info_help_with_app), follow(main, HelpActivity::class.java).title)

        tapRow(list, 5)
        val tour = follow(main, WelcomeTourActivity::class.java)
        // The tour must show an up arrow, and pressing it (android.R.id.home) must finish the tour
        // screen.
        assertTrue(tour.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        shadowOf(tour).clickMenuItem(android.R.id.home)
        assertTrue(tour.isFinishing)
    }

    @Test
    fun aboutUsShowsItsOwnListAfterAnInformationItemWasOpened() {
        val main = startMain()
        click(main, R.id.information)
        val info = main.findViewById<ListView>(R.id.listView)
        // ListView positions count header views, so the header count is added to the index found
        // by text; this opens Living Well and makes it the app's root content node.
        tapRow(info, info.headerViewsCount + rowTexts(info).indexOfFirst { "title=Living Well," in it })
        assertEquals("Living Well", CancerNetApp.rootContentNode?.name)
        follow(main, InfoItemsActivity::class.java)

        // Opening About us after another information item checks that About us shows its own rows
        // and not the Living Well root left behind.
        tapRow(aboutList(main), 0)
        val aboutUs = follow(main, InfoItemsActivity::class.java)
        val rows = aboutUs.findViewById<ListView>(R.id.listView)
        // The test waits until the adapter is non-empty before reading its rows.
        waitFor("About us pages") { rows.adapter.count > 0 }
        assertEquals(listOf("Our Mission", "Our Editorial Board"), (0 until rows.adapter.count).map { (rows.adapter.getItem(it) as ContentNode).name })
        assertEquals(app.getString(R.string.info_about_us), aboutUs.title)
    }

    @Test
    fun welcomePageLinkOpensWebPageToBookmarkOpenInBrowserAndShare() {
        val main = startMain()
        tapRow(aboutList(main), 3)
        val welcome = follow(main, WelcomeActivity::class.java)
        welcome.findViewById<View>(R.id.website).performClick()
        val web = follow(welcome, WebViewActivity::class.java)
        val url = web.intent.getStringExtra("url")!!
        // The WebView must load exactly the URL passed in the url extra.
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(app.getString(R.string.app_name), web.title)
        // The latest analytics hit records the Information channel and the welcome item title,
        // even though the page was reached from the About tab.
        val hit = analyticsHits().last()
        assertTrue(hit.contains("channel=${app.getString(R.string.nav_information)}"))
        assertTrue(hit.contains("prop8=${app.getString(R.string.welcome_info_item_title)}"))

        // bookmarkOff is the item shown while the page is not bookmarked, so tapping it adds the
        // URL, and bookmarkOn then removes it.
        shadowOf(web).clickMenuItem(R.id.bookmarkOff)
        assertTrue(DataHelper.getBookmarks().any { it.url == url })
        shadowOf(web).clickMenuItem(R.id.bookmarkOn)
        assertFalse(DataHelper.getBookmarks().any { it.url == url })

        shadowOf(web).clickMenuItem(R.id.openInBrowser)
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(url, browser.dataString)
        // Sharing puts the URL as EXTRA_TEXT in an intent wrapped inside a chooser.
        shadowOf(web).clickMenuItem(R.id.share)
        val chooser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(url, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }
}
