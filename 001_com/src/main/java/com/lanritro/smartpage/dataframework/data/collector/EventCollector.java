/*
 * Reads upcoming calendar instances from the Android CalendarContract provider on a background
 * AsyncTask and reports them to an IContextDataComposerListener as NEXT_EVENT.
 * getEventByPeriodByWorker starts EventDataWorkerTask, whose doInBackground asks PolicyMaker for a
 * [begin, end] window in milliseconds and runs getEventByPeriod. onPostExecute then delivers the
 * list if the listener is still reachable. getEventByPeriod queries twice: once over the window
 * for timed events that have not yet started, and once over the window shifted by the local UTC
 * offset for all-day events, which are then filtered by the current hour. Timed events come first
 * in the result, then all-day events.
 */
package com.lanritro.smartpage.dataframework.data.collector;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract.Instances;

import com.lanritro.smartpage.dataframework.data.listener.IContextDataComposerListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.model.NextEvent;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.FileUtil;
import com.lanritro.smartpage.dataframework.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class EventCollector {

    /********** Context *********************/
    private Context mContext;

    public EventCollector(Context context) {
        this.mContext = context;
    }

    /**
     * 일정 데이터를 갖고온다. by Worker
     */
    public void getEventByPeriodByWorker(IContextDataComposerListener listener) {
        // Each call creates a fresh task, because an AsyncTask instance can only be executed once.
        new EventDataWorkerTask(listener).execute();
    }

    /**
     * 일정 데이터를 갖고온다.
     */
    private ArrayList<NextEvent> getEventByPeriod(final long[] beginNEnd) {
        // The result list is never null. It stays empty when both queries return nothing or when
        // the first query throws.
        ArrayList<NextEvent> arrLastEvent = new ArrayList<NextEvent>();
        // Declared outside the try so the finally block can close whichever cursor is open when an
        // exception occurs.
        Cursor cursor = null;
        try {
            Logger.i("@@@@@ [getEventByPeriod] beginNEnd[0] : " + beginNEnd[0] + " / " + DateUtil.getMillisToTime(beginNEnd[0], "yyyy-MM-dd kk:mm"));
            Logger.i("@@@@@ [getEventByPeriod] beginNEnd[1] : " + beginNEnd[1] + " / " + DateUtil.getMillisToTime(beginNEnd[1], "yyyy-MM-dd kk:mm"));

            // Columns are read by name through getColumnIndex, so their order here does not
            // matter. The same projection serves both queries.
            String[] projection = new String[]{Instances.EVENT_ID, Instances.BEGIN, Instances.END
                    , Instances.TITLE, Instances.DESCRIPTION, Instances.EVENT_LOCATION, Instances.ALL_DAY};
            Logger.i("@@@@@ [getEventByPeriod] projection : " + projection);

            /****************************************************
             *
             * step 1. get normal calendar event (not allDay)
             *
             ****************************************************/
            cursor = Instances.query(mContext.getContentResolver(), projection, beginNEnd[0], beginNEnd[1]);

            // A null cursor just skips this step, and the all-day query below still runs.
            if (cursor != null) {
                NextEvent event;
                Logger.i("@@@@@ [getEventByPeriod] >>>>>>>>>> get normal event");
                Logger.i("@@@@@ [getEventByPeriod] cursor.getCount() : " + cursor.getCount());
                while (cursor.moveToNext()) {
                    // All-day rows are skipped here because the second, offset-shifted query
                    // collects them instead.
                    if (cursor.getInt(cursor.getColumnIndex(Instances.ALL_DAY)) > 0) {
                        Logger.i("@@@@@ [getEventByPeriod] continue cause by all day");
                        continue;
                    }

                    event = new NextEvent();
                    Logger.i("@@@@@ [getEventByPeriod] Instances.EVENT_ID : " + cursor.getLong(cursor.getColumnIndex(Instances.EVENT_ID)));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.BEGIN : " + cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)) + " / " + DateUtil.getMillisToTime(cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)), "yyyyMMddhhmm"));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.END : " + cursor.getLong(cursor.getColumnIndex(Instances.END)) + " / " + DateUtil.getMillisToTime(cursor.getLong(cursor.getColumnIndex(Instances.END)), "yyyyMMddhhmm"));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.TITLE : " + cursor.getString(cursor.getColumnIndex(Instances.TITLE)));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.DESCRIPTION : " + cursor.getString(cursor.getColumnIndex(Instances.DESCRIPTION)));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.EVENT_LOCATION : " + cursor.getString(cursor.getColumnIndex(Instances.EVENT_LOCATION)));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.ALL_DAY : " + cursor.getInt(cursor.getColumnIndex(Instances.ALL_DAY)));

                    // Only instances whose BEGIN DateUtil reports as not yet started are kept. An
                    // event already in progress is dropped even if it ends inside the window.
                    if (!DateUtil.isAlreadyStartedEvent(cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)))) {
                        event.set_id(cursor.getString(cursor.getColumnIndex(Instances.EVENT_ID)));
                        event.setStartDate(cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)));
                        event.setEndDate(cursor.getLong(cursor.getColumnIndex(Instances.END)));
                        event.setTitle(cursor.getString(cursor.getColumnIndex(Instances.TITLE)));
                        event.setDescroption(cursor.getString(cursor.getColumnIndex(Instances.DESCRIPTION)));
                        event.setLocation(cursor.getString(cursor.getColumnIndex(Instances.EVENT_LOCATION)));
                        // Always false here, since rows with ALL_DAY > 0 were skipped above.
                        event.setmIsAllday((cursor.getInt(cursor.getColumnIndex(Instances.ALL_DAY)) > 0));
                        arrLastEvent.add(event);
                    }
                }
            }

            /****************************************************
             *
             * step 2.
             * get all day calendar event
             * it is necessary to coincide UTC to GMT
             *
             ****************************************************/
            TimeZone defaultTimeZone = TimeZone.getDefault();
            // This is the offset of the default zone at the current moment, including any
            // daylight-saving shift. For example, UTC+9 gives 32400000, so the second query covers
            // [begin + 9h, end + 9h].
            int offsetInMillis = defaultTimeZone.getOffset(GregorianCalendar.getInstance(defaultTimeZone).getTimeInMillis());
            Logger.i("@@@@@ [getEventByPeriod] offsetInMillis : " + offsetInMillis);
            // Logs the offset as hh:mm with both parts made positive. For example, -16200000 gives
            // hours -4 and minutes -270 % 60 = -30, printed as 04:30.
            Logger.i("@@@@@ [getEventByPeriod] offsetInMillis time : " + String.format("%02d:%02d", Math.abs(offsetInMillis / (60 * 60 * 1000)), Math.abs((offsetInMillis / (60 * 1000) % 60))));
            Logger.i("@@@@@ [getEventByPeriod] current : " + DateUtil.getMillisToTime(System.currentTimeMillis(), "yyyy-MM-dd kk:mm"));
            Logger.i("@@@@@ [getEventByPeriod] beginNEnd[0] + offsetInMillis : " + DateUtil.getMillisToTime(beginNEnd[0] + offsetInMillis, "yyyy-MM-dd kk:mm"));
            Logger.i("@@@@@ [getEventByPeriod] beginNEnd[1] + offsetInMillis : " + DateUtil.getMillisToTime(beginNEnd[1] + offsetInMillis, "yyyy-MM-dd kk:mm"));
            // The first cursor must be closed before the variable is reused, because the finally
            // block only closes the last cursor assigned.
            FileUtil.closeSilently(cursor);
            cursor = Instances.query(mContext.getContentResolver(), projection, beginNEnd[0] + offsetInMillis, beginNEnd[1] + offsetInMillis);

            if (cursor != null) {
                NextEvent event;
                Logger.i("@@@@@ [getEventByPeriod] >>>>>>>>>> get all day event");
                Logger.i("@@@@@ [getEventByPeriod] cursor.getCount() : " + cursor.getCount());
                while (cursor.moveToNext()) { // all day 일 경우만 추출
                    // Timed rows are skipped, so each step adds only one kind of instance and no
                    // event is added by both steps.
                    if (cursor.getInt(cursor.getColumnIndex(Instances.ALL_DAY)) <= 0) {
                        continue;
                    }
                    Logger.i("@@@@@ [getEventByPeriod] Instances.EVENT_ID : " + cursor.getLong(cursor.getColumnIndex(Instances.EVENT_ID)));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.BEGIN : " + cursor.getLong(cursor.getColumnIndex(Instances.BEGIN))
                            + " / " + DateUtil.getMillisToTime(cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)), "yyyy-MM-dd kk:mm"));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.END : " + cursor.getLong(cursor.getColumnIndex(Instances.END))
                            + " / " + DateUtil.getMillisToTime(cursor.getLong(cursor.getColumnIndex(Instances.END)), "yyyy-MM-dd kk:mm"));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.TITLE : " + cursor.getString(cursor.getColumnIndex(Instances.TITLE)));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.DESCRIPTION : " + cursor.getString(cursor.getColumnIndex(Instances.DESCRIPTION)));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.EVENT_LOCATION : " + cursor.getString(cursor.getColumnIndex(Instances.EVENT_LOCATION)));
                    Logger.i("@@@@@ [getEventByPeriod] Instances.ALL_DAY : " + cursor.getString(cursor.getColumnIndex(Instances.ALL_DAY)));
                    Logger.i("@@@@@ [getEventByPeriod] currentTimeMillis : " + System.currentTimeMillis() + " / " + DateUtil.getMillisToTimeInt(System.currentTimeMillis(), "kk"));

                    // if start time is past, it is discard
                    if (DateUtil.getMillisToTimeInt(cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)), "yyyyMMdd")
                            == DateUtil.getMillisToTimeInt(System.currentTimeMillis(), "yyyyMMdd")) {
                        // An all-day instance that starts on today's date is kept only while the
                        // current hour is 11 or earlier. At 12:00 or later it is discarded.
                        if (DateUtil.getMillisToTimeInt(System.currentTimeMillis(), "HH") > 11) {
                            continue;
                        }
                    } else {
                        // An all-day instance on any other date is kept only from 22:00 on. For
                        // example, at 23:00 an instance dated tomorrow is kept, while at 14:00
                        // both it and today's are discarded.
                        if (DateUtil.getMillisToTimeInt(System.currentTimeMillis(), "HH") < 22) {
                            continue;
                        }
                    }

                    event = new NextEvent();
                    event.set_id(cursor.getString(cursor.getColumnIndex(Instances.EVENT_ID)));
                    event.setStartDate(cursor.getLong(cursor.getColumnIndex(Instances.BEGIN)));
                    event.setEndDate(cursor.getLong(cursor.getColumnIndex(Instances.END)));
                    event.setTitle(cursor.getString(cursor.getColumnIndex(Instances.TITLE)));
                    event.setDescroption(cursor.getString(cursor.getColumnIndex(Instances.DESCRIPTION)));
                    event.setLocation(cursor.getString(cursor.getColumnIndex(Instances.EVENT_LOCATION)));
                    // Always true here, since only rows with ALL_DAY > 0 reach this point.
                    event.setmIsAllday((cursor.getInt(cursor.getColumnIndex(Instances.ALL_DAY)) > 0));
                    arrLastEvent.add(event);
                }
            }

        } catch (Exception e) {
            // Any exception ends collection early, for example a SecurityException when calendar
            // permission is missing. The events gathered so far are still returned.
            e.printStackTrace();
            Logger.v("VV", e.getMessage());

        } finally {
            FileUtil.closeSilently(cursor);
        }
        return arrLastEvent;
    }

    /******************************************
     *
     * worker group.
     * async, thread worker
     *
     ******************************************/
    private class EventDataWorkerTask extends AsyncTask<Void, Void, List<NextEvent>> {

        /**
         * A weak reference, so a pending task does not keep the listener reachable. If the
         * listener has been collected by the time the query finishes, the result is dropped.
         */
        private final WeakReference<IContextDataComposerListener> listenerRef;

        public EventDataWorkerTask(IContextDataComposerListener listener) {
            this.listenerRef = new WeakReference<IContextDataComposerListener>(listener);
        }

        @Override
        protected List<NextEvent> doInBackground(Void... params) {
            // Runs off the main thread. The window from PolicyMaker.getEventCheckTime is read as
            // [0] = begin and [1] = end, in milliseconds.
            return getEventByPeriod(PolicyMaker.getEventCheckTime());
        }

        @Override
        protected void onPostExecute(List<NextEvent> result) {
            if (listenerRef != null) {
                IContextDataComposerListener listener = listenerRef.get();
                // onPostExecute runs on the main thread, so the listener is called there. Nothing
                // is delivered when the listener is gone.
                if (listener != null) {
                    // 3: event result type
                    listener.onResult(result, Define.RequestType.NEXT_EVENT);
                }
            }
        }
    }
}
