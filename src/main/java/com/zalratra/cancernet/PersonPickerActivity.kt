/*
 * Lets the user choose a provider from the list that DataHelper.getProviders returns, and hands
 * the choice back to the caller through setResult followed by finish. The screen can close in
 * three ways, each putting "personId" in the result: tapping a row, pressing the clear button, or
 * adding a provider in PersonEditActivity and passing back the id it returns. The same items list
 * backs ChooserAdapter, so loadItems refills that list in place and then notifies the adapter.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.util.DataHelper

/**
 * Lets the user pick a provider and returns its id under "personId" with RESULT_OK. Clearing the
 * selection returns Constants.PICKER_CLEAR_SELECTION instead, so callers must check the value and
 * not just the result code.
 */
class PersonPickerActivity : BaseActivity() {
    /**
     * Nullable until onCreate builds it; it wraps the same items list that loadItems refills.
     */
    private var adapter: ArrayAdapter<Provider>? = null
    /**
     * The adapter holds a reference to this list, so it must only be changed in place and never
     * reassigned.
     */
    private val items = ArrayList<Provider>()
    private lateinit var listView: ListView
    private lateinit var clearSelection: AppCompatButton
    private lateinit var addProvider: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.person_picker)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close)
            actionBar.setHomeActionContentDescription(android.R.string.cancel)
        }

        listView = findViewById(R.id.listView)
        // The position counts any list header views, and selectItem removes them before it indexes
        // items.
        listView.setOnItemClickListener { _, _, position, _ -> selectItem(position) }
        adapter = ChooserAdapter(this, R.layout.list_item_person_chooser, items)
        listView.adapter = adapter

        clearSelection = findViewById(R.id.clear)
        clearSelection.setOnClickListener { clearSelection() }

        addProvider = findViewById(R.id.addProvider)
        addProvider.setOnClickListener { addProvider() }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so providers added while another screen was open show up when
        // the user comes back.
        loadItems()
    }

    private fun loadItems() {
        // Clearing and then calling addAll keeps the adapter's list reference valid; a new list
        // would leave the adapter showing stale rows.
        items.clear()
        items.addAll(DataHelper.getProviders())
        adapter?.notifyDataSetChanged()
    }

    private fun selectItem(position: Int) {
        // Subtracts the header count to map a list position to an index in items; with one header,
        // position 3 reads items[2], and with none the two are equal.
        val id = items[position - listView.headerViewsCount].id
        val result = Intent().putExtra("personId", id)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun clearSelection() {
        // Uses the same key and result code as a real pick, so only the sentinel value marks a
        // cleared selection.
        val result = Intent().putExtra("personId", Constants.PICKER_CLEAR_SELECTION)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    private fun addProvider() {
        // The request code lets onActivityResult recognize the reply from PersonEditActivity.
        startActivityForResult(Intent(this, PersonEditActivity::class.java), PERSON_ADD_FOR_EVENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null data intent are checked here; the result code is
        // not.
        if (requestCode == PERSON_ADD_FOR_EVENT && data != null) {
            val personId = data.getIntExtra("personId", 0)
            // A missing extra reads as 0, so any id of 0 or less keeps the picker open for another
            // choice.
            if (personId > 0) {
                val result = Intent().putExtra("personId", personId)
                setResult(Activity.RESULT_OK, result)
                finish()
            }
        }
    }

    companion object {
        private const val PERSON_ADD_FOR_EVENT = 25
    }

    /**
     * Declared inner so getView can use the activity's layoutInflater.
     */
    private inner class ChooserAdapter(context: Context, val resource: Int, items: ArrayList<Provider>) : ArrayAdapter<Provider>(
        context, resource, items
    ) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            val row: RelativeLayout
            // A new row is a RelativeLayout made here, with the resource inflated into it and
            // attached. Every row therefore starts as a RelativeLayout, which is what lets the
            // cast of a recycled view succeed.
            if (convertView == null) {
                row = RelativeLayout(context)
                layoutInflater.inflate(resource, row, true)
            } else {
                row = convertView as RelativeLayout
            }
            val label: TextView = row.findViewById(R.id.label)
            if (item != null) {
                // The label shows Provider.toString(); when the item is null, the label keeps
                // whatever text the recycled row already had.
                label.text = item.toString()
            }
            return row
        }
    }
}
