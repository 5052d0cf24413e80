/*
 * Receives the picker's own Calendar, with hour and minute updated, once a time is chosen.
 */
package com.zalratra.cancernet.dialog;

import java.util.Calendar;

public interface TimePickerDialogFragmentListener {
    void timePickerDialogFragmentTimeSet(Calendar date);
}
