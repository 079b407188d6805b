/*
 * Checks how two network objects map between fields and keys: a request's set fields become a
 * string form keyed by their declared names, and a response parses JSON into its fields and nested
 * card list and writes them back out.
 */
package com.cysanix.cfw.volley;

import com.cysanix.cfw.internal.network.RequestDownloadableCardArrayObject;
import com.cysanix.cfw.internal.network.ResponseDownloadableCardArrayObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ParsableObjectTest {
	@Test
	public void fieldsNamedByNameAreWrittenUnderThatName() {
		RequestDownloadableCardArrayObject request = new RequestDownloadableCardArrayObject();
		request.mLocale = "ko";
		Map<String, String> form = request.makeMapObject();
		assertEquals("ko", form.get("locale"));
		// Only mLocale was set and the form has one entry, so fields left unset are not written.
		assertEquals(1, form.size());
	}

	@Test
	public void nestedListsAreParsedAndNullsKeepTheField() throws Exception {
		ResponseDownloadableCardArrayObject response = new ResponseDownloadableCardArrayObject();
		// The JSON has a null st_cd and an unknown key; the test expects the null to leave mStCd
		// null and the unknown key not to stop parsing.
		response.parse(new JSONObject("{\"st_cd\":null,\"st_msg\":\"OK\",\"unknown\":1,"
				+ "\"card_list\":[{\"package_name\":\"a.b\",\"version_code\":\"7\"}]}"));
		assertNull(response.mStCd);
		assertEquals("OK", response.mStMsg);
		assertEquals("a.b", response.mCardObjectList.get(0).mPackageName);
		assertEquals("7", response.mCardObjectList.get(0).mVersionCode);
		assertEquals("OK", response.makeJSONObject().getString("st_msg"));
	}
}
