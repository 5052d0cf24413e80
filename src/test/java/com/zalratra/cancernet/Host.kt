package com.zalratra.cancernet

import android.Manifest
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the device does for an app before its first screen and Robolectric leaves out. */
object Host {
    /**
     * Grants the manifest's install-time permissions (the runtime ones stay for the user) and creates
     * the content providers it declares (Picasso's among them), as the system does at install and process start.
     */
    fun install() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED)
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (provider in info.providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(provider.name) as Class<ContentProvider>
            Robolectric.buildContentProvider(type).create(provider)
        }
    }
}
