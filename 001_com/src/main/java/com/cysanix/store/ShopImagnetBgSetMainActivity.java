/*
 * Launches StoreMainActivity with the fixed wallpaper address as its B2SHOP selection extra, then
 * closes itself.
 */
package com.cysanix.store;

import android.content.Intent;
import android.os.Bundle;

import com.cysanix.store.common.container.BaseActivity;

public class ShopImagnetBgSetMainActivity extends BaseActivity {
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, StoreMainActivity.class);
		intent.putExtra("com.cysanix.store.KEY_INTENT_SELECT_B2SHOP", "b2shop://wallpaper");
		startActivity(intent);

		// Finishing here keeps this screen out of the back stack.
		finish();
	}
}
