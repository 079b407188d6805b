/*
 * Serializable holder for a list of CTSBXT content items and their last update time; the list
 * starts empty, and setContents replaces the reference without copying.
 */
package com.lanritro.smartpage.dataframework.data.collection;

import com.lanritro.smartpage.dataframework.model.box.CTSBXT;

import java.io.Serializable;
import java.util.ArrayList;

public class ContentsDataCollection implements Serializable {
    private long mUpdatedTime;
    private ArrayList<CTSBXT> contents = new ArrayList<CTSBXT>();

    public long getmUpdatedTime() {
        return mUpdatedTime;
    }

    public void setmUpdatedTime(long pUpdatedTime) {
        this.mUpdatedTime = pUpdatedTime;
    }

    public ArrayList<CTSBXT> getContents() {
        return this.contents;
    }

    public void setContents(ArrayList<CTSBXT> pContents) {
        this.contents = pContents;
    }
}
