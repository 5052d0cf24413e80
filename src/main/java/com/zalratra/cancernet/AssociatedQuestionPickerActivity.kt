/*
 * Lists all questions, sorted by their text, and returns the one the user taps to the calling
 * activity. onResume fills listItems with questions for the QUESTIONS_ALL status, and the inner
 * adapter reads that list for its count, binding and item ids. Each view holder remembers the
 * Question it last bound, and its click listener hands that question to selectItem. selectItem
 * puts the question's id in a "questionId" extra with RESULT_OK and finishes. The clear button
 * takes the same path with null, so the caller gets RESULT_OK with no id.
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
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.showText
import java.io.Serializable

class AssociatedQuestionPickerActivity: BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var clear: AppCompatButton

    /**
     * The adapter is an inner class that reads listItems directly; loadQuestions must refill the
     * list and notify the adapter before rows appear.
     */
    private val listAdapter = QuestionsAdapter()
    private val listItems = mutableListOf<Question>()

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

        // Reloading on every resume keeps the list current when the screen returns to the
        // foreground.
        loadQuestions()
    }

    private fun loadQuestions() {
        listItems.clear()
        // QUESTIONS_ALL is passed as the status filter, and the results are sorted by question
        // text before the adapter is told the data changed.
        listItems.addAll(DataHelper.getQuestionsByStatus(Constants.QUESTIONS_ALL))
        listItems.sortBy { it.question }
        listAdapter.notifyDataSetChanged()
    }

    private fun selectItem(item: Question?) {
        // The cast routes both null and real ids through the Serializable overload of putExtra;
        // clearing still reports RESULT_OK.
        setResult(RESULT_OK, Intent().putExtra("questionId", item?.id as Serializable?))
        finish()
    }

    private inner class QuestionsAdapter: RecyclerView.Adapter<QuestionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder
            = QuestionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_simple, parent, false))

        override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) = holder.bind(listItems[position])

        override fun getItemId(position: Int): Long = listItems[position].id.toLong()

        override fun getItemCount(): Int = listItems.size
    }

    private inner class QuestionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val text = itemView.findViewById<TextView>(R.id.text)

        private lateinit var item: Question

        /**
         * The listener reads item only when clicked, so a recycled row reports the question it was
         * last bound to.
         */
        init { itemView.setOnClickListener { selectItem(item) } }

        fun bind(newItem: Question) {
            item = newItem

            text.showText(item.question)
        }
    }
}
