/*
 * Searches the categories the caller selected on its own thread and hands one combined list of
 * SearchResult to the callback. Each selected category queries DataHelper and sorts its matches,
 * and the lists are then joined in a fixed order. The callback runs on this worker thread, so the
 * caller must start() the thread, and any UI work in the callback must be posted to the main
 * thread.
 */
package com.zalratra.cancernet.net

import android.content.Context

import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.model.NewsItem
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.model.SearchResult
import com.zalratra.cancernet.model.SymptomLogEntry
import com.zalratra.cancernet.util.DataHelper

class PerformSearch(
    private val ctx: Context,
    private val searchTerm: String,
    private val searchCategories: MutableList<String>,
    private val callback: (ArrayList<SearchResult>) -> Unit
) : Thread() {

    override fun run() {

        var results: ArrayList<SearchResult> = ArrayList()
        var articleResults: List<ContentNode> = ArrayList()
        var cancerTypeResults: List<CancerType> = ArrayList()
        var newsResults: List<NewsItem> = ArrayList()
        var symptomResults: List<SymptomLogEntry> = ArrayList()
        var questionResults: List<Question> = ArrayList()
        var medicationResults: List<Medication> = ArrayList()

        // Category keys must match exactly. "information" covers both articles and cancer types,
        // and categories that are not selected stay empty.
        if (searchCategories.contains("information")) {
            articleResults = DataHelper.searchArticles(searchTerm).sortedBy { it.name }
            cancerTypeResults = DataHelper.searchCancerTypes(searchTerm).sortedBy { it.title }
        }

        if (searchCategories.contains("news")) {
            // News and symptom entries are sorted newest first; the other categories sort
            // ascending by their text field.
            newsResults = DataHelper.searchNewsItems(searchTerm).sortedByDescending { it.datePublished }
        }

        if (searchCategories.contains("symptoms")) {
            symptomResults = DataHelper.searchSymptomLogEntries(searchTerm).sortedByDescending { it.dateTime }
        }

        if (searchCategories.contains("questions")) {
            questionResults = DataHelper.searchQuestions(searchTerm).sortedBy { it.question }
        }

        if (searchCategories.contains("medications")) {
            medicationResults = DataHelper.searchMedications(searchTerm).sortedBy { it.drug }
        }

        // The combined order is articles, news, symptoms, questions, medications, then cancer
        // types, even though cancer types are fetched with articles.
        for (article in articleResults) {
            results.add(SearchResult(SearchResult.ResultType.ARTICLE, article))
        }
        for (news in newsResults) {
            results.add(SearchResult(SearchResult.ResultType.NEWS, news))
        }
        for (symptom in symptomResults) {
            results.add(SearchResult(SearchResult.ResultType.SYMPTOM, symptom))
        }
        for (question in questionResults) {
            results.add(SearchResult(SearchResult.ResultType.QUESTION, question))
        }
        for (medication in medicationResults) {
            results.add(SearchResult(SearchResult.ResultType.MEDICATION, medication))
        }
        for (cancerType in cancerTypeResults) {
            results.add(SearchResult(SearchResult.ResultType.CANCERTYPE, cancerType))
        }

        // Called even when nothing matched or no category was selected, in which case the list is
        // empty.
        callback(results)
    }
}
