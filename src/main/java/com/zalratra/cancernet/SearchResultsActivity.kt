/*
 * Runs a search for the term and categories passed in the launching intent, lists the mixed
 * results and opens a matching screen when a row is tapped. onCreate reads the extras and starts
 * PerformSearch, whose callback is posted to the UI thread and handed to showResults. showResults
 * refills the shared items list, which both the adapter and the click listener index by position.
 * Every row inflates one layout holding a sublayout per result type, and getView shows only the
 * one for the row's type. Cancer type rows without stored articles start a download, and their
 * titles are tracked in CancerNetApp.downloadingCancerTypes, which getView reads to show a
 * progress bar on each row.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zalratra.cancernet.databinding.SearchResultsBinding
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.model.NewsItem
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.model.SearchResult
import com.zalratra.cancernet.model.SymptomLogEntry
import com.zalratra.cancernet.net.GetCancerTypeArticles
import com.zalratra.cancernet.net.PerformSearch
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.formatOrNull
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showIf
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Tools
import java.text.DateFormat
import timber.log.Timber

class SearchResultsActivity : BaseActivity() {

    private lateinit var binding: SearchResultsBinding
    /**
     * The adapter is built over this same ArrayList, so showResults changes it in place and never
     * replaces it. That keeps the adapter's data and the click listener's positions pointing at
     * the same list.
     */
    private val items = ArrayList<SearchResult>()
    /**
     * Stays null when the extras are invalid and no search is started, so the notifyDataSetChanged
     * calls use ?. and do nothing in that case.
     */
    private var adapter: ResultAdapter? = null
    /**
     * java.text.DateFormat instances are not thread-safe. These three are used only from getView,
     * which runs on the UI thread.
     */
    private var dfNews = DateFormat.getDateInstance(DateFormat.MEDIUM)
    private val dfSymptom = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
    private val dfMedication = DateFormat.getDateInstance(DateFormat.MEDIUM)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        // The position indexes items directly because the adapter draws its rows from that same
        // list.
        binding.listView.setOnItemClickListener { _, _, position, _ ->
            selectItem(items[position])
        }

        val term: String? = intent.getStringExtra("searchTerm")
        val categories = intent.getStringArrayListExtra("searchCategories")

        // A search needs a non-blank term and at least one category. A term of "  " or an empty
        // category list skips the search, so no adapter is ever attached and only the empty view
        // is shown.
        if (!term.isNullOrBlank() && categories != null && categories.isNotEmpty()) {
            adapter = ResultAdapter(this, R.layout.list_item_search_result, items)
            binding.listView.adapter = adapter
            // runOnUiThread makes showResults run on the UI thread, whatever thread delivers the
            // callback, because showResults touches views and the adapter's list.
            PerformSearch(this, term, categories) { results ->
                runOnUiThread {
                    showResults(results)
                }
            }.start()
        } else {
            binding.spinner.hide()
            binding.empty.show()
        }
    }

    /**
     * Copies the results into items and refreshes the list. The spinner is always hidden
     * afterwards. With zero results the empty view is shown and the list hidden, and otherwise the
     * reverse.
     */
    private fun showResults(results: ArrayList<SearchResult>) {
        items.clear()
        items.addAll(results)
        adapter?.notifyDataSetChanged()

        binding.spinner.hide()
        binding.empty.showIf(results.isEmpty())
        binding.listView.showIf(results.isNotEmpty())
    }

    /**
     * Dispatches on the result type. Each branch casts the payload with as? and logs and returns
     * when it is not the expected class, so a mismatched result opens nothing. Types with no
     * branch fall into the empty else and are ignored.
     */
    private fun selectItem(item: SearchResult) {
        when (item.type) {
            SearchResult.ResultType.ARTICLE -> {
                val ci: ContentNode? = item.item as? ContentNode
                if (ci == null) {
                    Timber.e("Failed to load article")
                    return
                }
                // Both detail screens receive the same extras; only the target activity depends on
                // nodeType. The cancer-type article screen loads its article by "itemId".
                val intent: Intent = if (ci.nodeType == Constants.NODE_TYPE_CANCER_TYPE_ARTICLE) {
                    Intent(this, CancerTypeArticleDetailActivity::class.java)
                } else {
                    Intent(this, InfoItemDetailActivity::class.java)
                }
                // Both targets receive the node's name, description, link, heading and id under
                // fixed keys.
                startActivity(intent
                        .putExtra("title", ci.name)
                        .putExtra("description", ci.description)
                        .putExtra("url", ci.link)
                        .putExtra("heading", ci.heading)
                        .putExtra("itemId", ci.id)
                )
            }
            SearchResult.ResultType.NEWS -> {
                val item: NewsItem? = item.item as? NewsItem
                if (item == null) {
                    Timber.e("Failed to load news item")
                    return
                }
                // News articles open inside the app. Any other news link is handed to an external
                // app via ACTION_VIEW.
                if (item.nodeType == Constants.NODE_TYPE_NEWS_ARTICLE) {
                    startActivity(Intent(this, WebViewActivity::class.java)
                            .putExtra("BookmarkType", Constants.BOOKMARK_TYPE_NEWS_ARTICLE)
                            .putExtra("title", item.name)
                            .putExtra("url", item.link))
                } else {
                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // ACTION_VIEW for the uri. The catch turns that, or any other failure, into a
                    // log entry and a toast.
                    try {
                        val uri = Uri.parse(item.link)
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to open URL intent for URL: " + item.link)
                        toast(getString(R.string.error_missing_feature))
                    }
                }
            }
            // Symptom, question and medication results each pass only the record's id, under a key
            // specific to each edit screen.
            SearchResult.ResultType.SYMPTOM -> {
                val item: SymptomLogEntry? = item.item as? SymptomLogEntry
                if (item == null) {
                    Timber.e("Failed to load symptom log entry")
                    return
                }
                startActivity(Intent(this, SymptomLogEditActivity::class.java)
                        .putExtra("symptomId", item.id))
            }
            SearchResult.ResultType.QUESTION -> {
                val item: Question? = item.item as? Question
                if (item == null) {
                    Timber.e("Failed to load question")
                    return
                }
                startActivity(Intent(this, QuestionEditActivity::class.java)
                        .putExtra("questionId", item.id))
            }
            SearchResult.ResultType.MEDICATION -> {
                val item: Medication? = item.item as? Medication
                if (item == null) {
                    Timber.e("Failed to load medication")
                    return
                }
                startActivity(Intent(this, MedicationEditActivity::class.java)
                        .putExtra("medicationId", item.id))
            }
            SearchResult.ResultType.CANCERTYPE -> {
                val item: CancerType? = item.item as? CancerType
                if (item == null) {
                    Timber.e("Failed to load cancer type")
                    return
                }
                // Opens the article list when DataHelper reports articles for the title. Otherwise
                // a download is started for that title.
                if (DataHelper.hasArticles(item.title)) {
                    startActivity(Intent(this, CancerTypeArticlesActivity::class.java)
                            .putExtra("cancerType", item.title))
                } else {
                    // The shared set prevents duplicate downloads. A second tap on the same title
                    // while its download is still running returns here and starts nothing.
                    if (CancerNetApp.downloadingCancerTypes.contains(item.title)) {
                        return
                    }
                    // The title is added before the thread starts. That way the refresh below
                    // already shows this row's progress bar, and a repeat tap is caught by the
                    // check above.
                    CancerNetApp.downloadingCancerTypes += item.title
                    // The callback runs on the download thread, so its work is posted to the UI
                    // thread, where the title leaves the set before the refresh hides the spinner.
                    GetCancerTypeArticles(this, item) { statusCode: Int? ->
                        runOnUiThread {
                            CancerNetApp.downloadingCancerTypes -= item.title
                            // An SSL failure signals a Google Play Services failure
                            if (statusCode == NetworkResponse.SC_SSL_ERROR) {
                                toast(getString(R.string.google_play_services_error), Toast.LENGTH_LONG)
                            }
                            adapter?.notifyDataSetChanged()
                        }
                    }.start()
                    // Redraws the rows at once so the new title's progress bar appears, then tells
                    // the user the download may take a while.
                    adapter?.notifyDataSetChanged()
                    toast(getString(R.string.long_download_message))
                }
            }
            else -> {
            }
        }
    }

    /**
     * Every row has the same layout, containing the article, news, symptom, question, medication
     * and cancer type sublayouts. getView picks one by toggling visibility and then fills it.
     */
    private inner class ResultAdapter(val ctx: Context, val resource: Int, items: ArrayList<SearchResult>) : ArrayAdapter<SearchResult>(ctx, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A null item yields a bare, empty FrameLayout instead of an inflated row.
            val item = getItem(position) ?: return FrameLayout(context)

            // A new row inflates the resource into a fresh FrameLayout with attachToRoot true, so
            // the FrameLayout is the returned view. A recycled row is cast back to FrameLayout and
            // refilled.
            val view = if (convertView == null) {
                (FrameLayout(context)).also {
                    layoutInflater.inflate(resource, it, true)
                }
            } else {
                convertView as FrameLayout
            }

            val articleLayout: FrameLayout = view.findViewById(R.id.articleLayout)
            val newsLayout: FrameLayout = view.findViewById(R.id.newsLayout)
            val symptomLayout: RelativeLayout = view.findViewById(R.id.symptomLayout)
            val questionLayout: RelativeLayout = view.findViewById(R.id.questionLayout)
            val medicationLayout: RelativeLayout = view.findViewById(R.id.medicationLayout)
            val cancerTypeLayout: RelativeLayout = view.findViewById(R.id.cancerTypeLayout)

            // Exactly one sublayout matches any of the six listed types. For any other type all
            // six stay hidden and the row is blank.
            articleLayout.showIf(item.type == SearchResult.ResultType.ARTICLE)
            newsLayout.showIf(item.type == SearchResult.ResultType.NEWS)
            symptomLayout.showIf(item.type == SearchResult.ResultType.SYMPTOM)
            questionLayout.showIf(item.type == SearchResult.ResultType.QUESTION)
            medicationLayout.showIf(item.type == SearchResult.ResultType.MEDICATION)
            cancerTypeLayout.showIf(item.type == SearchResult.ResultType.CANCERTYPE)

            when (item.type) {
                SearchResult.ResultType.ARTICLE -> {
                    // When the cast fails, this branch also hides its own sublayout, so the row
                    // stays in the list but shows nothing.
                    val ci: ContentNode = item.item as? ContentNode ?: run {
                        Timber.e("Failed to load article at position $position")
                        articleLayout.hide()
                        return view
                    }
                    val name: TextView = articleLayout.findViewById(R.id.title)
                    val description: TextView = articleLayout.findViewById(R.id.description)
                    name.showText(ci.name)
                    // Article rows in search results show only the name. The description view is
                    // always hidden.
                    description.hide()
                }

                SearchResult.ResultType.NEWS -> {
                    val ci: NewsItem = item.item as? NewsItem ?: run {
                        Timber.e("Failed to load news item at position $position")
                        newsLayout.hide()
                        return view
                    }
                    val iconView: ImageView = view.findViewById(R.id.icon)
                    val nameView: TextView = view.findViewById(R.id.name)
                    val dateView: TextView = view.findViewById(R.id.date)
                    val sourceView: TextView = view.findViewById(R.id.source)
                    // Icon and source label are both chosen by nodeType. Any node type other than
                    // video, podcast or announcement is shown as an article.
                    val icon: Int = when (ci.nodeType) {
                        Constants.NODE_TYPE_NEWS_YOUTUBE -> R.drawable.icon_news_video
                        Constants.NODE_TYPE_NEWS_PODCAST -> R.drawable.icon_news_podcast
                        Constants.NODE_TYPE_PUSH_ANNOUNCEMENT -> R.drawable.icon_news_announcement
                        else -> R.drawable.icon_news_article
                    }
                    val source: String = when (ci.nodeType) {
                        Constants.NODE_TYPE_NEWS_YOUTUBE -> getString(R.string.youtube)
                        Constants.NODE_TYPE_NEWS_PODCAST -> getString(R.string.podcast)
                        Constants.NODE_TYPE_PUSH_ANNOUNCEMENT -> getString(R.string.announcement)
                        else -> getString(R.string.article)
                    }
                    iconView.setImageResource(icon)
                    nameView.text = ci.name
                    dateView.text = dfNews.format(ci.datePublished)
                    sourceView.text = source
                }

                SearchResult.ResultType.SYMPTOM -> {
                    val ci: SymptomLogEntry = item.item as? SymptomLogEntry ?: run {
                        Timber.e("Failed to load symptom log entry at position $position")
                        symptomLayout.hide()
                        return view
                    }
                    val symptom: TextView = symptomLayout.findViewById(R.id.symptom)
                    val date: TextView = symptomLayout.findViewById(R.id.date)
                    val severity: TextView = symptomLayout.findViewById(R.id.severity)
                    val notes: TextView = symptomLayout.findViewById(R.id.notes)
                    val question: TextView = symptomLayout.findViewById(R.id.question)

                    symptom.text = ci.name
                    // Symptom entries show date and short time. News and medication rows show the
                    // date only.
                    date.text = dfSymptom.format(ci.dateTime)
                    // Tools supplies both the label text and its colour from the same severity
                    // value.
                    severity.text = Tools.getSeverityLabel(ctx, ci.severity)
                    severity.setTextColor(Tools.getSeverityColor(ctx, ci.severity))

                    // Notes are shown or hidden on every call because a recycled row may still
                    // hold a previous entry's notes.
                    if (!ci.notes.isNullOrBlank()) {
                        notes.show()
                        notes.text = ci.notes
                    } else {
                        notes.hide()
                    }

                    // The symptom sublayout's question view is never shown in search results.
                    question.hide()
                }

                SearchResult.ResultType.QUESTION -> {
                    val ci: Question = item.item as? Question ?: run {
                        Timber.e("Failed to load question at position $position")
                        questionLayout.hide()
                        return view
                    }
                    val question: TextView = questionLayout.findViewById(R.id.question)
                    val person: TextView = questionLayout.findViewById(R.id.person)
                    val answer: TextView = questionLayout.findViewById(R.id.answer)
                    val medication: TextView = questionLayout.findViewById(R.id.medication)
                    val symptom: TextView = questionLayout.findViewById(R.id.symptom)
                    val voiceAnswer: ImageView = questionLayout.findViewById(R.id.voiceAnswer)

                    question.showText(ci.question)
                    person.showText(ci.person)
                    symptom.showText(ci.symptom)
                    medication.hide()

                    // There are three cases. Neither text nor voice shows the unanswered string in
                    // the moderate-severity colour. Voice only shows the "voice answer recorded"
                    // string. Any non-blank text is shown as is, even when a voice answer also
                    // exists.
                    if (ci.answer.isNullOrBlank() && ci.voice.isNullOrBlank()) {
                        answer.showText(getString(R.string.unanswered))
                        answer.setTextColor(ContextCompat.getColor(ctx, R.color.severityModerate))
                    } else {
                        answer.show()
                        // The colour is reset here because a recycled row may still carry the
                        // moderate colour from an earlier unanswered question.
                        answer.setTextColor(ContextCompat.getColor(ctx, R.color.MaterialPrimaryTextColor))
                        if (ci.answer.isNullOrBlank()) {
                            answer.text = getString(R.string.voice_answer_recorded)
                        } else {
                            answer.text = ci.answer
                        }
                    }

                    // The voice icon depends only on the voice field, so a question with both text
                    // and voice shows the text and the icon.
                    voiceAnswer.showIf(!ci.voice.isNullOrBlank())
                }

                SearchResult.ResultType.MEDICATION -> {
                    val ci: Medication = item.item as? Medication ?: run {
                        Timber.e("Failed to load medication at position $position")
                        medicationLayout.hide()
                        return view
                    }
                    val title: TextView = medicationLayout.findViewById(R.id.title)
                    val directions: TextView = medicationLayout.findViewById(R.id.directions)
                    val person: TextView = medicationLayout.findViewById(R.id.person)
                    val startedOn: TextView = medicationLayout.findViewById(R.id.startedOn)
                    val notes: TextView = medicationLayout.findViewById(R.id.notes)
                    val question: TextView = medicationLayout.findViewById(R.id.question)

                    title.showText(ci.drug)
                    // Joins dosage and frequency with "; " only when both are present. For example
                    // "10 mg" and "twice daily" give "10 mg; twice daily", frequency alone gives
                    // "twice daily", and neither gives "".
                    var dirText = ""
                    if (!ci.dosage.isNullOrBlank()) {
                        dirText += ci.dosage
                    }
                    if (!ci.dosage.isNullOrBlank() && !ci.frequency.isNullOrBlank()) {
                        dirText += "; "
                    }
                    if (!ci.frequency.isNullOrBlank()) {
                        dirText += ci.frequency
                    }
                    directions.showText(dirText)
                    person.showText(ci.person)
                    startedOn.showText(dfMedication.formatOrNull(ci.started))
                    notes.showText(ci.notes)
                    question.hide()
                }

                SearchResult.ResultType.CANCERTYPE -> {
                    val ci: CancerType = item.item as? CancerType ?: run {
                        Timber.e("Failed to load cancer type at position $position")
                        return view
                    }
                    val txt: TextView = cancerTypeLayout.findViewById(R.id.text)
                    val progress: ProgressBar = cancerTypeLayout.findViewById(R.id.progress)
                    txt.showText(ci.title)
                    // The progress bar follows the shared download set. This is why selectItem
                    // calls notifyDataSetChanged both when a download starts and after its
                    // callback removes the title.
                    progress.showIf(CancerNetApp.downloadingCancerTypes.contains(ci.title))
                }

                else -> {
                }
            }
            return view
        }
    }
}
