/*
 * Drives the launcher's card UI (the smart page) across app and activity lifecycles, keeping its
 * choices in CardUiSettings. Static hooks run before any instance exists: onApplicationCreate
 * migrates and resets the stored settings, and onPreCreate strips saved view state while a clear
 * flag is pending. A Launcher activity forwards its lifecycle calls to an instance. The instance's
 * onStart stores the layer, workspace and blur effecter that subclasses use, and its onResume
 * kills the process when the stored type no longer matches currentType. Pause, resume and popup
 * checks toggle two flags, and one of them decides whether home-key swipes are blocked.
 */
package com.cysanix.launcher.cardui.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.PlanetShortcut;
import com.cysanix.launcher.Workspace;
import com.cysanix.launcher.HomeMenuPopup;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.cardui.MultiSpaceLayer;
import com.cysanix.launcher.cardui.controller.CardUiSettings.CardUiType;
import com.cysanix.launcher.cardui.smartpage.blur.BlurEffecter;
import com.cysanix.launcher.cardui.smartpage.AgreementManager;
import com.cysanix.launcher.cardui.smartpage.AgreeTransState;
import com.cysanix.launcher.cardui.smartpage.SmartPageUtils;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.SearchWidgetFullView;
import com.lanritro.smartpage.dataframework.SPDataFramework;

public abstract class BaseCardUiController implements PermissionCallback {
	/**
	 * Used by isSmartPage whenever no subclass has set currentType.
	 */
	private final static CardUiType defaultType = CardUiType.SMART_PAGE;
	/**
	 * The type this controller was built for; subclasses set it in their constructor, and onResume
	 * compares it with the stored setting.
	 */
	protected CardUiType currentType;
	protected MultiSpaceLayer multiSpaceLayer;
	protected Workspace workspace;
	protected BlurEffecter blurEffecter;
	protected boolean cardUiEnabled;
    private boolean saveInstanceStateCalled;
    protected Context context;
    /**
     * Index 0 is true between onPause and onResume. Index 1 marks that home-key swiping should be
     * blocked; setHomeKeySwipingCheckers sets it and onPause clears it.
     */
    private boolean[] stateFlags;
    public static final int RIGIT_DIRECTION = 1;
    public static final int LEFT_DIRECTION = 2;
    /**
     * Updated by the subclass's scroll listener: LEFT_DIRECTION when the layer wraps to a negative
     * screen, otherwise RIGIT_DIRECTION.
     */
    protected int multiSpaceDirection = RIGIT_DIRECTION;
	public static final int FLAG_MOVE_TO_SMART_PAGE = Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;

    public BaseCardUiController(Context context) {
        this.context = context;
        stateFlags = new boolean[2];
    }

	public static void onApplicationCreate(Application application) {
		AgreementManager.setVersionCode(application);
		// True when cardui.enabled was absent; setCardUiEnableFlag then stores false for it.
		boolean isFirstly = CardUiSettings.setCardUiEnableFlag(application);
		
			// With no is_smartpage key yet, an existing install (enabled key present) gets the
			// smart page type. Korean locales request it enabled and other locales request OFF,
			// while a fresh install only records the type.
			if(CardUiSettings.isSmartPageFirstly(application)) {
				if(!isFirstly) {
					CardUiSettings.setServiceType(application, CardUiSettings.CardUiType.SMART_PAGE);
					if(Utilities.isLocaleKorea(application)) {
						CardUiSettings.setSmartPageEnabled(application);
					} else {
						CardUiSettings.setCardUiType(application, CardUiSettings.CardUiType.OFF);
					}
				} else {
					CardUiSettings.setServiceType(application, CardUiSettings.CardUiType.SMART_PAGE);
				}
			} else {
				// With the type already stored, a SERVICE_CARD setting moves to the smart page
				// type, and outside Korea the card UI is also switched off.
				if(CardUiSettings.getCurrentCardUiSetting(application, false) == CardUiSettings.CardUiType.SERVICE_CARD) {
					CardUiSettings.setServiceType(application, CardUiSettings.CardUiType.SMART_PAGE);
					if(!Utilities.isLocaleKorea(application)) {
						CardUiSettings.setCardUiType(application, CardUiSettings.CardUiType.OFF);
					}
				}
			}
			
			// Whichever branch ran, this unconditional commit leaves cardui.enabled false, so
			// getCurrentCardUiSetting reports OFF afterwards.
			SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(application);
			Editor prefsEd = prefs.edit();
			prefsEd.putBoolean("cardui.enabled", false);
			prefsEd.commit();
		SPDataFramework.getInstance(application).cancelUpdateLocation();
		AgreementManager.clearAgreementFlag(application);
		// Marks saved view state for removal on the next onPreCreate.
		CardUiSettings.setClearState(application, true);
	}

