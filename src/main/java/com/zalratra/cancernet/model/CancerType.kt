/*
 * Pairs a cancer type's title with a link, and toString returns the title alone.
 */
package com.zalratra.cancernet.model

data class CancerType(
    val title: String,
    val link: String
) {
    override fun toString(): String {
        return title
    }
}
