/*
 * Robolectric tests for bookmarks: adding them from each kind of page, listing them on the
 * Bookmarks tab and its sub-tabs, reopening the bookmarked item, removing them and finding a
 * bookmark by its key. setUp stores one lung cancer article so the article and cancer-type pages
 * have data. page builds any screen straight from an Intent with extras, without going through the
 * main screen.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.tabs.TabLayout
import com.zalratra.cancernet.model.Bookmark
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookmarkTest {

    private val podcast = "https://www.portal.example/news/?podcast=managing-fatigue"
    private val sleep = "https://www.portal.example/articles/sleep-and-rest.xml"
    private var articleId = 0

    @Before
    fun setUp() {
        startDevice()
        // The article's id is read back from storage so later pages and checks can refer to it.
        DataHelper.insertArticles("Lung Cancer", listOf(ContentNode(name = "Lung Cancer - Diagnosis",
                description = "<p>Tests that find lung cancer.</p>", link = "https://www.portal.example/cancer-types/lung-cancer.xml#diagnosis")), 43)
        articleId = DataHelper.getArticles("Lung Cancer")[0].id
    }

    /**
     * setup() takes the activity through create, start and resume, so its toolbar menu is ready
     * before any item is clicked.
     */
    private fun <T : Activity> page(type: Class<T>, extras: Intent.() -> Unit): T =
        Robolectric.buildActivity(type, Intent(app, type).apply(extras)).setup().get()

    private fun newsPage() = page(WebViewActivity::class.java) {
        // BookmarkType 1 is the type later found alone on the third bookmarks tab.
        putExtra("url", podcast); putExtra("title", "Podcast: Managing fatigue"); putExtra("BookmarkType", 1)
    }

    /**
     * bookmarkOn is the item visible while a page is bookmarked, so its visibility stands for the
     * page's bookmark state.
     */
    private fun bookmarked(activity: Activity) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.bookmarkOn).isVisible

    @Test
    fun bookmarksAddedOnEachKindOfPageAreListedByTabAndReopenTheirItems() {
        shadowOf(newsPage()).clickMenuItem(R.id.bookmarkOff)
        // The root content node is set to the first static item before the Living Well page is
        // opened.
        CancerNetApp.rootContentNode = CancerNetApp.staticInfoItems[0]
        shadowOf(page(InfoItemsActivity::class.java) { putExtra("title", "Living Well") }).clickMenuItem(R.id.bookmarkOff)
        shadowOf(page(InfoItemDetailActivity::class.java) { putExtra("url", sleep); putExtra("title", "Sleep and Rest") }).clickMenuItem(R.id.bookmarkOff)
        shadowOf(page(CancerTypeArticlesActivity::class.java) { putExtra("cancerType", "Lung Cancer") }).clickMenuItem(R.id.bookmarkOff)
        val article = page(CancerTypeArticleDetailActivity::class.java) { putExtra("itemId", articleId) }
        shadowOf(article).clickMenuItem(R.id.bookmarkOff)
        assertTrue(bookmarked(article))

        val main = startMain(R.id.bookmarks)
        val list = main.findViewById<ListView>(R.id.listView)
        val all = entries(list).map { it as Bookmark }
        // The list shows these bookmarks in the reverse of the order they were added, with types
        // 4, 3, 5, 6 and 1.
        assertEquals(listOf("Lung Cancer - Diagnosis", "Lung Cancer", "Sleep and Rest", "Living Well", "Podcast: Managing fatigue"), all.map { it.label })
        assertEquals(listOf(4, 3, 5, 6, 1), all.map { it.type })

        // Each tap starts one activity, which is taken off the queue right away, giving one intent
        // per bookmark in list order.
        val opened = all.map { bookmark ->
            tap(list, bookmark)
            shadowOf(main).nextStartedActivity
        }
        assertEquals(listOf(CancerTypeArticleDetailActivity::class.java, CancerTypeArticlesActivity::class.java, InfoItemDetailActivity::class.java,
                InfoItemsActivity::class.java, WebViewActivity::class.java).map { it.name }, opened.map { it.component?.className })
        assertEquals(articleId, opened[0].getIntExtra("itemId", 0))
        assertEquals("Lung Cancer", opened[1].getStringExtra("cancerType"))
        assertEquals(sleep, opened[2].getStringExtra("url"))
        // Reopening the Living Well bookmark leaves the first static item as the root content
        // node.
        assertSame(CancerNetApp.staticInfoItems[0], CancerNetApp.rootContentNode)
        assertEquals(podcast, opened[4].getStringExtra("url"))
        assertEquals(1, opened[4].getIntExtra("BookmarkType", -1))

        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // The second tab holds the four bookmarks other than type 1, the third holds only the type
        // 1 bookmark, and the fourth is empty and shows the empty view.
        tabs.getTabAt(1)!!.select()
        assertEquals(4, entries(list).size)
        tabs.getTabAt(2)!!.select()
        assertEquals(listOf("Podcast: Managing fatigue"), entries(list).map { (it as Bookmark).label })
        tabs.getTabAt(3)!!.select()
        assertEquals(0, entries(list).size)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty).visibility)

        // Removing it on its page takes it off the list.
        val again = newsPage()
        // A new page for the same URL already shows as bookmarked.
        assertTrue(bookmarked(again))
        shadowOf(again).clickMenuItem(R.id.bookmarkOn)
        val later = startMain(R.id.bookmarks)
        assertEquals(4, entries(later.findViewById(R.id.listView)).size)
    }

    @Test
    fun removingABookmarkStraightAfterAddingItTakesItOffTheList() {
        val article = page(CancerTypeArticleDetailActivity::class.java) { putExtra("itemId", articleId) }
        // Adding and then removing on the same page instance, with no reload in between, must
        // leave storage empty.
        shadowOf(article).clickMenuItem(R.id.bookmarkOff)
        shadowOf(article).clickMenuItem(R.id.bookmarkOn)
        assertEquals(emptyList<Bookmark>(), DataHelper.getBookmarks())
    }

    @Test
    fun aBookmarkIsFoundByItsOwnKeyAndOneWhoseItemIsGoneOpensNothing() {
        DataHelper.insertOrUpdateBookmark(null, 4, articleId, null, null, "Lung Cancer - Diagnosis", null, true)
        // The key is the item id, else the text, else the url, within one type.
        DataHelper.insertOrUpdateBookmark(null, 5, null, "  ", sleep, "Sleep", null, true)
        DataHelper.insertOrUpdateBookmark(null, 3, null, "Leukemia", null, "Leukemia", null, false)
        // The Sleep bookmark was stored with blank text, so it is found by its url even when empty
        // text is asked for; type 0 finds nothing, because keys match only within one type.
        assertEquals("Sleep", DataHelper.getBookmark(5, null, "", sleep)!!.label)
        assertNull(DataHelper.getBookmark(0, null, null, sleep))
        // An inactive bookmark is still found by its text, and the url passed is ignored once the
        // text decides.
        assertEquals(false, DataHelper.getBookmark(3, null, "Leukemia", "ignored")!!.isActive)
        // For type 4 the item id decides, so the text passed makes no difference.
        assertEquals(articleId, DataHelper.getBookmark(4, articleId, "ignored", null)!!.itemId)
        // Only active bookmarks are listed, so Leukemia is left out.
        assertEquals(listOf("Lung Cancer - Diagnosis", "Sleep"), DataHelper.getBookmarks().map { it.label })

        // A bookmark whose item is gone opens nothing.
        DataHelper.insertOrUpdateBookmark(null, 6, null, "Removed section", null, "Removed section", null, true)
        val main = startMain(R.id.bookmarks)
        val list = main.findViewById<ListView>(R.id.listView)
        // The row is picked by its label, not by position, so the check does not depend on list
        // order.
        tap(list, entries(list).first { (it as Bookmark).label == "Removed section" })
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
