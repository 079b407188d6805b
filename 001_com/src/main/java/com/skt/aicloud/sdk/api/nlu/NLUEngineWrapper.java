/*
 * Builds POST requests for the NLU and IWF endpoints, sends each through a new uHttpConnector, and
 * reports replies to an AICloudInterface listener. Every request overload funnels into one full
 * requestNLU or requestIWF, filling in the app version and device serial from the Context when the
 * caller leaves them out. The full method stamps a request ID from Util.getRequestId and returns
 * it at once, and the reply comes back later as a message to mHandler. mHttpConnectorHandler sends
 * successful downloads to onReceive with the parsed JSON and routes every other message code
 * through sendErrorMessage, which reports only the query name and a null body.
 */
package com.skt.aicloud.sdk.api.nlu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dream.DrLibrary.uDataProcessor.Http.uHttpConnector;
import com.dream.DrLibrary.uDataProcessor.uConnectThread;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParamHttp;
import com.dream.DrLibrary.uDataSet.uValueArray;
import com.dream.DrLibrary.uDataSet.uValueObject;
import com.dream.DrLibrary.uUtils.uLog;
import com.skt.aicloud.sdk.api.AICloudInterface;
import com.skt.aicloud.sdk.common.Util;
import com.skt.aicloud.sdk.network.AICloudResponseParamData;
import com.skt.aicloud.sdk.network.HttpQueryFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * @brief  AICLOUD Engine에 대한 Wrapper Class
 */

public class NLUEngineWrapper {
    /**
     * JSON keys of the request bodies the server expects; renaming any of them changes what is
     * sent.
     */
    private static final String AICLOUD_REQUEST_SERVICE_TYPE = "serviceType";
    private static final String AICLOUD_REQUEST_TEXT = "requestText";

    private static final String AICLOUD_REQUEST_DOMAINTYPES = "domainTypes";
    private static final String AICLOUD_IWF_REQUEST_DOMAIN = "domain";
    private static final String AICLOUD_IWF_REQUEST_INTENT = "intent";
    private static final String TAG = "AICLOUD_SDK";
    private static final String OUTPUT_FORMAT_SIMPLE_NLU = "simple_nlu";
    private static final String AICLOUD_REQUEST_OUTPUT_FORMAT = "outputFormat";
    /**
     * Its base URL comes from setHostServerURL; it creates the connector, the request parameters
     * and the query of every request.
     */
    protected HttpQueryFactory mHttpQueryFactory = new HttpQueryFactory();
    private AICloudInterface mListener;
    /**
     * Replaced on every request, so it holds only the connector of the most recent call.
     */
    private uHttpConnector mHttpConnector;
    private Context mContext;
    /**
     * Every query is built with this handler, so all replies, successes and errors alike, arrive
     * in mHttpConnectorHandler.
     */
    private Handler mHandler = null;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so construct this on a
     * thread that has one; replies and listener calls then run on that thread.
     */
    public NLUEngineWrapper(Context context) {
        mContext = context;
        if (mHandler == null) {
            mHandler = new Handler(mHttpConnectorHandler);
        }
    }

    public void setListener(AICloudInterface listener) {
        mListener = listener;
    }

    /**
     * Must be set before the first request, because each request builds its connector and
     * parameters from this factory.
     */
    public void setHostServerURL(String url, boolean secure) {
        mHttpQueryFactory.setBaseURL(url, secure);
    }

