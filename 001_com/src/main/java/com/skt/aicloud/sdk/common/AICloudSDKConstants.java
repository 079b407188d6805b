package com.skt.aicloud.sdk.common;

/**
 * Holds the camelCase key names and the one-letter request type values. Util.makeExtOption uses
 * only the REQUEST_TYPE_ values from here; its JSON keys are its own snake_case names.
 */
public class AICloudSDKConstants {
	/** Access Token */
	public final static String AICLOUD_ACCESS_TOKEN = "accessToken";
	/** Request ID */
	public final static String AICLOUD_REQUEST_ID = "requestId";
	/** Flow Code */
	public final static String AICLOUD_FLOW_CODE = "flowCode";
	/** Requeset Type (M - Multimodal, V-Video, S-Single) */
	public final static String AICLOUD_REQUEST_TYPE = "requestType";
	/** 요청하는 Item의 총 개수를 의미함 */
	public final static String AICLOUD_MULTI_MODAL_COUNT = "multiModalCount";
	/** 클라이언트의 AICloud 연동모듈 버전 */
	public final static String AICLOUD_CLIENT_VERSION = "clientVersion";
	/** 클라이언트의 상태값 */
	public final static String AICLOUD_CLIENT_STATUS = "clientStatus";

	/**  Request type 에 사용하는 상수 (Multimodal) */
	public final static String REQUEST_TYPE_MULTI_MODAL = "M";
	/**  Request type 에 사용하는 상수 (Single) */
	public final static String REQUEST_TYPE_SINGLE = "S";
	/**  Request type 에 사용하는 상수 (Video) */
	public final static String REQUEST_TYPE_VIDEO = "V";

}
