/*
 * Browses a tree of suggested questions parsed from a locale-specific asset XML chosen by the
 * category code in the intent. loadItems(null) shows the top-level nodes and loadItems(node) shows
 * that node's children; currentNode records the level being shown. Back and the Up button both
 * move to the parent level, and at the top level they start QuestionCreateActivity again. Choosing
 * a leaf opens QuestionEditActivity with that leaf's text and closes this screen.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.appcompat.widget.Toolbar

import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.TreeNode
import com.zalratra.cancernet.util.Extensions
import com.zalratra.cancernet.util.Tools
import com.zalratra.cancernet.util.XMLHelper

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlin.io.readText

import timber.log.Timber

class QuestionSuggestedPickerActivity : BaseActivity() {
    /**
     * A var because the parsed list replaces it whole; after that it caches the file contents for
     * later top-level views.
     */
    private var allNodes = ArrayList<TreeNode<String>>()
    /**
     * The adapter's backing list; loadItems clears and refills it in place.
     */
    private val visibleNodes = ArrayList<TreeNode<String>>()
    private lateinit var adapter: ArrayAdapter<TreeNode<String>>
    private lateinit var listView: ListView
    private var categoryId = 0
    /**
     * Null means the top level is showing, which onBackPressed uses to decide whether to leave the
     * screen.
     */
    private var currentNode: TreeNode<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.question_picker_suggested)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.let { actionBar ->
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeActionContentDescription(android.R.string.cancel)
        }

        categoryId = intent.getIntExtra(QuestionCreateActivity.QUESTION_CATEGORY_EXTRA, 0)
        // 0 is the default for a missing extra. Returning early skips the adapter setup, so
        // loadItems never runs against an uninitialized adapter.
        if (categoryId == 0) {
            Timber.e("Unrecognized question category")
            finish()
            return
        }

        listView = findViewById(R.id.listView)
        adapter = ArrayAdapter(this, R.layout.list_item_simple, visibleNodes)
        listView.adapter = adapter
        // The index lookup is wrapped so a bad position is logged instead of crashing.
        listView.setOnItemClickListener { _, _, position, _ ->
            try {
                val item = visibleNodes[position]
                select(item)
            } catch (e: Exception) {
                Timber.e("Failed to retrieve selected list item: ${e.message}")
            }
        }

        loadItems(null)
    }

    private fun loadItems(parent: TreeNode<String>?) {
        currentNode = parent // Track nav location
        visibleNodes.clear()
        // If no current location, show the top-level categories
        if (parent == null) {
            // The file is read only while allNodes is empty, so a file that parses to nothing is
            // read again each time the top level is shown.
            if (allNodes.isEmpty()) {
                val assetPath = getQuestionFile()
                // An unmapped category gives a null path, which leaves allNodes and the list
                // empty.
                assetPath?.let { allNodes = readSuggestedQuestionsFile(it) }
            }

            visibleNodes.addAll(allNodes)
            title = when (categoryId) {
                QuestionCreateActivity.QUESTION_CATEGORY_GENERAL -> getString(R.string.general_questions)
                QuestionCreateActivity.QUESTION_CATEGORY_CARING -> getString(R.string.managing_your_care)
                QuestionCreateActivity.QUESTION_CATEGORY_TRIALS -> getString(R.string.clinical_trial_questions)
                QuestionCreateActivity.QUESTION_CATEGORY_COST -> getString(R.string.questions_about_cost)
                else -> getString(R.string.add_question)
            }
        } else {
            // Below the top level, the rows are exactly the parent's children, shown in their
            // stored order.
            visibleNodes.addAll(parent.children)
            title = parent.toString() // Maintain current heading
        }
        adapter.notifyDataSetChanged()
    }

    private fun getQuestionFile(): String? {
        return when (categoryId) {
            QuestionCreateActivity.QUESTION_CATEGORY_GENERAL -> "directories/question_suggestions__general.xml"
            QuestionCreateActivity.QUESTION_CATEGORY_CARING -> "directories/question_suggestions__managing_your_care.xml"
            QuestionCreateActivity.QUESTION_CATEGORY_TRIALS -> "directories/question_suggestions__clinical_trials.xml"
            QuestionCreateActivity.QUESTION_CATEGORY_COST -> "directories/question_suggestions__cost.xml"
            else -> null
        }
    }

    private fun  readSuggestedQuestionsFile(
        assetPath: String
    ) : ArrayList<TreeNode<String>> {
        val categoryList = ArrayList<TreeNode<String>>()
        try {
            // Only a language of "es" chooses the Spanish folder; for example, the cost category
            // in Spanish opens es/directories/question_suggestions__cost.xml.
            val localeLang = if (Tools.getLocale(this)?.language == "es") {
                "es" // Spanish
            } else {
                "en" // All other languages are currently mapped to English
            }
            // A failure to open or read the asset is caught below, and an empty list is returned.
            val inStream = BufferedReader(InputStreamReader(assets?.open("$localeLang/$assetPath")))
            val rawXml = inStream.readText()
            inStream.close()
            // A blank file skips parsing and falls through to the empty list.
            if (rawXml.isNotBlank()) {
                return XMLHelper.parseSuggestedQuestions(rawXml)
            }
        } catch (e: Exception) {
            Timber.e("Failed to read questions XML: ${e.message}")
        }

        return categoryList
    }

    private fun select(item: TreeNode<String>) {
        // Check for child items to navigate to first
        if (item.hasChildren()) {
            loadItems(item)
            return
        }

        // Continue to new question screen, prepopulated with question
        val intent = Intent(this, QuestionEditActivity::class.java)
            .putExtra(QuestionCreateActivity.QUESTION_TEXT_EXTRA, item.data)
        // Passes two titles here, while QuestionCreateActivity passes three, including
        // add_question.
        val structuredIntent = with(Extensions) {
            intent.withNavStructure(
                getString(R.string.questions),
                getString(R.string.nav_myhealth)
            )
        }
        startActivity(structuredIntent)
        finish()
    }

    override fun onBackPressed() {
        Timber.v("Current node: $currentNode. Parent: ${currentNode?.parent}")
        // Moves up one level: from a child level it shows the parent's siblings, and from a
        // top-level node whose parent is null it returns to the category list.
        if (currentNode != null) {
            loadItems(currentNode?.parent)
        } else {
            // Return to the question creation screen if we reach the top-level category selection
            val intent = Intent(this, QuestionCreateActivity::class.java)
            val structuredIntent = with(Extensions) {
                intent.withNavStructure(
                    getString(R.string.questions),
                    getString(R.string.nav_myhealth)
                )
            }
            startActivity(structuredIntent)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Routes the Up button through the same level-by-level back logic.
        if (item.itemId == android.R.id.home) { // Override the super activity behavior
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
