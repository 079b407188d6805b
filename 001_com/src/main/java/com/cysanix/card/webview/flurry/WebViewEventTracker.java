package com.cysanix.card.webview.flurry;

import com.cysanix.cfw.old.lib.flurry.CardEventTracker;

/**
 * Event names for the web view card, added to those inherited from CardEventTracker.
 */
public class WebViewEventTracker extends CardEventTracker {
    
 // 풀카드 진입 횟수
    public final static String WEBVIEW_FULLCARD_USING = "WebViewCard_FullCard_Using";
    
    // 편집 카드 설정 Preset URL
    public final static String WEBVIEW_EDIT_URL = "WebViewCard_Edit_Url";
}
