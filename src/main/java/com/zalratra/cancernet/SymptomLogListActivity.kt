/*
 * Shows the user's symptom log entries newest first, filtered by a spinner of logged symptom
 * names, and lets a row open the edit screen or, in selection mode, be checked for deletion or
 * emailing. onResume rebuilds the question-text table, then the list, then the spinner. Selection
 * state lives in actionMode and checkedItems (keyed by entry id). ActionModeCallback sets and
 * clears both, and a non-null actionMode switches row taps from opening the editor to toggling a
 * check. The inner adapter and view holder read listItems, questions, checkedItems and actionMode
 * straight from the activity.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.content.res.ColorStateList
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
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.databinding.SymptomLogListBinding
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.SymptomLogEntry
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Extensions.withNavStructure
import com.zalratra.cancernet.util.Tools
import java.text.DateFormat
import timber.log.Timber

class SymptomLogListActivity : BaseActivity() {
  private lateinit var binding: SymptomLogListBinding
  private val listAdapter = LogAdapter()
  private val listItems = ArrayList<SymptomLogEntry>()
  private var actionMode: ActionMode? = null
  /**
   * Entry id to checked flag. A missing key or false both mean unchecked, and the map is emptied
   * whenever selection mode ends.
   */
  private var checkedItems = HashMap<Int, Boolean>()
  private var spinnerAdapter: ArrayAdapter<String>? = null
  private var spinnerItems = ArrayList<String>()
  /**
   * Current filter name. Null, blank or the all-symptoms label all mean no filter; it starts from
   * the "symptomName" intent extra.
   */
  private var selectedSymptom: String? = null
  /**
   * Question docid to question text, read when a bound entry has a questionId.
   */
  private val questions = SparseArray<String>()
  private val dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = SymptomLogListBinding.inflate(layoutInflater).also {
      setContentView(it.root)
    }

    selectedSymptom = intent.getStringExtra("symptomName")
    setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    supportActionBar?.also {
      it.setHomeButtonEnabled(true)
      it.setDisplayHomeAsUpEnabled(true)
    }

    binding.recyclerView.also {
      it.layoutManager = LinearLayoutManager(this)
      it.adapter = listAdapter
    }

    spinnerAdapter = ArrayAdapter<String>(this, R.layout.filter_spinner_item, spinnerItems).also {
      it.setDropDownViewResource(R.layout.filter_spinner_item)
    }
    binding.spinner.also { spinner ->
      spinner.adapter = spinnerAdapter
      spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        // Picking a spinner entry makes it the filter and reloads the list. An index outside
        // spinnerItems throws inside the try, is logged, and leaves the previous filter in place.
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          try {
            selectedSymptom = spinnerItems[position]
            loadSymptoms()
          } catch(e: Exception) {
            Timber.e("Failed to update selection: ${e.message}")
          }
        }

        override fun onNothingSelected(parent: AdapterView<*>) {}
      }
    }

    binding.selectContainer.also {
      it.selectAll.setOnClickListener { checkAll() }
      it.selectNone.setOnClickListener { checkNone() }
    }

    // The manage button toggles selection mode on and off.
    binding.manage.setOnClickListener{ manageList() }
    ViewCompat.setBackgroundTintList(binding.manage, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.secondaryButtonBackground)))
  }

  override fun onResume() {
    super.onResume()
    // The lookup table is filled before the list loads, so bound rows with a questionId can find
    // their question text.
    updateQuestionsLookupTable()
    loadSymptoms()
    loadSpinnerItems()
  }

  private fun loadSymptoms() {
    listItems.clear()
    // Only a real symptom name narrows the query. For example, "Pain" loads only Pain entries,
    // while null, blank or the all-symptoms label pass null and load everything.
    if (selectedSymptom != null && !selectedSymptom.isNullOrBlank() && selectedSymptom != getString(R.string.all_symptoms)) {
      listItems.addAll(DataHelper.getSymptomLogEntries(selectedSymptom))
    } else {
      listItems.addAll(DataHelper.getSymptomLogEntries(null))
    }
    // Sorting gives newest first by dateTime; a single entry needs no sort.
    if (listItems.size > 1) {
      listItems.sortByDescending { it.dateTime }
    }
    listAdapter.notifyDataSetChanged()

    // Either the list or the empty view is visible, never both.
    if (listItems.isEmpty()) {
      binding.recyclerView.hide()
      binding.empty.show()
    } else {
      binding.recyclerView.show()
      binding.empty.hide()
    }
  }

  private fun loadSpinnerItems() {
    // Names come from all entries, not the filtered list, so every logged symptom stays selectable
    // whatever the filter.
    val entries = DataHelper.getSymptomLogEntries(null)
    spinnerItems.clear()
    spinnerItems.add(getString(R.string.all_symptoms))    // Default items at top of list

    // Add the rest of the names
    val symptomNames = entries.map {it.name }
    spinnerItems.addAll(symptomNames.distinct())
    // Sorting the subList sorts spinnerItems in place from index 1 on, so the all-symptoms label
    // stays first. For example, [All, Pain, Fatigue] becomes [All, Fatigue, Pain].
    spinnerItems.subList(1, spinnerItems.size).sort()
    spinnerAdapter?.notifyDataSetChanged()
    // The spinner is moved back to the current filter. If that name is gone, the spinner keeps its
    // position; setSelection may fire onItemSelected and reload the list.
    if (selectedSymptom != null) {
      val index = spinnerItems.indexOf(selectedSymptom)
      if (index >= 0) {
        binding.spinner.setSelection(index)
      }
    }
  }

  private fun addItem() {
    startActivity(Intent(this, SymptomTypeListActivity::class.java).withNavStructure(getString(R.string.symptoms), getString(R.string.nav_myhealth)))
  }

  private fun selectItem(item: SymptomLogEntry) {
    // Without selection mode a tap opens the editor for that entry's id; with it, the tap only
    // toggles the check.
    if (actionMode == null) {
      val intent = Intent(this, SymptomLogEditActivity::class.java).putExtra("symptomId", item.id)
      startActivity(intent.withNavStructure(getString(R.string.symptoms), getString(R.string.nav_myhealth)))
    } else {
      try {
        // A missing or false entry becomes true, and a true entry becomes false.
        checkedItems[item.id] = !checkedItems.containsKey(item.id) || checkedItems[item.id] == false
        listAdapter.notifyDataSetChanged()
      } catch(e: Exception) {
        Timber.e("Exception caught while trying to toggle item's checked state: ${e.message}")
      }
    }
  }

  private fun manageList() {
    // If a mode is active, finishing it runs onDestroyActionMode; otherwise a new mode is started.
    // startSupportActionMode can return null, hence the safe call.
    actionMode?.also { it.finish() } ?: run {
      actionMode = startSupportActionMode(ActionModeCallback())
      actionMode?.invalidate()
    }
  }

  private fun checkAll() {
    // Checks every entry in the current, possibly filtered, list and nothing else.
    if (actionMode == null) return
    checkedItems.clear()
    listItems.forEach { checkedItems[it.id] = true }
    listAdapter.notifyDataSetChanged()
  }

  private fun checkNone() {
    if (actionMode == null) return
    checkedItems.clear()
    listAdapter.notifyDataSetChanged()
  }

  private fun deleteSelectedItems() {
    // At least one true value is required; a map holding only false counts as nothing selected.
    if (!checkedItems.containsValue(true)) {
      toast(getString(R.string.nothing_selected))
      return
    }

    YesNoDialogFragment.newInstance(this).apply {
      arguments = Bundle().also {
        it.putInt("iconId", 0)
        it.putString("title", this@SymptomLogListActivity.getString(R.string.delete))
        it.putString("message", this@SymptomLogListActivity.getString(R.string.delete_symptoms))
        it.putString("yesButtonText", this@SymptomLogListActivity.getString(R.string.delete))
        it.putString("noButtonText", this@SymptomLogListActivity.getString(android.R.string.cancel))
      }
      setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
        // Dismisses the dialog found by the same tag used in show below.
        override fun onPositiveActionSelected() {
          try {
            val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
            if (fragment is YesNoDialogFragment) {
              fragment.dismiss()
            }
          } catch(e: Exception) {
            Timber.w("Could not close dialog fragment")
          }

          // The checked ids are read before actionMode.finish(), because that finish runs
          // onDestroyActionMode, which clears checkedItems.
          DataHelper.deleteSymptomLogEntries((checkedItems.filter{ it.value == true  }).keys.toList())
          actionMode?.finish()
          // The filter resets to all symptoms because the deleted entries may have been the last
          // ones with the filtered name.
          selectedSymptom = this@SymptomLogListActivity.getString(R.string.all_symptoms)
          loadSymptoms()
          loadSpinnerItems()
        }

        override fun onNegativeActionSelected() {
          try {
            val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
            if (fragment is YesNoDialogFragment) {
              fragment.dismiss()
            }
          } catch(e: Exception) {
            Timber.w("Could not close dialog fragment")
          }
        }
      })
      show(supportFragmentManager, "YesNoDialogFragment")
    }
  }

  private fun emailSelectedItems() {
    if (!checkedItems.containsValue(true)) {
      toast(getString(R.string.nothing_selected))
      return
    }

    val selectedIds = (checkedItems.filter{ it.value == true  }).keys.toList()
    // Only checked entries still in the current list are emailed, newest first.
    val items = listItems.filter{ selectedIds.contains(it.id) }.sortedByDescending { it.dateTime }

    if (!items.isNullOrEmpty()) {
      var content = StringBuilder()
      // Each entry appends its text to the builder it is given and returns the builder used for
      // the next entry.
      items.forEach { content = it.appendShareableContent(this, content) }

      // Compose and send the email
      val email = Intent(Intent.ACTION_SENDTO)
      // ACTION_SENDTO with a bare mailto: URI targets email apps without a recipient. If no app
      // handles it, startActivity throws and a toast is shown instead.
      email.data = Uri.parse("mailto:")
      email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.symptoms_from_app))
      email.putExtra(Intent.EXTRA_TEXT, content.toString())
      try {
        startActivity(email)
      } catch(e: Exception) {
        Timber.e("Failed to open email compose intent: ${e.message}")
        toast(getString(R.string.error_missing_feature))
      }
    }
  }

  private fun updateQuestionsLookupTable() {
    try {
      // The table is rebuilt from scratch on every resume, so removed questions do not linger.
      questions.clear()
      val rows = CancerNetApp.getDBWrapper().getQueryResults("select docid, questionText from question")
      for (current in rows) {
        // Column 0 must be a numeric docid. A null or non-numeric value throws, is logged below,
        // and keeps only the rows put so far.
        questions.put(current[0]!!.toInt(), current[1])
      }
    } catch(e: Exception) {
      Timber.e(e, "Exception caught while attempting to update questions lookup table")
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    super.onCreateOptionsMenu(menu)
    menuInflater.inflate(R.menu.symptom_log_list, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Home closes this screen, and add opens the symptom type list; other items go to the base
    // class.
    when (item.itemId) {
      android.R.id.home -> finish()
      R.id.add -> addItem()
      else -> return super.onOptionsItemSelected(item)
    }
    return true
  }

  private inner class LogAdapter : RecyclerView.Adapter<LogViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
      return LayoutInflater.from(parent.context).inflate(R.layout.list_item_symptom_log, parent, false).run {
        LogViewHolder(this)
      }
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) = holder.bind(listItems[position])
    /**
     * The item id is the log entry's own id.
     */
    override fun getItemId(position: Int): Long = listItems[position].id.toLong()
    override fun getItemCount(): Int = listItems.size
  }

  private inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private lateinit var item: SymptomLogEntry
    private val check: CheckBox = itemView.findViewById(R.id.check)
    private val symptom: TextView = itemView.findViewById(R.id.symptom)
    private val date: TextView = itemView.findViewById(R.id.date)
    private val severity: TextView = itemView.findViewById(R.id.severity)
    private val notes: TextView = itemView.findViewById(R.id.notes)
    private val question: TextView = itemView.findViewById(R.id.question)

    init {
      // The listener is set once per holder and reads item at click time, so it always acts on the
      // most recently bound entry.
      itemView.setOnClickListener { selectItem(item) }
    }

    fun bind(newItem: SymptomLogEntry) {
      item = newItem
      symptom.text = newItem.name
      date.text = dateFormat.format(item.dateTime)
      severity.text = Tools.getSeverityLabel(this@SymptomLogListActivity, item.severity)
      severity.setTextColor(Tools.getSeverityColor(this@SymptomLogListActivity, item.severity))
      // Notes are shown only when present and not blank.
      item.notes?.takeIf { it.isNotBlank() }?.also {
        notes.show()
        notes.text = item.notes
      } ?: run {
        notes.hide()
      }
      item.questionId?.also {
        question.show()
        // A questionId with no row in the table sets the text to null.
        question.text = questions[it]
      } ?: run {
        question.hide()
      }
      // Outside selection mode the box is hidden and unchecked, so a recycled view does not carry
      // an old check into the next mode.
      if (actionMode == null) {
        check.hide()
        if (check.isChecked) {
          check.isChecked = false
        }
      } else {
        check.isChecked = checkedItems.containsKey(item.id) && checkedItems[item.id] == true
        check.show()
      }
    }
  }

  private inner class ActionModeCallback : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
      // actionMode is set here as well, so the rebind below already sees selection mode and shows
      // the checkboxes.
      actionMode = mode

      binding.selectContainer.selectContainer.show()
      binding.manage.hide()

      listAdapter.notifyDataSetChanged()

      return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
      // Clearing first keeps each invalidate from adding the delete and email items twice.
      menu.clear()
      menuInflater.inflate(R.menu.delete_and_email, menu)
      return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
      when (item.itemId) {
        R.id.delete -> deleteSelectedItems()
        R.id.email -> emailSelectedItems()
        else -> return false
      }
      return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
      // Ending the mode drops every check, so the next session starts with nothing selected.
      actionMode = null
      checkedItems.clear()

      binding.selectContainer.selectContainer.hide()
      binding.manage.show()

      listAdapter.notifyDataSetChanged()
    }
  }
}
