/*
 * Shows the user's saved questions as a list that can be filtered by answer status, searched and
 * sorted, with extra symptom and medication details looked up for the loaded rows. Every reload
 * runs loadQuestions first, because the two association loaders read the question ids it leaves in
 * listItems. When opened in picker mode, a tap returns the chosen question id to the caller.
 * Otherwise a tap opens the editor, unless the manage action mode is active. In that mode, taps
 * toggle entries in checkedItems, rows show checkboxes, and the action menu deletes or emails the
 * checked questions.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.databinding.QuestionListBinding
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.Medication
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.dismissKeyboard
import com.zalratra.cancernet.util.Extensions.formatOrNull
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.openKeyboard
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showIf
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Extensions.withNavStructure
import timber.log.Timber
import java.text.DateFormat
import java.util.Comparator
import java.util.HashMap

class QuestionListActivity : BaseActivity() {

    private lateinit var binding: QuestionListBinding

    /**
     * One of the Constants.QUESTIONS_* values, passed to DataHelper.getQuestionsByStatus; only the
     * spinner listener changes it.
     */
    private var typeFilter = Constants.QUESTIONS_ALL

    /**
     * Non-null exactly while the manage selection mode runs; the row binding and selectItem both
     * branch on it, and onDestroyActionMode resets it.
     */
    private var actionMode: ActionMode? = null
    private var searchView: SearchView? = null

    /**
     * When true, tapping a row hands its id back through setResult and finishes, instead of
     * opening QuestionEditActivity.
     */
    private var isPickerMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = QuestionListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isPickerMode = intent.getBooleanExtra("isPickerMode", false)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val ab = supportActionBar
        if (ab != null) {
            ab.setHomeButtonEnabled(true)
            ab.setDisplayHomeAsUpEnabled(true)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = listAdapter

        // The listener below maps entries by comparing their text, not their position, so this
        // order only affects what the user sees.
        spinnerItems.add(getString(R.string.all_questions))
        spinnerItems.add(getString(R.string.unanswered_questions))
        spinnerItems.add(getString(R.string.answered_questions))
        spinnerAdapter = ArrayAdapter(this, R.layout.filter_spinner_item, spinnerItems)
        spinnerAdapter.setDropDownViewResource(R.layout.filter_spinner_item)

        binding.spinner.adapter = spinnerAdapter
        binding.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                try {
                    val item = spinnerItems[pos]
                    // An entry whose text matches none of the three strings falls back to showing
                    // all questions.
                    typeFilter = when (item) {
                        getString(R.string.all_questions) -> Constants.QUESTIONS_ALL
                        getString(R.string.unanswered_questions) -> Constants.QUESTIONS_UNANSWERED
                        getString(R.string.answered_questions) -> Constants.QUESTIONS_ANSWERED
                        else -> Constants.QUESTIONS_ALL
                    }
                    // Reloads without a search argument, so changing the filter drops any search
                    // text that was applied.
                    loadQuestions()
                    loadSymptomAssociations()
                    loadMedicationAssociations()
                } catch (e: Exception) {
                    Timber.e(e, "Failed to update selection")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        binding.selectContainer.selectAll.setOnClickListener { checkAll() }
        binding.selectContainer.selectNone.setOnClickListener { checkNone() }
        binding.manage.setOnClickListener { manageList() }

        ViewCompat.setBackgroundTintList(binding.manage, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.secondaryButtonBackground)))
    }

    override fun onResume() {
        super.onResume()

        // Reloading on every resume picks up questions created or edited in the activities this
        // screen starts.
        loadQuestions()
        loadSymptomAssociations()
        loadMedicationAssociations()

    }

    /**
     * Fetches questions for the current filter, then keeps only those whose question or text
     * answer contains the search string, ignoring case; a null or blank search keeps everything.
     */
    private fun loadQuestions(search: String? = null) {
        var items: List<Question> = DataHelper.getQuestionsByStatus(typeFilter)
        if (!search.isNullOrBlank()) items = items.filter {
            it.question.contains(search, ignoreCase = true) || it.answer?.contains(search, ignoreCase = true) == true
        }

        listItems.clear()
        listItems.addAll(items)
        // Unanswered questions sort before answered ones; within each group, newer lastModified
        // comes first, dated before undated, and two undated questions sort alphabetically. For
        // example, unanswered B (today), unanswered A (yesterday), unanswered C (no date) and
        // answered D end up as B, A, C, D.
        listItems.sortWith(Comparator { o1, o2 ->
            when {
                o1.isAnswered && !o2.isAnswered -> 1  // o1 > o2, unanswered before answered
                !o1.isAnswered && o2.isAnswered -> -1  // o1 < o2
                else -> {
                    val o1d = o1.lastModified
                    val o2d = o2.lastModified
                    return@Comparator when {
                        // Arguments are swapped so that later dates sort earlier.
                        o1d != null && o2d != null -> o2d.compareTo(o1d)
                        o1d != null && o2d == null -> -1
                        o1d == null && o2d != null -> 1
                        else -> o1.question.compareTo(o2.question)
                    }
                }
            }
        })
        // The whole list is redrawn, and the empty view is shown only when nothing matched.
        listAdapter.notifyDataSetChanged()

        if (listItems.isEmpty()) {
            hide(binding.recyclerView)
            show(binding.empty)
        } else {
            show(binding.recyclerView)
            hide(binding.empty)
        }
    }

    /**
     * Maps question id to symptom text for the rows in listItems, so it must run after
     * loadQuestions.
     */
    private fun loadSymptomAssociations() {
        symptoms = DataHelper.getSymptomsForQuestions(listItems.map { it.id })
    }

    /**
     * Builds a question id to medication id map, then caches the medication records by their own
     * id so the row binding can resolve the map's values.
     */
    private fun loadMedicationAssociations() {
        questionsToMedications = DataHelper.getMedicationIdsForQuestions(listItems.map { it.id })
        // Cleared first so records from an earlier filter or search do not linger.
        medicationRecords.clear()
        for (medication in DataHelper.getMedications(questionsToMedications.values.toList())) {
            Timber.d("Found associated medication: id ${medication.id}, $medication")
            medicationRecords.put(medication.id, medication)
        }
    }

    private fun addItem() {
        val intent = Intent(this, QuestionCreateActivity::class.java)
            .withNavStructure(getString(R.string.questions), getString(R.string.nav_myhealth))
        startActivity(intent)
    }

    /**
     * Three outcomes: picker mode returns the id, normal mode opens the editor, and selection mode
     * toggles the row's checked flag.
     */
    private fun selectItem(item: Question) {
        if (isPickerMode) {
            val intent = Intent().putExtra("questionId", item.id)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (actionMode == null) {
            val intent = Intent(this, QuestionEditActivity::class.java)
                .putExtra("questionId", item.id)
                .withNavStructure(getString(R.string.questions), getString(R.string.nav_myhealth))
            startActivity(intent)
        } else {
            try {
                // An absent or false entry becomes true and a true entry becomes false, so an
                // unchecked row keeps a false entry rather than being removed.
                checkedItems[item.id] = !checkedItems.containsKey(item.id) || checkedItems[item.id] != true
                listAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                Timber.e("Exception caught while trying to toggle item's checked state: ${e.message}")
            }
        }
    }

    /**
     * Toggles selection mode: with a mode running, finish() returns a non-null Unit and the elvis
     * branch is skipped; otherwise a new mode starts and is stored. invalidate makes
     * onPrepareActionMode fill in its menu.
     */
    private fun manageList() {
        actionMode?.finish()
            ?: startSupportActionMode(ActionModeCallback())
                .also { actionMode = it }
                ?.apply { invalidate() }
    }

    /**
     * Only rows currently listed are marked, so questions hidden by the filter or a search stay
     * unselected.
     */
    private fun checkAll() {
        if (actionMode == null) return
        checkedItems.clear()
        checkedItems.putAll(listItems.map { it.id to true })
        listAdapter.notifyDataSetChanged()
    }

    private fun checkNone() {
        if (actionMode == null) return
        checkedItems.clear()
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Asks for confirmation before deleting. Both listener branches find the dialog by the same
     * tag that show() uses below, so that string must stay the same in all three places.
     */
    private fun deleteSelectedItems() {
        if (checkedItems.isEmpty()) {
            toast(this, getString(R.string.nothing_selected))
            return
        }

        val dialog = YesNoDialogFragment.newInstance(this)
        val args = Bundle()
        args.putInt("iconId", 0)
        args.putString("title", getString(R.string.delete))
        args.putString("message", getString(R.string.delete_question))
        args.putString("yesButtonText", getString(R.string.delete))
        args.putString("noButtonText", getString(android.R.string.cancel))
        dialog.arguments = args
        dialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            override fun onPositiveActionSelected() {
                try {
                    (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

                // Keeps only entries that are true, because rows toggled off stay in the map as
                // false.
                val itemsToDelete = checkedItems.filter { it.value }.keys.toList()
                DataHelper.deleteQuestions(itemsToDelete)
                // The ids are collected first because finishing the mode clears checkedItems
                // through onDestroyActionMode.
                actionMode?.finish()
                loadQuestions()
            }

            override fun onNegativeActionSelected() {
                try {
                    (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })
        dialog.show(supportFragmentManager, "YesNoDialogFragment")
    }

    /**
     * Emails the checked questions that are still in the list, ordered by question text, as one
     * plain-text body.
     */
    private fun emailSelectedItems() {
        if (checkedItems.isEmpty()) {
            toast(this, getString(R.string.nothing_selected))
            return
        }
        val itemsToEmail: MutableList<Question> = listItems.filter {
            checkedItems[it.id] == true
        }.sortedBy {
            it.question
        }.toMutableList()
        // Reached when every entry is false or when the checked questions are no longer listed,
        // and it returns without any message.
        if (itemsToEmail.isEmpty()) return

        var contents = StringBuilder()
        for (question in itemsToEmail) {
            // Each question appends its text and returns the builder to use for the next question.
            contents = question.appendShareableContent(this, contents)
        }

        val intent = Intent(Intent.ACTION_SENDTO)
        // A mailto: URI with ACTION_SENDTO limits the chooser to email apps; if no app can handle
        // it, the catch below shows a toast.
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.question_from_app))
        intent.putExtra(Intent.EXTRA_TEXT, contents.toString())
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Timber.e("Failed to open email compose intent: ${e.message}")
            toast(this, getString(R.string.error_missing_feature))
        }
    }

    private fun performSearch(search: String?) {
        loadQuestions(search)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.questions_list, menu)

        val searchItem = menu.findItem(R.id.search)
        if (searchItem != null) {
            searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // The keyboard opens when the search field expands and closes when it
                    // collapses; returning true lets the expand or collapse go ahead.
                    openKeyboard(this@QuestionListActivity, binding.root)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    dismissKeyboard(this@QuestionListActivity, binding.root)
                    return true
                }
            })
            searchView = searchItem.actionView as? SearchView
        }

        // The search runs only on the keyboard's search action or an Enter key-down, not on each
        // keystroke; returning true consumes the event.
        searchView?.findViewById<EditText>(R.id.search_src_text)?.setOnEditorActionListener { editor, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                performSearch(editor.text?.toString())
                true
            } else {
                false
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The home arrow simply finishes this screen.
            finish()
            true
        }
        R.id.add -> {
            addItem()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * These property initializers run during construction, before onCreate, so the adapter and
     * lists exist when onCreate wires them up.
     */
    private val listAdapter = QuestionsAdapter()
    private val listItems = mutableListOf<Question>()

    /**
     * Question id to checked flag; it is emptied whenever selection mode ends or select-none is
     * pressed.
     */
    private var checkedItems = HashMap<Int, Boolean>()

    private val spinnerItems = mutableListOf<String>()
    private lateinit var spinnerAdapter: ArrayAdapter<String>

    /**
     * SparseArray.get returns null for an id without a symptom, and that null is passed straight
     * to showText.
     */
    private var symptoms: SparseArray<String> = SparseArray()
    private var questionsToMedications: HashMap<Int, Int> = HashMap()
    private val medicationRecords = SparseArray<Medication>()

    /**
     * Short date and time in the device's default locale, used for the last-updated line.
     */
    private val dateFormat: DateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

    private inner class QuestionsAdapter : RecyclerView.Adapter<QuestionViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): QuestionViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_question, viewGroup, false)
            return QuestionViewHolder(view)
        }

        override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
            holder.bind(listItems[position])
        }

        override fun getItemId(pos: Int): Long {
            return listItems[pos].id.toLong()
        }

        override fun getItemCount(): Int {
            return listItems.size
        }
    }

    /**
     * Inflated rows are reused for different questions; item is reassigned in bind, so the click
     * listener always acts on the question bound most recently.
     */
    private inner class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private lateinit var item: Question

        private val check: CheckBox = itemView.findViewById(R.id.check)
        private val question: TextView = itemView.findViewById(R.id.question)
        private val person: TextView = itemView.findViewById(R.id.person)
        private val answer: TextView = itemView.findViewById(R.id.answer)
        private val medication: TextView = itemView.findViewById(R.id.medication)
        private val symptom: TextView = itemView.findViewById(R.id.symptom)
        private val lastUpdated: TextView = itemView.findViewById(R.id.lastUpdated)
        private val voiceAnswer: ImageView = itemView.findViewById(R.id.voiceAnswer)

        init { itemView.setOnClickListener { selectItem(item) } }

        fun bind(newItem: Question) {
            item = newItem

            showText(question, item.question)
            showText(person, item.person)
            showText(symptom, symptoms[item.id])

            // The medication line appears only when the question maps to a medication id; it then
            // shows the cached record's toString, which is null when no record was loaded for that
            // id.
            if (questionsToMedications.contains(item.id)) {
                if (questionsToMedications[item.id] != null) {
                    val med: Medication? = medicationRecords.get(questionsToMedications[item.id]!!)
                    showText(medication, med?.toString())
                } else {
                    hide(medication)
                }
            } else {
                hide(medication)
            }

            // A question with neither a text nor a voice answer shows the unanswered label in the
            // moderate-severity color. Otherwise a text answer takes precedence over the
            // voice-recorded label.
            if (item.answer.isNullOrBlank() && item.voice.isNullOrBlank()) {
                showText(answer, getString(R.string.unanswered))
                answer.setTextColor(ContextCompat.getColor(this@QuestionListActivity, R.color.severityModerate))
            } else {
                show(answer)
                answer.setTextColor(ContextCompat.getColor(this@QuestionListActivity, R.color.MaterialPrimaryTextColor))
                if (!item.answer.isNullOrBlank()) {
                    answer.text = item.answer
                } else {  // only a voice answer exists
                    answer.text = getString(R.string.voice_answer_recorded)
                }
            }

            // formatOrNull yields null for a missing date, so no prefix is added and null reaches
            // showText.
            showText(lastUpdated, formatOrNull(dateFormat, item.lastModified)?.let { getString(R.string.question_last_updated) + " " + it })
            showIf(voiceAnswer, !item.voice.isNullOrBlank())

            // In selection mode the checkbox mirrors checkedItems. Outside it, the box is hidden
            // and reset, so a reused row does not carry a stale tick into the next mode.
            if (actionMode != null) {
                check.isChecked = checkedItems.containsKey(item.id) && checkedItems[item.id] == true

                show(check)
            } else {
                hide(check)
                if (check.isChecked) {
                    check.isChecked = false
                }
            }
        }
    }

    /**
     * Swaps the manage button for the select-all and select-none bar while the mode is active, and
     * restores the button and clears the selection when the mode ends.
     */
    private inner class ActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Set here as well as in manageList, so the field is non-null before the rows are
            // redrawn with checkboxes.
            actionMode = mode
            show(binding.selectContainer.selectContainer)
            hide(binding.manage)
            listAdapter.notifyDataSetChanged()
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Cleared before inflating so that repeated prepare calls do not duplicate the delete
            // and email items.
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
            // Clearing these here means every way of leaving the mode (back, done, or after a
            // delete) drops the selection.
            actionMode = null
            checkedItems.clear()
            hide(binding.selectContainer.selectContainer)
            show(binding.manage)
            listAdapter.notifyDataSetChanged()
        }
    }
}
