package com.cysanix.cardviewer.flurry;

import android.content.Context;

import com.cysanix.cfw.old.lib.flurry.CardEventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Names Flurry events for the card viewer and forwards them to CardEventTracker's logEvent, with
 * no parameter, one parameter or a card prefix.
 */
public class CardViewerEventTracker extends CardEventTracker {

	/**
	 * Each constant carries the exact string that is reported, so renaming a constant leaves the
	 * report unchanged but editing its string does not.
	 */
	public enum Event {

		/* CardViewer Home Page 관련 이벤트 */
		EVENT_CARDHOME_TOTAL_VISIT("CardHome_Total_Visit"), // 앱 접속 이벤트
		EVENT_CARDHOME_N_VISIT("CardHome_N_Visit"),

		/* CardViewer Home Page 편집 관련 이벤트 */
		EVENT_CARDHOMEEDIT_VISIT("CardHomeEdit_Visit"), // 편집 페이지

		EVENT_CARDHOMEEDIT_SAVE("CardHomeEdit_Save"), // 저장버튼 터치
		EVENT_CARDHOMEEDIT_BACKARROW("CardHomeEdit_BackArrow"), // 뒤로(화살표)
		EVENT_CARDHOMEEDIT_BACKKEY("CardHomeEdit_BackKey"), // 백버튼

		EVENT_CARDHOMEEDIT_MINICARD_X("CardHomeEdit_MiniCard_X"), // X 버튼 터치
		EVENT_CARDHOMEEDIT_MINICARD_HIDE("CardHomeEdit_MiniCard_Hide"), // 감추기
		EVENT_CARDHOMEEDIT_MINICARD_DELETE("CardHomeEdit_MiniCard_Delete"), // 삭제하기
		EVENT_CARDHOMEEDIT_MINICARD_CANCEL("CardHomeEdit_MiniCard_Cancel"), // 취소하기
		EVENT_CARDHOMEEDIT_MINICARD_SIZEUP("CardHomeEdit_MiniCard_SizeUp"), // 크게 보기
		EVENT_CARDHOMEEDIT_MINICARD_SIZEDOWN("CardHomeEdit_MiniCard_SizeDown"), // 작게 보기

		EVENT_CARDHOMEEDIT_OFFCARD_ON("CardHomeEdit_OffCard_On"), // 안 쓰는 카드 터치

		/* CardViewer Home Page 카드 추가 관련 이벤트 */
		EVENT_CARDHOME_ADDBUTTON("CardHome_AddButton"), // 추가 버튼 터치
		EVENT_CARDHOME_ADDBUTTON_CARD("CardHome_AddButton_Card"), // 새로운 카드
		EVENT_CARDHOME_ADDBUTTON_APP("CardHome_AddButton_App"), // 앱 추가
		EVENT_CARDHOME_ADDBUTTON_URL("CardHome_AddButton_URL"), // URL 추가
		EVENT_CARDHOME_ADDBUTTON_PHOTO("CardHome_AddButton_Photo"), // 사진 추가
		EVENT_ADDAPP_DONE("AddApp_Done"), // 앱추가
		EVENT_ADDURL_DONE("AddURL_Done"), // URL추가
		EVENT_ADDPHOTO_DONE("AddPhoto_Done"), // 사진추가

		/* CardViewer Home Page 유틸리티 관련 이벤트 */
		EVENT_CARDHOME_PULLTOREFRESH("CardHome_PullToRefresh"), // 핀투리프레시
		EVENT_CARDHOME_UPDATE("CardHome_Update"), // 업데이트 버튼 터치
		EVENT_ACTIONFLOW_UPDATE("ActionFlow_Update"), // 롤업
		EVENT_CARDHOME_SHARE("CardHome_Share"), // 공유 버튼 터치
		EVENT_CARDHOME_EDIT("CardHome_Edit"), // 편집 버튼 터치
		EVENT_ACTIONFLOW_SHARE("ActionFlow_Share"), // 액션 플로우 로그인 시 공유
		EVENT_CARDHOME_ACTIONFLOW("CardHome_ActionFlow"), // 롤업
		EVENT_ACTIONFLOW_EDIT("ActionFlow_Edit"), // 편집 버튼 터치

