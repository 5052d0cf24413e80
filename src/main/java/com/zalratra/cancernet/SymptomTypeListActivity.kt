/*
 * Lists the stored symptom types, lets the user add a new one from a footer text field, and offers
 * a contextual action mode for deleting types that no logged symptom uses. populateList fills the
 * shared items list and the isInUse map, which both the click handler and SymptomTypeAdapter read.
 * checkedItems holds the delete selection and only matters while actionMode is non-null. Picking
 * or adding a type goes through selectItem, which either returns the name to the caller or opens
 * SymptomLogEditActivity and then finishes in onActivityResult.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import timber.log.Timber

/**
 * Activity for managing symptom types. Also allows the user to select one symptom type.
 * If the Intent extra isPickerMode is "true", the selected symptom type is returned to the caller, otherwise a symptom log is opened for it.
 */
class SymptomTypeListActivity : BaseActivity() {

    private lateinit var listView: ListView
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Backing list of the adapter; populateList keeps it free of blank names and duplicates and
     * sorts it case-insensitively.
     */
    private val items = arrayListOf<String>()
    /**
     * Non-null only while delete mode is active; ActionModeCallback sets it on creation and clears
     * it on destroy.
     */
    private var actionMode: ActionMode? = null
    /**
     * Keyed by type name; a missing key counts as unchecked, and the map is emptied whenever
     * action mode ends.
     */
    private var checkedItems: HashMap<String, Boolean> = hashMapOf()
    /**
     * Only true is ever stored, so callers treat the mere presence of a key as "in use".
     */
    private var isInUse: HashMap<String, Boolean> = hashMapOf()
    private var isPickerMode = false
    private lateinit var add: EditText
    private lateinit var submit: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.symptom_type_picker)

        isPickerMode = intent.getBooleanExtra("isPickerMode", false)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeActionContentDescription(android.R.string.cancel)
        }

        listView = findViewById(R.id.listView)
        // Positions count the header, so with one header and three items, positions 1 to 3 map to
        // items[0] to items[2], while position 0 (header) and position 4 (footer) are ignored.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (position < items.size + listView.headerViewsCount) {
                if (position >= listView.headerViewsCount) {
                    val itemValue: String = items[position - listView.headerViewsCount]

                    if (actionMode == null) {
                        selectItem(itemValue)
                    } else {
                        // User can't select an item that's in use.
                        try {
                            // A type used by logged symptoms cannot be checked, which matches the
                            // adapter hiding its checkbox.
                            if (isInUse.containsKey(itemValue) && isInUse[itemValue]!!) {
                                return@setOnItemClickListener
                            }

                            // An absent entry counts as false, so the first tap stores true and
                            // the next stores false.
                            checkedItems[itemValue] = (checkedItems.containsKey(itemValue) && checkedItems[itemValue]!!).not()
                            // Invalidating reruns onPrepareActionMode, and notifying the adapter
                            // redraws the checkboxes.
                            actionMode!!.invalidate()
                            adapter.notifyDataSetChanged()
                        } catch (e: Exception) {
                            Timber.e("Exception caught while trying to toggle item's checked state: " + e.message)
                        }
                    }
                }
            }
        }

        // Inflated without a parent, because addHeaderView and addFooterView attach them below.
        val listHeaderView = LayoutInflater.from(this).inflate(R.layout.symptom_type_picker_header, null)
        val listFooterView = LayoutInflater.from(this).inflate(R.layout.symptom_type_picker_footer, null)

        add = listFooterView.findViewById(R.id.add)
        // Done, or an Enter key-down, is consumed even when the text is blank, so nothing is
        // added; any other action returns false so default handling still runs.
        add.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                if (v.text.isBlank().not()) {
                    Extensions.dismissKeyboard(this, v)
                    addSymptomType(v.text.toString())
                    true
                } else {
                    true
                }
            } else {
                false
            }
        }
        add.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // submit is assigned further down, but this only runs on later text changes, so it
                // is set by then.
                Extensions.showIf(submit, s.isNullOrBlank().not())
            }
        })

        submit = listFooterView.findViewById(R.id.submit)
        submit.setOnClickListener {
            Extensions.dismissKeyboard(this, add)
            addSymptomType(add.text.toString())
        }

        // Older Android versions require header and footer views to be added before the adapter is
        // set.
        listView.addHeaderView(listHeaderView)
        listView.addFooterView(listFooterView)

        adapter = SymptomTypeAdapter(this, R.layout.list_item_checkable, items)
        listView.adapter = adapter

        populateList()
    }

    /**
     * Reloads everything from the database; checkedItems is not cleared here, because ending
     * action mode already does that.
     */
    private fun populateList() {
        items.clear()
        isInUse.clear()

        // Only the first column of each row is used; it may be null, and such values are filtered
        // below.
        val allSymptomTypes = CancerNetApp.getDBWrapper().getQueryResults("select symptomtype from symptomtypes", null).map { it[0] }
        val symptomsInUse = CancerNetApp.getDBWrapper().getQueryResults("select distinct symptom from symptoms").map { it[0] }

        allSymptomTypes.forEach { currentItem ->
            if (currentItem.isNullOrBlank().not() && items.contains(currentItem).not()) {
                items.add(currentItem!!)
            }
        }

        items.forEach { currentItem ->
            if (symptomsInUse.contains(currentItem)) {
                isInUse[currentItem] = true
            }
        }

        // Ignores case, so "apple", "Banana" and "cough" sort in that order.
        items.sortWith { o1, o2 -> o1.compareTo(o2, true) }
        adapter.notifyDataSetChanged()
    }

    private fun selectItem(symptomType: String) {
        if (isPickerMode) {
            // In picker mode the chosen name goes back to the caller and no log screen opens.
            setResult(Activity.RESULT_OK, Intent().putExtra("symptomName", symptomType))
            finish()
        } else {
            // This request code is matched in onActivityResult.
            startActivityForResult(Extensions.withNavStructure(Intent(this, SymptomLogEditActivity::class.java).putExtra("symptomName", symptomType), getString(R.string.symptoms), getString(R.string.nav_myhealth)), Constants.ADD_SYMPTOMS)
        }
    }

    /**
     * Every returned result finishes this activity; only ADD_SYMPTOMS with a positive id sets
     * RESULT_OK, otherwise the result stays whatever was set before.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Constants.ADD_SYMPTOMS) {
            if (data != null) {
                // The default of 0 means a missing extra is treated as no saved symptom.
                val symptomId = data.getIntExtra("symptomId", 0)

                if (symptomId > 0) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("symptomId", symptomId))
                }
            }
        }

        finish()
    }

    /**
     * The name is trimmed before it is stored and selected, so "  Nausea " is saved and returned
     * as "Nausea".
     */
    private fun addSymptomType(symptom: String) {
        if (symptom.isBlank()) {
            Timber.w("Invalid symptom specified.")
        } else {
            DataHelper.insertSymptomType(symptom.trim())
            selectItem(symptom.trim())
        }
    }

    /**
     * Bound to the edit menu item, it toggles delete mode on and off.
     */
    private fun manageList() {
        if (actionMode != null) {
            actionMode!!.finish()
        } else {
            // onCreateActionMode also assigns actionMode during this call.
            actionMode = startSupportActionMode(ActionModeCallback())
            actionMode?.invalidate()
        }
    }

    private fun deleteSelectedItems() {
        // The dialog is shown only if at least one entry is true.
        if (!checkedItems.containsValue(true)) {
            Extensions.toast(this, getString(R.string.nothing_selected))
            return
        }

        val yesNoDialogFragment = YesNoDialogFragment.newInstance(this)
        val bundle = Bundle()
        bundle.putInt("iconId", 0)
        bundle.putString("title", getString(R.string.delete))
        bundle.putString("message", getString(R.string.delete_symptoms))
        bundle.putString("yesButtonText", getString(R.string.delete))
        bundle.putString("noButtonText", getString(android.R.string.cancel))
        yesNoDialogFragment.arguments = bundle
        yesNoDialogFragment.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
            override fun onPositiveActionSelected() {
                // The dialog is found again through the tag used in show below.
                try {
                    (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }

                // Only names whose value is true are passed for deletion.
                DataHelper.deleteSymptomTypes(checkedItems.filterValues { it == true }.keys.toCollection(ArrayList<String>()))

                // Finishing action mode first clears checkedItems through onDestroyActionMode, so
                // the reloaded list starts with no selection.
                actionMode?.finish()
                populateList()
            }

            override fun onNegativeActionSelected() {
                try {
                    (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                } catch (e: Exception) {
                    Timber.w("Could not close dialog fragment")
                }
            }
        })
        // This tag must match the findFragmentByTag lookups in both listener methods.
        yesNoDialogFragment.show(supportFragmentManager, "YesNoDialogFragment")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.edit -> manageList()
            android.R.id.home -> {
                // In picker mode, Up explicitly reports a cancelled pick to the caller.
                if (isPickerMode) {
                    setResult(Activity.RESULT_CANCELED)
                }
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    private inner class SymptomTypeAdapter(context: Context, val resource: Int, items: ArrayList<String>) : ArrayAdapter<String>(context, resource, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A null item yields an empty layout rather than a labelled row.
            val currentItem = getItem(position) ?: return LinearLayout(context)
            val itemView: LinearLayout

            // A new row wraps the inflated layout in a LinearLayout, and recycled rows are cast
            // back, which holds because this method returns only LinearLayouts.
            if (convertView == null) {
                itemView = LinearLayout(context)
                this@SymptomTypeListActivity.layoutInflater.inflate(resource, itemView, true)
            } else {
                itemView = convertView as LinearLayout
            }

            val label: TextView = itemView.findViewById(R.id.label)
            val check: CheckBox = itemView.findViewById(R.id.check)

            label.text = currentItem

            // A row has three states: in delete mode an unused type shows its checkbox with the
            // stored state; a used type gets an invisible, unchecked box that still takes up
            // space; outside delete mode the box is hidden and unchecked. Resetting matters
            // because recycled rows keep their old checked state.
            if (actionMode != null) {
                if (isInUse.containsKey(currentItem).not()) {
                    check.isChecked = checkedItems.containsKey(currentItem) && checkedItems[currentItem]!!
                    Extensions.show(check)
                } else {
                    if (check.isChecked) {
                        check.isChecked = false
                    }
                    Extensions.makeInvisible(check)
                }
            } else {
                Extensions.hide(check)

                if (check.isChecked) {
                    check.isChecked = false
                }
            }

            itemView.tag = currentItem
            return itemView
        }
    }

    private inner class ActionModeCallback : ActionMode.Callback {

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // This is set here as well as by the return value of startSupportActionMode, so the
            // adapter sees delete mode as soon as it redraws.
            actionMode = mode
            adapter.notifyDataSetChanged()
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The menu is cleared before inflating so that repeated invalidation never adds a
            // second delete item.
            menu.clear()
            menuInflater.inflate(R.menu.delete, menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.delete -> {
                    deleteSelectedItems()
                    true
                }
                else -> false
            }
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Clearing the selection here means the next delete mode starts with nothing checked,
            // and the redraw hides every checkbox.
            actionMode = null
            checkedItems.clear()
            adapter.notifyDataSetChanged()
        }
    }
}
