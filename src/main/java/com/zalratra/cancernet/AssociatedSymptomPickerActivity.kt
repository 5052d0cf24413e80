/*
 * Lists the symptom names returned by DataHelper.getSymptomTypesWithLogEntries in natural string
 * order and returns the tapped name to the calling activity. onResume refills listItems, and the
 * inner adapter reads that list for its count, binding and item ids. Each view holder keeps the
 * name it last bound, and its click listener passes that name to selectItem. selectItem puts it in
 * a "symptomName" string extra with RESULT_OK and finishes. The clear button sends null through
 * the same path.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.showText

class AssociatedSymptomPickerActivity: BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var clear: AppCompatButton

    private val listAdapter = SymptomAdapter()
    /**
     * Entries are plain names, so the name serves as both the displayed text and the returned
     * value.
     */
    private val listItems = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chooser_list)

        // Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = listAdapter

        clear = findViewById(R.id.clear)
        clear.setOnClickListener { selectItem(null) }

        ViewCompat.setBackgroundTintList(clear, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.secondaryButtonBackground)))
    }

    override fun onResume() {
        super.onResume()

        loadSymptoms()
    }

    private fun loadSymptoms() {
        listItems.clear()
        listItems.addAll(DataHelper.getSymptomTypesWithLogEntries())
        // The natural String order is case-sensitive, so for example "Zinc" sorts before "apple".
        listItems.sort()
        listAdapter.notifyDataSetChanged()
    }

    private fun selectItem(item: String?) {
        // A cleared choice still returns RESULT_OK; the caller sees a null symptomName.
        setResult(RESULT_OK, Intent().putExtra("symptomName", item))
        finish()
    }

    private inner class SymptomAdapter: RecyclerView.Adapter<SymptomViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymptomViewHolder
            = SymptomViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_simple, parent, false))

        override fun onBindViewHolder(holder: SymptomViewHolder, position: Int) = holder.bind(listItems[position])

        /**
         * The name's hashCode is used as the item id, so equal names always give equal ids.
         */
        override fun getItemId(position: Int): Long = listItems[position].hashCode().toLong()

        override fun getItemCount(): Int = listItems.size
    }

    private inner class SymptomViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val text = itemView.findViewById<TextView>(R.id.text)

        private lateinit var item: String

        /**
         * The listener reads item at click time, so it reports the name most recently bound to
         * this row.
         */
        init { itemView.setOnClickListener { selectItem(item) } }

        fun bind(newItem: String) {
            item = newItem

            text.showText(item)
        }
    }

}
