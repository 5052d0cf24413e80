/*
 * Stateless helpers shared across screens. They read the current locale, map a symptom severity
 * code to its label and colour, convert dp to pixels and prepend an image-width style to HTML.
 * They also decide whether a URL opens outside the app and build the analytics data map. Each
 * function works only from its arguments and keeps nothing in the object itself.
 */
package com.zalratra.cancernet.util

import android.content.Context
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import com.zalratra.cancernet.R
import com.zalratra.cancernet.model.Constants

import java.util.Locale

object Tools {

    fun getLocale(context: Context): Locale {
        val configuration = context.resources.configuration
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale; older releases only offer the single deprecated locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            configuration.locale
        }
    }

    fun getSeverityLabel(context: Context, severity: Int): String {
        // Any code other than the three known severities gets the "none" label.
        return when (severity) {
            Constants.SEVERITY_MILD -> context.getString(R.string.symptom_severity_mild)
            Constants.SEVERITY_MODERATE -> context.getString(R.string.symptom_severity_moderate)
            Constants.SEVERITY_SEVERE -> context.getString(R.string.symptom_severity_severe)
            else -> context.getString(R.string.symptom_severity_none)
        }
    }

    fun getSeverityColor(context: Context, severity: Int): Int {
        // Uses the same cases as getSeverityLabel, so a label and its colour stay in step; unknown
        // codes get the "none" colour.
        return when (severity) {
            Constants.SEVERITY_MILD -> ContextCompat.getColor(context, R.color.severityMild)
            Constants.SEVERITY_MODERATE -> ContextCompat.getColor(context, R.color.severityModerate)
            Constants.SEVERITY_SEVERE -> ContextCompat.getColor(context, R.color.severitySevere)
            else -> ContextCompat.getColor(context, R.color.severityNone)
        }
    }

    fun convertDipsIntoPx(context: Context, dips: Int): Int {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dips at
        // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (dips * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun limitHtmlImageWidth(html: String): String {
        // The style block placed before the content scales wide images down to the container width
        // and keeps their aspect ratio.
        return "<style>img { max-width: 100%; height: auto; }</style>$html"
    }

    /**
     * Pages on the content host stay in the app; any other site or scheme opens elsewhere.
     */
    fun shouldOpenUrlInExternalBrowser(url: String): Boolean {
        val uri = Uri.parse(url)
        val isWeb = uri.scheme == "http" || uri.scheme == "https"
        return !(isWeb && uri.host == "www.portal.example")
    }

    fun buildAnalyticsData(context: Context): MutableMap<String, String>? {
        // Tracking counts as on until false is stored under the tracking key, so a fresh install
        // gets a data map.
        val prefs = context.getSharedPreferences(Constants.LOCK_DATA, Context.MODE_PRIVATE)
        if (!prefs.getBoolean(Constants.TRACKING_ENABLED, true)) {
            return null
        }

        // A missing versionName becomes an empty string, so the map holds only non-null values.
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        return hashMapOf(
            "appName" to context.getString(R.string.app_name),
            "appVersion" to versionName,
            "language" to getLocale(context).language
        )
    }
}
