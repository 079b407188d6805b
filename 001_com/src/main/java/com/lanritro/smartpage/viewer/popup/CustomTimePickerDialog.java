/*
 * Shows a 12-hour time picker inside a DialogFragment, set up by setParameter before show.
 * onCreate closes the fragment when no context was set, onCreateDialog builds the dialog and
 * registers the fragment with ActivityStack, and onDetach removes it. On API 21 and above, the
 * inner dialog reads from internal styleables which timePickerMode the theme resolves to. When
 * that mode is spinner, it swaps in a freshly built delegate through reflection and then restores
 * the time, hour format and listener on it. Any reflection failure keeps the stock picker.
 */
package com.lanritro.smartpage.viewer.popup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.lanritro.smartpage.viewer.fortune.ActivityStack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class CustomTimePickerDialog extends DialogFragment {
	
	private final String tag = "CustomTimePickerDialog";

	private Context context;
	private TimePickerDialog.OnTimeSetListener timeSetListener;
	/**
	 * Initial time; hourOfDay is the 0 to 23 hour that TimePickerDialog expects.
	 */
	private int hourOfDay, minuteOfHour;

	public void setParameter(Context context, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minuteOfHour) {
		this.context = context;
		this.timeSetListener = listener;
		this.hourOfDay = hourOfDay;
		this.minuteOfHour = minuteOfHour;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system (e.g. a rotation) without setParameter: there is no context or
		// listener to build the picker with, so the fragment closes instead of showing one.
		if (context == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ActivityStack.getInstance().add(this);

		// The final false asks for a 12-hour display with AM/PM.
		PatchedTimePickerDialog pickerDlg = new PatchedTimePickerDialog(context, timeSetListener, hourOfDay, minuteOfHour, false);
		return pickerDlg;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ActivityStack.getInstance().remove(this);
	}

	public void show(FragmentManager manager) {
		super.show(manager, tag);
	}
	
	
	
	
	
	// Replaces the picker's delegate when the theme asks for spinner mode
	public class PatchedTimePickerDialog extends TimePickerDialog {

		public PatchedTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minuteOfHour, boolean is24HourView) {
			super(context, callBack, hourOfDay, minuteOfHour, is24HourView);
			configureTimePicker(context, hourOfDay, minuteOfHour, is24HourView);
		}

		public PatchedTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
			super(context, theme, listener, hourOfDay, minute, is24HourView);
			configureTimePicker(context, hourOfDay, minute, is24HourView);
		}

		private void configureTimePicker(Context context, int hour, int minute, boolean is24HourView) {
			int sdkVer = android.os.Build.VERSION.SDK_INT;

			try {
				if (sdkVer < 21) {
					return;
				}
				// The TimePicker styleable array and the index of its timePickerMode entry are
				// read from the platform's internal R class, because the public SDK does not
				// expose them.
				Class<?> cls = Class.forName("com.android.internal.R$styleable");
				Field timePickerStyleable = cls.getField("TimePicker");
				final int[] TIME_PICKER = (int[]) timePickerStyleable.get(null);
				final TypedArray a = context.obtainStyledAttributes(null, TIME_PICKER, android.R.attr.timePickerStyle, 0);
				Field timePickerModeStyleable = cls.getField("TimePicker_timePickerMode");
				final int mode = timePickerModeStyleable.getInt(null);
				final int modeSpinner = 1;
				// When the theme sets no mode, getInt returns the default of 1 here, which equals
				// modeSpinner, so the swap still runs.
				int currentModeStyleable = a.getInt(mode, modeSpinner);
				// recycle returns the TypedArray to the system pool, so a must not be read after
				// this line.
				a.recycle();

				if (currentModeStyleable == modeSpinner) {
					TimePicker mTimePicker = (TimePicker)findField(TimePickerDialog.class, TimePicker.class, "mTimePicker").get(this);
					Field mDelegate = findField(TimePicker.class, Class.forName("android.widget.TimePicker$TimePickerDelegate"), "mDelegate");
					Object delegate = mDelegate.get(mTimePicker);
					Class<?> spinnerDelegateClass;
					// The class compared against and constructed depends on the API level:
					// TimePickerClockDelegate on 21 and TimePickerSpinnerDelegate on every later
					// level.
					if(Build.VERSION.SDK_INT != 21) {
						spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
					}else {
						spinnerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
					}
					if (delegate.getClass() != spinnerDelegateClass) {
						// getConstructor sees only public constructors. Any lookup failure leaves
						// the default picker in place.
						Constructor<?> spinnerDelegateConstructor = spinnerDelegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
						spinnerDelegateConstructor.setAccessible(true);

						mDelegate.set(mTimePicker, null); // throw everything away and start from scratch
						mTimePicker.removeAllViews();

						// Instantiate the replacement delegate
						delegate = spinnerDelegateConstructor.newInstance(mTimePicker, context, null, android.R.attr.timePickerStyle, 0);
						mDelegate.set(mTimePicker, delegate);

						// The new delegate starts from its own defaults, so the hour format, the
						// time and this dialog as change listener are all applied again.
						mTimePicker.setIs24HourView(is24HourView);
						mTimePicker.setCurrentHour(hour);
						mTimePicker.setCurrentMinute(minute);
						mTimePicker.setOnTimeChangedListener(this);
					}
				}

			} catch (Exception ex) {
				// Any reflection failure keeps the default picker.
			}
		}

		// Finds a field by name, or else by its type
		private Field findField(Class<?> objectClass, Class<?> fieldClass, String expectedName) {
			try {
				Field f = objectClass.getDeclaredField(expectedName);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ex) {

			}
			// Fallback when no field has the expected name: the first declared field whose type
			// equals fieldClass exactly, so subclasses do not match. A null result makes the
			// caller's later get throw, and configureTimePicker catches that.
			for (Field field : objectClass.getDeclaredFields()) {
				if (field.getType() == fieldClass) {
					field.setAccessible(true);
					return field;
				}
			}

			return null;
		}
	}
}