    /**
     * 도메인 타입이 추가된 오버로딩 NLU API
     * Engine에서 받은 text를 AICloud에 Query 한다.
     * return 으로 요청 ID를 반환한다.
     *
     * @param flowCode    - null이면 NLU01
     */
    public String requestNLU(String serviceType,
                             String text,
                             String accessToken,
                             int multiModalCount,
                             Map<String, String> clientStatus,
                             String clientVersion,
                             String deviceNumber,
                             ArrayList<String> domainTypes,
                             String flowCode) {

        // The ID is made first because the same value goes into the body and is returned to the
        // caller for matching the reply.
        String requestId = Util.getRequestId(deviceNumber);

        mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();

        // The query name NLU_REQUEST travels with the request and comes back as the main argument
        // of onReceive, which tells NLU replies apart from IWF ones.
        uRequestParamHttp requestParamHttp = mHttpQueryFactory.makeRequestParamHttp("/nlp/rest/nlu", AICloudInterface.NLU_REQUEST);
        requestParamHttp.SetHttpMethodType(1);

        uValueObject uvElement = new uValueObject();
        uvElement.addProperty("requestId", requestId);
        uvElement.addProperty("flowCode", flowCode == null ? "NLU01" : flowCode);

        // clientStatus is always sent; a null map gives an empty object.
        uValueObject uvClientStatus = new uValueObject();
        if (clientStatus != null) {
            for (Map.Entry<String, String> entry : clientStatus.entrySet()) {
                uvClientStatus.addProperty(entry.getKey(), entry.getValue());
            }
        }
        uvElement.add("clientStatus", uvClientStatus);
        uvElement.addProperty("clientVersion", clientVersion);

        // For example, a multiModalCount of 1 gives "S" and 2 or 3 gives "M"; 0 and negative
        // counts also give "S", and the raw count is sent as well.
        String strRequestType = "S";
        if (multiModalCount >= 2) {
            strRequestType = "M";
        }

        uvElement.addProperty("multiModalCount", Integer.valueOf(multiModalCount));
        uvElement.addProperty("requestType", strRequestType);
        uvElement.addProperty("accessToken", accessToken);
        uvElement.addProperty(AICLOUD_REQUEST_TEXT, text);
        // serviceType and domainTypes are left out when null, while an empty domainTypes list
        // sends an empty array.
        if (serviceType != null) {
            uvElement.addProperty(AICLOUD_REQUEST_SERVICE_TYPE, serviceType);
        }
        uvElement.addProperty(AICLOUD_REQUEST_OUTPUT_FORMAT, OUTPUT_FORMAT_SIMPLE_NLU);

        if (domainTypes != null) {
            uValueArray domainTypeArray = new uValueArray();
            for (int i = 0; i < domainTypes.size(); i++) {
                domainTypeArray.add(domainTypes.get(i));
            }
            uvElement.add(AICLOUD_REQUEST_DOMAINTYPES, domainTypeArray);
        }

        requestParamHttp.SetElement(uvElement);

        // The access token is sent both in the body and as the X-AI-Access-Token header.
        uValueObject headerInfoObject = new uValueObject();
        headerInfoObject.addProperty("X-AI-Access-Token", accessToken);
        requestParamHttp.SetHttpProperties(headerInfoObject);
        uQuery query = mHttpQueryFactory.makeRequestQueryData(requestParamHttp, mHandler);

        mHttpConnector.AddQuery(query);
        // The reply is not returned here; it arrives as a message to mHandler, and the caller
        // matches it by the returned request ID.
        mHttpConnector.Connect();

        return requestId;
    }

    /**
     * Engine에서 받은 text를 AICloud에 Query 한다.
     * return 으로 요청 ID를 반환한다.
     *
     * @param text         - 요청 문자열
     * @param accessToken  - 액세스 토큰
     * @return - 요청 ID
     */
    public String requestNLU(String serviceType, String text, String accessToken, int multiModalCount, Map<String, String> clientStatus) {
        // Fills in versionName from the package manager ("" if the package is not found) and the
        // serial from Util, with no domain types and flow code "NLU01".
        return requestNLU(serviceType, text, accessToken, multiModalCount, clientStatus, getVersion(mContext), Util.getDeviceSerialNumber(mContext), null, "NLU01");
    }

    // domainTypes를 직접 지정한다.
    public String requestNLU(String serviceType, String text, String accessToken, int multiModalCount, Map<String, String> clientStatus, ArrayList<String> domainTypes, String flowCode) {
        // A null flowCode becomes "NLU01" here as well as in the full overload, so either path
        // sends the default.
        return requestNLU(serviceType, text, accessToken, multiModalCount, clientStatus, getVersion(mContext), Util.getDeviceSerialNumber(mContext), domainTypes, flowCode == null ? "NLU01" : flowCode);
    }

    public String requestNLU(String serviceType, String text, String accessToken, int multiModalCount, Map<String, String> clientStatus, String clientVersion, String deviceNumber) {
        return requestNLU(serviceType, text, accessToken, multiModalCount, clientStatus, clientVersion, deviceNumber, null, "NLU01");
    }

    public String requestNLU(String serviceType, String text, String accessToken, int multiModalCount, Map<String, String> clientStatus, String clientVersion, String deviceNumber, ArrayList<String> domainTypes) {
        return requestNLU(serviceType, text, accessToken, multiModalCount, clientStatus, clientVersion, deviceNumber, domainTypes, "NLU01");
    }

    public String requestIWF(String Domain, String Intent, String token) {
        return requestIWF(Domain, Intent, token, null);
    }

    public String requestIWF(String Domain, String Intent, String accessToken, Map<String, String> clientStatus) {
        return requestIWF(Domain, Intent, accessToken, clientStatus, getVersion(mContext), Util.getDeviceSerialNumber(mContext));
    }

