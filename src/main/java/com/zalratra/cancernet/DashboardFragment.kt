/*
 * Builds a scrolling dashboard of six cards (symptoms, questions, medications, providers,
 * appointments, health reports), each showing up to three entries from the app's data, and routes
 * taps to list or create screens. onActivityCreated fills the fixed card list and attaches the
 * adapter. onResume then reloads and sorts symptoms from the database, rebinds every card and
 * refreshes the lock icon. DashboardViewHolder.bind loads each remaining card's data itself at
 * bind time, while symptoms come from the fragment's cached list. The options menu's lock item
 * switches between setting and changing a passcode, based on a flag in shared preferences.
 */
package com.zalratra.cancernet

import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalratra.cancernet.model.BaseFragment
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.model.Question
import com.zalratra.cancernet.model.Symptom
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.withNavStructure
import com.squareup.picasso.Picasso
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DashboardFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Created eagerly as an inner class, so it reads this fragment's items and symptoms directly;
     * attached to the list in onActivityCreated.
     */
    private val adapter: DashboardAdapter = DashboardAdapter()
    /**
     * The order of entries here is the on-screen card order; each entry's entityId selects its
     * branch in bind, addItem and openListView.
     */
    private val items: MutableList<DashboardItem> = mutableListOf()
    /**
     * Assigned in onActivityCreated and used by onResume to parse stored symptom dates, so it must
     * be set before the first resume. Locale.US keeps month-name parsing independent of the device
     * language.
     */
    private lateinit var sdf: SimpleDateFormat
    /**
     * Symptoms sorted newest first, replaced on every resume and read by the symptom card in bind.
     */
    private var symptoms: List<Symptom> = mutableListOf()
    /**
     * Kept so updateMenu can change the lock icon later; stays null until onCreateOptionsMenu
     * runs.
     */
    private var menu: Menu? = null

    data class DashboardItem(
        val entityId: Int,
        val label: String
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * Without this, onCreateOptionsMenu is not called and the lock item never appears.
         */
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no parent container, a bare View is returned and the dashboard layout is not
        // inflated.
        if (container == null) {
            return View(context)
        }
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.dashboard_content, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        sdf = SimpleDateFormat("MMM d, yyyy-h:mm aa", Locale.US)
        // Clearing first keeps the six cards from being added twice if this callback runs again
        // for the same instance.
        items.clear()
        items.add(DashboardItem(Constants.ENTITY_SYMPTOM, getString(R.string.symptoms)))
        items.add(DashboardItem(Constants.ENTITY_QUESTION, getString(R.string.questions)))
        items.add(DashboardItem(Constants.ENTITY_MEDICATION, getString(R.string.medications)))
        items.add(DashboardItem(Constants.ENTITY_PROVIDER, getString(R.string.providers_title)))
        items.add(DashboardItem(Constants.ENTITY_APPOINTMENT, getString(R.string.appointments_title)))
        items.add(DashboardItem(Constants.ENTITY_HEALTH_REPORT, getString(R.string.health_report_title)))
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Selecting docid first puts the id at row[0], followed by the table's columns: row[1] the
        // symptom name, row[2] an integer, row[3] date text parsed with sdf, row[4] a nullable
        // value. A non-numeric id or integer makes parseInt throw, and date text that doesn't
        // match the pattern makes parse throw.
        val queryResults = CancerNetApp.DBWrapper.getQueryResults("select docid, * from symptoms", null)
        val newSymptoms: MutableList<Symptom> = mutableListOf()
        for (row in queryResults) {
            val newSymptom = Symptom(
                    Integer.parseInt(row[0]),
                    row[1]!!,
                    Integer.parseInt(row[2]),
                    sdf.parse(row[3]),
                    row[4]
            )
            newSymptoms.add(newSymptom)
        }
        // Newest first, so the symptom card's first three slots show the most recent entries.
        symptoms = newSymptoms.sortedByDescending { it -> it.dateAndTime }
        // Rebinds all six cards. Because bind re-queries questions, medications, providers,
        // appointments and reports, coming back from an edit screen shows current data.
        adapter.notifyDataSetChanged()
        // Refreshes the lock icon in case a passcode screen changed the flag while this fragment
        // was paused.
        updateMenu()
    }

    /**
     * Opens the create screen for a card's entity. Symptoms go to a type-picking list rather than
     * straight to an editor. Nothing starts if the fragment has no context or the id is unknown;
     * an unknown id is only logged.
     */
    private fun addItem(item: DashboardItem) {
        val context = this.context ?: return
        var intent: Intent? = null
        when (item.entityId) {
            Constants.ENTITY_SYMPTOM -> intent = Intent(getContext(), SymptomTypeListActivity::class.java)
            Constants.ENTITY_QUESTION -> intent = Intent(getContext(), QuestionCreateActivity::class.java)
            Constants.ENTITY_MEDICATION -> intent = Intent(getContext(), MedicationEditActivity::class.java)
            Constants.ENTITY_PROVIDER -> intent = Intent(getContext(), PersonEditActivity::class.java)
            Constants.ENTITY_APPOINTMENT -> intent = Intent(getContext(), AppointmentEditActivity::class.java)
            Constants.ENTITY_HEALTH_REPORT -> intent = Intent(getContext(), HealthReportConfigureActivity::class.java)
            else -> {
                Log.e("DashboardFragment", "Add operation not supported for this entity type: " + item.entityId)
            }
        }
        if (intent != null) {
            // Tags the intent with the "my health" navigation label before launching.
            intent.withNavStructure(getString(R.string.nav_myhealth))
            startActivity(intent)
        }
    }

    /**
     * Opens the list screen for a card; the holder calls it only when the card reported having
     * items.
     */
    private fun openListView(item: DashboardItem) {
        val context = this.context ?: return
        var intent: Intent? = null
        when (item.entityId) {
            Constants.ENTITY_SYMPTOM -> {
                // Counts rows in the symptoms table directly rather than using the cached list.
                // Any rows open the graph screen, and an empty table opens the plain log list.
                val hasSymptomsRecorded = DatabaseUtils.queryNumEntries(CancerNetApp.DBWrapper.db, "symptoms") > 0
                intent = if (hasSymptomsRecorded)
                    Intent(context, SymptomLogGraphActivity::class.java)
                else
                    Intent(context, SymptomLogListActivity::class.java)
            }
            Constants.ENTITY_QUESTION -> intent = Intent(context, QuestionListActivity::class.java)
            Constants.ENTITY_MEDICATION -> intent = Intent(context, MedicationListActivity::class.java)
            Constants.ENTITY_PROVIDER -> intent = Intent(context, PersonListActivity::class.java)
            Constants.ENTITY_APPOINTMENT -> intent = Intent(context, AppointmentListActivity::class.java)
            Constants.ENTITY_HEALTH_REPORT -> intent = Intent(context, HealthReportListActivity::class.java)
            else -> { }
        }
        if (intent != null) {
            intent.withNavStructure(getString(R.string.nav_myhealth))
            startActivity(intent)
        }
    }

    /**
     * Reached only from the medication card's bottom link.
     */
    private fun openMedicationLog() {
        val intent = Intent(context, MedicationLogListActivity::class.java)
        startActivity(intent.withNavStructure(getString(R.string.nav_myhealth)))
    }

    private inner class DashboardAdapter : RecyclerView.Adapter<DashboardViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dashboard_card, parent, false)
            return DashboardViewHolder(view)
        }

        override fun onBindViewHolder(holder: DashboardViewHolder, position: Int) {
            holder.bind(items[position])
        }

        /**
         * Uses the card's entity constant as its item id.
         */
        override fun getItemId(position: Int) = items[position].entityId.toLong()

        override fun getItemCount() = items.size
    }

    /**
     * Formats a symptom line as the SHORT date and time in the device's default locale, then " - "
     * and the symptom name. If formatting throws, the error is logged and an empty string is
     * returned.
     */
    private fun formatSymptomLog(symptom: String, dateTime: Date): String {
        var s = ""
        try {
            s = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(dateTime) + " - "
            s += symptom
        } catch (e: Exception) {
            Log.e("DashboardFragment", "Failed to format symptom log entry: " + e.message)
        }
        return s
    }

    /**
     * Formats a FULL date with a SHORT time, then appends ", " and the provider only when the
     * provider is non-null and not blank; a provider of "  " adds nothing. Any exception is logged
     * and yields an empty string.
     */
    private fun formatAppointment(datetime: Date, provider: String?): String {
        var s = ""
        try {
            s = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT).format(datetime)
            if (!provider.isNullOrBlank()) {
                s += ", " + provider
            }
        } catch (e: Exception) {
            Log.e("DashboardFragment", "Failed to format appointment: " + e.message)
        }
        return s
    }

    /**
     * Holds one card's views. item and hasItems are reset on every bind and read by the click
     * listeners at click time.
     */
    private inner class DashboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val add: ImageView = itemView.findViewById(R.id.add)
        private val photo: ImageView = itemView.findViewById(R.id.photo)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val empty: TextView = itemView.findViewById(R.id.empty)
        private val item1: TextView = itemView.findViewById(R.id.item1)
        private val item2: TextView = itemView.findViewById(R.id.item2)
        private val item3: TextView = itemView.findViewById(R.id.item3)
        private val viewAll: TextView = itemView.findViewById(R.id.viewAll)
        private val bottomLink: TextView = itemView.findViewById(R.id.bottomLink)
        private lateinit var item: DashboardItem
        /**
         * Decides what a tap on the card body does: open the list when true, open the create
         * screen when false.
         */
        private var hasItems = false

        fun bind(newItem: DashboardItem) {
            item = newItem
            val context = this@DashboardFragment.context ?: return

            // Holders are recycled between cards, so every optional view is hidden first and each
            // branch shows only what it fills.
            hide(empty)
            hide(item1)
            hide(item2)
            hide(item3)
            hide(viewAll)
            hide(bottomLink)
            show(add)

            when (item.entityId) {
                Constants.ENTITY_SYMPTOM -> {
                    title.setText(R.string.symptoms)
                    Picasso.get().load(R.drawable.header_symptoms).into(photo)

                    if (symptoms.isEmpty()) {
                        show(empty)
                        empty.text = getString(R.string.symptoms_empty)
                        hasItems = false
                    } else {
                        show(viewAll)
                        hasItems = true
                        // count is the next slot number (1 to 3). With five symptoms, slots 1–3
                        // are filled, and after the third entry ++count reaches 4 and the loop
                        // breaks.
                        var count = 1
                        for (symptom: Symptom in symptoms) {
                            when (count) {
                                1 -> {
                                    show(item1)
                                    item1.text = formatSymptomLog(symptom.symptom, symptom.dateAndTime)
                                }
                                2 -> {
                                    show(item2)
                                    item2.text = formatSymptomLog(symptom.symptom, symptom.dateAndTime)
                                }
                                3 -> {
                                    show(item3)
                                    item3.text = formatSymptomLog(symptom.symptom, symptom.dateAndTime)
                                }
                            }
                            if (++count > 3) {
                                break
                            }
                        }
                    }
                }
                Constants.ENTITY_QUESTION -> {
                    title.setText(R.string.questions)
                    Picasso.get().load(R.drawable.header_questions).into(photo)

                    // Questions are read fresh on every bind; docid is at index 0, and index 5
                    // becomes lastModified, or null when missing or not numeric.
                    val queryResults = CancerNetApp.DBWrapper.getQueryResults("select docid, * from question")
                    val questions = mutableListOf<Question>()
                    queryResults.forEach {
                        questions += Question(
                                it[0]!!.toInt(),
                                it[1]!!,
                                it[2],
                                it[3],
                                it[4],
                                it[5]?.toLongOrNull()
                        )
                    }
                    // Most recently modified first, with ties ordered by question text; Kotlin's
                    // null-aware comparison places null lastModified values last in descending
                    // order.
                    val sortedQuestions = questions.sortedWith(compareByDescending<Question> { it.lastModified }.thenBy { it.question })

                    if (sortedQuestions.isEmpty()) {
                        show(empty)
                        empty.text = getString(R.string.questions_empty)
                        hasItems = false
                    } else {
                        show(viewAll)
                        hasItems = true
                        // Unanswered questions fill the slots before answered ones. With one
                        // unanswered and four answered, slot 1 gets the unanswered question and
                        // slots 2–3 get the first two answered.
                        val unanswered = sortedQuestions.filter { q -> !q.isAnswered }
                        val answered = sortedQuestions.filter { q -> q.isAnswered }

                        var count = 1
                        for (question in unanswered) {
                            when (count) {
                                1 -> {
                                    show(item1)
                                    item1.text = question.question
                                }
                                2 -> {
                                    show(item2)
                                    item2.text = question.question
                                }
                                3 -> {
                                    show(item3)
                                    item3.text = question.question
                                }
                            }
                            if (++count > 3) {
                                break
                            }
                        }
                        // count carries over from the loop above. If unanswered questions already
                        // filled all three slots, count is 4 and the first answered entry matches
                        // no slot and breaks out.
                        for (question in answered) {
                            when (count) {
                                1 -> {
                                    show(item1)
                                    item1.text = question.question
                                }
                                2 -> {
                                    show(item2)
                                    item2.text = question.question
                                }
                                3 -> {
                                    show(item3)
                                    item3.text = question.question
                                }
                            }
                            if (++count > 3) {
                                break
                            }
                        }
                    }
                }
                Constants.ENTITY_MEDICATION -> {
                    title.setText(R.string.medications)
                    Picasso.get().load(R.drawable.header_medications).into(photo)
                    // Only the medication card shows this link; the reset at the top of bind hides
                    // it for the other cards.
                    showText(bottomLink, getString(R.string.medication_log_dashboard_link))
                    bottomLink.setOnClickListener {
                        openMedicationLog()
                    }

                    // Medications sorted by start, latest first.
                    val medications = DataHelper.getMedications().sortedByDescending { it.started }
                    if (medications.isEmpty()) {
                        show(empty)
                        empty.text = getString(R.string.medications_empty)
                        hasItems = false
                    } else {
                        show(viewAll)
                        hasItems = true
                        // This loop has no break: count keeps growing past 3 and the when ignores
                        // later entries, so only the first three are shown while the whole list is
                        // still walked.
                        var count = 1
                        for (medication in medications) {
                            when (count) {
                                1 -> {
                                    show(item1)
                                    item1.text = medication.toString()
                                }
                                2 -> {
                                    show(item2)
                                    item2.text = medication.toString()
                                }
                                3 -> {
                                    show(item3)
                                    item3.text = medication.toString()
                                }
                            }
                            count++
                        }
                    }
                }
                Constants.ENTITY_PROVIDER -> {
                    title.setText(R.string.providers_title)
                    Picasso.get().load(R.drawable.header_providers).into(photo)

                    // Ordered by last name, then first name, then role.
                    val providers = DataHelper.getProviders().sortedWith(compareBy(Provider::lastname, Provider::firstname, Provider::role))
                    if (providers.isEmpty()) {
                        show(empty)
                        empty.text = getString(R.string.providers_empty)
                        hasItems = false
                    } else {
                        show(viewAll)
                        hasItems = true
                        var count = 1
                        for (provider in providers) {
                            when (count) {
                                1 -> {
                                    show(item1)
                                    item1.text = provider.toString()
                                }
                                2 -> {
                                    show(item2)
                                    item2.text = provider.toString()
                                }
                                3 -> {
                                    show(item3)
                                    item3.text = provider.toString()
                                }
                            }
                            count++
                        }
                    }
                }
                Constants.ENTITY_APPOINTMENT -> {
                    title.setText(R.string.appointments_title)
                    Picasso.get().load(R.drawable.header_appointments).into(photo)

                    // Only upcoming appointments are listed. Past ones affect only hasItems: with
                    // none upcoming but some past, the empty text shows, yet tapping the card
                    // opens the list rather than the create screen.
                    val upcoming = DataHelper.getUpcomingAppointments()
                    val past = DataHelper.getPastAppointments()
                    if (upcoming.isEmpty()) {
                        show(empty)
                        empty.text = getString(R.string.appointments_empty)
                        hasItems = past.isNotEmpty()
                    } else {
                        show(viewAll)
                        hasItems = true
                        var count = 1
                        for (appt in upcoming) {
                            when (count) {
                                1 -> {
                                    show(item1)
                                    item1.text = formatAppointment(appt.datetime, appt.personName)
                                }
                                2 -> {
                                    show(item2)
                                    item2.text = formatAppointment(appt.datetime, appt.personName)
                                }
                                3 -> {
                                    show(item3)
                                    item3.text = formatAppointment(appt.datetime, appt.personName)
                                }
                            }
                            count++
                        }
                    }
                }
                Constants.ENTITY_HEALTH_REPORT -> {
                    title.setText(R.string.health_report_title)
                    Picasso.get().load(R.drawable.header_healthreport).into(photo)

                    val reports = DataHelper.getHealthReports()
                    if (reports.isEmpty()) {
                        // Unlike the other cards, the empty view here gets its text through
                        // showText rather than show plus a direct text assignment.
                        showText(empty, getString(R.string.health_report_card_text))
                        hasItems = false
                    } else {
                        show(viewAll)
                        hasItems = true
                        var count = 1
                        for (report in reports) {
                            when (count) {
                                1 -> {
                                    show(item1)
                                    item1.text = report.name
                                }
                                2 -> {
                                    show(item2)
                                    item2.text = report.name
                                }
                                3 -> {
                                    show(item3)
                                    item3.text = report.name
                                }
                            }
                            count++
                        }
                    }
                }
            }

            // The listeners read the item property when clicked, so they follow whatever card this
            // holder was last bound to.
            itemView.setOnClickListener {
                if (hasItems) {
                    openListView(item)
                } else {
                    addItem(item)
                }
            }
            // The add icon always opens the create screen, whatever hasItems is.
            add.setOnClickListener { addItem(item) }
        }
    }

    /**
     * Keeps the menu and sets the lock icon immediately, since this may run after onResume has
     * already called updateMenu with no menu.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dashboard, menu)
        this.menu = menu
        updateMenu()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Shows a closed lock when the "lockSet" flag in the "lock_data" preferences is true, and an
     * open lock otherwise. It does nothing until a menu exists or while the fragment is detached.
     */
    private fun updateMenu() {
        val menu = this.menu ?: return
        val context = this.context ?: return

        val settings = CancerNetApp.instance.getSharedPreferences("lock_data", Context.MODE_PRIVATE)
        if (settings.getBoolean("lockSet", false))
            menu.findItem(R.id.lock).setIcon(R.drawable.ic_action_lock_closed)
        else
            menu.findItem(R.id.lock).setIcon(R.drawable.ic_action_lock_open)
    }

    /**
     * The lock item opens the change-passcode screen when a passcode is already set and the
     * set-passcode screen when not, returning true to mark the tap handled. Other items go to the
     * default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.lock) {
            val settings = CancerNetApp.instance.getSharedPreferences("lock_data", Context.MODE_PRIVATE)
            if (settings.getBoolean("lockSet", false)) {
                startActivity(Intent(context, PasscodeModifyActivity::class.java)
                        .withNavStructure(getString(R.string.nav_myhealth)))
            } else {
                startActivity(Intent(context, PasscodeSetActivity::class.java)
                        .withNavStructure(getString(R.string.nav_myhealth)))
            }
            return true
        } else  {
            return super.onOptionsItemSelected(item)
        }
    }
}