	public static Bundle onPreCreate(Activity activity, Bundle savedInstanceState) {
		// The clear flag is removed only once a saved bundle was actually stripped, so a start
		// with a null bundle keeps it pending for a later recreation.
		if (CardUiSettings.isSetClearState(activity)) {
			if (savedInstanceState != null) {
				SmartPageUtils.removePreviousViewInfo(savedInstanceState);
				CardUiSettings.removeClearState(activity);
			}
		}
		if (CardUiSettings.isSmartPageEnabled(activity)) {
			AgreementManager.refreshAgreementInfo(activity);
		}
		// The same bundle comes back, possibly without the previous view info, for the caller to
		// pass on to onCreate.
		return savedInstanceState;
	}

	/**
	 * Called from onCreate().
	 */
	public abstract void onCreate(Bundle savedInstanceState);

	/**
	 * Called from onStart().
	 */
	public void onStart(MultiSpaceLayer multiSpaceLayer, Workspace workspace,
			BlurEffecter blurEffecter) {
		// Read first so subclasses can branch on it right after calling super.
		cardUiEnabled = isCardUiEnabledInPrefs();
		this.multiSpaceLayer = multiSpaceLayer;
		this.workspace = workspace;
		this.blurEffecter = blurEffecter;
	}

	/**
	 * Called from onNewIntent().
	 */
	public abstract void onNewIntent(Intent intent);

	/**
	 * Called from onResume().
	 */
	public void onResume(SearchWidgetFullView searchView) {
        // Example: the controller was built as SMART_PAGE, but the stored setting now reads OFF.
        // The types differ, so the process is killed instead of this instance adapting.
        CardUiType type = getCurrentType();

        if (currentType != type) {
            restartApplication(context);
        }
        stateFlags[0] = false;
        saveInstanceStateCalled = false;
	}

	/**
	 * Called from onStop().
	 */
	public void onStop() {
	}

	/**
	 * Called from onPause().
	 */
	public void onPause() {
        stateFlags[0] = true;
        stateFlags[1] = false;
	}

	/**
	 * Called from onDestroy().
	 */
	public abstract void onDestroy();

