/*
 * Builds HTTP request descriptors and queries, and holds the one connector they are queued on.
 * setBaseURL picks a base URL from a stage name and a scheme. Most builders prefix that base URL
 * to a relative path; makeRequestParamHttpURL takes a full URL instead. A caller builds a param
 * with a make* method, wraps it with makeRequestQueryData, and queues it on the connector returned
 * by CreateHttpConnectorFactory; CreateHttpQeuryFactory builds and queues in one call. Static
 * helpers turn value trees into text for logging, and ConnectErrorLog maps connector error codes
 * to names.
 */
package com.skt.aicloud.sdk.network;

import android.os.Handler;

import com.dream.DrLibrary.uDataProcessor.Http.uHttpConnector;
import com.dream.DrLibrary.uDataProcessor.uParser.uDOMParser;
import com.dream.DrLibrary.uDataProcessor.uParser.uFileParser;
import com.dream.DrLibrary.uDataProcessor.uParser.uJSonParser;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParam;
import com.dream.DrLibrary.uDataSet.uRequestParamHttp;
import com.dream.DrLibrary.uDataSet.uRequestParamHttpFile;
import com.dream.DrLibrary.uDataSet.uValue;
import com.dream.DrLibrary.uDataSet.uValueArray;
import com.dream.DrLibrary.uDataSet.uValueElement;
import com.dream.DrLibrary.uDataSet.uValueNull;
import com.dream.DrLibrary.uDataSet.uValueObject;
import com.dream.DrLibrary.uUtils.uLog;

import java.util.Map;

import org.json.JSONException;

public class HttpQueryFactory {
	
	private static final String TAG = "AICLOUD_SDK";
	
	public static final int DEFAULT_THREAD_SIZE = 1;
	public static final String VA_SERVER_URL = "/api/pif/allocation/serverinfo";
	public static final String VA_ENGINE_URL = "/api/pif/allocation/engineinfo";
	public static final String MELON_GET_STREAMING_URL = "/alarm/rest/song";
	public static final String REQUEST_IWF = "/commandsend/rest/iwf";
	public static final String REQUEST_NLP = "/nlp/rest/nlu";
	public static final String VA_FEEDBACK = "/engine/feedback";
	public static final String VA_USER_FACE = "/user/va/face";
	public static final String VA_USER_IMAGES = "/images";
	public static final String VA_RECOGNIZE_IMAGE = "/upload/recognition";
	public static final String VA_USER_SCHEDULE = "/schedule";	
	
	/**
	 * Holds one path, REQUEST_NLP, which is also the only path for which MakeRequestData attaches
	 * a request body.
	 */
	public static final String[] GetUrlList = {
		REQUEST_NLP,
	};
	
	private String HTTP = "http://";
	private String HTTPS = "https://";
	/**
	 * Keeps this default until setBaseURL runs. Builders read it at build time, so params made
	 * earlier keep the old host.
	 */
	private String BASE_URL = "http://stg-api.example";
	/**
	 * Created lazily and shared by every query queued through this instance.
	 */
	private uHttpConnectorAI _HttpConnector = null;
	
	/**
	 * @description Query 초기화 기능
	 */
	public void ResetQuery() {
		// Does nothing when no connector has been created yet.
		if (_HttpConnector != null) {
			_HttpConnector.ResetQuery();
			uLog.d(TAG, "ResetQuery : " );
		}
	}//end of ResetQuery
	
	/**
	 * @description HTTP 세션 연결해제 기능
	 */
	public void Disconnect() {
		// Assumes CreateConnector or one of the factory methods has already created the connector.
		_HttpConnector.Disconnect();
	}
	
	/**
	 * @description Connector 생성기능
	 * @param iThreadPoolSize Thread Size
	 */
	public void CreateConnector(int iThreadPoolSize) {
		// Replaces any previous connector reference, so later calls work on the new one.
		_HttpConnector = new uHttpConnectorAI(iThreadPoolSize);
	}
	
