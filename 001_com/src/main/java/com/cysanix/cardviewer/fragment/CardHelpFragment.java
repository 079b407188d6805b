/*
 * Shows a help page in a WebView under a title bar, after the base class's launch animation has
 * finished. The page URL comes from HelpUrl for the current context. Back presses, from the title
 * bar's menu button or from the root view listener, walk back through the WebView history first.
 * Once there is no history left, they hand over to the base class's animated pop.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.HelpUrl;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.custom.EffectCallback;
import com.cysanix.cardviewer.custom.TitleBarView;
import com.cysanix.cardviewer.util.StatusBarUtils;

public class CardHelpFragment extends BaseFragment {

    private WebView mWebView;
    private TitleBarView mTitleBarView;

    public CardHelpFragment(PageInstance instance) {
        super(instance);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.card_help_fragment, container, false);
        mTitleBarView = (TitleBarView) mRootView.findViewById(R.id.help_title_bar);
        mWebView = (WebView) mRootView.findViewById(R.id.help_contents);
        // Setting a WebViewClient keeps link navigation inside this WebView, so canGoBack has
        // history to walk.
        mWebView.setWebViewClient(new WebViewClient());
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This override does not call showLaunchFragmentEffect from the base class, so it starts
        // the launch effect and the pop flag itself.
        StatusBarUtils.apply(mRootView);
        createTitleBar();
        // Load the help page once the launch effect has finished
        mEffecter.showLaunchEffect(mRootView, new EffectCallback() {
            @Override
            public void onEffectFinished() {
                mWebView.loadUrl(HelpUrl.HOME_HELP.getUrl(mContext));
            }
        });
        // Sets the pop flag and registers the root view back listener, so a single back press
        // animates the pop through the operator.
        super.setShowCommonPopEffect(true);
    }

    private void createTitleBar() {
        mTitleBarView.setTitle(getString(R.string.home_card_setting_help));
        ClickListener clickListener = new ClickListener() {
            @Override
            public void onClick(View v) {
                // Only the menu button acts here; clicks from any other view are ignored.
                if (v.getId() == mTitleBarView.getMenuButtonId()) {
                    onBackPressed();
                }
            }
        };
        mTitleBarView.setMenuButton(R.drawable.select_edit_home_back, clickListener);
        // If the home color id has no resource, the exception is caught and the title bar keeps
        // its layout background.
        try {
            mTitleBarView.setBackgroundColor(getResources().getColor(PageController.getInstance().getHomeColor()));
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // Page history is consumed first, so leaving the fragment can take several back presses.
        if (mWebView != null &&
                mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
