/*
 * Sorts HealthReport objects by ascending id; a non-HealthReport argument throws
 * ClassCastException at the cast.
 */
package com.zalratra.cancernet.util

import com.zalratra.cancernet.model.HealthReport

import kotlin.comparisons.compareValues

class HealthReportIdComparator<T> : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o1 as HealthReport).id, (o2 as HealthReport).id)
    }
}
