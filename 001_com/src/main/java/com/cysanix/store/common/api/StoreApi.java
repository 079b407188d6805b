/*
 * Builds request URLs for the store server and sends them through AsyncHttpRequest.post, one
 * static method per endpoint. Each method starts from the base URL that getBaseUrl picks on that
 * call and appends the endpoint path. It then adds shared query parameters from CommonUtil and
 * MarketType plus its own arguments, logs the finished URL, and passes it with the caller's
 * handler to the request layer. The int returned is whatever post returns; the response itself
 * goes to the handler, not back through these methods.
 */
package com.cysanix.store.common.api;

import android.content.Context;

import com.renvenix.cms.server.network.handler.HttpRespParseHandler;
import com.renvenix.cms.server.network.internal.AsyncHttpRequest;
import com.cysanix.launchersupport.marketsupport.MarketType;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.common.util.UrlBuilder;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class StoreApi {
    private static final String TAG = StoreApi.class.getSimpleName();

    /**
     * 카테고리 목록 받기
     * 기능설명 : 전체 카테고리의 목록을 반환
     */
    public static int getCategoryList(Context ctx, HttpRespParseHandler handler) throws UnsupportedEncodingException, JSONException {
        // The base URL is resolved again on every call, so a change to the system property or to
        // the installed packages applies to the next request.
        UrlBuilder builder = new UrlBuilder(getBaseUrl(ctx) + "/api/phase21/category/getCategoryList");
        // The language comes from the JVM default locale, not from the Context configuration,
        // giving a two-letter code such as ko for Korean.
        builder.add("lang", CommonUtil.getUserLocaleLanguage());
        // The market is looked up from the Context on each call and sent as its type initial.
        builder.add("marketType", MarketType.getCurrentMarket(ctx).getTypeInitial());
        // gpFlag is Y when the Play Store package is installed and N otherwise, including when the
        // lookup fails, since isAppInstalled returns false on any exception.
        builder.add("gpFlag", (CommonUtil.isAppInstalled(ctx, CommonUtil.PLAYSTOREPACKAGE)) ? "Y" : "N");
        StackLog.i(TAG, "getCategoryList: url: " + builder.toString());
        // All arguments travel in the URL's query string, and the request layer's int result is
        // returned unchanged.
        return AsyncHttpRequest.post(builder.toString(), handler);
    }

    /**
     * 카테고리 상세 목록 받기
     * 기능설명 : 카테고리의 상세 목록을 반환
     */
    public static int getCategoryDetail(long categoryIdx, int pageNum, int pageSize, Context ctx, HttpRespParseHandler handler)
            throws UnsupportedEncodingException, JSONException {
        UrlBuilder builder = new UrlBuilder(getBaseUrl(ctx) + "/api/phase21/category/getCategoryDetail");
        builder.add("lang", CommonUtil.getUserLocaleLanguage());
        builder.add("marketType", MarketType.getCurrentMarket(ctx).getTypeInitial());
        builder.add("gpFlag", (CommonUtil.isAppInstalled(ctx, CommonUtil.PLAYSTOREPACKAGE)) ? "Y" : "N");
        builder.add("categoryIdx", categoryIdx);
        // Page values of zero or below are left out of the URL, so getCategoryDetail(7, 0, 20,
        // ...) sends categoryIdx=7 and pageSize=20 but no pageNum.
        if (pageNum > 0) {
            builder.add("pageNum", pageNum);
        }
        if (pageSize > 0) {
            builder.add("pageSize", pageSize);
        }
        StackLog.i(TAG, "getCategoryDetail: url: " + builder.toString());
        return AsyncHttpRequest.post(builder.toString(), handler);
    }

    /**
     * 카드 페이지 목록 받기
     * 기능설명 : 카드 페이지의 목록을 반환
     */
    public static int getCardPageList(Context ctx, HttpRespParseHandler handler) throws UnsupportedEncodingException, JSONException {
        UrlBuilder builder = new UrlBuilder(getBaseUrl(ctx) + "/api/phase20/cardPage/getCardPageList");
        builder.add("marketType", MarketType.getCurrentMarket(ctx).getTypeInitial());
        builder.add("gpFlag", (CommonUtil.isAppInstalled(ctx, CommonUtil.PLAYSTOREPACKAGE)) ? "Y" : "N");
        StackLog.i(TAG, "getCardPageList: url: " + builder.toString());
        return AsyncHttpRequest.post(builder.toString(), handler);
    }

    /**
     * 카드 페이지 상세 받기
     * 기능설명 : 카드 페이지의 상세 정보를 반환
     */
    public static int getCardPageDetail(long cardPageIdx, Context ctx, HttpRespParseHandler handler)
            throws UnsupportedEncodingException, JSONException {
        UrlBuilder builder = new UrlBuilder(getBaseUrl(ctx) + "/api/phase20/cardPage/getCardPageDetail");
        builder.add("lang", CommonUtil.getUserLocaleLanguage());
        builder.add("marketType", MarketType.GOOGLE_PLAY.getTypeInitial());
        builder.add("gpFlag", (CommonUtil.isAppInstalled(ctx, CommonUtil.PLAYSTOREPACKAGE)) ? "Y" : "N");
        builder.add("cardPageIdx", cardPageIdx);
        StackLog.i(TAG, "getCardPageDetail: url: " + builder.toString());
        return AsyncHttpRequest.post(builder.toString(), handler);
    }

    /**
     * 배너정보 받기
     * 기능설명 : 배너를 노출하기 위한 배너 정보를 반환
     */
    public static int getBanner(String classification, long categoryIdx, long topLastExposedIdx, long topLastReadIdx,
            long middleLastExposedIdx, long middleLastReadIdx, long bottomLastExposedIdx, long bottomLastReadIdx, Context ctx,
            HttpRespParseHandler handler) throws UnsupportedEncodingException, JSONException {
        UrlBuilder builder = new UrlBuilder(getBaseUrl(ctx) + "/api/phase20/banner/getBanner");
        builder.add("lang", CommonUtil.getUserLocaleLanguage());
        builder.add("marketType", MarketType.getCurrentMarket(ctx).getTypeInitial());
        builder.add("gpFlag", (CommonUtil.isAppInstalled(ctx, CommonUtil.PLAYSTOREPACKAGE)) ? "Y" : "N");
        builder.add("classification", classification);
        // Every index here is tested with >= 0, unlike the > 0 paging checks, so -1 leaves a
        // parameter out while 0 is still sent. With categoryIdx 0 and all six position values -1,
        // only lang, marketType, gpFlag, classification and categoryIdx reach the server.
        if (categoryIdx >= 0) {
            builder.add("categoryIdx", categoryIdx);
        }
        if (topLastExposedIdx >= 0) {
            builder.add("topLastExposedIdx", topLastExposedIdx);
        }
        if (topLastReadIdx >= 0) {
            builder.add("topLastReadIdx", topLastReadIdx);
        }
        if (middleLastExposedIdx >= 0) {
            builder.add("middleLastExposedIdx", middleLastExposedIdx);
        }
        if (middleLastReadIdx >= 0) {
            builder.add("middleLastReadIdx", middleLastReadIdx);
        }
        if (bottomLastExposedIdx >= 0) {
            builder.add("bottomLastExposedIdx", bottomLastExposedIdx);
        }
        if (bottomLastReadIdx >= 0) {
            builder.add("bottomLastReadIdx", bottomLastReadIdx);
        }
        StackLog.i(TAG, "getBanner: url: " + builder.toString());
        return AsyncHttpRequest.post(builder.toString(), handler);
    }

    /**
     * 하부 버튼 받기
     * 기능설명 : 하부 버튼을 노출하기 위한 정보를 반환
     */
    public static int getButtonList(Context ctx, HttpRespParseHandler handler) throws UnsupportedEncodingException, JSONException {
        UrlBuilder builder = new UrlBuilder(getBaseUrl(ctx) + "/api/phase20/button/getButtonList");
        builder.add("lang", CommonUtil.getUserLocaleLanguage());
        builder.add("marketType", MarketType.getCurrentMarket(ctx).getTypeInitial());
        builder.add("gpFlag", (CommonUtil.isAppInstalled(ctx, CommonUtil.PLAYSTOREPACKAGE)) ? "Y" : "N");
        StackLog.i(TAG, "getButtonList: url: " + builder.toString());
        return AsyncHttpRequest.post(builder.toString(), handler);
    }

    /**
     * 통계정보 입력
     * 기능설명 : 각 클릭에 대한 통계 정보 입력
     */
    public static int insertStatisticsData(String type, long clickId, Context ctx, HttpRespParseHandler handler)
            throws UnsupportedEncodingException, JSONException {
        UrlBuilder builder = new UrlBuilder(getBaseUrl(ctx) + "/api/statistics/insertStatisticsData");
        builder.add("lang", CommonUtil.getUserLocaleLanguage());
        builder.add("marketType", MarketType.getCurrentMarket(ctx).getTypeInitial());
        builder.add("gpFlag", (CommonUtil.isAppInstalled(ctx, CommonUtil.PLAYSTOREPACKAGE)) ? "Y" : "N");
        builder.add("type", type);
        // Both type and clickId are added without any condition or range check.
        builder.add("clickId", clickId);
        StackLog.i(TAG, "insertStatisticsData: url: " + builder.toString());
        return AsyncHttpRequest.post(builder.toString(), handler);
    }

    // the development server is used when the dev package is installed; the system property
    // "store.server.url" points the store at a server on this machine instead
    private static String getBaseUrl(Context ctx) {
        // The property is read first, so when it is set it overrides the package check below.
        String url = System.getProperty("store.server.url");
        if (url != null) {
            return url;
        }
        return CommonUtil.isAppInstalled(ctx, "com.cysanix.cfw.dev") ? "https://dev.store-server.example" : "https://store-server.example";
    }
}
