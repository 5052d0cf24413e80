/*
 * Background thread that fetches a cancer type's article feed from its link, parses the XML into
 * content nodes, and stores them under the cancer type's title as cancer-type articles. The steps
 * run in order: fetch, parse, save, callback. The callback runs exactly once on this thread. It
 * receives the HTTP status code, or null when any step threw.
 */
package com.zalratra.cancernet.net

import android.content.Context

import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.XMLHelper

import java.net.URL

import timber.log.Timber

class GetCancerTypeArticles(
    private val ctx: Context,
    private val item: CancerType,
    private val callback: (Int?) -> Unit
) : Thread() {

    override fun run() {
        val httpHelper = HttpHelper.getInstance()
        var rootNodes: ArrayList<ContentNode>? = null
        var result: NetworkResponse? = null
        val url: URL
        val output: String?

        // Get cancer type article feed
        try {
            url = URL(item.link)
            result = httpHelper.callService(ctx, url)
            // success is nullable, so comparing it with true treats null as a failure.
            if (result.success == true) {
                output = result.data as? String
                if (output != null) {
                    rootNodes = XMLHelper.parseInfoItemXml(output)
                } else {
                    Timber.e("Failed to parse cancer type articles")
                }
            } else {
                Timber.e("Failed to retrieve cancer type articles: " + result.statusCode)
            }
        } catch (e: Exception) {
            Timber.e("Exception caught while attempting to retrieve cancer type articles: " + e.message)
            // Example: if parsing throws after an HTTP 200, rootNodes stays null and nothing is
            // saved, and clearing result here makes the callback get null instead of 200.
            result = null
        }

        // Save to local database
        if (rootNodes != null) {
            // Runs only when parsing produced a list.
            DataHelper.insertArticles(item.title, rootNodes, Constants.NODE_TYPE_CANCER_TYPE_ARTICLE)
        }
        callback(if (result == null) null else result.statusCode)
    }

}
