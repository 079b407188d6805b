/*
 * Shows a consent screen as a full-screen overlay window added through the WindowManager rather
 * than as the activity's own content view. The screen has three toggle checks, two links that open
 * a second overlay with a WebView, an OK button and a close button. onCreate builds the overlay,
 * then either reports an analytics page view for the launch type read from the intent or finishes
 * at once when the intent carries none. The OK, close, back, home, recent-apps and new-intent
 * exits all end in hideAndFinish, which removes whichever overlay windows are still attached, sets
 * the result and finishes. OK returns RESULT_OK after marking every check selected; the other
 * exits return RESULT_CANCELED.
 */
package com.skt.prod.voice.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.voice.ui.launch.CallType;
import com.skt.prod.voice.ui.network.NetworkService;
import com.skt.prod.voice.ui.util.GoogleTracker;
import com.skt.prod.voice.ui.util.ImageUtils;
import com.skt.prod.voice.ui.util.Logger2;

public class AgreementActivity extends Activity {

    private static final String logTag = AgreementActivity.class.getSimpleName();

    /**
     * Shared by the agreement and detail windows, so both are full screen, centered and
     * translucent.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * agreementView and detailView are non-null only while attached to windowManager; each path
     * that removes a window nulls its field so the same view is not removed twice.
     */
    private View agreementView, detailView;
    private TextView detailTitle;
    private LinearLayout agreementLayout,
            detailServiceLayout, detailGpsLayout, okButton, closeLayout;
    private ImageView serviceCheck, gpsCheck, years14Check;
    private WebView detailWebView;

