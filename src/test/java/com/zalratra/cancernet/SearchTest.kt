/*
 * Robolectric tests drive SearchResultsActivity. The results helper builds the screen from a
 * search term and a category list, and the shown helper waits for the spinner to hide before
 * reading the adapter items. The tests cover news search from the main toolbar and
 * category-limited search over stored articles, symptoms, questions, medications and cancer types,
 * including which screen each result opens. They also cover blank searches, the on-tap download of
 * a cancer type that has no articles, and a download that fails because the secure connection
 * fails.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.NewsItem
import com.zalratra.cancernet.model.SearchResult
import com.zalratra.cancernet.model.SearchResult.ResultType
import com.zalratra.cancernet.util.DataHelper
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
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Date
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun setUp() {
        startDevice()
    }

    /**
     * Term and categories go in as extras. The term may be null or blank, and passing no
     * categories means none is chosen.
     */
    private fun results(term: String?, vararg categories: String): SearchResultsActivity {
        val intent = Intent(app, SearchResultsActivity::class.java).putExtra("searchTerm", term)
                .putStringArrayListExtra("searchCategories", arrayListOf(*categories))
        return Robolectric.buildActivity(SearchResultsActivity::class.java, intent).setup().get()
    }

    /**
     * The result list is read only once the spinner is no longer visible, and each entry is cast
     * to SearchResult.
     */
    private fun shown(activity: SearchResultsActivity): List<SearchResult> {
        waitFor("the search") { activity.findViewById<View>(R.id.spinner).visibility != View.VISIBLE }
        return entries(activity.findViewById(R.id.listView)).map { it as SearchResult }
    }

    @Test
    fun newsSearchFromTheNewsMenuListsMatchesAndOpensThem() {
        // Setting whenLastUpdatedNews to 0 marks the news as never updated, and the test then
        // waits until getNewsItems(42) returns items.
        CancerNetApp.whenLastUpdatedNews = 0
        val main = startMain(R.id.news)
        waitFor("the news feeds") { DataHelper.getNewsItems(42).isNotEmpty() }
        // The query is typed into the toolbar SearchView's text field and submitted with the IME
        // search action.
        val search = main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView
        val field = search.findViewById<EditText>(R.id.search_src_text)
        field.setText("treatment")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val screen = follow(main, SearchResultsActivity::class.java)
        val found = shown(screen)
        assertEquals(listOf("Staying active during treatment", "Understanding your lab results", "Eating well when food tastes different",
                "Podcast: Going back to work"), found.map { (it.item as NewsItem).name })
        val list = screen.findViewById<ListView>(R.id.listView)
        // A portal article opens in WebViewActivity with its link in the url extra.
        tap(list, found[0])
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertEquals("https://www.portal.example/news/?article=staying-active", page.getStringExtra("url"))
        // Other news opens outside the app.
        tap(list, found[3])
        val outside = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("https://www.portal.example/news/?episode=back-to-work", outside.dataString)
    }

    @Test
    fun eachCategoryIsSearchedOnlyWhenChosenAndEachResultOpensItsItem() {
        // One record of each kind containing lung is seeded, including a news item that should
        // appear only when news is chosen.
        DataHelper.saveCancerTypes(listOf(CancerType("Lung Cancer", "https://www.portal.example/cancer-types/lung-cancer.xml")))
        DataHelper.insertArticles("Lung Cancer", listOf(ContentNode(name = "Lung Cancer - Diagnosis", description = "<p>Tests that find it.</p>",
                heading = "Approved by the portal editorial board", link = "https://www.portal.example/cancer-types/lung-cancer.xml#diagnosis")), 43)
        DataHelper.insertArticleTree("Living Well", listOf(ContentNode(name = "Breathing", description = "Exercises for the lung",
                link = "https://www.portal.example/articles/staying-active.xml")), 44)
        DataHelper.saveNewsItems(listOf(NewsItem(0, "Lung screening", null, "https://www.portal.example/news/?lung", 40, Date())))
        val symptom = DataHelper.insertOrUpdateSymptomLog(null, "Cough", 2, Date(), "lung feels tight", null)
        DataHelper.insertOrUpdateQuestion(null, "Is my lung function tested?", null, null, null, null, null)
        val medication = DataHelper.insertOrUpdateMedication(null, "Inhaler", null, "2 puffs", "daily", null, null, "opens the lung airways", null, null)

        // News is left out of the categories, so the saved news item must not appear. The expected
        // order is articles, symptom, question, medication, then cancer type.
        val screen = results("lung", "information", "symptoms", "questions", "medications")
        val found = shown(screen)
        assertEquals(listOf(ResultType.ARTICLE, ResultType.ARTICLE, ResultType.SYMPTOM, ResultType.QUESTION, ResultType.MEDICATION, ResultType.CANCERTYPE),
                found.map { it.type })
        val list = screen.findViewById<ListView>(R.id.listView)
        // Each result is tapped in turn and the activity it starts is recorded. The second article
        // is the cancer-type one and opens its own detail screen.
        val opened = found.map { tap(list, it); shadowOf(screen).nextStartedActivity }
        assertEquals(listOf(InfoItemDetailActivity::class.java, CancerTypeArticleDetailActivity::class.java, SymptomLogEditActivity::class.java,
                QuestionEditActivity::class.java, MedicationEditActivity::class.java, CancerTypeArticlesActivity::class.java).map { it.name },
                opened.map { it.component?.className })
        assertEquals("https://www.portal.example/articles/staying-active.xml", opened[0].getStringExtra("url"))
        assertEquals(symptom, opened[2].getIntExtra("symptomId", 0))
        // The question id is found through searchQuestions because the insert's return value was
        // not kept.
        assertEquals(DataHelper.searchQuestions("lung")[0].id, opened[3].getIntExtra("questionId", 0))
        assertEquals(medication, opened[4].getIntExtra("medicationId", 0))
        assertEquals("Lung Cancer", opened[5].getStringExtra("cancerType"))

        // A cancer-type article found by search opens on its own screen and shows the stored article.
        val article = Robolectric.buildActivity(CancerTypeArticleDetailActivity::class.java, opened[1]).setup().get()
        assertFalse(article.isFinishing)
        assertEquals("Lung Cancer - Diagnosis", article.title)
        // The description HTML must be shown unchanged.
        assertTrue(shownHtml(article)!!.contains("<p>Tests that find it.</p>"))

        // With only news chosen, only the news item matches. A term found only in the symptom's
        // notes returns just the symptom, even with news chosen too.
        assertEquals(listOf(ResultType.NEWS), shown(results("lung", "news")).map { it.type })
        assertEquals(listOf(ResultType.SYMPTOM), shown(results("tight", "symptoms", "news")).map { it.type })
    }

    @Test
    fun aBlankSearchShowsNothingAndACancerTypeWithoutArticlesIsDownloadedOnTap() {
        // A whitespace-only term shows the empty view and sets no adapter. A term with no
        // categories also shows the empty view.
        val blank = results("  ", "news")
        assertEquals(View.VISIBLE, blank.findViewById<View>(R.id.empty).visibility)
        assertNull(blank.findViewById<ListView>(R.id.listView).adapter)
        assertEquals(View.VISIBLE, results("lung").findViewById<View>(R.id.empty).visibility)

        DataHelper.saveCancerTypes(listOf(CancerType("Leukemia", "https://www.portal.example/cancer-types/leukemia.xml")))
        // For a cancer type without stored articles, the first tap starts nothing and shows the
        // long-download toast. Once articles exist and the type has left downloadingCancerTypes, a
        // second tap opens its articles screen.
        val screen = results("leukemia", "information")
        val found = shown(screen)
        tap(screen.findViewById(R.id.listView), found.single())
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(app.getString(R.string.long_download_message), ShadowToast.getTextOfLatestToast())
        waitFor("the articles") { DataHelper.hasArticles("Leukemia") && "Leukemia" !in CancerNetApp.downloadingCancerTypes }
        tap(screen.findViewById(R.id.listView), found.single())
        assertEquals("Leukemia", shadowOf(screen).nextStartedActivity.getStringExtra("cancerType"))
    }

    @Test
    fun aCancerTypeDownloadThatFailsOnASecureConnectionSaysSoAndHidesItsSpinner() {
        // A port of the content host that answers in plain text, so the secure connection fails.
        val plain = ServerSocket(0, 1, InetAddress.getByName("www.portal.example"))
        // The thread reads the client's first bytes and writes a bare HTTP header. It then drains
        // the socket with a five-second timeout, and runCatching absorbs the timeout or reset.
        thread(isDaemon = true) {
            plain.use { it.accept().use { socket ->
                socket.getInputStream().read(ByteArray(4096))
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".toByteArray())
                socket.soTimeout = 5000
                runCatching { socket.getInputStream().readBytes() }
            } }
        }
        // The cancer type's URL points at this plain-text port.
        DataHelper.saveCancerTypes(listOf(CancerType("Leukemia", "https://www.portal.example:${plain.localPort}/cancer-types/leukemia.xml")))
        val screen = results("leukemia", "information")
        val list = screen.findViewById<ListView>(R.id.listView)
        tap(list, shown(screen).single())
        // The failure is reported with the google_play_services_error toast, and the type must no
        // longer be marked as downloading.
        waitFor("the failed download") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.google_play_services_error) }
        assertFalse("Leukemia" in CancerNetApp.downloadingCancerTypes)
        // The list is measured and laid out at a fixed size so that child row views exist, and the
        // first row's progress spinner must be GONE.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.progress).visibility)
    }
}
