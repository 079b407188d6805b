package com.cysanix.store.common.container;

import android.app.Activity;

/**
 * Base of the store's entry activities that forward to StoreMainActivity.
 */
public class BaseActivity extends Activity {
}
