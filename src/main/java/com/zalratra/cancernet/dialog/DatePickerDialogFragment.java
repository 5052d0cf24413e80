package com.zalratra.cancernet.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

	/**
	 * Each instance keeps its own date, dialog and listener; the date is also kept in the
	 * arguments, so a picker that the system recreates (rotation, process death) still has it.
	 * The dialog is built on the fragment's own host activity.
	 */
	DatePickerDialog dialog;
	Calendar date;
	DatePickerDialogFragmentListener listener;

	public static DatePickerDialogFragment newInstance(Context context, Calendar date) {
		DatePickerDialogFragment dateDialog = new DatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("date", date);
		dateDialog.setArguments(args);
		dateDialog.date = date;
		return dateDialog;
	}

	@Override
	public DatePickerDialog onCreateDialog(Bundle savedInstanceState) {
		if (date == null) date = (Calendar) getArguments().getSerializable("date");
		dialog = new DatePickerDialog(requireActivity(), dateSetListener,
									   date.get(Calendar.YEAR),
									   date.get(Calendar.MONTH),
									   date.get(Calendar.DAY_OF_MONTH));
		dialog.updateDate(date.get(Calendar.YEAR),
						   date.get(Calendar.MONTH),
						   date.get(Calendar.DAY_OF_MONTH));
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The chosen date is written into the Calendar passed to newInstance, so the
					// caller's object changes in place; month is zero-based, as Calendar expects.
					date.set(year, month, day);
					if (listener != null) listener.datePickerDialogFragmentDateSet(date);
				}
			};

	/**
	 * Set this before the user confirms a date, since onDateSet calls the listener directly.
	 */
	public void setDatePickerDialogFragmentListener(DatePickerDialogFragmentListener listener) {
		this.listener = listener;
	}

}
