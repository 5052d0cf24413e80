/*
 * Shows the symptom types that have log entries as a checkable list and returns the checked names
 * to the caller. Incoming names arrive as one "|"-joined "symptomName" extra and seed
 * checkedItems. The activity and its view holders share that map: holders write it on each tap and
 * read it on each bind. Logging a new type goes through SymptomTypeListActivity, whose result
 * reloads the list and checks the new type. Save sends the checked names back as RESULT_OK, again
 * joined with "|".
 */
package com.zalratra.cancernet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.withNavStructure

/**
 * Picks symptom types from those present in a user's symptom log.
 *
 * Provides an option to log new symptom types so that they can be picked as well.
 */
class MedicationAssociatedSymptomPickerActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var logSymptom: AppCompatButton

    private val listAdapter = SymptomAdapter()
    private val listItems: MutableList<String> = ArrayList()

    /**
     * Holds only checked names, because an unchecked row is removed rather than set to false. Keys
     * need not appear in listItems: a preselected name that has no log entry stays selected and is
     * still returned by save.
     */
    private var checkedItems: HashMap<String, Boolean> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.medication_associated_symptom_picker)

        // For example, "Nausea|Fatigue" seeds two keys mapped to true. An empty extra seeds the
        // key "", which save later filters out.
        intent.getStringExtra("symptomName")?.let { selectedValues ->
            checkedItems.putAll(selectedValues.split("|").associateWith { true })
        }

        //noinspection ConstantConditions
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        recyclerView = findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@MedicationAssociatedSymptomPickerActivity)
            adapter = listAdapter
        }

        logSymptom = findViewById<AppCompatButton>(R.id.logSymptom).apply {
            setOnClickListener {
                logSymptom()
            }
        }

        loadSymptoms()
        // With no logged symptom types there is nothing to pick, so the logging screen opens
        // straight away.
        if (listItems.isEmpty()) {
            logSymptom()
        }
    }

    /**
     * Loads symptom types with logged entries and displays them in alphabetical
     * order in a list.
     */
    private fun loadSymptoms() {
        // Clearing first keeps repeated loads, such as after each logging result, free of
        // duplicates; sort() uses case-sensitive natural String order.
        listItems.run {
            clear()
            addAll(DataHelper.getSymptomTypesWithLogEntries())
            sort()
        }
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Saves the selected symptom types and finishes the activity.
     */
    private fun save() {
        // For example, {"Pain": true, "": true, "Fatigue": true} yields ["Fatigue", "Pain"], sent
        // back as "Fatigue|Pain"; with nothing checked the extra is an empty string.
        val selectedSymptomNames = checkedItems.filter { (symptomName, isSelected) ->
            symptomName.isNotEmpty() && isSelected
        }.keys.sorted()
        val extras = Intent().putExtra("symptomName", selectedSymptomNames.joinToString("|"))
        setResult(Activity.RESULT_OK, extras)
        finish()
    }

    private fun logSymptom() {
        val intent = Intent(this, SymptomTypeListActivity::class.java)
        // The request code must match the check in onActivityResult.
        startActivityForResult(
                withNavStructure(
                        intent,
                        getString(R.string.medication_associated_symptom_picker_title),
                        getString(R.string.edit_medication),
                        getString(R.string.medications)
                ),
                Constants.ADD_SYMPTOMS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any result that carries data reloads the list; a
        // result with no intent changes nothing.
        if (requestCode == Constants.ADD_SYMPTOMS && data != null) {
            loadSymptoms()

            // A missing id reads as 0 and is skipped; otherwise the logged entry's name is marked
            // checked so the new type shows selected when its row is bound.
            val symptomId = data.getIntExtra("symptomId", 0)
            if (symptomId > 0) {
                DataHelper.getSymptomLogEntry(symptomId)?.run {
                    checkedItems[name] = true
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation ends without result data, so the caller keeps its previous selection.
            android.R.id.home -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
                true
            }
            R.id.save -> {
                save()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private inner class SymptomAdapter : RecyclerView.Adapter<SymptomViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymptomViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_checkable, parent, false)
            return SymptomViewHolder(view)
        }

        override fun onBindViewHolder(holder: SymptomViewHolder, position: Int) {
            holder.bind(listItems[position])
        }

        override fun getItemId(position: Int): Long = listItems[position].hashCode().toLong()

        override fun getItemCount(): Int = listItems.size

    }

    private inner class SymptomViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private lateinit var item: String
        private val label: TextView = itemView.findViewById(R.id.label)
        private val check: CheckBox = itemView.findViewById(R.id.check)

        init {
            check.show()
            // The whole row acts as the toggle, and the map is updated in the same step so the
            // check state survives recycling.
            itemView.setOnClickListener { _ ->
                check.toggle().also {
                    if (check.isChecked) {
                        checkedItems[item] = true
                    } else {
                        checkedItems.remove(item)
                    }
                }
            }
        }

        fun bind(newItem: String) {
            item = newItem

            label.showText(item)
            // Rows are recycled, so each bind resets the box from the shared map instead of
            // keeping the state of the row's previous item.
            check.isChecked = checkedItems.containsKey(item)
        }

    }

}
