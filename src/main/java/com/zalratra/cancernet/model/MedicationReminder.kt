/*
 * Holds a reminder time for one medication and whether it repeats daily.
 */
package com.zalratra.cancernet.model

import java.util.Date

class MedicationReminder(var id: Int,
                         var medicationId: Int,
                         var dateAndTime: Date,
                         var repeatDaily: Boolean)
