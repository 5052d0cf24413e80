/*
 * Sorts Appointment objects by ascending datetime; both arguments are cast, so any non-Appointment
 * argument throws ClassCastException.
 */
package com.zalratra.cancernet.util

import com.zalratra.cancernet.model.Appointment

import kotlin.comparisons.compareValues

class AppointmentDatetimeComparator<T> : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o1 as Appointment).datetime, (o2 as Appointment).datetime)
    }
}
