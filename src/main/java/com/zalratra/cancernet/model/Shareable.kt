/*
 * Lets models append their text to a builder and return it for chaining.
 */
package com.zalratra.cancernet.model

import android.content.Context

interface Shareable {
    fun appendShareableContent(ctx: Context, sb: StringBuilder): StringBuilder
}
