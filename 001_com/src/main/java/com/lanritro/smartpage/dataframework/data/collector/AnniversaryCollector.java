/*
 * Finds contact events (birthday, anniversary, other and custom types) whose start date falls on
 * today's month and day, and turns each into an Anniversary with a localized title and subtitle.
 * The list is returned directly, or through a background task that hands it to a listener. Each
 * found event's data row id is remembered in preferences together with today's date. On a later
 * run the same day, a remembered event is dropped only if an outgoing call or a sent SMS to one of
 * the contact's numbers is found since the cutoff that isExistsCallLog and isExistsSmsLog compute.
 */
package com.lanritro.smartpage.dataframework.data.collector;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.lanritro.smartpage.dataframework.data.MessageController;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataComposerListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.model.Anniversary;
import com.lanritro.smartpage.dataframework.util.DFPreferenceUtil.DFPrefKey;
import com.lanritro.smartpage.dataframework.util.DFPreferenceUtil.DFPreference;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.FileUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnniversaryCollector {

    /**
     * Supplies the content resolver, the MessageController instance and the preference store used
     * by every query here.
     */
    private Context mContext;

    public AnniversaryCollector(Context context) {
        mContext = context;
    }

    /**
     * Each call builds a new task because an AsyncTask instance can execute only once; the
     * contact, call log and SMS queries then run off the calling thread.
     */
    public void getAnniversaryFromContactsByWorker(IContextDataComposerListener listener) {
        AnniversaryDataWorkerTask eventDataWorkerTask = new AnniversaryDataWorkerTask(listener);
        eventDataWorkerTask.execute();
    }

    /**
     * Returns whatever was collected before any exception, so a failure early on yields an empty
     * list. The shown-list preferences are rewritten only when the whole loop finishes without
     * throwing.
     */
    public List<Anniversary> getAnniversaryFromContacts() {
        List<Anniversary> anniversaryRawList = new ArrayList<>();

        Cursor cursor = null;
        Cursor numberCursor = null;
        boolean isExists = false;

        long transStart = System.currentTimeMillis();

        ContentResolver cr = mContext.getContentResolver();
        try {
            Uri uri = ContactsContract.Data.CONTENT_URI;

            // Rows come from the generic Data table, so _ID is the id of the event row itself,
            // while CONTACT_ID identifies the owning contact.
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Event.TYPE
            };

            // The MIME type is bound through the select argument below, limiting rows to Event
            // items of the four listed types. The LIKE pattern keeps rows whose start date text
            // ends with today's "MM-dd", so a date stored with a year and one stored without a
            // year both match on the same day.
            String where = ContactsContract.CommonDataKinds.Event.MIMETYPE
                    + "= ?" + " AND (("
                    + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + ") OR ("
                    + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_OTHER + ") OR ("
                    + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_CUSTOM + ") OR ("
                    + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY + "))"
                    + " AND " + ContactsContract.CommonDataKinds.Event.START_DATE + " like '%" + DateUtil.getCurrentDate("MM-dd") + "'";

            Logger.i("@@@@@ [AnniversaryCollector] where : " + where);

            String[] select = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};

            // Matching rows come back ordered by start date descending.
            cursor = cr.query(uri, projection, where, select, ContactsContract.CommonDataKinds.Event.START_DATE + " DESC");

            // If the query returns null, this call throws, and the catch block returns the empty
            // list without touching preferences.
            Logger.i("@@@@@ [TEST LOG] cursor.getCount() : " + cursor.getCount());

            MessageController messageController = MessageController.getInstance(mContext);

            // Today as a yyyyMMdd integer. It is compared with the stored date so the shown list
            // only carries over within the same calendar day.
            int tempDate = DateUtil.getMillisToTimeInt(System.currentTimeMillis(), "yyyyMMdd");
            int tempShownDate = DFPreference.COMMON.getIntValue(mContext, DFPrefKey.ANNIVERSARY_SHOWN_DATA_UPDATED_DATE.key());

            Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / IN PREFERENCE tempShownDate : " + tempShownDate);

            ArrayList<String> shownDataList = new ArrayList<>();

            // When the stored date is another day or absent, shownDataList stays empty, so every
            // match today is included and the old list is replaced at the end.
            if (tempDate == tempShownDate) {
                Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / tempDate == tempShownDate");
                shownDataList = Utils.csvToArrayList(DFPreference.COMMON.getStringValue(mContext, DFPrefKey.ANNIVERSARY_SHOWN_DATA_LIST.key()));

                Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / IN PREFERENCE shownDataList : " + shownDataList);
            }

            Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / shownDataList : " + shownDataList);

            while (cursor.moveToNext()) {
                // The event row id is the key kept in the shown list, whereas set_id below
                // receives the contact id.
                String tempAnniversaryId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

                Anniversary anniversary = new Anniversary();
                anniversary.set_id(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
                anniversary.setmIcon(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));

                // PolicyMaker maps the event type to a message code, and MessageController
                // resolves that code to the subtitle text.
                String tempMsgCode = PolicyMaker.getAnniversaryMsgCode(cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)));
                String tempSubTitle = messageController.getMsg(tempMsgCode);
                String tempTitle;

                // Only the birthday type gets the birthday title; the other, custom and
                // anniversary types all share the anniversary title.
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)) == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    tempTitle = messageController.getLocalDefaultMsg("TITLE_BIRTHDAY");
                } else {
                    tempTitle = messageController.getLocalDefaultMsg("TITLE_ANNIVERSARY");
                }

                // The title is used as a format pattern filled with the display name. With no
                // name, the unformatted title text is kept as it is.
                if (!Utils.isEmptyString(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY)))) {
                    tempTitle = String.format(tempTitle, cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY)));
                }

                anniversary.setmTitle(tempTitle);
                anniversary.setmSubTitle(tempSubTitle);

                boolean tempIsExistsCallLog = false;

                // Only contacts that have a phone number are checked for recent contact; for the
                // rest tempIsExistsCallLog stays false, so the entry is always included.
                if (cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)) > 0) {
                    // Closes the previous contact's phone cursor before the variable is reused;
                    // the last one is closed in the finally block.
                    FileUtil.closeSilently(numberCursor);
                    numberCursor = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))}, null);

                    // Reset for each contact so one contact's call or SMS result cannot carry over
                    // to the next.
                    isExists = false;

                    while (numberCursor.moveToNext()) {
                        String number = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Overwritten for every number, so the anniversary keeps the contact's
                        // last listed number.
                        anniversary.setmPhoneNum(number);

                        // The short-circuit skips further call-log queries once a match is found,
                        // and the SMS log is searched only when no call matched. The loop still
                        // walks all numbers so that the phone number above is set.
                        isExists = isExists || isExistsCallLog(number);

                        if (!isExists) {
                            isExists = isExistsSmsLog(number);
                        }
                    }

                    tempIsExistsCallLog = isExists;
                }

                Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / shownDataList.contains(tempAnniversaryId) : " + shownDataList.contains(tempAnniversaryId));
                Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / alreadyExistsLog : " + tempIsExistsCallLog);

                // An entry already shown today is skipped only once a call or SMS was sent to the contact
                if (!shownDataList.contains(tempAnniversaryId) || !tempIsExistsCallLog) {
                    Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / anniversaryRawList.add(anniversary)");
                    anniversaryRawList.add(anniversary);
                }

                // Appended on every pass, so an id can appear more than once; the set below
                // removes the repeats.
                shownDataList.add(tempAnniversaryId);
            }

            Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / BEFORE REMOVE DUP shownDataList : " + shownDataList);

            // Converting through a HashSet drops duplicates and loses order, which is harmless
            // because the list is only tested with contains.
            Set<String> tempSet = new HashSet<>(shownDataList);
            ArrayList<String> tempShownList = new ArrayList<>(tempSet);

            Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / BEFORE REMOVE AFTER shownDataList : " + tempShownList);

            // Stores today's date together with the merged list, so the next run today treats all
            // of these ids as already shown.
            DFPreference.COMMON.setValue(mContext, DFPrefKey.ANNIVERSARY_SHOWN_DATA_UPDATED_DATE.key(), tempDate);
            DFPreference.COMMON.setValue(mContext, DFPrefKey.ANNIVERSARY_SHOWN_DATA_LIST.key(), Utils.arrayListToCsv(tempShownList));

            Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / UPDATED PREFERENCE update date : " + DFPreference.COMMON.getIntValue(mContext, DFPrefKey.ANNIVERSARY_SHOWN_DATA_UPDATED_DATE.key()));
            Logger.i("@@@@@ [AnniversaryCollector] getAnniversaryFromContacts / UPDATED PREFERENCE update list : " + DFPreference.COMMON.getStringValue(mContext, DFPrefKey.ANNIVERSARY_SHOWN_DATA_LIST.key()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both cursors are closed on every path, including when the query or the loop throws.
            FileUtil.closeSilently(cursor);
            FileUtil.closeSilently(numberCursor);

            long transEnd = System.currentTimeMillis();
            Logger.i("@@@@@ EventDataWorkerTask / transation time = " + (transEnd - transStart));
        }

        return anniversaryRawList;
    }

    /**
     * Returns true when the call log holds an outgoing call to exactly this number dated at or
     * after the cutoff from DateUtil.getSpecificDate(0, 0, 0). Any exception, including a null
     * number, yields false.
     */
    private boolean isExistsCallLog(String number) {
        Cursor cursor = null;
        boolean ret = false;

        try {
            long todayMillis = DateUtil.getSpecificDate(0, 0, 0);
            Logger.i("@@@@@ [isExistsCallLog] number : " + number);
            Logger.i("@@@@@ [isExistsCallLog] todayMillis : " + todayMillis);
            Logger.i("@@@@@ [isExistsCallLog] todayMillis : " + DateUtil.getMillisToTime(todayMillis, "yyyyMMdd"));

            // Only hyphens are removed: "12-34-56" becomes "123456" and must then equal the logged
            // number string exactly. Spaces or other formatting in the log are not normalized.
            number = number.replaceAll("-", "");
            Logger.i("@@@@@ [isExistsCallLog] replaced number : " + number);

            Uri uri = CallLog.Calls.CONTENT_URI;
            String[] projection = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE};
            // Restricting to OUTGOING_TYPE means received or missed calls from the contact do not
            // count as having reached them.
            String selection = CallLog.Calls.DATE + " >= " + todayMillis + " AND " + CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE;

            cursor = mContext.getContentResolver().query(uri, projection, selection, null, null);

            Logger.i("@@@@@ [isExistsCallLog] CALL LOG cursor.getCount() : " + cursor.getCount());

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tempNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    long curTime = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));

                    // An empty number never matches, so the loop runs through without setting ret.
                    if (!Utils.isEmptyString(number)) {
                        if (number.equals(tempNumber)) {
                            ret = true;
                            break;
                        } else {
                            Logger.i("@@@@@ [isExistsCallLog] curNumber : " + tempNumber);
                            Logger.i("@@@@@ [isExistsCallLog] curTime : " + curTime);
                            Logger.i("@@@@@ [isExistsCallLog] DateUtil.getMillisToTime : " + DateUtil.getMillisToTime(curTime, "MM-dd"));
                            Logger.i("@@@@@ [isExistsCallLog] DateUtil.getCurrentDate : " + DateUtil.getCurrentDate("MM-dd"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeSilently(cursor);
        }

        if (ret) {
            Logger.i("@@@@@ [isExistsCallLog] call log exists");
        } else {
            Logger.i("@@@@@ [isExistsCallLog] call log not exists");
        }

        return ret;
    }

    /**
     * Returns true when a message sent to exactly this number appears in the SMS provider after
     * the cutoff; failures yield false. Unlike the call check, the date comparison here is
     * strictly greater.
     */
    private boolean isExistsSmsLog(String number) {
        Cursor cursor = null;
        boolean ret = false;

        try {
            long todayMillis = DateUtil.getSpecificDate(0, 0, 0);
            Logger.i("@@@@@ [isExistsSmsLog] number : " + number);
            Logger.i("@@@@@ [isExistsSmsLog] todayMillis : " + todayMillis);
            Logger.i("@@@@@ [isExistsCallLog] todayMillis : " + DateUtil.getMillisToTime(todayMillis, "yyyyMMdd"));

            number = number.replaceAll("-", "");

            // From KitKat on, the Telephony.Sms URI and column constants are used; older releases
            // query the raw sms URI with literal column names.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Logger.i("@@@@@ [isExistsSmsLog] over KITKAT");

                Uri uri = Telephony.Sms.CONTENT_URI;
                String[] projection = new String[]{Telephony.Sms.TYPE, Telephony.Sms.ADDRESS};
                String selection = Telephony.Sms.DATE + " > " + todayMillis;

                cursor = mContext.getContentResolver().query(uri, projection, selection, null, null);
            } else {
                Logger.i("@@@@@ [isExistsSmsLog] pre KITKAT");

                Uri uri = Uri.parse("content://sms/");
                String[] projection = new String[]{"TYPE", "address"};
                String selection = "date > " + todayMillis;

                cursor = mContext.getContentResolver().query(uri, projection, selection, null, null);

            }

            if (cursor != null) {
                Logger.i("@@@@@ [isExistsSmsLog] SMS LOG cursor.getCount() : " + cursor.getCount());

                while (cursor.moveToNext()) {
                    // Requires both the address to equal the hyphen-stripped number and the type
                    // to be MESSAGE_TYPE_SENT, so received messages are ignored.
                    if (number.equals(cursor.getString(cursor.getColumnIndex("address"))) && Telephony.Sms.MESSAGE_TYPE_SENT == cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE))) {
                        ret = true;
                        Logger.i("@@@@@ [isExistsSmsLog] isExists !!!!!");
                        break;
                    } else {
                        Logger.i("@@@@@ [isExistsSmsLog] ADDRESS : " + cursor.getString(cursor.getColumnIndex("address")));
                        Logger.i("@@@@@ [isExistsSmsLog] TYPE : " + cursor.getString(cursor.getColumnIndex(Telephony.Sms.TYPE)));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeSilently(cursor);
        }

        if (ret) {
            Logger.i("@@@@@ [isExistsSmsLog] sms log exists");
        } else {
            Logger.i("@@@@@ [isExistsSmsLog] sms log not exists");
        }

        return ret;
    }

    /**
     * Holds the listener only weakly, so a pending task does not keep it alive; if it has been
     * collected by the time the task finishes, the result is dropped. onPostExecute runs on the
     * main thread.
     */
    private class AnniversaryDataWorkerTask extends AsyncTask<Void, Void, List<Anniversary>> {
        private final WeakReference<IContextDataComposerListener> listenerRef;

        public AnniversaryDataWorkerTask(IContextDataComposerListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected List<Anniversary> doInBackground(Void... params) {
            return getAnniversaryFromContacts();
        }

        @Override
        protected void onPostExecute(List<Anniversary> result) {
            if (listenerRef != null) {
                IContextDataComposerListener listener = listenerRef.get();

                if (listener != null) {
                    listener.onResult(result, Define.RequestType.ANNIVERSARY);
                }
            }
        }
    }
}
