/*
 * The Builder gathers a listener, an initial date, bounds and a date-only flag into a
 * DatePickerDialog. show() packs the dates as epoch milliseconds into a new PickerFragment's
 * arguments and displays it. The fragment seeds a DatePicker and a 24-hour TimePicker from those
 * arguments, and on OK rebuilds a Date from the pickers for the listener. The listener is handed
 * over by a setter, not through arguments, so it lives only as long as that fragment instance.
 */
package com.talrorel.teacher.common.basewidget.SlideDatePicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.talrorel.teacher.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择框：日期（可限定最早、最晚日期）和时间，setDateOnly 时只选日期。
 * 确定时把选中的时刻交给 DateTimeListener.onDateTimeSet，取消时调 onDateTimeCancel。
 * 用 Builder 设置后 build().show()。
 */
public class DatePickerDialog {

	/**
	 * Fragment tag passed to show() for every picker.
	 */
	private static final String TAG = "DatePickerDialog";

	private final FragmentManager fragmentManager;
	private DateTimeListener listener;
	private Date initialDate;
	private Date minDate;
	private Date maxDate;
	private boolean dateOnly;

	public DatePickerDialog(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Each call builds a fresh PickerFragment from the stored values, so one DatePickerDialog can
	 * be shown again.
	 */
	public void show() {
		PickerFragment fragment = PickerFragment.newInstance(initialDate, minDate, maxDate, dateOnly);
		fragment.setListener(listener);
		fragment.show(fragmentManager, TAG);
	}

	/**
	 * Unset fields stay null or false; null dates are turned into defaults only in
	 * PickerFragment.newInstance.
	 */
	public static class Builder {
		private final FragmentManager fragmentManager;
		private DateTimeListener listener;
		private Date initialDate;
		private Date minDate;
		private Date maxDate;
		private boolean dateOnly;

		public Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setListener(DateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		/**
		 * null 表示不限
		 */
		public Builder setMinDate(Date minDate) {
			this.minDate = minDate;
			return this;
		}

		/**
		 * null 表示不限
		 */
		public Builder setMaxDate(Date maxDate) {
			this.maxDate = maxDate;
			return this;
		}

		/**
		 * Once set, the flag cannot be cleared. On OK the hour and minute then come from the
		 * initial date.
		 */
		public Builder setDateOnly() {
			this.dateOnly = true;
			return this;
		}

		public DatePickerDialog build() {
			DatePickerDialog dialog = new DatePickerDialog(fragmentManager);
			dialog.listener = listener;
			dialog.initialDate = initialDate;
			dialog.minDate = minDate;
			dialog.maxDate = maxDate;
			dialog.dateOnly = dateOnly;
			return dialog;
		}
	}

	/**
	 * 选择框本体
	 */
	public static class PickerFragment extends DialogFragment implements View.OnClickListener {

		private DateTimeListener listener;
		private DatePicker datePicker;
		private TimePicker timePicker;

		static PickerFragment newInstance(Date initialDate, Date minDate, Date maxDate, boolean dateOnly) {
			Bundle args = new Bundle();
			// No initial date means the current time when the fragment is created. An unset bound
			// becomes 0, which the checks in onCreateView read as no bound.
			args.putLong("initialDate", initialDate != null ? initialDate.getTime() : System.currentTimeMillis());
			args.putLong("minDate", minDate != null ? minDate.getTime() : 0);
			args.putLong("maxDate", maxDate != null ? maxDate.getTime() : 0);
			args.putBoolean("dateOnly", dateOnly);
			PickerFragment fragment = new PickerFragment();
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Package-private: only DatePickerDialog.show sets it, right after newInstance.
		 */
		void setListener(DateTimeListener listener) {
			this.listener = listener;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 重建（如旋转屏幕）后监听器已不在，选中的日期无处可交，关掉选择框由用户重新打开
			if (savedInstanceState != null) {
				dismissAllowingStateLoss();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// Done in onCreateDialog, before any content is set, which is when
			// requestWindowFeature has to be called.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return dialog;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.slide_date_time_picker, container, false);
			datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			Bundle args = getArguments();
			long minDate = args.getLong("minDate");
			long maxDate = args.getLong("maxDate");
			// Only positive values are applied, so 0 from newInstance leaves that side open.
			if (minDate > 0) {
				datePicker.setMinDate(minDate);
			}
			if (maxDate > 0) {
				datePicker.setMaxDate(maxDate);
			}
			Calendar calendar = Calendar.getInstance();
			// One Calendar in the default time zone seeds both pickers; e.g. an initial 15:07 sets
			// the hour to 15 and the minute to 7.
			calendar.setTimeInMillis(args.getLong("initialDate"));
			datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			// In date-only mode the picker is only hidden, and onClick does not read it.
			timePicker.setVisibility(args.getBoolean("dateOnly") ? View.GONE : View.VISIBLE);
			view.findViewById(R.id.btn_picker_ok).setOnClickListener(this);
			view.findViewById(R.id.btn_picker_cancel).setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_picker_ok) {
				// 只选日期时保留初始时刻的时分
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(getArguments().getLong("initialDate"));
				// This set call changes only year, month and day, keeping the initial hour,
				// minute, second and millisecond. DatePicker months are 0-based like Calendar's,
				// so they pass straight through.
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				if (!getArguments().getBoolean("dateOnly")) {
					// Seconds and milliseconds still come from the initial time and are not
					// zeroed.
					calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				}
				if (listener != null) {
					listener.onDateTimeSet(calendar.getTime());
				}
				// dismiss, not cancel, so onDateTimeCancel does not follow a successful pick.
				dismiss();
			} else {
				// Cancelling routes through onCancel, giving this button the same callback as
				// pressing Back.
				getDialog().cancel();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (listener != null) {
				listener.onDateTimeCancel();
			}
		}
	}
}
