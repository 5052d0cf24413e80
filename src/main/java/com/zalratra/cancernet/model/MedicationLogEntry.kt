/*
 * Records one logged time for the medication identified by medicationId.
 */
package com.zalratra.cancernet.model

import java.util.Date

class MedicationLogEntry(var id: Int,
                         var medicationId: Int,
                         var dateAndTime: Date) {
    override fun toString(): String {
        return super.toString()
    }
}