		/* CardViewer Action Flow 관련 이벤트 */
		EVENT_ACTIONFLOW_TITLE("ActionFlow_Title"), // 제목 수정
		EVENT_ACTIONFLOW_COLOR("ActionFlow_Color"), // 기본 컬러 피커
		EVENT_ACTIONFLOW_TIP("ActionFlow_Tip"), // 스마트 팁
		EVENT_ACTIONFLOW_DELETE("ActionFlow_Delete"), // X (삭제/취소)

		/* CardViewerS Side Page 관련 이벤트 */
		EVENT_CARDHOME_SIDE("CardHome_Side"), // Side 페이지 접속

		EVENT_SIDE_LOGIN("Side_LogIn"), // 비로그인 시 로그인
		EVENT_SIDE_CREATEHOME("Side_CreateHome"), // 비로그인 시 집만들기
		EVENT_SIDE_SELECTHOME_N("Side_SelectHome_N"), // 여러개 선택
		EVENT_SIDE_BACKUP("Side_BackUp"), // 백업 버튼 터치
		EVENT_SIDE_BACKUP_DISCONNECT("Side_BackUp_Disconnect"), // 백업 끊기 버튼 터치
		EVENT_SIDE_BACKUP_SELECTACCOUNT("Side_BackUp_SelectAccount"), // 계정 선택(이메일)
		EVENT_SIDE_RESTORE("Side_Restore"), // 복원 버튼 터치
		EVENT_SIDE_BACKUP_SIGNUP("Side_BackUp_SignUp"), // 계정 생성(이메일)
		EVENT_SIDE_BACKUP_LOGIN("Side_BackUp_LogIn"), // 로그인(이메일)
		EVENT_SIDE_RESTORE_SIGNUP("Side_Restore_SignUp"), // 계정 생성(이메일)
		EVENT_SIDE_RESTORE_LOGIN("Side_Restore_LogIn"), // 로그인(이메일)

		EVENT_SIDE_NOTICE("Side_Notice"), // 공지사항
		EVENT_SIDE_INFO("Side_Info"), // 앱 정보

		/* CardViewer SignUp Page 관련 이벤트 */
		EVENT_SIGNUP_FACEBOOK("SignUp_Facebook"), // 페이스북
		EVENT_SIGNUP_KAKAO("SignUp_Kakao"), // 카카오톡
		EVENT_SIGNUP_EMAIL("SignUp_Email"), // 이메일
		EVENT_SIGNUP_SKIP("SignUp_Skip"), // 가입하지 않고 사용

		/* CardViewer LogIn Page 관련 이벤트 */
		EVENT_LOGIN_FACEBOOK("LogIn_Facebook"), // 페이스북
		EVENT_LOGIN_KAKAO("LogIn_Kakao"), // 카카오톡
		EVENT_LOGIN_EMAIL("LogIn_Email"), // 이메일

		/* CardViewer MyCard,AllCard 친구 프로필 페이지 관련 이벤트 */
		EVENT_PROFILE_CARDHOME_CREATEHOME("Profile_CardHome_CreateHome"), // 집만들기 버튼
		EVENT_PROFILE_MYCARD_MORECARDS("Profile_MyCard_MoreCards"), // MyCards 더보기 버튼
		EVENT_PROFILE_ALLCARD_MORECARDS("Profile_AllCard_MoreCards"), // AllCards 더보기 버튼
		EVENT_PROFILE_EDIT("Profile_Edit"), // 편집 버튼

		/* CardViewer MyCard,AllCard 친구 프로필 편집 페이지 관련 이벤트 */
		EVENT_PROFILEEDIT_BACKARROW("ProfileEdit_BackArrow"), // BackArrow 버튼
		EVENT_PROFILEEDIT_BACKKEY("ProfileEdit_BackKey"), // Back Key 버튼
		EVENT_PROFILEEDIT_DONE("ProfileEdit_Done"), // 완료 버튼
		EVENT_PROFILEEDIT_LOGOUT("ProfileEdit_LogOut"), // LogOut 버튼
		EVENT_PROFILEEDIT_DELETEACCOUNT("ProfileEdit_DeleteAccount"), // 계정 삭제 버튼

		/* 마주 Searching/Home 이벤트 */
		EVENT_MINICARD_TAP("_MiniCard_Tap"), // 미니카드 터치
		/**
		 * The names in this group begin with an underscore and read as suffixes: sendCardEvent
		 * prepends the card string, so "Web" + "_FullCard_Fix" gives "Web_FullCard_Fix".
		 */
		EVENT_FULLCARD_FIX("_FullCard_Fix"), // 마주 보내기
		EVENT_FULLCARD_DELETE("_FullCard_Delete"), // 마주 삭제
		EVENT_FULLCARD_VISIT("_FullCard_Visit"), // 마주 제목 터치
		EVENT_FULLCARD_SWIPE("_FullCard_Swipe"), // 마주 스와이핑

