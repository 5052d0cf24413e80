package com.zalratra.cancernet.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

	/**
	 * These fields are static, so every instance shares one context, date, dialog and listener;
	 * each newInstance call replaces the values an earlier call set.
	 */
	static DatePickerDialog sDialog;
	static Context sContext;
	static Calendar sDate;
	static DatePickerDialogFragmentListener sListener;

	public static DatePickerDialogFragment newInstance(Context context, Calendar date) {
		DatePickerDialogFragment dateDialog = new DatePickerDialogFragment();
		sContext = context;
		sDate = date;
		sDialog = null;
		return dateDialog;
	}

	@Override
	public DatePickerDialog onCreateDialog(Bundle savedInstanceState) {
		sDialog = new DatePickerDialog(sContext, dateSetListener,
									   sDate.get(Calendar.YEAR),
									   sDate.get(Calendar.MONTH),
									   sDate.get(Calendar.DAY_OF_MONTH));
		sDialog.updateDate(sDate.get(Calendar.YEAR),
						   sDate.get(Calendar.MONTH),
						   sDate.get(Calendar.DAY_OF_MONTH));
		return sDialog;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The chosen date is written into the Calendar passed to newInstance, so the
					// caller's object changes in place; month is zero-based, as Calendar expects.
					sDate.set(year, month, day);
					sListener.datePickerDialogFragmentDateSet(sDate);
				}
			};

	/**
	 * Set this before the user confirms a date, since onDateSet calls the listener directly.
	 */
	public void setDatePickerDialogFragmentListener(DatePickerDialogFragmentListener listener) {
		sListener = listener;
	}

}
