/*
 * Builds and keeps the data for a call card: a list of favorite contacts and a list of recent
 * contacts taken from the contacts, call log, SMS and MMS providers, stored through CallCardConfig
 * and shown by a mini card and a full card. The constructor loads config, creates both cards,
 * restores saved favorites and then starts ContactInitializer, which reads starred contacts (only
 * on first load), the owner's profile and the newest call, SMS and MMS records on a background
 * thread. It merges them into up to eleven distinct recent entries, schedules a save and marks the
 * config loaded. After that it registers three LogObservers on the main thread. On each provider
 * change an observer reads the newest row, pushes it to the head of the recent list, copies it
 * into matching entries and schedules a save. Saves are debounced through a Handler, and
 * CollectorTask writes the favorites and then the recents to numbered config slots after slot 0,
 * which holds the owner.
 */
package com.cysanix.card.call;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;
import android.telephony.PhoneNumberUtils;

import com.cysanix.card.call.data.ContactData;
import com.cysanix.card.call.util.CallCardConfig;
import com.cysanix.card.call.util.CallRecord;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;
import com.cysanix.cfw.MiniCard;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.Future;

/**
 * Holds both contact lists, the owner's entry and the last-seen log ids that the observers compare
 * against; the lists are shared between the initializer thread, the observers and the cards.
 */
public class CallCardContext extends CardContext {

    /**
     * Derived sizes: a grid holds 12 views, so planet mode shows 11 recents and grid mode 9;
     * recents are capped at 11, favorites default to 3 and may grow to 9, and the total
     * NUM_OF_CONTACT_VIEW is 3 + 11 = 14.
     */
    public static final int NUM_OF_CHARACTER_IMAGE = 12;
    public static final int NUM_OF_CONTACT_VIEW_IN_GRID = 12;
    public static final int NUM_OF_RECENT_CONTACT_IN_PLANET_MODE = NUM_OF_CONTACT_VIEW_IN_GRID - 1;
    public static final int NUM_OF_RECENT_CONTACT_IN_GRID_MODE = NUM_OF_CONTACT_VIEW_IN_GRID - 3;
    public static final int NUM_OF_FAVORITE_CONTACT = 3;
    public static final int NUM_OF_RECENT_CONTACT = NUM_OF_RECENT_CONTACT_IN_PLANET_MODE;
    public static final int NUM_OF_FAVORITE_MAX_CONTACT = NUM_OF_RECENT_CONTACT_IN_GRID_MODE;
    public static final int NUM_OF_CONTACT_VIEW = NUM_OF_FAVORITE_CONTACT + NUM_OF_RECENT_CONTACT;
    public static final int INDEX_OF_CONTACT_VIEW_MYSELF = 0;
    public static final int IS_NULL = -1;

    /**
     * SMS and MMS have no public constants here, so the raw telephony provider URIs and column
     * names are used directly.
     */
    public static final Uri SMS_URI = Uri.parse("content://sms");
    public static final Uri MMS_URI = Uri.parse("content://mms");
    public static final Uri MMS_ADDRESS_URI = Uri.parse("content://mms-sms/canonical-address/");
    public static final Uri MMS_CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations?simple=true");

    private CallMiniCard mCallMiniCard = null;
    private CallFullCard mCallFullCard = null;

    /**
     * Each observer is bound to a Handler on the constructing thread, and its type code (1 call
     * log, 2 SMS, 3 MMS) selects which reader onChange calls.
     */
    private final LogObserver mCallLogObserver = new LogObserver(new Handler(), 1);
    private final LogObserver mSMSLogObserver = new LogObserver(new Handler(), 2);
    private final LogObserver mMMSLogObserver = new LogObserver(new Handler(), 3);

    /**
     * Pool of character image indices 0..11, filled in the constructor; getRandomIndex draws from
     * it minus the indices already used by recent entries.
     */
    private final ArrayList<Integer> mRandomIndexList = new ArrayList<Integer>(NUM_OF_CHARACTER_IMAGE);

    /**
     * The references are volatile because the lists are read and changed from the initializer
     * thread, the main thread and the observers.
     */
    private volatile ArrayList<ContactData> mFavoriteContactList = new ArrayList<ContactData>();
    private volatile LinkedList<ContactData> mRecentContactList = new LinkedList<ContactData>();

    private ContactData mContactDataMyself = ContactData.createMyself();
    private ContactData mLastContactData = null;
    /**
     * A value of -1 means no row has been seen yet; each observer stores the newest id, or for MMS
     * the newest date, so a repeated notification for the same row adds nothing.
     */
    private long mLastCallLogId = -1;
    private long mLastSMSLogId = -1;
    private long mLastMMSLogDate = -1;
    
    Future taskPending;
    private static final int EXECUTE_COLLECTOR_DELAY_MS = 2000;

    public static boolean isPlanetMode() {
        return CallCardConfig.getInstance().isPlanetMode();
    }

