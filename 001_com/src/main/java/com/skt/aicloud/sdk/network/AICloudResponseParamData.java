/*
 * Carries a parsed JSON reply as a framework response object. The getter returns null until
 * setJsonObjectElement stores the object.
 */
package com.skt.aicloud.sdk.network;

import com.dream.DrLibrary.uDataSet.uResponseParamData;

import org.json.JSONObject;

public class AICloudResponseParamData extends uResponseParamData {
	public AICloudResponseParamData() {
		super();
	}

	private JSONObject mJsonObjectElement = null;

	public JSONObject getJsonObjectElement() {
		return mJsonObjectElement;
	}

	public void setJsonObjectElement(JSONObject mJsonObjectElement) {
		this.mJsonObjectElement = mJsonObjectElement;
	}

}