	/**
	 * Called from onActivityResult().
	 */
	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent data);

	/**
	 * Called when press backButton().
	 */
	public abstract void onBackPressed();

	/**
	 * Called from onSaveInstanceState().
	 */
	public void onSaveInstanceState(Bundle outState) {
        saveInstanceStateCalled = true;
	}

    public boolean isOnSaveInstanceStateCalled() {
        return saveInstanceStateCalled;
    }

	/**
	 * Called from onRestoreInstanceState().
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Called from onKeyUp().
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Never consumes the key; subclasses may override.
		return false;
	}

	/**
	 * Return true if Smartpage of CardUI is shown currently.
	 */
	public abstract boolean isShowCurrently();

	/**
	 * Return true when it moves to Launcher from CardUI.
	 */
	public abstract boolean isScrollingToLauncher();

	/**
	 * If the requested page is enabled, it navigates there; otherwise it offers the enable dialog,
	 * typed 29 for the smart page and 22 for cards. Nothing happens where
	 * Utilities.isSupportedCard is false.
	 */
	public static void checkEnabledNMoveToPage(Launcher launcher, boolean isSmartPage) {
		if (Utilities.isSupportedCard(launcher)) {
            if (isSmartPage && CardUiSettings.isSmartPageEnabled(launcher)) {
                launcher.moveToSmartPage(true);
                return;
            } else if (!isSmartPage && CardUiSettings.isCardEnabled(launcher)) {
                launcher.goCardHome();
                return;
            }

            // Showing a fragment after state is saved throws IllegalStateException, so the dialog
            // is skipped then. Any such exception that still occurs is logged instead of
            // propagating.
            if (!launcher.isOnSaveInstanceStateCalled()) {
                int type = (isSmartPage ? 29 : 22);
                try {
                    PlanetShortcut.EnableCardDialogFragment.newInstance(type, null).show(launcher.getFragmentManager(),
                        "Card_Enable_Dialog");
                } catch (IllegalStateException e) {
                    Logger2.w(e != null ? e.getMessage() : "checkEnabledNMoveToPage()-EnableCardDialogFragment.show() error");
                }
            }
		}
	}

	/**
	 * Move to Smartpage of CardUI by forceful.
	 */
	public void moveToPageByForce() {
	}

	/**
	 * Move to Launcher or Smartpage of CardUI.
	 */
	public abstract void moveToPage();
    
    public void handleScrollTo(int xPos, int yPos) {}

    /**
     * The context must be an Activity because of the cast. A missing key falls back to
     * Gestures.CardUiPrefs.DEFAULT_CARDUI_ENABLED, which setCardUiEnableFlag sets to false.
     */
    protected boolean isCardUiEnabledInPrefs() {
        SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(context);
        return Utilities.isSupportedCard(((Activity) context))
                && prefs.getBoolean("cardui.enabled",
                        Gestures.CardUiPrefs.DEFAULT_CARDUI_ENABLED);
    }
    
    protected void recreateLauncher() {
    	// Contexts that are not a Launcher are ignored.
    	if (context instanceof Launcher) {
    		Launcher launcher = (Launcher) context;
    		launcher.recreateLauncherByHandler();
    	}
    }

    /**
     * Kills this app's own process, found through its pid, without saving anything first.
     */
    public static void restartApplication(Context context) {
        int defaultPid = android.os.Process.myPid();
        android.os.Process.killProcess(defaultPid);
    }

    private CardUiType getCurrentOrDefaultType() {
        return (currentType == null ? defaultType : currentType);
    }

    protected CardUiType getCurrentType() {
        // Reads the stored setting, not currentType, so it reflects changes made since
        // construction.
        return (CardUiType) CardUiSettings.getCurrentCardUiSetting(context, false);
    }

    public boolean isSmartPage() {
        return (getCurrentOrDefaultType() == CardUiType.SMART_PAGE);
    }

    /**
     * Flags clear state, then reruns the full application-start migration, which sets the flag
     * again.
     */
    public static void handleRestore(Application application) {
        CardUiSettings.setClearState(application, true);
        BaseCardUiController.onApplicationCreate(application);
    }

    /**
     * Only flags clear state; the settings migration is not rerun.
     */
    public static void handleRestore(Context context) {
        CardUiSettings.setClearState(context, true);
    }

    public static void showProgress(Context context) {
        AgreeTransState.INSTANCE.showProgressDialog(context);
    }

    public static void checkLauncherByExternalCard(Context context, Intent intent) {
        if (intent != null) {
            // Only an intent carrying launch_from_external_card set to true shows the
            // no-more-support toast; a null intent or a missing extra does nothing.
            boolean flag = intent.getBooleanExtra("launch_from_external_card", false);
            if (flag) {
                SmartPageUtils.showNoMoreSupportToast(context);
            }
        }
    }

    public void setHomeKeySwipingCheckers() {
        stateFlags[1] = true;
    }

    public boolean isStatusToBlockingSwipe() {
        // Casts context to Launcher; swipes are also blocked while the widget customizer is open.
        return (stateFlags[1] || ((Launcher)context).isWidgetsCustomizeOpen());
    }

    public void onPauseExtra(HomeMenuPopup popup, Launcher.EditPage switcher) {
        // Applies only to the smart page type. An open home menu popup or page edit mode sets the
        // flag read by isStatusToBlockingSwipe, and the next onPause clears it.
        if (currentType == CardUiType.SMART_PAGE && ((popup != null && !popup.isDismissed()) || (switcher != null && switcher.isPageEditMode()))) {
            setHomeKeySwipingCheckers();
        }
    }
}
