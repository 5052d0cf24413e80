/*
 * Shows a tree of ContentNode items one level at a time in a list. onCreate takes the root from
 * CancerNetApp.rootContentNode, or builds an empty root whose children are fetched by
 * GetInfoItemList from the "url" extra. loadItems copies the chosen node's children into
 * visibleNodes, the list that InfoAdapter draws, then refreshes the title and the bookmark menu.
 * select either descends into a node or opens InfoItemDetailActivity for a leaf, and goBack climbs
 * up through parent links found by the depth-first findNode search. Bookmark items appear only at
 * the root level, where they toggle a record keyed on the root's name.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Bookmark
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.net.GetInfoItemList
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.toast
import timber.log.Timber
import java.net.URL

class InfoItemsActivity : BaseActivity() {

    private lateinit var listView: ListView
    private lateinit var spinner: FrameLayout

    /**
     * This is the same list object handed to InfoAdapter, so it is changed in place with clear and
     * addAll and then notifyDataSetChanged; assigning a new list would leave the adapter drawing
     * the old one.
     */
    private val visibleNodes = ArrayList<ContentNode>()

    private lateinit var rootNode: ContentNode
    /**
     * Null until the first loadItems. updateMenu and goBack compare it with rootNode to tell
     * whether the root level is on screen.
     */
    private var currentNode: ContentNode? = null
    /**
     * Stays null until updateMenu finds a bookmark for the root name or setBookmark saves one.
     */
    private var bookmarkId: Int? = null
    private var bookmarkType = Constants.BOOKMARK_TYPE_INFO_ITEM_LIST
    private var optionsMenu: Menu? = null

    private var adapter: InfoAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.information_list)

        var url = intent.getStringExtra("url")
        val existingRoot = CancerNetApp.rootContentNode
        // An app-wide root wins over the url extra. With neither, the activity finishes and
        // returns before any views are set up.
        rootNode = if (existingRoot != null) {
            existingRoot
        } else if (url.isNullOrBlank()) {
            Timber.e("No URL or root node specified")
            finish()
            return
        } else {
            url = url.replace("http://", "https://", true)
            ContentNode()
        }

        // Setup the toolbar
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val title = intent.getStringExtra("title")
        if (!title.isNullOrBlank()) {
            // This renames the root, including the shared app-wide node when one exists, and
            // bookmarks are keyed on this name.
            rootNode.name = title
            setTitle(title)
        }

        listView = findViewById(R.id.listView)
        listView.setOnItemClickListener {
            parent: AdapterView<*>, view: View?, position: Int, id: Long ->
            val node = visibleNodes[position]
            select(node)
        }

        adapter = InfoAdapter(this, R.layout.list_item_information, visibleNodes)
        listView.adapter = adapter

        spinner = findViewById(R.id.spinner)

        // If we don't have the entries specified then we need to parse them
        if (rootNode.childNodes == null || rootNode.childNodes!!.isEmpty()) {
            // Without a URL there is nothing to fetch
            if (url.isNullOrBlank()) {
                // This only happens when an existing root has no children; it shows an empty list
                // and hides the spinner.
                loadItems(rootNode, false)
                return
            }
            // The callback switches to the UI thread with runOnUiThread before it touches rootNode
            // or any views.
            GetInfoItemList(this, URL(url), title,
                    {
                        nodes: ArrayList<ContentNode>?, error: Int? ->
                        this@InfoItemsActivity.runOnUiThread {
                            // An SSL failure signals a Google Play services problem
                            if (error == NetworkResponse.SC_SSL_ERROR) {
                                // On an SSL error no items are loaded, and the spinner stays
                                // visible because only loadItems hides it.
                                toast(getString(R.string.google_play_services_error), Toast.LENGTH_LONG)
                            } else {
                                // Any other error, or a null node list, still gives an empty child
                                // list, so loadItems runs and hides the spinner.
                                rootNode.childNodes = ArrayList()
                                nodes?.forEach { child -> rootNode.childNodes!!.add(child) }
                                loadItems(rootNode, false)
                            }
                        }
                    }
            ).start()
        } else {
            loadItems(rootNode, false)
        }
    }

    /**
     * The initial load passes false, so no screen view is logged. Later loads log the node's name
     * and up to three ancestor names, with null for any ancestor that is missing.
     */
    private fun loadItems(parentNode: ContentNode, logScreenView: Boolean = true)
    {
        currentNode = parentNode
        visibleNodes.clear()
        if (parentNode.childNodes != null) {
            visibleNodes.addAll(parentNode.childNodes!!)
        }
        title = parentNode.name
        adapter?.notifyDataSetChanged()
        spinner.hide()
        listView.show()

        // This does nothing until the menu exists; onCreateOptionsMenu calls updateMenu again once
        // it does.
        updateMenu()

        if (logScreenView) {
            CancerNetApp.logScreenView(this, parentNode.name, parentNode.parentNode?.name,
                    parentNode.parentNode?.parentNode?.name, parentNode.parentNode?.parentNode?.parentNode?.name)
        }
    }

    /**
     * Looks up the node with this link anywhere under rootNode and shows the root when nothing
     * matches.
     */
    private fun loadItems(itemLink: String)
    {
        val foundNode = findNode(rootNode, itemLink)
        if (foundNode != null) {
            loadItems(foundNode)
        } else {
            loadItems(rootNode)
        }
    }

    /**
     * Depth-first search that returns the first node whose link equals searchForLink. For example,
     * with root(link A) > B > C, searching for C checks A, then B, then recurses into B and
     * returns C.
     */
    private fun findNode(parentNode: ContentNode, searchForLink: String): ContentNode?
    {
        // If the parent is the one we're looking for, return it
        if (parentNode.link == searchForLink) {
            return parentNode
        }
        // If no children, just return
        if (parentNode.childNodes == null || parentNode.childNodes!!.isEmpty()) {
            return null
        }

        // Otherwise check all our children and return if we find a match
        for (childNode: ContentNode in parentNode.childNodes!!) {
            if (childNode.link == searchForLink) {
                return childNode
            }

            val node = findNode(childNode, searchForLink)
            if (node != null) {
                return node
            }
        }

        // Sorry, we couldn't find a match
        return null
    }

    private fun select(node: ContentNode) {
        // A node with children is shown in place of the current level, and setSelection(0) scrolls
        // the reused list back to the top.
        if (node.childNodes != null && !node.childNodes!!.isEmpty()) {
            loadItems(node)
            listView.setSelection(0)
        } else {
            var intent = Intent(this, InfoItemDetailActivity::class.java)
                    .putExtra("title", node.name)
                    .putExtra("description", node.description)
                    .putExtra("url", node.link)
            // The breadcrumb extras come from currentNode and up to two of its ancestors, and
            // blank names are skipped.
            if (!currentNode?.name.isNullOrBlank()) {
                intent = intent.putExtra("parent", currentNode?.name)
            }
            if (!currentNode?.parentNode?.name.isNullOrBlank()) {
                intent = intent.putExtra("grandparent", currentNode?.parentNode?.name)
            }
            if (!currentNode?.parentNode?.parentNode?.name.isNullOrBlank()) {
                intent = intent.putExtra("greatGrandparent", currentNode?.parentNode?.parentNode?.name)
            }

            // Only the first empty breadcrumb slot gets the nav_information string. For example,
            // if currentNode is a root named "Types" with no parent, then parent is "Types" and
            // grandparent becomes nav_information.
            if (!intent.hasExtra("parent")) {
                intent = intent.putExtra("parent", getString(R.string.nav_information))
            }
            else if (!intent.hasExtra("grandparent")) {
                intent = intent.putExtra("grandparent", getString(R.string.nav_information))
            }
            else if (!intent.hasExtra("greatGrandparent")) {
                intent = intent.putExtra("greatGrandparent", getString(R.string.nav_information))
            }

            startActivity(intent)
        }
    }

    /**
     * The bookmark is keyed on the root node's name, not the level being shown. bookmarkId is
     * found by updateMenu or looked up after the first save, so a later toggle updates that record.
     */
    private fun setBookmark(on: Boolean) {
        // The display title falls back to the information string when the root has no name.
        DataHelper.insertOrUpdateBookmark(bookmarkId, bookmarkType, null, rootNode.name,
                null, rootNode.name ?: getString(R.string.information), rootNode.description, on)
        // After the first insert the id is read back, so later toggles update that same record
        // instead of inserting another.
        if (bookmarkId == null) bookmarkId = DataHelper.getBookmark(bookmarkType, null, rootNode.name, null)?.id
        // The menu is flipped directly here, without the database read that updateMenu would do.
        val menu: Menu? = optionsMenu
        if (menu != null) {
            var item = menu.findItem(R.id.bookmarkOn)
            item.isVisible = on
            item.isEnabled = on
            item = menu.findItem(R.id.bookmarkOff)
            item.isVisible = !on
            item.isEnabled = !on
        }
    }

    /**
     * Below the root both bookmark items are hidden. At the root, bookmarkOn shows only when an
     * active bookmark exists and bookmarkOff shows otherwise, so at most one of the two is visible
     * at a time.
     */
    private fun updateMenu() {
        val menu: Menu? = optionsMenu
        if (menu == null) {
            return
        }
        if (currentNode != rootNode) {
            var item = menu.findItem(R.id.bookmarkOn)
            item.isVisible = false
            item.isEnabled = false
            item = menu.findItem(R.id.bookmarkOff)
            item.isVisible = false
            item.isEnabled = false
            return
        }
        val bookmark: Bookmark? = DataHelper.getBookmark(bookmarkType, null, rootNode.name, null)
        if (bookmark != null) {
            bookmarkId = bookmark.id
        }
        val on = bookmark?.isActive == true
        var item = menu.findItem(R.id.bookmarkOn)
        item.isVisible = on
        item.isEnabled = on
        item = menu.findItem(R.id.bookmarkOff)
        item.isVisible = !on
        item.isEnabled = !on
    }

    override fun onBackPressed() {
        goBack()
    }

    /**
     * Shared by the back button and the toolbar home button. For example, with root > A > B and B
     * on screen, B is not among the root's children, so the link of B's parent A is looked up and
     * A is shown.
     */
    private fun goBack() {
        // If we are at the root we can finish the activity
        if (currentNode == rootNode) {
            finish()
        }
        // If we are 1 level down we can go back to the root
        else if (rootNode.childNodes != null && rootNode.childNodes!!.contains(currentNode)) {
            loadItems(rootNode)
        }
        // Otherwise we have to go 1 level up
        else if (!currentNode?.parentNode?.link.isNullOrBlank()) {
            // If no node under the root has this link, loadItems(String) falls back to showing the
            // root.
            loadItems(currentNode!!.parentNode!!.link!!)
        }
        // Lastly, we can go back to the root...
        else {
            loadItems(rootNode)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.bookmark, menu)
        optionsMenu = menu
        updateMenu()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            goBack()
            true
        }
        // bookmarkOn is visible only while the bookmark is active, so tapping it turns the
        // bookmark off; bookmarkOff does the reverse.
        R.id.bookmarkOn -> {
            setBookmark(false)
            true
        }
        R.id.bookmarkOff -> {
            setBookmark(true)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Each row is the item layout inflated into a new FrameLayout, and recycled rows are reused as
     * they are.
     */
    private inner class InfoAdapter(context: Context, val resource: Int, items: ArrayList<ContentNode>) :
            ArrayAdapter<ContentNode>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val node = getItem(position)

            var row: FrameLayout
            if (convertView == null) {
                row = FrameLayout(context)
                layoutInflater.inflate(resource, row, true)
            } else {
                // convertView comes from this adapter's own earlier rows, so it is the FrameLayout
                // built in the branch above.
                row = convertView as FrameLayout
            }

            val title = row.findViewById<TextView>(R.id.title)
            val description = row.findViewById<TextView>(R.id.description)

            // A null item leaves a recycled row showing its earlier text.
            if (node != null) {
                title.showText(node.name)
                description.showText(node.description)
            }

            return row
        }
    }
}