	public void setBaseURL(String serviceStage, boolean useHttps) {
		String prefixhttp = null;
		
		if(useHttps) {
			prefixhttp = HTTPS;
		}else {
			prefixhttp = HTTP;
		}
		
		// compareTo == 0 is an exact, case-sensitive match, so "dev" matches no branch. An unknown
		// stage keeps the current host and changes only the scheme; a null stage throws
		// NullPointerException.
		if(serviceStage.compareTo("DEV") == 0) {
			BASE_URL = "dev-api.example";
		}
		else if(serviceStage.compareTo("STG") == 0) {
			BASE_URL = "stg-api.example";
		}
		else if(serviceStage.compareTo("PRD") == 0) {
			BASE_URL = "api.example";
		}
		else if(serviceStage.compareTo("DTG") == 0) {
			BASE_URL = "dtg-api.example";
		}
		
		BASE_URL = prefixhttp + BASE_URL.replaceFirst("^https?://", "");
	}
	
	
	public uHttpConnector CreateHttpQeuryFactory(String sParam, Handler handler) {
		// Creates a connector with DEFAULT_THREAD_SIZE threads on first use, so callers need not
		// call CreateConnector first.
		if (_HttpConnector == null) {
			uLog.d(4, TAG, "HttpQueryFactory _HttpConnector == null");
			CreateConnector(DEFAULT_THREAD_SIZE);
		}
		
		// sParam serves as both the URL path and the action name of the param.
		uQuery query = MakeQueryData(sParam, handler);
		_HttpConnector.AddQuery(query);
		return _HttpConnector;
	}//end of CreateHttpQeuryFactory
	
	
	public uHttpConnector CreateHttpConnectorFactory() {
		if (_HttpConnector == null) {
			uLog.d(4, TAG, "HttpQueryFactory _HttpConnector == null");
			CreateConnector(DEFAULT_THREAD_SIZE);
		}
		return _HttpConnector;
	}//end of CreateHttpConnectorFactory
	
	public uRequestParamHttp makeRequestParamHttp(String url, String sParam){

        uRequestParamHttp _param = new uRequestParamHttp(sParam);
        _param.SetURL(BASE_URL + url);
        _param.SetHttpMethodType(1);
        _param.SetCombine(new AICloudCombine());
        _param.SetTextType(0);
        return _param;

	}
	
	/**
	 * Uses url exactly as given and ignores BASE_URL, so the caller must pass scheme and host.
	 */
	public uRequestParamHttp makeRequestParamHttpURL(String url, String sParam){

        uRequestParamHttp _param = new uRequestParamHttp(sParam);
        _param.SetURL(url);
        _param.SetHttpMethodType(1);
        _param.SetCombine(new AICloudCombine());
        _param.SetTextType(0);
        return _param;

	}
	
	/**
	 * Same settings as makeRequestParamHttp, plus a file path on a file-capable param.
	 */
	public uRequestParamHttpFile makeRequestParamFile(String url, String sParam, String filepath){

		uRequestParamHttpFile _param = new uRequestParamHttpFile(sParam);
		_param.SetURL(BASE_URL + url);
		_param.SetHttpMethodType(1);
		_param.SetTextType(0);
		_param.SetCombine(new AICloudCombine());
		_param.SetFilePath(filepath);
		return _param;
		
	}
	
	/**
	 * fileName goes into SetFilePath alongside the in-memory bytes set by SetFileData.
	 */
	public uRequestParamHttpFile makeRequestParamFile(String url, String sParam, byte[] data, String fileName){

		uRequestParamHttpFile _param = new uRequestParamHttpFile(sParam);
		_param.SetURL(BASE_URL + url);
		_param.SetHttpMethodType(1);
		_param.SetTextType(0);
		_param.SetCombine(new AICloudCombine());
		_param.SetFilePath(fileName);
		_param.SetFileData(data);
		return _param;
		
	}
	
	/**
	 * @description RequestParam 을 인자로 받아 관련된 Request 요청의 Query 를 생성한다.
	 */
	public uQuery makeRequestQueryData(uRequestParam param, Handler handler) {
		uQuery query = new uQuery();
		query.SetRequestParam(param);
		query.SetHandler(handler);
		// Both branches use a JSON parser. Only the request type differs: 2 for file params, the
		// same as MakeQueryUpload, and 0 for everything else.
		if (param instanceof uRequestParamHttpFile){
			query.SetParser(new uJSonParser());
			query.SetRequestType(2);
		}
		else{
			query.SetParser(new uJSonParser());
			query.SetRequestType(0);
		}
		return query;
	}//end of makeRequestQueryData
	
	/**
	 * @description Url 을 인자로 받아 관련된 Request 요청의 Query 를 생성한다.
	 */
	public uQuery MakeQueryData(String sParam, Handler handler) {
		uQuery query = new uQuery();
		uRequestParamHttp _param = MakeRequestData(sParam, sParam);
		query.SetRequestParam(_param);
		query.SetHandler(handler);
		// The text type comes from CreateRequestParamHttp, which always sets 0, so this picks the
		// JSON parser.
		query = SetParser(query, _param.GetTextType());        
		query.SetRequestType(0);
		return query;
	}//end of MakeQueryData
	
	
	// 0: JSON, 1: XML
	private uQuery SetParser(uQuery query, int parserType) {
		// Any other value leaves the query without a parser.
		if (parserType == 0) {
			query.SetParser(new uJSonParser());
		} else if (parserType == 1) {
			query.SetParser(new uDOMParser());
		}
		return query;
	}
	
