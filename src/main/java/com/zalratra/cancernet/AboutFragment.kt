/*
 * Shows a list of six information entries and starts a different activity for whichever entry is
 * tapped. onCreateView inflates the list and wires its click listener, onActivityCreated fills the
 * shared items list once and attaches an adapter over it, and selectItem turns the tapped position
 * into an Intent. Link values that match a fixed key open a dedicated activity; any other link
 * opens InfoItemsActivity with the link as its URL. The adapter draws each entry's label into a
 * row wrapped in a FrameLayout.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.zalratra.cancernet.model.BaseFragment
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.withNavStructure
import timber.log.Timber

/**
 * Displays pages with more information for the user to read
 */
class AboutFragment : BaseFragment() {

    /**
     * Assigned only when a container is given, which is why onActivityCreated checks it before
     * use.
     */
    private lateinit var listView: ListView

    /**
     * Kept on the fragment rather than the view, so it outlives view recreation and must not be
     * refilled.
     */
    private val items = ArrayList<ListItem>()
    private var adapter: ArrayAdapter<ListItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a container a bare View is returned and listView stays uninitialized.
        if (container == null) {
            return View(context)
        }

        val viewLayout = inflater.inflate(R.layout.about, container, false)

        listView = viewLayout.findViewById<ListView>(R.id.listView).apply {
            setOnItemClickListener { _, _, position, _ -> selectItem(position) }
        }

        return viewLayout
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val context = context ?: return
        // The empty view returned without a container has no list to fill.
        if (!::listView.isInitialized) return

        // Without this guard a second onActivityCreated on the same fragment would append the six
        // entries again, giving twelve rows.
        if (items.isEmpty()) {
            // Only this entry takes its link from a resource; the rest use the keys matched in
            // selectItem, so this one normally reaches the fallback branch.
            items.add(ListItem(getString(R.string.info_about_us), getString(R.string.info_about_us_link)))
            items.add(ListItem(getString(R.string.info_contact_us), "contactUs"))
            items.add(ListItem(getString(R.string.info_privacy_policy), "privacyPolicy"))
            items.add(ListItem(getString(R.string.welcome_info_item_title), "welcome"))
            items.add(ListItem(getString(R.string.info_help_with_app), "helpWithThisApp"))
            items.add(ListItem(getString(R.string.info_welcome_tour), "tour"))
        }

        // A new adapter is built each time, but it wraps the same items list.
        adapter = AboutAdapter(context, R.layout.list_item_information, items)
        listView.adapter = adapter
    }

    private fun selectItem(position: Int) {

        val context = context ?: return

        // Any exception, such as a bad index or a failed startActivity, is logged and the tap does
        // nothing.
        try {
            // Open the link by starting an Activity with a new Intent
            val item = items[position]
            val intent: Intent

            when (item.link) {
                "helpWithThisApp" -> {
                    // Open how this app works page
                    intent = Intent(context, HelpActivity::class.java)
                }
                "contactUs" -> {
                    // Open contact us activity
                    intent = Intent(context, ContactUsActivity::class.java)
                }
                "privacyPolicy" -> {
                    // Open privacy policy activity
                    intent = Intent(context, PrivacyPolicyActivity::class.java)
                }
                "welcome" -> {
                    // Open welcome activity
                    intent = Intent(context, WelcomeActivity::class.java)
                }
                "tour" -> {
                    // Open the tour in rewatching mode
                    intent = Intent(context, WelcomeTourActivity::class.java)
                    intent.putExtra("isRewatching", true)
                }
                else -> {
                    // Fallback for a plain link: the label becomes the page title and the link is
                    // passed as the URL. A tree left shared by the Information tab would win
                    // over the URL, so it is cleared first.
                    CancerNetApp.rootContentNode = null
                    intent = Intent(context, InfoItemsActivity::class.java)
                    intent.putExtra("title", item.label)
                    intent.putExtra("url", item.link)
                }
            }

            // Applied after the branch so every intent, including the fallback, carries the same
            // navigation label.
            intent.withNavStructure(getString(R.string.nav_about))

            startActivity(intent)

        } catch (ex: Exception) {
            Timber.e("Failed to open item: " + ex.message)
        }

    }

    /**
     * A null link matches no key, so it reaches the fallback and is sent as a null "url" extra.
     */
    private data class ListItem(val label: String, val link: String?) {
        /**
         * The adapter displays this string, so the label alone appears in each row.
         */
        override fun toString(): String {
            return label
        }
    }

    /**
     * Inner so it can reach the fragment's layoutInflater.
     */
    private inner class AboutAdapter(context: Context,
                                     private val resource: Int,
                                     items: ArrayList<ListItem>) :
            ArrayAdapter<ListItem>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)

            // Recycled rows can be cast back to FrameLayout because every row this adapter creates
            // is one.
            val rowLayout = if (convertView == null) {
                val itemLayout = FrameLayout(context)
                layoutInflater.inflate(resource, itemLayout, true)
                itemLayout
            } else {
                convertView as FrameLayout
            }

            val itemTextView = rowLayout.findViewById<TextView>(R.id.title)
            // If getItem returns null the recycled TextView keeps its previous text.
            if (item != null) {
                showText(itemTextView, item.toString())
            }

            return rowLayout
        }

    }
}
