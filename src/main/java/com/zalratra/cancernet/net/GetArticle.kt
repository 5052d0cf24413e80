/*
 * Background thread that downloads an article's raw text through the shared HttpHelper and passes
 * it to the callback on this worker thread.
 */
package com.zalratra.cancernet.net

import android.content.Context

import timber.log.Timber

class GetArticle(
    private val ctx: Context,
    private val url: String,
    private val callback: (String) -> Unit
) : Thread() {

    override fun run() {
        val httpHelper = HttpHelper.getInstance()
        var output: String? = null

        // Get article contents
        try {
            output = httpHelper.getArticle(url)
        } catch (e: Exception) {
            Timber.e("Exception caught while attempting to retrieve article: " + e.message)
        }

        // On an exception or a null body the callback is never called, so callers get no failure
        // signal.
        if (output != null) {
            callback(output)
        }
    }

}
