/*
 * Re-registers all reminder alarms once the device has finished booting; a null intent or any
 * other action is ignored, because the safe call never equals the boot action.
 */
package com.zalratra.cancernet.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import timber.log.Timber

class DeviceBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BOOT_COMPLETED) {
            Timber.d("Device booted, registering reminders")
            AlarmHelper.registerAllAlarms(context)
        }
    }
}
