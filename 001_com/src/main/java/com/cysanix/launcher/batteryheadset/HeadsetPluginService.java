/*
 * Shows a floating overlay of app shortcuts while a headset is connected. onStartCommand reads
 * preferences and display metrics, checks overlay permission and the static sIsRunning flag, then
 * resolves the earphone position, either from settings or from a background fetch that caches it,
 * before calling updateOpenDirection and buildViews. buildViews adds a fullscreen-probe view,
 * recreates the menu and popup windows, picks selected or recommended app URIs with their usage
 * counts, may post a one-time auto-launch suggestion, and hands the icons to startFloatingMenu.
 * onConfigurationChanged rebuilds the windows while a session runs, and onDestroy removes them and
 * clears the running flag.
 */
package com.cysanix.launcher.batteryheadset;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.datasource.api.CategoryApi;
import com.cysanix.launcher.hidden.model.IconItem;
import com.cysanix.launcher.hidden.view.FloatingMenu;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class HeadsetPluginService extends Service {

    public static final String TAG = "HeadsetPluginService";
    private WindowManager mWindowManager;
    /**
     * Full-screen overlay root that contains the FloatingMenu; it is added with mParams, removed
     * before each rebuild and removed again in onDestroy.
     */
    private RelativeLayout mVIew;
    private WindowManager.LayoutParams mParams;
    private WindowManager.LayoutParams mPopupViewParams;
    private float density = 1.0f;
    /**
     * Suggestion bubble window, attached only when a popup is posted; every removal is wrapped in
     * try/catch because it may not be attached.
     */
    private RelativeLayout mPopupView;
    private FloatingMenu mFloatingMenu;
    private ArrayList<IconItem> recommendIcons;
    /**
     * Intent URI strings read back with Intent.parseUri; the index of each entry matches mCounts,
     * recommendIcons and the item positions reported by FloatingMenu.
     */
    private ArrayList<String> recommends;
    /**
     * Launch counts from HeadsetUsageDatabase, one per recommends entry at the same index.
     */
    private int[] mCounts;
    /**
     * Caps on how many entries are shown: with 7 selected apps, portrait shows the first 5 and
     * landscape the first 4, while an empty selection shows the top 3 recommendations.
     */
    public static final int RECOMMEND_APP_SIZE = 5;
    public static final int RECOMMEND_APP_SIZE_FOR_LANDSCAPE = 4;
    public static final int RECOMMEND_APP_SIZE_FOR_NO_SELECTION = 3;
    private HeadsetUsageDatabase mHsDatabase;
    private FloatingMenu.OpenDirection mOpenDirection;
    private FloatingMenu.Position mPosition;
    /**
     * Activity offered by the suggestion popup; a tap on the popup saves its component as the
     * headset_app preference.
     */
    private ActivityInfo mRecentAppInfo;
    /**
     * Static so it holds across start commands; it is set before views are built and stops
     * onStartCommand from building a second session while one is active.
     */
    public static boolean sIsRunning = false;
    private SharedPreferences settingSharedPref;
    /**
     * Created in onStartCommand before any build, then refilled by the probe's layout listener on
     * each layout pass.
     */
    private Point mSize;
    /**
     * User-picked app URIs; an empty array switches every branch below to recommendation mode.
     */
    private String[] mSelected = new String[0];
    /**
     * These defaults are overwritten in onStartCommand, where the preference reads use false as
     * their default.
     */
    private boolean autoStart = true;
    private boolean instantStart = false;
    private boolean blutooth = true;
    private View mDummyView = null;
    /**
     * Kept so it can be detached later; it is set to null once it has stopped the service, which
     * tells onDestroy there is nothing to detach.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOGLL;
    /**
     * Two-character code read by updateOpenDirection: a first char of 'U' opens top-to-bottom, and
     * any other char opens bottom-to-top; a second char of 'L' puts the menu on the left, and any
     * other char puts it on the right.
     */
    private String mPositionSetting;
    /**
     * Lets the background position fetch detect that the service was destroyed before the fetch
     * returned.
     */
    private boolean mDestroyed = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; the service runs only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppEventTracker.onActivityStartImpl(this);
        // Singleton that supplies the launch counts in buildViews and is incremented on item
        // clicks.
        mHsDatabase = HeadsetUsageDatabase.getInstance(this);
        settingSharedPref = Settings2.getSettingPreferences(this);

        AppIconUtils.LOGI(TAG, "헤드셋 서비스 생성됨");
    }

    /**
     * Adds one 1-pixel-wide, full-height transparent overlay. Its laid-out height is compared with
     * the current display height, which shows whether the screen is in fullscreen mode.
     */
    private void attachDummyView() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        param.gravity = Gravity.TOP | Gravity.RIGHT;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        param.width = 1;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        param.format = PixelFormat.TRANSPARENT;

        // Only one probe exists per service instance, so rebuilds after rotation reuse the
        // existing view and listener.
        if (mDummyView == null) {
            mDummyView = new View(getApplicationContext());
            mWindowManager.addView(mDummyView, param);

            mOGLL = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The lock state is read again on every layout pass, so a later unlock can
                    // still stop the service.
                    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                    boolean locked = km.inKeyguardRestrictedInputMode();
                    if(locked) {
                        AppIconUtils.LOGI(TAG, "락스크린");
                    } else {
                        AppIconUtils.LOGI(TAG, "락스크린 아님");
                    }
                    // This is true only when the 1-pixel column spans exactly the current display
                    // height, which is read into mSize here.
                    mWindowManager.getDefaultDisplay().getSize(mSize);
                    boolean fullscreen = (mSize.y == mDummyView.getHeight());
                    if(fullscreen) {
                        AppIconUtils.LOGI(TAG, "풀스크린");
                    } else {
                        AppIconUtils.LOGI(TAG, "풀스크린 아님");
                    }

                    if(locked || !fullscreen) {
                        // 키가드가 열려있거나 풀스크린이 아니면 서비스를 죽이지 않는다
                        return;
                    }

                    // The listener detaches itself before stopSelf, so it cannot fire again while
                    // the service shuts down; the API 16+ method replaces the older, deprecated
                    // name.
                    if (mDummyView.getViewTreeObserver().isAlive()) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            mDummyView.getViewTreeObserver().removeOnGlobalLayoutListener(mOGLL);
                        } else {
                            mDummyView.getViewTreeObserver().removeGlobalOnLayoutListener(mOGLL);
                        }
                    }
                    mOGLL = null;
                    stopSelf();
                }
            };

            // The listener is registered only while the tree observer is alive.
            if (mDummyView.getViewTreeObserver().isAlive()) {
                mDummyView.getViewTreeObserver().addOnGlobalLayoutListener(mOGLL);
            }
        }
    }

    /**
     * Recreates both overlay windows from scratch. It relies on mWindowManager, density and mSize
     * from onStartCommand and on mOpenDirection and mPosition from updateOpenDirection, so those
     * must run first.
     */
    private void buildViews() {
    	attachDummyView();
    	
        try {
            // Detaches windows left by a previous build, for example before a rotation; exceptions
            // are ignored because the popup may never have been added.
            if (mVIew != null) {
                mWindowManager.removeView(mVIew);
            }
            if (mPopupView != null) {
                mWindowManager.removeView(mPopupView);
            }
        } catch (Exception e) {
        }
        
        
        // Full-screen translucent system-alert window for the menu root.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // The popup window wraps its content and does not take focus, so key input stays with
        // other windows.
        mPopupViewParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Vertical offsets are given in dp and scaled by density: at density 2.0 in portrait,
        // bottom-to-top gives y = 520 px and top-to-bottom gives y = -520 px.
        if (mOpenDirection == FloatingMenu.OpenDirection.BOTTOM_TO_TOP) {
            if (landscape) {
                mPopupViewParams.y = (int) (120 * density);
            } else {
                mPopupViewParams.y = (int) (260 * density);
            }
        } else {
            mPopupViewParams.y = (int) (-260 * density);
        }

        mVIew = (RelativeLayout) View.inflate(this, R.layout.activity_headset, null);
        mPopupView = (RelativeLayout) View.inflate(this, R.layout.activity_headset_popup, null);
        TextView askAutoLaunch = (TextView) mPopupView.findViewById(R.id.auto_launch_ask);
        ImageView larrow = (ImageView) mPopupView.findViewById(R.id.left_arrow);
        ImageView rarrow = (ImageView) mPopupView.findViewById(R.id.right_arrow);
        // The horizontal offset and the arrow side follow mPosition; for example, left in portrait
        // at density 3.0 gives x = 165 px, while right always uses -55 dp whatever the
        // orientation.
        if (mPosition == FloatingMenu.Position.LEFT) {
            if (landscape) {
                mPopupViewParams.x = (int) (-13 * density);
            } else {
                mPopupViewParams.x = (int) (55 * density);
            }
            askAutoLaunch.setGravity(Gravity.LEFT);
            larrow.setVisibility(View.VISIBLE);
            rarrow.setVisibility(View.GONE);
        } else if (mPosition == FloatingMenu.Position.RIGHT) {
            mPopupViewParams.x = (int) (-55 * density);
            askAutoLaunch.setGravity(Gravity.RIGHT);
            larrow.setVisibility(View.GONE);
            rarrow.setVisibility(View.VISIBLE);
        }
        // A popup tap stores the suggested activity as a launch intent URI under headset_app in
        // pref_headset, opens the settings screen, then removes the popup and hides the menu.
        mPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences shared = getSharedPreferences("pref_headset", Context.MODE_PRIVATE);
                String defaultApp = AppIconUtils.makeIntentFromComponentName(new ComponentName(mRecentAppInfo.packageName, mRecentAppInfo.name)
                        , Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0);
                SharedPreferences.Editor edit = shared.edit();
                edit.putString("headset_app", defaultApp);
                edit.commit();
                AppIconUtils.LOGI(TAG, "저장할 뮤직 앱 : " + defaultApp);
                startActivity(new Intent(HeadsetPluginService.this, HeadsetSettingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                try {
                    mWindowManager.removeView(mPopupView);
                } catch (Exception e) {
                }
                mFloatingMenu.hide();
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("Earphone Manger", "EpMngr popup advice click");
                AppEventTracker.logEvent(HeadsetPluginService.this, "Earphone Manger",
                        param);
            }
        });

        // The menu window is attached before the icons are loaded; the popup may be attached
        // during the loop below.
        mWindowManager.addView(mVIew, mParams);

        recommendIcons = new ArrayList<IconItem>();

        if (mSelected.length == 0) {
            // With no selection, the three top recommendations come from HeadsetAppPickerFragment.
            recommends = HeadsetAppPickerFragment.getTopRecommendIntent(this, RECOMMEND_APP_SIZE_FOR_NO_SELECTION);
        } else {
            int showCount = landscape ? RECOMMEND_APP_SIZE_FOR_LANDSCAPE : RECOMMEND_APP_SIZE;
            recommends = new ArrayList<String>();
            // Copies the first min(selected, cap) entries in their stored order.
            for (int i = 0; i < Math.min(mSelected.length, showCount); i++) {
                recommends.add(mSelected[i]);
            }
        }

        mCounts = new int[recommends.size()];
        for (int i = 0; i < recommends.size(); i++) {
            // Each count feeds the popup rule below, where 3 or more launches qualify an app.
            mCounts[i] = HeadsetUsageDatabase.getInstance(this).getCount(recommends.get(i));
            AppIconUtils.LOGI(TAG, "실행횟수: " + recommends.get(i) + ": " + mCounts[i]);
        }

        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Icons are loaded at the launcher's large-icon density so they match launcher icons.
        int launcherLargeIconDensity = activityManager.getLauncherLargeIconDensity();

        // logic of popup auto launch
        SharedPreferences headsetSharedPref = getSharedPreferences("pref_headset", Context.MODE_PRIVATE);
        int popupCount = headsetSharedPref.getInt("headset_popup_count", 0);
        // The suggestion is posted at most twice across sessions: each posting increments
        // headset_popup_count, so counts 0 and 1 allow a popup and, once the count reaches 2,
        // sposted starts true.
        boolean sposted = popupCount >= 2;
        for (int i = 0; i < recommends.size(); i++) {
            Drawable icon = null;
            try {
                Intent in = Intent.parseUri(recommends.get(i), 0);
                ComponentName cn = in.getComponent();
                ActivityInfo activityInfo = getPackageManager().getActivityInfo(cn, 0);
                icon = getPackageManager().getResourcesForActivity(cn)
                        .getDrawableForDensity(activityInfo.getIconResource(), launcherLargeIconDensity);

                // Only in recommendation mode, and only for the first app in list order that has 3
                // or more launches; setting sposted then blocks the rest of the loop.
                if (mSelected.length == 0 && mCounts[i] >= 3 && !sposted) {
                    mRecentAppInfo = activityInfo;
                    askAutoLaunch.setText(activityInfo.loadLabel(getPackageManager()) + " " + getString(R.string.earphone_popup_ask_auto_launch));
                    try {
                        // Removing first keeps the popup from being added twice when a rebuild
                        // posts it again.
                        mWindowManager.removeView(mPopupView);
                    } catch (Exception e) {
                    }
                    mWindowManager.addView(mPopupView, mPopupViewParams);
                    sposted = true;
                    SharedPreferences.Editor edit = headsetSharedPref.edit();
                    edit.putInt("headset_popup_count", popupCount + 1);
                    edit.commit();

                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("Earphone Manger", "EpMngr popup advice view");
                    AppEventTracker.logEvent(HeadsetPluginService.this, "Earphone Manger", param);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            }
            // A missing component or a bad URI leaves icon null; the default icon keeps
            // recommendIcons the same length as recommends so that positions stay aligned.
            if (icon == null) {
                icon = getResources().getDrawable(android.R.mipmap.sym_def_app_icon);
            }
            recommendIcons.add(new IconItem(icon));
        }

        mFloatingMenu = (FloatingMenu) mVIew.findViewById(R.id.floading_background);

        // Both callbacks hide the menu and drop the popup after acting.
        mFloatingMenu.setOnItemClickListener(new FloatingMenu.ItemListener() {
            @Override
            public void onMenuClick() {
                startActivity(new Intent(HeadsetPluginService.this, HeadsetSettingActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                mFloatingMenu.hide();
                try {
                    mWindowManager.removeView(mPopupView);
                } catch (Exception e) {
                }
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("Earphone Manger", "EpMngr popup setting click");
                AppEventTracker.logEvent(HeadsetPluginService.this, "Earphone Manger",
                        param);
            }
            
            @Override
            public void onItemClick(int position) {
                try {
                    // The launch comes before increseCount, so a failed launch jumps to the catch
                    // and the count is not raised.
                    startActivity(Intent.parseUri(recommends.get(position), 0)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    mHsDatabase.increseCount(recommends.get(position));
                    mFloatingMenu.hide();

                    // 앱 눌렀으니 popup 사라진다
                    try {
                        mWindowManager.removeView(mPopupView);
                    } catch (Exception e) {
                    }

                    HashMap<String, String> param = new HashMap<String, String>();
                    if (mSelected.length == 0) {
                        param.put("Earphone Manger", "EpMngr popup recommend app click");
                    } else {
                        param.put("Earphone Manger", "EpMngr popup selected app click");
                    }
                    AppEventTracker.logEvent(HeadsetPluginService.this, "Earphone Manger",
                            param);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Runs only after recommends and recommendIcons are complete.
        startFloatingMenu();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        AppIconUtils.LOGI(TAG, "헤드셋 서비스 실행됨");

        // Master switch, enabled by default; when it is off, the service stops and reads nothing
        // else.
        if (!settingSharedPref.getBoolean("earphone.notification", true)) {
             // Disabled by the user
             stopSelf();
        } else {
        	// These reads come from the default preferences and use false as their default, unlike
        	// the field initializers.
        	SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        	autoStart = shared.getBoolean("auto_launch", false);
        	instantStart = shared.getBoolean("instant_launch", false);
        	blutooth = shared.getBoolean("blutooth_connect", false);
        	
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The window manager, density and display size must be set here before buildViews or
            // the probe listener use them.
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(dm);
            density = dm.density;

            mSize = new Point();
            mWindowManager.getDefaultDisplay().getSize(mSize);

            AppIconUtils.LOGI(TAG, "유선으로 연결됨 : " + String.valueOf(am.isWiredHeadsetOn()));
            // Nothing happens without overlay permission or while a session is already running, so
            // repeated starts do not stack windows.
            if (AppIconUtils.canDrawOverlays(this) && !sIsRunning) {
                // The session starts if a wired headset is on or if the blutooth preference is
                // set; otherwise the service stops.
                if (am.isWiredHeadsetOn() || blutooth) {
                    sIsRunning = true;

                    mSelected = AppPickPreference.getSelectedApps(this);
                    // Trailing letters are stripped from the model name, so "AB12cd" becomes
                    // "AB12", before it is used as the position lookup key.
                    final String model = android.os.Build.MODEL.replaceAll("[A-Za-z]+$","");
                    AppIconUtils.LOGI(TAG, model);
                    mPositionSetting = Settings2.getEarphonePosition(this);
                    // No cached position means the position is fetched off the main thread and
                    // stored when found; onPostExecute then builds on the main thread, and a null
                    // result leaves updateOpenDirection on its defaults.
                    if (mPositionSetting == null) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                mPositionSetting = CategoryApi.getInstance().getEarphonePosition(model);
                                if (mPositionSetting != null) {
                                    Settings2.setEarphonePosition(HeadsetPluginService.this, mPositionSetting);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // onDestroy did not clear the flag because no views existed yet,
                                // so the flag is cleared here and the build is skipped.
                                if (mDestroyed) {
                                    sIsRunning = false;
                                    return;
                                }
                                updateOpenDirection();
                                buildViews();
                            }
                        }.execute();
                    } else {
                        updateOpenDirection();
                        buildViews();
                    }
                } else {
                    stopSelf();
                }
            }
        }

        // Sticky, so the system may restart the service and call this again; the intent itself is
        // never read.
        return START_STICKY;
    }

    /**
     * Landscape always opens bottom-to-top from the left and ignores the setting. Portrait
     * defaults to top-to-bottom on the left, and a setting such as "DR" gives bottom-to-top on the
     * right. The setting needs at least two characters.
     */
    private void updateOpenDirection() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOpenDirection = FloatingMenu.OpenDirection.BOTTOM_TO_TOP;
            mPosition = FloatingMenu.Position.LEFT;
        } else {
            mOpenDirection = FloatingMenu.OpenDirection.TOP_TO_BOTTOM;
            mPosition = FloatingMenu.Position.LEFT;
            if (mPositionSetting != null) {
                mOpenDirection =  mPositionSetting.charAt(0) == 'U' ? FloatingMenu.OpenDirection.TOP_TO_BOTTOM : FloatingMenu.OpenDirection.BOTTOM_TO_TOP;
                mPosition =  mPositionSetting.charAt(1) == 'L' ? FloatingMenu.Position.LEFT : FloatingMenu.Position.RIGHT;
            }
        }
    }

    @Override
    public void onDestroy() {
    	// Set first so that a pending position fetch sees it when it returns.
    	mDestroyed = true;
    	// The probe exists only if buildViews ran; its listener is detached before the view is
    	// removed.
    	if(mDummyView != null) {
    		if(mOGLL != null && mDummyView.getViewTreeObserver().isAlive()) {
    			mDummyView.getViewTreeObserver().removeOnGlobalLayoutListener(mOGLL);
    		}
    		mWindowManager.removeView(mDummyView);
    		mDummyView = null;
    	}
    	
        if (mFloatingMenu != null) {
            // The menu is stopped before its window is removed.
            mFloatingMenu.stop();
        }
        if (mVIew != null) {
            mWindowManager.removeView(mVIew);
            try {
                mWindowManager.removeView(mPopupView);
            } catch (Exception e) {
            }
            // The flag is reset here only when views were built. If the service stopped during the
            // position fetch, the fetch resets it when it returns.
            sIsRunning = false;
        }
        AppEventTracker.onActivityStopImpl(this);
        AppIconUtils.LOGI(TAG, "헤드셋 서비스 종료됨");
        super.onDestroy();
    }

    /**
     * Picks one of three behaviours: instantStart launches the first entry at once and does not
     * start the menu, autoStart with selected apps uses the selected mode whose completion
     * callback launches an entry, and every other case shows the normal menu.
     */
    private void startFloatingMenu() {
        // Stops any previous run before reconfiguring, which matters on rebuilds.
        mFloatingMenu.stop();
        if (instantStart) {
            try {
                // An empty list launches nothing.
                if (!recommends.isEmpty()) {
                    startActivity(Intent.parseUri(recommends.get(0), 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            
            if (autoStart && mSelected.length > 0) {
            	mFloatingMenu.setSelectedMode(recommendIcons, new FloatingMenu.OnCompletedListener() {
					@Override
					public void onCompleted(IconItem icon, int position) {
						try {
							// A completion that arrives after the session ended launches nothing.
							if(sIsRunning) {
								startActivity(Intent.parseUri(recommends.get(position), 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
						    e.printStackTrace();
						} catch (ActivityNotFoundException anfe) {
							anfe.printStackTrace();
						}
						mFloatingMenu.hide();

						// 앱 눌렀으니 popup 사라진다
						try {
							mWindowManager.removeView(mPopupView);
						} catch (Exception e) {
						}
					}
				});
            } else {
            	mFloatingMenu.setNormalMode(recommendIcons);
            }

            // Direction and position are applied before start so the menu opens on the configured
            // side.
            mFloatingMenu.setOpenDirectionAndPosition(mOpenDirection, mPosition);
            mFloatingMenu.start();

            HashMap<String, String> param = new HashMap<String, String>();
            if (mSelected.length == 0) {
                param.put("Earphone Manger", "EpMngr popup recommend");
            } else {
                param.put("Earphone Manger", "EpMngr popup selected");
            }
            AppEventTracker.logEvent(HeadsetPluginService.this, "Earphone Manger",
                    param);
            // Reports the shown entries, in both normal and selected mode.
            AirLogReporter.sendEarphone(true, recommends);


        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds for the new orientation only while a session is active; the probe view and its
        // listener are kept.
        if (sIsRunning) {
            updateOpenDirection();
            buildViews();
        }
    }
}
