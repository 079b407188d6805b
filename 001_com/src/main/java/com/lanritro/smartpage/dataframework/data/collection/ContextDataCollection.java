/*
 * Groups the context card data, which covers a basic card, missed calls, next events,
 * anniversaries and weather, with the time it was last updated. Each setter replaces its field
 * wholesale. Each getter returns the stored object itself, so edits to a returned list change this
 * collection.
 */
package com.lanritro.smartpage.dataframework.data.collection;

import com.lanritro.smartpage.dataframework.model.Anniversary;
import com.lanritro.smartpage.dataframework.model.BasicCard;
import com.lanritro.smartpage.dataframework.model.MissedCall;
import com.lanritro.smartpage.dataframework.model.NextEvent;
import com.lanritro.smartpage.dataframework.model.Weather;

import java.util.ArrayList;

public class ContextDataCollection {
    /**
     * Caller-supplied timestamp; nothing here sets it, so it is 0 until setmUpdatedTime is called.
     */
    private long mUpdatedTime;
    /**
     * The basic card and the three lists start as empty objects, so their getters return non-null
     * until a setter is given null.
     */
    private BasicCard mBasicCard = new BasicCard();
    private ArrayList<MissedCall> mMissedCallList = new ArrayList<MissedCall>();
    private ArrayList<NextEvent> mNextEventList = new ArrayList<NextEvent>();
    private ArrayList<Anniversary> mAnniversaryList = new ArrayList<Anniversary>();

    /**
     * Unlike the other fields, weather has no default and stays null until setWeather.
     */
    private Weather mWeather;

    public long getmUpdatedTime() {
        return mUpdatedTime;
    }

    public void setmUpdatedTime(long pUpdatedTime) {
        this.mUpdatedTime = pUpdatedTime;
    }

    public BasicCard getBasicCard() {
        return mBasicCard;
    }

    public void setBasicCard(BasicCard pBasicCard) {
        this.mBasicCard = pBasicCard;
    }

    public void setMissedCallList(ArrayList<MissedCall> pMissedCallList) {
        this.mMissedCallList = pMissedCallList;
    }

    public ArrayList<MissedCall> getMissedCallList() {
        return this.mMissedCallList;
    }

    public void setNextEventList(ArrayList<NextEvent> pNextEventList) {
        this.mNextEventList = pNextEventList;
    }

    public ArrayList<NextEvent> getNextEventList() {
        return this.mNextEventList;
    }

    public void setAnniversaryList(ArrayList<Anniversary> pAnniversaryList) {
        this.mAnniversaryList = pAnniversaryList;
    }

    public ArrayList<Anniversary> getAnniversaryList() {
        return this.mAnniversaryList;
    }

    public Weather getWeather() {
        return mWeather;
    }

    public void setWeather(Weather pWeather) {
        this.mWeather = pWeather;
    }
}
