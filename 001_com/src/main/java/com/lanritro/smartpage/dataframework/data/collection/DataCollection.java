/*
 * Top-level pair of the contents collection and the context collection. Both are created eagerly,
 * so a fresh instance never returns null from its getters, and the setters swap in whole
 * collections.
 */
package com.lanritro.smartpage.dataframework.data.collection;

public class DataCollection{

    private ContentsDataCollection mContentsDataCollection = new ContentsDataCollection();
    private ContextDataCollection mContextDataCollection = new ContextDataCollection();

    /**
     * Field initialisers do all the setup.
     */
    public DataCollection () {
    }

    public ContentsDataCollection getmContentsDataCollection() {
        return mContentsDataCollection;
    }

    public void setmContentsDataCollection(ContentsDataCollection pContentsDataCollection) {
        this.mContentsDataCollection = pContentsDataCollection;
    }

    public ContextDataCollection getmContextDataCollection() {
        return mContextDataCollection;
    }

    public void setmContextDataCollection(ContextDataCollection pContextDataCollection) {
        this.mContextDataCollection = pContextDataCollection;
    }
}
