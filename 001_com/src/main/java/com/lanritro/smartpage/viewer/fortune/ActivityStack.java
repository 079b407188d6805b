/*
 * Keeps a process-wide registry of open activities and dialog fragments so that they can be closed
 * together. getInstance creates the single instance lazily and registers it with
 * InstantSingletonManager. kill only clears the static reference, so the next getInstance builds a
 * fresh instance with empty deques. add appends items, remove takes them out, and closeAll
 * finishes every activity before dismissing the dialogs.
 */
package com.lanritro.smartpage.viewer.fortune;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;

import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class ActivityStack implements InstantSingletonManager.SingleTon {
	private static ActivityStack instance = null;

	private BlockingDeque<Activity> activityStack;
	private BlockingDeque<DialogFragment> dialogStack;

	private ActivityStack() {
		activityStack = new LinkedBlockingDeque<Activity>();
		dialogStack = new LinkedBlockingDeque<DialogFragment>();
	}

	/**
	 * It is synchronized so that concurrent first calls create and register only one instance.
	 */
	public synchronized static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
			InstantSingletonManager.getInstane().add(instance);
		}
		return instance;
	}

	public static boolean isInstanceExist() {
		return instance != null;
	}

	public static void clear() {
		instance = null;
	}

	@Override
	public void kill() {
		if (isInstanceExist()) {
			clear();
		}
	}

	public void add(Activity activity) {
		if (activity != null) {
			if (activity instanceof Activity) {
				activityStack.add(activity);
			}
		}
	}

	/**
	 * add dialog fragment
	 * 
	 * @param dialog
	 */
	public void add(DialogFragment dialog) {
		if (dialog != null) {
			if (dialog instanceof DialogFragment) {
				dialogStack.add(dialog);
			}
		}
	}

	/**
	 * remove activity
	 * 
	 * @param activity
	 */
	public void remove(Activity activity) {
		if (activity != null) {
			if (activity instanceof Activity && activityStack.contains(activity)) {
				activityStack.remove(activity);
			}
		}
	}

	/**
	 * remove dialog fragment
	 * 
	 * @param dialog
	 */
	public void remove(DialogFragment dialog) {
		if (dialog != null) {
			if (dialog instanceof DialogFragment && dialogStack.contains(dialog)) {
				dialogStack.remove(dialog);
			}

		}
	}

	/**
	 * is there activity or dialog
	 * 
	 * @return true if there is an activity or dialog
	 */
	public boolean isExist() {
		return (activityStack.size() + dialogStack.size()) > 0 ? true : false;
	}

	/**
	 * close all activity
	 */
	public void popNFinish() {
		// The count is taken before popping. pop removes from the head and add appends at the
		// tail, so activities finish oldest first.
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			Activity activity = activityStack.pop();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * close dialog fragment
	 */
	public void closeDialog() {
		int size = dialogStack.size();
		for (int i = 0; i < size; i++) {
			// Each popped fragment leaves the deque even when its dialog is not showing. Only
			// showing dialogs are dismissed, and state loss is allowed so the dismiss still works
			// after state has been saved.
			DialogFragment dialog = dialogStack.pop();
			if (dialog != null) {
				Dialog frag = dialog.getDialog();
				if (frag != null && frag.isShowing()) {
					dialog.dismissAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * close all activity and dialog fragment
	 */
	public void closeAll() {
		popNFinish();
		closeDialog();
	}
}
