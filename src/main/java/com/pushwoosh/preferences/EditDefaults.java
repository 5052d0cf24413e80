/*
 * Forwards a PreferenceStore to its own edit() method and returns the resulting SharedPreferences
 * editor without changing it.
 */
package com.pushwoosh.preferences;

import android.content.SharedPreferences;

import com.android.tools.r8.annotations.SynthesizedClassV2;

// Holds the default implementation of PreferenceStore.edit().
@SynthesizedClassV2(kind = 8, versionHash = "ea87655719898b9807d7a88878e9de051d12af172d2fab563c9881b5e404e7d4")
public final class EditDefaults {
    public static SharedPreferences.Editor $default$edit(PreferenceStore store) {
        // A null store throws NullPointerException here; any other result or exception from edit()
        // reaches the caller as is.
        return store.edit();
    }
}
