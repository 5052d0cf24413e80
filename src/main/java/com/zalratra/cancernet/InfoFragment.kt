/*
 * Shows a list of information entries and opens the one the user taps. The list always starts with
 * a types-of-cancer entry, followed by either the app's static info items or, when there are none,
 * three fixed string-resource links. A tap on an entry with the "typesOfCancer" link opens
 * MyCancerTypesActivity. Any other tap opens InfoItemsActivity, handing over either the entry's
 * content node through CancerNetApp.rootContentNode or its link as the "url" extra. The view
 * binding exists only between onCreateView and onDestroyView.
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
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import com.zalratra.cancernet.databinding.InformationRootBinding
import com.zalratra.cancernet.model.BaseFragment
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.withNavStructure

import timber.log.Timber

class InfoFragment : BaseFragment() {

	private var _binding: InformationRootBinding? = null
	/**
	 * Throws if used before onCreateView or after onDestroyView, when _binding is null.
	 */
	private val binding get () = _binding!!
	
	/**
	 * link decides where a tap goes: "typesOfCancer" opens the cancer types screen. A non-null
	 * node is passed through CancerNetApp, and the link is then not used.
	 */
	private data class ListItem(val title: String, val description: String?, val link: String?, val node: ContentNode?)
	private inner class InfoAdapter(context: Context, val resource: Int, items: ArrayList<ListItem>) : ArrayAdapter<ListItem>(context, resource, items) {
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

			val item = getItem(position)
			// Rows created here are always FrameLayouts wrapping the inflated resource, so the
			// cast of a recycled convertView holds.
			val rowLayout: FrameLayout = if (convertView == null) {
				val newRow = FrameLayout(context)
				layoutInflater.inflate(resource, newRow, true)
				newRow
			} else {
				convertView as FrameLayout
			}

			val tvTitle = rowLayout.findViewById<TextView>(R.id.title)
			val tvDescription = rowLayout.findViewById<TextView>(R.id.description)

			if (item != null) {
				showText(tvTitle, item.title)
				showText(tvDescription, item.description)
			}
			
			return rowLayout
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
	}
	
	private var searchView: SearchView? = null
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		_binding = InformationRootBinding.inflate(inflater, container, false)

		// The click index counts header views. The range check ignores taps on headers and
		// footers, so with one header, index 1 maps to item 0.
		binding.listView.setOnItemClickListener { _, _, index, _ ->
			if (index >= binding.listView.headerViewsCount && index < binding.listView.headerViewsCount + items.size) {
				selectItem(index - binding.listView.headerViewsCount)
			}
		}

		return binding.root
	}

	private var adapter: ArrayAdapter<ListItem>? = null
	/**
	 * Kept in the fragment instance, so the list survives view recreation and is not filled a
	 * second time.
	 */
	private var items = ArrayList<ListItem>()

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		
		super.onActivityCreated(savedInstanceState)
		
		val context = this.context ?: return

		// Fills the list only once; later calls just attach a new adapter to the existing list.
		if (items.isEmpty()) {

			items.add(ListItem(getString(R.string.info_types_of_cancer), null, "typesOfCancer", null))

			val infoItems = CancerNetApp.staticInfoItems
			if (infoItems.isNotEmpty()) {

				for (infoItem in infoItems)
					// A null name or link becomes "". The item itself is kept as the node, so
					// selectItem sends the node rather than the link.
					items.add(ListItem(infoItem.name ?: "", infoItem.description, infoItem.link ?: "", infoItem))

			} else {

				// Fallback entries when no static info items are available
				items.add(ListItem(getString(R.string.info_all_about_cancer), null, getString(R.string.info_all_about_cancer_link), null))
				items.add(ListItem(getString(R.string.info_coping), null, getString(R.string.info_coping_link), null))
				items.add(ListItem(getString(R.string.info_about_us), null, getString(R.string.info_about_us_link), null))
			}
		}

		// A fresh adapter is made for each new view, but it shares the same items list.
		adapter = InfoAdapter(context, R.layout.list_item_information, items)
		binding.listView.adapter = adapter
	}

	private fun selectItem(index: Int) {

		if (context == null) return

		try {

			// Cleared first so that a node from an earlier tap is not left in place when this item
			// has no node.
			CancerNetApp.rootContentNode = null

			val item = items[index]
			val intent = when (item.link) {
				"typesOfCancer" -> Intent(context, MyCancerTypesActivity::class.java)
				else -> {
					val itemsIntent = Intent(context, InfoItemsActivity::class.java).putExtra("title", item.title)
					if (item.node != null)
						CancerNetApp.rootContentNode = item.node
					else itemsIntent.putExtra("url", item.link)
					itemsIntent
				}
			}

			intent.withNavStructure(getString(R.string.nav_information))
			startActivity(intent)
			
		} catch (e: Exception) {
			Timber.e("Failed to open item: " + e.message)
		}
	}

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held by the fragment.
        _binding = null
    }
}
