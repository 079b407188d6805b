/*
 * Event-name strings in success and failure pairs for card-list, sign-in and common requests;
 * sign-in uses the values SignSuccess and SignFail.
 */
package com.cysanix.cfw.old.lib.network;

public class NetworkResult {
    public static final String NET_R_CARD_LIST_SUCCESS = "CardListSuccess";
    public static final String NET_R_CARD_LIST_FAIL = "CardListFail";
    public static final String NET_R_SIGNIN_SUCCESS = "SignSuccess";
    public static final String NET_R_SIGNIN_FAIL = "SignFail";
    public static final String NET_R_COMMON_SUCCESS = "CommonSuccess";
    public static final String NET_R_COMMON_FAIL = "CommonFail";
}
