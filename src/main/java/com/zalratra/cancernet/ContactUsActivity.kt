/*
 * Shows the contact phone number and email address from string resources and turns the three cards
 * into actions. The phone and email cards pass the same resource strings to openPhoneDialer and
 * openEmailComposer, and the address book card hands the details to the device's contacts app.
 */
package com.zalratra.cancernet

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import com.zalratra.cancernet.databinding.ContactUsBinding
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.Extensions.toast

class ContactUsActivity : BaseActivity() {

    private lateinit var binding: ContactUsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ContactUsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        // The activity title is set after the toolbar is installed as the support action bar, so
        // the bar shows it.
        title = getString(R.string.info_contact_us)

        binding.phoneLink.text = getString(R.string.contact_us_phone)
        binding.emailLink.text = getString(R.string.contact_us_email)

        binding.phoneCard.setOnClickListener { openPhoneDialer(getString(R.string.contact_us_phone)) }
        binding.emailCard.setOnClickListener { openEmailComposer(getString(R.string.contact_us_email)) }
        binding.addressBookCard.setOnClickListener { exportToContacts() }
    }

    private fun exportToContacts() {
        try {
            // ACTION_INSERT_OR_EDIT with the contact item type lets the user add to an existing
            // contact or create a new one, prefilled with the app name, phone, email and postal
            // address resources.
            val contactsIntent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            with(contactsIntent) {
                type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
                putExtra(ContactsContract.Intents.Insert.NAME, getString(R.string.app_name))
                putExtra(ContactsContract.Intents.Insert.PHONE, getString(R.string.contact_us_phone))
                putExtra(ContactsContract.Intents.Insert.EMAIL, getString(R.string.contact_us_email))
                putExtra(ContactsContract.Intents.Insert.POSTAL, getString(R.string.contact_us_address))
            }

            startActivity(contactsIntent)
        } catch (ex: Exception) {
            toast(getString(R.string.error_missing_feature))
        }
    }
}
