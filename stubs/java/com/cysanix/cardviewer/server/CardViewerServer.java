// Stand-in for the card viewer's server: keeps member accounts and their sessions, and the home's preview cards and roll-up pop-ups, and answers the viewer's requests on 127.0.0.1.
package com.cysanix.cardviewer.server;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Members by uid: password, e-mail, profile and the auth value of their session. Result codes: 0
 * success, 101 the uid exists, 102 no such member, 103 wrong password, 104 no valid session. It
 * also lists the preview cards (/preview/list, for the SIM operator asked) and roll-up pop-ups
 * (/popup/list) it holds, and the daily check-in events (/attendance/v2/...: result 1 success, 104
 * no valid session, 105 no such event, 106 already checked in that day, 107 not completed or already
 * applied). The check-in screens ask the member calls with a JSON body and hear result 1 for
 * success. The global setting dev_http_server_url points ApiClient and the check-in calls here.
 * For the main menu it lists notices and help pages, serves their pages, and answers the latest
 * viewer version.
 */
public class CardViewerServer implements LocalHttpServer.Handler, LocalHttpServer.FileHandler {
	public static final int SUCCESS = 0;
	public static final int DUPLICATED_UID = 101;
	public static final int NOT_FOUND_USER = 102;
	public static final int INVALID_PASSWORD = 103;
	public static final int INVALID_AUTH = 104;

	private final LocalHttpServer mHttp;
	private final Map<String, Map<String, String>> mMembers = new HashMap<String, Map<String, String>>();
	private final java.util.List<Map<String, String>> mPreviewCards = new java.util.ArrayList<Map<String, String>>();
	private final java.util.List<Map<String, String>> mPopups = new java.util.ArrayList<Map<String, String>>();
	private final java.util.List<JSONObject> mEvents = new java.util.ArrayList<JSONObject>();
	/** Check-in days (yyyyMMdd) and applications by event id + "/" + uid. */
	private final Map<String, java.util.Set<String>> mCheckins = new HashMap<String, java.util.Set<String>>();
	private final Map<String, String> mApplications = new HashMap<String, String>();
	private final Map<String, byte[]> mPhotos = new HashMap<String, byte[]>();

	public CardViewerServer() throws IOException {
		mHttp = new LocalHttpServer(this);
	}

	public String getBaseUrl() {
		return mHttp.getBaseUrl();
	}

	public void stop() {
		mHttp.stop();
	}

	/** Adds a member with the given fields (uid, password, email, nickname ...). */
	public synchronized void addMember(Map<String, String> member) {
		mMembers.put(member.get("uid"), new HashMap<String, String>(member));
	}

	/**
	 * Adds a preview card (package_name, position "card20_top" for the head, else the tail, link,
	 * url_type, tstore_url, google_url, image_url, sdate, edate; "operator" limits it to one SIM
	 * operator).
	 */
	public synchronized void addPreviewCard(Map<String, String> card) {
		mPreviewCards.add(new HashMap<String, String>(card));
	}

	/** Adds a roll-up pop-up (idx, link, url_type, description, ok_button, cancel_button ...). */
	public synchronized void addPopup(Map<String, String> popup) {
		mPopups.add(new HashMap<String, String>(popup));
	}

	private static String list(java.util.List<Map<String, String>> items, String operator) throws Exception {
		org.json.JSONArray array = new org.json.JSONArray();
		for (Map<String, String> item : items) {
			if (operator == null || item.get("operator") == null || item.get("operator").equals(operator)) {
				JSONObject json = new JSONObject();
				for (Map.Entry<String, String> e : item.entrySet()) {
					json.put(e.getKey(), "idx".equals(e.getKey()) ? (Object) Integer.valueOf(e.getValue()) : e.getValue());
				}
				array.put(json);
			}
		}
		return answer(SUCCESS, "list", array);
	}

	/**
	 * Adds a check-in event (event_id, card_id, title, event_type 1 any days else in a row,
	 * max_attendance, start_date and end_date yyyy-MM-dd, event_gift ...).
	 */
	public synchronized void addEvent(JSONObject event) {
		mEvents.add(event);
	}

