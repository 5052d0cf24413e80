/*
 * Receives the picker's own Calendar, updated in place, once a date is chosen.
 */
package com.zalratra.cancernet.dialog;

import java.util.Calendar;

public interface DatePickerDialogFragmentListener {
    void datePickerDialogFragmentDateSet(Calendar date);
}
