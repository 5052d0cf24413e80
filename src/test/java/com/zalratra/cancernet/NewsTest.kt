/*
 * Checks the news tab, the push-notification settings, feed parsing and stored news under
 * Robolectric. The first test delivers an inbox message, opens the news tab and waits for the
 * feeds to load. It then checks the merged list's counts per nodeType, its date order and the
 * stored copy, and what tapping a podcast or the announcement opens. The settings test toggles
 * switches and saves, then reads back both the shared preferences and the messages logged under
 * the Push tag. The last two tests call XMLHelper and DataHelper directly, with bundled feed files
 * and hand-built items.
 */
package com.zalratra.cancernet

import android.content.Context
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.pushwoosh.inbox.PushwooshInbox
import com.pushwoosh.inbox.data.InboxMessage
import com.zalratra.cancernet.model.NewsItem
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.XMLHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    @Before
    fun setUp() {
        startDevice()
        // Set to 0 before each test, so every test starts from the same value of this CancerNetApp
        // field, whatever an earlier test left there.
        CancerNetApp.whenLastUpdatedNews = 0
    }

    /**
     * Parses a yyyy-MM-dd day as midnight in the default time zone with an English locale, for
     * comparing against parsed and stored dates.
     */
    private fun day(text: String) = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(text)

    @Test
    fun newsTabListsTheThreeFeedsUnderAnInboxAnnouncementAndOpensThem() {
        PushwooshInbox.deliver(InboxMessage("Clinic closed on Friday", "The clinic is closed on Friday afternoon.", Date()))
        val main = startMain(R.id.news)
        val list = main.findViewById<ListView>(R.id.listView)
        // The list fills asynchronously; the presence of a type 42 item is taken as the sign that
        // the feeds have loaded.
        waitFor("the news feeds") { entries(list).any { (it as NewsItem).nodeType == 42 } }

        val items = entries(list).map { it as NewsItem }
        assertEquals("Clinic closed on Friday", items[0].name)
        // The inbox announcement comes first, with type 48. The other ten items must split four,
        // three and three across types 40, 41 and 42, and run newest first.
        assertEquals(48, items[0].nodeType)
        val news = items.filter { it.nodeType != 48 }
        assertEquals(mapOf(40 to 4, 41 to 3, 42 to 3), news.groupingBy { it.nodeType }.eachCount())
        assertEquals(news.sortedByDescending { it.datePublished }, news)
        val video = news.first { it.name == "What to expect from radiation therapy" }
        assertEquals("https://www.portal.example/news/?video=video-radiation", video.link)
        // The Atom entry's updated date, closing after published, is the one kept.
        assertEquals(day("2026-12-03"), video.datePublished)
        // Each shown feed item was also stored: the stored count with no type filter equals the
        // shown count.
        assertEquals(news.size, DataHelper.getNewsItems(null).size)

        // Tab index 2 shows only the type 41 items, still under the announcement.
        val podcastsTab = main.findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!
        podcastsTab.select()
        val podcasts = entries(list).map { it as NewsItem }
        assertEquals(listOf(48, 41, 41, 41), podcasts.map { it.nodeType })
        // A podcast opens the episode named by its enclosure.
        tap(list, podcasts[1])
        // The episode opens in WebViewActivity with the enclosure URL as the url extra and
        // BookmarkType 1; -1 is only the fallback, so a missing extra fails the check.
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertEquals("https://www.portal.example/news/?episode=talking-with-children", page.getStringExtra("url"))
        assertEquals(1, page.getIntExtra("BookmarkType", -1))

        // Tapping the announcement opens its detail screen, showing the inbox title and body.
        tap(list, podcasts[0])
        val announcement = follow(main, AnnouncementDetailActivity::class.java)
        assertEquals("Clinic closed on Friday", announcement.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("The clinic is closed on Friday afternoon.", announcement.findViewById<TextView>(R.id.description).text.toString())
    }

    @Test
    fun notificationSettingsAreStoredAndSentAsPushTags() {
        val main = startMain(R.id.news)
        shadowOf(main).clickMenuItem(R.id.notificationSettings)
        val settings = follow(main, NotificationSettingsActivity::class.java)
        // Podcasts off and Spanish on, then save: the screen must close, each choice is stored as
        // a boolean, English stays on, and tags and a registration state are logged under Push.
        settings.findViewById<Switch>(R.id.notificationSwTypePodcasts).performClick()
        settings.findViewById<Switch>(R.id.notificationSwLangSpanish).performClick()
        shadowOf(settings).clickMenuItem(R.id.save)

        assertTrue(settings.isFinishing)
        val prefs = main.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)
        assertFalse(prefs.getBoolean("Podcasts", true))
        assertTrue(prefs.getBoolean("Spanish", false))
        assertTrue(prefs.getBoolean("English", false))
        // Tags are matched as substrings of the latest "tags" log message, so the order inside
        // each bracketed list is checked too: Podcasts is gone from the categories, and Spanish
        // follows English.
        val tags = lastPush("tags")
        assertTrue(tags, tags.contains("Notification Category=[Articles, YouTube, Announcements]"))
        assertTrue(tags, tags.contains("Content Language=[English, Spanish]"))
        assertEquals("registered true", lastPush("registered"))

        // Push off: stored, the device unregistered, and the screen reopens with the choices greyed out.
        val again = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        // A fresh instance reads the stored choices back, so Podcasts starts unchecked.
        assertFalse(again.findViewById<Switch>(R.id.notificationSwTypePodcasts).isChecked)
        // Turning the master switch off and saving stores notification_global_enable as false and
        // logs "registered false".
        again.findViewById<Switch>(R.id.notificationSwMaster).performClick()
        shadowOf(again).clickMenuItem(R.id.save)
        assertFalse(prefs.getBoolean("notification_global_enable", true))
        assertEquals("registered false", lastPush("registered"))
        val off = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        assertFalse(off.findViewById<Switch>(R.id.notificationSwMaster).isChecked)
        // With push off, the reopened screen disables the individual choices.
        assertFalse(off.findViewById<Switch>(R.id.notificationSwTypeArticles).isEnabled)
    }

    /**
     * Gives the message of the latest Push log entry that starts with prefix; last throws
     * NoSuchElementException if there is none, which fails the test.
     */
    private fun lastPush(prefix: String) = ShadowLog.getLogsForTag("Push").last { it.msg.startsWith(prefix) }.msg

    @Test
    fun rssFeedsParseTitlesLinksDatesAndEnclosures() {
        // parseXML returns raw nodes with name, link, published and description, and
        // convertNodesToNewsItems turns them into NewsItems of the given type.
        val articles = XMLHelper.parseXML(content("feeds/articles.xml"))
        assertEquals(4, articles.size)
        assertEquals("Five questions to ask at your first appointment", articles[0].name)
        assertEquals("https://www.portal.example/news/?article=first-appointment-questions", articles[0].link)
        assertEquals(day("2026-12-02"), articles[0].published)
        assertTrue(articles[0].description!!.startsWith("A short list of questions"))

        val podcasts = XMLHelper.convertNodesToNewsItems(XMLHelper.parseXML(content("feeds/podcasts.xml")), 41)
        assertEquals("https://www.portal.example/news/?episode=managing-fatigue", podcasts[1].link)
        assertEquals(41, podcasts[1].nodeType)

        // A pubDate of another shape ends the parse with the items read before it.
        val broken = content("feeds/articles.xml").replace("Wed, 25 Nov 2026 09:00:00 GMT", "25 November")
        assertEquals(1, XMLHelper.parseXML(broken).size)
        // A missing title or date is filled in when converting.
        val bare = XMLHelper.convertNodesToNewsItems(XMLHelper.parseXML("<rss><item><link>x</link></item></rss>"), 40)
        assertEquals("(no name)", bare[0].name)
        // A link given as an attribute of an element with content is kept.
        val attributed = XMLHelper.parseXML("<rss><item><title>a</title><link1 href=\"https://www.portal.example/news/?article=a\">Read</link1></item>" +
                "<item><title>b</title><enclosure url=\"https://www.portal.example/news/?episode=b\" type=\"audio/mpeg\"></enclosure></item></rss>")
        // link1's href is kept rather than its text "Read", and the enclosure's url becomes the
        // second item's link.
        assertEquals(listOf("https://www.portal.example/news/?article=a", "https://www.portal.example/news/?episode=b"), attributed.map { it.link })
    }

    @Test
    fun storedNewsIsReplacedFilteredSortedCappedAndSearched() {
        // Builds an item with id 0, a link formed from the name, and a midnight date from day.
        fun item(name: String, type: Int, date: String, description: String? = null) =
            NewsItem(0, name, description, "https://www.portal.example/news/?$name", type, day(date))
        // Two saves in a row; "old" must be gone afterwards, so saving replaces rather than
        // appends.
        DataHelper.saveNewsItems(listOf(item("old", 40, "2026-01-01")))
        // Sixty articles plus a newer podcast and video. An unfiltered read is capped at 50,
        // newest first, so podcast (May) and video (April) lead and 48 articles fill the rest.
        DataHelper.saveNewsItems((1..60).map { item("article$it", 40, "2026-03-01") } +
                listOf(item("podcast", 41, "2026-05-01", "about fatigue"), item("video", 42, "2026-04-01")))

        val all = DataHelper.getNewsItems(null)
        assertEquals(50, all.size)
        assertEquals(listOf("podcast", "video"), all.take(2).map { it.name })
        assertTrue(all.none { it.name == "old" })
        // A type argument narrows the read to one type, and a second argument caps the count, here
        // to 3 of the stored type 40 items.
        assertEquals(listOf("video"), DataHelper.getNewsItems(42).map { it.name })
        assertEquals(3, DataHelper.getNewsItems(40, 3).size)
        // Search matches the description ("fatigue" appears only in the podcast's) as well as the
        // name ("video"); no match gives an empty list.
        assertEquals(listOf("podcast"), DataHelper.searchNewsItems("fatigue").map { it.name })
        assertEquals(listOf("video"), DataHelper.searchNewsItems("video").map { it.name })
        assertNull(DataHelper.searchNewsItems("nothing").firstOrNull())
    }
}
