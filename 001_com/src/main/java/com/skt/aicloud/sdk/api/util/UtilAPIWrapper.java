/*
 * Sends several kinds of HTTP requests to the AI cloud: client event logs, Melon streaming charge
 * and URL lookups, engine feedback and push-card receipts. Each public request method builds a
 * fresh connector from mHttpQueryFactory, fills a uRequestParamHttp with a body and an
 * X-AI-Access-Token header, queues it as a uQuery tied to mHandler, and calls Connect. Replies
 * come back as Android Messages to mHttpConnectorHandler, which hands successes and known failures
 * to mListener.onReceive, keyed by the query name given when the request was built. setListener
 * must be called before any reply arrives, and setHostServerURL should come before requests so
 * that the factory and mBuildType agree on the environment.
 */
package com.skt.aicloud.sdk.api.util;

import android.os.Handler;
import android.os.Message;

import com.dream.DrLibrary.uDataProcessor.Http.uHttpConnector;
import com.dream.DrLibrary.uDataProcessor.uConnectThread;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParamHttp;
import com.dream.DrLibrary.uDataSet.uValueObject;
import com.skt.aicloud.sdk.api.AICloudInterface;
import com.skt.aicloud.sdk.network.AICloudResponseParamData;
import com.skt.aicloud.sdk.network.HttpQueryFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UtilAPIWrapper {

    /**
     * Created in the constructor around mHttpConnectorHandler and passed with every query, so all
     * replies are delivered through it.
     */
    private Handler mHandler      = null;
    /**
     * Picks the event-log endpoint in setClientEventLog; only "DEV", "STG", "PRD" and "DTG" are
     * matched, and it starts as "STG" until setHostServerURL changes it.
     */
    private String  mBuildType    = "STG";
    /**
     * Replaced by a new connector on every request call, so it only ever holds the connector of
     * the most recent request.
     */
    private uHttpConnector mHttpConnector;
    protected HttpQueryFactory mHttpQueryFactory = new HttpQueryFactory();
    private AICloudInterface mListener;
    private final String RELATION_CODE_CI = "CI";
    private final String RELATION_CODE_RI = "RI";
    private final String RELATION_CODE_TI = "TI";


    /**
     * UtilAPIWrapper
     * 생성자
     */
    public UtilAPIWrapper() {

        if (mHandler == null) {
            // Field initializers run before the constructor body, so mHttpConnectorHandler is
            // already set here even though it is declared further down. Android's
            // Handler(Callback) binds to the calling thread's Looper, so the object must be built
            // on a thread that has one, typically the main thread.
            mHandler = new Handler(mHttpConnectorHandler);
        }

    }

    /**
     * 클라이언트 피드백 로그
     *
     * @param name
     * @param accessToken
     * @param requestId
     * @param message
     */
    public void setClientEventLog(String name, String accessToken, String requestId, String message) {

        // http 객체 생성
        mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();

        // request param 객체 생성
        uRequestParamHttp requestParam = mHttpQueryFactory.makeRequestParamHttp("/log/app/input", "SetClientEventLog");
        // http 요청 메소드 설정 (1 = POST)
        requestParam.SetHttpMethodType(1);

        // compareTo is case-sensitive, so "dev" matches nothing. Any unmatched type leaves the URL
        // that makeRequestParamHttp built from the path.
        if(mBuildType.compareTo("DEV") == 0) {
            requestParam.SetURL("http://dev.service-log.example/log/app/input");
        }
        else if(mBuildType.compareTo("STG") == 0) {
            requestParam.SetURL("http://stg.service-log.example/log/app/input");
        }
        else if(mBuildType.compareTo("PRD") == 0) {
            requestParam.SetURL("https://prd.service-log.example/log/app/input");
        } else if(mBuildType.compareTo("DTG") == 0) {
            requestParam.SetURL("http://dtg.service-log.example/log/app/input");
        }

        uValueObject element = new uValueObject();
        element.addProperty("eventName", name);
        // acsTkn and requestId are added to the body only when they are non-null, while eventName
        // is always added, even when it is null.
        if(accessToken != null) {
            element.addProperty("acsTkn", accessToken);
        }
        if (requestId != null) {
            element.addProperty("requestId", requestId);
        }

        Date date = new Date();
        // The pattern gives 17 digits in the device's default time zone: a four-digit year, two
        // digits each for month, day, 24-hour hour, minute and second, then three for
        // milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String strNow = formatter.format(date);
        element.addProperty("clientTime", strNow);

        if (message != null) {
            element.addProperty("eventMessage", message);
        }
        requestParam.SetElement(element);

        // 데이터 통신 Header 설정
        uValueObject uValueHeader = new uValueObject();
        // Unlike the body, the header carries the token even when it is null.
        uValueHeader.addProperty("X-AI-Access-Token", accessToken);
        requestParam.SetHttpProperties(uValueHeader);

        // request data 객체 생성
        uQuery requestData = mHttpQueryFactory.makeRequestQueryData(requestParam, mHandler);
        // http 요청
        mHttpConnector.AddQuery(requestData);

        // The call returns right after Connect. The outcome arrives later through mHandler as a
        // Message whose query name is "SetClientEventLog".
        mHttpConnector.Connect();
    }

    /**
     * setListener
     */
    public void setListener(AICloudInterface listener) {
        mListener = listener;
    }

    /**
     * setHostServerURL
     *
     * @param type ("STG","DEV","PRD","DTG")
     */
    public void setHostServerURL(String type, boolean isHttpApi) {
        // Stores the type for setClientEventLog and also passes it, with isHttpApi, to the
        // factory, which builds the base URL for the other requests.
        mBuildType = type;
        mHttpQueryFactory.setBaseURL(type, isHttpApi);
    }

    /**
     * Melon 스트리밍 후 차감 요청
     *
     * @param totalCostKeyId
     * @param erpUserId
     * @param contentServiceValue
     * @param prodId
     * @param playlogId
     * @param contentType
     * @param acsTkn
     * @param active
     */
    public void chargeMelonStreaming(String totalCostKeyId, String erpUserId, String contentServiceValue, String prodId, String playlogId, String contentType, String acsTkn, String active) {

        // http 객체 생성
        mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();


        // request param 객체 생성
        uRequestParamHttp requestParam = mHttpQueryFactory.makeRequestParamHttp("/nlp/rest/nlu", "ChargeMelonStreaming");
        // http 요청 메소드 설정 (1 = POST)
        requestParam.SetHttpMethodType(1);
        // The caller-supplied totalCostKeyId becomes the request URL, overriding the one built
        // from the path given just above.
        requestParam.SetURL(totalCostKeyId);

        // Each caller argument is sent under a server field name: erpUserId as userId,
        // contentServiceValue as bitRate, prodId as songId, playlogId as loggingToken, contentType
        // as metaType and active as menuId.
        uValueObject element = new uValueObject();
        element.addProperty("userId", erpUserId);
        element.addProperty("bitRate", contentServiceValue);
        element.addProperty("songId", prodId);
        element.addProperty("loggingToken", playlogId);
        element.addProperty("metaType", contentType);
        element.addProperty("menuId", active);
        requestParam.SetElement(element);

        // 데이터 통신 Header 설정
        uValueObject uValueHeader = new uValueObject();
        uValueHeader.addProperty("X-AI-Access-Token", acsTkn);
        requestParam.SetHttpProperties(uValueHeader);

        // request data 객체 생성
        uQuery requestData = mHttpQueryFactory.makeRequestQueryData(requestParam, mHandler);
        // http 요청
        mHttpConnector.AddQuery(requestData);
        mHttpConnector.Connect();
    }

    /**
     * 멜론 스트리밍 url 요청
     *
     * @param songId
     * @param acsToken
     */
    public void getMelonStreamingUrl(String acsToken, String songId) {
        // http 객체 생성
        mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();

        // request param 객체 생성
        uRequestParamHttp requestParam = mHttpQueryFactory.makeRequestParamHttp("/alarm/rest/song", "GetStreamingUrl");

        // Unlike the POST requests, this one does not call SetHttpMethodType, so the method set up
        // by makeRequestParamHttp applies.
        uValueObject element = new uValueObject();
        element.addProperty("songId", songId);
        requestParam.SetElement(element);

        // 데이터 통신 Header 설정
        uValueObject uValueHeader = new uValueObject();
        uValueHeader.addProperty("X-AI-Access-Token", acsToken);
        requestParam.SetHttpProperties(uValueHeader);

        // request data 객체 생성
        uQuery requestData = mHttpQueryFactory.makeRequestQueryData(requestParam, mHandler);
        // http 요청
        mHttpConnector.AddQuery(requestData);
        mHttpConnector.Connect();
    }

    /**
     * 멜론 스트리밍 url 요청
     *
     * @param songId
     * @param acsToken
     * @param bitRate
     */
    public void getMelonStreamingUrl(String acsToken, String songId, String bitRate) {
        // http 객체 생성
        mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();

        // request param 객체 생성
        uRequestParamHttp requestParam = mHttpQueryFactory.makeRequestParamHttp("/alarm/rest/song", "GetStreamingUrl");

        uValueObject element = new uValueObject();
        element.addProperty("songId", songId);
        // Identical to the two-argument overload except that bitRate is also sent under songType.
        element.addProperty("songType", bitRate);
        requestParam.SetElement(element);

        // 데이터 통신 Header 설정
        uValueObject uValueHeader = new uValueObject();
        uValueHeader.addProperty("X-AI-Access-Token", acsToken);
        requestParam.SetHttpProperties(uValueHeader);

        // request data 객체 생성
        uQuery requestData = mHttpQueryFactory.makeRequestQueryData(requestParam, mHandler);
        // http 요청
        mHttpConnector.AddQuery(requestData);
        mHttpConnector.Connect();
    }

    /**
     * 피드백 요청
     *
     * @param acsToken
     * @param relationId
     * @param engineCode
     * @param score
     * @param successYn
     * @param voiceYn
     * @param feedbackMessage
     */
    public void setFeedBack(String acsToken, String relationId, String engineCode, int score, String successYn, String voiceYn, String feedbackMessage) {

        // score is passed through as indexNumber, so a score of -1 leaves indexNumber out of the
        // body. gender, ageGroup and age are passed as null, so they are omitted.
        this.setFeedBack(acsToken, relationId, engineCode, score, successYn, voiceYn, null, null, null, feedbackMessage);
    }

    /**
     * feedback 요청
     *
     * @param acsToken
     * @param relationId
     * @param engineCode
     * @param indexNumber -1 이면 전송하지 않음
     * @param successYn   <p>
     *                    "Y" 정확인식 / "N" 부정확인식
     * @param message
     */
    public void setFeedBack(String acsToken, String relationId, String engineCode, int indexNumber, String successYn, String voiceYn, String gender, String ageGroup, String age, String message) {

        // http 객체 생성
        mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();


        // request param 객체 생성
        uRequestParamHttp requestParam = mHttpQueryFactory.makeRequestParamHttp("/engine/feedback", "SetFeedback");

        uValueObject element = new uValueObject();
        element.addProperty("relationId", relationId);
        // Only exact, case-sensitive matches are mapped: "asr" or "nlu" gives relationCode "RI",
        // and the five VA_ codes give "CI". Any other engineCode, for example "ASR", sends no
        // relationCode at all.
        if ((engineCode.compareTo("asr") == 0) || (engineCode.compareTo("nlu") == 0)) {
            element.addProperty("relationCode", RELATION_CODE_RI);
        } else if (engineCode.compareTo("VA_F") == 0 || engineCode.compareTo("VA_L") == 0 || engineCode.compareTo("VA_O") == 0 || engineCode.compareTo("VA_P") == 0 || engineCode.compareTo("VA_G") == 0) {
            element.addProperty("relationCode", RELATION_CODE_CI);
        }

        element.addProperty("engineCode", engineCode);
        // -1 is the "not sent" marker. For example, indexNumber 3 is sent as indexNumber 3, and -1
        // adds nothing.
        if (indexNumber != -1) {
            element.addProperty("indexNumber", indexNumber);
        }
        if(voiceYn != null) {
            // voiceYn is sent under the scoreValue key, and only when it is non-null.
            element.addProperty("scoreValue", voiceYn);
        }
        element.addProperty("successYN", successYn);
        if (gender != null) {
            // gender 정보 추가
            element.addProperty("gender", gender);
        }
        if (ageGroup != null) {
            // ageGroup 정보 추가
            element.addProperty("ageGroup", ageGroup);
        }
        if (age != null) {
            // age 정보 추가
            element.addProperty("age", age);
        }
        element.addProperty("feedbackMessage", message);

        // The token header comes from setUserToken, the same single-header shape the other methods
        // build inline.
        uValueObject clientInfo = setUserToken(acsToken);
        requestParam.SetHttpProperties(clientInfo);
        requestParam.SetElement(element);

        // request data 객체 생성
        uQuery requestData = mHttpQueryFactory.makeRequestQueryData(requestParam, mHandler);
        // http 요청
        mHttpConnector.AddQuery(requestData);
        mHttpConnector.Connect();
    }

    /**
     * getPushCardReceive
     *
     * @param deliveryIds, acsToken
     */
    public void getPushCardReceive(String deliveryIds, String acsToken) {

        // http 객체 생성
        mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();


        // request param 객체 생성
        uRequestParamHttp requestParam = mHttpQueryFactory.makeRequestParamHttpURL(deliveryIds, "GetPushCardReceive");
        // deliveryIds is used as the request URL through makeRequestParamHttpURL. The uValueObject
        // built here serves only as the header set, and no body element is attached.
        uValueObject element = new uValueObject();

        element.addProperty("X-AI-Access-Token", acsToken);
        requestParam.SetHttpProperties(element);

        // request data 객체 생성
        uQuery requestData = mHttpQueryFactory.makeRequestQueryData(requestParam, mHandler);

        // http 요청
        mHttpConnector.AddQuery(requestData);
        mHttpConnector.Connect();
    }


    /**
     * 액세스 토큰을 담은 Header 객체를 만든다.
     *
     * @param accessToken X-AI-Access-Token
     * @return X-AI-Access-Token 이 설정된 Header 객체
     */
    private uValueObject setUserToken(String accessToken) {

        // A new header object is made on each call, so requests never share one header set.
        uValueObject vObject = new uValueObject();
        vObject.addProperty("X-AI-Access-Token", accessToken);

        return vObject;
    }


    /**
     * http 요청 handler
     */
    protected Handler.Callback mHttpConnectorHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries uConnectThread status codes; only PARSER_DOWNLOAD_END counts as
            // success, and every other code goes to sendErrorMessage.
            switch (msg.what) {
                // 17: http 데이터 수신
                case uConnectThread.PARSER_DOWNLOAD_END: {
                    // The finished uQuery travels in the Message bundle under "Value". Its
                    // response parameter is cast to AICloudResponseParamData, which the factory is
                    // expected to have set up.
                    uQuery recvQuery = (uQuery) msg.getData().get("Value");
                    AICloudResponseParamData responseParam = (AICloudResponseParamData) recvQuery.GetResponseParam();

                    JSONObject jsonObject = responseParam.getJsonObjectElement();

                    // On success, the listener gets the response's query name, for example
                    // "SetFeedback", together with the parsed JSON body.
                    mListener.onReceive(responseParam.GetQueryName(), AICloudInterface.PARSER_DOWNLOAD_END, jsonObject);

                }
                break;
                default: {
                    sendErrorMessage(msg);
                }
                break;
            }
            // Returning false tells Android's Handler that the message was not fully handled, so
            // Handler.handleMessage is also invoked afterward.
            return false;
        }
    };

    /**
     * sendErrorMessage
     *
     * @param msg
     */
    private void sendErrorMessage(Message msg) {
        // Errors are reported only when the bundle, its "Value" query and that query's request
        // parameter all exist. Otherwise the message is dropped without notifying the listener.
        if ((msg.getData() != null) && (msg.getData().get("Value") != null) && (((uQuery) msg.getData().get("Value")).GetRequestParam() != null)) {

            // Errors take the query name from the request parameter, because a failed request may
            // have no response parameter to read it from.
            String queryName = ((uQuery) msg.getData().get("Value")).GetRequestParam().GetQueryName();
            // Each of the four recognized failure codes is forwarded as the matching
            // AICloudInterface constant with a null JSON body. Any other code is ignored.
            switch (msg.what) {
                case uConnectThread.CONNECT_FAIL: {
                    mListener.onReceive(queryName, AICloudInterface.CONNECT_FAIL, null);
                }
                break;
                case uConnectThread.CONNECT_TIMEOUT: {
                    mListener.onReceive(queryName, AICloudInterface.CONNECT_TIMEOUT, null);
                }
                break;
                case uConnectThread.CONNECT_HOST_ERROR: {
                    mListener.onReceive(queryName, AICloudInterface.CONNECT_HOST_ERROR, null);

                }
                break;
                case uConnectThread.PARSER_DOWNLOAD_ERROR: {
                    mListener.onReceive(queryName, AICloudInterface.PARSER_DOWNLOAD_ERROR, null);
                }
                break;
                default: {
                    // error의 what을 보내주기 때문에 case 문으로 세세하게 처리가 가능하다.
                }
                break;
            }
        }
    }
}
