/*
 * Builds CMS request URL strings by joining the service domain, the service path and query
 * parameters. Each constructor fills a different subset of fields: getCmsInfoRequester needs
 * contentsId, which only the third constructor sets, and getCmsListRequester appends the filter
 * from the QueryMaker that the second constructor supplies. When a required field fails
 * CmsClientStringUtil.isNullSpace, both methods return an empty string instead of a URL.
 */
package com.renvenix.cms.server.query;

import com.renvenix.cms.server.CmsClientStringUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class CmsRequester {

	private String serviceDomain = null;
    private String serviceUrl = null;
    private String serviceId = null;
    private String contentsTypeId = null;
    private String contentsId = null;
    private QueryMaker queryMaker = null;

    /**
     * CMS Requester 호출시 사용
     */
    public CmsRequester(String serviceDomain, String serviceUrl, String serviceId, String contentsTypeId) {
        this.serviceDomain = serviceDomain;
        this.serviceUrl = serviceUrl;
        this.serviceId = serviceId;
        this.contentsTypeId = contentsTypeId;
    }

    /**
     * CMS Requester 호출시 사용
     */
    public CmsRequester(String serviceDomain, String serviceUrl, String serviceId, String contentsTypeId, QueryMaker queryMaker) {
        this.serviceDomain = serviceDomain;
        this.serviceUrl = serviceUrl;
        this.serviceId = serviceId;
        this.contentsTypeId = contentsTypeId;
        this.queryMaker = queryMaker;
    }

    /**
     * CMS Requester 호출시 사용
     */
    public CmsRequester(String serviceDomain, String serviceUrl, String serviceId, String contentsTypeId, String contentsId) {
        this.serviceDomain = serviceDomain;
        this.serviceUrl = serviceUrl;
        this.serviceId = serviceId;
        this.contentsTypeId = contentsTypeId;
        this.contentsId = contentsId;
    }

    /**
     * 특정 컨텐츠의 정보를 요청한다.
     */
    public String getCmsInfoRequester() throws JSONException, UnsupportedEncodingException {
        if (CmsClientStringUtil.isNullSpace(serviceDomain) || CmsClientStringUtil.isNullSpace(serviceUrl)
            || CmsClientStringUtil.isNullSpace(serviceId) || CmsClientStringUtil.isNullSpace(contentsTypeId)
            || CmsClientStringUtil.isNullSpace(contentsId)) {
            return "";
        }
        // Example: domain D, url /u and ids s, t and c give
        // D/u?serviceId=s&contentsTypeId=t&contentsId=c; the parameter values are joined as given,
        // without encoding.
        String requester = serviceDomain + 
        		  		   serviceUrl + 
        		  		   "?serviceId=" + serviceId + 
        		  		   "&contentsTypeId=" + contentsTypeId + 
        		  		   "&contentsId=" + contentsId;
        return requester;
    }

    /**
     * 컨텐츠에서 정렬 기준을 가져오고 싶을때, 상,하단 잘라서 가져와야 할때, 쿼리 입력이 필요할때 사용할 수 있는 메서드이다.
     */
    public String getCmsListRequester() throws JSONException, UnsupportedEncodingException {
        String requester = "";
        // Unlike the info request, contentsId is neither required nor used here; a blank among
        // these four fields returns an empty string.
        if (!CmsClientStringUtil.isNullSpace(serviceDomain) && !CmsClientStringUtil.isNullSpace(serviceUrl)
            && !CmsClientStringUtil.isNullSpace(serviceId)
            && !CmsClientStringUtil.isNullSpace(contentsTypeId)) {
        	requester = serviceDomain + 
        				serviceUrl + 
        				"?serviceId=" + serviceId + 
        				"&contentsTypeId=" + contentsTypeId;
            // 필터 없이 생성된 경우 queryMaker가 없다
            String query = queryMaker != null ? queryMaker.getQuery() : null;
            // The filter is added only when getQuery returns non-blank text, which QueryMaker has
            // already URL-encoded; otherwise the URL ends after contentsTypeId.
            if (!CmsClientStringUtil.isNullSpace(query)) {
                requester += "&filter=" + query;
            }
        }
        return requester;
    }
}
