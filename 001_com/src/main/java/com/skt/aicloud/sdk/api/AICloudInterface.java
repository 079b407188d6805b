package com.skt.aicloud.sdk.api;

import org.json.JSONObject;

/**
 * AI Cloud SDK Callback Interface
 */

public interface AICloudInterface {
    /**
     * Values passed as the int parameter of onReceive. NLUEngineWrapper sends CONNECT_FAIL,
     * CONNECT_TIMEOUT, CONNECT_HOST_ERROR and PARSER_DOWNLOAD_ERROR with null data, and
     * PARSER_DOWNLOAD_END with the response body.
     */
    int CONNECT_FAIL = 0;
    int DATA_RECEIVE_FAIL = 68;

    /**
     * Query names; onReceive gets them back as main, so a response can be matched to the request
     * kind.
     */
    String VA_GET_ENGINE_INFO = "GetEngineInfo";
    String VA_ADD_USER_FACE = "AddUserFace";
    String VA_RECOGNIZE_IMAGE = "RecognizeImage";
    String VA_CHANGE_USER_FACE_ALL = "ChangeUserFaceAll";
    String VA_REMOVE_USER_FACE = "RemoveUserFace";
    String VA_GET_USER_FACE = "GetUserFace";
    String VA_GET_USER_FACE_SCHEDULE = "GetUserFaceSchedule";
    String VA_GET_USER_IMAGE = "GetUserImage";
    String VA_GET_USER_LABEL_LIST = "GetUserLabelList";
    String VA_GET_USER_LABEL_NAME = "GetUserLabelName";
    String VA_CHANGE_USER_IMAGE = "ChangeUserImage";
    String VA_CHANGE_USER_LABEL = "ChangeUserLabel";
    String VA_REMOVE_USER_IMAGE = "RemoveUserImage";
    String VA_REMOVE_USER_LABEL = "RemoveUserLabel";
    String VA_GET_SERVER_INFO = "GetServerInfo";
    String NLU_REQUEST = "requestNLU";
    String IWF_REQUEST = "requestIWF";
    String SET_FEEDBACK = "SetFeedback";

    /***** 멜론 *****/
    String MELON_GET_STREAMING_URL = "GetStreamingUrl";
    String MELON_CHARGING_STREAMING = "ChargeMelonStreaming";
    String LOG_SET_CLIENT_EVENTLOG = "SetClientEventLog";

    String PUSH_CARD_RECEIVE = "GetPushCardReceive";		// 푸쉬 카드 수신

    /**
     * NLUEngineWrapper switches on uConnectThread's codes 0, 1, 2, 17 and 32, so these values must
     * stay equal to them.
     */
    int CONNECT_TIMEOUT = 1;
    int CONNECT_HOST_ERROR = 2;
    int PARSER_DOWNLOAD_END = 17;
    int PARSER_DOWNLOAD_ERROR = 32;
    int SOCKET_OPEN_FAIL = 81;
    int SOCKET_CLOSE_SUCCESS = 96;
    int SOCKET_CLOSE_FAIL = 97;
    int SOCKET_ALREADY_CLOSED = 98;
    int SOCKET_CLOSED = 99;

    /***** ASR Engine state specification *****/
    int ASR_STATE_READY = 0;
    /**
     * ASREngineWrapper maps each recognizer callback to one of these states.
     */
    int ASR_STATE_SPEECH_START = 1;
    int ASR_STATE_SPEECH_END = 2;
    int ASR_STATE_CANCEL = 3;
    int ASR_STATE_RESULTS = 4;
    int ASR_STATE_WAKEUP = 5;

    /**
     * @brief ASR 상태가 바뀌면 불린다.
     * 
     * @param state - Tyche Engine에서 넘어오는 상태값
     */
    void onASRState(int state);

    /**
     * @brief ASR 에러가 발생하면 불린다.
     * 
     * @param error - 에러값
     */
    void onASRError(int error);

    /**
     * @brief Aicloud서버 통신및 DM관련 응답이 있으면 불린다.
     *
     * @param main - 응답처리가 필요한 Action 정보
     * @param param - 서버 통신시 발생하는 이벤트
     * @param data - aicloud서버에서 오는 응답 데이터
     */
    void onReceive(String main, int param, JSONObject data);

    /**
     * @brief 카드 데이터를 수신하면 불린다.
     *
     * @param Index - 인덱스
     * @param data - 실제 데이터
     */
    void onCardReceive(int Index, JSONObject data);
}
