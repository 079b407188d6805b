/*
 * Hosts the smart page as page 0 of the multi-space layer beside the workspace, handing the page's
 * behavior to the smartpage package's controller of the same name. onCreate must run before
 * onStart, because it builds that inner controller and registers this object for permission
 * events. onStart then attaches the inner controller, or detaches and destroys it when the card UI
 * is disabled. After that teardown smartPage stays null until onResume recreates the launcher.
 * Home and back presses return from the smart page to the launcher unless the activity has
 * stopped, and onStop flushes pending data.
 */
package com.cysanix.launcher.cardui.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Workspace;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.cardui.CardLayer;
import com.cysanix.launcher.cardui.MultiSpaceLayer;
import com.cysanix.launcher.cardui.controller.CardUiSettings.CardUiType;
import com.cysanix.launcher.cardui.smartpage.blur.BlurEffecter;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.SearchWidgetFullView;

public class SmartPageController extends BaseCardUiController {
	/**
	 * Null before onCreate and after onStart has found the card UI disabled, so every use checks
	 * it first.
	 */
	private com.cysanix.launcher.cardui.smartpage.SmartPageController smartPage;
	/**
	 * Runs when the layer decides a scroll target: it records the direction, passes it to the
	 * smart page and, when the target is page 0, realigns the workspace. Example: with 5 workspace
	 * pages and wrapWhichScreen -1 the workspace goes to page 4; with a non-negative wrap it goes
	 * to page 0.
	 */
	private MultiSpaceLayer.OnDetermineScrollListener scrollListener = new MultiSpaceLayer.OnDetermineScrollListener() {
		@Override
		public void onDetermineScroll(MultiSpaceLayer multiSpaceLayer, int index, int wrapWhichScreen) {
            multiSpaceDirection = ((wrapWhichScreen < 0) ? LEFT_DIRECTION : RIGIT_DIRECTION);
            if (smartPage != null) {
                smartPage.setMultiSpaceLayerDirection(multiSpaceDirection);
            }
		    if (index == 0 && workspace != null) {
                int page = ((wrapWhichScreen < 0) ? workspace.getPageCount() - 1 : index);
                workspace.setCurrentPage(page);
		    }
		}
	};
    /**
     * True from onStop until the next onStart; while it is set, home and back presses leave the
     * smart page alone.
     */
    private boolean stopped;

	public SmartPageController(Context context) {
        super(context);
		currentType = CardUiType.SMART_PAGE;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        smartPage = new com.cysanix.launcher.cardui.smartpage.SmartPageController(context, this);
        // Permission pages opened anywhere close the smart page's own one, and their results reach it.
        PermissionPageController.getInstance().setISPControllerListener(this);
    }

