/*
 * Robolectric tests drive the provider screens end to end and check what DataHelper has stored
 * after each step. Every test starts from Host.install in setUp. The first test adds a provider
 * through the edit form and lists it beside a second provider inserted directly. It then checks
 * sorting, the row's dial, mail and map intents, editing, contact export and multi-select
 * deletion. The second test checks that contact import is gated by READ_CONTACTS and how the
 * import fills the form. The third checks that renaming or deleting a provider rewrites the person
 * text kept on linked medications, questions and appointments.
 */
package com.zalratra.cancernet

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.view.View
import android.widget.ListView
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.util.DataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ProviderTest {

    @Before
    fun setUp() {
        Host.install()
    }

    /**
     * Reads every adapter item as a Provider and returns the last names in display order, so one
     * assertion can check the whole visible ordering.
     */
    private fun names(list: ListView) = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Provider).lastname }

    /**
     * Gives the adapter position of a last name, or -1 if it is absent. Positions are looked up
     * again after each re-sort or delete rather than kept.
     */
    private fun row(list: ListView, lastname: String): Int = names(list).indexOf(lastname)

    @Test
    fun providerIsAddedSortedCalledEditedExportedAndDeleted() {
        // The providers card opens a blank edit form. Because no provider exists yet, its contacts
        // button offers import rather than export.
        val add = card(startMain(), R.id.providers, PersonEditActivity::class.java).get()
        assertEquals(app.getString(R.string.person_import), text(add, R.id.contacts))
        // Saving an empty form must be refused with the incomplete toast, and the activity must
        // stay open.
        menu(add, R.id.save)
        assertEquals(app.getString(R.string.person_incomplete), ShadowToast.getTextOfLatestToast())
        type(add, R.id.title, "Dr")
        type(add, R.id.firstname, "Asha")
        type(add, R.id.lastname, "Patel")
        type(add, R.id.role, "Oncologist")
        type(add, R.id.phone, "5551234567")
        type(add, R.id.email, "asha@clinic.example")
        type(add, R.id.address, "1 Main St")
        // With every field filled, save finishes the activity and writes exactly one provider;
        // single() would throw on zero or two rows.
        menu(add, R.id.save)
        assertTrue(add.isFinishing)
        val patel = DataHelper.getProviders().single()
        // The phone is left out of this list and is checked through the dial intent below.
        assertEquals(listOf("Dr", "Asha", "Patel", "Oncologist", "asha@clinic.example", "1 Main St"),
            listOf(patel.title, patel.firstname, patel.lastname, patel.role, patel.email, patel.address))
        // The second provider has only a name and role, which gives the sort and hidden-icon
        // checks a row without a phone.
        DataHelper.insertOrUpdateProvider(null, null, "Bo", "Adams", "Surgeon", null, null, null, null)

        val list = card(startMain(), R.id.providers, PersonListActivity::class.java)
        val listView = view<ListView>(list.get(), R.id.listView)
        // Initially Adams precedes Patel. The second spinner choice, once the looper has run, puts
        // Patel first for these two rows.
        assertEquals(listOf("Adams", "Patel"), names(listView))
        select(view(list.get(), R.id.spinner), 1)
        idle()
        assertEquals(listOf("Patel", "Adams"), names(listView))

        // getView builds a fresh row outside any layout pass, so its click listeners can be fired
        // directly.
        val rowView = listView.adapter.getView(row(listView, "Patel"), null, listView)
        assertEquals("Dr Asha Patel", rowView.findViewById<android.widget.TextView>(R.id.name).text.toString())
        rowView.findViewById<View>(R.id.phone).performClick()
        val dial = shadowOf(list.get()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Only the digits of the dial target are compared, so any formatting added to the phone
        // number doesn't matter.
        assertEquals("5551234567", dial.data!!.schemeSpecificPart.filter { it.isDigit() })
        rowView.findViewById<View>(R.id.email).performClick()
        assertEquals("mailto:asha@clinic.example", shadowOf(list.get()).nextStartedActivity.dataString)
        rowView.findViewById<View>(R.id.addressIcon).performClick()
        // The address is encoded into the map query, with spaces becoming plus signs.
        assertEquals("https://maps.google.com/maps?q=1+Main+St", shadowOf(list.get()).nextStartedActivity.dataString)
        // Adams has no phone, so that row's phone icon must be GONE.
        assertEquals(View.GONE, listView.adapter.getView(row(listView, "Adams"), null, listView).findViewById<View>(R.id.phoneIcon).visibility)

        // A row tap opens the edit form for that provider, and for an existing provider the
        // contacts button switches to export.
        listView.performItemClick(null, row(listView, "Patel"), 0)
        val edit = follow(list.get(), PersonEditActivity::class.java)
        assertEquals("Asha", text(edit, R.id.firstname))
        assertEquals(app.getString(R.string.person_export), text(edit, R.id.contacts))
        click(edit, R.id.contacts)
        val export = shadowOf(edit).nextStartedActivity
        // Export uses the contacts insert-or-edit intent, with title, first name and last name
        // joined into the contact's display name.
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, export.action)
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, export.type)
        assertEquals("Dr Asha Patel", export.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("Oncologist", export.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE))
        assertEquals("1 Main St", export.getStringExtra(ContactsContract.Intents.Insert.POSTAL))
        type(edit, R.id.role, "Radiation oncologist")
        menu(edit, R.id.save)
        // Saving an edit updates the row with the same id, so the provider count stays at two.
        assertEquals("Radiation oncologist", DataHelper.getProvider(patel.id)!!.role)
        assertEquals(2L, DataHelper.getProviderCount())

        // The list is paused and resumed, as after returning from the edit screen, before deletion
        // is tried.
        list.pause().resume()
        // The delete button puts the list in selection mode, where a row tap selects instead of
        // opening the editor. The delete action then needs confirmation.
        click(list.get(), R.id.delete)
        listView.performItemClick(null, row(listView, "Adams"), 0)
        idle()
        actionItem(list.get(), R.id.delete)
        confirm(list.get())
        // After confirmation, both the store and the displayed adapter hold only Patel.
        assertEquals(listOf("Patel"), DataHelper.getProviders().map { it.lastname })
        assertEquals(listOf("Patel"), names(listView))
    }

    @Test
    fun importFromContactsNeedsPermissionAndFillsTheFormFromTheContact() {
        // Role is typed before the import so the test can show that the import leaves it
        // untouched.
        val add = card(startMain(), R.id.providers, PersonEditActivity::class.java).get()
        type(add, R.id.role, "Nurse")
        click(add, R.id.contacts)
        val search = follow(add, ContactSearchActivity::class.java)
        type(search, R.id.searchText, "Lee")
        click(search, R.id.searchButton)
        // Searching without READ_CONTACTS requests exactly that permission. Denying it finishes
        // the search screen, and its returned result leaves the first name blank.
        val request = shadowOf(search).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(search.isFinishing)
        returnResult(search, add)
        assertEquals("", text(add, R.id.firstname))

        // With the permission the search runs against the phone's contacts (none under Robolectric).
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Once the permission is granted, searching requests nothing and the search screen stays
        // open.
        click(add, R.id.contacts)
        val granted = following(add, ContactSearchActivity::class.java).get()
        click(granted, R.id.searchButton)
        assertNull(shadowOf(granted).lastRequestedPermission)
        assertFalse(granted.isFinishing)

        // The contact screen's answer fills the form; role and email are left as they were.
        val contact = Intent().putExtra("Prefix", "Dr").putExtra("FirstName", "Min").putExtra("LastName", "Lee")
            .putExtra("Phone", "555 0100").putExtra("Email", "min@x.example").putExtra("Address", "2 Oak Rd").putExtra("Notes", "Clinic B")
        // The contact extras are delivered as the result of the request that started the granted
        // search screen. Prefix lands in the title field and Notes in the notes field.
        shadowOf(add).receiveResult(granted.intent, Activity.RESULT_OK, contact)
        // Field ids and expected texts are paired by position in the two lists.
        assertEquals(listOf("Dr", "Min", "Lee", "2 Oak Rd", "Clinic B", "Nurse", ""),
            listOf(R.id.title, R.id.firstname, R.id.lastname, R.id.address, R.id.notes, R.id.role, R.id.email).map { text(add, it) })
        menu(add, R.id.save)
        // The saved provider's toString joins title, first name and last name, the same text
        // linked records keep as their person.
        assertEquals("Dr Min Lee", DataHelper.getProviders().single().toString())
    }

    @Test
    fun renamingOrDeletingAProviderFollowsThroughToLinkedRecords() {
        // This test works on DataHelper alone and opens no screens.
        val id = DataHelper.insertOrUpdateProvider(null, "Dr", "Asha", "Patel", null, null, null, null, null)!!
        val medication = DataHelper.insertOrUpdateMedication(null, "Letrozole", null, null, null, "Dr Asha Patel", null, null, null, null)!!
        DataHelper.insertOrUpdateQuestion(null, "How long?", null, null, "Dr Asha Patel", null, null)
        // The appointment is set one day (86,400,000 ms) ahead so getUpcomingAppointments returns
        // it. It carries both the provider id and the name text.
        DataHelper.insertOrUpdateAppointment(null, Date(System.currentTimeMillis() + 86_400_000), id, "Dr Asha Patel", null, null, null)
        // Updating an existing id returns null rather than an id. Changing the title must rewrite
        // every linked record whose person text matched the old full name.
        assertNull(DataHelper.insertOrUpdateProvider(id, "Prof", "Asha", "Patel", null, null, null, null, null))

        assertEquals("Prof Asha Patel", DataHelper.getMedication(medication)!!.person)
        assertEquals("Prof Asha Patel", DataHelper.getQuestionsByStatus(0).single().person)
        assertEquals("Prof Asha Patel", DataHelper.getUpcomingAppointments().single().personName)
        assertEquals("Prof Asha Patel", DataHelper.getProvider(id).toString())

        // Deleting the provider sets the person text on the medication and the question to null
        // and brings the provider count back to zero.
        DataHelper.deleteProviders(listOf(id))
        assertNull(DataHelper.getProvider(id))
        assertNull(DataHelper.getMedication(medication)!!.person)
        assertNull(DataHelper.getQuestionsByStatus(0).single().person)
        assertEquals(0L, DataHelper.getProviderCount())
    }
}