    /**
     * Set by finishIfIncomplete so that its cancel path runs at most once.
     */
    private boolean finished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // A null call type means the intent carries no recognized launch type, so the activity
        // finishes right after the overlay was built, and onDestroy removes the overlay.
        CallType callType = CallType.getTypeOnIntent(getIntent());
        if (callType != null) {
            // type stays empty when no branch matches, so the tracked page then ends in
            // "UTM_MEDIUM=" with nothing after it.
            String type = "";
            if (callType.equals("type1")) type = GoogleTracker.VOICE_NEW_USER_TYPE1;
            else if (callType.equals("type2")) type = GoogleTracker.VOICE_NEW_USER_TYPE2;
            else if (callType.equals("type3")) type = GoogleTracker.VOICE_NEW_USER_TYPE3;

            GoogleTracker.getInstance(this).googleTrackerPage(this,
                    GoogleTracker.VOICE_NEW_USER + "?UTM_SOURCE=SmartLauncher&UTM_MEDIUM=" + type);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.d(logTag, "onNewIntent()");

        // A new launch while the overlay is up cancels the current screen instead of reusing it;
        // unlike the close and back paths, no cancel event is tracked here.
        hideAndFinish(RESULT_CANCELED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger2.d(logTag, "onStop()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.d(logTag, "onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // hideAndFinish normally removes this window and nulls the field already; this check
        // covers a destroy that did not go through it, such as the finish in onCreate.
        if (windowManager != null && agreementView != null) {
            windowManager.removeView(agreementView);
            agreementView = null;
        }

        // Recycles the blurred wallpaper bitmap set as the background in initViews, clearing the
        // drawable's callback first so it no longer points at the layout; nothing is released when
        // the layout holds no child views.
        if (agreementLayout != null && agreementLayout.getChildCount() > 0) {
            Drawable bgDrawable = agreementLayout.getBackground();
            if (bgDrawable != null) {
                bgDrawable.setCallback(null);
                if (bgDrawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) bgDrawable).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                agreementLayout.setBackground(null);
            }
            agreementLayout.removeAllViews();
        }
        // Runs after the overlay removal above, so here hideAndFinish only removes a detail window
        // still attached and sets RESULT_CANCELED, and it runs only if not all three checks are
        // selected.
        finishIfIncomplete();
    }

    /**
     * Any result other than RESULT_OK is tracked as a cancel.
     */
    private void trackAgreementResult(int result) {
        if (result == RESULT_OK)
            GoogleTracker.getInstance(this).googleTrackerPage(this, GoogleTracker.VOICE_NEW_USER_OK);
        else
            GoogleTracker.getInstance(this).googleTrackerPage(this, GoogleTracker.VOICE_NEW_USER_CANCEL);
    }

    /**
     * Windows are removed only on the first call, because windowManager is nulled afterwards;
     * setResult and finish still run on every call.
     */
    private void hideAndFinish(int result) {
        if (windowManager != null) {
            if (detailView != null) {
                windowManager.removeView(detailView);
                detailView = null;
            }
            if (agreementView != null) {
                windowManager.removeView(agreementView);
                agreementView = null;
            }
            // With windowManager null, later calls skip window removal and hideDetail removes
            // nothing and returns false.
            windowManager = null;
        }

        setResult(result);
        finish();
    }

    private void initViews() {
        // TYPE_PHONE places the window above ordinary app windows, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside the window pass to the windows behind it.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The root is a LinearLayout subclass so the overlay window itself can react to system
        // dialogs closing and to the back key, since key events go to this focused window.
        LinearLayout mainLayout = new LinearLayout(getApplicationContext()) {
            @Override
            public void onCloseSystemDialogs(String reason) {
                // A power-button long press or lock only logs and keeps the screen open; any other
                // reason, such as homekey or recentapps, cancels and also calls
                // VoiceLauncher.forceFinish.
                if ("globalactions".equals(reason)) {
                    Logger2.i(logTag, "Long press on power button");

                } else if ("lock".equals(reason)) {
                    Logger2.i(logTag, "lock button");

                } else {
                    if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                        Logger2.i(logTag, "HOME or Recent Button event1");
                    }
                    Logger2.i(logTag, "onCloseSystemDialogs : " + reason);
                    trackAgreementResult(RESULT_CANCELED);
                    hideAndFinish(RESULT_CANCELED);
                    VoiceLauncher.forceFinish(AgreementActivity.this);
                }
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        Logger2.d(logTag, "onBackKey");

                        // Back closes the detail window first when one is shown and cancels the
                        // whole screen only when none is; the event is consumed either way.
                        if (detailView == null) {
                            trackAgreementResult(RESULT_CANCELED);
                            hideAndFinish(RESULT_CANCELED);
                        } else {
                            hideDetail();
                        }
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        };
        // Focusable so the window can take key focus and receive dispatchKeyEvent.
        mainLayout.setFocusable(true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with mainLayout as root attaches the layout inside mainLayout and returns
        // mainLayout, so agreementView is the custom root that carries the key and dialog
        // handlers.
        agreementView = inflater.inflate(R.layout.activity_agreement, mainLayout);
        windowManager.addView(agreementView, layoutParams);

        agreementLayout = (LinearLayout) agreementView.findViewById(R.id.lLayout_agreement);
        serviceCheck = (ImageView) agreementView.findViewById(R.id.cb_service);
        gpsCheck = (ImageView) agreementView.findViewById(R.id.cb_gps);
        years14Check = (ImageView) agreementView.findViewById(R.id.cb_years14);
        okButton = (LinearLayout) agreementView.findViewById(R.id.btn_ok);
        detailServiceLayout = (LinearLayout) agreementView.findViewById(R.id.lLayout_detailService);
        detailGpsLayout = (LinearLayout) agreementView.findViewById(R.id.lLayout_detailGps);
        closeLayout = (LinearLayout) agreementView.findViewById(R.id.lLayoutClose);

        // Custom blur background
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        // The background stays unset when there is no wallpaper drawable or when blurring returns
        // null.
        if (wallpaperManager != null) {
            Drawable drawable = wallpaperManager.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = ImageUtils.Drawable2Bitmap(drawable);
                Bitmap blur = ImageUtils.ImageBlur(this, bitmap);
                if (blur != null) {
                    Drawable d = new BitmapDrawable(getResources(), blur);
                    agreementLayout.setBackground(d);
                }
            }
        }

        // Each check only flips its selected state, and that selected state is all isAllSelected
        // reads.
        serviceCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceCheck.setSelected(!serviceCheck.isSelected());
            }
        });

        gpsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsCheck.setSelected(!gpsCheck.isSelected());
            }
        });

        years14Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                years14Check.setSelected(!years14Check.isSelected());
            }
        });

        // 0 and 1 choose the service and location documents in showDetail.
        detailServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(0);
            }
        });

        detailGpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetail(1);
            }
        });

        // Marking all three checks selected first means the later finishIfIncomplete in onDestroy
        // finds them all set and does not replace RESULT_OK with a cancel.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
                trackAgreementResult(RESULT_OK);
                hideAndFinish(RESULT_OK);
            }
        });

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAgreementResult(RESULT_CANCELED);
                hideAndFinish(RESULT_CANCELED);
            }
        });
    }

    private void selectAll() {
        serviceCheck.setSelected(true);
        gpsCheck.setSelected(true);
        years14Check.setSelected(true);
    }

    private boolean isAllSelected() {
        return serviceCheck.isSelected() && gpsCheck.isSelected() && years14Check.isSelected();
    }

    /**
     * Example: if only the service check is selected when the activity is destroyed, isAllSelected
     * is false and the result becomes RESULT_CANCELED; a second call returns at once because
     * finished is already true.
     */
    private void finishIfIncomplete() {
        if (!finished) {
            finished = true;
            if (!isAllSelected()) {
                hideAndFinish(RESULT_CANCELED);
            }
        }
    }

    /**
     * Each call inflates a fresh detail window, adds it over the agreement window with the same
     * layout params and stores it in detailView.
     */
    private void showDetail(int type) {
        LinearLayout mainLayout = new LinearLayout(getApplicationContext()) {

            // Unlike the agreement root, this root cancels for every reason, including a
            // power-button long press and lock.
            @Override
            public void onCloseSystemDialogs(String reason) {
                Logger2.e(logTag, "HOME or Recent Button event2");
                trackAgreementResult(RESULT_CANCELED);
                hideAndFinish(RESULT_CANCELED);
                VoiceLauncher.forceFinish(AgreementActivity.this);
            }
        };
        mainLayout.setFocusable(true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detailView = inflater.inflate(R.layout.activity_agreement_detail, mainLayout);
        windowManager.addView(detailView, layoutParams);

        // detailTitle and detailWebView are reassigned on each call and refer to the most recently
        // shown detail window.
        LinearLayout closeBtn = (LinearLayout) detailView.findViewById(R.id.lLayout_close);
        detailTitle = (TextView) detailView.findViewById(R.id.txtV_agreeDetailTitle);
        detailWebView = (WebView) detailView.findViewById(R.id.webV_agreeDetail);

        detailWebView.setBackgroundColor(0xFF000000);
        detailWebView.setHorizontalScrollBarEnabled(false);
        detailWebView.setVerticalScrollBarEnabled(false);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        detailWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        detailWebView.getSettings().setUseWideViewPort(false);
        detailWebView.getSettings().setLoadWithOverviewMode(false);
        detailWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // A type other than 0 or 1 sets no title and loads no page.
        if (type == 0) {
            detailTitle.setText(getString(R.string.sv_check_agree_service));
            // The page address is NetworkService's base URL followed by a fixed path.
            detailWebView.loadUrl(NetworkService.getBaseUrl() + "/AuthServer/policy");
        } else if (type == 1) {
            detailTitle.setText(getString(R.string.sv_check_agree_gps));
            detailWebView.loadUrl(NetworkService.getBaseUrl() + "/AuthServer/location");
        }

        // Back first steps back through the WebView history and closes the detail window only when
        // no history is left; on key-down, other keys are left unhandled, while every key-up is
        // consumed.
        detailWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Events other than key-down are consumed as well
                boolean handled = true;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Logger2.d(logTag, "webview back key");

                        if (detailWebView.canGoBack()) {
                            detailWebView.goBack();
                        } else {
                            // hideDetail returns false when no detail window is attached, so the
                            // back event is then left unhandled.
                            handled = hideDetail();
                        }
                    } else {
                        handled = false;
                    }
                }
                return handled;
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDetail();
            }
        });
    }

    /**
     * Returns true only when it removed an attached detail window; the WebView key listener uses
     * this value as its handled result.
     */
    private boolean hideDetail() {
        boolean done = false;
        if (windowManager != null && detailView != null) {
            windowManager.removeView(detailView);
            detailView = null;
            done = true;
        }
        return done;
    }
}
