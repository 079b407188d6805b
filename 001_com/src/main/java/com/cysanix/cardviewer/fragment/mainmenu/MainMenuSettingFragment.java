/*
 * Builds the main settings screen, whose back icon closes the activity, along with a test pair of
 * icons for running in one process or two. The pair starts from
 * CardViewerOperator.isTwoProcessMode, and tapping either icon moves the selected state to it.
 */
package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.listener.ClickListener;

public class MainMenuSettingFragment extends MainMenuBaseFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_main_menu_setting, container, false);

        // 테스트를 위해 1프로세서 , 2프로세서 옵션을 둔다.
        testDuelProcess();

        initData();
        initView();
        return mRootView;
    }

    /**
     * Marks exactly one of the two icons selected: the one-process icon when isTwoProcessMode is
     * false, the two-process icon otherwise.
     */
    public void testDuelProcess() {
        ImageView one = (ImageView)mRootView.findViewById(R.id.test_run_one_process_icon);
        ImageView two = (ImageView)mRootView.findViewById(R.id.test_run_two_process_icon);
        if(!CardViewerOperator.isTwoProcessMode(mActivity)) {
            one.setSelected(true);
            two.setSelected(false);
        } else {
            one.setSelected(false);
            two.setSelected(true);
        }

        // The anonymous listener captures one and two, so these locals must stay effectively
        // final.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon that is already selected sets the same state again, so nothing
                // visibly changes.
                if(v==one) {
                    one.setSelected(true);
                    two.setSelected(false);
                } else if(v==two) {
                    one.setSelected(false);
                    two.setSelected(true);
                }
            }
        };

        one.setOnClickListener(l);
        two.setOnClickListener(l);

    }
    @Override
    public void onResume() {
        super.onResume();
        resumeData();
    }

    /**
     * Back Key 입력 처리
     *
     * @return true 면 backKey Event 를 consume 한다.
     */
    @Override
    public boolean onFragmentBackPressed() {
        // Returns false, so the back event is left to the activity rather than consumed.
        return false;
    }

    /*******************************************************
     * <pre>
     *    MainMenuSettingFragment 초기화
     * </pre>
     *******************************************************/
    private void initData() {

    }

    private void initView() {
        ImageView viewBack = (ImageView)mRootView.findViewById(R.id.iviewFragmentSettingoTitleBarBack);
        // The back icon exits the activity directly instead of going through
        // onFragmentBackPressed.
        viewBack.setOnClickListener(new ClickListener() {

            @Override
            public void onViewClick(View v) {
                ((MainMenuActivity)mActivity).exitActivity();
            }
        });
    }

    /*******************************************************
     * <pre>
     *    MainMenuSettingFragment 재시작
     * </pre>
     *******************************************************/
    private void resumeData() {

    }
}