    /**
     * Config must be initialised before anything reads it, the cards must exist before
     * ContactInitializer runs because it calls into them, and the index pool must be filled before
     * restoreContactData, which draws indices from it.
     */
    public CallCardContext(String cardId, Context context, HashMap<String, Object> settings) {
        super(cardId, context, settings);

        CallCardConfig.getInstance().init(context);
        // 컨피그를 먼저 로드한다.
        CallCardConfig config = CallCardConfig.getInstance();

        mContext = context;

        mCallMiniCard = new CallMiniCard(this);
        mCallFullCard = new CallFullCard(this);

        // A stored favorite count of -1 or 0 counts as unset, so it is replaced with 3 and saved
        // back, giving the card three favorite slots on first use.
        int favoriteCount = config.getFavoriteCount();
        if (favoriteCount == -1 || favoriteCount == 0) {
            config.setFavoriteCount(NUM_OF_FAVORITE_CONTACT);
            favoriteCount = NUM_OF_FAVORITE_CONTACT;
        }
        L.d("CallCardContext favorite cnt : " + config.getFavoriteCount());
        // Appends placeholder favorites to the still-empty list; restoreContactData or the
        // initializer clears and refills it afterwards.
        setDefaultFavorite(favoriteCount);

        // Fills the pool in order 0..11; getRandomIndex would throw on an empty pool, so this must
        // run before any ContactData is built.
        for (int i = 0; i != NUM_OF_CHARACTER_IMAGE; i++) {
            mRandomIndexList.add(Integer.valueOf(i));
        }
        // isLoaded가 false이면 완전 초기 로딩을 한다.
        if (config.isLoaded()) {
            // 즐겨찾기 정보를 먼저 퍼온다.
            restoreContactData(getFavoriteContactDataList(), true);
        }
        // Runs loadContacts on a background thread and finishInitialization on the main thread
        // once it returns.
        ContactInitializer initializer = new ContactInitializer();
        initializer.execute();
    }

    /**
     * One-shot loader whose background half fills the lists and whose main-thread half starts
     * change tracking.
     */
    private class ContactInitializer extends AsyncTask<Void, Void, Void> {

