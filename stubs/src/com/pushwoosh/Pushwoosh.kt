// Stand-in for the push SDK's Pushwoosh: keeps the sent tags and the registered state and logs
// each change; nothing leaves the device.
package com.pushwoosh

import android.util.Log
import com.pushwoosh.tags.TagsBundle

class Pushwoosh private constructor() {
    private val tags = HashMap<String, Any>()
    private var registered = false

    fun sendTags(bundle: TagsBundle) {
        tags.putAll(bundle.tags)
        Log.i(TAG, "tags $tags")
    }

    fun registerForPushNotifications() {
        registered = true
        Log.i(TAG, "registered $registered")
    }

    fun unregisterForPushNotifications() {
        registered = false
        Log.i(TAG, "registered $registered")
    }

    companion object {
        private const val TAG = "Push"
        private val instance = Pushwoosh()

        fun getInstance(): Pushwoosh = instance
    }
}
