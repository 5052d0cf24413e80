/*
 * Shows a web page passed in the fragment arguments in a WebView and lets the user bookmark it,
 * open it in a browser or share it. onCreate reads the arguments, and onCreateView sets up the
 * WebView and calls loadContent. updateMenu matches the bookmarkOn/bookmarkOff pair to the record
 * that DataHelper holds for this url. It returns early until onCreateOptionsMenu has stored the
 * menu, so both loadContent and onCreateOptionsMenu call it. Toggling an item goes through
 * setBookmark, which saves the change and flips the two items.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.zalratra.cancernet.model.BaseFragment
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.DataHelper

import timber.log.Timber

class WebViewFragment : BaseFragment() {
    private lateinit var webView: WebView
    private var url: String? = null
    private var title: String? = null
    private var description: String? = null
    /**
     * Stays null while no stored record for this url is known.
     */
    private var bookmarkId: Int? = null
    private var bookmarkType = Constants.BOOKMARK_TYPE_INFO_ITEM
    /**
     * Kept so updateMenu and setBookmark can change item visibility later. It is null before
     * onCreateOptionsMenu runs, and both methods then skip their menu work.
     */
    private var optionsMenu: Menu? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        url = args?.getString("url")
        title = args?.getString("title")
        description = args?.getString("description")
        // The fallback applies only when there are no arguments at all. A bundle without the key
        // gives 0.
        bookmarkType = args?.getInt("BookmarkType") ?: Constants.BOOKMARK_TYPE_INFO_ITEM
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks.
        setHasOptionsMenu(true)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With no parent container, an empty placeholder view is returned, webView is never set up
        // and no page loads.
        if (container == null) return View(requireActivity())
        val view = inflater.inflate(R.layout.webview, container, false)
        webView = view.findViewById(R.id.webView)
        webView.requestFocus(View.FOCUS_DOWN)
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        // Downloads are handed to whichever app handles ACTION_VIEW for the download URL. User
        // agent, content disposition, mime type and length are ignored.
        webView.setDownloadListener { downloadUrl, _, _, _, _ ->
            val viewIntent = Intent(Intent.ACTION_VIEW)
            viewIntent.data = Uri.parse(downloadUrl)
            startActivity(viewIntent)
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return when {
                    url.startsWith("file:///") -> {
                        view.loadUrl(url)
                        true
                    }
                    // Custom "x-" schemes cannot be handled in this screen
                    url.contains("://") && url.startsWith("x-") -> {
                        Toast.makeText(requireActivity(), R.string.error_missing_feature, Toast.LENGTH_SHORT).show()
                        true
                    }
                    else -> false
                }
            }

            // Every SSL error cancels the load, and only the primary error code is logged.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, err: SslError) {
                Timber.e("Received SSL error: ${err.primaryError}")
                handler.cancel()
            }
        }
        loadContent()
        return view
    }

    private fun loadContent() {
        // Copied to a local val so the null check smart-casts, because url is a mutable property.
        val data = url
        if (data != null) {
            // Runs before the page loads so the bookmark items match this url. If the menu does
            // not exist yet, this does nothing and onCreateOptionsMenu repeats it.
            updateMenu()
            webView.loadUrl(data)
        }
    }

    override fun onDestroy() {
        // Loading a blank page stops the current page and its scripts before the fragment is
        // destroyed.
        webView.loadUrl("about:blank")
        super.onDestroy()
    }

    /**
     * Walks back through the WebView history first. When there is no history, or the WebView is
     * not visible, the host activity is finished instead.
     */
    fun backButtonPressed() {
        if (webView.visibility == View.VISIBLE && webView.canGoBack()) {
            webView.goBack()
        } else {
            activity?.finish()
        }
    }

    /**
     * bookmarkId is the id of this url's record, found by updateMenu or looked up after the first
     * save, so a later toggle updates that record instead of adding another.
     */
    private fun setBookmark(active: Boolean) {
        // The title falls back to the "article" string resource when no title argument was given.
        DataHelper.insertOrUpdateBookmark(
            bookmarkId,
            bookmarkType,
            null,
            null,
            url,
            title ?: getString(R.string.article),
            description,
            active
        )
        if (bookmarkId == null) bookmarkId = DataHelper.getBookmark(bookmarkType, null, null, url)?.id
        val menu = optionsMenu
        // bookmarkOn shows when the bookmark is active and bookmarkOff when it is not, so exactly
        // one of the two is visible and enabled.
        if (menu != null) {
            val itemOn = menu.findItem(R.id.bookmarkOn)
            itemOn.isVisible = active
            itemOn.isEnabled = active
            val itemOff = menu.findItem(R.id.bookmarkOff)
            itemOff.isVisible = !active
            itemOff.isEnabled = !active
        }
    }

    private fun updateMenu() {
        val menu: Menu = optionsMenu ?: return

        // This content type cannot be bookmarked
        if(bookmarkType == Constants.BOOKMARK_TYPE_DONT_ALLOW) {
            val itemOn = menu.findItem(R.id.bookmarkOn)
            itemOn.isVisible = false
            itemOn.isEnabled = false
            val itemOff = menu.findItem(R.id.bookmarkOff)
            itemOff.isVisible = false
            itemOff.isEnabled = false
            return
        }

        // The record is looked up by type and url, with the other two key parts passed as null.
        val bookmark = DataHelper.getBookmark(bookmarkType, null, null, url)

        if (bookmark != null) bookmarkId = bookmark.id
        // No record counts as not bookmarked, so bookmarkOff is the item shown.
        val isBookmarked= bookmark?.isActive ?: false
        val itemOn = menu.findItem(R.id.bookmarkOn)
        itemOn.isVisible = isBookmarked
        itemOn.isEnabled = isBookmarked
        val itemOff = menu.findItem(R.id.bookmarkOff)
        itemOff.isVisible = !isBookmarked
        itemOff.isEnabled = !isBookmarked
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.webview, menu)
        optionsMenu = menu
        updateMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // bookmarkOff is the item shown while the page is not bookmarked, so selecting it
            // saves the bookmark as active. bookmarkOn does the reverse.
            R.id.bookmarkOff -> {
                setBookmark(true)
                true
            }
            R.id.bookmarkOn -> {
                setBookmark(false)
                true
            }
            R.id.openInBrowser -> {
                // A null or blank url does nothing, but the event is still reported as handled.
                url?.let {
                    if(it.isNotBlank()){
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                        startActivity(intent)
                    }
                }
                true
            }
            R.id.share -> {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, url)
                intent.type = "text/plain"
                // A chooser is used so the user picks the target app each time.
                startActivity(Intent.createChooser(intent, getString(R.string.share)))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
