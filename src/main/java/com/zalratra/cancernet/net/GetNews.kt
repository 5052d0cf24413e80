/*
 * Background thread that refreshes the cached news from the articles, podcasts and YouTube feeds,
 * and skips the work when the app-wide last-update timestamp is under 12 hours old. It holds an
 * app-wide lock for the whole check and download. It merges every feed that parses into one list,
 * saves it, records the time, and broadcasts a NewsUpdated intent. Each feed has its own try
 * block, so a failing feed doesn't stop the others.
 */
package com.zalratra.cancernet.net

import android.content.Context
import android.content.Intent

import com.zalratra.cancernet.CancerNetApp
import com.zalratra.cancernet.R
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.model.NewsItem
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.XMLHelper

import java.net.URL
import java.util.Date

import timber.log.Timber

// Download the news feed if we haven't done it in 12 hrs
class GetNews(private val ctx: Context) : Thread() {
    /**
     * Shared by all three fetches, and each success branch overwrites it before reading it, so one
     * feed's text is never parsed as another's.
     */
    private var output: String? = null
    override fun run() {
        // Use a lock so that waiting threads check again in case the feed
        // has already been downloaded by another thread
        val rssUpdateLock = CancerNetApp.rssUpdateLock
        // Locked before the try and released in finally, so an exception anywhere in the refresh
        // still frees waiting threads.
        rssUpdateLock.lock()
        try {
            val currentTime = Date()
            // 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours.
            val millisSinceLastUpdate = (currentTime.time - CancerNetApp.whenLastUpdatedNews)
            // Example: a last update 10 hours ago gives 36,000,000 ms, which is not above the
            // limit, so the feeds are skipped; exactly 12 hours is skipped too, because the test
            // is strictly greater.
            if (millisSinceLastUpdate > (12 * 60 * 60 * 1000)) {
                val rssFeed = ArrayList<NewsItem>()
                val httpHelper = HttpHelper.getInstance()
                var result: NetworkResponse?

                // Get Cancer Net articles RSS feed
                try {
                    val url = URL(ctx.getString(R.string.rss_articles))
                    result = httpHelper.callService(ctx, url)
                    if (result.success == true) {
                        output = result.data as? String
                        // A blank but non-null body is only logged and still goes to the parser
                        // below; only a null body is skipped.
                        if (output.isNullOrBlank()) {
                            Timber.e("Failed to parse articles RSS feed")
                        }
                        output?.let {
                            val nodes = XMLHelper.parseXML(output!!)
                            // Each feed's items are tagged with their own node type, so the merged
                            // list keeps track of where each item came from.
                            rssFeed.addAll(XMLHelper.convertNodesToNewsItems(nodes, Constants.NODE_TYPE_NEWS_ARTICLE))
                        }
                    } else {
                        Timber.e("Failed to retrieve articles RSS feed: " + result.statusCode)
                    }
                } catch (e: Exception) {
                    Timber.e("Exception caught while attempting to retrieve articles RSS feed: " + e.message)
                }

                // Get Cancer Net podcasts RSS feed
                try {
                    val url = URL(ctx.getString(R.string.rss_podcasts))
                    result = httpHelper.callService(ctx, url)
                    if (result.success == true) {
                        output = result.data as? String
                        if (output.isNullOrBlank()) {
                            Timber.e("Failed to parse podcasts RSS feed")
                        }
                        output?.let {
                            val nodes = XMLHelper.parseXML(output!!)
                            rssFeed.addAll(XMLHelper.convertNodesToNewsItems(nodes, Constants.NODE_TYPE_NEWS_PODCAST))
                        }
                    } else {
                        Timber.e("Failed to retrieve podcasts RSS feed: " + result.statusCode)
                    }
                } catch (e: Exception) {
                    Timber.e("Exception caught while attempting to retrieve podcasts RSS feed: " + e.message)
                }

                // Get Cancer Net YouTube RSS feed
                try {
                    val url = URL(ctx.getString(R.string.rss_youtube))
                    result = httpHelper.callService(ctx, url)
                    if (result.success == true) {
                        output = result.data as? String
                        if (output.isNullOrBlank()) {
                            Timber.e("Failed to parse YouTube RSS feed")
                        }
                        output?.let {
                            // Need to parse the Atom XML differently
                            val atomOutput = output!!.replace("<link", "<link1")
                                .replace("</link>", "</link1>")
                                .replace("<entry>", "<item>")
                                .replace("</entry>", "</item>")
                            // The text replacements above turn Atom entry elements into item and
                            // every tag starting with <link into <link1, so parseXML reads entries
                            // as items.
                            var nodes = XMLHelper.parseXML(atomOutput)
                            rssFeed.addAll(XMLHelper.convertNodesToNewsItems(nodes, Constants.NODE_TYPE_NEWS_YOUTUBE))
                        }
                    } else {
                        Timber.e("Failed to retrieve YouTube RSS feed: " + result.statusCode)
                    }
                } catch (e: Exception) {
                    Timber.e("Exception caught while attempting to retrieve YouTube RSS feed: " + e.message)
                }

                // Save to local database
                if (rssFeed.isNotEmpty()) {
                    // Skipped when every feed failed or yielded no items.
                    DataHelper.saveNewsItems(rssFeed)
                }
                // Set even when every feed failed, so the next attempt waits another 12 hours; it
                // is written while the lock is held, so the next waiting thread sees it.
                CancerNetApp.whenLastUpdatedNews = Date().time
                // Sent through the application context after every completed refresh, however many
                // items were saved.
                CancerNetApp.applicationContext().sendBroadcast(Intent("NewsUpdated"))
            } else {
                Timber.d("News feed is still fresh, not downloading again.")
            }
        } finally {
            rssUpdateLock.unlock()
        }
    }
}
