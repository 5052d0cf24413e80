/*
 * Shows the saved medication log entries in a list, with a spinner that filters them by
 * medication, and opens the edit screen to add an entry or change one. On each resume it rebuilds
 * the spinner from medications that have entries, refreshes an id-to-medication map, and reloads
 * the list for the current filter. Choosing a spinner item sets selectedMedication and reloads the
 * list. The spinner, the list adapter and the row holders all read the shared lists and the map in
 * place.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.model.MedicationLogEntry
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.withNavStructure

import java.text.DateFormat
import java.util.ArrayList

import timber.log.Timber

class MedicationLogListActivity : BaseActivity() {

    private lateinit var empty: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var spinner: Spinner

    /**
     * Holds every medication keyed by id, not just those in the spinner, so rows can show a drug
     * name.
     */
    private var allMedications = HashMap<Int, Medication>()
    private var listAdapter = MedicationLogEntryAdapter()
    private var listItems = ArrayList<MedicationLogEntry>()
    /**
     * Null both before any selection and while the "all" entry is chosen.
     */
    private var selectedMedication: Medication? = null
    private lateinit var spinnerAdapter: ArrayAdapter<Medication>
    private var spinnerItems = ArrayList<Medication>()
    /**
     * Formats entry timestamps with a medium date and a short time in the default locale.
     */
    private var dateFormat = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM,
        DateFormat.SHORT
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.medication_log_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setHomeButtonEnabled(true);
            setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = listAdapter

        spinner = findViewById(R.id.spinner)
        spinnerAdapter =
            ArrayAdapter<Medication>(this, R.layout.filter_spinner_item, spinnerItems).apply {
                setDropDownViewResource(R.layout.filter_spinner_item)
            }
        spinner.adapter = spinnerAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                try {
                    // takeIf turns the "all" entry into null, so addItem sends no medication id
                    // and spinner rebuilds restore no position. For example, with [All, Aspirin,
                    // Ibuprofen] and position 1, selectedMedication becomes Aspirin and its id is
                    // loaded.
                    selectedMedication = spinnerItems[position].takeIf { it.id != Constants.MEDICATIONS_ALL }
                    loadLogEntries(spinnerItems[position].id)
                } catch (e: Exception) {
                    // Any exception from the lookup or the load is only logged, and the previous
                    // list stays shown.
                    Timber.e("Failed to update selection: ${e.message}")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        empty = findViewById(R.id.empty)
    }

    override fun onResume() {
        super.onResume()
        // Spinner items are rebuilt first so the saved selection can be restored. The map is
        // filled before entries load so rows bound after the notify find their names.
        loadSpinnerItems()
        loadAllMedications()
        // When no specific medication is selected, this passes null and uses the filtered query,
        // not the MEDICATIONS_ALL branch.
        loadLogEntries(selectedMedication?.id)
    }

    /**
     * Null is passed through to the filtered query as is; only the MEDICATIONS_ALL entry uses the
     * unfiltered query.
     */
    private fun loadLogEntries(medicationId: Int?) {
        listItems.clear()
        // MEDICATIONS_ALL is the id of the "all medications" filter entry
        if (medicationId == null || medicationId != Constants.MEDICATIONS_ALL) {
            listItems.addAll(DataHelper.getMedicationLogEntries(medicationId))
        } else {
            listItems.addAll(DataHelper.getMedicationLogEntries())
        }
        // The whole list is rebound because the backing list was cleared and refilled in place.
        listAdapter.notifyDataSetChanged()
        // Either the list or the empty message is visible, never both.
        if (listItems.isEmpty()) {
            recyclerView.hide()
            empty.show()
        } else {
            recyclerView.show()
            empty.hide()
        }
    }

    private fun loadSpinnerItems() {
        val medications = DataHelper.getMedicationsThatHaveLogEntries()
        spinnerItems.clear()
        spinnerItems.addAll(medications)
        // Sorts alphabetically by drug so the filter list is ordered by name.
        if (spinnerItems.size > 1) {
            spinnerItems.sortBy { it.drug }
        }
        // Inserted after sorting so the "all" entry always stays first; its id MEDICATIONS_ALL is
        // the value loadLogEntries checks for.
        spinnerItems.add(
            0, Medication(
                Constants.MEDICATIONS_ALL,
                getString(R.string.medication_log_filter_all),
                null,
                null,
                null,
                null,
                null,
                null,
                null
            )
        )
        spinnerAdapter.notifyDataSetChanged()
        selectedMedication?.let {
            // Looked up by id, since the items are new objects; if the medication no longer has
            // entries, the spinner keeps its current position.
            val position = spinnerItems.indexOfFirst { item -> item.id == it.id }
            if (position >= 0) {
                spinner.setSelection(position)
            }
        }
    }

    private fun loadAllMedications() {
        allMedications.clear()
        // associateBy keeps the last medication when two share an id.
        allMedications.putAll(DataHelper.getMedications().associateBy { it.id })
    }

    private fun addItem() {
        val intent = Intent(this, MedicationLogEditActivity::class.java).withNavStructure(
            getString(R.string.medication_log_title),
            getString(R.string.nav_myhealth)
        )
        selectedMedication?.let {
            // Lets the edit screen start with the filtered medication chosen. The extra is left
            // out while "all" is selected.
            intent.putExtra("medicationId", it.id)
        }
        startActivity(intent)
    }

    private fun selectItem(item: MedicationLogEntry) {
        // Only the entry id is passed, so the edit screen loads the entry itself. The nav
        // structure here has three levels, while addItem uses two.
        val intent = Intent(this, MedicationLogEditActivity::class.java).putExtra(
            "medicationLogEntryId",
            item.id
        )
        startActivity(
            intent.withNavStructure(
                getString(R.string.medication_log_dashboard_link),
                getString(R.string.medications),
                getString(R.string.nav_myhealth),
            )
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            // The Up button just closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            R.id.add -> {
                addItem()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    private inner class MedicationLogEntryViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bind before the row is shown, so a click always has an item to open.
         */
        private lateinit var item: MedicationLogEntry
        private var name: TextView = itemView.findViewById(R.id.name)
        private var dateAndTime: TextView = itemView.findViewById(R.id.dateAndTime)

        init {
            // The listener is installed once per holder and reads item when clicked, so it follows
            // whichever entry the holder was last bound to.
            itemView.setOnClickListener { selectItem(item) }
        }

        fun bind(newItem: MedicationLogEntry) {
            item = newItem
            // Null when the entry's medicationId is not in the map, for example if that medication
            // was deleted. The name view then gets a null drug.
            val medication = allMedications[item.medicationId]
            name.showText(medication?.drug)
            dateAndTime.showText(dateFormat.format(item.dateAndTime))
        }
    }

    private inner class MedicationLogEntryAdapter : RecyclerView.Adapter<MedicationLogEntryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MedicationLogEntryViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_medication_log_entry, parent, false)
            )

        override fun onBindViewHolder(holder: MedicationLogEntryViewHolder, position: Int) =
            holder.bind(listItems[position])

        /**
         * Uses the entry's database id, widened to Long, as the row id.
         */
        override fun getItemId(position: Int) =
            listItems[position].id.toLong()

        /**
         * Reads listItems directly, so the count changes as soon as loadLogEntries clears or
         * refills the list.
         */
        override fun getItemCount() = listItems.size
    }
}
