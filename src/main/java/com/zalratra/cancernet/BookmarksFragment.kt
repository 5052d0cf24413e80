/*
 * Shows the user's saved bookmarks in a list, narrowed by four tabs, and opens a matching screen
 * when a row is tapped. Selecting a tab sets the filter and calls populateList, which also runs on
 * every resume. populateList reloads all bookmarks from DataHelper, filters them, and refills the
 * single items list the adapter is built on. selectItem reads that same list by row position, so a
 * tap maps to the row shown. onDestroyView clears the binding, adapter and filter so a recreated
 * view starts fresh.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import com.zalratra.cancernet.databinding.BookmarksBinding
import com.zalratra.cancernet.model.BaseFragment
import com.zalratra.cancernet.model.Bookmark
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.showIf
import com.zalratra.cancernet.util.Extensions.showText
import com.google.android.material.tabs.TabLayout
import timber.log.Timber

class BookmarksFragment : BaseFragment() {

    /**
     * The one list instance handed to the adapter; populateList changes it in place with clear and
     * addAll, so the adapter sees new contents after notifyDataSetChanged.
     */
    private val items: ArrayList<Bookmark> = ArrayList()
    private var filter = FilterType.ALL
    /**
     * Created on the first populateList of each view and set back to null in onDestroyView.
     */
    private var adapter: BookmarksAdapter? = null

    private var _binding: BookmarksBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BookmarksBinding.inflate(inflater, container, false)

        binding.listView.apply {
            // The position indexes straight into items, because the adapter is backed by that
            // list.
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                selectItem(position)
            }
        }

        binding.tabs.apply {
            // Tags are the resource ids the listener below switches on; the text only labels each
            // tab.
            addTab(newTab().setTag(R.id.news_tab_all).setText(getString(R.string.bookmarks_tab_all)))
            addTab(
                newTab().setTag(R.id.news_tab_articles).setText(getString(R.string.news_tab_articles))
            )
            addTab(
                newTab().setTag(R.id.news_tab_podcasts).setText(getString(R.string.news_tab_podcasts))
            )
            addTab(newTab().setTag(R.id.news_tab_videos).setText(getString(R.string.news_tab_videos)))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Reselecting the current tab leaves the filter and the list as they are.
                override fun onTabReselected(tab: TabLayout.Tab) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    // nop
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // A tag outside these four leaves the filter unchanged, but the list is still
                    // reloaded.
                    when (tab.tag) {
                        R.id.news_tab_all -> {
                            filter = FilterType.ALL
                        }

                        R.id.news_tab_articles -> {
                            filter =
                                FilterType.ARTICLES
                        }

                        R.id.news_tab_podcasts -> {
                            filter =
                                FilterType.PODCASTS
                        }

                        R.id.news_tab_videos -> {
                            filter =
                                FilterType.VIDEOS
                        }
                    }
                    // Filter
                    populateList()
                }
            })
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list reflects whatever DataHelper returns at that moment.
        populateList()
    }

    private fun populateList() {
        // Does nothing while the fragment is detached, since the adapter needs the activity as its
        // context.
        val activity = activity ?: return
        // Both callers run after onCreateView, so binding is set here.
        if (adapter == null) {
            adapter = BookmarksAdapter(activity, R.layout.list_item_bookmark, items)
            binding.listView.adapter = adapter
        }

        items.clear()

        var bookmarks = DataHelper.getBookmarks()
        when (filter) {
            // ALL keeps every bookmark unchanged.
            FilterType.ALL -> {}
            // ARTICLES is everything that is not a podcast or a video, so every other type,
            // known or not, shows here.
            FilterType.ARTICLES -> {
                bookmarks =
                    bookmarks.filter { it.type != Constants.BOOKMARK_TYPE_NEWS_PODCAST && it.type != Constants.BOOKMARK_TYPE_NEWS_VIDEO && it.type != Constants.BOOKMARK_TYPE_WELCOME_VIDEO }
            }

            FilterType.PODCASTS -> {
                bookmarks = bookmarks.filter { it.type == Constants.BOOKMARK_TYPE_NEWS_PODCAST }
            }

            FilterType.VIDEOS -> {
                // These two video types are the ones excluded from ARTICLES, so each bookmark
                // lands in exactly one of ARTICLES, PODCASTS or VIDEOS; a WELCOME_VIDEO bookmark
                // shows under ALL and VIDEOS only.
                bookmarks =
                    bookmarks.filter { it.type == Constants.BOOKMARK_TYPE_WELCOME_VIDEO || it.type == Constants.BOOKMARK_TYPE_NEWS_VIDEO }
            }
        }

        // Reverses DataHelper's order: if it returns [A, B, C], rows show C, B, A, and tapping
        // position 0 opens C.
        items.addAll(bookmarks.reversed())
        adapter?.notifyDataSetChanged()
        // The empty view and the list are toggled opposite each other, so a filter with no matches
        // shows only the empty view.
        binding.empty.showIf(items.isEmpty())
        binding.listView.showIf(items.isNotEmpty())
    }

    private fun selectItem(position: Int) {
        // A context is needed to build the intents; taps while detached are ignored.
        val context = context ?: return

        try {
            // An out-of-range position throws here and is caught below, so it is logged instead of
            // crashing.
            val bookmark = items[position]
            // Each branch checks the field its target screen needs and logs and returns when it is
            // missing, so no screen starts for an incomplete bookmark.
            when (bookmark.type) {

                // Cancer types
                Constants.BOOKMARK_TYPE_CANCER_TYPE -> {
                    if (bookmark.textIdentifier == null) {
                        Timber.e("Bookmark type was ${bookmark.type} but the item has no text identifier")
                        return
                    }

                    val intent = Intent(context, CancerTypeArticlesActivity::class.java)
                    // The cancer type bookmark carries its text identifier under the "cancerType"
                    // key.
                    intent.putExtra("cancerType", bookmark.textIdentifier)
                    startActivity(intent)
                }

                // In-app content
                Constants.BOOKMARK_TYPE_CANCER_TYPE_CONTENT -> {
                    if (bookmark.itemId == null) {
                        Timber.e("Bookmark type was ${bookmark.type} but the item has no ID")
                        return
                    }

                    val intent =
                        Intent(context, CancerTypeArticleDetailActivity::class.java)
                    intent.putExtra(
                        "itemId",
                        bookmark.itemId
                    )
                    startActivity(intent)
                }

                // A null or blank URL counts as missing for this type.
                Constants.BOOKMARK_TYPE_INFO_ITEM -> {
                    @Suppress("DEPRECATION")
                    if (bookmark.url.isNullOrBlank()) {
                        Timber.e("Bookmark type was ${bookmark.type} but the item has no URL")
                        return
                    }

                    val intent = Intent(context, InfoItemDetailActivity::class.java)
                    @Suppress("DEPRECATION")
                    intent.putExtra("url", bookmark.url)
                    intent.putExtra("title", bookmark.label)
                    startActivity(intent)
                }

                // Static info items
                Constants.BOOKMARK_TYPE_INFO_ITEM_LIST -> {
                    if (bookmark.textIdentifier == null) {
                        Timber.e("Bookmark type was ${bookmark.type} but the item has no text identifier")
                        return
                    }

                    // The identifier is matched against static item names; the first match wins.
                    val item =
                        CancerNetApp.staticInfoItems.firstOrNull { it.name == bookmark.textIdentifier }
                    if (item == null) {
                        Timber.e("Failed to find static info item matching identifier ${bookmark.textIdentifier}")
                        return
                    }

                    // The matched item goes into the app-wide rootContentNode before
                    // startActivity; the intent itself carries only the title.
                    CancerNetApp.rootContentNode = item
                    val intent = Intent(context, InfoItemsActivity::class.java)
                    intent.putExtra("title", item.name)
                    startActivity(intent)
                }

                // Other urls
                else -> {
                    // Every type not handled above, including podcasts and videos, opens in the
                    // web view with its URL, label and type.
                    @Suppress("DEPRECATION")
                    if (bookmark.url.isNullOrBlank()) {
                        Timber.e("Bookmark type was ${bookmark.type} but the item has no URL")
                        return
                    }

                    val intent = Intent(context, WebViewActivity::class.java)
                    @Suppress("DEPRECATION")
                    intent.putExtra("url", bookmark.url)
                    intent.putExtra("title", bookmark.label)
                    intent.putExtra("BookmarkType", bookmark.type)
                    startActivity(intent)
                }

            }
        } catch (e: Exception) {
            // Catches anything thrown by the lookup or startActivity; only the message is logged.
            Timber.e("Failed to open bookmark: ${e.message}")
        }
    }

    /**
     * Inner so getView can use the fragment's layoutInflater to build rows.
     */
    private inner class BookmarksAdapter constructor(
        context: Context,
        val resource: Int,
        items: ArrayList<Bookmark>
    ) :
        ArrayAdapter<Bookmark>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            // New rows are a FrameLayout with the row layout inflated into it; recycled rows are
            // cast back, which holds because this method creates every row.
            val rowLayout: FrameLayout = if (convertView == null) {
                val newView = FrameLayout(context)
                layoutInflater.inflate(resource, newView, true)
                newView
            } else {
                convertView as FrameLayout
            }

            val icon = rowLayout.findViewById<android.widget.ImageView>(R.id.icon)
            val title = rowLayout.findViewById<android.widget.TextView>(R.id.title)
            val description = rowLayout.findViewById<android.widget.TextView>(R.id.description)

            // With a null item the row keeps whatever a recycled view last showed.
            if (item != null) {
                // Both video types get the video icon, which matches the VIDEOS filter. Anything
                // not listed gets the article icon.
                val iconRes = when (item.type) {
                    Constants.BOOKMARK_TYPE_NEWS_PODCAST -> R.drawable.icon_news_podcast
                    Constants.BOOKMARK_TYPE_NEWS_VIDEO -> R.drawable.icon_news_video
                    Constants.BOOKMARK_TYPE_CANCER_TYPE -> R.drawable.tab_book
                    Constants.BOOKMARK_TYPE_WELCOME_VIDEO -> R.drawable.icon_news_video
                    else -> R.drawable.icon_news_article
                }
                icon.setImageResource(iconRes)
                title.showText(item.label)
                description.showText(item.description)
            }
            return rowLayout
        }
    }

    private enum class FilterType { ALL, ARTICLES, PODCASTS, VIDEOS }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment holds none after its view is gone.
        _binding = null
        // The next view has a new list and starts on the first tab, so it needs a new adapter and
        // the ALL filter.
        adapter = null
        filter = FilterType.ALL
    }
}