    /**
     * Same sending path as requestNLU, but the body holds only domain, intent, clientStatus,
     * clientVersion and requestId, and the query name IWF_REQUEST marks the reply.
     */
    public String requestIWF(String Domain, String Intent, String accessToken, Map<String, String> clientStatus, String clientVersion, String deviceNumber) {
        mHttpConnector = mHttpQueryFactory.CreateHttpConnectorFactory();

        uRequestParamHttp requestParamHttp = mHttpQueryFactory.makeRequestParamHttp("/commandsend/rest/iwf", AICloudInterface.IWF_REQUEST);
        requestParamHttp.SetHttpMethodType(1);

        uValueObject element = new uValueObject();

        element.addProperty(AICLOUD_IWF_REQUEST_DOMAIN, Domain);
        element.addProperty(AICLOUD_IWF_REQUEST_INTENT, Intent);

        uValueObject Status = new uValueObject();
        if (clientStatus != null) {
            for (Map.Entry<String, String> entry : clientStatus.entrySet()) {
                Status.addProperty(entry.getKey(), entry.getValue());
            }
        }
        element.add("clientStatus", Status);
        element.addProperty("clientVersion", clientVersion);
        String requestId = Util.getRequestId(deviceNumber);
        element.addProperty("requestId", requestId);
        requestParamHttp.SetElement(element);

        uValueObject headerInfoObject = new uValueObject();
        headerInfoObject.addProperty("X-AI-Access-Token", accessToken);
        requestParamHttp.SetHttpProperties(headerInfoObject);
        uQuery query = mHttpQueryFactory.makeRequestQueryData(requestParamHttp, mHandler);

        mHttpConnector.AddQuery(query);
        mHttpConnector.Connect();

        return requestId;
    }

    /**
     * On PARSER_DOWNLOAD_END the uQuery in the "Value" extra carries an AICloudResponseParamData
     * whose query name and JSON go to onReceive; setListener must have been called by then or this
     * throws NullPointerException. Returning false lets the Handler's own handleMessage run too.
     */
    protected Handler.Callback mHttpConnectorHandler = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case uConnectThread.PARSER_DOWNLOAD_END:
                    uQuery data = (uQuery) (msg.getData().get("Value"));
                    AICloudResponseParamData responseData = (AICloudResponseParamData) data.GetResponseParam();
                    JSONObject JSONdata = responseData.getJsonObjectElement();

                    mListener.onReceive(responseData.GetQueryName(), AICloudInterface.PARSER_DOWNLOAD_END, JSONdata);
                    break;
                default:
                    sendErrorMessage(msg);
                    break;
            }
            return false;
        }
    };

    /**
     * Reports only when the message carries a uQuery with request parameters, since the query name
     * comes from them. For example, what 1 sends onReceive(name, CONNECT_TIMEOUT, null); codes
     * outside the four cases are dropped without a callback.
     */
    private void sendErrorMessage(final Message msg) {
        if (msg.getData() != null
                && msg.getData().get("Value") != null
                && ((uQuery) (msg.getData().get("Value"))).GetRequestParam() != null) {

            String message = ((uQuery) (msg.getData().get("Value"))).GetRequestParam().GetQueryName();

            switch (msg.what) {
                case uConnectThread.CONNECT_HOST_ERROR:  //서버에 접속할 수없음.
                    mListener.onReceive(message, AICloudInterface.CONNECT_HOST_ERROR, null);
                    break;

                case uConnectThread.CONNECT_TIMEOUT:     //Connect Timeout
                    mListener.onReceive(message, AICloudInterface.CONNECT_TIMEOUT, null);
                    break;

                case uConnectThread.CONNECT_FAIL:         //데이터를 전송할 Connect를 할 수 없음.
                    mListener.onReceive(message, AICloudInterface.CONNECT_FAIL, null);
                    break;

                case uConnectThread.PARSER_DOWNLOAD_ERROR://Parse 처리중 오류.
                    mListener.onReceive(message, AICloudInterface.PARSER_DOWNLOAD_ERROR, null);
                    break;
            }
        }
    }
    /**
     * Returns "" when the package cannot be found and the manifest's versionName otherwise, which
     * can be null if none is declared.
     */
    private String getVersion(Context context) {
        String result = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo i = pm.getPackageInfo(context.getPackageName(), 0);
            result = i.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            uLog.e(3, TAG, "NameNotFoundException e = " + e.getMessage());
        }
        return result;
    }
}
