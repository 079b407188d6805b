package com.cysanix.store.others;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * This class handles a sender for sending a statistics data.
 */
public class StatisticsSender {

    /**
     * All sends share one static handler, so failures from any caller are reported through the
     * same log.
     */
    private static final String TAG = StatisticsSender.class.getSimpleName();

    /** Response handler for getting response from server. */
    private static final MemberRequestHandler statisticsHandler = new MemberRequestHandler();

    /**
     * Sends statistics data.
     *
     * @param where {@link StatisticsSender.StatisticsType}
     * @param themeId The theme id of the detail statistics data.
     * @param context {@link Context}
     */
    public static void sendStatisticsData(
            final StatisticsType where,
            final long themeId,
            final Context context
    ) {
        try {
            StoreApi.insertStatisticsData(where.toString(), themeId, context, statisticsHandler);
        } catch (UnsupportedEncodingException e) {
            statisticsHandler.onFailure(e);
        } catch (JSONException e) {
            statisticsHandler.onFailure(e);
        }
    }

    /**
     * These types classify where statistics data appears.
     */
    public enum StatisticsType {
        CONTENTS,
        BANNER,
        NOTICE,
        HOMEBANNER,
        CARDBANNER,
        CARDCONTENTS,
        NOTIFICATION,
        TICKER,
    }
}
