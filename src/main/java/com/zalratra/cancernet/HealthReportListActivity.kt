/*
 * Shows every stored health report in a list, oldest first, and leads to creating or viewing one.
 * onResume reloads the list from DataHelper, so changes made on the configure or view screens show
 * up on return. ReportsAdapter reads the shared listItems that loadReports refills, and each
 * ReportViewHolder binds one report and opens its view screen when tapped. The add menu item
 * starts the configure screen with no report id, which creates a new report.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.HealthReport
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showIf
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.withNavStructure
import java.text.DateFormat

class HealthReportListActivity : BaseActivity() {
    private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

    /**
     * The adapter and holders are inner classes, so they read listItems and dateFormat from this
     * activity.
     */
    private val listAdapter = ReportsAdapter()
    private val listItems = arrayListOf<HealthReport>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var empty: TextView

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.health_report_list)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.run {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = listAdapter

        empty = findViewById(R.id.empty)

    }

    override fun onResume() {
        super.onResume()
        // Reloading here rather than in onCreate refreshes the list each time the screen comes
        // back into view.
        loadReports()
    }

    private fun loadReports () {
        listItems.clear()
        // Sorted ascending by createdOn, so the most recently created report is last.
        listItems.addAll(DataHelper.getHealthReports().sortedBy { it.createdOn })
        // The whole list is redrawn because its contents are replaced rather than changed item by
        // item.
        listAdapter.notifyDataSetChanged()
        // With no reports, the list is hidden and the empty message is shown in its place.
        if (listItems.isEmpty()) {
            recyclerView.hide()
            empty.show()
        } else {
            recyclerView.show()
            empty.hide()
        }
    }

    private fun addItem () {
        startActivity(
            Intent(this, HealthReportConfigureActivity::class.java).withNavStructure(
                getString(R.string.health_report_title),
                getString(R.string.nav_myhealth)
            )
        )
    }

    override fun onCreateOptionsMenu (menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.add, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.add -> addItem()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private inner class ReportsAdapter : RecyclerView.Adapter<ReportViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
            return ReportViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.list_item_health_report, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ReportViewHolder, position: Int) {
            holder.bind(listItems[position])
        }

        override fun getItemId(position: Int): Long = listItems[position].id.toLong()

        override fun getItemCount(): Int = listItems.size
    }

    private inner class ReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bind before the holder is shown, so the click listener registered in init opens
         * whichever report is currently bound.
         */
        private lateinit var item: HealthReport
        private val name: TextView = itemView.findViewById(R.id.name)
        private val range: TextView = itemView.findViewById(R.id.range)
        private val createdOn: TextView = itemView.findViewById(R.id.createdOn)
        private val reminder: ImageView = itemView.findViewById(R.id.reminders)

        init {
            itemView.setOnClickListener {
                startActivity(
                    Intent(this@HealthReportListActivity, HealthReportViewActivity::class.java)
                        .putExtra("reportId", item.id)
                )
            }

        }

        fun bind(newItem: HealthReport) {
            item = newItem
            name.showText(item.name)
            range.showText(item.getRangeString(this@HealthReportListActivity))
            createdOn.showText("Created ${dateFormat.format(item.createdOn)}")
            // The reminder icon appears only for reports that have a reminder interval.
            reminder.showIf(item.reminderIntervalDays != null)
        }

    }

}
