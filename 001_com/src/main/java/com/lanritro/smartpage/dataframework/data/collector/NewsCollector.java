/*
 * Fetches news through RemoteDataHelper and passes it to an IContentsDataComposerListener. getNews
 * receives an already parsed ResNewsObj and, on failure, maps the Volley error to a
 * Define.ResultStatus code. The three NewNate methods receive raw response text, which
 * getResNewNateNews re-decodes from ISO-8859-1 to UTF-8 and parses as XML into ResNewNateNews.
 * Their failures report null with the matching NATE_NEWS request type rather than a status code.
 * printNewNateNews repeats that decode and parse only to log the result.
 */
package com.lanritro.smartpage.dataframework.data.collector;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lanritro.hs.airlog.util.CommonUtil2;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataComposerListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.network.response.ResNewNateNews;
import com.lanritro.smartpage.dataframework.network.response.ResNewNateNewsItem;
import com.lanritro.smartpage.dataframework.network.response.ResNewsObj;
import com.lanritro.smartpage.dataframework.util.GsonUtil;
import com.lanritro.smartpage.dataframework.util.Logger;

import java.util.Iterator;

public class NewsCollector {

    /********** Context *********************/
    private Context mContext;

    public NewsCollector(Context context) {
        this.mContext = context;
    }

    /**
     * 뉴스를 가져온다.
     */
    public void getNews(final IContentsDataComposerListener listener) {
        // The listener is captured by both callbacks and gets one onResult, from whichever
        // callback Volley invokes.
        RemoteDataHelper.getInstance(mContext).requestNews(new Response.Listener<ResNewsObj>() {
            @Override
            public void onResponse(ResNewsObj resNewsObj) {
                // 4: news result type
                listener.onResult(resNewsObj, Define.RequestType.NEWS);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.v("VV", "volleyError.getMessage() = " + volleyError.getMessage());

                // 4100: unknown reason, 4098: timeout, 4099: no connection
                int errorSubCode = Define.ResultStatus.ERROR;
                // TimeoutError is tested first. Other VolleyError types, such as a parse failure,
                // fall through with the generic ERROR status.
                if (volleyError instanceof TimeoutError) {
                    errorSubCode = Define.ResultStatus.TIMEOUT;
                } else if (volleyError instanceof NoConnectionError || volleyError instanceof AuthFailureError ||
                        volleyError instanceof ServerError || volleyError instanceof NetworkError) {
                    errorSubCode = Define.ResultStatus.NETWORK_ERROR;
                }

                // The null result marks failure, and the second argument carries the status code
                // instead of a request type.
                listener.onResult(null, errorSubCode);
            }
        });
    }

    /***********************************************************************
     *
     * get news from newNate.
     *
     ***********************************************************************/

    /**
     * get sisa from newNate
     */
    public void getNewNateNewsSisa(final IContentsDataComposerListener listener) {
        Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa()");
        RemoteDataHelper.getInstance(mContext).requestNewNateNewsSisa(new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                // A successful response can still yield a null object, because getResNewNateNews
                // returns null when the text is rejected or fails to parse.
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / onResponse invoked");
                // 7: sisa news result type
                listener.onResult(getResNewNateNews(string), 7);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / onErrorResponse invoked");
                // The logging is wrapped so that an exception thrown while reporting the error
                // cannot stop onResult below from being called.
                try {
                    Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / onErrorResponse msg : " + volleyError.getMessage());
                    volleyError.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike getNews, this failure is reported with the request type constant rather
                // than a ResultStatus code, so the listener detects it only by the null result.
                listener.onResult(null, Define.RequestType.NATE_NEWS_SISA);
            }
        });
    }

    /**
     * get ent from newNate
     */
    public void getNewNateNewsEnt(final IContentsDataComposerListener listener) {
        // Same flow as getNewNateNewsSisa, for the entertainment feed.
        RemoteDataHelper.getInstance(mContext).requestNewNateNewsEnt(new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsEnt / onResponse invoked");
                // 8: entertainment news result type
                listener.onResult(getResNewNateNews(string), 8);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsEnt / onErrorResponse invoked");
                try {
                    Logger.i("@@@@@ [NewsCollector] getNewNateNewsEnt / onErrorResponse msg : " + volleyError.getMessage());
                    volleyError.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This failure also carries the request type, here NATE_NEWS_ENT, with a null
                // result.
                listener.onResult(null, Define.RequestType.NATE_NEWS_ENT);
            }
        });
    }

    /**
     * get sports from newNate
     */
    public void getNewNateNewsSports(final IContentsDataComposerListener listener) {
        // Same flow as the two methods above, for the sports feed.
        RemoteDataHelper.getInstance(mContext).requestNewNateNewsSports(new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsSports / onResponse invoked");
                // 9: sports news result type
                listener.onResult(getResNewNateNews(string), 9);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsSports / onErrorResponse invoked");
                try {
                    Logger.i("@@@@@ [NewsCollector] getNewNateNewsSports / onErrorResponse msg : " + volleyError.getMessage());
                    volleyError.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onResult(null, Define.RequestType.NATE_NEWS_SPORTS);
            }
        });
    }

    /**
     * change resutSting to ResNewNateNews
     */
    private ResNewNateNews getResNewNateNews(String string) {
        // Stays null unless both the charset conversion and the XML parse succeed.
        ResNewNateNews resNewNateNews = null;

        // Any exception from the conversion or the parse is printed and swallowed, which leaves
        // the result null.
        try {
            // ISO-8859-1 maps each byte value 0 to 255 to exactly one char, so getBytes recovers
            // the original response bytes unchanged. Decoding them as UTF-8 then rebuilds
            // multi-byte characters; for example, a two-byte UTF-8 character that arrived as two
            // separate chars becomes one again. Input that isNullString rejects skips this step
            // and returns null.
            if (!CommonUtil2.isNullString(string)) {
                /**
                 * re-decode the ISO-8859-1 bytes as UTF-8
                 */
                string = new String(string.getBytes("ISO-8859-1"), "UTF-8");
                // The parser returned by GsonUtil.getGsonXml reads the rebuilt text as XML into
                // ResNewNateNews.
                resNewNateNews = GsonUtil.getGsonXml().fromXml(string, ResNewNateNews.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resNewNateNews;
    }

    /**
     * print result New Nate
     */
    private void printNewNateNews(final String string) {

        // A debug helper that repeats the conversion and parse of getResNewNateNews. Instead of
        // returning anything, it logs the result code, version, message and each item's rank and
        // title.
        ResNewNateNews resNewNateNews = null;

        // Only null is checked here, so an empty string still goes through conversion and parsing.
        if (string != null) {
            Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / result is not null");
            try {
                String convertedString = new String(string.getBytes("ISO-8859-1"), "UTF-8");
                resNewNateNews = GsonUtil.getGsonXml().fromXml(convertedString, ResNewNateNews.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (resNewNateNews != null) {
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / getResult_code : " + resNewNateNews.getResult_code());
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / getResult_version : " + resNewNateNews.getResult_version());
                Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / getResult_message : " + resNewNateNews.getResult_message());
                // A missing news list is skipped, so only the header fields are logged.
                if (resNewNateNews.getNews_list() != null) {
                    Iterator<ResNewNateNewsItem> iter = resNewNateNews.getNews_list().iterator();
                    ResNewNateNewsItem item = null;
                    while (iter.hasNext()) {
                        item = iter.next();
                        Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / item.getTitle() : [" + item.getRank() + "] " + item.getTitle());
                    }
                }
            }
        } else {
            Logger.i("@@@@@ [NewsCollector] getNewNateNewsSisa / result is null");
        }
    }
}
