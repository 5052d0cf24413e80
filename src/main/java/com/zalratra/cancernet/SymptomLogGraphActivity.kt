/*
 * Shows every logged symptom as a row with a small line graph of its latest severities, under a
 * header that summarises the symptom reminders. Each onResume reloads from DataHelper.
 * loadSymptoms groups the log entries by name, sorts and truncates them into the shared listItems,
 * then tells the adapter. displayReminders switches between the two reminder headers. LogAdapter
 * and LogViewHolder read listItems by position and draw each graph with the axis labels built in
 * onCreate, so onCreate must run before any row binds. Menu items, buttons and row clicks open the
 * list, edit and reminder screens, each Intent going through withNavStructure.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.SymptomLogEntry
import com.zalratra.cancernet.model.SymptomReminder
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.withNavStructure
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.helper.StaticLabelsFormatter
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.DataPointInterface
import com.jjoe64.graphview.series.LineGraphSeries
import timber.log.Timber
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

class SymptomLogGraphActivity : BaseActivity() {
    /**
     * The two header layouts below take turns: displayReminders shows exactly one of them
     * depending on whether any reminder exists.
     */
    private lateinit var uiHeaderReminders: FrameLayout
    private lateinit var uiHeaderNoReminders: RelativeLayout
    private lateinit var uiAddReminder: AppCompatButton
    private lateinit var uiEditReminders: AppCompatButton
    private lateinit var uiRemindersList: TextView

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewAll: TextView
    private lateinit var df: DateFormat
    /**
     * The adapter has no list of its own; it indexes the activity's listItems, so every change to
     * that list must be followed by a notify call.
     */
    private val listAdapter = LogAdapter()
    private val listItems = ArrayList<GraphListItem>()
    /**
     * Filled in onCreate from string resources, in order from none to severe; each graph uses it
     * as its fixed vertical labels.
     */
    private lateinit var verticalAxisLabels: Array<String>
    private val dateLabelFormat = SimpleDateFormat("MMM d", Locale.getDefault())
    /**
     * Caps both the entries kept per symptom in loadSymptoms and the points each series keeps in
     * appendData.
     */
    private val maxDataPoints = 6

    private val remindersTimeFormat =
        DateFormat.getTimeInstance(SimpleDateFormat.SHORT) // Use default device locale.
    private val remindersDateTimeFormat = DateFormat.getDateTimeInstance(
        DateFormat.FULL, // Use default device locale.
        SimpleDateFormat.SHORT
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.symptom_log_graph)

        // Four labels, matching numVerticalLabels = 4 and the Y range 1 to 4 set in LogViewHolder,
        // so label i sits at y = i + 1.
        verticalAxisLabels = arrayOf(
            getString(R.string.symptom_severity_none),
            getString(R.string.symptom_severity_mild),
            getString(R.string.symptom_severity_moderate),
            getString(R.string.symptom_severity_severe)
        )

        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Falls back to the locale's short date format if building the pattern-based formatter
        // throws.
        df = try {
            SimpleDateFormat("MMM d", Locale.getDefault())
        } catch (e: Exception) {
            Timber.e("Failed to create SimpleDateFormat object: ${e.message}")
            DateFormat.getDateInstance(DateFormat.SHORT)
        }
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = listAdapter
        viewAll = findViewById(R.id.viewAll)
        viewAll.setOnClickListener { openListView(null) }

        uiHeaderReminders = findViewById(R.id.headerRemindersSet)
        uiHeaderNoReminders = findViewById(R.id.headerNoReminders)
        uiAddReminder = findViewById(R.id.addReminder)
        uiEditReminders = findViewById(R.id.editReminders)
        uiRemindersList = findViewById(R.id.remindersList)

        uiAddReminder.setOnClickListener {
            startActivity(
                Intent(this, SymptomReminderEditActivity::class.java).withNavStructure(
                    getString(R.string.my_symptoms),
                    getString(R.string.symptoms),
                    getString(R.string.nav_myhealth)
                )
            )
        }

        // Tints the add button with the primary colour through ViewCompat, so the tint also
        // applies to the AppCompat button on older platform versions.
        ViewCompat.setBackgroundTintList(
            uiAddReminder,
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        )

        uiEditReminders.setOnClickListener {
            startActivity(
                Intent(this, SymptomRemindersListActivity::class.java).withNavStructure(
                    getString(R.string.my_symptoms),
                    getString(R.string.symptoms),
                    getString(R.string.nav_myhealth)
                )
            )
        }
    }

    /**
     * Data is reloaded on every resume, so entries and reminders changed in the activities started
     * from here show up on return.
     */
    override fun onResume() {
        super.onResume()

        loadSymptoms()

        // With no logged symptoms there is nothing to graph, so the screen closes itself.
        // displayReminders still runs for this pass.
        if (listItems.isEmpty()) finish()

        displayReminders()
    }

    /**
     * Rebuilds listItems from scratch as one GraphListItem per distinct symptom name. For example,
     * entries A(day 1), B(day 2), A(day 3) become rows A [day 1, day 3] and B [day 2], ordered A
     * before B.
     */
    private fun loadSymptoms() {
        listItems.clear()

        // Passing null fetches entries without filtering by symptom; the same call is used for
        // every refresh.
        val data = DataHelper.getSymptomLogEntries(null)

        // Get a distinct ordered set of symptoms.
        val distinct = HashMap<String, ArrayList<SymptomLogEntry>>()
        // unique keeps only the first entry seen for each name, so symptoms ends up with one
        // representative per name, in the order they first appear in data.
        val unique = HashSet<String>()
        val symptoms: MutableCollection<SymptomLogEntry> = ArrayList()
        for (entry in data) {
            if (unique.add(entry.name)) {
                symptoms.add(entry)
            }
        }

        // Organise entries by unique symptom.
        for (symptom in symptoms) {
            val entries: MutableCollection<SymptomLogEntry> = ArrayList()
            for (entry in data) {
                if (entry.name == symptom.name) {
                    entries.add(entry)
                }
            }
            // Appends each matching entry to its name's list in distinct, creating the list on
            // first sight, so each key maps to all entries with that name.
            for (entry in entries) {
                if (distinct.containsKey(entry.name)) {
                    distinct[entry.name]?.add(entry)
                } else {
                    val list = ArrayList<SymptomLogEntry>()
                    list.add(entry)
                    distinct[entry.name] = list
                }
            }
        }

        // Sort entries by date and truncate to the maximum number of data points.
        for ((name, entries) in distinct) {
            if (entries.size > 1) {
                entries.sortBy { it.dateTime }
            }
            // Entries are ascending by dateTime here, so takeLast() keeps the latest maxDataPoints
            // of them, at most 6 per symptom.
            listItems.add(GraphListItem(name, entries.takeLast(maxDataPoints)))
        }

        // Sort unique symptoms by most recent date.
        if (listItems.size > 1) {
            // The HashMap gives no iteration order, so this sort alone decides the row order.
            // Every group holds at least one entry, so last() cannot fail; after the ascending
            // sort it is the symptom's latest entry.
            listItems.sortByDescending { it.entries.last().dateTime }
        }

        listAdapter.notifyDataSetChanged()
    }

    /**
     * Builds one line per reminder and joins the lines with newlines. Daily reminders show only a
     * time, inside the inline template; one-off reminders show the full date and a short time.
     */
    private fun displayReminders() {
        val reminders = DataHelper.getSymptomReminders()
        if (reminders.isNotEmpty()) {
            uiHeaderReminders.show()
            uiHeaderNoReminders.hide()

            var list = ""
            for (reminder in reminders) {
                // Compared by equality with the first element, so only lines after the first get a
                // leading line break.
                if (reminder != reminders[0]) {
                    list += "\n"
                }

                // The "[time]" placeholder in the string resource is replaced with the short,
                // locale-formatted time.
                list += if (reminder.repeatDaily) {
                    getString(R.string.reminders_inline_daily)
                        .replace("[time]", remindersTimeFormat.format(reminder.dateAndTime))
                } else remindersDateTimeFormat.format(reminder.dateAndTime)
            }

            uiRemindersList.text = list
        } else {
            uiHeaderNoReminders.show()
            uiHeaderReminders.hide()
        }
    }

    /**
     * With no name, the user first picks a symptom type; with a name, the log editor opens for
     * that symptom. The name is passed as the "symptomName" extra.
     */
    private fun addItem(symptomName: String?) {
        if (symptomName == null) {
            startActivity(
                Intent(this, SymptomTypeListActivity::class.java).withNavStructure(
                    getString(R.string.symptoms), getString(R.string.nav_myhealth)
                )
            )
        } else {
            val intent = Intent(this, SymptomLogEditActivity::class.java).putExtra(
                "symptomName",
                symptomName
            )
            startActivity(
                intent.withNavStructure(
                    getString(R.string.symptoms),
                    getString(R.string.nav_myhealth)
                )
            )
        }
    }

    /**
     * A null name is still put as the "symptomName" extra; the row clicks pass a name, while "view
     * all" and the menu item pass null.
     */
    private fun openListView(symptomName: String?) {
        val intent = Intent(this, SymptomLogListActivity::class.java).putExtra(
            "symptomName",
            symptomName
        )
        startActivity(intent.withNavStructure(getString(R.string.nav_myhealth)))
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.symptom_graph_list, menu)
        return true
    }

    /**
     * Handled items return true after acting; anything else goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.add -> addItem(null)
            R.id.listView -> openListView(null)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private inner class LogAdapter : RecyclerView.Adapter<LogViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val v = LayoutInflater.from(
                parent.context
            ).inflate(R.layout.symptom_log_graph_item, parent, false)
            return LogViewHolder(v)
        }

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            holder.bind(listItems[position])
        }

        /**
         * Derives a row id from the hash of the symptom name, so two names with equal hash codes
         * would share an id.
         */
        override fun getItemId(position: Int): Long {
            return listItems[position].symptomName.hashCode().toLong()
        }

        override fun getItemCount(): Int {
            return listItems.size
        }
    }

    /**
     * Viewport and label settings that never change are applied once in init. bind then resets the
     * series, listeners and labels for each item, because RecyclerView reuses holders.
     */
    private inner class LogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var item: GraphListItem

        private val title: TextView = itemView.findViewById(R.id.title)
        private val add: ImageView = itemView.findViewById(R.id.add)
        private val graph: GraphView = itemView.findViewById(R.id.graph)

        init {
            // Y bounds are fixed to 1 through 4 so every graph shares the same severity scale
            // whatever the data; zooming and scrolling are turned off because each graph is a
            // static summary.
            graph.viewport.isYAxisBoundsManual = true
            graph.viewport.setMinY(1.0)
            graph.viewport.setMaxY(4.0)
            graph.viewport.isXAxisBoundsManual = true
            graph.viewport.isScalable = false
            graph.viewport.isScrollable = false
            graph.gridLabelRenderer.numVerticalLabels = 4
            graph.gridLabelRenderer.padding =
                resources.getDimension(R.dimen.graph_padding).roundToInt()
            graph.gridLabelRenderer.textSize = resources.getDimension(R.dimen.graph_label_size)
            // Turning off human rounding keeps the grid lines on the exact bounds set here instead
            // of rounded values.
            graph.gridLabelRenderer.setHumanRounding(false)
        }

        fun bind(item: GraphListItem) {
            // Stored so the click listeners read the item bound most recently rather than one
            // captured when the holder was first used.
            this.item = item

            itemView.setOnClickListener { openListView(this.item.symptomName) }
            graph.setOnClickListener { openListView(this.item.symptomName) }

            title.text = item.symptomName
            add.setOnClickListener { addItem(this.item.symptomName) }

            // Clears the series left over from an earlier bind before the new one is added.
            graph.removeAllSeries()

            val series = LineGraphSeries<DataPointInterface>()
            series.thickness = resources.getDimension(R.dimen.graph_line_thickness).roundToInt()
            series.dataPointsRadius = resources.getDimension(R.dimen.graph_datapoint_radius)
            series.color = ContextCompat.getColor(this@SymptomLogGraphActivity, R.color.colorPrimary)
            series.isDrawDataPoints = true
            series.setAnimated(false)

            var index = 0
            val dateLabels = ArrayList<String>()

            if (item.entries.isNotEmpty()) {
                // X is the entry's position, not its date: three entries plot at x = 0, 1 and 2,
                // with their dates as static labels underneath. appendData scrolls to the end and
                // keeps at most maxDataPoints points.
                for (logEntry in item.entries) {
                    series.appendData(
                        DataPoint(
                            index++.toDouble(),
                            logEntry.severity.toDouble()
                        ), true, maxDataPoints
                    )

                    dateLabels.add(dateLabelFormat.format(logEntry.dateTime))
                }

                // Plot a single point.
                if (item.entries.size == 1) {
                    // With one entry the date is added twice, so the horizontal label array has
                    // two elements for the single point.
                    dateLabels.add(dateLabelFormat.format(item.entries[0].dateTime))
                }

                graph.viewport.setMinX(0.0)
                // The X range runs from the first to the last index; for one entry both bounds are
                // 0.
                graph.viewport.setMaxX(item.entries.size - 1.0)

                // Static labels replace numeric axis text: the dates along X and the severity
                // names along Y.
                val staticLabelsFormatter = StaticLabelsFormatter(graph)
                staticLabelsFormatter.setHorizontalLabels(dateLabels.toTypedArray())
                staticLabelsFormatter.setVerticalLabels(verticalAxisLabels)
                graph.gridLabelRenderer.labelFormatter = staticLabelsFormatter

                graph.addSeries(series)
            }
        }
    }

    /**
     * entries holds at most maxDataPoints items, oldest first, as built by loadSymptoms.
     */
    private data class GraphListItem(val symptomName: String, val entries: List<SymptomLogEntry>)
}
