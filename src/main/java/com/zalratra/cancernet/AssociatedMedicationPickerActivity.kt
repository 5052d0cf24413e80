/*
 * Shows every medication from DataHelper in a list sorted by drug name and returns the one the
 * user taps to the calling activity. onResume reloads listItems, which the inner adapter reads for
 * its count, row binding and item ids. Each view holder keeps the Medication it last bound so its
 * click listener can pass it to selectItem. selectItem sets RESULT_OK with a "medicationId" extra
 * and finishes, and the clear button sends the same result with a null id so the caller can drop
 * its current association.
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
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.showText
import java.io.Serializable

class AssociatedMedicationPickerActivity: BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var clear: AppCompatButton

    /**
     * The adapter is an inner class that reads listItems directly, so the list must be filled and
     * the adapter notified before any row can show.
     */
    private val listAdapter = MedicationAdapter()
    private val listItems = mutableListOf<Medication>()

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

        // Loading here rather than in onCreate refreshes the list each time the screen comes back
        // to the foreground.
        loadMedications()
    }

    private fun loadMedications() {
        listItems.clear()
        listItems.addAll(DataHelper.getMedications())
        listItems.sortBy { it.drug }
        // The whole list is replaced, so every row is redrawn instead of reporting changes one row
        // at a time.
        listAdapter.notifyDataSetChanged()
    }

    private fun selectItem(item: Medication?) {
        // The cast sends both the null and the non-null case through the Serializable overload of
        // putExtra; a cleared choice still returns RESULT_OK, only with a null medicationId.
        setResult(RESULT_OK, Intent().putExtra("medicationId", item?.id as Serializable?))
        finish()
    }

    private inner class MedicationAdapter: RecyclerView.Adapter<MedicationViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicationViewHolder
            = MedicationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_simple, parent, false))

        override fun onBindViewHolder(holder: MedicationViewHolder, position: Int) = holder.bind(listItems[position])

        override fun getItemId(position: Int): Long = listItems[position].id.toLong()

        override fun getItemCount(): Int = listItems.size
    }

    private inner class MedicationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val text = itemView.findViewById<TextView>(R.id.text)

        private lateinit var item: Medication

        /**
         * The listener is set once per holder but reads item when clicked, so it reports whichever
         * medication was bound last after the row is recycled.
         */
        init { itemView.setOnClickListener { selectItem(item) } }

        fun bind(newItem: Medication) {
            item = newItem

            text.showText(item.drug)
        }
    }

}
