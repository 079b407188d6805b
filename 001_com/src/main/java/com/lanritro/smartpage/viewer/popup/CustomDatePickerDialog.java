/*
 * Shows a date picker inside a DialogFragment, with the context, listener and initial date
 * supplied by setParameter before show. onCreate closes the fragment when that context is absent.
 * onCreateDialog builds the dialog from the stored values and registers the fragment with
 * ActivityStack, and onDetach removes it. On API 24 the dialog's picker is rebuilt through
 * reflection so that it uses the spinner delegate.
 */
package com.lanritro.smartpage.viewer.popup;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.lanritro.smartpage.viewer.fortune.ActivityStack;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class CustomDatePickerDialog extends DialogFragment {

	private final String tag = "CustomDatePickerDialog";
	
	/**
	 * Held only in memory, so it is null after the system recreates the fragment; onCreate relies
	 * on that.
	 */
	private Context context;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	/**
	 * month is passed straight to DatePickerDialog, which counts months from 0, so January is 0.
	 */
	private int year, month, dayOfMonth;

	public void setParameter(Context context, DatePickerDialog.OnDateSetListener listener, int year, int month, int dayOfMonth) {
		this.context = context;
		dateSetListener = listener;
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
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

		PatchedDatePickerDialog pickerDlg = new PatchedDatePickerDialog(context, dateSetListener, year, month, dayOfMonth);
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
	
	
	
	
	
	// On API 24, replaces the picker's delegate with the spinner delegate
	private final class PatchedDatePickerDialog extends DatePickerDialog {

		private PatchedDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
				try {
					// If findField returns null, the get call throws a NullPointerException that
					// the catch below absorbs, leaving the default picker.
					Field mDatePickerField = findField(DatePickerDialog.class, DatePicker.class, "mDatePicker");
					DatePicker mDatePicker = (DatePicker) mDatePickerField.get(this);
					Field mDelegateField = findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
					Object mDelegate = mDelegateField.get(mDatePicker);
					Class mCalendarDelegate = Class.forName("android.widget.DatePickerSpinnerDelegate");
					// Acts only when the current delegate is not already the spinner delegate, so
					// a picker already in spinner mode is left untouched.
					if (mDelegate.getClass() != mCalendarDelegate) {
						mDelegateField.set(mDatePicker, null); // throw everything away and start from scratch
						mDatePicker.removeAllViews();

						// getDeclaredConstructor also finds non-public constructors, and
						// setAccessible lets this code call one.
						Constructor<?> mCalendarDelegateCtor = mCalendarDelegate.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
						mCalendarDelegateCtor.setAccessible(true);
						mDelegateField.set(mDatePicker, mCalendarDelegateCtor.newInstance(mDatePicker, context, null, android.R.attr.datePickerStyle, 0));
						// init sets the date again and registers this dialog as the change
						// listener, because both were discarded along with the old delegate.
						mDatePicker.init(year, monthOfYear, dayOfMonth, this);
						mDatePicker.setCalendarViewShown(false);
						mDatePicker.setSpinnersShown(true);
					}
				} catch (Exception e) {
					// keep the default picker
				}
			}
		}

		// Finds a field by name, or else by its type
		private Field findField(Class objectClass, Class fieldType, String fieldName) {
			try {
				Field f = objectClass.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ex) {
				// ignore
			}
			// Fallback when no field has the expected name: the first declared field whose type
			// matches fieldType exactly is used, or null if none matches.
			for (Field field : objectClass.getDeclaredFields()) {
				if (field.getType() == fieldType) {
					field.setAccessible(true);
					return field;
				}
			}

			return null;
		}
	}
}
