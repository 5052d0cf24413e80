/*
 * Shows the user's appointments as a list filtered to upcoming or past ones, and offers a
 * multiselect mode for deleting or emailing several at once. Choosing a filter in the spinner
 * reloads the list. onResume also reloads it, so changes made in the edit screen appear on return.
 * listItems backs the adapter, and checkedItems records which appointment ids are selected while
 * actionMode is non-null. The manage button starts the action mode; its callback shows the
 * select-all/none row and the delete/email menu, and clears the selection when the mode ends.
 * Tapping a row opens the editor outside the mode and toggles its selection inside it.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.Appointment
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions

import java.text.DateFormat

import timber.log.Timber

class AppointmentListActivity: BaseActivity() {

    private lateinit var empty: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var spinner: Spinner
    private lateinit var selectContainer: LinearLayout
    private lateinit var selectAll: AppCompatButton
    private lateinit var selectNone: AppCompatButton
    private lateinit var manage: AppCompatButton

    /**
     * Non-null exactly while multiselect mode is active: onCreateActionMode sets it and
     * onDestroyActionMode clears it. Row binding, row taps, checkAll and checkNone all read it to
     * decide how to behave.
     */
    private var actionMode: ActionMode? = null
    /**
     * APPOINTMENTS_UPCOMING shows upcoming appointments, APPOINTMENTS_PAST shows past ones.
     */
    private var filter = Constants.APPOINTMENTS_UPCOMING

    private val listAdapter = AppointmentsAdapter()
    /**
     * Backing list for the adapter; loadAppointments refills it in place, so the adapter always
     * reads this same list.
     */
    private val listItems = ArrayList<Appointment>()
    /**
     * Keyed by appointment id rather than by row position, so selections survive reloads and
     * reordering. A missing key and a false value both mean unchecked.
     */
    private var checkedItems = HashMap<Int, Boolean>()
    /**
     * Medium-length date with short time, in the device's default locale; used both for the row
     * text and the verbose log.
     */
    private val dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)

    private lateinit var spinnerAdapter: ArrayAdapter<String>
    private var spinnerItems = ArrayList<String>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appointment_list)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = listAdapter

        // the spinner is used for the upcoming/past filter
        spinner = findViewById(R.id.spinner)
        spinnerItems.add(getString(R.string.appointments_upcoming))
        spinnerItems.add(getString(R.string.appointments_past))
        spinnerAdapter = ArrayAdapter(
                this, R.layout.filter_spinner_item, spinnerItems)
        spinnerAdapter.setDropDownViewResource(
                R.layout.filter_spinner_item)
        spinner.adapter = spinnerAdapter

        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(arg0: AdapterView<*>) { }
            override fun onItemSelected(arg0: AdapterView<*>, view: View?, position: Int, id: Long) {
                try {
                    // Indexes spinnerItems by the reported position, which lines up because the
                    // adapter was built from this same list.
                    val selected = spinnerItems[position]
                    // The filter comes from the label text, not the position; an unrecognised
                    // label falls back to upcoming.
                    filter = when (selected) {
                        getString(R.string.appointments_upcoming) -> Constants.APPOINTMENTS_UPCOMING
                        getString(R.string.appointments_past) -> Constants.APPOINTMENTS_PAST
                        else -> Constants.APPOINTMENTS_UPCOMING
                    }
                    loadAppointments()
                } catch (e: Exception) {
                    Timber.e("Failed to update selection: " + e.message)
                }
            }
        }



        selectContainer = findViewById(R.id.selectContainer)

        selectAll = findViewById(R.id.selectAll)
        selectAll.setOnClickListener {
            checkAll()
        }

        selectNone = findViewById(R.id.selectNone)
        selectNone.setOnClickListener {
            checkNone()
        }

        manage = findViewById(R.id.manage)
        manage.setOnClickListener {
            // startSupportActionMode calls onCreateActionMode, which stores the mode in actionMode
            // as well. The invalidate then runs onPrepareActionMode, which fills in the delete and
            // email items.
            actionMode = startSupportActionMode(ActionModeCallback())
            actionMode?.invalidate()
        }

        empty = findViewById(R.id.empty)
    }


    /**
     * Runs on first display and again after returning from AppointmentEditActivity, so added or
     * edited appointments show up.
     */
    override fun onResume() {
        super.onResume()
        loadAppointments()
    }


    /**
     * Clears and then refills the list for the current filter; a filter value matching neither
     * constant leaves the list empty. The whole data set is redrawn.
     */
    private fun loadAppointments() {
        listItems.clear()

        when (filter) {
            Constants.APPOINTMENTS_UPCOMING -> listItems.addAll(DataHelper.getUpcomingAppointments())
            Constants.APPOINTMENTS_PAST -> listItems.addAll(DataHelper.getPastAppointments())
        }

        listAdapter.notifyDataSetChanged()
    }


    /**
     * No appointmentId extra is passed, so the editor is opened without an existing appointment.
     */
    private fun addItem() {
        val intent = Extensions.withNavStructure(
            Intent(this, AppointmentEditActivity::class.java),
            getString(R.string.appointments_title),
            getString(R.string.nav_myhealth)
        )
        startActivity(intent)
    }


    private fun selectItem(item: Appointment) {
        // if we are not in multiselect mode, this is a view/edit operation, so...
        if (actionMode == null) {
            val intent = Extensions.withNavStructure(
                Intent(this, AppointmentEditActivity::class.java)
                    .putExtra("appointmentId", item.id),
                getString(R.string.appointments_title),
                getString(R.string.nav_myhealth)
            )
            startActivity(intent)
        } else {
            // if we are in multiselect mode, we are just selecting stuff
            try {
                // Toggles the entry: an absent or false value becomes true, and true becomes
                // false. For example, id 7 absent becomes true, and a second tap sets it to false
                // while keeping the key.
                checkedItems[item.id] = !checkedItems.containsKey(item.id) || checkedItems[item.id] != true
                listAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                Timber.e("Exception caught while trying to toggle item's checked state: " + e.message)
            }
        }
    }


    /**
     * Does nothing outside multiselect mode. Otherwise it replaces the selection with every
     * appointment currently listed, so three listed rows give three true entries.
     */
    private fun checkAll() {
        if (actionMode != null) {
            checkedItems.clear()
            checkedItems.putAll(listItems.map { it.id to true })
            listAdapter.notifyDataSetChanged()
        }
    }

    private fun checkNone() {
        if (actionMode != null) {
            checkedItems.clear()
            listAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Only prompts when at least one id is marked true; otherwise a toast reports that nothing is
     * selected.
     */
    private fun deleteSelectedItems() {
        if (checkedItems.containsValue(true)) {
            val dialog = YesNoDialogFragment.newInstance(this)

            val args = Bundle()
            args.putInt("iconId", 0)
            args.putString("title", getString(R.string.delete))
            args.putString("message", getString(R.string.delete_entry_plural))
            args.putString("yesButtonText", getString(R.string.delete))
            args.putString("noButtonText", getString(android.R.string.cancel))
            dialog.arguments = args

            dialog.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                override fun onPositiveActionSelected() {
                    try {
                        // Finds the dialog by the tag it is shown with below, so both tags must
                        // stay identical.
                        val frag = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                        if (frag is YesNoDialogFragment) {
                            frag.dismiss()
                        }
                    } catch (ex: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }

                    // The ids must be collected before actionMode.finish, because finishing runs
                    // onDestroyActionMode, which clears checkedItems.
                    val ids = checkedItems.filterValues { it }.keys.toList()
                    DataHelper.deleteAppointments(ids)
                    // Ending the mode restores the manage button and hides the checkboxes. The
                    // reload that follows drops the deleted rows from the list.
                    actionMode?.finish()
                    loadAppointments()
                }

                override fun onNegativeActionSelected() {
                    try {
                        val frag = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                        if (frag is YesNoDialogFragment) {
                            frag.dismiss()
                        }
                    } catch (ex: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                }
            })

            dialog.show(supportFragmentManager, "YesNoDialogFragment")

        } else {
            Extensions.toast(this, getString(R.string.nothing_selected))
        }
    }


    private fun emailSelectedItems() {
        if (checkedItems.containsValue(true)) {
            // Only selected ids that are also in the current list are emailed, sorted by
            // appointment time, earliest first. If none of them match, nothing happens.
            val ids = checkedItems.filterValues { it }.keys.toList()
            val allItems = listItems.filter { ids.contains(it.id) }
            val items = allItems.sortedBy { it.datetime }
            if (items.isNotEmpty()) {
                var body = StringBuilder()
                for (item in items) {
                    // Each appointment appends its text to the builder it is given and returns a
                    // builder, which is passed on to the next appointment.
                    body = item.appendShareableContent(this, body)
                }

                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps and
                // leaves the recipient empty. If no app can handle it, startActivity throws, and a
                // toast reports the missing feature.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:")
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appointments_from_app))
                emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString())

                try {
                    startActivity(emailIntent)
                } catch (e: Exception) {
                    Timber.e("Failed to open email compose intent: " + e.message)
                    Extensions.toast(this, getString(R.string.error_missing_feature))
                }
            }

        } else {
            Extensions.toast(this, getString(R.string.nothing_selected))
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.add, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up button simply finishes this activity; it does not build a parent task stack.
            android.R.id.home -> {
                finish()
                true
            }

            R.id.add -> {
                addItem()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }



    // list management vars and items

    private inner class ActionModeCallback : ActionMode.Callback {

        /**
         * Setting actionMode here, and not only from startSupportActionMode's return value, means
         * binding already sees the mode during the redraw below, so the checkboxes appear.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            actionMode = mode
            Extensions.show(selectContainer)
            Extensions.hide(manage)
            listAdapter.notifyDataSetChanged()
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The menu is cleared before inflating, so repeated invalidate calls do not add the
            // delete and email items twice.
            menu.clear()
            menuInflater.inflate(R.menu.delete_and_email, menu)
            return true
        }


        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.delete -> {
                    deleteSelectedItems()
                    true
                }

                R.id.email -> {
                    emailSelectedItems()
                    true
                }

                else -> {
                    // Returning false leaves other action items unhandled.
                    false
                }
            }
        }


        /**
         * Runs however the mode ends, whether by the close button, back, or finish after a delete.
         * It empties the selection, so the next mode starts with nothing checked.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            checkedItems.clear()
            Extensions.hide(selectContainer)
            Extensions.show(manage)
            listAdapter.notifyDataSetChanged()
        }
    }


    private inner class AppointmentsAdapter : RecyclerView.Adapter<AppointmentViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppointmentViewHolder {
            val context = parent.context
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.list_item_appointment, parent, false)
            return AppointmentViewHolder(view)
        }

        override fun onBindViewHolder(holder: AppointmentViewHolder, position: Int) {
            holder.bind(listItems[position])
        }

        /**
         * Returns the appointment id as the row id.
         */
        override fun getItemId(position: Int): Long {
            return listItems[position].id.toLong()
        }

        override fun getItemCount(): Int {
            return listItems.size
        }
    }


    /**
     * Holders are reused for different appointments. The click listener is attached once in init
     * and reads the item field, which bind replaces, so a tap always acts on the currently bound
     * appointment.
     */
    private inner class AppointmentViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val check = itemView.findViewById<CheckBox>(R.id.check)
        private val dateAndTime = itemView.findViewById<TextView>(R.id.dateAndTime)
        private val providerName = itemView.findViewById<TextView>(R.id.providerName)
        private val phone = itemView.findViewById<TextView>(R.id.phone)
        private val phoneIcon = itemView.findViewById<ImageView>(R.id.phoneIcon)
        private val address = itemView.findViewById<TextView>(R.id.address)
        private val addressIcon = itemView.findViewById<ImageView>(R.id.addressIcon)
        private val notes = itemView.findViewById<TextView>(R.id.notes)


        /**
         * Assigned in bind before the row can be shown, so the click listener never reads it
         * uninitialised.
         */
        private lateinit var item: Appointment

        init {
            itemView.setOnClickListener { selectItem(item) }
        }

        fun bind(newItem: Appointment) {
            item = newItem

            // Load and display this item's details.
            Timber.v("Item id ${item.id}: ${dateFormat.format(item.datetime)}")

            // datetime (always non-null)
            Extensions.showText(dateAndTime, dateFormat.format(item.datetime))

            // name (may be null)
            Extensions.showText(providerName, item.personName)


            // phone (may be null)
            Extensions.showText(phone, item.phone)
            // The icon's visibility copies whatever visibility showText left on the phone text
            // view, so icon and number appear together.
            Extensions.showIf(phoneIcon, phone.visibility == View.VISIBLE)
            // Listeners are only attached when a phone number exists, and they capture that number
            // for the dialer.
            item.phone?.let {
                phone.setOnClickListener { _ -> openPhoneDialer(it) }
                phoneIcon.setOnClickListener { _ -> openPhoneDialer(it) }
            }

            // address (may be null)
            Extensions.showText(address, item.address)
            // Same pairing as the phone row: the address icon follows the address text view's
            // visibility.
            Extensions.showIf(addressIcon, address.visibility == View.VISIBLE)
            item.address?.let {
                address.setOnClickListener { _ -> openAddressViewer(it) }
                addressIcon.setOnClickListener { _ -> openAddressViewer(it) }
            }

            // notes (may be null)
            Extensions.showText(notes, item.notes)


            // If we are in multiselect mode, show the "check",
            // checked if the item is selected.
            if (actionMode != null) {
                // An id missing from the map counts as unchecked, the same as an explicit false.
                check.isChecked = checkedItems.containsKey(item.id) && checkedItems[item.id] == true
                Extensions.show(check)
            } else {
                Extensions.hide(check)
                // Outside the mode the box is hidden and also unchecked, so a reused row holds no
                // leftover checked state.
                if (check.isChecked) {
                    check.isChecked = false
                }
            }
        }
    }
}
