/*
 * Shows one of several main-menu screens as a fragment in a single container, chosen by an id and
 * data Bundle that the launching intent carries. onCreate sets up the window, then initData loads
 * the requested fragment. mCurFragment records the fragment last loaded. onKeyDown hands the back
 * key to that fragment and finishes the activity if the fragment does not handle it.
 */
package com.cysanix.cardviewer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.constant.LoginConstants.MainMenuFragmentId;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuBaseFragment;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuCardplusInfoFragment;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuNoticeFragment;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuOperationGuideFragment;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuRecoveryFragment;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuSettingExtraFragment;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuVersionInfoFragment;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuWebViewFragment;

public class MainMenuActivity extends BaseActivity {
	
	/**
	 * Set only when loadLoginContentFragment commits a fragment. onKeyDown uses it without a null
	 * check, so a fragment must be loaded before a back press arrives.
	 */
	protected MainMenuBaseFragment mCurFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this must
		// stay ahead of setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		StatusBarUtils.setStatusBarColor(this, PageController.getInstance().getHomeColor(this));
		initData();
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always returns true, so the system never runs its own back handling here. Other
		// keys return false and fall through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			if (!getCurFragment().onFragmentBackPressed()) {
				exitActivity();
			}
		}
		return result;
	}
	
	public void exitActivity() {
		finish();
	}
	
	public void exitResultActivity(int result, Intent data) {
		setResult(result, data);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resumeData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	protected void initData() {
		Intent intentGetFragmentId = getIntent();
		// The id extra must be present, because loadLoginContentFragment reads its tag before
		// switching. The Bundle extra is passed on as the untyped data argument.
		loadLoginContentFragment((MainMenuFragmentId) intentGetFragmentId
				.getSerializableExtra("KEY_MAIN_MENU_FRAGMENT_ID"), 
				intentGetFragmentId.getBundleExtra("KEY_MAIN_MENU_DATA_OBJECT"));
	}

	protected void initView() {
		
	}
	
	protected void resumeData() {
		
	}
	
	protected MainMenuBaseFragment getCurFragment() {
		return mCurFragment;
	}
	
	public void loadLoginContentFragment(MainMenuFragmentId contentFragmentId, Object data) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MainMenuBaseFragment newFragment = null;
		// The same tag finds an existing instance and labels the replacement. Loading an id again
		// therefore reuses its fragment when the manager still holds one.
		String fragmentTagString = contentFragmentId.getTag();
		switch (contentFragmentId) {
		case ID_MAIN_MENU_FRAGMENT_RECOVERY:
			newFragment = (MainMenuBaseFragment) fm.findFragmentByTag(fragmentTagString);
			if (newFragment == null) {
				newFragment = new MainMenuRecoveryFragment();
			}
			break;
			
		case ID_MAIN_MENU_FRAGMENT_SETTING:
			newFragment = (MainMenuBaseFragment) fm.findFragmentByTag(fragmentTagString);
			if (newFragment == null) {
				newFragment = new MainMenuSettingExtraFragment();
			}
			break;
			
		case ID_MAIN_MENU_FRAGMENT_NOTICE:
			newFragment = (MainMenuBaseFragment) fm.findFragmentByTag(fragmentTagString);
			if (newFragment == null) {
				newFragment = new MainMenuNoticeFragment();
			}
			break;
			
		case ID_MAIN_MENU_FRAGMENT_OPERATION_GUIDE:
			newFragment = (MainMenuBaseFragment) fm.findFragmentByTag(fragmentTagString);
			if (newFragment == null) {
				// data is used only when a new instance is built. A reused operation-guide
				// fragment keeps whatever data it was created with.
				newFragment = new MainMenuOperationGuideFragment(data);
			}
			break;
		case ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO:
			newFragment = (MainMenuBaseFragment) fm.findFragmentByTag(fragmentTagString);
			if (newFragment == null) {
				newFragment = new MainMenuCardplusInfoFragment();
			}
			break;
		case ID_MAIN_MENU_FRAGMENT_VERSION_INFO:
			newFragment = (MainMenuVersionInfoFragment) fm.findFragmentByTag(fragmentTagString);
			if (newFragment == null) {
				newFragment = new MainMenuVersionInfoFragment();
			}
			break;
		case ID_MAIN_MENU_FRAGMENT_WEBVIEW:
			// Unlike the other cases, this never looks up a tagged instance, so every load builds
			// a fresh fragment around the given data.
			newFragment = new MainMenuWebViewFragment(data);
			break;

		default:
			break;
		}
		// An id that reaches default leaves newFragment null. Nothing is committed and
		// mCurFragment keeps its previous value.
		if (newFragment != null) {
			mCurFragment = newFragment;
			ft.replace(R.id.flLoginContainer, newFragment, fragmentTagString);
			// Each successful load pushes an unnamed back-stack entry for the replace.
			ft.addToBackStack(null);
			// Unlike commit, this does not throw when called after onSaveInstanceState. The
			// transaction may then be missing if the activity's state is later restored.
			ft.commitAllowingStateLoss();
		}
	}
	
}
