package com.lanritro.smartpage.viewer.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the words that cards print in bold; none are set unless a caller adds them.
 */
public class CardDummyManager {
    private static CardDummyManager sInstance;

    private final List<String> boldTextList = new ArrayList<String>();

    public static synchronized CardDummyManager getInstance() {
        if (sInstance == null) {
            sInstance = new CardDummyManager();
        }
        return sInstance;
    }

    public List<String> getBoldTextList() {
        return boldTextList;
    }
}
