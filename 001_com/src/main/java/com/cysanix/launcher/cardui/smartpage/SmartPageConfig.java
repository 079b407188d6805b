package com.cysanix.launcher.cardui.smartpage;

public class SmartPageConfig {
	
	public static final boolean IS_SPEC_OUT = true;
	
	public static final boolean IS_USE_40_AGREE_API = false;
	
	
	public static final boolean IS_SUPPORT_CARD_UNCONDITIONALLY = true;
	
	public static final boolean IS_BLOCKING_GO_CARD_HOME_FROM_EXTERNAL_CARD = true;
	
	// 테스트 여부(시간 체크 텀을 짧게 하기)
	public static final boolean IS_TEST_MODE_FOR_TIME_CHECK_TERM = false;	
	
	// 크래쉬 리틱스 적용 여부
	public static final boolean IS_ACTIVATE_CRASHLYTICS = true;
	
	// SPDF 업데이트 주기 [일, 시, 분, 초]
	public static final int[] SPDF_DATA_UPDATE_TERM = IS_TEST_MODE_FOR_TIME_CHECK_TERM?new int[]{0,0,1,0}:new int[]{0,0,30,0};
	
	// 동의 UI 확인 주기 [일, 시, 분, 초]
	public static final int[] AGREE_UI_CHECK_TERM = IS_TEST_MODE_FOR_TIME_CHECK_TERM?new int[]{0,0,5,0}:new int[]{7,0,0,0};
	
	// 권한설정 페이지 표시 카운트
	public static final int PEMISSION_PAGE_SHOW_COUNT = 1;
	
	public static final boolean IS_CHANGE_CONTENTS_UI = false;	
	
	public static final boolean IS_SHOW_TYPE_CHANGE_PROGRESS = true;
	
	/**
	 * 블러 처리 시 샘플링 높이
	 */
	public static final int BLUR_SAMPLING_HEIGHT = 240;	
}
