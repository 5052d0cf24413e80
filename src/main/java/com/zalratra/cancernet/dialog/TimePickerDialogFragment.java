package com.zalratra.cancernet.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

	/**
	 * These fields are static and shared by every instance; the latest newInstance call decides
	 * the context and Calendar used by any open picker.
	 */
	static TimePickerDialog sDialog;
	static Context sContext;
	static Calendar sDate;
	static TimePickerDialogFragmentListener sListener;

	public static TimePickerDialogFragment newInstance(Context context, Calendar date) {
		TimePickerDialogFragment dateDialog = new TimePickerDialogFragment();
		sContext = context;
		sDate = date;
		return dateDialog;
	}

	@Override
	public TimePickerDialog onCreateDialog(Bundle savedInstanceState) {
		// The picker shows a 12- or 24-hour clock according to the device setting read from the
		// given context.
		sDialog = new TimePickerDialog(sContext, timeSetListener,
			sDate.get(Calendar.HOUR_OF_DAY),
			sDate.get(Calendar.MINUTE),
			DateFormat.is24HourFormat(sContext));
		return sDialog;
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// Only hour and minute change; the date, seconds and milliseconds already in
					// the caller's Calendar stay as they were.
					sDate.set(Calendar.HOUR_OF_DAY, hour);
					sDate.set(Calendar.MINUTE, minute);
					sListener.timePickerDialogFragmentDateSet(sDate);
				}
			};

	/**
	 * Set this before the user confirms a time, since onTimeSet calls the listener directly.
	 */
	public void setTimePickerDialogFragmentListener(TimePickerDialogFragmentListener listener) {
		sListener = listener;
	}

}
