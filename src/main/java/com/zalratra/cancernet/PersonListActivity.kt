/*
 * Shows the providers returned by DataHelper in a list, sorted by last name or by role as chosen
 * in a spinner, and lets the user edit one, add one, or select several and delete them. loadItems
 * refills the shared items list on resume, on a sort change and after a deletion, then tells
 * PersonAdapter to redraw. A row tap edits the provider unless an action mode is active, in which
 * case it toggles that provider's id in checkedItems. getView reads actionMode and checkedItems on
 * every call to decide whether check boxes show. The delete button starts the action mode; its
 * menu item asks for confirmation before the checked ids are removed.
 */
package com.zalratra.cancernet

import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.hide
import com.zalratra.cancernet.util.Extensions.show
import com.zalratra.cancernet.util.Extensions.showIf
import com.zalratra.cancernet.util.Extensions.showText
import com.zalratra.cancernet.util.Extensions.toast
import com.zalratra.cancernet.util.Extensions.withNavStructure

import timber.log.Timber

class PersonListActivity : BaseActivity() {

    /**
     * Order applied by loadItems; the spinner maps its label text to one of these values.
     */
    private enum class Sort {
        Name,
        Role
    }

    /**
     * Wraps the same items instance, so items must be changed in place and never reassigned, or
     * the adapter would keep showing the old list.
     */
    private var adapter: ArrayAdapter<Provider>? = null
    private lateinit var listView: ListView
    private val items = ArrayList<Provider>()

    private lateinit var spinner: Spinner
    private lateinit var spinnerAdapter: ArrayAdapter<String>
    /**
     * Label order here fixes the spinner positions used in onItemSelected.
     */
    private var spinnerItems = ArrayList<String>()

    private var sortBy = Sort.Name

