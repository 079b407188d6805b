/*
 * Owns one square mini card, one rectangle mini card and one full card, and fetches fortune, lucky
 * number and dream search data for them as JSON arrays. Each request builds a DreamSearchTask with
 * a success listener, an error listener and an encoded query. Results are stored in fields, then
 * the card matching the current card type gets setData if it is not destroyed. Callbacks read
 * mCurCardType when they run, so it reflects the latest request rather than the one being
 * answered. mCurDate keeps the month and day of the last requestData for compareTodayDate.
 */
package com.cysanix.card.fortuneint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cysanix.card.fortuneint.network.DreamSearchTask;
import com.cysanix.card.fortuneint.network.ResponseListeners;
import com.cysanix.card.fortuneint.network.request.QueryEncoder;
import com.cysanix.card.fortuneint.network.model.DreamItem;
import com.cysanix.card.fortuneint.network.model.FortuneData;
import com.cysanix.card.fortuneint.network.model.LuckyNumberData;
import com.cysanix.card.fortuneint.store.FortuneProfileStore;
import com.cysanix.card.huffpostcard.util.CardUtils;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.MiniCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FortuneCardContext extends CardContext {
    private static final String TAG = "FortuneCardContext";

    public static final String ACTION_UPDATE_MINICARD = "com.cysanix.card.fortune.ACTION_UPDATE_MINICARD";

    private FortuneSquareMiniCard mFortuneMiniCard = null;
    private FortuneRectangleMiniCard mFortuneRectangleMiniCard = null;
    private FortuneFullCard mFortuneFullCard = null;


    /**
     * Replaced, after cancelling and purging the old one, each time the periodic refresh is
     * started.
     */
    private Timer updateTimer = null;

    /**
     * Null until a fortune response parses; the connectivity receiver refetches while it or its pk
     * is null.
     */
    private FortuneData todaysFortuneData = null;
    /**
     * Starts as an empty object and is replaced wholesale by each parsed entry.
     */
    private LuckyNumberData todaysLuckyNumberData = new LuckyNumberData();
    /**
     * One list instance for the object's life; a caller holding it sees it cleared and refilled by
     * each dream search.
     */
    private ArrayList<DreamItem> listDreamSearchResult = new ArrayList<DreamItem>();

    private static final int AUTO_UPDATE_INTERVAL_MILLIS = 21600000;    // 6 Hours

    public ArrayList<DreamItem> getListDreamSearchResult() {
        return listDreamSearchResult;
    }

    public FortuneData getTodaysFortuneData() {
        return todaysFortuneData;
    }

    public LuckyNumberData getLuckyNumberData() {
        return todaysLuckyNumberData;
    }

    /**
     * Month.day string set at construction and by requestData.
     */
    private String mCurDate;

    public enum CardType {
        CARD_TYPE_ALL,

        CARD_TYPE_SQUARE,

        CARD_TYPE_RECTANGLE,

        CARD_TYPE_FULL
    }

    /**
     * Written by both data requests before they start; read by their callbacks to choose which
     * card to refresh.
     */
    private CardType mCurCardType;

    public FortuneCardContext(String name, Context context, HashMap<String, Object> data) {
        super(name, context, data);
        Log.d(TAG, "FortuneCardContext");
        // The shared profile store gets the context before any card is built.
        FortuneProfileStore.getInstance().init(mContext);
        mFortuneMiniCard = new FortuneSquareMiniCard(this);
        mFortuneRectangleMiniCard = new FortuneRectangleMiniCard(this);
        mFortuneFullCard = new FortuneFullCard(this);
        // Seeds the date so compareTodayDate has a value before the first requestData.
        mCurDate = getCurrentDate();
    }

    @Override
    public FullCard getFullCard() {
        Log.d(TAG, "getFullCard()");
        return mFortuneFullCard;
    }

    @Override
    public MiniCard getMiniCard(int whichMiniCard) {
        MiniCard miniCard = null;
        switch (whichMiniCard) {
            case 1:
                miniCard = mFortuneMiniCard;
                break;

            case 2:
                miniCard = mFortuneRectangleMiniCard;
                break;
        }
        return miniCard;
    }

    @Override
    public int[] getSupportMenuType() {
        return new int[]{2, 16, 32};
    }

    /**
     * Both requests set the same card type. With CARD_TYPE_ALL neither callback's switch matches,
     * so the data is stored but no card's setData is called.
     */
    public void requestData(CardType cardType) {
        mCurDate = getCurrentDate();
        requestTodaysFortuneData(cardType);
        requestLuckyNumberData(cardType);
    }

    /**
     * Results are only stored, not pushed to a card; callers read getListDreamSearchResult
     * afterwards. On success the list holds one DreamItem per array element, e.g. a two-object
     * array yields two items with title, number and comment. An error response leaves the previous
     * results in the list.
     */
    public void requestDreamStory(String dreamStory) {
        DreamSearchTask searchTask =
                new DreamSearchTask(new ResponseListeners.SuccessListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        // Cleared first so an earlier search's results never mix with these.
                        listDreamSearchResult.clear();
                        // A malformed response or a missing key ends parsing, is logged, and leaves
                        // the list empty.
                        try {
                            JSONArray jsonArray = new JSONArray((String) response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rootJsonObject = jsonArray.getJSONObject(i);
                                DreamItem item = new DreamItem();
                                item.title = rootJsonObject.getString("title");
                                item.number = rootJsonObject.getString("number");
                                item.comment = rootJsonObject.getString("comment");
                                listDreamSearchResult.add(item);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "requestString requestDreamStory parse failed", e);
                            listDreamSearchResult.clear();
                        }

                        for (DreamItem elem : listDreamSearchResult) {
                            Log.d(TAG, "requestString onResponse responseData1 :" + elem.number);
                            Log.d(TAG, "requestString onResponse responseData2 :" + elem.title);
                            Log.d(TAG, "requestString onResponse responseData3 :" + elem.comment);
                        }
                    }
                }, new ResponseListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        Log.d(TAG, "requestString requestDreamStory onErrorResponse = " + error);
                    }
                }, QueryEncoder.encodeDreamQuery(dreamStory));
        // The task is started with the endpoint as its only argument; the query built above went
        // to its constructor.
        searchTask.execute(new String[]{"http://api.example/FortuneService/Service.asmx/DreamStroy"});
    }

    /**
     * Only a CARD_TYPE_SQUARE request refreshes the square card, on success and on error alike.
     */
    public void requestTodaysFortuneData(CardType cardType) {
        setCurrentCardType(cardType);
        DreamSearchTask searchTask =
                new DreamSearchTask(new ResponseListeners.SuccessListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            JSONArray jsonArray = new JSONArray((String) response);
                            // Each element overwrites todaysFortuneData, so the last entry wins
                            // and an empty array keeps the previous value; a missing key throws
                            // midway, leaving earlier entries stored.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rootJsonObject = jsonArray.getJSONObject(i);
                                FortuneData fortuneData = new FortuneData();
                                fortuneData.pk = rootJsonObject.getString("pk");
                                fortuneData.summary = rootJsonObject.getString("fortune1");
                                fortuneData.detail = rootJsonObject.getString("fortune2");
                                todaysFortuneData = fortuneData;
                            }

                            // Inside the try, so a parse exception also skips the card refresh.
                            switch(getCurrentCardType()) {
                                case CARD_TYPE_SQUARE:
                                    if (!mFortuneMiniCard.isDestroyed()) { // Prevent crash
                                        mFortuneMiniCard.setData();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new ResponseListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        Log.d(TAG, "requestString requestTodaysFortuneData onErrorResponse = " + error);
                        // On error the stored fortune is left as it was and the card is still
                        // refreshed.
                        switch(getCurrentCardType()) {
                            case CARD_TYPE_SQUARE:
                                if (!mFortuneMiniCard.isDestroyed()) { // Prevent crash
                                    mFortuneMiniCard.setData();
                                }
                                break;
                        }
                    }
                }, QueryEncoder.encodeDefaultQuery());
        searchTask.execute(new String[]{"http://api.example/FortuneService/Service.asmx/Fortune"});
    }

    /**
     * A CARD_TYPE_RECTANGLE request refreshes the rectangle card and CARD_TYPE_FULL the full card,
     * on success and on error.
     */
    public void requestLuckyNumberData(CardType cardType) {
        setCurrentCardType(cardType);
        DreamSearchTask searchTask =
                new DreamSearchTask(new ResponseListeners.SuccessListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        try {
                            JSONArray jsonArray = new JSONArray((String) response);
                            // As with the fortune, the last array entry wins and an empty array
                            // keeps the previous numbers.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject rootJsonObject = jsonArray.getJSONObject(i);
                                LuckyNumberData data = new LuckyNumberData();
                                data.pk = rootJsonObject.getString("pk");
                                data.first = rootJsonObject.getString("luckyNumber1");
                                data.second = rootJsonObject.getString("luckyNumber2");
                                todaysLuckyNumberData = data;
                            }
                            switch(getCurrentCardType()) {
                                case CARD_TYPE_RECTANGLE:
                                    if (!mFortuneRectangleMiniCard.isDestroyed()) { // Prevent crash
                                        mFortuneRectangleMiniCard.setData();
                                    }
                                    break;

                                case CARD_TYPE_FULL:
                                    if (!mFortuneFullCard.isDestroyed()) { // Prevent crash
                                        mFortuneFullCard.setData();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new ResponseListeners.ErrorListener() {
                    @Override
                    public void onErrorResponse(String error) {
                        Log.d(TAG, "requestString requestLuckyNumberData onErrorResponse = " + error);
                        switch(getCurrentCardType()) {
                            case CARD_TYPE_RECTANGLE:
                                if (!mFortuneRectangleMiniCard.isDestroyed()) { // Prevent crash
                                    mFortuneRectangleMiniCard.setData();
                                }
                                break;

                            case CARD_TYPE_FULL:
                                if (!mFortuneFullCard.isDestroyed()) { // Prevent crash
                                    mFortuneFullCard.setData();
                                }
                                break;
                        }
                    }
                }, QueryEncoder.encodeDefaultQuery());
        searchTask.execute(new String[]{"http://api.example/FortuneService/Service.asmx/LuckyNumber"});
    }

    private CardType getCurrentCardType() {
        return mCurCardType;
    }

    private void setCurrentCardType(CardType cardType) {
        mCurCardType = cardType;
    }

    /**
     * Cancelling first leaves a single schedule; the task runs at once and then every
     * AUTO_UPDATE_INTERVAL_MILLIS.
     */
    private void initializeAndExecuteUpdateTimer() {
        Log.d(TAG, "initializeAndExecuteUpdateTimer()");
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer.purge();
        }
        updateTimer = new Timer();
        updateTimer.schedule(new UpdateTimerTask(), 0, AUTO_UPDATE_INTERVAL_MILLIS);
    }

    /**
     * Writes the stored update hour back unchanged, then requests with CARD_TYPE_ALL, which stores
     * data without refreshing any card.
     */
    private class UpdateTimerTask extends TimerTask {
        public void run() {
            int updateHour = FortuneProfileStore.getInstance().getUpdateHour();
            FortuneProfileStore.getInstance().setUpdateHour(updateHour);
            requestData(CardType.CARD_TYPE_ALL);
        }
    }

    /**
     * On reconnect it fetches everything only while no fortune is loaded, so later reconnects send
     * no requests.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive networkStatusReceiver");
            // Bundle.getBoolean returns false for a missing extra, so an intent without the flag
            // counts as connected.
            boolean noConnectivity = intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
            boolean isConnected = !noConnectivity;

            if (isConnected) {
                Log.d(TAG, "onReceive networkStatusReceiver isConnected");
                if (todaysFortuneData == null || todaysFortuneData.pk == null) {  // No fortune data loaded yet
                    requestData(CardType.CARD_TYPE_ALL);
                }
            }
        }
    };

    /**
     * Two-digit month and day: March 5 gives 03.05. The year is dropped, so the same day a year
     * later compares equal.
     */
    public String getCurrentDate() {
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
        return simpleDateFormat.format(today);
    }

    /**
     * True only when mCurDate is set and equals today. An empty mCurDate is seeded with today yet
     * still returns false; a different date returns false and is left as it was.
     */
    public boolean compareTodayDate() {
        String today = getCurrentDate();
        if (CardUtils.isNotEmpty(mCurDate)) {
            if (mCurDate.equals(today)) {
                return true;
            }
        } else {
            // mCurDate was not set; initialize it with today's date
            mCurDate = today;
        }
        return false;
    }
}
