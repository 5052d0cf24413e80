/*
 * Shows a search screen with a text field and five category switches, stores each switch's state
 * in private shared preferences, and opens the results activity with the term and the checked
 * categories. onCreateView inflates and wires the views, then onActivityCreated restores the
 * switch states and keeps the preferences handle. The editor action and the button both lead to
 * doSearch.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zalratra.cancernet.model.BaseFragment
import com.zalratra.cancernet.util.Extensions
import timber.log.Timber

class SearchFragment : BaseFragment() {

    private lateinit var searchText: EditText
    private lateinit var toggleInformation: Switch
    private lateinit var toggleNews: Switch
    private lateinit var toggleSymptoms: Switch
    private lateinit var toggleQuestions: Switch
    private lateinit var toggleMedications: Switch
    private lateinit var searchButton: AppCompatButton
    /**
     * Stays null until onActivityCreated; while null, the check listener stores nothing.
     */
    private var togglePrefs: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (container == null) return View(context)
        return inflater.inflate(R.layout.search, container, false).apply {
            searchText = findViewById(R.id.searchText)
            searchText.setImeActionLabel(getString(R.string.search), EditorInfo.IME_ACTION_SEARCH)
            // The event is null for soft keyboard actions, so the key check only matches a
            // hardware Enter key-down; returning true consumes the action, false leaves default
            // handling.
            searchText.setOnEditorActionListener { v, actionId, event ->
                if (
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
                ) {
                    doSearch()
                    true
                }
                else {
                    false
                }
            }

            toggleInformation = findViewById(R.id.toggleInformation)
            toggleNews = findViewById(R.id.toggleNews)
            toggleSymptoms = findViewById(R.id.toggleSymptoms)
            toggleQuestions = findViewById(R.id.toggleQuestions)
            toggleMedications = findViewById(R.id.toggleMedications)

            toggleInformation.setOnCheckedChangeListener(checkListener)
            toggleNews.setOnCheckedChangeListener(checkListener)
            toggleSymptoms.setOnCheckedChangeListener(checkListener)
            toggleQuestions.setOnCheckedChangeListener(checkListener)
            toggleMedications.setOnCheckedChangeListener(checkListener)

            searchButton = findViewById(R.id.search)
            searchButton.setOnClickListener { doSearch() }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val ctx = context ?: return
        // Applies the tint at runtime, so the button takes its color from the resource.
        ViewCompat.setBackgroundTintList(searchButton, ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.primaryButtonBackground)))
        // Restore the toggle states
        val togglePrefs = ctx.getSharedPreferences("selectedSearchFilters", Context.MODE_PRIVATE).also {
            // The field is set before the switches below, so each restored isChecked triggers the
            // listener, which writes the same value back.
            this.togglePrefs = it
        }
        // Defaults apply only when a key has no stored value: on first launch Information and News
        // are on and the other three are off.
        toggleInformation.isChecked = togglePrefs.getBoolean("information", true)
        toggleNews.isChecked = togglePrefs.getBoolean("news", true)
        toggleSymptoms.isChecked = togglePrefs.getBoolean("symptoms", false)
        toggleQuestions.isChecked = togglePrefs.getBoolean("questions", false)
        toggleMedications.isChecked = togglePrefs.getBoolean("medications", false)
    }

    /**
     * Keys must match those read in onActivityCreated; an unknown view id maps to null and nothing
     * is written. apply() commits the edit asynchronously.
     */
    private val checkListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        // If the preferences are available, store each toggle's name and state in them.
        togglePrefs?.apply {
            (when (buttonView?.id) {
                R.id.toggleInformation -> "information"
                R.id.toggleNews -> "news"
                R.id.toggleSymptoms -> "symptoms"
                R.id.toggleQuestions -> "questions"
                R.id.toggleMedications -> "medications"
                else -> null
            })?.also {
                edit().putBoolean(it, isChecked).apply()
            }
        }
    }

    private fun doSearch() {
        val term = searchText.text.toString()
        // A blank term such as three spaces stops here; a non-blank term is passed on untrimmed.
        if (term.isBlank()) return
        Timber.d("Search term: [$term]")

        // Categories keep this fixed order regardless of click order, e.g. Symptoms then News
        // checked gives news, symptoms.
        val searchList = ArrayList<String>().apply {
            if (toggleInformation.isChecked) add("information")
            if (toggleNews.isChecked) add("news")
            if (toggleSymptoms.isChecked) add("symptoms")
            if (toggleQuestions.isChecked) add("questions")
            if (toggleMedications.isChecked) add("medications")
        }

        // With every switch off, the search does nothing and shows no message.
        if (searchList.isEmpty()) {
            return
        }

        // If the fragment is detached, context is null and no activity starts.
        context?.also {
            val intent = Intent(
                    it, SearchResultsActivity::class.java)
                    .putExtra("searchTerm", term)
                    .putStringArrayListExtra("searchCategories", searchList)
            // The intent goes through Extensions.withNavStructure with the nav_search string, and
            // the intent it returns is the one started.
            val navIntent = with(Extensions) { intent.withNavStructure(getString(R.string.nav_search)) }
            startActivity(navIntent)
        }
    }
}
