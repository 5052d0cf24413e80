/*
 * Lets the user search the device's contacts by display name and hands the chosen contact's
 * details back to the calling activity as result extras. A search first checks the READ_CONTACTS
 * permission; if it is missing, the permission is requested and onRequestPermissionsResult either
 * reruns the search or closes the screen. With permission, the list loader queries contacts whose
 * name contains the typed text, and its cursor is swapped into the list adapter. Tapping a row
 * restarts a second loader on that contact's entity rows. onLoadFinished sorts those rows by MIME
 * type into name, phone, email, address and notes, then sets the result and finishes. Both loaders
 * share this one callback object and are told apart by their ids.
 */
package com.zalratra.cancernet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.util.Extensions
import timber.log.Timber

/**
 * Loader ids that onCreateLoader and onLoadFinished switch on to choose the query and the handling
 * of its cursor.
 */
private val LOADER_CONTACT_LIST = 100

private val LOADER_CONTACT_DETAILS = 200

/**
 * Column positions in the list cursor; they match the order of displayNameColumns in
 * onCreateLoader (_ID first, LOOKUP_KEY second), so the two must change together.
 */
private val CONTACT_ID_INDEX = 0

private val LOOKUP_KEY_INDEX = 1

class ContactSearchActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor> {
    private lateinit var searchButton: ImageButton
    private lateinit var searchText: EditText
    private lateinit var listView: ListView
    /**
     * Created with no cursor; it only shows rows once onLoadFinished swaps in the list loader's
     * cursor. CursorAdapter needs an _id column, which the list projection includes.
     */
    private lateinit var cursorAdapter: SimpleCursorAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.contact_search)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_action_close)

            it.setHomeActionContentDescription(android.R.string.cancel)
        }

        searchText = findViewById(R.id.searchText)
        searchButton = findViewById(R.id.searchButton)
        listView = findViewById(R.id.listView)

        searchButton.setOnClickListener {
            doSearch()
        }

        // Tint the search button with the primary colour.
        ViewCompat.setBackgroundTintList(
            searchButton,
            ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary))
        )

        // The list has no header views, so the click position indexes the adapter's cursor
        // directly. A contact id plus lookup key gives a lookup URI; if that URI is null, openItem
        // does nothing.
        listView.setOnItemClickListener { parent, _, position, _ ->
            (parent.adapter as? CursorAdapter)?.let {
                val cursor = it.cursor ?: return@setOnItemClickListener
                cursor.moveToPosition(position)
                val uri = ContactsContract.Contacts.getLookupUri(
                    cursor.getLong(CONTACT_ID_INDEX),
                    cursor.getString(LOOKUP_KEY_INDEX))
                openItem(uri?.toString())
            }
        }

        // The mapped column name equals the Contacts.DISPLAY_NAME column projected by the list
        // query, since both constants name the same display_name column. Flags of 0 turn off
        // automatic requery; the loader supplies fresh cursors instead.
        cursorAdapter = SimpleCursorAdapter(
            this, R.layout.list_item_simple, null,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME),
            intArrayOf(R.id.text),
            0)

        listView.adapter = cursorAdapter
    }

    private fun doSearch() {
        // Check if permission has been granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The request code must match the branch in onRequestPermissionsResult, which reruns the
            // search once access is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), Constants.PERMISSION_READ_CONTACTS)
        } else {
            // restartLoader, not initLoader, so each search discards the previous loader and runs
            // with the new term. An empty box gives the pattern "%%", which matches every contact.
            searchText.text?.toString()?.let { search ->
                LoaderManager.getInstance(this).restartLoader(LOADER_CONTACT_LIST, Bundle().apply {
                    putString("searchTerm", search)
                }, this)
            }
        }
    }

    /**
     * restartLoader makes a second tap on another contact load that contact rather than redeliver
     * the first one's cached cursor.
     */
    private fun openItem(contactUri: String?) {
        contactUri?.let { uri ->
            LoaderManager.getInstance(this).restartLoader(LOADER_CONTACT_DETAILS, Bundle().apply {
                putString("lookupUri", uri)
            }, this)
        }
    }

    /**
     * Always returns a loader. If building either query throws, or the details request has no args
     * or URI, control falls through to the unfiltered Contacts query at the end.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        if (id == LOADER_CONTACT_LIST) {
            try {
                // The term is passed as a bound argument wrapped in % wildcards, so typing "ann"
                // matches any name containing "ann", such as "Joanna", and quotes in the text
                // cannot break the selection.
                val searchTerm = args?.getString("searchTerm") ?: ""
                val displayNameColumns = arrayOf(
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.DISPLAY_NAME
                )
                return CursorLoader(
                    this,
                    ContactsContract.Contacts.CONTENT_URI,
                    displayNameColumns,
                    "${ContactsContract.Contacts.DISPLAY_NAME} LIKE ?",
                    arrayOf("%$searchTerm%"),
                    "${ContactsContract.Contacts.DISPLAY_NAME} ASC")
            } catch (ex: Exception) {
                Timber.e("Failed to load data from contacts provider: " + ex.message)
                Extensions.toast(this, getString(R.string.error_contact_import_failed))
            }
        } else if (id == LOADER_CONTACT_DETAILS && args != null) {
            try {
                // Appending the entity directory to a contact's lookup URI yields one row for each
                // data item (name, phone, email and so on) of each raw contact joined into that
                // contact.
                val lookupUri = args.getString("lookupUri")?.let { Uri.parse(it) }?.let { Uri.withAppendedPath(it, ContactsContract.Contacts.Entity.CONTENT_DIRECTORY) }
                lookupUri?.let {
                    // The order here fixes the indexes read in onLoadFinished: 1 is the MIME type,
                    // 2 is DATA1, 3 is DATA2, 4 is DATA3 and 5 is DATA4.
                    val contactDetailsColumns = arrayOf(
                        ContactsContract.Contacts.Entity.RAW_CONTACT_ID,
                        ContactsContract.Contacts.Entity.MIMETYPE,
                        ContactsContract.Contacts.Entity.DATA1,
                        ContactsContract.Contacts.Entity.DATA2,
                        ContactsContract.Contacts.Entity.DATA3,
                        ContactsContract.Contacts.Entity.DATA4
                    )
                    return CursorLoader(this,
                        lookupUri,
                        contactDetailsColumns,
                        null,
                        null,
                        "${ContactsContract.Contacts.Entity.RAW_CONTACT_ID} ASC")
                }
            } catch (ex: Exception) {
                Timber.e("Failed to load data from contacts provider: " + ex.message)
                Extensions.toast(this, getString(R.string.error_contact_import_failed))
            }
        }

        return CursorLoader(
            this,
            ContactsContract.Contacts.CONTENT_URI,
            null, // Everything
            null, // Match all
            null, // Match all
            null) // Default Sort
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        when (loader.id) {
            LOADER_CONTACT_LIST -> {
                // swapCursor, unlike changeCursor, does not close the old cursor, which remains
                // owned by the loader.
                cursorAdapter.swapCursor(data)
            }
            LOADER_CONTACT_DETAILS -> {
                if (data != null) {
                    Timber.d("Available column names: " + data.columnNames.contentToString())
                    try {
                        var prefix: String? = null
                        var givenName: String? = null
                        var familyName: String? = null
                        var phone: String? = null
                        var email: String? = null
                        var notes: String? = null
                        var address: String? = null

                        // Each matching row overwrites the previous value, so if a contact has
                        // several phones or emails, the last one in raw-contact order is returned.
                        while (data.moveToNext()) {
                            Timber.v("Field type: " + data.getString(1))
                            when (data.getString(1)) {
                                // For Note, Phone, Email and StructuredPostal rows, DATA1 holds
                                // the note text, number, email address and formatted address
                                // respectively.
                                ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE -> if (!data.isNull(2)) { notes = data.getString(2) }
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE -> if (!data.isNull(2)) { phone = data.getString(2) }
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE -> if (!data.isNull(2)) { email = data.getString(2) }
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                                    // For StructuredName rows, DATA2 is the given name, DATA3 the
                                    // family name, DATA4 the prefix and DATA1 the full display
                                    // name. The explicit fields are used only when both given and
                                    // family names are present.
                                    if (!data.isNull(3) && !data.isNull(4)) {
                                        // Explicitly defined name fields
                                        if (!data.isNull(5)) prefix = data.getString(5)
                                        givenName = data.getString(3)
                                        familyName = data.getString(4)
                                    } else if (!data.isNull(2)) {
                                        // Attempt to parse a name at least.
                                        val givenAndFamilyName = data.getString(2).split(" ")
                                        // A space split of the display name is used as a fallback.
                                        // "Ann Lee" gives Ann and Lee. "Dr Ann Lee" gives prefix
                                        // Dr, given Ann and family Lee. "Ann Marie Lee" gives Ann
                                        // and Marie. A single word sets nothing.
                                        if (givenAndFamilyName.size == 2) {
                                            givenName = givenAndFamilyName[0]
                                            familyName = givenAndFamilyName[1]
                                        } else if (givenAndFamilyName.size > 2) {
                                            if (givenAndFamilyName[0].equals("Dr", ignoreCase = true) ||
                                                    givenAndFamilyName[0].equals("Dr.", ignoreCase = true)) {
                                                prefix = givenAndFamilyName[0]
                                                givenName = givenAndFamilyName[1]
                                                familyName = givenAndFamilyName[2]
                                            } else {
                                                // 3 or more parts, just take the first two
                                                givenName = givenAndFamilyName[0]
                                                familyName = givenAndFamilyName[1]
                                            }
                                        }
                                    }
                                }
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE -> if (!data.isNull(2)) { address = data.getString(2) }
                            }
                        }

                        // Every extra is put even when null, so the caller reads a missing field
                        // as null under these keys.
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("Prefix", prefix)
                            putExtra("FirstName", givenName)
                            putExtra("LastName", familyName)
                            putExtra("Phone", phone)
                            putExtra("Email", email)
                            putExtra("Address", address)
                            putExtra("Notes", notes)
                        })

                        finish()
                    } catch (ex: Exception) {
                        Timber.e("Exception caught while attempting to read contact details from cursor: " + ex.message)
                        Extensions.toast(this, getString(R.string.error_contact_import_failed))
                    } finally {
                        data.close()
                    }
                } else {
                    Timber.e("Cursor was null")
                    Extensions.toast(this, getString(R.string.error_contact_import_failed))
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's reference before the loader releases its cursor, so the list never
        // reads a closed cursor.
        cursorAdapter.swapCursor(null)
    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on [.requestPermissions].
     *
     *
     * **Note:** It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     *
     *
     * @param requestCode  The request code passed in [.requestPermissions].
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     * which is either.PERMISSION_GRANTED or.PERMISSION_DENIED. Never null.
     * @see .requestPermissions
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An interrupted request arrives with an empty grantResults, which takes the else branch
        // and closes the screen the same way as a denial. A grant reruns doSearch, which now
        // passes the permission check.
        when (requestCode) {
            Constants.PERMISSION_READ_CONTACTS -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doSearch()
                } else {
                    // No point continuing to load the contact details.
                    Timber.e("User declined permission to read contacts, closing activity")
                    finish()
                }
            }
        }
    }
}
