package com.zalratra.cancernet.model

import java.util.Date

/**
 * Immutable news entry; as a data class, equality and hashing compare all six fields.
 */
data class NewsItem(val id: Int,
                    val name: String,
                    val description: String?,
                    val link: String?,
                    val nodeType: Int,
                    val datePublished: Date)
