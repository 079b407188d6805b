/*
 * Fragment base class that, in onCreate, points each instance's curPopup at a single PopupWindow
 * created when the class loads, so every BaseFragment refers to the same popup.
 */
package com.cysanix.store.common.container;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.PopupWindow;

public class BaseFragment extends Fragment {

    private static final PopupWindow sharedPopup = new PopupWindow();
    private PopupWindow curPopup;

    public BaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPopup();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
    }

    /**
     * curPopup stays null until onCreate runs, so code reading it earlier in the lifecycle gets
     * null.
     */
    private void initPopup() {
        curPopup = sharedPopup;
    }

}
