/*
 * Sorts NewsItem objects by descending datePublished because o2 is compared with o1; a
 * non-NewsItem argument throws ClassCastException.
 */
package com.zalratra.cancernet.util

import com.zalratra.cancernet.model.NewsItem

import kotlin.comparisons.compareValues

class NewsItemDatePublishedComparator<T> : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o2 as NewsItem).datePublished, (o1 as NewsItem).datePublished)
    }
}