        protected Void loadContacts(Void... params) {

            L.d("ContactDataInitializer doInBackground");

            // ContentResolver를 열고 쿼리하기 위해 사용한다.
            ContentResolver resolver = mContext.getContentResolver();
            Cursor c = null;
            TreeSet<CallRecord> treeSet = new TreeSet<CallRecord>();

            // 즐겨찾기를 불러온다.
            //---------------------------------------------------------------//
            // 사용자의 컨피그가 아직 로드되지 않았다면 즐겨찾기 정보를 다시 로드한다.			
            if (!CallCardConfig.getInstance().isLoaded()) {
                // 즐겨찾기 리스트를 클리어한다.
                getFavoriteContactDataList().clear();

                // Only starred contacts are read, in display-name order, so favorites come out
                // alphabetically.
                c = resolver.query(Contacts.CONTENT_URI, new String[] {
                    Contacts._ID
                }, Contacts.STARRED + " = 1", null, Contacts.DISPLAY_NAME + " ASC");
                ArrayList<ContactData> favoritContactDataList = getFavoriteContactDataList();
                try {
                    if (c != null) {
                        while (c.moveToNext()) {
                            // Adds at most one entry per contact, for its first phone row, and
                            // nothing when the contact has no phone number, so the list can be
                            // shorter than the number of starred contacts.
                            loadFavoriteContacts(resolver, c.getString(0), favoritContactDataList);

                            L.d("Contact Favorite : " + c.getString(0));
                            // Stops after nine favorites; the size is checked after every contact
                            // because a contact without a number adds nothing.
                            if (favoritContactDataList.size() == NUM_OF_FAVORITE_MAX_CONTACT)
                                break;
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // Pads the favorites: fewer than 3 are filled up to exactly 3 with empty favorites
                // (1 starred gives 1 + 2 = 3); 3 to 8 get one extra empty entry (5 gives 6); 9
                // gets none. The result is saved as the favorite count.
                if (favoritContactDataList.size() < NUM_OF_FAVORITE_CONTACT) {
                    int count = favoritContactDataList.size();
                    if (count != 0) {
                        count = favoritContactDataList.size();
                    }
                    for (int i = count; i < NUM_OF_FAVORITE_CONTACT; i++) {
                        ContactData mFavoriteContactDataEmpty = ContactData.createEmpty();
                        mFavoriteContactDataEmpty.setFavorite(true);
                        favoritContactDataList.add(mFavoriteContactDataEmpty);
                    }
                    CallCardConfig.getInstance().setFavoriteCount(favoritContactDataList.size());
                } else if (favoritContactDataList.size() >= NUM_OF_FAVORITE_CONTACT
                        && favoritContactDataList.size() < NUM_OF_FAVORITE_MAX_CONTACT) {
                    ContactData mFavoriteContactDataEmpty = ContactData.createEmpty();
                    mFavoriteContactDataEmpty.setFavorite(true);
                    favoritContactDataList.add(mFavoriteContactDataEmpty);
                    CallCardConfig.getInstance().setFavoriteCount(favoritContactDataList.size());
                } else {
                    CallCardConfig.getInstance().setFavoriteCount(favoritContactDataList.size());
                }
            }
            //---------------------------------------------------------------//

            // 첫번째 인덱스는 자신의 연락처를 입력한다.
            //---------------------------------------------------------------//
            c = resolver.query(Profile.CONTENT_URI, new String[] {
                    Profile.DISPLAY_NAME, Profile.PHOTO_URI
            }, null, null, null);
            try {
                // Only the first profile row is used; when there is no profile, the owner entry
                // and config slot 0 are left as they were.
                if (c != null && c.moveToFirst()) {
                    L.d("MY NAME : " + c.getString(0) + " : MY PHOTO URI : " + c.getString(1));
                    ContactData mMyProfileContact = getContactDataMyself();
                    mMyProfileContact.setName(c.getString(0));
                    String myNumber = getProfileNumber(resolver);
                    if (myNumber != null) {
                        mMyProfileContact.setNumber(myNumber);
                    }
                    mMyProfileContact.setPhotoUri(c.getString(1));

                    CallCardConfig config = CallCardConfig.getInstance();
                    // Slot 0 of the config is reserved for the owner; favorites and recents start
                    // at slot 1.
                    config.setNameAt(INDEX_OF_CONTACT_VIEW_MYSELF, mMyProfileContact
                            .getName());

                    config.setNumberAt(INDEX_OF_CONTACT_VIEW_MYSELF, mMyProfileContact
                            .getNumber());
                    config.setPhotoUriAt(INDEX_OF_CONTACT_VIEW_MYSELF, mMyProfileContact.getPhoto());
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            //---------------------------------------------------------------//

            // log 를 넣기 위해 treeSet를 사용한다.
            // 날짜순 정렬을 위하여 CallRecord 를 이용한다. (Call, SMS, MMS 개별 로그에서 시간 API가 다름...)
            //---------------------------------------------------------------//

            // 통화내역 
            // The call log provider takes the row limit as a URI parameter; it refuses LIMIT in the
            // sort order.
            c = resolver.query(CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "30").build(), new String[] {
                    CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE
            }, null, null, CallLog.Calls.DATE + " desc");
            // The call log query returns at most 30 rows, newest first; each is wrapped as a
            // CallRecord so calls and messages can share one ordered set.
            try {
                if (c != null) {
                    while (c.moveToNext()) {
                        String number = PhoneNumberUtils.stripSeparators(c.getString(0));
                        // Numbers of one or two digits after removing separators are skipped; null
                        // and empty numbers still pass here and are filtered when the recent list
                        // is built.
                        if ((number == null) || number.isEmpty() || number.length() > 2) {
                            L.d("CallLog : " + c.getString(0) + " : " + c.getInt(1) + " : "
                                    + c.getLong(2));
                            // The record keeps the number as stored in the log, not the stripped
                            // form, together with the converted type and the date in milliseconds.
                            treeSet.add(new CallRecord(c.getString(0), ContactData.convertCallType(c
                                    .getInt(1)), c.getLong(2)));
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // SMS
            c = resolver.query(SMS_URI, new String[] {
                    "address", "date"
            }, "type = ?" + " OR type = ?", new String[] {
                "1", "2"
            }, "date desc limit 30");

            // Types 1 and 2 select received and sent messages; the 30-row limit is passed inside
            // the sort order because the SMS provider accepts it there.
            try {
                if (c != null) {
                    while (c.moveToNext()) {
                        L.d("SMSLog : " + c.getString(0) + " : " + c.getLong(1));
                        treeSet.add(new CallRecord(c.getString(0), ContactData.TYPE_MESSAGE, c
                                .getLong(1)));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // MMS 
            c = resolver.query(MMS_URI, new String[] {
                    "_id", "date"
            }, null, null, "date desc limit 20");
            // Up to 20 newest MMS are read; each needs a second query for its address because the
            // message row does not carry it.
            try {
                if (c != null) {
                    while (c.moveToNext()) {
                        // Reads the message's addr sub-table and uses only its first address row.
                        Cursor c2 = resolver.query(Uri.withAppendedPath(ContentUris.withAppendedId(
                                MMS_URI, c.getInt(0)), "addr"), new String[] {
                            "address"
                        }, null, null, null);
                        if ((c2 != null) && c2.moveToFirst()) {
                            // Rows whose first address is the provider's placeholder token are
                            // skipped, so no record is added for that message.
                            if (c2.getString(0).equalsIgnoreCase("insert-address-token")) {
                                c2.close();
                                continue;
                            }
                            // The MMS date column is in seconds, so it is multiplied by 1000 to
                            // compare with call and SMS dates in milliseconds.
                            L.d("MMSLog : " + c2.getString(0) + " : " + c.getLong(1) * 1000);
                            treeSet.add(new CallRecord(c2.getString(0), ContactData.TYPE_MESSAGE, c
                                    .getLong(1) * 1000));
                            c2.close();
                        } else if (c2 != null) {
                            c2.close();
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // This is the same object as mRecentContactList, so every entry added below
            // immediately shrinks the pool used by getRandomIndex.
            LinkedList<ContactData> recentContactDataList = getRecentContactDataList();

            // Only the first new entry found is handed to the mini card as its displayed data.
            boolean setMiniCard = true;
            Iterator<CallRecord> iter = treeSet.iterator();
            while (iter.hasNext()) {
                CallRecord record = iter.next();
                boolean found = false;

                // 중복일 경우 예외처리
                Iterator<ContactData> iter2 = recentContactDataList.iterator();
                // Numbers are matched with PhoneNumberUtils.compare, so the same person reached in
                // a different format (with or without a country prefix, for example) appears only
                // once.
                while (iter2.hasNext()) {
                    ContactData tmp = iter2.next();
                    if (PhoneNumberUtils.compare(tmp.getNumber(), record.getNumber())) {
                        found = true;
                        break;
                    }
                }
                // 번호 이름을 알기 위해서....
                if (!found && !record.getNumber().isEmpty()) {
                    Cursor cursor = resolver.query(Uri.withAppendedPath(
                            PhoneLookup.CONTENT_FILTER_URI, Uri.encode(record.getNumber())),
                            new String[] {
                                    PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI
                            }, null, null, null);
                    // Each new entry gets an image index not used by earlier recent entries; with
                    // at most 11 entries and 12 images, at least one index is always free.
                    ContactData mContactDataNotFavo = new ContactData(getRandomIndex());

                    mContactDataNotFavo.setNumber(record.getNumber());
                    mContactDataNotFavo.setType(record.getType());
                    mContactDataNotFavo.setTime(record.getTime());
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            mContactDataNotFavo.setName(cursor.getString(0));
                            mContactDataNotFavo.setPhotoUri(cursor.getString(1));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    L.d("- ADD TO recentContactList : " + mContactDataNotFavo.getName() + " : "
                            + mContactDataNotFavo.getNumber());
                    recentContactDataList.add(mContactDataNotFavo);
                    if (setMiniCard) {
                        if (mCallMiniCard != null) {
                            mCallMiniCard.setDisplayedData(mContactDataNotFavo);
                        }
                        setMiniCard = false;
                    }
                    // Stops at 11 recent entries even if more records remain in the set.
                    if (recentContactDataList.size() == NUM_OF_RECENT_CONTACT)
                        break;
                }
            }
            //---------------------------------------------------------------//

            // 연락처를 컨피그에 저장한다.
            saveContactData();

            // 초기화 완료 플래그 설정
            CallCardConfig.getInstance().setLoaded(true);

            // Config is marked loaded just before this return, so the next start restores
            // favorites from config instead of rereading starred contacts.
            return null;
        }

        /**
         * Runs on the main thread after loadContacts, so the cards are refreshed only when both
         * lists are complete.
         */
        protected void finishInitialization(Void result) {

            ContentResolver resolver = mContext.getContentResolver();
            // Observers are registered only after the initial load finishes, so no change
            // notification arrives while ContactInitializer is still filling the lists.
            resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
            resolver.registerContentObserver(SMS_URI, true, mSMSLogObserver);
            // MMS changes are watched on the conversations URI, which getLastMMSLogData also
            // reads.
            resolver.registerContentObserver(MMS_CONVERSATIONS_URI, true, mMMSLogObserver);

            // 아래는 초기화 작업이 완료되었음을 풀카드에 알리고 갱신을 하기 위함
            if (mCallFullCard != null) {
                mCallFullCard.onCompleteInitialize();
            }
            if (mCallMiniCard != null) {
                mCallMiniCard.update();
            }
            // AsyncTask's own onPostExecute does nothing, so this call only keeps the base
            // behaviour.
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishInitialization(result);
        }
    }

    // 최근 연락 내역에서 사용 중이 아닌 캐릭터 이미지 인덱스를 무작위로 고른다.
    public int getRandomIndex() {
        // Returns 0 when either list is missing instead of drawing from the pool.
        if (mRandomIndexList == null || mRecentContactList == null) {
            return 0;
        }
        // Works on a copy so the shared pool keeps all twelve values for later calls.
        ArrayList<Integer> temp = new ArrayList<Integer>(NUM_OF_CHARACTER_IMAGE);
        temp.addAll(mRandomIndexList);

        // Integer.valueOf makes remove match by value; with a plain int it would remove by
        // position.
        for (int i = 0; i != mRecentContactList.size(); i++) {
            ContactData data = mRecentContactList.get(i);
            if (data != null)
                temp.remove(Integer.valueOf(data.getIndex()));
        }

        // Picks uniformly among the free values; for example, with indices 0, 3 and 7 in use, 9
        // values remain and rand falls in 0..8.
        int rand = (int) (Math.random() * temp.size());

        return temp.get(rand);
    }

    /**
     * Appends count empty favorites to the existing list; it does not clear it first.
     */
    private void setDefaultFavorite(int count) {
        for (int i = 0; i < count; i++) {
            mFavoriteContactList.add(ContactData.createEmpty());
            mFavoriteContactList.get(i).setFavorite(true);
            L.d("CallCardContext favorite : " + mFavoriteContactList.get(i).getLabel());
        }
    }

    public ArrayList<ContactData> getFavoriteContactDataList() {
        return mFavoriteContactList;
    }

    public void setFavoriteContactData(ContactData contactData) {
        mFavoriteContactList.add(contactData);
    }

    /**
     * Removes by list position, not by contact.
     */
    public void setRemoveFavoriteContactData(int arraySel) {
        mFavoriteContactList.remove(arraySel);
    }

    public LinkedList<ContactData> getRecentContactDataList() {
        return mRecentContactList;
    }

    public ContactData getLastContactData() {
        return mLastContactData;
    }

    public ContactData getContactDataMyself() {
        return mContactDataMyself;
    }

    // 리스트를 비우고 컨피그에 저장된 정보로 다시 채운다.
    public void restoreContactData(AbstractList<ContactData> dataList, boolean bFavorite) {
        L.d("before dataList.size() : " + dataList.size() + " : " + bFavorite);

        dataList.clear();

        CallCardConfig config = CallCardConfig.getInstance();
        int favoriteCnt = config.getFavoriteCount();
        // Only -1 is replaced with 3 here; a stored 0 restores no favorites.
        if (favoriteCnt == -1) {
            favoriteCnt = NUM_OF_FAVORITE_CONTACT;
        }
        L.d("restoreContactData favoriteCnt : " + favoriteCnt + ", mFavoriteContactList size: "
                + mFavoriteContactList.size());

        Random random = new Random();

        for (int i = 0; i != (bFavorite ? favoriteCnt : NUM_OF_RECENT_CONTACT); i++) {
            ContactData data = new ContactData(
                    bFavorite ? random.nextInt(CallCardContext.NUM_OF_CHARACTER_IMAGE)
                            : getRandomIndex());
            int index = (bFavorite ? i : i + favoriteCnt) + 1;
            data.setName(config.getNameAt(index));
            data.setNumber(config.getNumberAt(index));
            // Whatever index the constructor picked is replaced by one that is free among the
            // recent entries.
            data.setIndex(getRandomIndex());

            // dataList was cleared above, so this scan sees the other list plus the entries
            // already rebuilt in this call; a number found there passes its image index on, so one
            // person shows the same image in both lists.
            ArrayList<ContactData> temp = new ArrayList<ContactData>();

            temp.addAll(mFavoriteContactList);
            temp.addAll(mRecentContactList);

            Iterator<ContactData> iter = temp.iterator();

            while (iter.hasNext()) {
                ContactData contactData = (ContactData) iter.next();

                if (contactData != data
                        && PhoneNumberUtils.compare(contactData.getNumber(), data.getNumber())) {
                    data.setIndex(contactData.getIndex());
                    break;
                }
            }

            data.setPhoto(config.getPhotoUriAt(index));
            // The photo URI is looked up by number rather than by slot, matching how CollectorTask
            // stores it.
            data.setPhotoUri(config.getPhotoUriFor(data.getNumber()));
            data.setTime(config.getTimeAt(index));
            data.setType(config.getTypeAt(index));
            if (bFavorite) {
                data.setFavorite(bFavorite);
            }
            dataList.add(data);
        }
        // Only a favorites restore rebuilds the owner, from slot 0, and it replaces the object, so
        // references obtained earlier from getContactDataMyself keep the old entry.
        if (bFavorite && mContactDataMyself != null) {
            mContactDataMyself = ContactData.createMyself();
            mContactDataMyself.setName(config.getNameAt(0));
            mContactDataMyself.setNumber(config.getNumberAt(0));
            mContactDataMyself.setPhoto(config.getPhotoUriAt(0));
            mContactDataMyself.setPhotoUri(config.getPhotoUriFor(mContactDataMyself.getNumber()));
        }
        L.d("after dataList.size() : " + dataList.size() + " : " + bFavorite);

    }

    // 통화 정보를 저장 요청하는 함수로 직접 호출하지 않고 아래 mCollectorExecutor 객체를 이용한다.
    public void saveContactData() {
        // Debounces saves: removing the pending message restarts the 2000 ms delay, so calls at 0
        // ms and 1500 ms produce a single write at about 3500 ms.
        L.d("saveContactData()");
        mCollectorExecutor.removeMessages(0);

        mCollectorExecutor.sendEmptyMessageDelayed(0,
                EXECUTE_COLLECTOR_DELAY_MS);
    }

    // 실제 통화 정보를 저장하는 Runnable 객체
    CollectorTask mCollector = new CollectorTask();

    /**
     * Writes favorites and then recents to consecutive slots starting at 1, the same order
     * restoreContactData reads them in.
     */
    private class CollectorTask implements Runnable {
        @Override
        public void run() {
            L.d("");
            // Does nothing while any of the three sources is missing, leaving the config
            // unchanged.
            if ((mFavoriteContactList == null) || (mRecentContactList == null)
                    || (mContactDataMyself == null)) {
                return;
            }
            ArrayList<ContactData> temp = new ArrayList<ContactData>();
            temp.addAll(mFavoriteContactList);
            temp.addAll(mRecentContactList);

            CallCardConfig config = CallCardConfig.getInstance();

            // Writes 11 slots plus one per favorite; positions past the real entries get empty
            // data so that older values in those slots are overwritten. For example, 4 favorites
            // and 6 recents give 15 slots, with slots 11 to 15 emptied.
            for (int i = 0; i != (NUM_OF_RECENT_CONTACT + mFavoriteContactList.size()); i++) {
                ContactData data = null;
                if (i < temp.size()) {
                    data = temp.get(i);
                } else {
                    data = ContactData.createEmpty();
                }
                int index = i + 1;

                config.setNameAt(index, data.getName());
                config.setNumberAt(index, data.getNumber());
                config.setPhotoUriAt(index, data.getPhoto());
                // The photo URI is also stored under the number, which is how restoreContactData
                // and the observers find it again.
                config.setPhotoUriFor(data.getNumber(), data.getPhotoUri());
                config.setTimeAt(index, data.getTime());
                config.setTypeAt(index, data.getType());
            }
            // Slot 0's name and number are written by the initializer; here only the owner's photo
            // URI is stored, keyed by number.
            config.setPhotoUriFor(mContactDataMyself.getNumber(), mContactDataMyself.getPhotoUri());
        }
    }

    /*
     * 새로운 통화, SMS, MMS가 올 경우 정보를 갱신하고 화면을 갱신하는 작업을 담당하는 관찰자 클래스.
     */
    private class LogObserver extends ContentObserver {

        private final int logType;

        public LogObserver(Handler handler, int type) {
            super(handler);
            logType = type;
        }

        /**
         * Also reacts to changes this app makes itself to the watched providers.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Ignores notifications until a context and the mini card exist.
            if (mContext == null || mCallMiniCard == null) {
                return;
            }

            // ContentResolver를 열고 쿼리하기 위해 사용한다.
            ContentResolver resolver = mContext.getContentResolver();
            ContactData contactData = null;
            Cursor callLog = null;
            try {
                if (logType == 1) { //CallLog
                    contactData = getLastCallLogData(callLog, resolver);
                } else if (logType == 2) {
                    contactData = getLastSMSLogData(callLog, resolver);
                } else if (logType == 3) {
                    contactData = getLastMMSLogData(callLog, resolver);
                }
                // 최근 연락 내역의 첫 항목보다 늦은 로그만 최근 연락 내역에 포함시킨다.
                if ((contactData != null) && !mRecentContactList.isEmpty()) {
                    // A new entry must be strictly newer than the current head; for example, with
                    // a head time of 1000 a new time of 1000 is dropped.
                    if (contactData.getTime() <= mRecentContactList.get(0).getTime()) {
                        contactData = null;
                    }
                }

                if (contactData != null) {
                    /* 새로운 통화 정보가 단말에 기록되었을 때 아래의 코드가 실행된다. */
                    Cursor c = null;
                    
                    // 단말에서 받은 전화번호
                    final String phoneNumber = contactData.getNumber();
                    // 전화번호가 없거나 너무 짧으면 무시한다.
                    if ((phoneNumber == null) || phoneNumber.isEmpty() || phoneNumber.length() <= 2)
                        return;
                    /* 
                     * 단말에서 전달받은 전화번호를 연락처에서 검색한다.
                     * '전화번호'를 이용하여 '사진'을 가져와서 표시하기 위함
                     */
                    c = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri
                            .encode(phoneNumber)), new String[] {
                            PhoneLookup.PHOTO_URI, PhoneLookup.DISPLAY_NAME
                    }, null, null, null);

                    // Looks up the name and photo URI in contacts; an unknown number keeps the
                    // values set by the log reader.
                    try {
                        if (c != null && c.moveToFirst()) {
                            contactData.setPhotoUri(c.getString(0));
                            contactData.setName(c.getString(1));
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    // The photo URI stored in config for this number replaces the one just looked
                    // up.
                    contactData.setPhotoUri(CallCardConfig.getInstance().getPhotoUriFor(phoneNumber));
                    
                    // LinkedList의 head에 추가한다.
                    // 마지막으로 컨피그를 업데이트한다.
                    addRecentContactData(contactData);
                    // Runs after the push so that every entry with the same number, the new head
                    // included, takes on the new data.
                    forceConsistency(contactData);

                    saveContactData();
                    // Kept as the last contact so getLastContactData returns the newest accepted
                    // log entry.
                    mLastContactData = contactData;

                    if (mCallMiniCard != null) {
                        mCallMiniCard.update();
                    }

                    if (mCallFullCard != null) {
                        mCallFullCard.updateContactView();
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the providers is printed and swallowed, so one bad row
                // does not stop later notifications.
                e.printStackTrace();
            } finally {
                if (callLog != null)
                    callLog.close();
            }
        }
    }

    /**
     * Synchronized so that two observers cannot reorder the recent list at the same time.
     */
    private synchronized void addRecentContactData(ContactData recentContactData) {
        if (mRecentContactList == null || mCallFullCard == null)
            return;
        /* recentContactList에 같은 정보가 있는지 비교하여 같다면 삭제한다. */
        ContactData data = null;
        boolean bContains = false;

        // Uses the same loose number match as the initializer; data ends up as the matching entry
        // when bContains is true.
        for (int i = 0; i != mRecentContactList.size(); i++) {
            data = mRecentContactList.get(i);
            if (PhoneNumberUtils.compare(data.getNumber(), recentContactData.getNumber())) {
                bContains = true;
                break;
            }
        }

        // A favorite with the same number takes the new entry's image index and photos;
        // notifyDataChanged runs for every favorite position, matching or not.
        int count = mFavoriteContactList.size();
        // 즐겨찾기는 최근 통화내역에 따라 변경된다.
        for (int i = 0; i != count; i++) {
            ContactData tempData = mFavoriteContactList.get(i);
            if (PhoneNumberUtils.compare(recentContactData.getNumber(), tempData.getNumber())) {

                tempData.setIndex(recentContactData.getIndex());
                tempData.setPhoto(recentContactData.getPhoto());
                tempData.setPhotoUri(recentContactData.getPhotoUri());
            }
            mCallFullCard.notifyDataChanged(i);
        }
        // Keeps the list at most 11 long: a known number loses its old entry, and otherwise a full
        // list drops its oldest tail entry before the push adds the new head.
        if (bContains)
            mRecentContactList.remove(data);
        else if (mRecentContactList.size() >= NUM_OF_RECENT_CONTACT)
            mRecentContactList.removeLast();

        // 새로운 머리를 달아준다.
        mRecentContactList.push(recentContactData);

        // Rebinds the full card after the list has its new head.
        mCallFullCard.bindContactData();

    }

    public void onCompleteInitialize() {
        if (mCallFullCard != null) {
            mCallFullCard.onCompleteInitialize();
        }
    }

    // 최근 통화 또는 즐겨찾기를 갱신했을 때 즐겨찾기 또는 최근 통화 리스트에도 정보를 갱신해야하는 상황이 발생한다면
    // 이관련 정보를 항상 일관성 있게 유지시켜 주어야 mCallFullCard에서 View에 잘못된 정보를 뿌리지 않는다. 따라서 아래 함수를
    // 호출하여 만약 여기에 2개 이상의 정보가 있다면 일관성 있게 이를 유지시킨다.
    public void forceConsistency(ContactData modifiedData) {

        // Copies the changed entry into every favorite and recent entry with a matching number, so
        // the full card never shows two versions of one person; the name is set separately after
        // copyFrom.
        if (mFavoriteContactList == null || mRecentContactList == null)
            return;

        ArrayList<ContactData> temp = new ArrayList<ContactData>();
        temp.addAll(mFavoriteContactList);
        temp.addAll(mRecentContactList);

        Iterator<ContactData> iter = temp.iterator();
        while (iter.hasNext()) {
            ContactData data = iter.next();
            if (PhoneNumberUtils.compare(modifiedData.getNumber(), data.getNumber())) {
                data.copyFrom(modifiedData);
                data.setName(modifiedData.getName());
            }
        }
    }

    @Override
    public MiniCard getMiniCard() {
        L.d("");

        return mCallMiniCard;
    }

    @Override
    public FullCard getFullCard() {
        L.d("");

        return mCallFullCard;
    }

    @Override
    public MiniCard getMiniCard(int mode) {
        return mCallMiniCard;
    }

    @Override
    public int[] getSupportMenuType() {
        return new int[] {
                1, 2, 16, 64
        };
    }
    /* 최근 통화 내역을 구성하기 위해서 사용되는 함수들 */
    private ContactData getLastCallLogData(Cursor callLog, ContentResolver resolver)
            throws Exception {
        L.d("");
        ContactData contactData = null;

        // Reads only the newest call log row by id, with the one-row limit passed as a URI
        // parameter.
        callLog = resolver.query(CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "1").build(), new String[] {
                Calls.NUMBER, Calls.TYPE, Calls._ID
        },
                null, null, CallLog.Calls._ID + " desc");

        // A row is new only when its id differs from the last one seen; the id is recorded even
        // when the row is later discarded.
        if ((callLog != null) && callLog.moveToFirst() && (mLastCallLogId != callLog.getLong(2))) {
            mLastCallLogId = callLog.getLong(2);
            contactData = new ContactData(getRandomIndex());

            // 가장 최근의 로그의 전화번호를 새로운 ContactData 객체에 저장한다.
            contactData.setNumber(callLog.getString(0));

            // 가장 최근의 로그의 타입을 새로운 ContactData 객체에 저장한다.
            contactData.setType(ContactData.convertCallType(callLog.getInt(1)));
            // The entry is stamped with the current time, not the log's date, so it passes the
            // newer-than-head check in onChange.
            contactData.setTime(System.currentTimeMillis());

            // Rows whose type converts to -1 are dropped, and because their id was already stored
            // the same row is not retried.
            if (contactData.getType() == -1) {
                // 알 수 없는 타입의 로그는 버린다.
                contactData = null;
            }
        }
        if (callLog != null) {
            callLog.close();
        }
        return contactData;
    }

    private ContactData getLastSMSLogData(Cursor callLog, ContentResolver resolver)
            throws Exception {
        L.d("");
        ContactData contactData = null;

        callLog = resolver.query(SMS_URI, new String[] {
                "address", "_id"
        }, "type = ?"
                + " OR " + "type = ?", new String[] {
                "1", "2"
        }, "_id desc limit 1");

        // An unchanged newest SMS id means the notification was for a row already handled.
        if ((callLog != null) && callLog.moveToFirst()) {
            if (mLastSMSLogId == callLog.getLong(1)) {
                callLog.close();
                return null;
            }
            mLastSMSLogId = callLog.getLong(1);

            // 가장 최근의 SMS 로그의 전화번호를 새로운 ContactData 객체에 저장한다.
            contactData = new ContactData(getRandomIndex());
            contactData.setNumber(callLog.getString(0));
            // Time is set to now and the type to message, as for calls.
            contactData.setTime(System.currentTimeMillis());
            contactData.setType(ContactData.TYPE_MESSAGE);
        }
        if (callLog != null) {
            callLog.close();
        }
        return contactData;

    }

    private ContactData getLastMMSLogData(Cursor callLog, ContentResolver resolver)
            throws Exception {
        L.d("");
        ContactData contactData = null;

        callLog = resolver.query(MMS_CONVERSATIONS_URI, new String[] {
                "recipient_ids", "date"
        }, null, null, "date desc limit 1");

        // For MMS the newest conversation date, not an id, decides whether anything is new.
        if ((callLog != null) && callLog.moveToFirst()) {
            if (mLastMMSLogDate == callLog.getLong(1)) {
                callLog.close();
                return null;
            }
            mLastMMSLogDate = callLog.getLong(1);

            contactData = new ContactData(getRandomIndex());
            contactData.setType(ContactData.TYPE_MESSAGE);
            contactData.setTime(System.currentTimeMillis());

            // The conversation's recipient ids are appended to the canonical-address URI, and the
            // first row's requested column becomes the number; without a row the number stays
            // unset.
            Cursor c = resolver.query(Uri.withAppendedPath(MMS_ADDRESS_URI, callLog.getString(0)),
                    new String[] {
                        "date"
                    }, null, null, null);
            if ((c != null) && c.moveToFirst()) {
                contactData.setNumber(c.getString(0));
                c.close();
            } else if (c != null) {
                c.close();
            }
        }
        if (callLog != null) {
            callLog.close();
        }
        return contactData;

    }

    /**
     * Adds at most one favorite per contact, using its first phone row, with the name and photo
     * taken from a phone lookup.
     */
    private void loadFavoriteContacts(ContentResolver resolver, String contactId,
            ArrayList<ContactData> list) {

        Cursor c = resolver.query(Phone.CONTENT_URI, new String[] {
                Phone.TYPE, Phone.NUMBER
        }, Phone.CONTACT_ID + "=?", new String[] {
            contactId
        }, null);
        try {
            if ((c != null) && c.moveToFirst()) {
                L.d("Number Type ==> " + c.getString(0));
                L.d("Number ==> " + c.getString(1));

                ContactData contactDat = new ContactData(getRandomIndex());
                contactDat.setFavorite(true);
                contactDat.setNumber(c.getString(1));
                // The name and photo come from PhoneLookup for that number, so when no contact
                // matches they remain unset.
                Cursor c2 = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri
                        .encode(c.getString(1))), new String[] {
                        PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI
                }, null, null, null);
                try {
                    if ((c2 != null) && c2.moveToFirst()) {
                        L.d("Name ==> " + c2.getString(0));
                        L.d("Photo Uri ==> " + c2.getString(1));
                        contactDat.setName(c2.getString(0));
                        contactDat.setPhotoUri(c2.getString(1));
                    }
                } finally {
                    if (c2 != null) {
                        c2.close();
                    }
                }
                list.add(contactDat);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the first phone number among the profile's data rows, or null when there is none;
     * finally closes the cursor even on return.
     */
    private String getProfileNumber(ContentResolver resolver) {
        Cursor c = resolver.query(Uri.withAppendedPath(Profile.CONTENT_URI,
                Contacts.Data.CONTENT_DIRECTORY), new String[] {
            Phone.NUMBER
        }, Phone.MIMETYPE + " = ?", new String[] {
            Phone.CONTENT_ITEM_TYPE
        }, null);
        try {
            return ((c != null) && c.moveToFirst()) ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    //   Data Collector Thread 관련 처리를 하기 위한 핸들러
    private final Handler mCollectorExecutor = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Queues CollectorTask on the same looper, so the write runs after the current message
            // is handled.
            post(mCollector);
        }
    };
}