	@Override
	public void onStart(MultiSpaceLayer multiSpaceLayer, Workspace workspace,
			BlurEffecter blurEffecter) {
		super.onStart(multiSpaceLayer, workspace, blurEffecter);
        stopped = false;

        // A null inner controller means onCreate has not run or the smart page was torn down
        // earlier.
        if (smartPage == null) {
            return;
        }

        if (cardUiEnabled) {
            // isCreated keeps the page from being started and attached twice when onStart repeats.
            if (!smartPage.isCreated()) {
                smartPage.onStart();
                this.multiSpaceLayer = multiSpaceLayer;
                this.workspace = workspace;
                attachSmartPage(true);
            }
		} else {
            // When disabled, wrapping follows the workspace loop setting, the view is detached,
            // and then the inner controller is destroyed and dropped.
            if (this.multiSpaceLayer != null) {
                this.multiSpaceLayer.setWrapMode(Gestures.Settings2.isWorkspaceLoopable(context));
            }
			attachSmartPage(false);
			smartPage.onDestroy();
			smartPage = null;
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Page 0 of the layer is the smart page; a home intent there returns to the launcher and
		// logs the event.
		if (isShowCurrently() && !stopped) {
			smartPage.moveToLauncher(multiSpaceLayer);
			AppEventTracker.logEvent(context, "home_press_to_Launcher");
		}
	}

	@Override
	public void onResume(SearchWidgetFullView searchView) {
        super.onResume(searchView);
        // If onStart tore the smart page down but the preference now reads enabled, recreating the
        // activity rebuilds it.
        if (smartPage == null && cardUiEnabled) {
            recreateLauncher();
        }
	}

	@Override
	public void onStop() {
        if (smartPage != null) {
            // Pending data is pushed before the scrolling-to-launcher flag is reset and the
            // controller is marked stopped.
            if (smartPage.isConditionToUpdate()) {
                smartPage.updateSPDFData();
            }
            smartPage.resetChkScrollingTLauncherFlag();
        }
        super.onStop();
        stopped = true;
	}

	@Override
	public void onDestroy() {
        // When the card UI is disabled, onStart has already destroyed and dropped the inner
        // controller.
        if (cardUiEnabled && smartPage != null) {
            smartPage.onDestroy();
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (smartPage != null) {
            smartPage.onActivityResult(requestCode, resultCode, data);
        }
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (smartPage != null) {
            smartPage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    public void closePermissionPage() {
        if (smartPage != null) {
            smartPage.closePermissionPage();
        }
    }

	@Override
	public void onBackPressed() {
		// The workspace is reset to its default screen before scrolling off the smart page, so the
		// launcher appears on that screen.
		if (isShowCurrently() && !stopped) {
            ((Launcher)context).moveWorkspaceToDefaultScreen();
			smartPage.moveToLauncher(multiSpaceLayer);
			AppEventTracker.logEvent(context, "back_press_to_Launcher");
		}
	}

	@Override
	public boolean isShowCurrently() {
		// Rereads the preference rather than cardUiEnabled; multiSpaceLayer must already be set by
		// onStart.
		return (smartPage != null && isCardUiEnabledInPrefs() && multiSpaceLayer.getCurrentPage() == 0);
	}

	@Override
	public void moveToPage() {
		if (smartPage != null && cardUiEnabled) {
            // Scrolls to the smart page only when the layer is not already there and the workspace
            // sits on its default screen; moveToPageByForce drops the workspace check.
            if (multiSpaceLayer.getCurrentPage() != 0 && workspace != null && Launcher.DEFAULT_SCREEN == workspace.getCurrentPage()) {
                smartPage.moveToSmartPage(multiSpaceLayer, false);
            }
		}
	}

	@Override
	public boolean isScrollingToLauncher() {
        return (smartPage != null ? smartPage.isScrollingTLauncher() : false);
	}

	@Override
	public void moveToPageByForce() {
		if ((smartPage != null) && cardUiEnabled) {
            if (multiSpaceLayer.getCurrentPage() != 0) {
                smartPage.moveToSmartPage(multiSpaceLayer, false);
            }
		}
	}

    @Override
    public void handleScrollTo(int xPos, int yPos) {
        if (cardUiEnabled && smartPage != null) {
            smartPage.handleScrollTo(xPos, yPos);
        }
    }
	
	private void attachSmartPage(boolean isSmartPage) {
		// Without a layer nothing happens, and a missing workspace forces a package restart
		// instead.
		if (multiSpaceLayer != null) {
			if (workspace == null) {
				com.cysanix.launcher.cardui.smartpage.SmartPageController.restartPackageByForce();
				return;
			}
			if (isSmartPage) {
				if (smartPage != null) {
					workspace.setMultiSpaceLayerController(multiSpaceLayer);
					smartPage.attachView(multiSpaceLayer);
					smartPage.setBlurEffecter(blurEffecter);
					multiSpaceLayer.setBlurEffecter(blurEffecter);
                    multiSpaceLayer.setCurrentPage(1); // Set the representation part as though MultiSpace is Launcher

					// From here on, page switches and scroll decisions go to the smart page and to
					// scrollListener.
					multiSpaceLayer.setPageSwitchListener(smartPage.getMultiSpaceLayerPageSwitchListener());
                    multiSpaceLayer.setOnDetermineSrollListener(scrollListener);
				}
			} else {
				workspace.setMultiSpaceLayerController(null);
                // remove SmartPageView
				View smartpageContainer = multiSpaceLayer.findViewById(R.id.smartpage_container);
				// When the container sits inside a CardLayer, that whole layer is emptied and
				// removed; otherwise only the container is removed.
				if (smartpageContainer != null) {
					ViewParent viewParent = smartpageContainer.getParent();
					if (viewParent instanceof CardLayer) {
						ViewGroup parent = (ViewGroup) viewParent;
						parent.removeAllViews();
                        multiSpaceLayer.removeView((View) viewParent);
					} else {
						multiSpaceLayer.removeView(smartpageContainer);
					}
				}
                multiSpaceLayer.setCurrentPage(1); // Set the representation part as though MultiSpace is Launcher
				multiSpaceLayer.setPageSwitchListener(null);
                // Clearing both listeners keeps scrollListener from moving the workspace once the
                // page is detached.
                multiSpaceLayer.setOnDetermineSrollListener(null);
			}
		}
	}
}
