/*
 * Shows the stored medications in a list, ordered by the sort chosen in the spinner, and lets the
 * user open, add, pick, delete or email them. onResume rebuilds the question and reminder lookups,
 * then loadMedications refills listItems; the adapter's view holders read all three when rows are
 * bound. The manage button starts a selection mode held in actionMode. While it is non-null, taps
 * toggle entries in checkedItems instead of opening the editor, and rows show checkboxes. When the
 * activity is started in picker mode, a tap returns the chosen medication id as the result and
 * closes the screen.
 */
package com.zalratra.cancernet

import android.content.res.ColorStateList
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.databinding.MedicationListBinding
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.util.AlarmHelper
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import com.squareup.picasso.Picasso
import timber.log.Timber
import java.text.DateFormat

class MedicationListActivity : BaseActivity() {

    /**
     * Order used by loadMedications and by emailSelectedItems; the spinner position picks the
     * value.
     */
    private enum class Sort {
        StartDate, DrugName, PersonName
    }

    private lateinit var binding: MedicationListBinding

    /**
     * Read once from the launching intent; when true, a row tap returns a result instead of
     * opening the editor.
     */
    private var isPickerMode = false

    private lateinit var spinnerAdapter: ArrayAdapter<String>
    /**
     * Non-null only while the selection mode is active: set in onCreateActionMode and cleared in
     * onDestroyActionMode. selectItem, checkAll, checkNone and bind all branch on it.
     */
    private var actionMode: ActionMode? = null
    private val listAdapter = MedicationAdapter()
    private val listItems = arrayListOf<Medication>()
    /**
     * Keyed by medication id, not list position. Toggling an item off leaves a false entry, so
     * callers test for true values rather than for keys.
     */
    private var checkedItems = hashMapOf<Int, Boolean>()
    /**
     * Maps question docid to question text, for the question line on each row.
     */
    private val questionsLookup = SparseArray<String>()
    /**
     * Ids of medications that have reminders; the whole set is replaced on each refresh.
     */
    private var remindersLookup = hashSetOf<Int>()
    private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    private var sortBy: Sort = Sort.StartDate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MedicationListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isPickerMode = intent.getBooleanExtra("isPickerMode", false)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = listAdapter

        spinnerAdapter = ArrayAdapter(
            this,
            R.layout.filter_spinner_item,
            arrayOf(
                getString(R.string.sort_by_start_date),
                getString(R.string.sort_by_drug_name),
                getString(R.string.sort_by_person_name)
            )
        )
        spinnerAdapter.setDropDownViewResource(R.layout.filter_spinner_item)
        binding.spinner.adapter = spinnerAdapter

