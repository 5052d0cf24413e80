/*
 * Shows one article in a WebView and lets the user bookmark it. onCreate reads the "url" extra and
 * finishes at once if it is missing or blank. It upgrades http links to https, sets up the WebView
 * and its link handling, then fetches the HTML with GetArticle and loads it on the main thread.
 * Bookmarks are keyed by bookmark type and url through DataHelper. Two menu items, bookmarkOn and
 * bookmarkOff, show the current state, and only one of them is visible at a time. optionsMenu is
 * null until onCreateOptionsMenu runs, so updateMenu does nothing before that.
 */
package com.zalratra.cancernet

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
import com.zalratra.cancernet.net.GetArticle
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Tools

import timber.log.Timber

class InfoItemDetailActivity : BaseActivity() {

	private lateinit var url: String
	private lateinit var webView : WebView

	/**
	 * Null until a stored bookmark for this type and url is found or created; while it is null,
	 * insertOrUpdateBookmark gets no id.
	 */
	private var bookmarkId: Int? = null
	/**
	 * Replaced in onCreate by the "BookmarkType" extra when one is given.
	 */
	private var bookmarkType = Constants.BOOKMARK_TYPE_INFO_ITEM
	private var title: String? = null
	private var description: String? = null
	private var optionsMenu: Menu? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.information_detail)
		
		val urlExtra = intent.getStringExtra("url")
		if (urlExtra.isNullOrBlank()) {
			Timber.e("No URL specified")
			finish()
			return
		}
		this.url = urlExtra.replace("http://", "https://", true)
		bookmarkType = intent.getIntExtra("BookmarkType", Constants.BOOKMARK_TYPE_INFO_ITEM)
		
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		if (getSupportActionBar() != null) {
			getSupportActionBar()!!.setHomeButtonEnabled(true)
			getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
		}

		title = intent.getStringExtra("title")
		if (!title.isNullOrBlank())
			setTitle(title)

		description = intent.getStringExtra("description")
		
		webView = findViewById<WebView>(R.id.webView).apply {
			requestFocus(View.FOCUS_DOWN)
			settings.setDomStorageEnabled(true)
			settings.setJavaScriptEnabled(true)
			settings.setLoadsImagesAutomatically(true)
			settings.setSupportZoom(true)
			settings.setBuiltInZoomControls(true)
			settings.setDisplayZoomControls(false)

			// Downloads go to whichever app handles ACTION_VIEW for the link; if none can, the
			// error is logged and a toast is shown.
			setDownloadListener { downloadUrl, _, _, _, _ -> try {

				val intent = Intent(Intent.ACTION_VIEW)
				intent.setData(Uri.parse(downloadUrl))
				startActivity(intent)

			} catch (e: Exception) {
				Timber.e(e, "Failed to open file download intent for URL: ${this@InfoItemDetailActivity.url}")
				toast(getString(R.string.error_missing_feature))
			} }

			webViewClient = object : WebViewClient() {

				// Returning true stops the WebView from loading the url itself; false lets it load
				// in place.
				override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
					// Local files load in place; "x-" schemes are not supported

					if (url.startsWith("file:///")) {
						view.loadUrl(url)
						return true
					}

					if (url.contains("://") && url.startsWith("x-")) {
						Toast.makeText(this@InfoItemDetailActivity, R.string.error_missing_feature, Toast.LENGTH_SHORT).show()
						return true
					}

					// When Tools chooses an external app, the url is opened by an ACTION_VIEW
					// intent. Every other url loads inside the WebView.
					if (Tools.shouldOpenUrlInExternalBrowser(url))
						try {
							val uri = Uri.parse(url)
							val intent = Intent(Intent.ACTION_VIEW, uri)
							startActivity(intent)
						} catch (e: Exception) {
							Timber.e(e, "Failed to open URL intent for URL: $url")
							toast(getString(R.string.error_missing_feature))
						}
					else return false
					return true
				}

				override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
					Timber.e("Received SSL error: " + error.primaryError)
					// Cancelling stops the page load instead of going on past the certificate
					// error.
					handler.cancel()
				}
			}
		}

        Timber.d("Attempting to fetch article: $url")

		// runOnUiThread posts the load to the main thread, where WebView calls must run. Using url
		// as the base lets relative links in the HTML resolve against the article address.
		GetArticle(this, url) { html: String -> runOnUiThread {
			webView.loadDataWithBaseURL(url, Tools.limitHtmlImageWidth(html), "text/html", "UTF-8", null)
		} }.start()

		// Has no effect here unless the menu already exists; onCreateOptionsMenu calls it again.
		updateMenu()
	}
	
	private fun setBookmark(on: Boolean) {
		// With no title extra, the bookmark is saved under the generic information label.
		val title = this.title ?: getString(R.string.information)
		// bookmarkId is found by updateMenu or looked up after the first save for this type and url.
		DataHelper.insertOrUpdateBookmark(bookmarkId, bookmarkType, null, null, url, title, description, on)
		// Storing the id means later toggles pass it instead of null.
		if (bookmarkId == null) bookmarkId = DataHelper.getBookmark(bookmarkType, null, null, url)?.id
		optionsMenu?.apply {
			findItem(R.id.bookmarkOn).apply { isVisible = on; isEnabled = on }
			findItem(R.id.bookmarkOff).apply { isVisible = !on; isEnabled = !on }
		}
	}
	
	private fun updateMenu() { optionsMenu?.apply {
		val bookmark = DataHelper.getBookmark(bookmarkType, null, null, url)
		if (bookmark != null)
			bookmarkId = bookmark.id
		// No stored bookmark counts as off.
		val on = bookmark?.isActive == true
		findItem(R.id.bookmarkOn).apply { isVisible = on; isEnabled = on }
		findItem(R.id.bookmarkOff).apply { isVisible = !on; isEnabled = !on }
	} }
	
	override fun onBackPressed() {
		// Back steps through the WebView's page history before leaving the activity.
		if (webView.canGoBack())
			webView.goBack()
		else super.onBackPressed()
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
			// bookmarkOn is the item shown while the bookmark is active, so tapping it turns the
			// bookmark off; bookmarkOff does the reverse.
			R.id.bookmarkOn -> setBookmark(false)
			R.id.bookmarkOff -> setBookmark(true)
			else -> return super.onOptionsItemSelected(item)
		}

		return true
	}
}
