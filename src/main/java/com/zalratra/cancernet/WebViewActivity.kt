/*
 * Hosts a WebViewFragment under a toolbar. onCreate copies the title, description, url and
 * BookmarkType extras into the fragment's arguments, sets up the action bar, then replaces the
 * fragmentStub container with the fragment. The back key and the toolbar home button both go to
 * the fragment's backButtonPressed whenever the fragment reference is set.
 */
package com.zalratra.cancernet

import android.os.Bundle
import android.view.MenuItem
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants

class WebViewActivity : BaseActivity() {

    /**
     * Assigned in onCreate; the back and home handlers fall back to default back handling or
     * finish only when this is null.
     */
    private var webViewFragment: WebViewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stub_with_toolbar)

        setSupportActionBar(findViewById(R.id.toolbar))
        val supportActionBar = supportActionBar
        val title = intent.getStringExtra("title")
        val description = intent.getStringExtra("description")
        // Missing extras come back as null and are passed to the fragment unchanged.
        val url = intent.getStringExtra("url")
        // Extras are passed to the fragment's arguments as received, with the info item type used
        // when no BookmarkType was sent.
        val bookmarkType = intent.getIntExtra("BookmarkType", Constants.BOOKMARK_TYPE_INFO_ITEM)
        // Create the fragment and put in the extras
        webViewFragment = WebViewFragment()
        val fragmentArgs = Bundle()
        fragmentArgs.putString("title", title)
        fragmentArgs.putString("description", description)
        fragmentArgs.putString("url", url)
        fragmentArgs.putInt("BookmarkType", bookmarkType)
        webViewFragment!!.setArguments(fragmentArgs)

        // Title Bar Business
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true)
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            // The literal text "null" is treated as no title, so the title area is hidden rather
            // than showing that word.
            if (!title.isNullOrBlank() && title != "null") {
                setTitle(title)
                supportActionBar.setTitle(title)
                supportActionBar.setDisplayShowTitleEnabled(true)
            } else {
                supportActionBar.setDisplayShowTitleEnabled(false)
            }
        }

        // And lets get started
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentStub, webViewFragment!!, "f_webview")
                .commit()
    }

    /**
     * The fragment's backButtonPressed decides what back does here; super.onBackPressed is reached
     * only when there is no fragment.
     */
    override fun onBackPressed() {
        if (webViewFragment != null) {
            webViewFragment!!.backButtonPressed()
        } else {
            super.onBackPressed()
        }
    }

    // UI Navigation
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow behaves like the back key; returning true marks the item as handled.
        if (item.itemId == android.R.id.home) {
            if (webViewFragment != null) {
                webViewFragment!!.backButtonPressed()
            } else {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
