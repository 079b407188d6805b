package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.cysanix.launcher.preferences.Gestures.Settings2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen pages: one CellLayout per workspaceScreens row, in rank order. Swiping turns
 * pages with the page effect chosen in the settings.
 */
public class Workspace extends SmoothPagedView {
	public static final float CAMERA_DISTANCE = 6500;

	public enum WorkspaceState {
		NORMAL, SMALL, SPRING_LOADED, OVERVIEW
	}

	private Launcher launcher;
	private final HashMap<Long, CellLayout> workspaceScreens = new HashMap<Long, CellLayout>();
	private final ArrayList<Long> screenOrder = new ArrayList<Long>();
	private WorkspaceState state = WorkspaceState.NORMAL;
	private boolean isSwitchingState = false;
	private PageEffectController pageEffectController;
	private int defaultPage;

	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHapticFeedbackEnabled(false);
		defaultPage = Settings2.getSettingPreferences(context).getInt("workspace.screen_default", 0);
	}

	void setup(Launcher launcher) {
		this.launcher = launcher;
		pageEffectController = new PageEffectController(launcher, this);
		pageEffectController.setEffect(Settings2.getWorkspaceTransitionEffect(launcher));
	}

	public PageEffectController getPageEffectController() {
		return pageEffectController;
	}

	public int getDefaultPage() {
		return defaultPage;
	}

	public WorkspaceState getState() {
		return state;
	}

	public boolean isSmall() {
		return state == WorkspaceState.SMALL || state == WorkspaceState.SPRING_LOADED;
	}

	public boolean isSwitchingState() {
		return isSwitchingState;
	}

	/**
	 * Removes every page, before the model binds the layout again.
	 */
	void removeAllWorkspaceScreens() {
		removeAllViews();
		workspaceScreens.clear();
		screenOrder.clear();
	}

	public CellLayout insertNewWorkspaceScreen(long screenId) {
		CellLayout newScreen = (CellLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.workspace_screen, this, false);
		newScreen.setOnLongClickListener(launcher);
		workspaceScreens.put(screenId, newScreen);
		screenOrder.add(screenId);
		addView(newScreen, new PagedView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return newScreen;
	}

	public CellLayout getScreenWithId(long screenId) {
		return workspaceScreens.get(screenId);
	}

	public long getIdForScreen(CellLayout layout) {
		for (Long id : workspaceScreens.keySet()) {
			if (workspaceScreens.get(id) == layout) {
				return id;
			}
		}
		return -1;
	}

	public ArrayList<Long> getScreenOrder() {
		return screenOrder;
	}

	public CellLayout getCurrentDropLayout() {
		return (CellLayout) getChildAt(getNextPage());
	}

	/**
	 * Places child at its cell on the page screenId (container -100) or in the dock (-101).
	 */
	void addInScreen(View child, long container, long screenId, int x, int y, int spanX, int spanY) {
		final CellLayout layout;
		if (container == -101L) {
			layout = launcher.getHotseat().getLayout();
		} else {
			layout = getScreenWithId(screenId);
		}
		if (layout == null) {
			return;
		}
		ViewGroup.LayoutParams genericLp = child.getLayoutParams();
		CellLayout.LayoutParams lp;
		if (genericLp instanceof CellLayout.LayoutParams) {
			lp = (CellLayout.LayoutParams) genericLp;
			lp.cellX = x;
			lp.cellY = y;
			lp.cellHSpan = spanX;
			lp.cellVSpan = spanY;
		} else {
			lp = new CellLayout.LayoutParams(x, y, spanX, spanY);
		}
		ItemInfo info = (ItemInfo) child.getTag();
		int childId = (int) info.id;
		if (!layout.addViewToCellLayout(child, -1, childId, lp, true)) {
			com.cysanix.launcher.util.LauncherLog.w("Launcher.Workspace",
					"Failed to add to item at (" + lp.cellX + "," + lp.cellY + ") to CellLayout");
		}
		child.setHapticFeedbackEnabled(false);
		child.setOnLongClickListener(launcher);
	}

	public View getViewForInfo(ItemInfo info) {
		ArrayList<CellLayout> layouts = new ArrayList<CellLayout>(workspaceScreens.values());
		if (launcher.getHotseat() != null) {
			layouts.add(launcher.getHotseat().getLayout());
		}
		for (CellLayout layout : layouts) {
			ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
				if (v.getTag() == info) {
					return v;
				}
			}
		}
		return null;
	}

	public CellLayout getParentCellLayoutForView(View v) {
		if (v.getParent() instanceof ShortcutAndWidgetContainer) {
			return (CellLayout) v.getParent().getParent();
		}
		return null;
	}

	/**
	 * All icons on the pages and in the dock.
	 */
	ArrayList<View> getAllItemViews() {
		ArrayList<View> views = new ArrayList<View>();
		ArrayList<CellLayout> layouts = new ArrayList<CellLayout>();
		for (int i = 0; i < getChildCount(); i++) {
			layouts.add((CellLayout) getChildAt(i));
		}
		if (launcher.getHotseat() != null) {
			for (int i = 0; i < launcher.getHotseat().getChildCount(); i++) {
				layouts.add((CellLayout) launcher.getHotseat().getChildAt(i));
			}
		}
		for (CellLayout layout : layouts) {
			ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
			for (int i = 0; i < container.getChildCount(); i++) {
				views.add(container.getChildAt(i));
			}
		}
		return views;
	}

	@Override
	protected void screenScrolled(int screenCenter) {
		super.screenScrolled(screenCenter);
		if (pageEffectController != null) {
			pageEffectController.adjustEffect(getOverScrollMode());
		}
	}

	@Override
	protected boolean isLoopable() {
		return false;
	}

	@Override
	public void syncPages() {
	}

	@Override
	public void syncPageItems(int page, boolean immediate) {
	}

	/**
	 * Eases out: fast at first, slowing towards the end; a larger factor eases more.
	 */
	public static class PageScaleInterpolator implements Interpolator {
		private final float factor;

		public PageScaleInterpolator(float factor) {
			this.factor = factor;
		}

		@Override
		public float getInterpolation(float input) {
			return (float) (1.0 - Math.pow(1.0 - input, 1.0 + 2.0 * factor));
		}
	}
}
