/*
 * Background thread that downloads the cancer type list from a URL held in string resources and
 * parses its links into CancerType objects. It caches any non-empty list in the local database. It
 * then hands both the list and the status code to the callback on this worker thread.
 */
package com.zalratra.cancernet.net

import android.content.Context

import com.zalratra.cancernet.R
import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.XMLHelper

import java.net.URL

import timber.log.Timber

// Download the list of cancer types from the portal
class GetCancerTypes(
    private val ctx: Context, private val callback: (
        results: ArrayList<CancerType>?,
        statusCode: Int?
    ) -> Unit
) : Thread() {

    override fun run() {
        // Starts as an empty list, so a failed request or a body that isn't a String gives the
        // callback an empty list; it becomes null only if the parser returns null.
        var results: ArrayList<CancerType>? = ArrayList()
        val httpHelper = HttpHelper.getInstance()
        var result: NetworkResponse? = null
        val output: String?

        // Get cancer type list
        try {
            val url = URL(ctx.getString(R.string.info_types_of_cancer_link))
            result = httpHelper.callService(ctx, url)
            if (result.success == true) {
                output = result.data as? String
                if (output != null) {
                    results = XMLHelper.parseCancerTypeLinks(output)
                } else {
                    Timber.e("Failed to parse cancer types list")
                }
            } else {
                Timber.e("Failed to retrieve cancer types list: " + result.statusCode)
            }
        } catch (e: Exception) {
            Timber.e("Exception caught while attempting to retrieve cancer types list: " + e.message)
            // A null result marks an exception, which sets it apart from an HTTP failure that
            // still reports its status code.
            result = null
        }

        // Save to local database
        if (!results.isNullOrEmpty()) {
            // isNullOrEmpty smart-casts results to non-null, so an empty or null list skips the
            // save call entirely.
            DataHelper.saveCancerTypes(results)
        }
        callback(results, if (result == null) null else result.statusCode)
    }

}
