/*
 * Reads unread missed calls from the call log and groups them by number, counting calls per number
 * and looking up a contact name once for each. It then builds one MissedCall per number with an
 * "HH:mm" time and a title from a message template. In that template, $h$ becomes the name (or the
 * number when no name is found) and $c$ becomes the count. The work runs in an AsyncTask that
 * passes the list to a weakly held listener.
 */
package com.lanritro.smartpage.dataframework.data.collector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.lanritro.smartpage.dataframework.data.MessageController;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataComposerListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.model.MissedCall;
import com.lanritro.smartpage.dataframework.model.RawMissedCall;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.FileUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 부재중 전화 정보관련 Collector
 * <p>
 * 부재중 전화 데이터 조회 및 가공
 */
public class CallCollector {
    /**
     * Supplies the content resolver and the MessageController instance.
     */
    private Context mContext;

    public CallCollector(Context context) {
        mContext = context;
    }

    /**
     * A fresh task is created per request, since an AsyncTask can execute only once.
     */
    public void getMissedCallByWorker(IContextDataComposerListener listener) {
        CallDataWorkerTask callDataWorkerTask = new CallDataWorkerTask(listener);
        callDataWorkerTask.execute();
    }

    /**
     * Returns the built entries; if an exception occurs partway through, only the entries
     * completed before it are returned.
     */
    private ArrayList<MissedCall> getMissedCall() {
        ArrayList<MissedCall> missedCallList = new ArrayList<>();
        MissedCall missedCall;
        HashMap<String, RawMissedCall> missedCallHashMap = new HashMap<>();
        RawMissedCall rawMissedCall;
        Cursor cursor = null;

        try {
            String[] projection = {"number", "date"};

            StringBuffer selection = new StringBuffer();
            selection.append(CallLog.Calls.TYPE);
            selection.append(" = ?");
            selection.append(" AND ");
            selection.append(CallLog.Calls.NEW);
            selection.append(" = ? ");

            // Binds type to MISSED_TYPE and new to 1, so only missed calls not yet marked as seen
            // are read.
            String[] selectionArg = {String.valueOf(CallLog.Calls.MISSED_TYPE), "1"};

            Logger.i("@@@@@ [CallCollector] getMissedCall / selection : " + selection);//type = 3 AND new = 1

            // DEFAULT_SORT_ORDER is newest first, so the first row for a number carries its most
            // recent missed call time, which is the time kept.
            cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, selection.toString(), selectionArg, CallLog.Calls.DEFAULT_SORT_ORDER);

            if (cursor != null) {
                Logger.i("@@@@@ [CallCollector] getMissedCall / cursor.getCount() : " + cursor.getCount());

                while (cursor.moveToNext()) {
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    long time = cursor.getLong(cursor.getColumnIndex("date"));

                    Logger.i("@@@@@ [CallCollector] getMissedCall / number : " + number);
                    Logger.i("@@@@@ [CallCollector] getMissedCall / time : " + time);

                    // Rows with an empty number are skipped entirely and are not counted.
                    if (!Utils.isEmptyString(number)) {
                        rawMissedCall = missedCallHashMap.get(number);

                        // The first row for a number creates the record and does the single name
                        // lookup. Later rows only call increseCallCount, so three rows for one
                        // number give one entry with two increments.
                        if (rawMissedCall == null) {
                            rawMissedCall = new RawMissedCall();
                            rawMissedCall.setNumber(number);
                            rawMissedCall.setName(getContactsName(number));
                            rawMissedCall.setTime(time);
                        } else {
                            rawMissedCall.increseCallCount();
                        }

                        missedCallHashMap.put(number, rawMissedCall);
                    }
                }
            }

            // HashMap value order is unspecified, so the list is not ordered by call time.
            ArrayList<RawMissedCall> sortedMissedCalltList = new ArrayList<>(missedCallHashMap.values());
            MessageController messageController = MessageController.getInstance(mContext);

            for (RawMissedCall tempRawMissedCall : sortedMissedCalltList) {
                missedCall = new MissedCall();
                missedCall.setmPhoneNum(tempRawMissedCall.getNumber());
                missedCall.setmTime(DateUtil.getMillisToTime(tempRawMissedCall.getTime(), "HH:mm"));

                int tempCallCount = tempRawMissedCall.getCallCount();
                String tempMsgCode = PolicyMaker.getMissedCallMsgCode(tempCallCount);
                String tempTitle = messageController.getMsg(tempMsgCode);

                Logger.i("@@@@@ [CallCollector] getMissedCall / in loop tempCallCount : " + tempCallCount);
                Logger.i("@@@@@ [CallCollector] getMissedCall / in loop tempMsgCode : " + tempMsgCode);
                Logger.i("@@@@@ [CallCollector] getMissedCall / in loop tempTitle : " + tempTitle);

                // Matcher.quoteReplacement keeps any $ or backslash in a contact name literal
                // instead of treating it as a group reference.
                tempTitle = tempTitle.replaceAll("[$]h[$]", Matcher.quoteReplacement(Utils.isEmptyString(tempRawMissedCall.getName()) ? tempRawMissedCall.getNumber() : tempRawMissedCall.getName()));
                tempTitle = tempTitle.replaceAll("[$]c[$]", String.valueOf(tempCallCount));

                missedCall.setmTitle(tempTitle);

                missedCallList.add(missedCall);
            }
        } catch (Exception e) {
            Logger.v("VV", e.getMessage());
            e.printStackTrace();
        } finally {
            FileUtil.closeSilently(cursor);
        }

        return missedCallList;
    }

    /**
     * Looks the number up through PhoneLookup's filter URI and returns the first match's display
     * name, or null when the number is empty, nothing matches or the query fails.
     */
    private String getContactsName(String number) {
        String name = null;
        Cursor c = null;

        if (!Utils.isEmptyString(number)) {
            try {
                c = mContext.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);

                if (c != null) {
                    name = c.moveToFirst() ? c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) : null;
                }
            } catch (Exception e) {
                Logger.v("VV", e.getMessage());
            } finally {
                FileUtil.closeSilently(c);
            }
        }

        return name;
    }

    /**
     * Holds the listener weakly so an unfinished task does not keep it alive; when it is gone, the
     * result is discarded.
     */
    private class CallDataWorkerTask extends AsyncTask<Void, Void, List<MissedCall>> {
        private final WeakReference<IContextDataComposerListener> listenerRef;

        public CallDataWorkerTask(IContextDataComposerListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected List<MissedCall> doInBackground(Void... params) {
            return getMissedCall();
        }

        @Override
        protected void onPostExecute(List<MissedCall> result) {
            if (listenerRef != null) {
                IContextDataComposerListener listener = listenerRef.get();

                if (listener != null) {
                    listener.onResult(result, Define.RequestType.MISSED_CALL);
                }
            }
        }
    }
}
