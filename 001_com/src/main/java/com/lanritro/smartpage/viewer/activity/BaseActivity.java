/*
 * Registers each subclass instance with the shared ActivityStack in onCreate, before
 * super.onCreate, and removes it in onDestroy, after super.onDestroy.
 */
package com.lanritro.smartpage.viewer.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanritro.smartpage.viewer.fortune.ActivityStack;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityStack.getInstance().add(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().remove(this);
	}
}