        // Each new choice reloads the list from DataHelper and sorts it again. Any position
        // outside 0..2 falls back to start date.
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                try {
                    sortBy =
                        when (position) {
                            0 -> Sort.StartDate
                            1 -> Sort.DrugName
                            2 -> Sort.PersonName
                            else -> Sort.StartDate
                        }

                    loadMedications()
                } catch (e: Exception) {
                    Timber.e("Failed to update selection: ${e.message}")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Both buttons do nothing unless the selection mode is active.
        binding.selectContainer.selectAll.setOnClickListener { checkAll() }
        binding.selectContainer.selectNone.setOnClickListener { checkNone() }
        binding.manage.setOnClickListener { manageList() }

        ViewCompat.setBackgroundTintList(
            binding.manage, ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.secondaryButtonBackground
                )
            )
        )
    }

    /**
     * The lookups are rebuilt before the list is reloaded, because reloading rebinds the rows, and
     * binding reads both tables.
     */
    override fun onResume() {
        super.onResume()

        updateQuestionsLookupTable()
        updateRemindersLookupTable()
        loadMedications()
    }

    /**
     * Replaces listItems with a fresh read from DataHelper, so edits made on other screens show
     * up. Drug and person names sort ascending, start dates descending, so the newest comes first.
     * An empty result swaps the list for the empty view.
     */
    private fun loadMedications() {
        val list = DataHelper.getMedications()
        listItems.clear()
        listItems.addAll(list)

        // Sort order 0 = default, 1 = drug name, 2 = person name
        when (sortBy) {
            Sort.DrugName -> if (listItems.size > 1) listItems.sortBy { it.drug }
            Sort.PersonName -> if (listItems.size > 1) listItems.sortBy { it.person }
            else -> if (listItems.size > 1) listItems.sortByDescending { it.started }
        }

        listAdapter.notifyDataSetChanged()

        if (listItems.isEmpty()) {
            Extensions.hide(binding.recyclerView)
            Extensions.show(binding.empty)
        } else {
            Extensions.show(binding.recyclerView)
            Extensions.hide(binding.empty)
        }
    }

    /**
     * Opens the editor with no medicationId, so a new medication is created.
     */
    private fun addItem() {
        startActivity(
            Extensions.withNavStructure(
                Intent(this, MedicationEditActivity::class.java),
                getString(R.string.medications),
                getString(R.string.nav_myhealth)
            )
        )
    }

    /**
     * Outside the selection mode this opens the editor for the tapped medication. Inside it, the
     * checked state flips.
     */
    private fun selectItem(item: Medication) {
        if (actionMode == null) {
            startActivity(
                Extensions.withNavStructure(
                    Intent(this, MedicationEditActivity::class.java).putExtra(
                        "medicationId",
                        item.id
                    ),
                    getString(R.string.medications),
                    getString(R.string.nav_myhealth)
                )
            )
        } else {
            try {
                // A missing or false entry becomes true, and a true one becomes false. For
                // example, tapping id 5 twice gives {5=true}, then {5=false}.
                checkedItems[item.id] = checkedItems[item.id] != true

                listAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                Timber.e("Exception caught while trying to toggle item's checked state: " + e.message)
            }
        }
    }

    /**
     * Finishing the mode runs onDestroyActionMode, which clears the selection. Invalidating after
     * the start prepares the delete and email menu.
     */
    private fun manageList() {
        if (actionMode != null) {
            actionMode?.finish()
        } else {
            actionMode = startSupportActionMode(ActionModeCallback())
            actionMode?.invalidate()
        }
    }

    private fun checkAll() {
        if (actionMode == null) return

        checkedItems.clear()
        // Checks every loaded item. For example, ids 3 and 7 give {3=true, 7=true}.
        checkedItems.putAll(listItems.map { it.id to true })
        listAdapter.notifyDataSetChanged()
    }

    private fun checkNone() {
        if (actionMode == null) return

        checkedItems.clear()
        listAdapter.notifyDataSetChanged()
    }

    private fun deleteSelectedItems() {
        // The map can hold only false entries, so it is tested for true values rather than for
        // emptiness.
        if (!checkedItems.containsValue(true)) {
            Extensions.toast(this, getString(R.string.nothing_selected))
            return
        }

        // Asks for confirmation first. The deletion runs only from onPositiveActionSelected.
        val dialog = YesNoDialogFragment.newInstance(this)
        val args = Bundle()

        args.putInt("iconId", 0)
        args.putString("title", getString(R.string.delete))
        args.putString("message", getString(R.string.delete_medication))
        args.putString("yesButtonText", getString(R.string.delete))
        args.putString("noButtonText", getString(android.R.string.cancel))
        dialog.arguments = args

        dialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            override fun onPositiveActionSelected() {
                try {
                    // Looks the dialog up by the same tag used in show below.
                    val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")

                    if (fragment != null && fragment is YesNoDialogFragment) {
                        fragment.dismiss()
                    }
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

                val selected = checkedItems.filter { it.value }.keys.toList()
                // Reminder ids are collected while the medications still exist. Then the rows are
                // deleted and each alarm is unregistered.
                val reminders = DataHelper.getMedicationReminderIdsForMedications(selected)
                DataHelper.deleteMedications(selected)
                reminders.forEach { AlarmHelper.unregisterAlarm(applicationContext, it, null, null) }

                // Ending the mode clears checkedItems. The reload then removes the deleted rows.
                actionMode?.finish()
                loadMedications()
            }

            override fun onNegativeActionSelected() {
                try {
                    val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")

                    if (fragment != null && fragment is YesNoDialogFragment) {
                        fragment.dismiss()
                    }
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })

        dialog.show(supportFragmentManager, "YesNoDialogFragment")
    }

    private fun emailSelectedItems() {
        if (!checkedItems.containsValue(true)) {
            Extensions.toast(this, getString(R.string.nothing_selected))
            return
        }

        // Keeps only true entries. The filter over listItems also drops any id that is no longer
        // loaded.
        val selected = checkedItems.filter { it.value }.keys.toList()
        val items = listItems.filter { selected.contains(it.id) }

        // Sorts the mail in the same order as the screen.
        if (items.isEmpty()) return

        // Sort order 0 = default, 1 = drug name, 2 = person name
        val sortedItems = when (sortBy) {
            Sort.DrugName -> items.sortedBy { it.drug }
            Sort.PersonName -> items.sortedBy { it.person }
            else -> items.sortedByDescending { it.started }
        }

        var body = StringBuilder()

        // Each medication appends its own text. The returned builder is carried on to the next
        // item.
        sortedItems.forEach { body = it.appendShareableContent(this, body) }

        // ACTION_SENDTO with a mailto: URI limits handlers to email apps. If none is installed,
        // startActivity throws, and the catch shows a toast.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.medication_from_app))
        intent.putExtra(Intent.EXTRA_TEXT, body.toString())

        try {
            startActivity(intent)
        } catch (e: Exception) {
            Timber.e("Failed to open email compose intent: ${e.message}")
            Extensions.toast(this, getString(R.string.error_missing_feature))
        }
    }

    /**
     * Rebuilt from the question table. Each row's first column is parsed as the integer key and
     * the second is the text. A null docid throws at the !!.
     */
    private fun updateQuestionsLookupTable() {
        questionsLookup.clear()

        CancerNetApp.getDBWrapper().getQueryResults(
            "select docid, questionText from question"
        ).forEach {
            // These correspond to the columns in select above
            val startIndex = 0

            questionsLookup.put(
                it[startIndex]!!.toInt(),
                it[startIndex + 1]
            )
        }
    }

    private fun updateRemindersLookupTable() {
        remindersLookup = DataHelper.getMedicationIdsThatHaveReminders()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.medication_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow closes this screen instead of navigating to a parent.
            android.R.id.home -> {
                finish()

                return true
            }
            R.id.add -> {
                addItem()

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Rows read listItems directly by position, so every change to that list is followed by
     * notifyDataSetChanged.
     */
    private inner class MedicationAdapter : RecyclerView.Adapter<MedicationViewHolder>() {
        override fun getItemId(position: Int): Long {
            // Reports the medication id as the item id.
            return listItems[position].id.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicationViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_medication, parent, false)

            return MedicationViewHolder(view)
        }

        override fun onBindViewHolder(holder: MedicationViewHolder, position: Int) {
            val item = listItems[position]

            holder.bind(item)
        }

        override fun getItemCount(): Int {
            return listItems.size
        }
    }

    /**
     * Holders are recycled. The click listener is created once in init and reads item, which bind
     * sets to whatever row is currently shown.
     */
    private inner class MedicationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val check: CheckBox = itemView.findViewById(R.id.check)
        private val photo: ImageView = itemView.findViewById(R.id.photo)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val directions: TextView = itemView.findViewById(R.id.directions)
        private val person: TextView = itemView.findViewById(R.id.person)
        private val startedOn: TextView = itemView.findViewById(R.id.startedOn)
        private val notes: TextView = itemView.findViewById(R.id.notes)
        private val symptoms: TextView = itemView.findViewById(R.id.symptoms)
        private val question: TextView = itemView.findViewById(R.id.question)
        private val reminders: ImageView = itemView.findViewById(R.id.reminders)

        private lateinit var item: Medication

        init {
            itemView.setOnClickListener {
                // In picker mode the tapped id goes back to the caller with RESULT_OK.
                if (isPickerMode) {
                    setResult(
                        RESULT_OK,
                        Intent().putExtra(
                            "medicationId",
                            item.id
                        )
                    )

                    finish()
                } else {
                    selectItem(item)
                }
            }
        }

        fun bind(newItem: Medication) {
            item = newItem

            Extensions.showText(title, item.drug)

            // Combine dosage and frequency on a single line, separated by a semicolon
            var fullDirection = ""
            if (!item.dosage.isNullOrBlank()) {
                fullDirection = item.dosage ?: fullDirection
            }
            if (!item.dosage.isNullOrBlank()) {
                if (!item.frequency.isNullOrBlank()) fullDirection += "; "
            }
            if (!item.frequency.isNullOrBlank()) {
                fullDirection += "${item.frequency}"
            }

            Extensions.showText(directions, fullDirection)

            Extensions.showText(person, item.person)
            Extensions.showText(startedOn, Extensions.formatOrNull(dateFormat, item.started))
            Extensions.showText(notes, item.notes)

            // Symptoms are stored separated by "|". For example, "nausea|fatigue" shows as the
            // symptoms label followed by ": nausea, fatigue".
            if (!item.symptoms.isNullOrBlank()) {
                Extensions.showText(
                    symptoms,
                    "${getString(R.string.symptoms)}: ${item.symptoms?.run { replace("|", ", ") }}"
                )
            } else {
                Extensions.hide(symptoms)
            }

            // The text comes from questionsLookup, filled in onResume.
            if (item.questionId != null) {
                Extensions.showText(question, "${getString(R.string.question)}: ${questionsLookup.get(item.questionId!!)}")
            } else {
                Extensions.hide(question)
            }

            // The reminder icon shows only when this medication's id is in the reminders set.
            Extensions.showIf(reminders, remindersLookup.contains(item.id))

            if (actionMode != null) {
                // An id with no entry counts as unchecked. In selection mode the checkbox takes
                // the photo's place.
                check.isChecked = checkedItems.containsKey(item.id) && checkedItems[item.id]!!

                Extensions.show(check)
                Extensions.hide(photo)
            } else {
                Extensions.hide(check)

                // Clears any checked state a recycled view kept from the selection mode.
                if (check.isChecked) {
                    check.isChecked = false
                }

                if (!item.photo.isNullOrBlank()) {
                    // Local photo paths are loaded through a file: URI
                    val url = if (item.photo!!.startsWith("file:")) {
                        item.photo!!
                    } else {
                        "file:${item.photo!!}"
                    }

                    Extensions.show(photo)
                    // Both sides are resized to the list width dimension. centerInside keeps the
                    // aspect ratio inside that square.
                    Picasso.get()
                        .load(url)
                        .resizeDimen(R.dimen.medication_photo_width_list, R.dimen.medication_photo_width_list)
                        .centerInside()
                        .into(photo)
                } else {
                    Extensions.hide(photo)
                }
            }
        }
    }

    /**
     * Drives the selection mode. Starting it shows the select-all/none bar and hides manage;
     * ending it reverses both and drops the selection.
     */
    private inner class ActionModeCallback : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Set here as well, so that actionMode is already non-null when the rebind runs.
            actionMode = mode

            Extensions.show(binding.selectContainer.selectContainer)
            Extensions.hide(binding.manage)
            // Rebinds so every row switches to showing checkboxes.
            listAdapter.notifyDataSetChanged()

            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Clearing first stops items being added twice when the menu is prepared again.
            menu.clear()

            menuInflater.inflate(R.menu.delete_and_email, menu)

            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.delete -> {
                    deleteSelectedItems()

                    return true
                }
                R.id.email -> {
                    emailSelectedItems()

                    return true
                }
            }

            // Unhandled items return false, leaving them to other handlers.
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            // The next selection mode starts with nothing checked. The rebind hides the checkboxes
            // and brings back the photos.
            checkedItems.clear()

            Extensions.hide(binding.selectContainer.selectContainer)
            Extensions.show(binding.manage)
            listAdapter.notifyDataSetChanged()
        }
    }
}