    /**
     * Non-null only while selection mode runs. It is set in onCreateActionMode and cleared in
     * onDestroyActionMode, and selectItem, checkAll, checkNone and getView all branch on it.
     */
    private var actionMode: ActionMode? = null
    /**
     * Keyed by provider id. An entry can hold false after being toggled off, so readers test for a
     * true value rather than for the key alone.
     */
    private var checkedItems: HashMap<Int, Boolean> = HashMap()
    private lateinit var selectContainer: LinearLayout
    private lateinit var selectAll: AppCompatButton
    private lateinit var selectNone: AppCompatButton
    private lateinit var delete: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.person_list)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        listView = findViewById(R.id.listView)
        // The click position counts header views, so they are subtracted; with one header,
        // position 3 maps to items[2].
        listView.setOnItemClickListener { adapterView, view, i, l -> selectItem(items[i - listView.headerViewsCount]) }

        adapter = PersonAdapter(this, R.layout.list_item_person, items)
        listView.adapter = adapter

        spinner = findViewById(R.id.spinner)
        spinnerItems.add(getString(R.string.sort_by_name))
        spinnerItems.add(getString(R.string.sort_by_role))
        spinnerAdapter = ArrayAdapter(this, R.layout.filter_spinner_item, spinnerItems)
        spinnerAdapter.setDropDownViewResource(R.layout.filter_spinner_item)

        spinner.adapter = spinnerAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>, view: View?, position: Int, id: Long) {
                try {
                    // Matches on label text rather than position, and any unknown label falls back
                    // to sorting by name.
                    val item = spinnerItems[position]
                    when (item) {
                        getString(R.string.sort_by_name) -> {
                            sortBy = Sort.Name
                        }
                        getString(R.string.sort_by_role) -> {
                            sortBy = Sort.Role
                        }
                        else -> {
                            sortBy = Sort.Name
                        }
                    }
                    // Reloads so the new order is applied to a fresh copy of the data.
                    loadItems()
                } catch (e: Exception) {
                    Timber.e("Failed to update selection: " + e.message)
                }
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {}
        }

        selectContainer = findViewById(R.id.selectContainer)
        selectAll = findViewById(R.id.selectAll)
        selectAll.setOnClickListener { checkAll() }
        selectNone = findViewById(R.id.selectNone)
        selectNone.setOnClickListener { checkNone() }
        delete = findViewById(R.id.delete)
        delete.setOnClickListener {
            // Starting the mode runs ActionModeCallback.onCreateActionMode, and invalidate then
            // runs onPrepareActionMode, which inflates the delete menu.
            actionMode = startSupportActionMode(ActionModeCallback())
            actionMode?.invalidate()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes changes saved in PersonEditActivity appear when the user
        // returns.
        loadItems()
    }

    private fun loadItems() {
        items.clear()
        items.addAll(DataHelper.getProviders())

        when (sortBy) {
            // Lists of zero or one item skip sorting; sortBy is stable, so providers with equal
            // keys keep DataHelper's order.
            Sort.Name -> if (items.size > 1) {
                items.sortBy { it.lastname }
            }
            Sort.Role -> if (items.size > 1) {
                items.sortBy { it.role }
            }
        }

        adapter?.notifyDataSetChanged()
    }

    private fun selectItem(item: Provider) {
        // if action mode isn't active then edit item
        if (actionMode == null) {
            editItem(item)
        } else {
            // if action mode is active then toggle item
            try {
                // A missing or false entry becomes true and a true entry becomes false; for id 7,
                // the first tap stores true and the second stores false, keeping the key.
                checkedItems[item.id] = !(checkedItems.containsKey(item.id) && (checkedItems[item.id] == true))
                // Redraws so the row's check box shows the new state.
                adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                Timber.e("Exception caught while trying to toggle item's checked state: " + e.message)
            }
        }
    }

    private inner class PersonAdapter(context: Context, val resource: Int, items: ArrayList<Provider>) : ArrayAdapter<Provider>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // get the individual item
            val item = getItem(position)

            val view: View
            if (convertView == null) {
                // create new view
                val relativeLayout = RelativeLayout(context)
                // With attachToRoot true, inflate returns the new RelativeLayout wrapper, not the
                // row layout itself; that is why a recycled convertView can be cast to
                // RelativeLayout.
                view = layoutInflater.inflate(resource, relativeLayout, true)
            } else {
                view = convertView as RelativeLayout
            }

            // get the fields from the list item view
            val name = view.findViewById<TextView>(R.id.name)
            val role = view.findViewById<TextView>(R.id.role)

            val phoneIcon = view.findViewById<ImageView>(R.id.phoneIcon)
            val phone = view.findViewById<TextView>(R.id.phone)
            val emailIcon = view.findViewById<ImageView>(R.id.emailIcon)
            val email = view.findViewById<TextView>(R.id.email)
            val addressIcon = view.findViewById<ImageView>(R.id.addressIcon)
            val address = view.findViewById<TextView>(R.id.address)

            val notes = view.findViewById<TextView>(R.id.notes)
            val box = view.findViewById<CheckBox>(R.id.check)

            if (item != null) {
                // show values
                name.showText(("${item.title} ${item.firstname} ${item.lastname}").trim())
                role.showText(item.role)
                val phoneNumber = item.phone
                // Formats with US rules only for a non-blank number; null or blank is passed
                // through unchanged to showText.
                phone.showText(if (!phoneNumber.isNullOrBlank()) PhoneNumberUtils.formatNumber(phoneNumber, "US") else phoneNumber)
                // Relies on showText having already set the text view's visibility, so the icon
                // follows the text.
                phoneIcon.showIf(phone.visibility == View.VISIBLE)
                // The dialer is wired to the raw number, not the formatted text.
                item.phone?.let { pn ->
                    phone.setOnClickListener { openPhoneDialer(pn) }
                    phoneIcon.setOnClickListener { openPhoneDialer(pn) }
                }
                email.showText(item.email)
                emailIcon.showIf(email.visibility == View.VISIBLE)
                item.email?.let { e ->
                    email.setOnClickListener { openEmailComposer(e) }
                    emailIcon.setOnClickListener { openEmailComposer(e) }
                }
                address.showText(item.address)
                addressIcon.showIf(address.visibility == View.VISIBLE)
                item.address?.let { a ->
                    address.setOnClickListener { openAddressViewer(a) }
                    addressIcon.setOnClickListener { openAddressViewer(a) }
                }
                notes.showText(item.notes)

                // check boxes go on if action mode is active
                if (actionMode != null) {
                    // Checked only when the stored value is true; a false entry left by toggling
                    // shows as unchecked.
                    box.isChecked = checkedItems.containsKey(item.id) && checkedItems[item.id] == true
                    box.show()
                } else {
                    box.hide()
                    // Unchecks the hidden box so a recycled row does not come back pre-checked
                    // when selection mode starts again.
                    if (box.isChecked) {
                        box.isChecked = false
                    }
                }
            }

            return view
        }
    }

    /**
     * Does nothing outside selection mode; otherwise replaces the selection with every loaded
     * provider's id mapped to true.
     */
    private fun checkAll() {
        if (actionMode == null) {
            return
        }
        checkedItems.clear()
        checkedItems.putAll(items.map { it.id to true })
        adapter?.notifyDataSetChanged()
    }

    /**
     * Outside selection mode this returns at once; inside it, clearing the map unchecks every row
     * on the next redraw.
     */
    private fun checkNone() {
        if (actionMode == null) {
            return
        }
        checkedItems.clear()
        adapter?.notifyDataSetChanged()
    }

    private inner class ActionModeCallback() : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Records the mode so taps toggle selection, swaps the delete button for the select
            // buttons, and redraws so check boxes appear.
            actionMode = mode
            selectContainer.show()
            delete.hide()
            adapter?.notifyDataSetChanged()
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Clears first so repeated prepare calls do not stack duplicate menu items.
            menu.clear()
            menuInflater.inflate(R.menu.delete, menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.delete -> {
                    deleteSelectedItems()
                    return true
                }
                else -> return false
            }
        }

        /**
         * Ending the mode by any route drops the selection and restores the delete button; the
         * redraw hides every check box.
         */
        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            checkedItems.clear()
            selectContainer.hide()
            delete.show()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun addItem() {
        // Carries no "personId" extra, unlike editItem.
        startActivity(Intent(this, PersonEditActivity::class.java)
                .withNavStructure(getString(R.string.providers_title),
                        parentScreenName))
    }

    private fun editItem(provider: Provider) {
        // The "personId" extra carries the provider's id to PersonEditActivity.
        val intent = Intent(this, PersonEditActivity::class.java).putExtra("personId", provider.id)
        startActivity(intent.withNavStructure(
                getString(R.string.providers_title),
                parentScreenName,
                grandparentScreenName))
    }

    private fun deleteSelectedItems() {
        // let the user know if nothing was selected
        if (!checkedItems.containsValue(true)) {
            toast(getString(R.string.nothing_selected))
            return
        }

        // show Yes/Cancel dialog before making any deletions
        val fragment = YesNoDialogFragment.newInstance(this)
        val args = Bundle()
        // An icon id of 0 is passed to the dialog for its "iconId" argument.
        args.putInt("iconId", 0)
        args.putString("title", getString(R.string.delete))
        args.putString("message", getString(R.string.delete_providers))
        args.putString("yesButtonText", getString(R.string.delete))
        args.putString("noButtonText", getString(android.R.string.cancel))
        fragment.arguments = args
        fragment.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            override fun onPositiveActionSelected() {
                try {
                    // manually close the dialog
                    val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                    if (fragment is YesNoDialogFragment) {
                        fragment.dismiss()
                    }
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

                // get checked items to be deleted
                val ids = checkedItems.filter { it.value }.map { it.key }
                // delete items
                DataHelper.deleteProviders(ids)
                // finish action mode
                actionMode?.finish()
                // reload and re-sort the list
                loadItems()
            }

            override fun onNegativeActionSelected() {
                try {
                    // manually close the dialog
                    val fragment = supportFragmentManager.findFragmentByTag("YesNoDialogFragment")
                    if (fragment is YesNoDialogFragment) {
                        fragment.dismiss()
                    }
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })
        // This tag must match the one both listeners search for when dismissing the dialog.
        fragment.show(supportFragmentManager, "YesNoDialogFragment")
    }

    // region menu

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.add, menu)

        // Returning true makes the inflated add item appear in the action bar.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        when (id) {
        // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                // The Up button closes this screen rather than navigating to a parent activity.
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

    // endregion
}
