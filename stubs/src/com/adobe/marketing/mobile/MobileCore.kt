// Stand-in for the analytics SDK's MobileCore: keeps the application, log level, app id and
// registered extensions, and writes every tracked state and action to the Android log.
package com.adobe.marketing.mobile

import android.app.Application
import android.util.Log

object MobileCore {
    private const val TAG = "AnalyticsHit"

    private var application: Application? = null
    private var logLevel: LoggingMode? = null
    private var appId: String? = null
    private val extensions = ArrayList<String>()

    fun setApplication(app: Application) {
        application = app
    }

    fun setLogLevel(mode: LoggingMode) {
        logLevel = mode
    }

    fun configureWithAppID(id: String) {
        appId = id
        Log.i(TAG, "configured with app id $id")
    }

    internal fun registerExtension(name: String) {
        extensions.add(name)
    }

    fun start(callback: AdobeCallback<Any?>) {
        Log.i(TAG, "started for ${application?.packageName}, log level $logLevel, extensions $extensions")
        callback.call(null)
    }

    fun trackState(state: String, contextData: Map<String, String>?) {
        Log.i(TAG, "state \"$state\" app id $appId data $contextData")
    }

    fun trackAction(action: String, contextData: Map<String, String>?) {
        Log.i(TAG, "action \"$action\" app id $appId data $contextData")
    }
}
