/*
 * A single shared client that turns each server call into a request and hands it to the
 * NetworkManager queue; answers come back through the Volley listeners the caller passes. Most
 * calls go through post: some send the map from a request object's makeMapObject(), and others
 * start from language() and add their own fields. The profile picture upload is the exception and
 * builds a MultipartRequest itself. Every request carries TAG, so cancelAll can drop all of them
 * at once. The base address is read again for each request, so a change to the setting applies to
 * the next call.
 */
package com.cysanix.cardviewer.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cysanix.cardviewer.network.data.request.RequestHelpListObject;
import com.cysanix.cardviewer.network.data.request.RequestLatestupdatedateObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberAdditionObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberCheckpasswordObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberInformationObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberLoginObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberLogoutObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberRegistrationObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberResetpasswordObject;
import com.cysanix.cardviewer.network.data.request.RequestMemberWithdrawalObject;
import com.cysanix.cardviewer.network.data.request.RequestNoticeListObject;
import com.cysanix.cardviewer.network.data.response.ResponseCardBannerObject;
import com.cysanix.cardviewer.network.data.response.ResponseCardHelpListObject;
import com.cysanix.cardviewer.network.data.response.ResponseCardTotalcountObject;
import com.cysanix.cardviewer.network.data.response.ResponseCardVersionObject;
import com.cysanix.cardviewer.network.data.response.ResponseCategoryDetailObject;
import com.cysanix.cardviewer.network.data.response.ResponseCategoryListObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberAdditionObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberCheckpasswordObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberHasObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberInformationObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberLoginObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberLogoutObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberProfileObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberRegistrationObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberResetpasswordObject;
import com.cysanix.cardviewer.network.data.response.ResponseMemberWithdrawalObject;
import com.cysanix.cardviewer.network.data.response.ResponseNoticeLatestUpdateDateObject;
import com.cysanix.cardviewer.network.data.response.ResponseNoticeListObject;
import com.cysanix.cardviewer.network.data.response.ResponsePopupListObject;
import com.cysanix.cardviewer.network.data.response.ResponsePreviewCardListObject;
import com.cysanix.cfw.internal.GlobalSettingManager;
import com.cysanix.cfw.internal.NetworkManager;
import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.JsonParsableRequest;
import com.cysanix.cfw.volley.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The card viewer's client of the card server (catalogue, notices, help, banners, previews,
 * versions) and the member server (sign-up, log-in, profile, password, log-out, withdrawal). Each
 * request POSTs its parameters as a form and parses the JSON answer into its response object. The
 * server address is the global setting dev_http_server_url when it is set.
 */
public class ApiClient {
	/** The address used when no setting gives one. */
	private static final String DEFAULT_SERVER_URL = "https://api.cardserver.example/server";
	/**
	 * Shared by every request made here, including the multipart upload, so cancelAll drops
	 * exactly these requests and leaves requests with other tags on the queue.
	 */
	private static final String TAG = "cardviewer_api";
	private static ApiClient sInstance;

	/**
	 * Lazily created on first use; synchronized so two threads calling it together for the first
	 * time still get a single instance.
	 */
	public static synchronized ApiClient getInstance() {
		if (sInstance == null) {
			sInstance = new ApiClient();
		}
		return sInstance;
	}

	/**
	 * Used for every request, so all paths are appended to whatever this returns.
	 */
	public static String getServerUrl() {
		return getServerUrl(DEFAULT_SERVER_URL);
	}

	/** The setting dev_http_server_url, or the given address when it is unset. */
	public static String getServerUrl(String literal) {
		// Read on each call rather than cached, so changing the setting redirects the very next
		// request.
		String url = GlobalSettingManager.getInstance().getValue("dev_http_server_url");
		return url == null || url.length() == 0 ? literal : url;
	}

	private void post(String path, Map<String, String> params, JsonParsableObject result, Response.Listener listener, Response.ErrorListener errorListener) {
		// A null map becomes an empty one, so a request object whose makeMapObject() returns null
		// still posts, only with no fields.
		JsonParsableRequest request = new JsonParsableRequest(Request.Method.POST, getServerUrl() + path,
				params == null ? new HashMap<String, String>() : params, result, listener, errorListener);
		// Without this tag, cancelAll would not reach the request.
		request.setTag(TAG);
		NetworkManager.getInstance().addRequest(request);
	}

