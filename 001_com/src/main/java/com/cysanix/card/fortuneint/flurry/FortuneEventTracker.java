package com.cysanix.card.fortuneint.flurry;

import android.content.Context;

import com.cysanix.cfw.old.lib.flurry.CardEventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 사주운세 카드 고유의 flurry event 처리를 담당한다.
 */
public class FortuneEventTracker extends CardEventTracker {

	/**
	 * FORTUNE 플러리 이벤트 타입
	 *
	 */
	public enum EventAction {

		// 풀카드 내 액션
		FULLCARD_ACTION("Fortune", "_FullCard_Action", "");

		private EventAction(String category, String action, String label) {
			this.category = category;
			this.action = action;
			this.label = label;
		}

		public final String category;
		public final String action;
		public final String label;
	}

	/**
	 * 이벤트명으로 이벤트를 발생시킨다.
	 * 
	 * @param context
	 * @param eventName
	 *            이벤트명
	 */
	public static void sendFlurryEvnet(Context context, String eventName) {
		// A null context or event name drops the event without any log.
		if (context != null && eventName != null) {
			CardEventTracker.logEvent(context, eventName);
		}
	}

	/**
	 * {@link #logEvent(Context, String, Map)} 함수를 이용하여 이벤트를 발생시킨다.
	 * 
	 * @param context
	 * @param eventAction
	 *            {@link EventAction} 타입의 이벤트
	 */
	public static void sendFlurryEvnet(Context context, EventAction eventAction) {
		if (context != null && eventAction != null) {
			// One parameter maps the action to the label; FULLCARD_ACTION logs category "Fortune"
			// with "_FullCard_Action" set to an empty string.
			Map<String, String> params = new HashMap<String, String>();
			params.put(eventAction.action, eventAction.label);
			CardEventTracker.logEvent(context, eventAction.category, params);
		}
	}
}
