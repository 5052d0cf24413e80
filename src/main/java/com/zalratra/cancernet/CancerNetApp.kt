/*
 * Sets up app-wide state when the process starts and keeps it in a companion object: the
 * application instance, the database wrapper, cached news and static content, and helpers for
 * permissions, news refresh and screen-view analytics. onCreate runs in a fixed order: it plants
 * the crash logging tree, then sets up push tags and notification channels, opens the database,
 * seeds symptom types once, parses the localized info-items XML, configures the Adobe Mobile SDK
 * and counts launches for the rating prompt. DBWrapper is lateinit, so getDBWrapper throws until
 * onCreate has assigned it.
 */
package com.zalratra.cancernet

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.NewsItem
import com.zalratra.cancernet.net.GetNews
import com.zalratra.cancernet.util.DBWrapper
import com.zalratra.cancernet.util.StaticInfoItemsParser
import com.zalratra.cancernet.util.Tools
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pushwoosh.Pushwoosh
import com.pushwoosh.tags.TagsBundle
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock
import timber.log.Timber

class CancerNetApp: Application() {

    /**
     * Runs at construction, before onCreate, so instance and applicationContext() are usable as
     * soon as the Application object exists.
     */
    init { instance = this }

    companion object {

        lateinit var instance: CancerNetApp
        /**
         * The default getter would compile to getDBWrapper(), clashing with the explicit function
         * below, so the getter's JVM name is changed to dbWrapper.
         */
        @get:JvmName("dbWrapper") lateinit var DBWrapper: DBWrapper
        fun getDBWrapper() = DBWrapper
        /**
         * 12 hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000.
         */
        const val newsUpdateFrequency: Long = 12 * 60 * 60 * 1000

        var whenLastUpdatedNews: Long = 0
        var newsItems: ArrayList<NewsItem> = ArrayList()

        var whenLastActivityPaused: Long = 0
        var shouldShowAppRatingPrompt = false
        var staticInfoItems = ArrayList<ContentNode>()
        var rootContentNode: ContentNode? = null
        var downloadingCancerTypes = HashSet<String>()
        var articleIcons = HashMap<String, Int>()
        var rssUpdateLock = ReentrantLock()

        fun applicationContext(): Context { return instance.applicationContext }

        /**
         * Returns true below API 23, for a null context or for an empty permission list; otherwise
         * it returns false at the first permission not granted.
         */
        fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (Build.VERSION.SDK_INT >= 23 && context != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }

            return true
        }

        fun fetchNewsItems() {
            // Starts a GetNews fetch when the cache is empty or stale. For example, with the last
            // update at time t, a call at t + 43,200,001 ms fetches, while a call at t +
            // 43,200,000 ms does not.
            if (newsItems.isEmpty() || Date().time - whenLastUpdatedNews > newsUpdateFrequency) {
                GetNews(applicationContext()).start()
            }
        }