	/**
	 * Each call returns a new mutable map, so callers can add their own fields without affecting
	 * other requests.
	 */
	private static Map<String, String> language() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the default locale's language code, such as "ko" or "en". Only calls built on this
		// map send it; calls that pass a request object's map send only what that map holds.
		params.put("language", Locale.getDefault().getLanguage());
		return params;
	}

	/** Drops the requests still waiting. */
	public void cancelAll() {
		NetworkManager.getInstance().cancelAllRequests(TAG);
	}

	// ---- member server

	public void requestMemberHas(String uid, Response.Listener listener, Response.ErrorListener errorListener) {
		// The uid is the only field sent; no language is added.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		post("/member/has", params, new ResponseMemberHasObject(), listener, errorListener);
	}

	public void requestMemberRegistration(RequestMemberRegistrationObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		// The request object's map is posted unchanged, so its keys decide the form fields.
		post("/member/registration", request.makeMapObject(), new ResponseMemberRegistrationObject(), listener, errorListener);
	}

	public void requestMemberLogin(RequestMemberLoginObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/member/login", request.makeMapObject(), new ResponseMemberLoginObject(), listener, errorListener);
	}

	public void requestMemberAddition(RequestMemberAdditionObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/member/addition", request.makeMapObject(), new ResponseMemberAdditionObject(), listener, errorListener);
	}

	public void requestMemberInformation(RequestMemberInformationObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/member/information", request.makeMapObject(), new ResponseMemberInformationObject(), listener, errorListener);
	}

	public void requestMemberCheckPassword(RequestMemberCheckpasswordObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/member/checkpassword", request.makeMapObject(), new ResponseMemberCheckpasswordObject(), listener, errorListener);
	}

	public void resetPassword(RequestMemberResetpasswordObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/member/resetpassword", request.makeMapObject(), new ResponseMemberResetpasswordObject(), listener, errorListener);
	}

	/** Logs the member out. */
	public void requestMemberLogout(RequestMemberLogoutObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/member/logout", request.makeMapObject(), new ResponseMemberLogoutObject(), listener, errorListener);
	}

	/** Withdraws the member. */
	public void requestMemberWithdrawal(RequestMemberWithdrawalObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/member/withdrawal", request.makeMapObject(), new ResponseMemberWithdrawalObject(), listener, errorListener);
	}

	/** Uploads a profile picture as the part partName of a multipart POST. */
	public void requestMemberProfileImage(Map<String, String> params, String partName, File file, String mimeType, Response.Listener listener, Response.ErrorListener errorListener) {
		// Does not use post, so it sets the server address and TAG itself; the file goes as the
		// part named partName with the given MIME type.
		MultipartRequest request = new MultipartRequest(getServerUrl() + "/member/profileimage", params, partName, file, mimeType,
				listener, errorListener, new ResponseMemberProfileObject());
		request.setTag(TAG);
		NetworkManager.getInstance().addRequest(request);
	}

	// ---- card server

	public void requestCategoryList(Response.Listener listener, Response.ErrorListener errorListener) {
		// Sends only the language field.
		post("/category/list", language(), new ResponseCategoryListObject(), listener, errorListener);
	}

	/** A page of a category: params are the category index and the page number. */
	public void requestCategoryDetail(List<String> params, Response.Listener listener, Response.ErrorListener errorListener) {
		// The list must hold at least two entries: index 0 becomes category_idx and index 1
		// becomes page_no. For example, ["3", "1"] asks for page 1 of category 3. A shorter list
		// throws IndexOutOfBoundsException before anything is sent.
		Map<String, String> map = language();
		map.put("category_idx", params.get(0));
		map.put("page_no", params.get(1));
		post("/category/detail", map, new ResponseCategoryDetailObject(), listener, errorListener);
	}

	/** The promotional preview cards for the SIM operator (MCC+MNC). */
	public void requestPreviewCardList(String operator, Response.Listener listener, Response.ErrorListener errorListener) {
		Map<String, String> map = language();
		// Added after the language field, so the form carries both language and operator.
		map.put("operator", operator);
		post("/preview/list", map, new ResponsePreviewCardListObject(), listener, errorListener);
	}

	public void requestPopupList(Response.Listener listener, Response.ErrorListener errorListener) {
		post("/popup/list", language(), new ResponsePopupListObject(), listener, errorListener);
	}

	/**
	 * Posts the notice list request; despite its generic name, it only reaches /notice/list.
	 */
	public void request(RequestNoticeListObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/notice/list", request.makeMapObject(), new ResponseNoticeListObject(), listener, errorListener);
	}

	public void requestNoticeLatestUpdateDate(RequestLatestupdatedateObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		// Only the request object's fields are posted; no language field is added here.
		post("/notice/latestupdatedate", request.makeMapObject(), new ResponseNoticeLatestUpdateDateObject(), listener, errorListener);
	}

	public void requestHelpList(RequestHelpListObject request, Response.Listener listener, Response.ErrorListener errorListener) {
		post("/help/list", request.makeMapObject(), new ResponseCardHelpListObject(), listener, errorListener);
	}

	/** The banners of the notice screen. */
	public void requestCardBanner(Response.Listener listener, Response.ErrorListener errorListener) {
		// Both banner calls post to /banner/list and differ only in banner_type, which is "notice"
		// here and "guide" below. Both parse into the same response type.
		Map<String, String> map = language();
		map.put("banner_type", "notice");
		post("/banner/list", map, new ResponseCardBannerObject(), listener, errorListener);
	}

	/** The banners of the operation guide. */
	public void requestBannerList(Response.Listener listener, Response.ErrorListener errorListener) {
		Map<String, String> map = language();
		map.put("banner_type", "guide");
		post("/banner/list", map, new ResponseCardBannerObject(), listener, errorListener);
	}

	public void requestCardVersion(Response.Listener listener, Response.ErrorListener errorListener) {
		// Sends only the language field, like the total count call below.
		post("/card/version", language(), new ResponseCardVersionObject(), listener, errorListener);
	}

	public void requestCardTotalCount(Response.Listener listener, Response.ErrorListener errorListener) {
		post("/card/totalcount", language(), new ResponseCardTotalcountObject(), listener, errorListener);
	}
}
