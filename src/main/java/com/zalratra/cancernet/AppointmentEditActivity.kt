/*
 * Runs a screen that creates or edits one appointment. onCreate connects the views, loads an
 * existing appointment when the intent carries a positive "appointmentId", and fills in the
 * fields. The date field opens a date picker and then a time picker, which set the shared
 * dateAndTime. The provider field starts PersonPickerActivity with request code 25, and
 * onActivityResult applies the chosen provider. The Save menu item writes the fields through
 * DataHelper.insertOrUpdateAppointment and finishes, while the export button sends the same fields
 * to a calendar app; both refuse to run while dateAndTime is null.
 */
package com.zalratra.cancernet

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.telephony.PhoneNumberFormattingTextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.zalratra.cancernet.dialog.DatePickerDialogFragment
import com.zalratra.cancernet.dialog.TimePickerDialogFragment
import com.zalratra.cancernet.model.Appointment
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.model.Constants
import com.zalratra.cancernet.model.Provider
import com.zalratra.cancernet.util.DataHelper
import com.zalratra.cancernet.util.Extensions
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

class AppointmentEditActivity : BaseActivity() {

    /**
     * Formats with a full date and a short time in the default locale, and is used for both loaded
     * and picked values so the field always looks the same.
     */
    private val dateFormat = DateFormat.getDateTimeInstance(
        DateFormat.FULL,
        DateFormat.SHORT
    )

    /**
     * Stays null when the intent has no id; save turns a zero id into null before writing.
     */
    private var appointmentId: Int? = null
    private var appointment: Appointment? = null
    private var provider: Provider? = null
    /**
     * Holds the chosen moment; it is null until the user picks one or an appointment is loaded.
     */
    private var dateAndTime: Calendar? = null

