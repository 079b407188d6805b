/*
 * Collects CMS filter settings and turns them into one URL-encoded JSON string for a request's
 * filter parameter. The setters and the paging constructor fill the query list, the order-by list,
 * the paging numbers and the query type. getQuery reads them all at once, adds each section only
 * when it has content, and returns an empty string when none does. CmsRequester calls getQuery
 * from the same package when it builds a list URL.
 */
package com.renvenix.cms.server.query;

import com.renvenix.cms.server.network.model.CmsQueryOrderByObject;
import com.renvenix.cms.server.network.model.CmsQueryQueryObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMaker {
    /**
     * CMS 필터링을 위한 클래스 이 클래스는 json구조를 만들어주기 위해 만들어진 클래스임.
     */
    private static final String TYPE = "queryType";             // query type
    private static final String QUERY = "query";                // query 절
    private static final String ORDER_BY_LIST = "orderByList";  // order by 절
    private static final String PAGING = "paging";              // paging 입력값

    private static final String QUERY_PREFIX = "prefix";            // prefix ex) =
    private static final String QUERY_FIELD = "field";              // query field ex) title
    private static final String QUERY_VALUE = "value";              // query value
    private static final String QUERY_OPERATION = "operation";      // query operation ex) AND

    private static final String ORDER_BY_FIELD = "field";               // order by field ex) firstInstallTime
    private static final String ORDER_BY_ORDER_TYPE = "orderType";      // order by order type ex) DESC

    private static final String PAGING_PAGE_NUM = "pageNum";    // paging pageNum
    private static final String PAGING_PAGE_SIZE = "pageSize";    // paging pageSize


    /**
     * Sent as queryType in every non-empty filter; defaults to C.
     */
    private String queryType = "C";                         // query type
    private List<CmsQueryQueryObject> queryList = new ArrayList<CmsQueryQueryObject>(); // query 입력값 리스트
    private List<CmsQueryOrderByObject> orderByList = new ArrayList<CmsQueryOrderByObject>();    // order_by 입력값 리스트
    /**
     * Paging is sent only when both pageNum and pageSize are above 0, so the default of 0 leaves
     * it out.
     */
    private int pageNum = 0;         // pageNum 입력값
    private int pageSize = 0;         // pageSize 입력값

    public QueryMaker() {
    }

    public QueryMaker(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in the next
     * getQuery; null is accepted and treated like an empty list.
     */
    public void setQueryList(List<CmsQueryQueryObject> queryList) {
        this.queryList = queryList;
    }

    public void setOrderByList(List<CmsQueryOrderByObject> orderByList) {
        this.orderByList = orderByList;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * CmsClient Library 전용 메서드.
     */
    protected String getQuery() throws JSONException, UnsupportedEncodingException {
        String query = "";
        if ((queryList != null && queryList.size() > 0) || (orderByList != null && orderByList.size() > 0)
            || (pageNum > 0 && pageSize > 0)) {
            JSONObject filterJson = new JSONObject();
            filterJson.put(TYPE, queryType);
            if (queryList != null && queryList.size() > 0) {
                JSONArray queryJsonArr = new JSONArray();
                for (CmsQueryQueryObject qObj : queryList) {
                    JSONObject queryJsonObject = new JSONObject();
                    // org.json's put removes the key when the value is null, so a null prefix,
                    // field, value or operation is left out of that entry.
                    queryJsonObject.put(QUERY_PREFIX, qObj.getPrefix());
                    queryJsonObject.put(QUERY_FIELD, qObj.getField());
                    queryJsonObject.put(QUERY_VALUE, qObj.getValue());
                    queryJsonObject.put(QUERY_OPERATION, qObj.getOperation());
                    queryJsonArr.put(queryJsonObject);
                }
                filterJson.put(QUERY, queryJsonArr);
            }

            if (orderByList != null && orderByList.size() > 0) {
                JSONArray orderByJsonArr = new JSONArray();
                for (CmsQueryOrderByObject obObj : orderByList) {
                    JSONObject orderByJsonObject = new JSONObject();
                    orderByJsonObject.put(ORDER_BY_FIELD, obObj.getField());
                    orderByJsonObject.put(ORDER_BY_ORDER_TYPE, obObj.getOrderType());
                    orderByJsonArr.put(orderByJsonObject);
                }
                filterJson.put(ORDER_BY_LIST, orderByJsonArr);
            }

            if (pageNum > 0 && pageSize > 0) {
                JSONObject pagingJsonObject = new JSONObject();
                pagingJsonObject.put(PAGING_PAGE_NUM, pageNum);
                pagingJsonObject.put(PAGING_PAGE_SIZE, pageSize);
                filterJson.put(PAGING, pagingJsonObject);
            }

            // Encodes the JSON text as UTF-8 form data, so braces, quotes and colons become
            // percent escapes and spaces become plus signs, ready to append after filter=.
            String encodingValue = URLEncoder.encode(filterJson.toString(), "UTF-8");
            query = encodingValue;
        }
        return query;
    }
    
}
