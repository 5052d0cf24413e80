/*
 * Holds one bookmark's fields as an immutable value; toString returns only the label, so
 * converting it to a string shows just that text.
 */
package com.zalratra.cancernet.model

data class Bookmark(
    val id: Int?,
    val type: Int,
    val itemId: Int?,
    val textIdentifier: String?,
    val url: String?,
    val label: String,
    val description: String?,
    val isActive: Boolean
) {
    override fun toString(): String {
        return label
    }
}
