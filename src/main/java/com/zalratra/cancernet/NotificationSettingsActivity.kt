/*
 * Lets the user switch push notifications on or off and choose the content categories and
 * languages they want. It keeps the choices in the private "notification_settings" preference file
 * and sends them to Pushwoosh as tags. onCreate loads the stored values into the switches, then
 * masterToggle greys out every sub-switch while the master switch is off. Saving writes the
 * preferences, sends the tags, registers or unregisters, and closes. Back or home compares the
 * switches with the stored values through dataHasChanged and asks before discarding. The keys and
 * defaults must match across onCreate, save and dataHasChanged, or an untouched screen would count
 * as changed.
 */
package com.zalratra.cancernet

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zalratra.cancernet.dialog.YesNoDialogFragment
import com.zalratra.cancernet.dialog.YesNoDialogFragmentListener
import com.zalratra.cancernet.model.BaseActivity
import com.zalratra.cancernet.util.Tools
import com.pushwoosh.Pushwoosh
import com.pushwoosh.tags.TagsBundle
import java.util.Locale
import timber.log.Timber

class NotificationSettingsActivity : BaseActivity() {
    private lateinit var swMaster: Switch
    private lateinit var swTypeArticles: Switch
    private lateinit var swTypeYoutube: Switch
    private lateinit var swTypePodcasts: Switch
    private lateinit var swTypeAnnouncements: Switch
    private lateinit var swLanguageEnglish: Switch
    private lateinit var swLanguageSpanish: Switch
    private lateinit var helpType: TextView
    private lateinit var helpLanguage: TextView
    /**
     * Set once in onCreate and used as the default for both language switches; it stays false if
     * the locale lookup throws, so English then becomes the default.
     */
    private var isSpanishLocale = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.notification_settings)

        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close)
            actionBar.setHomeActionContentDescription(android.R.string.cancel)
        }

        swMaster = findViewById(R.id.notificationSwMaster)
        swTypeArticles = findViewById(R.id.notificationSwTypeArticles)
        swTypeYoutube = findViewById(R.id.notificationSwTypeYoutube)
        swTypePodcasts = findViewById(R.id.notificationSwTypePodcasts)
        swTypeAnnouncements = findViewById(R.id.notificationSwTypeAnnouncements)
        swLanguageEnglish = findViewById(R.id.notificationSwLangEnglish)
        swLanguageSpanish = findViewById(R.id.notificationSwLangSpanish)
        helpType = findViewById(R.id.helpType)
        helpLanguage = findViewById(R.id.helpLanguage)

        try {
            val userLocale = Tools.getLocale(this)
            // Only the language code is compared, so any Spanish region, such as es-MX or es-ES,
            // counts as Spanish.
            isSpanishLocale = userLocale.language == Locale("es").language
        } catch (e:Exception) {
            Timber.e("Failed to determine device locale language, defaulting to English")
        }

        // The listener is attached before the stored values are restored, so restoring the master
        // switch runs masterToggle whenever its stored value differs from the layout's initial
        // state.
        swMaster.setOnCheckedChangeListener { _, isChecked -> masterToggle(isChecked) }

        val settings = getSharedPreferences("notification_settings", Context.MODE_PRIVATE)
        swMaster.isChecked = settings.getBoolean("notification_global_enable", true)
        swTypeArticles.isChecked = settings.getBoolean("Articles", true)
        swTypeYoutube.isChecked = settings.getBoolean("YouTube", true)
        swTypePodcasts.isChecked = settings.getBoolean("Podcasts", true)
        swTypeAnnouncements.isChecked = settings.getBoolean("Announcements", true)
        // The language defaults apply only when nothing is stored: on a Spanish device, English
        // starts off and Spanish starts on; on any other device, English starts on and Spanish
        // off.
        swLanguageEnglish.isChecked = settings.getBoolean("English", !isSpanishLocale)
        swLanguageSpanish.isChecked = settings.getBoolean("Spanish", isSpanishLocale)

        // Called explicitly because setting a switch to the state it already has fires no change
        // callback, so the enabled states and colours would otherwise not be applied.
        masterToggle(swMaster.isChecked)
    }

    /**
     * Changes only the enabled state and text colour, never the checked state, so sub-switch
     * choices survive while the master is off and are still saved.
     */
    private fun masterToggle(masterEnabled: Boolean) {
        swTypeArticles.isEnabled = masterEnabled
        swTypeYoutube.isEnabled = masterEnabled
        swTypePodcasts.isEnabled = masterEnabled
        swTypeAnnouncements.isEnabled = masterEnabled
        swLanguageEnglish.isEnabled = masterEnabled
        swLanguageSpanish.isEnabled = masterEnabled

        val textColor =
            if (masterEnabled) ContextCompat.getColor(this, R.color.MaterialPrimaryTextColor)
            else ContextCompat.getColor(this, R.color.MaterialDisabledTextColor)
        helpType.setTextColor(textColor)
        helpLanguage.setTextColor(textColor)
        swTypeArticles.setTextColor(textColor)
        swTypeYoutube.setTextColor(textColor)
        swTypePodcasts.setTextColor(textColor)
        swTypeAnnouncements.setTextColor(textColor)
        swLanguageEnglish.setTextColor(textColor)
        swLanguageSpanish.setTextColor(textColor)
    }

    /**
     * Closes at once when nothing differs from the stored values; otherwise shows a yes/no dialog
     * where yes discards the changes and closes, and no keeps the screen open.
     */
    private fun showCancelPromptIfNecessary() {
        if (dataHasChanged()) {
            val yesNo = YesNoDialogFragment.newInstance(this)
            val yesNoArgs = Bundle()
            yesNoArgs.putInt("iconId", 0)
            yesNoArgs.putString("title", getString(R.string.cancel_prompt_changes_title))
            yesNoArgs.putString("message", getString(R.string.cancel_prompt_message))
            yesNoArgs.putString("yesButtonText", getString(R.string.yes))
            yesNoArgs.putString("noButtonText", getString(R.string.no))
            yesNo.arguments = yesNoArgs
            yesNo.setYesNoDialogFragmentListener(object : YesNoDialogFragmentListener {
                override fun onPositiveActionSelected() {
                    // The dialog is found by the same tag passed to show below; the safe cast
                    // yields null when no fragment matches, and then dismiss is skipped.
                    try {
                        (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                    finish()
                }

                override fun onNegativeActionSelected() {
                    try {
                        (supportFragmentManager.findFragmentByTag("YesNoDialogFragment") as? YesNoDialogFragment)?.dismiss()
                    } catch (e: Exception) {
                        Timber.w("Could not close dialog fragment")
                    }
                }
            })
            // This tag must match the lookups in both listener callbacks.
            yesNo.show(supportFragmentManager, "YesNoDialogFragment")
        }
        else {
            finish()
        }
    }

    private fun save() {
        val settings = getSharedPreferences("notification_settings", Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putBoolean("notification_global_enable", swMaster.isChecked)
        editor.putBoolean("Articles", swTypeArticles.isChecked)
        editor.putBoolean("YouTube", swTypeYoutube.isChecked)
        editor.putBoolean("Podcasts", swTypePodcasts.isChecked)
        editor.putBoolean("Announcements", swTypeAnnouncements.isChecked)
        editor.putBoolean("English", swLanguageEnglish.isChecked)
        editor.putBoolean("Spanish", swLanguageSpanish.isChecked)
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background.
        editor.apply()

        val tags = TagsBundle.Builder()
        // With the master switch off, no lists are added and the bundle sent is empty. Example:
        // master on, with Articles, Podcasts and Spanish checked, sends "Notification Category" =
        // [Articles, Podcasts] and "Content Language" = [Spanish]. A list is sent empty if all of
        // its switches are unchecked.
        if (swMaster.isChecked) {
            val categories = ArrayList<String>()
            if (swTypeArticles.isChecked) categories.add("Articles")
            if (swTypeYoutube.isChecked) categories.add("YouTube")
            if (swTypePodcasts.isChecked) categories.add("Podcasts")
            if (swTypeAnnouncements.isChecked) categories.add("Announcements")
            tags.putList("Notification Category", categories)

            val languages = ArrayList<String>()
            if (swLanguageEnglish.isChecked) languages.add("English")
            if (swLanguageSpanish.isChecked) languages.add("Spanish")
            tags.putList("Content Language", languages)
        }
        Pushwoosh.getInstance().sendTags(tags.build())

        // The master switch alone decides registration; the category and language choices reach
        // Pushwoosh only through the tags above.
        if (swMaster.isChecked) Pushwoosh.getInstance().registerForPushNotifications()
        else Pushwoosh.getInstance().unregisterForPushNotifications()

        finish()
    }

    /**
     * Returns true at the first switch that differs from its stored value; each default here
     * repeats the one in onCreate.
     */
    private fun dataHasChanged(): Boolean {
        val settings = getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

        if (swMaster.isChecked != settings.getBoolean("notification_global_enable", true)) return true

        if (swTypeArticles.isChecked != settings.getBoolean("Articles", true)) return true
        if (swTypeYoutube.isChecked != settings.getBoolean("YouTube", true)) return true
        if (swTypePodcasts.isChecked != settings.getBoolean("Podcasts", true)) return true
        if (swTypeAnnouncements.isChecked != settings.getBoolean("Announcements", true)) return true

        if (swLanguageEnglish.isChecked != settings.getBoolean("English", !isSpanishLocale)) return true
        if (swLanguageSpanish.isChecked != settings.getBoolean("Spanish", isSpanishLocale)) return true

        return false
    }

    /**
     * The back button goes through the same change check as the toolbar close icon instead of
     * closing directly.
     */
    override fun onBackPressed() {
        showCancelPromptIfNecessary()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // This menu supplies the R.id.save item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // android.R.id.home is the close icon set up in onCreate, so it acts as cancel; any
            // other item not listed goes to the superclass.
            android.R.id.home -> showCancelPromptIfNecessary()
            R.id.save -> save()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