	/** The days (yyyyMMdd) the member checked in to the event. */
	public synchronized java.util.Set<String> getCheckins(int eventId, String uid) {
		java.util.Set<String> days = mCheckins.get(eventId + "/" + uid);
		return days == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<String>(days);
	}

	private JSONObject event(String path) {
		for (JSONObject e : mEvents) {
			if (path.endsWith("/" + e.optInt("event_id"))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The event's status list: "Y" or "N" for each day to its end, from the first of its start month
	 * for an event of any days (type 1, shown as the month) and from its start for days in a row.
	 */
	private static org.json.JSONArray status(JSONObject event, java.util.Set<String> days) throws Exception {
		java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("yyyy-MM-dd");
		java.text.SimpleDateFormat out = new java.text.SimpleDateFormat("yyyyMMdd");
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTime(in.parse(event.getString("start_date")));
		if (event.optInt("event_type") == 1) {
			day.set(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		java.util.Date end = in.parse(event.getString("end_date"));
		org.json.JSONArray status = new org.json.JSONArray();
		for (; !day.getTime().after(end); day.add(java.util.Calendar.DATE, 1)) {
			status.put(days.contains(out.format(day.getTime())) ? "Y" : "N");
		}
		return status;
	}

	private String attendance(String path, Map<String, String> params) throws Exception {
		if (path.endsWith("/eventlist")) {
			return answer(1, "eventinfo", new org.json.JSONArray(mEvents));
		}
		JSONObject event = event(path);
		if (session(params) == null) {
			return answer(INVALID_AUTH);
		} else if (event == null) {
			return answer(105);
		}
		String key = event.getInt("event_id") + "/" + params.get("uid");
		java.util.Set<String> days = mCheckins.get(key);
		if (days == null) {
			mCheckins.put(key, days = new java.util.HashSet<String>());
		}
		String completed = days.size() >= event.getInt("max_attendance") ? "Y" : "N";
		if (path.contains("/status/")) {
			return answer(1, "is_submit", mApplications.containsKey(key) ? "Y" : "N", "is_winner", completed,
					"is_completed", completed, "status", status(event, days));
		} else if (path.contains("/checkin/")) {
			String day = params.get("yyyymmdd");
			if (!days.add(day != null ? day : new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()))) {
				return answer(106);
			}
			return answer(1);
		} else if (path.contains("/eventapplication/")) {
			if (completed.equals("N") || mApplications.containsKey(key)) {
				return answer(107);
			}
			mApplications.put(key, params.get("mdn"));
			return answer(1);
		}
		return null;
	}

	/** The member's fields, or null. */
	public synchronized Map<String, String> getMember(String uid) {
		Map<String, String> m = mMembers.get(uid);
		return m == null ? null : new HashMap<String, String>(m);
	}

	private static String answer(int result, Object... extra) throws Exception {
		JSONObject json = new JSONObject();
		json.put("result", result);
		json.put("msg", result == SUCCESS || result == 1 ? "OK" : "error " + result);
		for (int i = 0; i + 1 < extra.length; i += 2) {
			json.put((String) extra[i], extra[i + 1]);
		}
		return json.toString();
	}

	private Map<String, String> session(Map<String, String> params) {
		Map<String, String> m = mMembers.get(params.get("uid"));
		if (m == null || m.get("auth_value") == null || !m.get("auth_value").equals(params.get("auth_value"))) {
			return null;
		}
		return m;
	}

	private static JSONObject userInfo(Map<String, String> m) throws Exception {
		JSONObject info = new JSONObject();
		for (String key : new String[] { "uid", "provider", "email", "gender", "nickname", "self_intro", "agree_event", "profile_image" }) {
			if (m.get(key) != null) {
				info.put(key, m.get(key));
			}
		}
		for (String key : new String[] { "birth_year", "birth_month", "birth_day" }) {
			if (m.get(key) != null && m.get(key).length() > 0) {
				info.put(key, Integer.parseInt(m.get(key)));
			}
		}
		return info;
	}

	/** The fields of a request that posts its parameters as one JSON object (null fields are left out). */
	private static void putJsonFields(Map<String, String> params, byte[] body) throws Exception {
		JSONObject json = new JSONObject(body.length > 0 ? new String(body, "UTF-8") : "{}");
		for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!json.isNull(key)) {
				params.put(key, json.getString(key));
			}
		}
	}

	/** The members' profile photos, at the address /member/profileimage gave. */
	@Override
	public synchronized byte[] file(String path) {
		if (!path.startsWith("/profile/") || !path.endsWith(".jpg")) {
			return null;
		}
		try {
			return mPhotos.get(java.net.URLDecoder.decode(path.substring(9, path.length() - 4), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	// ---- the card catalogue (/category/list, /category/detail)

	/** Apps of a box on one page of a category's detail. */
	public static final int CATALOGUE_PAGE_SIZE = 20;
	private final java.util.List<JSONObject> mCategories = new java.util.ArrayList<JSONObject>();
	private final Map<Integer, java.util.List<JSONObject>> mBoxes = new HashMap<Integer, java.util.List<JSONObject>>();

	/** Adds a category of the catalogue (idx, title, title_en, category_type). */
	public synchronized void addCategory(JSONObject category) {
		mCategories.add(category);
	}

	/** Adds a box to a category (box_type, title, title_en, background, has_more, app_list of cards: package_name, version_code, title ...). */
	public synchronized void addCatalogueBox(int categoryIdx, JSONObject box) {
		if (mBoxes.get(categoryIdx) == null) {
			mBoxes.put(categoryIdx, new java.util.ArrayList<JSONObject>());
		}
		mBoxes.get(categoryIdx).add(box);
	}

	/** The categories with their app counts; or one page of a category's boxes, each with its apps of that page. */
	private String catalogue(String path, Map<String, String> params) throws Exception {
		if ("/category/list".equals(path)) {
			org.json.JSONArray list = new org.json.JSONArray();
			for (JSONObject c : mCategories) {
				int count = 0;
				java.util.List<JSONObject> boxes = mBoxes.get(c.getInt("idx"));
				for (int i = 0; boxes != null && i < boxes.size(); i++) {
					count += boxes.get(i).getJSONArray("app_list").length();
				}
				list.put(new JSONObject(c.toString()).put("app_count", count));
			}
			return answer(SUCCESS, "category_list", list);
		} else if ("/category/detail".equals(path)) {
			java.util.List<JSONObject> boxes = mBoxes.get(Integer.valueOf(params.get("category_idx")));
			int from = (Integer.parseInt(params.get("page_no")) - 1) * CATALOGUE_PAGE_SIZE;
			org.json.JSONArray list = new org.json.JSONArray();
			for (int i = 0; boxes != null && i < boxes.size(); i++) {
				org.json.JSONArray apps = boxes.get(i).getJSONArray("app_list");
				org.json.JSONArray page = new org.json.JSONArray();
				for (int a = from; a >= 0 && a < apps.length() && a < from + CATALOGUE_PAGE_SIZE; a++) {
					page.put(apps.get(a));
				}
				if (page.length() > 0) {
					list.put(new JSONObject(boxes.get(i).toString()).put("app_list", page));
				}
			}
			return answer(SUCCESS, "content_list", list);
		}
		return null;
	}

	/** The profile's count of all cards: the cards of the catalogue, each package once. */
	private String cardTotalCount() throws Exception {
		java.util.Set<String> cards = new java.util.HashSet<String>();
		for (java.util.List<JSONObject> boxes : mBoxes.values()) {
			for (JSONObject box : boxes) {
				org.json.JSONArray apps = box.getJSONArray("app_list");
				for (int i = 0; i < apps.length(); i++) {
					cards.add(apps.getJSONObject(i).getString("package_name"));
				}
			}
		}
		return answer(SUCCESS, "total_count", cards.size());
	}

	/**
	 * The check-in screens' member calls (JoinActivity's sign-up, the full card's log-in): the same
	 * members, asked with one JSON object and answered with result 1 for success.
	 */
	private String memberJson(String method, String path, Map<String, String> params, byte[] body) throws Exception {
		putJsonFields(params, body);
		String answer = handle(method, path, params, new byte[0]);
		if (answer == null) {
			return null;
		}
		JSONObject result = new JSONObject(answer);
		if (result.getInt("result") == SUCCESS) {
			result.put("result", 1);
		}
		return result.toString();
	}

	// ---- main menu: notices, help pages and the latest version

	/** Notices per page of /notice/list. */
	public static final int NOTICE_PAGE_LENGTH = 20;
	/** Notices (idx, title, date in ms, content), oldest first. */
	private final java.util.List<String[]> mNotices = new java.util.ArrayList<String[]>();
	/** Help entries (package_name, title, content). */
	private final java.util.List<String[]> mHelps = new java.util.ArrayList<String[]>();
	private String mLatestVersion;

	/** Adds a notice posted now; its page is at the url the list gives. */
	public synchronized void addNotice(String title, String content) {
		mNotices.add(new String[] { String.valueOf(mNotices.size() + 1), title, String.valueOf(System.currentTimeMillis()), content });
	}

	/** Adds the help page of a card package (the operation guide lists it). */
	public synchronized void addHelp(String packageName, String title, String content) {
		mHelps.add(new String[] { packageName, title, content });
	}

	/** The version name of the newest viewer release. */
	public synchronized void setLatestVersion(String version) {
		mLatestVersion = version;
	}

	private String mainMenu(String path, Map<String, String> params) throws Exception {
		if ("/notice/list".equals(path)) {
			int page = params.get("page_no") == null ? 1 : Integer.parseInt(params.get("page_no"));
			org.json.JSONArray list = new org.json.JSONArray();
			// newest first
			for (int i = mNotices.size() - 1 - (page - 1) * NOTICE_PAGE_LENGTH; i >= 0 && list.length() < NOTICE_PAGE_LENGTH; i--) {
				String[] n = mNotices.get(i);
				list.put(new JSONObject().put("idx", Integer.parseInt(n[0])).put("title", n[1])
						.put("date", String.valueOf(Long.parseLong(n[2]) / 1000)).put("url", getBaseUrl() + "/notice/view/" + n[0]));
			}
			JSONObject paging = new JSONObject().put("page_num", page).put("total_count", mNotices.size())
					.put("page_size", (mNotices.size() + NOTICE_PAGE_LENGTH - 1) / NOTICE_PAGE_LENGTH);
			String last = mNotices.isEmpty() ? "0" : mNotices.get(mNotices.size() - 1)[2];
			return answer(SUCCESS, "last_update_date", last, "list", list, "paging", paging);
		} else if ("/notice/latestupdatedate".equals(path)) {
			return answer(SUCCESS, "update_date", mNotices.isEmpty() ? "0" : mNotices.get(mNotices.size() - 1)[2]);
		} else if (path.startsWith("/notice/view/")) {
			int idx = Integer.parseInt(path.substring(13));
			return idx < 1 || idx > mNotices.size() ? null : mNotices.get(idx - 1)[3];
		} else if ("/help/list".equals(path)) {
			org.json.JSONArray list = new org.json.JSONArray();
			for (int i = 0; i < mHelps.size(); i++) {
				list.put(new JSONObject().put("idx", i + 1).put("package_name", mHelps.get(i)[0]).put("title", mHelps.get(i)[1]));
			}
			return answer(SUCCESS, "list", list);
		} else if (path.startsWith("/SKPLServer/help/view/")) {
			// /SKPLServer/help/view/<package>/<language>
			String[] parts = path.split("/");
			for (String[] help : mHelps) {
				if (parts.length > 4 && help[0].equals(parts[4])) {
					return help[2];
				}
			}
			return null;
		} else if ("/card/version".equals(path)) {
			return answer(SUCCESS, "version", mLatestVersion);
		}
		return null;
	}

	@Override
	public synchronized String handle(String method, String path, Map<String, String> params, byte[] body) throws Exception {
		if (path.startsWith("/category/")) {
			return catalogue(path, params);
		}
		String menu = mainMenu(path, params);
		if (menu != null) {
			return menu;
		}
		if ("/preview/list".equals(path)) {
			return list(mPreviewCards, params.get("operator"));
		} else if ("/popup/list".equals(path)) {
			return list(mPopups, null);
		} else if (path.startsWith("/attendance/v2/")) {
			putJsonFields(params, body);
			return attendance(path, params);
		}
		if (path.startsWith("/member/") && body.length > 0 && body[0] == '{') {
			return memberJson(method, path, params, body);
		} else if ("/card/totalcount".equals(path)) {
			return cardTotalCount();
		}
		String uid = params.get("uid");
		Map<String, String> member = uid == null ? null : mMembers.get(uid);
		if ("/member/has".equals(path)) {
			return answer(member != null ? SUCCESS : NOT_FOUND_USER);
		} else if ("/member/registration".equals(path)) {
			if (member != null) {
				return answer(DUPLICATED_UID);
			}
			Map<String, String> m = new HashMap<String, String>(params);
			m.put("auth_value", UUID.randomUUID().toString());
			mMembers.put(uid, m);
			return answer(SUCCESS, "auth_value", m.get("auth_value"));
		} else if ("/member/login".equals(path)) {
			if (member == null) {
				return answer(NOT_FOUND_USER);
			}
			String password = member.get("password");
			if (password != null && !password.equals(params.get("password"))) {
				return answer(INVALID_PASSWORD);
			}
			if (member.get("auth_value") == null) {
				member.put("auth_value", UUID.randomUUID().toString());
			}
			return answer(SUCCESS, "auth_value", member.get("auth_value"));
		} else if ("/member/resetpassword".equals(path)) {
			for (Map<String, String> m : mMembers.values()) {
				// the member of this e-mail, and of this name when the name is given
				String name = params.get("nickname");
				if (params.get("email") != null && params.get("email").equals(m.get("email"))
						&& (name == null || name.length() == 0 || name.equals(m.get("nickname")))) {
					m.put("password", UUID.randomUUID().toString().substring(0, 8));
					return answer(SUCCESS, "auth_value", "");
				}
			}
			return answer(NOT_FOUND_USER);
		}
		if (!path.startsWith("/member/")) {
			return null;
		}
		// the rest need a session
		Map<String, String> m = session(params);
		if (m == null) {
			return answer(member == null ? NOT_FOUND_USER : INVALID_AUTH);
		}
		if ("/member/information".equals(path)) {
			return answer(SUCCESS, "userinfo", userInfo(m));
		} else if ("/member/addition".equals(path)) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// the form sends every field of the request, those not given as ""
				if (!"auth_value".equals(e.getKey()) && e.getValue() != null && e.getValue().length() > 0) {
					m.put(e.getKey(), e.getValue());
				}
			}
			return answer(SUCCESS);
		} else if ("/member/checkpassword".equals(path)) {
			if (m.get("password") != null && !m.get("password").equals(params.get("cur_password"))) {
				return answer(INVALID_PASSWORD);
			}
			m.put("password", params.get("new_password"));
			return answer(SUCCESS);
		} else if ("/member/profileimage".equals(path)) {
			mPhotos.put(uid, params.get("image").getBytes("ISO-8859-1"));
			String url = getBaseUrl() + "/profile/" + java.net.URLEncoder.encode(uid, "UTF-8") + ".jpg";
			m.put("profile_image", url);
			return answer(SUCCESS, "profile_url", url);
		} else if ("/member/logout".equals(path)) {
			m.remove("auth_value");
			return answer(SUCCESS);
		} else if ("/member/withdrawal".equals(path)) {
			// a member with a password confirms with it, one signed up by Facebook or Kakao with the e-mail
			String secret = m.get("password") != null && m.get("password").trim().length() > 0 ? m.get("password") : m.get("email");
			if (secret != null && params.get("password") != null && !secret.equals(params.get("password"))) {
				return answer(INVALID_PASSWORD);
			}
			mMembers.remove(uid);
			return answer(SUCCESS);
		}
		return null;
	}
}
