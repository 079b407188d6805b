package com.cysanix.cfw;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;

/**
 * 각 카드 패키지가 사용해야 하는 동일한 네트워크 및 이미지 로더 등의 객체를 
 * 모두 같은 레퍼런스에서 사용하기 위한 객체.<br/>
 */
public interface INetworkManager extends IManager {	
	/**
	 * request 를 request queue 에 추가
	 * @param request 추가할 request
	 * @return Request 객체
	 */
	public Request addRequest( final Request request );

	/**
	 * request canceling
	 * @param tag 해당 태그가 있는 request 들을 cancel 대상으로 처리
	 */
	public void cancelAllRequests( final Object tag );
	
	/**
	 * 공통으로 사용되는 ImageLoader return
	 * @return ImageLoader
	 */
	public ImageLoader getImageLoader();
}
