/*
 * Background thread that downloads a feed of information items and collects the parsed XML nodes
 * into one list. When a title is given, it stores them as an information-article tree under that
 * title. It then passes the list and the status code to the callback on this worker thread.
 */
package com.zalratra.cancernet.net

import android.content.Context

import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.XMLHelper

import java.net.URL

import timber.log.Timber

// Retrieves a feed of information items (articles) from a web service and parses its XML
class GetInfoItemList(
        private val ctx: Context, private val url: URL,
        private val title: String?,
        private val callback: (nodes: ArrayList<ContentNode>?, statusCode: Int?) -> Unit,
) : Thread() {

    override fun run() {
        // Never null and filled only through addAll, so every failure path gives the callback an
        // empty list, not null.
        val results = ArrayList<ContentNode>()
        val httpHelper = HttpHelper.getInstance()
        var result: NetworkResponse? = null
        val output: String?

        // Get information item feed
        try {
            result = httpHelper.callService(ctx, url)
            if (result.success == true) {
                output = result.data as? String
                if (output != null) {
                    results.addAll(XMLHelper.parseXML(output))
                    Timber.d("Found " + results.size + " information items")
                } else {
                    Timber.e("Failed to parse information item feed")
                }
            } else {
                Timber.e("Failed to retrieve information item feed: " + result.statusCode)
            }
        } catch (e: Exception) {
            Timber.e("Exception caught while attempting to retrieve information item feed: " + e.message)
            result = null
        }

        // Save to local database
        if (!title.isNullOrBlank()) {
            // The save depends only on the title, not on success: with a non-blank title, a failed
            // fetch still calls insertArticleTree with an empty list, while a null or blank title
            // skips storage.
            DataHelper.insertArticleTree(title, results, Constants.NODE_TYPE_INFORMATION_ARTICLE)
        }
        callback(results, if (result == null) null else result.statusCode)
    }

}
