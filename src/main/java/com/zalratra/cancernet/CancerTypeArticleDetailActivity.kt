package com.zalratra.cancernet

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import com.zalratra.cancernet.util.Tools
import timber.log.Timber

class CancerTypeArticleDetailActivity : BaseActivity()  {
    private var optionsMenu: Menu? = null
    private lateinit var article: ContentNode
    private lateinit var webView: WebView
    /**
     * Null until a bookmark record for this article has been found or read back; it is passed to
     * insertOrUpdateBookmark on each write.
     */
    private var bookmarkId: Int? = null
    private val bookmarkType = Constants.BOOKMARK_TYPE_CANCER_TYPE_CONTENT

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.information_detail)
        // A missing extra gives 0, which is still passed to the lookup.
        val itemId = intent.getIntExtra("itemId", 0)
        val article: ContentNode = DataHelper.getArticle(itemId)
            ?: run {
                Timber.e("Article not found")
                finish()
                return
            }
        // Checked before any view setup, so an article with a blank body ends the activity before
        // anything is shown.
        if (article.description.isNullOrBlank()) {
            Timber.e("Article has no body content")
            finish()
            return
        }
        this.article = article
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        // A blank name keeps the default activity title.
        if (!this.article.name.isNullOrBlank()) {
            title = this.article.name
        }
        webView = findViewById(R.id.webView)
        webView.requestFocus(View.FOCUS_DOWN)
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        // Downloads are passed to another app as a VIEW intent; if startActivity throws, the error
        // is logged and a toast is shown.
        webView.setDownloadListener { url, _, _, _, _ ->
            try {
                val uri = Uri.parse(url)
                val viewIntent = Intent(Intent.ACTION_VIEW)
                viewIntent.data = uri
                startActivity(viewIntent)
            } catch (e: Exception) {
                Timber.e(e, "Failed to open file download intent for URL: %s", url)
                Extensions.toast(this, getString(R.string.error_missing_feature))
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Local file links load in this same WebView; true is returned because the load
                // was started here.
                if (url.startsWith("file:///")) {
                    view.loadUrl(url)
                    return true
                }
                if (url.contains("://") && url.startsWith("x-")) {
                    Toast.makeText(
                        this@CancerTypeArticleDetailActivity,
                        R.string.error_missing_feature,
                        Toast.LENGTH_SHORT
                    ).show()
                    return true
                }
                if (Tools.shouldOpenUrlInExternalBrowser(url)) {
                    try {
                        val uri = Uri.parse(url)
                        val viewIntent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(viewIntent)
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to open URL intent for URL: %s", url)
                        Extensions.toast(this@CancerTypeArticleDetailActivity, getString(R.string.error_missing_feature))
                    }
                    // Returned even when the intent fails, so the WebView does not load the link
                    // itself.
                    return true
                }
                // false lets the WebView load all other URLs in place.
                return false
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                Timber.e("Received SSL error: %s", error.primaryError)
                // Cancelling stops the load instead of proceeding past the certificate error.
                handler.cancel()
            }
        }
        // The heading is inserted as a centered italic line above the body; a blank heading adds
        // nothing.
        val heading = if (this.article.heading.isNullOrBlank()) "" else "<div align=\"center\"><i>${this.article.heading}</i></div>"
        val html: String = heading + this.article.description

        // The article link is the base URL, so relative links and images in the body resolve
        // against it; Tools limits image widths first.
        webView.loadDataWithBaseURL(
            this.article.link, Tools.limitHtmlImageWidth(html),
            "text/html", "UTF-8", null
        )
    }

    /**
     * isBookmarked is the state to store, and the menu is switched to match it.
     */
    private fun setBookmark(isBookmarked: Boolean) {
        val title = this.article.name ?: getString(R.string.information)
        DataHelper.insertOrUpdateBookmark(
            bookmarkId,
            bookmarkType,
            this.article.id,
            null,
            null,
            title,
            this.article.description,
            isBookmarked
        )
        // After the first write, the id is read back so the next toggle passes it.
        if (bookmarkId == null) bookmarkId = DataHelper.getBookmark(bookmarkType, this.article.id, null, null)?.id
        // If the menu does not exist yet, the bookmark is still written and only the menu update
        // is skipped.
        val menu = optionsMenu ?: return
        menu.findItem(R.id.bookmarkOn).apply {
            isVisible = isBookmarked
            isEnabled = isBookmarked
        }
        menu.findItem(R.id.bookmarkOff).apply {
            isVisible = !isBookmarked
            isEnabled = !isBookmarked
        }
    }

    private fun updateMenu() {
        val menu = optionsMenu ?: return
        val bookmark = DataHelper.getBookmark(bookmarkType, this.article.id, null, null)
        // Kept so later writes pass the existing id.
        if (bookmark != null) bookmarkId = bookmark.id
        // A missing record and an inactive one both count as not bookmarked, so bookmarkOff is
        // shown.
        val isBookmarked = bookmark?.isActive == true
        menu.findItem(R.id.bookmarkOn).apply {
            isVisible = isBookmarked
            isEnabled = isBookmarked
        }
        menu.findItem(R.id.bookmarkOff).apply {
            isVisible = !isBookmarked
            isEnabled = !isBookmarked
        }
    }

    override fun onBackPressed() {
        // Back first steps through pages visited inside the WebView, then leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.bookmark, menu)
        optionsMenu = menu
        updateMenu()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Each item stores the opposite state: bookmarkOn is visible while bookmarked, so
            // choosing it removes the bookmark.
            R.id.bookmarkOn -> setBookmark(false)
            R.id.bookmarkOff -> setBookmark(true)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
