/*
 * Edits an existing Provider record or creates a new one. onCreate picks the mode from the
 * "personId" extra. If a positive id resolves through DataHelper, the fields are filled and the
 * contacts button exports to the system contacts app. Otherwise the form starts empty, and the
 * button imports through ContactSearchActivity, whose result fills the fields in onActivityResult.
 * The Save menu item writes through DataHelper.insertOrUpdateProvider and returns the saved id
 * with RESULT_OK.
 */
package com.zalratra.cancernet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions.dismissKeyboard
import com.zalratra.cancernet.util.Extensions.toast
import timber.log.Timber

/**
 * onActivityResult matches this code to pick out the result of the contact search.
 */
private const val REQUEST_CODE_CONTACT_IMPORT = 224

class PersonEditActivity : BaseActivity() {
	private var provider: Provider? = null
	/**
	 * Holds the extra's value even when no provider is found, so save still passes that id on to
	 * insertOrUpdateProvider.
	 */
	private var personId: Int? = null

	private lateinit var contactsButton: AppCompatButton
	private lateinit var title: EditText
	private lateinit var firstname: EditText
	private lateinit var lastname: EditText
	private lateinit var role: EditText
	private lateinit var phone: EditText
	private lateinit var email: EditText
	private lateinit var address: EditText
	private lateinit var notes: EditText

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.person_edit)
		setSupportActionBar(findViewById(R.id.toolbar))
		supportActionBar?.let {
			it.setHomeButtonEnabled(true)
			it.setDisplayHomeAsUpEnabled(true)
			it.setHomeAsUpIndicator(R.drawable.ic_action_close)
			it.setHomeActionContentDescription(android.R.string.cancel)
		}

		title = findViewById(R.id.title)
		firstname = findViewById(R.id.firstname)
		lastname = findViewById(R.id.lastname)
		role = findViewById(R.id.role)
		phone = findViewById(R.id.phone)
		email = findViewById(R.id.email)
		address = findViewById(R.id.address)
		notes = findViewById(R.id.notes)
		contactsButton = findViewById(R.id.contacts)

		phone.addTextChangedListener(PhoneNumberFormattingTextWatcher())

		if (intent.hasExtra("personId")) {
			personId = intent.getIntExtra("personId", 0)
			// Only ids above 0 are looked up. An id of 0 leaves provider null.
			if ((personId ?: 0) > 0) provider = DataHelper.getProvider(personId ?: 0)

			provider?.let { provider ->
				title.setText(provider.title)
				firstname.setText(provider.firstname)
				lastname.setText(provider.lastname)
				role.setText(provider.role)
				phone.setText(provider.phone)
				email.setText(provider.email)
				address.setText(provider.address)
				notes.setText(provider.notes)

				contactsButton.text = getString(R.string.person_export)
				contactsButton.setOnClickListener { exportToContacts() }

				supportActionBar?.let { it.title = this.getString(R.string.person_edit_activity_title) }
			}
		}

		// Runs both when there is no extra and when the id found no record, so the form opens for
		// a new person.
		if (provider == null) {
			firstname.requestFocus()
			contactsButton.text = getString(R.string.person_import)
			contactsButton.setOnClickListener { importFromContacts() }

			supportActionBar?.let { it.title = this.getString(R.string.person_add_activity_title) }
		}
	}

	private fun save() {
		// Needs at least one non-blank name. For example, a title of "Dr" with both names empty
		// shows a toast and saves nothing.
		if (firstname.text.isNullOrBlank() && lastname.text.isNullOrBlank()) {
			toast(getString(R.string.person_incomplete))
			return
		}

		// A stored id of 0 becomes null, so a new record is saved with a null id instead of 0.
		if (personId == 0) personId = null
		val savedId = DataHelper.insertOrUpdateProvider(
				personId,
				title.text?.toString(),
				firstname.text?.toString(),
				lastname.text?.toString(),
				role.text?.toString(),
				phone.text?.toString(),
				email.text?.toString(),
				address.text?.toString(),
				notes.text?.toString())

		dismissKeyboard(this, firstname)

		// Returns the saved id under "personId", the same key this screen reads as its input.
		setResult(Activity.RESULT_OK, Intent().putExtra("personId", savedId))
		finish()
	}

    private fun exportToContacts() {
        if (provider == null) {
            Timber.e("Person is null")
            return
        }

        try {
            val contactsIntent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            with(contactsIntent) {
                type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
                // Joins title, first name and last name with spaces and trims only the ends. For
                // example, an empty title with "Ann" and "Lee" gives "Ann Lee".
                putExtra(ContactsContract.Intents.Insert.NAME, "${provider?.title} ${provider?.firstname} ${provider?.lastname}".trim())
                putExtra(ContactsContract.Intents.Insert.JOB_TITLE, provider?.role)

                val num = provider?.phone
				// A null or blank number is passed on unchanged. Any other number is formatted
				// with US conventions.
				putExtra(ContactsContract.Intents.Insert.PHONE, if (num.isNullOrBlank()) num else PhoneNumberUtils.formatNumber(num, "US"))

				putExtra(ContactsContract.Intents.Insert.EMAIL, provider?.email)
                putExtra(ContactsContract.Intents.Insert.POSTAL, provider?.address)
                putExtra(ContactsContract.Intents.Insert.NOTES, provider?.notes)
            }

            startActivity(contactsIntent)
        } catch (ex: Exception) {
            toast(getString(R.string.error_missing_feature))
        }
    }

	private fun importFromContacts() {
		startActivityForResult(Intent(this, ContactSearchActivity::class.java), REQUEST_CODE_CONTACT_IMPORT)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Applies only a successful result that carries data. Role and email are not among the
		// extras read, so they keep their current text.
		if (requestCode == REQUEST_CODE_CONTACT_IMPORT && resultCode == Activity.RESULT_OK && data != null) {
			title.setText(data.getStringExtra("Prefix"))
			firstname.setText(data.getStringExtra("FirstName"))
			lastname.setText(data.getStringExtra("LastName"))
			phone.setText(data.getStringExtra("Phone"))
			address.setText(data.getStringExtra("Address"))
			notes.setText(data.getStringExtra("Notes"))
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		super.onCreateOptionsMenu(menu)
		menuInflater.inflate(R.menu.save, menu)
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.save -> save()
			// The close icon dismisses the keyboard and finishes without saving or setting a
			// result.
			android.R.id.home -> {
				dismissKeyboard(this, firstname)
				finish()
			}
			else -> return super.onOptionsItemSelected(item)
		}

		return true
	}
}
