/*
 * Keeps an app-wide set of server-supplied message texts, keyed by locale and then by message
 * code, and picks one at random when asked. A request goes through MessageCollector, and its reply
 * arrives in the private result listener. That listener stores the default locale and the
 * collection, stamps the update time, and reports success or failure to the caller's callback.
 * getMsg searches the current locale, then the default locale, then bundled string resources.
 * getLocalBasicCardMsg builds on getMsg by choosing a message code from the hour of day. One
 * shared instance is created lazily and registered with InstantSingletonManager, and kill drops
 * it.
 */
package com.lanritro.smartpage.dataframework.data;

import android.content.Context;

import com.lanritro.smartpage.dataframework.R;
import com.lanritro.smartpage.dataframework.data.collector.MessageCollector;
import com.lanritro.smartpage.dataframework.data.listener.IMessageCallbackListener;
import com.lanritro.smartpage.dataframework.data.listener.IMessageDataResultListener;
import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageController implements InstantSingletonManager.SingleTon{
    private Context mContext;
    /**
     * Null until getInstance first runs, and null again after clear or kill.
     */
    private static MessageController sInstance = null;

    private MessageCollector mMessageCollector;
    /**
     * Holds {locale: {code: [texts]}} as read by getMsg; it starts empty, so
     * isNullMessageCollection is true until a successful reply replaces it.
     */
    private JSONObject mMessageCollection;

    /**
     * Set by the two-argument reqCommonMsg and passed back unchanged with every later result,
     * including results of one-argument requests.
     */
    private IMessageCallbackListener mIMessageCallbackListener;
    private int requestType;

    private String mDefaultLocale;

    /**
     * Wall-clock millis of the last successful load; 0 until then.
     */
    private long mUpdatedTime;

    private Random random;
    /**
     * Synchronized so concurrent first calls build and register only one instance; the Context
     * passed on later calls is ignored.
     */
    public static synchronized MessageController getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new MessageController(ctx);
            InstantSingletonManager.getInstane().add(sInstance);
        }
        return sInstance;
    }

    public MessageController(Context ctx) {
        this.mContext = ctx;
        mMessageCollector = new MessageCollector(mContext);
        mMessageCollection = new JSONObject();
        random = new Random();
    }
    
    public boolean isNullMessageCollection(){
    	return mMessageCollection.length() == 0;
    }

    public long getmUpdatedTime() {
        return mUpdatedTime;
    }

    public void setmUpdatedTime() {
        this.mUpdatedTime = System.currentTimeMillis();
    }

    /**
     * Reuses whatever callback and request type an earlier two-argument call left; if none was
     * ever set, the reply updates the data without notifying anyone.
     */
    public void reqCommonMsg() {
        mMessageCollector.reqCommonMsg(messageDataResultListener);
    }

    public void reqCommonMsg(IMessageCallbackListener pIMessageCallbackListener, int pRequestType) {
        mIMessageCallbackListener = pIMessageCallbackListener;
        requestType = pRequestType;

        mMessageCollector.reqCommonMsg(messageDataResultListener);
    }

    private IMessageDataResultListener messageDataResultListener = new IMessageDataResultListener() {
        @Override
        public void onResult(JSONObject pResultData) {
            try {
                if(pResultData != null) {
                    // setting common message data
                    Logger.i("@@@@@ [CommonMsg] result : " + pResultData.getString("result"));
                    // Any missing or mistyped field throws JSONException, which skips the
                    // remaining steps, keeps the previous collection and time, and reports false.
                    setDefaultLocale(pResultData.getString("defaultLocale"));
                    setMessageCollection(pResultData.getJSONObject("result"));
                    // Stamped only after both fields are stored, so getmUpdatedTime reflects the
                    // last complete load.
                    setmUpdatedTime();

                    if(mIMessageCallbackListener != null){
                        mIMessageCallbackListener.onResult(true, requestType);
                    }
                }
                else{
                    if(mIMessageCallbackListener != null){
                        mIMessageCallbackListener.onResult(false , requestType);
                    }
                }
            }catch (JSONException pException) {
                pException.printStackTrace();
                if(mIMessageCallbackListener != null){
                    mIMessageCallbackListener.onResult(false, requestType);
                }
            }
        }
    };

    private void setDefaultLocale(String pDefalutLocale){
        mDefaultLocale = pDefalutLocale;
    }

    private void setMessageCollection(JSONObject pMessageCollection){
        mMessageCollection = pMessageCollection;
    }

    /**
     * Moves through three sources while msg is still empty: a random text for the code under the
     * device locale, then under the server's default locale, then getLocalDefaultMsg. For example,
     * if "fr" is absent from the collection and CONMIS0001 is listed under the default locale, one
     * entry of that array is returned. Any exception is logged, and msg is returned as it stood,
     * often "".
     */
    public String getMsg(String pType) {
        String msg = "";
        String locale = Utils.getCurrentLocale();

        try {
            Logger.i("@@@@@ [getMsg] msgCode : " + pType);
            Logger.i("@@@@@ [getMsg] locale : " + locale);

            if(mMessageCollection.has(locale)) {
                JSONObject localeObj = mMessageCollection.getJSONObject(locale);

                if(localeObj != null && localeObj.has(pType)) {
                    msg = getRandomMsg(localeObj.getJSONArray(pType));
                }
            }

            if(Utils.isEmptyString(msg)) {
                if(mMessageCollection.has(mDefaultLocale)) {
                    JSONObject localeObj = mMessageCollection.getJSONObject(mDefaultLocale);

                    if(localeObj != null && localeObj.has(pType)) {
                        msg = getRandomMsg(localeObj.getJSONArray(pType));
                    }
                }
            }

            if(Utils.isEmptyString(msg)) {
                msg = getLocalDefaultMsg(pType);
            }
        } catch (Exception pException) {
            pException.printStackTrace();
        }

        return msg;
    }

    /**
     * nextInt(length) picks an index uniformly. An empty array makes nextInt throw
     * IllegalArgumentException, and a non-String element makes the cast throw ClassCastException.
     * Neither is caught here, so getMsg's catch returns "" without trying the later sources.
     */
    private String getRandomMsg(JSONArray pJsonArray){
        String msg ="";
        try {
            msg = (String)pJsonArray.get(random.nextInt(pJsonArray.length()));

        } catch (JSONException pE) {
            pE.printStackTrace();
        }

        return msg;
    }

    /**
     * Maps a message code to its bundled string resource; any unlisted code, including the CMNTIM
     * codes used by getLocalBasicCardMsg, yields "".
     */
    public String getLocalDefaultMsg(String pCode){
        String msg = "";
        switch (pCode){
            case "EVENT_ALL_DAY":
                msg = mContext.getString(R.string.comm_msg_event_allday);
                break;
            case "EVENT_ALL_DAY_TOMMOROW":
                msg = mContext.getString(R.string.comm_msg_event_allday_tommorow);
                break;
            case "TITLE_BIRTHDAY":
                msg = mContext.getString(R.string.comm_msg_birthday_title);
                break;
            case "TITLE_ANNIVERSARY":
                msg = mContext.getString(R.string.comm_msg_anniversary_title);
                break;
            case "SCHNEX0001":
            	msg = mContext.getString(R.string.comm_msg_event_remain);
                break;
            case "SCHNEX0002":
            	msg = mContext.getString(R.string.comm_msg_event_now);
                break;
            case "SCHNEX0003":
            	msg = mContext.getString(R.string.comm_msg_event_passed);
                break;
            case "CMNANN0001":
            	msg = mContext.getString(R.string.comm_msg_birthday_desc);
                break;
            case "CMNANN0002":
            	msg = mContext.getString(R.string.comm_msg_anniversary_desc);
                break;
            case "CONMIS0001":
            	msg = mContext.getString(R.string.comm_msg_missedcall_one);
                break;
            case "CONMIS0002":
            	msg = mContext.getString(R.string.comm_msg_missedcall_little);
                break;
            case "CONMIS0003":
            	msg = mContext.getString(R.string.comm_msg_missedcall_normal);
                break;
            case "CONMIS0004":
            	msg = mContext.getString(R.string.comm_msg_missedcall_much);
                break;
            default:
                break;
        }

        return msg;
    }

    /**
     * Chooses a code and a local array by hour, with separate entries for 5–11, 12, 13–16, 17–23
     * and 0–4. For example, at hour 12 the code is CMNTIM0002. getLocalDefaultMsg has no entry for
     * that code, so the text comes from the server collection or else from a random entry of
     * basiccard_msg2. An hour outside 0–23 keeps the empty code and the basiccard_msg array.
     */
    public String getLocalBasicCardMsg(){
        String msg = "";
        String msgCode ="";
        String[] msgResources  = mContext.getResources().getStringArray(R.array.basiccard_msg);


        Logger.i("@@@@@ [getMsg] getLocalBasicCardMsg : "+DateUtil.getHourFromDate(System.currentTimeMillis()));
        int hour = DateUtil.getHourFromDate(System.currentTimeMillis());
        // pick the message code and local fallback messages by time of day
        if(hour >= 5 && hour <12) {
            msgCode = "CMNTIM0001";
            msgResources  = mContext.getResources().getStringArray(R.array.basiccard_msg1);
        }
        else if(hour >=12 && hour <13){
            msgCode = "CMNTIM0002";
            msgResources  = mContext.getResources().getStringArray(R.array.basiccard_msg2);
        }
        else if(hour >=13 && hour <17){
            msgCode = "CMNTIM0003";
            msgResources  = mContext.getResources().getStringArray(R.array.basiccard_msg3);
        }
        else if(hour >=17 && hour <24){
            msgCode = "CMNTIM0004";
            msgResources  = mContext.getResources().getStringArray(R.array.basiccard_msg4);
        }
        else if(hour >=0 && hour <5){
            msgCode = "CMNTIM0005";
            msgResources  = mContext.getResources().getStringArray(R.array.basiccard_msg5);
        }


        msg = getMsg(msgCode);
        if(Utils.isEmptyString(msg)) {
            // random local basic card msg
            try {
                // An empty resource array makes nextInt throw; the catch leaves msg as "".
                msg = msgResources[random.nextInt(msgResources.length)];
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }

        return msg;
    }

    public static boolean isInstanceExist() {
        return sInstance != null;
    }

    /**
     * Drops only the static reference. Holders of the old instance keep using it, and the next
     * getInstance builds and registers a new one.
     */
    public static void clear() {
        sInstance = null;
    }

    @Override
    public void kill() {
        clear();
    }
}
