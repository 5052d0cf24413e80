/*
 * Shows a news list that merges push inbox announcements with stored news items, filtered by tabs,
 * and opens the chosen entry in a detail or web screen. onResume sets up the footer and adapter,
 * reloads inbox messages from Pushwoosh and registers a receiver for the "NewsUpdated" broadcast.
 * The inbox callback, that broadcast and tab changes all rebuild the list through populateList.
 * The fragment owns the items list and hands it to NewsAdapter, so the screen updates by
 * rebuilding that list in place and notifying the adapter, while onDestroyView clears per-view
 * state so the next view starts fresh.
 */
package com.zalratra.cancernet

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import com.zalratra.cancernet.databinding.NewsListBinding
import com.zalratra.cancernet.model.BaseFragment
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.NewsItem
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.withNavStructure
import com.google.android.material.tabs.TabLayout
import com.pushwoosh.inbox.PushwooshInbox
import com.pushwoosh.inbox.data.InboxMessage
import timber.log.Timber
import java.text.DateFormat

class NewsFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws when read
     * outside that window.
     */
    private var _binding: NewsListBinding? = null
    private val binding get() = _binding!!
    /**
     * Created in onResume once per view; while it is null, populateList fills items without
     * notifying anything.
     */
    private var adapter: NewsAdapter? = null
    /**
     * Keeps the footer from being added again, since onResume runs many times for one view.
     */
    private var hasAddedFooter = false
    private var searchView: SearchView? = null

    /**
     * Backing list shared with NewsAdapter: announcements first, then DataHelper items.
     * populateList rebuilds it in place rather than replacing it, so the adapter keeps seeing the
     * same list.
     */
    private val items = arrayListOf<NewsItem>()
    /**
     * Latest inbox result, replaced on each onResume and reread by every populateList, including
     * those from tab changes and broadcasts.
     */
    private var inboxMessages: ArrayList<InboxMessage> = arrayListOf()
    /**
     * Medium-length date in the device's default locale, used for each row's date.
     */
    private var df = DateFormat.getDateInstance(DateFormat.MEDIUM)
    /**
     * A single receiver instance, registered in onResume and unregistered in onPause, so those two
     * calls must stay paired.
     */
    private var receiver = UpdateReceiver()
    /**
     * Current tab's filter; kept across list rebuilds.
     */
    private var filter = FilterType.ALL

    private enum class FilterType {
        ALL, ARTICLES, PODCASTS, VIDEOS
    }

    /**
     * Binds NewsItem rows into the given layout; as an inner class it reads the fragment's
     * layoutInflater, df and string resources.
     */
    private inner class NewsAdapter(context: Context, val resource: Int, items: ArrayList<NewsItem>) :
        ArrayAdapter<NewsItem>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            // A recycled row is reused as is; a new one is the item layout inflated into a
            // FrameLayout wrapper, so the child views are always found beneath it.
            val itemView = convertView ?: FrameLayout(context).also {
                layoutInflater.inflate(resource, it, true)
            }

            val icon = itemView.findViewById<ImageView>(R.id.icon)
            val name = itemView.findViewById<TextView>(R.id.name)
            val date = itemView.findViewById<TextView>(R.id.date)
            val source = itemView.findViewById<TextView>(R.id.source)

            // When getItem returns null the row's views are left unchanged.
            if (item != null) {
                // Any other node type is drawn and labelled as an article.
                val drawable = when (item.nodeType) {
                    Constants.NODE_TYPE_NEWS_ARTICLE -> R.drawable.icon_news_article
                    Constants.NODE_TYPE_NEWS_PODCAST -> R.drawable.icon_news_podcast
                    Constants.NODE_TYPE_NEWS_YOUTUBE -> R.drawable.icon_news_video
                    Constants.NODE_TYPE_PUSH_ANNOUNCEMENT -> R.drawable.icon_news_announcement
                    else -> R.drawable.icon_news_article
                }
                icon.setImageResource(drawable)
                name.text = item.name
                date.text = df.format(item.datePublished)
                source.text = when (item.nodeType) {
                    Constants.NODE_TYPE_NEWS_ARTICLE -> getString(R.string.article)
                    Constants.NODE_TYPE_NEWS_PODCAST -> getString(R.string.podcast)
                    Constants.NODE_TYPE_NEWS_YOUTUBE -> getString(R.string.youtube)
                    Constants.NODE_TYPE_PUSH_ANNOUNCEMENT -> getString(R.string.announcement)
                    else -> getString(R.string.article)
                }
            }
            return itemView
        }
    }

    /**
     * Rebuilds the list whenever the "NewsUpdated" broadcast arrives while the fragment is
     * resumed.
     */
    private inner class UpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            populateList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu runs and the search and notification settings items
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = NewsListBinding.inflate(inflater, container, false)
        // Taps on header or footer rows are ignored: with 5 items and no header, index 5 is the
        // footer and fails the first check.
        binding.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, index, id ->
            if (index >= items.size + binding.listView.headerViewsCount) return@OnItemClickListener
            if (index < binding.listView.headerViewsCount) return@OnItemClickListener
            selectItem(index)
        }

        // Tabs are added before the listener is attached, so TabLayout's automatic selection of
        // the first tab does not trigger populateList here; each tab's tag id is what the listener
        // maps to a FilterType.
        binding.tabs.addTab(
            binding
                .tabs
                .newTab()
                .setTag(R.id.news_tab_all)
                .setText(getString(R.string.news_tab_all))
        )
        binding.tabs.addTab(
            binding
                .tabs
                .newTab()
                .setTag(R.id.news_tab_articles)
                .setText(getString(R.string.news_tab_articles))
        )
        binding.tabs.addTab(
            binding
                .tabs
                .newTab()
                .setTag(R.id.news_tab_podcasts)
                .setText(getString(R.string.news_tab_podcasts))
        )
        binding.tabs.addTab(
            binding
                .tabs
                .newTab()
                .setTag(R.id.news_tab_videos)
                .setText(getString(R.string.news_tab_videos))
        )

        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab with an unknown tag keeps the current filter, but the list is still
                // rebuilt.
                filter = when (tab.tag) {
                    R.id.news_tab_all -> FilterType.ALL
                    R.id.news_tab_articles -> FilterType.ARTICLES
                    R.id.news_tab_podcasts -> FilterType.PODCASTS
                    R.id.news_tab_videos -> FilterType.VIDEOS
                    else -> filter
                }
                populateList()
            }

        })

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so broadcasts refresh the list only while
        // it is resumed.
        activity?.registerReceiver(receiver, IntentFilter("NewsUpdated"))
        if (activity != null) {
            // The footer row holds the button that opens the news website.
            if (hasAddedFooter == false) {
                val footer = LayoutInflater.from(activity).inflate(R.layout.news_footer, null)
                footer.findViewById<AppCompatButton>(R.id.onTheWeb).setOnClickListener {
                    openWebsite()
                }
                binding.listView.addFooterView(footer)
                hasAddedFooter = true
            }
            // The adapter wraps the same items list, so anything populateList added before this
            // point shows without another rebuild; later resumes only notify.
            if (adapter == null) {
                adapter = NewsAdapter(activity!!, R.layout.list_item_news, items)
                binding.listView.adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }
        }

        // Messages are reloaded on every resume. The list is cleared before the result is checked,
        // so a failed load leaves no announcements, and populateList runs either way so stored
        // news still shows.
        PushwooshInbox.loadMessages { result ->
            inboxMessages.clear()
            when (result.isSuccess) {
                true -> {
                    result.data?.forEach {
                        inboxMessages.add(it)
                    }
                    Timber.v("Found ${inboxMessages.size} inbox push notifications")
                }
                else -> {
                    Timber.e("Error loading Pushwoosh inbox messages")
                    result.exception?.printStackTrace()
                }
            }
            populateList()
        }
    }

    override fun onPause() {
        activity?.unregisterReceiver(receiver)
        super.onPause()
    }


    /**
     * Rebuilds items from the inbox messages plus DataHelper under the current filter;
     * announcements are added whatever tab is selected. Any exception, such as reading binding
     * after the view is gone when a late inbox callback arrives, is logged and the list stays as
     * far as it got.
     */
    private fun populateList() {
        try {
            binding.progress.hide()
            items.clear()

            // Each message is inserted at index 0, which reverses their order: messages A, B, C
            // become C, B, A, with ids -2, -1 and 0 from the negated index.
            inboxMessages.forEachIndexed { index, message ->
                var title = if (message.title.isNullOrBlank().not())
                    message.title
                else
                    message.message.take(100)

                val newsItem = NewsItem(
                    -index,
                    title ?: getString(R.string.announcement),
                    message.message,
                    link = null,
                    datePublished = message.sendDate,
                    nodeType = Constants.NODE_TYPE_PUSH_ANNOUNCEMENT,
                )
                items.add(0, newsItem)
            }

            // Null asks DataHelper for every type. These are the same nodeType codes the adapter
            // and selectItem switch on.
            val filterTypeId: Int? = when (filter) {
                FilterType.ALL -> null
                FilterType.ARTICLES -> Constants.NODE_TYPE_NEWS_ARTICLE
                FilterType.PODCASTS -> Constants.NODE_TYPE_NEWS_PODCAST
                FilterType.VIDEOS -> Constants.NODE_TYPE_NEWS_YOUTUBE
            }

            // Stored news is appended after the announcements, so announcements stay at the top.
            items.addAll(DataHelper.getNewsItems(filterTypeId))

            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            Timber.w("Failed to populate list of news items")
        }
    }

    /**
     * Builds the screen for the item's node type and starts it. A missing context returns early,
     * and any failure, such as an out-of-range position or an activity that cannot start, is
     * logged.
     */
    private fun selectItem(position: Int) {
        val ctx = context ?: return

        try {
            val item = items[position]

            // Each news type passes its own BookmarkType. Only articles and announcements carry
            // the nav structure.
            val intent = when (item.nodeType) {
                Constants.NODE_TYPE_NEWS_ARTICLE -> {
                    Intent(ctx, WebViewActivity::class.java).apply {
                        putExtra("url", item.link)
                        putExtra("title", item.name)
                        putExtra("BookmarkType", Constants.BOOKMARK_TYPE_NEWS_ARTICLE)

                        val section = getString(R.string.nav_news)
                        withNavStructure(section)
                    }
                }

                Constants.NODE_TYPE_NEWS_PODCAST -> {
                    Intent(ctx, WebViewActivity::class.java).apply {
                        putExtra("url", item.link)
                        putExtra("title", item.name)
                        putExtra("BookmarkType", Constants.BOOKMARK_TYPE_NEWS_PODCAST)
                    }
                }

                Constants.NODE_TYPE_NEWS_YOUTUBE -> {
                    Intent(ctx, WebViewActivity::class.java).apply {
                        putExtra("url", item.link)
                        putExtra("title", item.name)
                        putExtra("BookmarkType", Constants.BOOKMARK_TYPE_NEWS_VIDEO)
                    }
                }

                Constants.NODE_TYPE_PUSH_ANNOUNCEMENT -> {
                    // Announcements carry no link; the detail screen gets the message body as its
                    // description instead.
                    Intent(ctx, AnnouncementDetailActivity::class.java).apply {
                        putExtra("title", item.name)
                        putExtra("description", item.description)

                        val section = getString(R.string.nav_news)
                        withNavStructure(section)
                    }
                }

                else -> {
                    // Unknown node types open like articles but without the nav structure.
                    Intent(ctx, WebViewActivity::class.java).apply {
                        putExtra("url", item.link)
                        putExtra("title", item.name)
                        putExtra("BookmarkType", Constants.BOOKMARK_TYPE_NEWS_ARTICLE)
                    }
                }
            }

            startActivity(intent)
        } catch (e: Exception) {
            Timber.e("Failed to open news item: ${e.message}")
        }
    }

    /**
     * Opens the footer link in the web view, titled with the app name and passing
     * BOOKMARK_TYPE_DONT_ALLOW as the bookmark type.
     */
    private fun openWebsite() {
        val section = getString(R.string.nav_news)
        val intent = Intent(context, WebViewActivity::class.java)
            .putExtra("title", this@NewsFragment.getString(R.string.app_name))
            .putExtra("url", this@NewsFragment.getString(R.string.news_list_footer_link))
            .putExtra("BookmarkType", Constants.BOOKMARK_TYPE_DONT_ALLOW)
            .withNavStructure(section)
        startActivity(intent)
    }


    /**
     * Null or blank terms do nothing; otherwise the search is limited to the "news" category and
     * opened in SearchResultsActivity.
     */
    private fun performSearch(searchTerm: String?) {
        val act = activity ?: return
        if (searchTerm == null || searchTerm.isBlank()) return

        val section = getString(R.string.nav_news)
        val categories = arrayListOf("news")
        val intent = Intent(act, SearchResultsActivity::class.java)
            .putExtra("searchTerm", searchTerm)
            .putStringArrayListExtra("searchCategories", categories)
            .withNavStructure(section)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.news, menu)

        // Returning true from both callbacks lets the action view expand and collapse, with the
        // keyboard opened or dismissed alongside.
        menu.findItem(R.id.search)?.apply {
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    activity?.let { Extensions.openKeyboard(it, binding.root) }
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    activity?.let { Extensions.dismissKeyboard(it, binding.root) }
                    return true
                }
            })

            // Stays null if the action view is not a SearchView, which also skips the editor
            // listener below.
            searchView = actionView as? SearchView
        }

        // Submit the search from the SearchView's text field
        val searchText = searchView?.findViewById(R.id.search_src_text) as? EditText
        // Both the IME search action and a hardware Enter key-down submit the term; returning true
        // consumes the event so default handling is skipped.
        searchText?.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                val searchTerm = view.text?.toString()
                performSearch(searchTerm)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the notification settings item is handled here; every other item goes to the
        // superclass.
        when (item.itemId) {
            R.id.notificationSettings -> {
                val section = getString(R.string.nav_news)
                val intent = Intent(context, NotificationSettingsActivity::class.java)
                    .withNavStructure(section)
                startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The next view has a new list and starts on the first tab, so it needs its own footer,
        // a new adapter and the ALL filter.
        hasAddedFooter = false
        adapter = null
        filter = FilterType.ALL
    }
}