	/**
	 * @description Url 과 Action 에 해당하는 data 를 생성하여 반환한다.
	 */
	private uRequestParamHttp MakeRequestData(String sParam, String actionCmd) {
		uRequestParamHttp _param = CreateRequestParamHttp(sParam, actionCmd);
		
		// Post 방식으로 보낼 Json 데이터를 만든다.
		if(REQUEST_NLP.equals(sParam)){
			uValueElement args = MakePostNLP("서울역");
			_param.SetElement(args);
		}
		return _param;
	}//end of MakeRequestData
	
	/**
	 * @param sUrl
	 * @param actionCmd
	 * @description Get/Post 방식을 구분짓는 RequestParamHttp 를 반환한다.
	 */
	private uRequestParamHttp CreateRequestParamHttp(String sUrl, String actionCmd) {
		uRequestParamHttp _param = new uRequestParamHttp(actionCmd);
		_param.SetURL(BASE_URL + sUrl);
		_param.SetHttpMethodType(1);
		_param.SetCombine(new AICloudCombine());
		//Post/Get 방식을 결정한다.
		_param.SetHttpMethodType(1);
		
		//Json/Xml 방식을 결정한다.
		_param.SetTextType(0);
		return _param;
	}//end of CreateRequestParamHttp
	
	/**
	 * @param sText
	 * @description Json 형식의 Post 방식을 위해 전송할 Post 데이터를 생성한다.
	 */
	public uValueElement MakePostNLP(String sText){
		uLog.d(4, TAG, "MakePostNLP");
		// Produces
		// {"meta":{"service_type":"weather","output_format":"simple_nlu","input_source":"smartbox_demo"},"nlu_input":[{"text":sText}]}.
		// Only the text field depends on the argument.
		uValueObject jsonObj = new uValueObject();
		uValueObject args1 = new uValueObject();
		args1.addProperty("service_type", "weather");
		args1.addProperty("output_format", "simple_nlu");
		args1.addProperty("input_source", "smartbox_demo");
		jsonObj.add("meta", args1);
		uValueArray args2Array = new uValueArray();
		uValueObject args2 = new uValueObject();
		args2.addProperty("text", sText);
		args2Array.add(args2);
		jsonObj.add("nlu_input", args2Array);
		return jsonObj;
	}//end of MakePostNLP
	
	/**
	 * The only builder here that uses method type 0 and request type 1. It pairs the file path
	 * with a file parser instead of a JSON parser.
	 */
	public uQuery MakeQueryDown(String url, String filePath, Handler handler) {
		
		uQuery query = new uQuery();
		uRequestParamHttpFile _param = new uRequestParamHttpFile(url);
		_param.SetURL(BASE_URL + url);
		_param.SetHttpMethodType(0);
		_param.SetCombine(new AICloudCombine());
		_param.SetFilePath(filePath);
		
		query.SetRequestParam(_param);
		query.SetHandler(handler);
		query.SetParser(new uFileParser());
		query.SetRequestType(1);
		
		return query;
	}
	
	/**
	 * Like MakeQueryDown, but with method type 1 and request type 2, the same request type
	 * makeRequestQueryData gives file params.
	 */
	public uQuery MakeQueryUpload(String url, String filePath, Handler handler) {
		
		uQuery query = new uQuery();
		uRequestParamHttpFile _param = new uRequestParamHttpFile(url);
		_param.SetURL(BASE_URL + url);
		_param.SetHttpMethodType(1);
		_param.SetCombine(new AICloudCombine());
		_param.SetFilePath(filePath);
		
		query.SetRequestParam(_param);
		query.SetHandler(handler);
		query.SetParser(new uFileParser());
		query.SetRequestType(2);
		
		return query;
	}
	
	public static final String VIDEO_CLIP_DOWNLOAD_QUERY_NAME = "VIDEO_CLIP_DOWNLOAD_QUERY_NAME";
	
