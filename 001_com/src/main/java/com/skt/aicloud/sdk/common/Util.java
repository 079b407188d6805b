package com.skt.aicloud.sdk.common;

import android.content.Context;
import android.os.Build;

import com.dream.DrLibrary.uUtils.uLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * makeExtOption writes the snake_case key names below, which differ from the camelCase names in
 * AICloudSDKConstants.
 */
public class Util {
    private static final String TAG = "AICLOUD_SDK";

    private static final String AICLOUD_REQUEST = "request";
    private static final String AICLOUD_REQUEST_ID = "request_id";
    private static final String AICLOUD_REQUEST_TYPE = "request_type";
    private static final String AICLOUD_MULTI_MODAL_COUNT = "multi_modal_count";
    private static final String AICLOUD_ACCESS_TOKEN = "access_token";
    private static final String AICLOUD_FLOW_CODE = "flow_code";
    private static final String AICLOUD_CLIENT_STATUS = "client_status";
    private static final String AICLOUD_CLIENT_MUSIC_STATUS = "music_status";
    private static final String AICLOUD_CLIENT_TEXT_STATUS = "text_status";
    private static final String AICLOUD_CLIENT_ALARM_INFO = "alarm_info";
    private static final String AICLOUD_CLIENT_VERSION = "client_version";
    private static final String AICLOUD_DOMAIN_TYPES = "domain_types";

    /**
     *  해당 단말의 시리얼 번호 획득.
     * @param context
     * @return
     */
    public static String getDeviceSerialNumber(Context context) {
        String aDeviceID = null;
        // Any runtime exception while reading Build.SERIAL is logged and yields null, so callers
        // must accept a null serial.
        try {
        	aDeviceID = Build.SERIAL;
        } catch (Exception e) {
        	uLog.e(3, TAG, "Exception e = " + e.getMessage());
        }
        return aDeviceID;
    }

    /**
     * Request id 생성
     * @param context
     * @return
     */
    public static String getRequestId(Context context) {
        String serialNumber = getDeviceSerialNumber(context);
        return getRequestId(serialNumber);
    }

    public static String getRequestId(String serialNumber) {
        // Serial and timestamp are joined with no separator. For example, serial "AB12" gives
        // "AB12" followed by 13 characters in yyMMdd-HHmmss form. A null serial gives a "null"
        // prefix.
        Date date = new Date();
        // SimpleDateFormat is not thread-safe, so each call creates its own instance.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyMMdd-HHmmss");
        // The timestamp has one-second resolution, so two calls in the same second on one device
        // return the same id.
        String request_id = serialNumber + sdfDate.format(date);
        uLog.d(4, TAG, "getRequestId=" + request_id);
        return request_id;
    }

    /**
     * 요청 파라미터 생성을 위한 static 함수 정의 (request type 은 "S")
     *
     * @param context 필수
     * @param accessToken 필수
     * @param flowCode  필수
     * @param clientVersion 클라이언트 버전
     *
     * @return
     */
    public static String makeExtOption(Context context, String accessToken, String flowCode, String clientVersion) {
    	// Single request: type "S", count 0, an empty client_status object and an empty
    	// domain_types array.
    	return  makeExtOption(context, AICloudSDKConstants.REQUEST_TYPE_SINGLE, 0, accessToken, flowCode, null, null, null, clientVersion,null);
    }

    /**
     * 요청 파라미터 생성을 위한 static 함수 정의 (request type 은 "S")
     *
     * @param context 필수
     * @param accessToken 필수
     * @param flowCode  필수
     * @param clientVersion 클라이언트 버전
     * @param domains   필수
     * @return
     */
    public static String makeExtOption(Context context, String accessToken, String flowCode, String clientVersion, ArrayList<String> domains) {
    	return  makeExtOption(context, AICloudSDKConstants.REQUEST_TYPE_SINGLE, 0, accessToken, flowCode, null, null, null, clientVersion,domains);
    }
    
    /**
     * 요청 파라미터 생성을 위한 static 함수 정의
     * @param context 필수
     * @param request_type AICloudSDKConstants.REQUEST_TYPE_XXX 참고.  필수
     * @param multi_modal_count 요청하는 Item의 총 개수
     * @param accessToken 필수
     * @param flowCode 필수
     * @param musicStatus 음악 상태 정보
     * @param textStatus 텍스트 상태 정보
     * @param alarmInfo 현재 설정 되어 있는 알람 정보
     * @param client_version 클라이언트 버전
     * @param domains: 카테고리
     * @return
     */
    public static String makeExtOption(Context context,
                                        String request_type,
                                        int multi_modal_count,
                                        String accessToken,
                                        String flowCode,
                                        String musicStatus,
                                        String textStatus,
                                        String alarmInfo,
                                        String client_version,
                                        ArrayList<String> domains) {
        String extOption = null;

        try {
            // Result shape:
            // AIREQ={"request":{"request_id":..,"request_type":..,"client_status":{..},"domain_types":[..],..}}.
            JSONObject jExtOption = new JSONObject();
            JSONObject jRequest = new JSONObject();
            jRequest.put(AICLOUD_REQUEST_ID,getRequestId(context));
            jRequest.put(AICLOUD_REQUEST_TYPE,request_type);
            jRequest.put(AICLOUD_MULTI_MODAL_COUNT,multi_modal_count);
            // org.json drops a key that is put with a null value. A null token, flow code, request
            // type or client version therefore leaves that key out instead of sending null.
            jRequest.put(AICLOUD_ACCESS_TOKEN,accessToken);
            jRequest.put(AICLOUD_FLOW_CODE,flowCode);
            // client_status is always present. It is {} when music, text and alarm values are all
            // null.
            JSONObject jClientStatus = new JSONObject();
            if (musicStatus != null)
            	jClientStatus.put(AICLOUD_CLIENT_MUSIC_STATUS, musicStatus);
            if (textStatus != null)
            	jClientStatus.put(AICLOUD_CLIENT_TEXT_STATUS, textStatus);
            if (alarmInfo != null)
            	jClientStatus.put(AICLOUD_CLIENT_ALARM_INFO, alarmInfo);
            jRequest.put(AICLOUD_CLIENT_STATUS, jClientStatus);
            jRequest.put(AICLOUD_CLIENT_VERSION, client_version);

            // domain_types is always present. It is [] when domains is null or empty, otherwise it
            // keeps the list order.
            JSONArray jDomains = new JSONArray();
            if (domains != null) {
	            for(int i=0; i<domains.size(); i++) {
	            	jDomains.put(domains.get(i));
	            }
            }
            jRequest.put(AICLOUD_DOMAIN_TYPES, jDomains);
            jExtOption.put(AICLOUD_REQUEST, jRequest);
            extOption = "AIREQ=" + jExtOption.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException extOption stays null, and null is what the caller gets.
        uLog.d(4, TAG, "extOption = " + extOption);
        return extOption;
    }
}