		/* 마주 App 마주 이벤트 */
		EVENT_APP_MINICARD_TAP("App_MiniCard_Tap"), // 미니카드 터치

		/* 마주 Web 마주 이벤트 */
		EVENT_WEB_MINICARD_TAP("Web_MiniCard_Tap"), // 미니카드 터치
		EVENT_WEB_FULLCARD_FIX("Web_FullCard_Fix"), // 마주보기
		EVENT_WEB_FULLCARD_DELETE("Web_FullCard_Delete"), // 삭제
		EVENT_WEB_FULLCARD_VISIT("Web_FullCard_Visit"), // 마주 제목 터치
		EVENT_WEB_FULLCARD_SWIPE("Web_FullCard_Swipe"), // 마주 스와이핑

		/* 마주 Photo 마주 이벤트 */
		EVENT_PHOTO_MINICARD_TAP("Photo_MiniCard_Tap"), // 미니카드 터치

		/* 마주 Update 마주 이벤트 */
		EVENT_UPDATE_MINICARD_TAP("Update_MiniCard_Tap"), // 미니카드 터치
		EVENT_UPDATE_MINICARD_DELETE("Update_MiniCard_Delete"), // 미니카드 길게 터치

		/* 마주 PreView 이벤트 */
		EVENT_PREVIEW_TOP_TAP("Preview_Top_Tap"), // 상단 터치
		EVENT_PREVIEW_TOP_DELETE("Preview_Top_Delete"), // 상단 길게 터치
		EVENT_PREVIEW_BOTTOM_TAP("Preview_Bottom_Tap"), // 하단 터치
		EVENT_PREVIEW_BOTTOM_DELETE("Preview_Bottom_Delete"), // 하단 길게 터치

		/* LPN RollUp 이벤트 */
		EVENT_ROLLUPPOPUP_OK("RollUpPopUp_OK"), // 예 버튼
		EVENT_ROLLUPPOPUP_CANCEL("RollUpPopUp_Cancel"), // 아니오 버튼

		/* 마주 InstantSearch 마주 이벤트 */
		EVENT_INSTANTSEARCH_MINICARD_TAP("InstantSearch_MiniCard_Tap"), // 미니카드 터치
		EVENT_INSTANTSEARCH_MINICARD_HIDE("InstantSearch_MiniCard_Hide"); // 미니카드 길게 터치

		/**
		 * The string that is logged; the constant's own name is never sent.
		 */
		private final String eventName;

		private Event(String eventName) {
			this.eventName = eventName;
		}
	}

	/**
	 * 파라미터가 하나가 있는 이벤트 로깅
	 */
	public static void sendEvent(final Context context, Event aEvent, String param) {
		// A null aEvent throws NullPointerException here, before anything is logged.
		LOG("[flurry] event : " + aEvent.eventName + " : param : " + param);

		final Map<String, String> parameters = new HashMap<String, String>();
		// The value always goes under the single key "param", so every event sent this way shares
		// that key in reports.
		parameters.put("param", param);
		logEvent(context, aEvent.eventName, parameters);
	}

	/**
	 * 파라미터가 없는 이벤트 로깅
	 */
	public static void sendEvent(final Context context, final Event aEvent) {
		// LOG discards its message, but the concatenation still runs on every call.
		LOG("[flurry] event : " + aEvent.eventName);
		logEvent(context, aEvent.eventName);
	}

	/**
	 * 카드별 이벤트 로깅
	 */
	public static void sendCardEvent(final Context context, Event aEvent, String aCard) {
		// The name is built by plain concatenation, with no separator added. With "Web" and
		// EVENT_MINICARD_TAP it becomes "Web_MiniCard_Tap", the same name EVENT_WEB_MINICARD_TAP
		// sends, so both land under one event. A null aCard yields "null_MiniCard_Tap".
		LOG("[flurry] event : " + aCard + aEvent.eventName);
		logEvent(context, aCard + aEvent.eventName);
	}

	/**
	 * Private logging method; messages are currently discarded.
	 */
	private static void LOG(String message) {
	}
}