	/**
	 * @description Key Value 쌍으로 나타내진 Json 형식의 데이터를 String 으로 반환한다.
	 */
	public static String PrintElement(uValueElement element){
		// Wraps the rendered content in an extra pair of braces. Example: an object holding "a" to
		// "b" becomes {{"a" : "b", }}. A null element or one that is neither object nor array
		// gives "{}". A JSONException prints a stack trace and returns whatever text was built so
		// far.
		String strMSg = "{";
		if (element != null){
			try {        
				if (element instanceof uValueObject) {
					strMSg += "{";
					strMSg += PrintValueObject(strMSg, (uValueObject)element);
					strMSg += "}";
				} else if(element instanceof uValueArray){
					strMSg += "[";
					strMSg += PrintValueArray(strMSg, (uValueArray)element);
					strMSg += "]";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		strMSg +="}";
		uLog.d(4, TAG, "PrintElement msg = " + strMSg);
		return strMSg;
	}
	
	/**
	 * @description Object 형식의 데이터를 String 으로 반환한다.
	 */
	private static String PrintValueObject(String strMsg, uValueObject element) throws JSONException{
		String result = "";
		// Entries are appended in the map's iteration order, and each entry keeps a trailing
		// separator, including the last one.
		for(Map.Entry<String, uValueElement> entry : element.entrySet()) {                
			if(entry.getValue() instanceof uValueObject){
				result += "\"" + entry.getKey() + "\"" + " : " + "{";
				result+=PrintValueObject(result, (uValueObject)entry.getValue());
				result+="},";
			} else if(entry.getValue() instanceof uValueArray){        
				result += "\"" + entry.getKey() + "\"" + " : " + "[";
				result+=PrintValueArray(result, (uValueArray)entry.getValue());
				result+="],";
			} else if(entry.getValue() instanceof uValueNull){        
				// A null value is written as the bare word null rather than as a quoted string.
				result += "\"" + entry.getKey() + "\"" + " : " + "null, ";
			} else {
				result += "\"" + entry.getKey() + "\"";
				result += " : ";
				// Every scalar is quoted after getAsString, so numbers and booleans also come out
				// as quoted text.
				result += "\"" + ((uValue)entry.getValue()).getAsString() + "\""  + ", ";
			}
		}
		
		uLog.d(4, TAG, "PrintValueObject result = " + result);
		return result;
	}//end of PrintValueObject
	
	/**
	 * @description Array 형식의 데이터를 String 으로 반환한다.
	 */
	private static String PrintValueArray(String strMsg, uValueArray element) throws JSONException{
		String result = "";
		// Array scalars are appended without quotes, unlike object values, and each one is
		// followed by ", ".
		for (int i = 0; i < element.size(); i++) {
			if(element.get(i) instanceof uValueObject){
				result += "{";
				result+=PrintValueObject(result,(uValueObject) element.get(i));
				result+="},";
			} else if(element.get(i) instanceof uValueArray){
				result += "[";
				result+=PrintValueArray(result,(uValueArray) element.get(i));
				result+="],";
			} else if(element.get(i) instanceof uValueNull){
				result += "null, ";
			} else {
				String strValue = ((uValue) element.get(i)).getAsString();
				if(i > 0) {
					result += strValue + ", ";
				} else {
					result += strValue + ", ";
				}
			}
		}
		
		uLog.d(4, TAG, "PrintValueArray result = " + result);
		return result;
	}//end of PrintValueArray
	
	/**
	 * @description 상태에 따른 에러메세지의 로그를 지정한다.
	 */
	public String ConnectErrorLog(int iError){
		// Codes not listed here return an empty string and are still logged as an error.
		String errorLog = "";
		switch (iError) {
		case 0:
			errorLog = "uConnectorHandler.CONNECT_FAIL";
			break;
			
		case 1:
			errorLog = "uConnectorHandler.CONNECT_TIMEOUT";
			break;
			
		case 2:
			errorLog = "uConnectorHandler.CONNECT_HOST_ERROR";
			break;
			
		case 4:
			errorLog = "uConnectorHandler.CONNECT_ABORT";
			break;
			
		case 6:
			errorLog = "uConnectorHandler.CONNECT_THREAD_POOL_ERROR";
			break;
			
		case 65:
			errorLog = "uConnectorHandler.DATA_SEND_FAIL";
			break;
			
		case 68:
			errorLog = "uConnectorHandler.DATA_RECEIVE_FAIL";
			break;
			
		case 66:
			errorLog = "uConnectorHandler.DATA_PARAM_EMPTY";
			break;        
		
		case 129:
			errorLog = "uConnectorHandler.STREAM_CLOSE_FAIL";
			break;
			
		case 97:
			errorLog = "uConnectorHandler.SOCKET_CLOSE_FAIL";
			break;
		}
		uLog.e("ConnectErrorLog : ", errorLog);
		return errorLog;
	}//end of ConnectErrorLog
};
