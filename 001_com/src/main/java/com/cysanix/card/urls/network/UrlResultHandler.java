package com.cysanix.card.urls.network;

import com.cysanix.cfw.old.lib.parser.DataParser;

/**
 * Receives the parsed answer of a card URL request, or the parser of a failed one.
 */
public interface UrlResultHandler {
	void onSuccess(DataParser result);

	void onFail(DataParser result);
}
