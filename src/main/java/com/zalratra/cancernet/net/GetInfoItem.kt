/*
 * Background thread that fetches one information item from a given URL and parses it into a single
 * parent ContentNode. It returns that node and the status code through the callback on this worker
 * thread. Unlike the feed fetchers, it stores nothing in the local database.
 */
package com.zalratra.cancernet.net

import android.content.Context

import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.util.XMLHelper

import java.net.URL

import timber.log.Timber

// Retrieves an information item (article) from a web service and parses its XML
class GetInfoItem(
    private val ctx: Context,
    private val url: URL,
    private val callback: (parent: ContentNode?, statusCode: Int?) -> Unit
) : Thread() {

    override fun run() {
        val httpHelper = HttpHelper.getInstance()
        var parent: ContentNode? = null
        var result: NetworkResponse? = null
        val output: String?

        // Get information item details
        try {
            result = httpHelper.callService(ctx, url)
            if (result.success == true) {
                output = result.data as? String
                // A body that isn't a String is handled like a parse failure: parent stays null,
                // but the status code is still reported.
                if (output != null) {
                    parent = XMLHelper.parseInfoItemDetailsXml(output)
                } else {
                    Timber.e("Failed to parse information item details")
                }
            } else {
                Timber.e("Failed to retrieve information item details: " + result.statusCode)
            }
        } catch (e: Exception) {
            Timber.e("Exception caught while attempting to retrieve information item details: " + e.message)
            // Both values are cleared, so an exception always yields (null, null), even when the
            // HTTP call succeeded before parsing threw.
            parent = null
            result = null
        }

        // Return the information item details node
        callback(parent, if (result == null) null else result.statusCode)
    }

}