        fun logScreenView(ctx: Context, itemName: String?, parentName: String? = null,
                          grandparentName: String? = null, greatGrandparentName: String? = null) {

            // Null, empty and whitespace-only names are rejected, so pageName is never blank.
            if (itemName.isNullOrBlank()) {
                Timber.e("Could not log screen view; itemName is required")
                return
            }

            val contextData = Tools.buildAnalyticsData(ctx)
            // If Tools.buildAnalyticsData returns null, the screen view is silently not tracked.
            if (contextData != null) {
                contextData["pageName"] = itemName
                contextData["prop17"] = "Tap"

                // The outermost ancestor given always goes into channel. For example, parent "P"
                // and grandparent "G" with no great-grandparent give channel=G and prop8=P. A
                // blank parent fails all three branches, so no hierarchy is sent.
                if (!parentName.isNullOrBlank() && !grandparentName.isNullOrBlank() && !greatGrandparentName.isNullOrBlank()) {
                    contextData["channel"] = greatGrandparentName
                    contextData["prop8"] = grandparentName
                    contextData["prop9"] = parentName
                } else if (!parentName.isNullOrBlank() && !grandparentName.isNullOrBlank()) {
                    contextData["channel"] = grandparentName
                    contextData["prop8"] = parentName
                } else if (parentName != null && parentName.isNotBlank()) {
                    contextData["channel"] = parentName
                }

                MobileCore.trackState("General Screen Track Request", contextData)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        Timber.plant(CrashReportingTree())

        setUpNotifications()

        // Prepare internal db wrapper and make sure it is open
        DBWrapper = DBWrapper(this)
        DBWrapper.open()

        val sharedPrefs = getSharedPreferences("lock_data", Context.MODE_PRIVATE)

        // Pre-populate symptomtypes db table
        if (!sharedPrefs.getBoolean("hasPrePopulatedSymptomTypes", false)) {
            val newTypeValues = ContentValues()
            for (type in resources.getStringArray(R.array.DefaultSymptomTypes).asList()) {
                newTypeValues.clear()
                newTypeValues.put("symptomtype", type)
                // CONFLICT_IGNORE skips conflicting rows instead of failing the insert.
                DBWrapper.executeInsert("symptomtypes", newTypeValues, SQLiteDatabase.CONFLICT_IGNORE)
            }

            // The flag is written only after the loop. If the process dies mid-loop, seeding runs
            // again on the next launch.
            sharedPrefs.edit().putBoolean("hasPrePopulatedSymptomTypes", true).apply()
        }

        // Read in static information items from XML
        try {
            // Any language other than Spanish falls back to the English asset.
            val path = (if (Tools.getLocale(this).language == "es") "es" else "en") + "/infoitems.xml"
            assets?.open(path)?.use { inputStream ->
                staticInfoItems.clear()
                staticInfoItems.addAll(StaticInfoItemsParser().parse(inputStream))
            }

            // The second figure sums only the direct children of the root items, not deeper
            // levels.
            Timber.i("Parsed static information items successfully (${staticInfoItems.size} root-level items, ${staticInfoItems.map{ it.childNodes?.size ?: 0 }.sum()} total)")
        } catch (e: Exception) {
            Timber.e("Failed to read static information items XML: ${e.message}")
        }

        setUpAnalytics()

        // Count launches to trigger the app rating prompt
        val timesLaunched = sharedPrefs.getInt("timesLaunched", 0)
        // Trace: stored counts 0, 1 and 2 are just incremented. At 3, the count is stored as 4 and
        // the flag is raised. From then on, 4 fails this test, so the prompt flag is raised only
        // on the fourth launch.
        if (timesLaunched <= 3) {
            val prefEditor = sharedPrefs.edit()
            prefEditor.putInt("timesLaunched", timesLaunched + 1)
            prefEditor.apply()

            if (timesLaunched == 3) {
                shouldShowAppRatingPrompt = true
            }
        }
    }

    private fun setUpNotifications() {
        // Set up the Pushwoosh SDK
        try {
            val sharedPrefs = getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

            // Push is enabled unless the user has stored false. Disabling it unregisters the
            // device rather than sending tags.
            if (sharedPrefs.getBoolean("notification_global_enable", true)) {
                // Sync tags to match preferences
                val tags = TagsBundle.Builder()

                val categoryFilters = ArrayList<String>()
                // Each category counts as subscribed until its key is stored as false.
                if (sharedPrefs.getBoolean("Articles", true)) { categoryFilters.add("Articles") }
                if (sharedPrefs.getBoolean("YouTube", true)) { categoryFilters.add("YouTube") }
                if (sharedPrefs.getBoolean("Podcasts", true)) { categoryFilters.add("Podcasts") }
                if (sharedPrefs.getBoolean("Announcements", true)) { categoryFilters.add("Announcements") }
                tags.putList("Notification Category", categoryFilters)

                val languageFilters = ArrayList<String>()
                // An explicit language choice takes over once either key exists. Both then default
                // to false, so the list can end up empty. Without a choice, the device locale
                // picks exactly one language.
                if (sharedPrefs.contains("English") || sharedPrefs.contains("Spanish")) {
                    if (sharedPrefs.getBoolean("English", false)) { languageFilters.add("English") }
                    if (sharedPrefs.getBoolean("Spanish", false)) { languageFilters.add("Spanish") }
                } else {
                    var deviceIsInSpanish = false
                    try {
                        deviceIsInSpanish = Tools.getLocale(this).language == Locale("es").language
                    } catch (e: Exception) {
                        Timber.e("Failed to determine device locale language, defaulting to English")
                    }

                    if (deviceIsInSpanish) { languageFilters.add("Spanish")
                    } else { languageFilters.add("English") }
                }
                tags.putList("Content Language", languageFilters)

                // Tags are sent before registering, so the registration carries the current
                // filters.
                Pushwoosh.getInstance().sendTags(tags.build())
                Pushwoosh.getInstance().registerForPushNotifications()
            } else {
                Pushwoosh.getInstance().unregisterForPushNotifications()
            }
        } catch (e: Exception) {
            Timber.e("Failed to set up Pushwoosh SDK: ${e.message}")
        }

        // Set up notification channels
        try {
            // Notification channels exist only on API 26 and later. Older versions need no
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android O+ channel for custom reminder notifications
                val reminderChannel = NotificationChannel("channel_reminders",
                    getString(R.string.reminder_notification_channel_name), NotificationManager.IMPORTANCE_HIGH)
                reminderChannel.description = getString(R.string.reminder_notification_channel_description)

                // The safe cast means a missing NotificationManager skips channel creation instead
                // of throwing.
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                notificationManager?.createNotificationChannel(reminderChannel)
            }
        } catch (e: Exception) {
            Timber.e("Failed to set up notification channels: ${e.message}")
        }
    }

    private fun setUpAnalytics() {
        // The application must be set before extensions are registered and MobileCore.start is
        // called.
        MobileCore.setApplication(this)
        MobileCore.setLogLevel(LoggingMode.DEBUG)

        try {
            Analytics.registerExtension()
            Identity.registerExtension()
            Lifecycle.registerExtension()
            Signal.registerExtension()
            UserProfile.registerExtension()

            // configureWithAppID runs in the start callback, after all five extensions are
            // registered.
            MobileCore.start {
                MobileCore.configureWithAppID("YOUR_ADOBE_LAUNCH_APP_ID") }
        } catch (e: Exception) {
            Timber.e(e, "Failed to set up Adobe Analytics")
        }
    }

    private class CrashReportingTree: Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            // Verbose and debug messages never reach Crashlytics. Every other level is logged as a
            // breadcrumb, but only ERROR entries that carry a throwable are recorded as
            // exceptions.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) { return }

            FirebaseCrashlytics.getInstance().log(message)
            if (t != null && priority == Log.ERROR) { FirebaseCrashlytics.getInstance().recordException(t)
            }
        }
    }
}
