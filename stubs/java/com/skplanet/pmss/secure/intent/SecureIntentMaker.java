// Stand-in for the wallet app's secure-intent library (the wallet app is a host): marks an intent as sent through it, with no encryption.
package com.skplanet.pmss.secure.intent;

import android.content.Intent;

/**
 * Makes the intent that goes to the wallet app: the same intent, marked as secure.
 */
public class SecureIntentMaker {
	static final String EXTRA_SECURE = "com.skplanet.pmss.secure.intent.SECURE";

	public static Intent getSecureIntent(Intent intent) {
		Intent secure = new Intent(intent);
		secure.putExtra(EXTRA_SECURE, true);
		return secure;
	}
}