    private lateinit var uiProvider: TextView
    private lateinit var uiDateAndTime: TextView
    private lateinit var uiAddress: EditText
    private lateinit var uiPhone: EditText
    private lateinit var uiNotes: EditText
    private lateinit var export: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.appointment_edit)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_close)
            setHomeActionContentDescription(android.R.string.cancel)
        }

        uiDateAndTime = findViewById(R.id.dateAndTime)
        uiDateAndTime.setOnClickListener {
            // The picker always starts at this moment plus one day, not at any value chosen
            // earlier.
            val cal = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, 1)
            }
            val datePicker = DatePickerDialogFragment.newInstance(this@AppointmentEditActivity, cal)
            // The time picker opens only after a date is picked, and its result replaces
            // dateAndTime.
            datePicker.setDatePickerDialogFragmentListener { selectedDate ->
                val timePicker = TimePickerDialogFragment.newInstance(this@AppointmentEditActivity, selectedDate)
                timePicker.setTimePickerDialogFragmentListener { calendar ->
                    dateAndTime = calendar
                    Extensions.showChooserText(uiDateAndTime, this@AppointmentEditActivity, dateFormat.format(calendar.time))
                }
                timePicker.show(supportFragmentManager, "TimePickerDialogFragment")
            }
            datePicker.show(supportFragmentManager, "DatePickerDialogFragment")
        }

        uiProvider = findViewById(R.id.provider)
        uiProvider.setOnClickListener { choosePerson() }

        uiAddress = findViewById(R.id.address)
        uiPhone = findViewById(R.id.phone)
        uiNotes = findViewById(R.id.notes)
        export = findViewById(R.id.export)

        uiPhone.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        export.setOnClickListener { exportToCalendar() }

        if (intent.hasExtra("appointmentId")) {
            appointmentId = intent.getIntExtra("appointmentId", 0)
            // Only a positive id loads a record; zero or a negative id leaves appointment null, so
            // the screen shows in add mode.
            if (appointmentId!! > 0) {
                appointment = DataHelper.getAppointment(appointmentId!!)
            }
        }
        appointment?.let {
            // The provider is looked up again here so that a later save writes its id and name;
            // with no personId, provider stays null.
            it.personId?.let { personId ->
                provider = DataHelper.getProvider(personId)
            }

            val formattedDate = dateFormat.format(it.datetime.time)
            // Copies the stored date into a new Calendar so later picker results replace
            // dateAndTime rather than changing the stored Date.
            dateAndTime = Calendar.getInstance().apply { time = it.datetime }

            Extensions.showChooserText(uiDateAndTime, this, formattedDate)
            Extensions.showChooserText(uiProvider, this, it.personName)
            uiAddress.setText(it.address)
            uiPhone.setText(it.phone)
            uiNotes.setText(it.notes)
            supportActionBar?.title = getString(R.string.appointments_edit_title)

        }

        // In add mode, null is passed so both chooser fields show their empty state.
        if (appointment == null) {
            Extensions.showChooserText(uiDateAndTime, this, null)
            Extensions.showChooserText(uiProvider, this, null)
            supportActionBar?.title = getString(R.string.appointments_add_title)
        }
    }

    private fun save() {
        // Refuses to save without a date and keeps the screen open.
        if (dateAndTime?.time == null) {
            Extensions.toast(this, getString(R.string.appointment_incomplete))
            return
        }
        dateAndTime?.time?.let { dateAndTime ->
            if (appointmentId != null && appointmentId == 0) {
                appointmentId = null
            }
            val id: Int? = appointmentId
            val providerId: Int? = provider?.id
            // The saved name comes from the provider's toString, not from the text shown in
            // uiProvider.
            val personName = provider?.toString()

            val phoneNumber: String? = uiPhone.text?.toString()
            val address: String? = uiAddress.text?.toString()
            val notes: String? = uiNotes.text?.toString()
            DataHelper.insertOrUpdateAppointment(
                id,
                dateAndTime,
                providerId,
                personName,
                phoneNumber,
                address,
                notes
            )
            // Hides the keyboard before the activity closes.
            Extensions.dismissKeyboard(this, uiAddress)
            finish()
        }
    }

    private fun choosePerson() {
        // Passes the title, section and area strings so the picker can show where it was opened
        // from.
        val intent = Extensions.withNavStructure(
            Intent(this, PersonPickerActivity::class.java),
            getString(R.string.appointments_edit_title),
            getString(R.string.appointments_title),
            getString(R.string.nav_myhealth)
        )
        // 25 is the request code of the person picker
        startActivityForResult(intent, 25)
    }

    private fun exportToCalendar() {
        try {
            if (dateAndTime?.time == null) {
                Extensions.toast(this, getString(R.string.appointment_incomplete))
                return
            }
            // Requests a new calendar event; each optional field becomes an extra only when it is
            // not blank.
            val intent = Intent().apply {
                action = Intent.ACTION_EDIT
                type = "vnd.android.cursor.item/event"

                if (!uiProvider.text.isNullOrBlank()) {
                    putExtra(CalendarContract.Events.TITLE, uiProvider.text.toString())
                }


                dateAndTime?.let {
                    // Works on a copy so that adding the hour below leaves dateAndTime unchanged.
                    val cal = Calendar.getInstance(Locale.getDefault()).apply {
                        time = it.time
                    }

                    putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.time.time)

                    // The end time is always one hour after the start; a 14:30 start gives a 15:30
                    // end.
                    cal.add(Calendar.HOUR, 1)
                    putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.time.time)
                }

                if (!uiAddress.text.isNullOrBlank()) {
                    putExtra(CalendarContract.Events.EVENT_LOCATION, uiAddress.text.toString())
                }
                if (!uiNotes.text.isNullOrBlank()) {
                    putExtra(CalendarContract.Events.DESCRIPTION, uiNotes.text.toString())
                }
            }
            // The chooser lets the user pick a calendar app; any exception here, including one
            // from starting the activity, shows the missing-feature toast instead.
            startActivity(Intent.createChooser(intent, getString(R.string.appointment_export)))
        } catch (e: Exception) {
            Extensions.toast(this, getString(R.string.error_missing_feature))
        }
    }

    /**
     * Handles only results from the person picker and does not call the superclass method.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 25 && data.hasExtra("personId")) {
                val personId = data.getIntExtra("personId", 0)
                // PICKER_CLEAR_SELECTION clears the provider
                provider = if (personId == Constants.PICKER_CLEAR_SELECTION) {
                    null
                } else {
                    // Reads the same extra again, so this uses the personId value checked above.
                    DataHelper.getProvider(data.getIntExtra("personId", 0))
                }

                Extensions.showChooserText(uiProvider, this, provider?.toString())

                // Address and phone are filled from the provider only when empty, so the user's
                // typing is not overwritten; after a clear, empty fields are given null.
                if (uiAddress.text.isNullOrBlank()) {
                    uiAddress.setText(provider?.address)
                }
                if (uiPhone.text.isNullOrBlank()) {
                    uiPhone.setText(provider?.phone)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Adds the Save action that calls save.
        menuInflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.save -> {
                save()
                true
            }
            // The close arrow leaves without saving any edits.
            android.R.id.home -> {
                Extensions.dismissKeyboard(this, uiAddress)
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

}
