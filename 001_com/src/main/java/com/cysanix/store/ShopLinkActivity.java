/*
 * Hands the launching intent's data URI to StoreMainActivity as its B2SHOP selection extra, then
 * finishes.
 */
package com.cysanix.store;

import android.content.Intent;
import android.os.Bundle;

import com.cysanix.store.common.container.BaseActivity;

public class ShopLinkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = new Intent(this, StoreMainActivity.class);
		// getDataString returns null when the intent has no data, so the extra may be null.
		i.putExtra("com.cysanix.store.KEY_INTENT_SELECT_B2SHOP", getIntent().getDataString());
		startActivity(i);
		finish();
	}
}
