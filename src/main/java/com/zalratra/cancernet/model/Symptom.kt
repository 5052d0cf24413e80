/*
 * Records one symptom occurrence with its severity, time and optional notes.
 */
package com.zalratra.cancernet.model

import java.util.Date

class Symptom(var id: Int,
              var symptom: String,
              var severity: Int,
              var dateAndTime: Date,
              var notes: String?)
