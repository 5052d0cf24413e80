/*
 * Tests the information section: the bundled topic tree in CancerNetApp.staticInfoItems, list
 * feeds fetched when an entry has no bundled tree, and cancer types chosen from a catalogue,
 * downloaded and read offline. Screens are driven through ListView adapters by row text. Work that
 * loads in the background is awaited with waitFor, polling adapter counts or stored articles.
 * DataHelper seeds and inspects stored selections and articles, and XMLHelper's parsers are
 * checked directly against fixture documents.
 */
package com.zalratra.cancernet

import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.XMLHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InfoTest {

    @Before
    fun setUp() {
        startDevice()
    }

    /** The text of each row's [id] view, header rows included (as null) so indexes are list positions. */
    private fun texts(list: ListView, id: Int): List<String?> =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(id)?.text?.toString() }

    /**
     * Taps the first row whose view shows the text; a missing row fails with the visible texts
     * instead of tapping position -1.
     */
    private fun tapText(list: ListView, id: Int, text: String) {
        val position = texts(list, id).indexOf(text)
        assertTrue("no row \"$text\" in ${texts(list, id)}", position >= 0)
        tapRow(list, position)
    }

    /**
     * Read from resources because the root entry's title is a localized string, not a fixed
     * literal.
     */
    private val typesOfCancer get() = app.getString(R.string.info_types_of_cancer)

    @Test
    fun bundledTreeDrillsDownToALeafWhoseArticleIsFetchedAndShown() {
        val main = startMain(R.id.information)
        val root = main.findViewById<ListView>(R.id.listView)
        // The root lists the localized cancer-types entry first, then the three top-level nodes of
        // the bundled tree, whose names the parse test below also pins.
        assertEquals(listOf(typesOfCancer, "Living Well", "Coping and Support", "Your Care Team"), texts(root, R.id.title))

        tapText(root, R.id.title, "Living Well")
        val items = follow(main, InfoItemsActivity::class.java)
        val list = items.findViewById<ListView>(R.id.listView)
        assertEquals("Living Well", items.title)
        assertEquals(listOf("Sleep and Rest", "Eating Well", "Staying Active"), texts(list, R.id.title))

        tapText(list, R.id.title, "Sleep and Rest")
        // Peeking leaves the intent queued for follow below. The extras are the leaf's parent
        // title and, above the root, the information screen's title.
        val opened = shadowOf(items).peekNextStartedActivity()
        assertEquals("Living Well", opened.getStringExtra("parent"))
        assertEquals(app.getString(R.string.nav_information), opened.getStringExtra("grandparent"))
        val detail = follow(items, InfoItemDetailActivity::class.java)
        assertEquals("Sleep and Rest", detail.title)
        // The article loads in the background, so the test polls until shownHtml stops returning
        // null.
        waitFor("the article") { shownHtml(detail) != null }
        val html = shownHtml(detail)!!
        assertTrue(html, html.contains("<p>Good rest helps the body recover"))
        assertTrue(html, html.contains("Approved by the editorial team, 06/2025"))
    }

    @Test
    fun anEntryWithoutABundledTreeFetchesItsListFeedStoresItAndDrillsDown() {
        // With the bundled tree emptied the root still lists four entries, but the
        // all-about-cancer entry must now load its feed.
        CancerNetApp.staticInfoItems.clear()
        val main = startMain(R.id.information)
        val root = main.findViewById<ListView>(R.id.listView)
        assertEquals(4, texts(root, R.id.title).size)
        tapText(root, R.id.title, app.getString(R.string.info_all_about_cancer))

        val controller = following(main, InfoItemsActivity::class.java)
        val items = controller.get()
        val list = items.findViewById<ListView>(R.id.listView)
        // Rows appear only once the feed has been fetched and parsed.
        waitFor("the list feed") { list.adapter.count > 0 }
        assertEquals(listOf("Cancer Basics", "Types of Treatment", "Side Effects"), texts(list, R.id.title))
        // A node with children is stored as the parent of its children, not as a row itself.
        val title = app.getString(R.string.info_all_about_cancer)
        assertEquals(listOf("Types of Treatment", "Side Effects"), DataHelper.getArticles(title).map { it.name })
        assertEquals(listOf(44, 44), DataHelper.getArticles(title).map { it.nodeType })
        // Children of a node are stored under that node's name, so the drill-down below can be
        // served from storage.
        assertEquals(listOf("What Is Cancer?", "Stages of Cancer"), DataHelper.getArticles("Cancer Basics").map { it.name })

        tapText(list, R.id.title, "Cancer Basics")
        assertEquals("Cancer Basics", items.title)
        assertEquals(listOf("What Is Cancer?", "Stages of Cancer"), texts(list, R.id.title))
        // Back first pops one level inside the same activity, restoring the title and the three
        // rows; a second back at the top finishes the activity.
        items.onBackPressed()
        assertEquals(title, items.title)
        assertEquals(3, list.adapter.count)
        items.onBackPressed()
        assertTrue(items.isFinishing)
    }

    @Test
    fun cancerTypesAreChosenFromTheCatalogueDownloadedListedAndReadOffline() {
        val main = startMain(R.id.information)
        tapText(main.findViewById(R.id.listView), R.id.title, typesOfCancer)
        val mine = following(main, MyCancerTypesActivity::class.java)

        // Nothing chosen yet, so the chooser opens by itself.
        val chooser = follow(mine.get(), ChooseCancerTypesActivity::class.java)
        val catalogue = chooser.findViewById<ListView>(R.id.listView)
        // Waits until all three catalogue entries are listed.
        waitFor("the catalogue") { catalogue.adapter.count == 3 }
        assertEquals(listOf("Breast Cancer", "Lung Cancer", "Leukemia"), DataHelper.getCancerTypes().map { it.title })
        // Tapping a row toggles its check, and save stores the checked types and closes the
        // chooser.
        tapText(catalogue, R.id.label, "Lung Cancer")
        tapText(catalogue, R.id.label, "Leukemia")
        shadowOf(chooser).clickMenuItem(R.id.save)
        assertTrue(chooser.isFinishing)

        // Resuming reloads the list; the wait lasts until both chosen types have stored articles.
        mine.pause().resume()
        waitFor("the articles") { DataHelper.hasArticles("Lung Cancer") && DataHelper.hasArticles("Leukemia") }
        val myList = mine.get().findViewById<ListView>(R.id.listView)
        // Listed by title, not in catalogue or tap order.
        assertEquals(listOf("Leukemia", "Lung Cancer"), entries(myList).map { (it as CancerType).title })

        tapText(myList, R.id.text, "Lung Cancer")
        val articles = follow(mine.get(), CancerTypeArticlesActivity::class.java)
        val articleList = articles.findViewById<ListView>(R.id.listView)
        val nodes = entries(articleList).map { it as ContentNode }
        assertEquals(listOf("Introduction", "Diagnosis", "Coping with Side Effects"), nodes.map { it.name })
        // The first two articles are expected to get these two icon resources.
        assertEquals(listOf(R.drawable.uni6f, R.drawable.uni64), nodes.take(2).map { it.iconId })

        tapText(articleList, R.id.text, "Diagnosis")
        val detail = follow(articles, CancerTypeArticleDetailActivity::class.java)
        // The detail title joins the type and the article name with " - ".
        assertEquals("Lung Cancer - Diagnosis", detail.title)
        // No wait here: the articles were already stored above, so the page is read from storage.
        val html = shownHtml(detail)!!
        assertTrue(html, html.contains("<i>Approved by"))
        assertTrue(html, html.contains("<p>"))
    }

    @Test
    fun choosingAgainShowsTheStoredChoiceAndDropsUncheckedTypesWithTheirArticles() {
        // Seeds a stored selection of two types, plus one article for Leukemia, without going
        // through the chooser.
        DataHelper.selectCancerTypes(app, listOf(CancerType("Leukemia", "https://www.portal.example/cancer-types/leukemia.xml"),
                CancerType("Lung Cancer", "https://www.portal.example/cancer-types/lung-cancer.xml")))
        DataHelper.insertArticles("Leukemia", listOf(ContentNode(name = "Leukemia - Introduction", description = "d")), 43)
        val mine = org.robolectric.Robolectric.buildActivity(MyCancerTypesActivity::class.java).setup().get()
        // With a selection stored, the chooser must not open on its own. The takeIf lets any other
        // started activity pass and fails only on the chooser.
        assertNull(shadowOf(mine).peekNextStartedActivity()?.takeIf { it.component?.className == ChooseCancerTypesActivity::class.java.name })

        shadowOf(mine).clickMenuItem(R.id.edit)
        val chooser = follow(mine, ChooseCancerTypesActivity::class.java)
        val catalogue = chooser.findViewById<ListView>(R.id.listView)
        waitFor("the catalogue") { catalogue.adapter.count == 3 }
        // The catalogue order is Breast, Lung, Leukemia, so false, true, true shows the two stored
        // types already checked.
        val checked = (0 until 3).map { catalogue.adapter.getView(it, null, catalogue).findViewById<CheckBox>(R.id.check).isChecked }
        assertEquals(listOf(false, true, true), checked)
        // Unchecking Leukemia and saving must drop it along with its stored articles.
        tapText(catalogue, R.id.label, "Leukemia")
        shadowOf(chooser).clickMenuItem(R.id.save)

        assertEquals(listOf("Lung Cancer"), DataHelper.getSelectedCancerTypes(app).map { it.title })
        assertFalse(DataHelper.hasArticles("Leukemia"))
    }

    @Test
    fun cancerTypeSelectionRulesKeepOneRowPerTypeAndClearArticlesWhenEmptied() {
        // The second argument is the type's link; short values are enough for the store rules.
        val lung = CancerType("Lung Cancer", "l")
        val breast = CancerType("Breast Cancer", "b")
        assertTrue(DataHelper.selectCancerTypes(app, listOf(lung, breast)))
        assertTrue(DataHelper.selectCancerTypes(app, listOf(lung)))
        // Selecting the same single type again must not add a second row for it.
        assertTrue(DataHelper.selectCancerTypes(app, listOf(lung)))
        assertEquals(listOf(lung), DataHelper.getSelectedCancerTypes(app))

        DataHelper.insertArticles("Lung Cancer", listOf(ContentNode(name = "a"), ContentNode(name = "b")), 43)
        // Storing articles again under the same title replaces the earlier set rather than
        // appending to it.
        DataHelper.insertArticles("Lung Cancer", listOf(ContentNode(name = "c")), 43)
        assertEquals(listOf("c"), DataHelper.getArticles("Lung Cancer").map { it.name })
        val id = DataHelper.getArticles("Lung Cancer")[0].id
        assertEquals("c", DataHelper.getArticle(id)!!.name)
        // No article has id + 100, so the lookup gives null.
        assertNull(DataHelper.getArticle(id + 100))

        // An empty selection still succeeds, and it clears the articles of every type that was
        // selected.
        assertTrue(DataHelper.selectCancerTypes(app, emptyList()))
        assertTrue(DataHelper.getSelectedCancerTypes(app).isEmpty())
        assertFalse(DataHelper.hasArticles("Lung Cancer"))
    }

    @Test
    fun infoListsAndCancerTypeFeedsParse() {
        val tree = CancerNetApp.staticInfoItems
        assertEquals(listOf("Living Well", "Coping and Support", "Your Care Team"), tree.map { it.name })
        assertEquals("https://www.portal.example/articles/managing-stress.xml", tree[1].childNodes!![0].link)
        // Parsed children point back to their parent node, which the detail screen's parent extra
        // depends on.
        assertEquals(tree[1], tree[1].childNodes!![0].parentNode)

        val types = XMLHelper.parseCancerTypeLinks(content("feeds/cancer-types.xml"))!!
        assertEquals(CancerType("Leukemia", "https://www.portal.example/cancer-types/leukemia.xml"), types[2])
        // An item without a link is dropped rather than taking the previous item's; a broken document gives null.
        assertEquals(listOf("B"), XMLHelper.parseCancerTypeLinks("<rss><item><title>A</title></item><item><title>B</title><link>b</link></item></rss>")!!.map { it.title })
        // An unclosed item makes the whole document fail, giving null rather than a partial list.
        assertNull(XMLHelper.parseCancerTypeLinks("<rss><item><title>A</title></rss>"))

        // Each section becomes a node named "type - section". Its heading holds the approval line,
        // its description holds the HTML, and its link is the document link with a fragment for
        // the section.
        val sections = XMLHelper.parseInfoItemXml(content("cancer-types/breast-cancer.xml"))
        assertEquals(3, sections.size)
        assertEquals("Breast Cancer - Symptoms and Signs", sections[1].name)
        assertEquals("Approved by the portal editorial board, 11/2026", sections[1].heading)
        assertTrue(sections[1].description!!.startsWith("<p>A new lump"))
        assertEquals("https://www.portal.example/cancer-types/breast-cancer.xml#symptoms-and-signs", sections[1].link)
    }
}
