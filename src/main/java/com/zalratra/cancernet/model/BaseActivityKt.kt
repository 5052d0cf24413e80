@file:JvmName("BaseActivityKt")

package com.zalratra.cancernet.model

/**
 * The comparison is >=, so an idle time of exactly this value already locks the app.
 */
internal const val APP_INACTIVITY_CUTOFF = 600000L // ten minutes (in millis)
