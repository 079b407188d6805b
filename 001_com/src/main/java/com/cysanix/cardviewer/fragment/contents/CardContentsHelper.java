/*
 * Holds the shared loading dialog and the in-page message panels used by the card store pages. The
 * static pair showCommonProgress and dismissCommonProgress manages one dialog reachable without an
 * instance. An instance owns its own progress dialog and a message view inflated once in the
 * constructor. Each show method hides the front view, lays out the message for its MessageType,
 * sets text and button action and adds the message over the root. A button tap shows the instance
 * progress and runs the caller's listener; dismissProgress then closes that progress, removes the
 * message and shows the front view again.
 */
package com.cysanix.cardviewer.fragment.contents;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.common.ExceptionPopup;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.fragment.BaseFragment;

public class CardContentsHelper {

    /**
     * Icon resources per package state: one for the list layout and one for the card-box layout.
     */
    public enum PackageStatus {
        INSTALLED(R.drawable.cp_btn_finish, R.drawable.cp_store_icon_finish),
        INSTALLABLE(R.drawable.select_home_contents_card_down, R.drawable.cp_store_icon_down),
        UPDATE(R.drawable.select_home_contents_card_refresh, R.drawable.cp_store_icon_update);

        private int listTypeIconId;
        private int boxTypeIconId;

        PackageStatus(int listTypeIconId, int boxTypeIconId) {
            this.listTypeIconId = listTypeIconId;
            this.boxTypeIconId = boxTypeIconId;
        }

        public int getListTypeIconId() {
            return this.listTypeIconId;
        }

        public int getBoxTypeIconId() {
            return this.boxTypeIconId;
        }
    }

    /**
     * Static so the store fragment can close it without an instance; it refers only to the most
     * recently shown dialog.
     */
    private static ProgressDialog mCommonProgressDlg;
    private Context mContext;
    private View mRootView;
    private ProgressDialog mProgressDlg;

    /**
     * rootView must be a ViewGroup, since the message view is added to and removed from it by
     * cast; frontView is the content hidden while a message shows.
     */
    public CardContentsHelper(Context context, View rootView, View frontView) {
        mContext = context;
        mRootView = rootView;
        mFrontView = frontView;
        initMessageView();
    }

    /**
     * Each type carries the dimension resource used as the description's top margin; NO_DATA and
     * SUGGESTION share one.
     */
    private enum MessageType {
        ERROR(R.dimen.dp142),
        NO_DATA(R.dimen.dp101),
        SUGGESTION(R.dimen.dp101);

        private int dimenId;

        MessageType(int dimenId) {
            this.dimenId = dimenId;
        }

        public int getTopMargin(Context context) {
            // Converts the type's dimension resource to pixels for the given context.
            return CommonUtils.getDimensionPixel(context, this.dimenId);
        }
    }

    public static void showCommonProgress(Context context) {
        // Each call creates a new dialog and overwrites the reference; with setCancelable(false)
        // back presses and outside taps do not close it, so it stays until dismissCommonProgress.
        mCommonProgressDlg = new ProgressDialog(context);
        mCommonProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mCommonProgressDlg.setMessage(context.getString(R.string.common_dialog_loading));
        mCommonProgressDlg.setCancelable(false);
        mCommonProgressDlg.show();
    }

    public static void dismissCommonProgress() {
        // Does nothing when no dialog was created or it is already closed, so every exit path may
        // call it.
        if(mCommonProgressDlg != null && mCommonProgressDlg.isShowing()) {
            mCommonProgressDlg.dismiss();
        }
    }

    private void showProgress() {
        // Opened by a message or footer button before its listener runs, and it stays up until
        // dismissProgress is called.
        mProgressDlg = new ProgressDialog(mContext);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDlg.setMessage(mContext.getString(R.string.common_dialog_loading));
        mProgressDlg.setCancelable(false);
        mProgressDlg.show();
    }

    public void dismissProgress() {
        if(mProgressDlg != null && mProgressDlg.isShowing()) {
            mProgressDlg.dismiss();
        }
        // Closing the progress also takes the message away and restores the front view, so the
        // message remains until the listener's work finishes.
        removeView();
    }

    private View mainView;
    private View headerView;
    private ImageView iconView;
    private TextView descView;
    private TextView buttonView;
    private View moreView;
    private TextView moreButtonView;

