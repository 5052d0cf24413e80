package com.zalratra.cancernet

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.CancerType
import com.zalratra.cancernet.model.NetworkResponse
import com.zalratra.cancernet.net.GetCancerTypes
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import timber.log.Timber

class ChooseCancerTypesActivity : BaseActivity() {
    private val items = ArrayList<CancerType>()
    private var checkedItems: HashMap<String, Boolean> = hashMapOf()
    private lateinit var listView: ListView

    private var adapter: ArrayAdapter<CancerType>? = null
    private var dbSelectedTypes: List<CancerType>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.information_choose_cancer_types)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }

        listView = findViewById(R.id.listView)

        listView.setOnItemClickListener { _, _, position, _ ->
            try {
                // List positions include header rows, so the header count is subtracted to get the
                // index into items. An out-of-range index throws and is only logged by the catch
                // below.
                val type: CancerType? = items[position - listView.headerViewsCount]
                if (type != null) {
                    // Toggles the entry: absent or false becomes true, and true becomes false. An
                    // unchecked type stays in the map as false so that save() can tell it apart
                    // from a type never touched.
                    if (!checkedItems.containsKey(type.title) || true != checkedItems[type.title]) {
                        checkedItems[type.title] = true
                    } else {
                        checkedItems[type.title] = false
                    }
                    adapter?.notifyDataSetChanged()
                }
            } catch (ex: Exception) {
                Timber.e("Exception caught while trying to toggle item's checked state: " + ex.message)
            }
        }

        adapter = CancerTypeAdapter(this, R.layout.list_item_checkable_bold, items)
        listView.adapter = adapter

        // The selection stored locally, used to pre-check the list once it has loaded.
        dbSelectedTypes = DataHelper.getSelectedCancerTypes(this)

        val task = GetCancerTypes(this) { result, errorCode ->
            runOnUiThread {

                if (errorCode != null && errorCode == NetworkResponse.SC_SSL_ERROR) {

                    Extensions.toast(this, getString(R.string.google_play_services_error), Toast.LENGTH_LONG)
                    return@runOnUiThread


                }

                result?.let {
                    // A null or empty result keeps whatever items are already listed.
                    if (it.isNotEmpty()) {
                        items.clear()
                        items.addAll(it)
                    }
                }

                // The stored selection replaces any checks made before loading finished. With no
                // stored selection, those earlier taps are kept.
                dbSelectedTypes?.let { existingTypes ->

                    checkedItems.clear()

                    existingTypes.forEach {

                        checkedItems[it.title] = true
                    }
                }

                adapter?.notifyDataSetChanged()
                Extensions.show(listView)
            }
        }
        task.start()
    }

    /**
     * Both filters run over the loaded items, so titles missing from the list are ignored. Types
     * with no map entry are neither deleted nor selected. Only an explicit false deletes articles.
     */
    private fun save() {
        // Delete the articles of types that were explicitly unchecked.
        val unselectedItems = items.filter { checkedItems.containsKey(it.title) && checkedItems[it.title] == false }.map { it.title }

        DataHelper.deleteArticles(unselectedItems)

        val selectedItems = items.filter { checkedItems.containsKey(it.title) && checkedItems[it.title] == true }
        DataHelper.selectCancerTypes(this@ChooseCancerTypesActivity, selectedItems)

        finish()
    }

    /**
     * Initialise the contents of the Activity's standard options menu.  You
     * should place your menu items in to <var>menu</var>.  See
     * [guide to using the app bar](https://developer.android.com/guide/topics/ui/actionbar.html)
     * for more information.
     *
     * @param menu The options menu in which you place your items.
     * @return true for the menu to be displayed; if you return false it will
     * not be shown.
     *
     * @see . onPrepareOptionsMenu
     *
     * @see .onOptionsItemSelected
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.save, menu)

        return true
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).  You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     *
     *
     * Derived classes should call through to the base class for it to
     * perform the default menu handling.
     *
     * @param item The menu item that was selected.
     * @return Return false to allow normal menu processing to proceed,
     * true to consume it here.
     *
     * @see .onCreateOptionsMenu
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.save -> {
                save()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Check states come from the activity's checkedItems, not from the CheckBox, because row views
     * are recycled.
     */
    private inner class CancerTypeAdapter(
        context: Context,
        val resource: Int,
        items: ArrayList<CancerType>
    ) : ArrayAdapter<CancerType>(context, resource, items) {


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)

            val view: LinearLayout
            val label: TextView

            // New rows are inflated into a fresh LinearLayout. The cast below relies on every
            // recycled view having been built here.
            if (convertView == null) {
                view = LinearLayout(context)

                layoutInflater.inflate(resource, view, true)
            } else {
                view = convertView as LinearLayout
            }

            label = view.findViewById(R.id.label)
            val checkBox = view.findViewById<CheckBox>(R.id.check)

            if (item != null) {

                label.text = item.title

                // Set on every bind, including false, so a recycled row never keeps another item's
                // check.
                checkBox.isChecked = (checkedItems.containsKey(item.title) && true == checkedItems[item.title])

                view.tag = item
            }

            return view
        }
    }
}
