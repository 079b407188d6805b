/*
 * Relays card-viewer requests and log events to a LauncherCallback held by a lazily created
 * singleton. The singleton registers itself with InstantSingletonManager when it is created, so
 * that manager's kill() can drop it, and a later getInstance() then builds a fresh bridge with no
 * callback. Every forwarding method checks the callback for null first, so calls made before
 * setILauncherCallback are ignored or return false. All log paths go through dispatchLogEvent,
 * which also skips empty event names.
 */
package com.lanritro.smartpage.viewer;

import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.HashMap;

public class LauncherBridge implements InstantSingletonManager.SingleTon {

	private static LauncherBridge instance;
	private LauncherCallback cardViewerCallback;

	public static synchronized LauncherBridge getInstance() {
		if(instance == null) {
			instance = new LauncherBridge();
			InstantSingletonManager.getInstane().add(instance);
		}
		
		return instance;
	}

	public static boolean isInstanceExist() {
		return instance != null;
	}

	/**
	 * 생성된 싱글톤객체를 제거한다.
	 * 단, 웬만하면 사용하지 말 것
	 * 이 메소드를 호출한 다음 싱글톤객체를 호출하면 다시 만들어 지기 때문임.
	 */
	public static void clear() {
		instance = null;
	}

	private LauncherBridge() {
	}

	@Override
	public void kill() {
		// Only the static reference is cleared, so this object keeps its callback, but
		// getInstance() will no longer return it.
		if (isInstanceExist()) {
			clear();
		}
	}

	public void setILauncherCallback(LauncherCallback cardCallback) {
		this.cardViewerCallback = cardCallback;
	}

	public void requestDoAgreement(SimpleActionListener listener) {
		if(cardViewerCallback != null) {
			cardViewerCallback.requestDoAgreement(listener);
		}
	}

	public void setAgreeUiCheckTime() {
		if(cardViewerCallback != null) {
			cardViewerCallback.setAgreeUiCheckTime();
		}
	}

	public void sendLogEvent(String event) {
		sendLogEvent(event, null, false);
	}

	public void sendLogEvent(String event, boolean withContextRead) {
		sendLogEvent(event, null, withContextRead);
	}

	public void sendLogEvent(String event, HashMap<String, String> hashMap) {
		sendLogEvent(event, hashMap, false);
	}

	public void sendLogEvent(String event, HashMap<String, String> hashMap,
			boolean withContextRead) {
		dispatchLogEvent(event, hashMap);
		// With the flag set, a separate "Context_Read" event follows the main event, even when the
		// main one was dropped for an empty name.
		if (withContextRead) {
			dispatchLogEvent("Context_Read", null);
		}
	}

	private void dispatchLogEvent(String event,
			HashMap<String, String> hashMap) {
		if (cardViewerCallback != null && !Utils.isEmptyString(event)) {
			cardViewerCallback.sendLogEvent(event, hashMap);
		}
	}

	public void sendRankNewsLogEvent(String newsId) {
		if (!Utils.isEmptyString(newsId)) {
			String rankLogstring = null;
			switch (newsId) {
			case "NATNEW0001":
				rankLogstring = "News_rank_sisa";
				break;
			case "NATNEW0002":
				rankLogstring = "News_rank_enter";
				break;
			case "NATNEW0003":
				rankLogstring = "News_rank_sports";
				break;
			// Unknown ids leave a null name, which dispatchLogEvent discards, and the "article"
			// news-read logging below still runs, even for an empty id.
			default:
				rankLogstring = null;
			}

			dispatchLogEvent(rankLogstring, null);
		}

		sendRankNewsExtraLogEvent("article");
	}

	public void sendRankNewsExtraLogEvent(String key) {
		if (!Utils.isEmptyString(key)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(key, key);
			dispatchLogEvent("News_Read", map);
		}
	}

	public boolean isOnSaveInstanceStateCalled() {
		return cardViewerCallback != null ? cardViewerCallback.isOnSaveInstanceStateCalled() : false;
	}
}