    private void initMessageView() {
        // Inflated without a parent, so its layout parameters are set in addView before it is
        // attached.
        mainView = LayoutInflater.from(mContext).inflate(R.layout.home_contents_card_no_exist, null);
        headerView = mainView.findViewById(R.id.card_no_exist_header);
        iconView = (ImageView)mainView.findViewById(R.id.card_no_exist_icon);
        descView = (TextView)mainView.findViewById(R.id.card_no_exist_desc);
        buttonView = (TextView)mainView.findViewById(R.id.card_no_exist_more);

        moreView = LayoutInflater.from(mContext).inflate(R.layout.home_contents_card_more, null);
        moreButtonView = (TextView)moreView.findViewById(R.id.card_more);

        setComponentColor();
    }

    private void setComponentColor() {
        try {
            ColorTheme colorTheme = ColorTheme.fromHomeColor(PageController.getInstance().getHomeColor());
            // The message button's background follows the home color theme; setSelected(true) puts
            // the button in its selected state for that background.
            buttonView.setBackgroundResource(colorTheme.getButtonBackground());
            buttonView.setSelected(true);
        } catch (Resources.NotFoundException e) {
            e.getMessage();
        }
    }


    private void adjustLayout(MessageType type) {
        // The front content is hidden for every message type and shown again only by removeView.
        mFrontView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)descView.getLayoutParams();
        params.topMargin = type.getTopMargin(mContext);
        descView.setLayoutParams(params);

        // ERROR shows only the icon, NO_DATA shows neither icon nor header, and SUGGESTION shows
        // only the header.
        switch(type) {
            case ERROR:
                    iconView.setVisibility(View.VISIBLE);
                    headerView.setVisibility(View.GONE);
                break;
            case NO_DATA:
                    iconView.setVisibility(View.GONE);
                    headerView.setVisibility(View.GONE);
                break;
            case SUGGESTION:
                    iconView.setVisibility(View.GONE);
                    headerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private View mFrontView;
    private void addView() {
        // Requires that mainView has no parent, so a message already shown must be removed through
        // dismissProgress before another show call.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainView.setLayoutParams(params);

        ((ViewGroup)mRootView).addView(mainView);
    }

    private void removeView() {
        ((ViewGroup)mRootView).removeView(mainView);
        // ViewGroup.removeView ignores a view it does not hold, so with no message shown this only
        // restores the front view.
        mFrontView.setVisibility(View.VISIBLE);
    }

    /**
     * 에러 발생 시
     * @param error
     * @param listener
     */
    public void showError(int error, final BaseFragment.BaseFragmentListener listener) {
        // The retry button opens the instance progress and then calls the listener; the message
        // stays until dismissProgress is called.
        adjustLayout(MessageType.ERROR);
        String content = mContext.getString(ExceptionPopup.ErrorType.EXCEPTION_TYPE_SERVER_ERROR.getMessageResId());
        String errorMsg = mContext.getString(R.string.exception_server_error_code, error);

        descView.setText(content + "\n" + errorMsg);
        buttonView.setText(mContext.getString(R.string.home_contents_card_retry));
        buttonView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showProgress();
                if(listener != null) {
                    listener.doAction();
                }
            }
        });
        addView();
    }

    public void showSuggestion() {
        adjustLayout(MessageType.SUGGESTION);
        descView.setText(mContext.getString(R.string.home_contents_card_no_card));
        buttonView.setText(mContext.getString(R.string.home_contents_card_no_card_suggestion));
        buttonView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The suggestion button opens an email to the support address through
                // CommonUtils.sendEmail, passing null for the last two arguments.
                CommonUtils.sendEmail(mContext, new String[]{ "support@cardapp.example" }, null, null);
            }
        });
        addView();
    }

    /**
     * Uses the NO_DATA layout like showNoData, but with the no-installable text and a button that
     * asks for more.
     */
    public void showNoExistInstallable(final BaseFragment.BaseFragmentListener listener) {
        adjustLayout(MessageType.NO_DATA);
        descView.setText(mContext.getString(R.string.home_contents_card_no_installable));
        buttonView.setText(mContext.getString(R.string.home_contents_card_no_installable_more));
        buttonView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showProgress();
                if(listener != null) {
                    listener.doAction();
                }
            }
        });
        addView();
    }

    public void showNoData(final BaseFragment.BaseFragmentListener listener) {
        adjustLayout(MessageType.NO_DATA);
        descView.setText(mContext.getString(R.string.home_contents_card_no_data));
        buttonView.setText(mContext.getString(R.string.home_contents_card_retry));
        buttonView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showProgress();
                if(listener != null) {
                    listener.doAction();
                }
            }
        });
        addView();
    }

    /**
     * Returns the same footer view on every call and replaces its button listener each time; the
     * footer itself is set non-clickable so only its button reacts.
     */
    public View getMoreView(final BaseFragment.BaseFragmentListener listener) {
        moreView.setClickable(false);
        moreButtonView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                showProgress();
                if(listener != null) {
                    listener.doAction();
                }
            }
        });
        return moreView;
    }

}
