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
	 * Each instance keeps its own Calendar, dialog and listener; the Calendar is also kept in the
	 * arguments, so a picker that the system recreates (rotation, process death) still has it.
	 */
	TimePickerDialog dialog;
	Calendar date;
	TimePickerDialogFragmentListener listener;

	public static TimePickerDialogFragment newInstance(Context context, Calendar date) {
		TimePickerDialogFragment timeDialog = new TimePickerDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable("date", date);
		timeDialog.setArguments(args);
		timeDialog.date = date;
		return timeDialog;
	}

	@Override
	public TimePickerDialog onCreateDialog(Bundle savedInstanceState) {
		if (date == null) date = (Calendar) getArguments().getSerializable("date");
		// The picker is built on the fragment's own host activity and shows a 12- or 24-hour clock
		// according to the device setting.
		dialog = new TimePickerDialog(requireActivity(), timeSetListener,
			date.get(Calendar.HOUR_OF_DAY),
			date.get(Calendar.MINUTE),
			DateFormat.is24HourFormat(requireActivity()));
		return dialog;
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener =
			new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					// Only hour and minute change; the date, seconds and milliseconds already in
					// the caller's Calendar stay as they were.
					date.set(Calendar.HOUR_OF_DAY, hour);
					date.set(Calendar.MINUTE, minute);
					if (listener != null) listener.timePickerDialogFragmentTimeSet(date);
				}
			};

	/**
	 * Set this before the user confirms a time, since onTimeSet calls the listener directly.
	 */
	public void setTimePickerDialogFragmentListener(TimePickerDialogFragmentListener listener) {
		this.listener = listener;
	}

}
