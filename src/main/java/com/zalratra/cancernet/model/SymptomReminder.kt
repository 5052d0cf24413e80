/*
 * Holds a reminder's id, its scheduled time and whether it repeats daily.
 */
package com.zalratra.cancernet.model

import java.util.Date

class SymptomReminder(var id: Int, var dateAndTime: Date, var repeatDaily: Boolean)
