// Stand-in for the wallet app's secure-intent library (the wallet app is a host): reads back an intent that SecureIntentMaker marked.
package com.skplanet.pmss.secure.intent;

import android.content.Intent;

/**
 * Tells a secure intent (an answer of the wallet app) from another and gives back the intent in it.
 */
public class SecureIntentResolver {

	public static boolean isSecureIntent(Intent intent) {
		return intent != null && intent.getBooleanExtra(SecureIntentMaker.EXTRA_SECURE, false);
	}

	public static Intent getOriginalIntent(Intent intent) {
		if (!isSecureIntent(intent)) {
			throw new IllegalArgumentException("not a secure intent");
		}
		Intent original = new Intent(intent);
		original.removeExtra(SecureIntentMaker.EXTRA_SECURE);
		return original;
	}
}
