/*
 * Shows one or more CellLayout pages side by side in a paged view, with each page holding a single
 * row or column of hotseat cells. The constructor reads the grid counts from XML attributes and
 * the page count from the "hotseat.screencount" setting, which defaults to 1, and it sizes the
 * layouts array to match. onFinishInflate then fills that array by inflating one page for each
 * slot and sizing its grid from the device profile. The index helpers turn page and cell positions
 * into their landscape and transposed forms. onInterceptTouchEvent reads the launcher field, so
 * setup must be called before any touch reaches this view.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.cysanix.launcher.preferences.Gestures;

public class Hotseat extends SmoothPagedView {

    private Launcher launcher;
    private CellLayout[] layouts;
    private int screenCount = 1;

    /**
     * Middle page, taken as the left-hand one when the count is even: 4 pages gives 1, and 5 pages
     * gives 2.
     */
    private int centerIndex;

    /**
     * Starts from a resource value in the constructor and is replaced by the device profile's rank
     * in onFinishInflate.
     */
    private int allAppsIndex;
    /**
     * Last flag passed to setDrawIconForVacantCell, so pages are redrawn only when the value
     * actually changes.
     */
    private boolean drawVacantIcons = true;

    private boolean transposeLayout;
    private boolean landscape;

    private LayoutTransition layoutTransition;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Hotseat, defStyle, 0);
        // Both counts are -1 when the attribute is absent; setCellCount later reuses cellCountY as
        // the row count.
        cellCountX = a.getInt(R.styleable.Hotseat_cellCountX, -1);
        cellCountY = a.getInt(R.styleable.Hotseat_cellCountY, -1);
        a.recycle();

        Resources resources = context.getResources();
        transposeLayout = resources.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        allAppsIndex = resources.getInteger(R.integer.hotseat_all_apps_index);

        SharedPreferences settingsPrefs = Gestures.Settings2.getSettingPreferences(getContext());
        // The length of the layouts array fixes how many pages onFinishInflate inflates and how
        // many removeAllLayoutViews walks.
        screenCount = settingsPrefs.getInt("hotseat.screencount", 1);
        layouts = new CellLayout[screenCount];
        centerIndex = screenCount % 2 == 0 ? screenCount / 2 - 1 : screenCount / 2;

        // Only removals animate. Items leaving and their neighbours sliding in are animated, while
        // additions appear at once.
        layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        setLayoutTransition(layoutTransition);
        pagingFeatureEnabled = false;
        initLayouts();
    }

    /**
     * Workspace opacity is treated as a percentage, so 80 becomes an alpha of 0.8f.
     */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        setOnKeyListener(new OrientationKeyListener());
        setAlpha(((float) this.launcher.getWorkspaceOpacity()) * 0.01f);
    }

    CellLayout getLayout() {
        return layouts[currentPage];
    }

    CellLayout getLayoutAt(int index) {
        // Returns null when the index is past the end, instead of throwing.
        return index < layouts.length ? layouts[index] : null;
    }

    public CellLayout getCurrentDropLayout() {
        // While a page change is pending, nextPage names the target, so drops land on the page
        // being scrolled to; -1 falls back to currentPage.
        return layouts[nextPage == -1 ? currentPage : nextPage];
    }

    int getCurrentPageFromOrder() {
        // In landscape, pages are counted from the other end: with 3 children, currentPage 0 maps
        // to 2 and currentPage 2 maps to 0.
        return landscape ? getChildCount() - (currentPage + 1) : currentPage;
    }

    int getOrderedIndex(int pos) {
        // Same mirror as getCurrentPageFromOrder but for any position; applying it twice returns
        // the original index.
        return landscape ? getChildCount() - (pos + 1) : pos;
    }

    public int getHotSeatCount() {
        return getChildCount();
    }

    /**
     * 가로모드인 경우 홈셋위 사용자아이콘이 배치될 셀레이아웃의 위치와 기본 애플리케이션 버튼이 가로 및 세로 그리드를 교환해야 하는 경우 true를 반환합니다.
     */
    private boolean isLandscapeTransposed() {
        return landscape && transposeLayout;
    }

    // Convert a row transposed new-landscape mode index to its index in the
    // actual cell layout
    int transposeIndex(int index, int row) {
        // When transposed, the row is mirrored against the current page's row count: with countY
        // 5, row 1 gives 3. Otherwise the index passes through unchanged.
        return isLandscapeTransposed() ? layouts[currentPage].getCountY() - row - 1 : index;
    }

    int getStartOrder(int index) {
        return isLandscapeTransposed() ? 0 : index;
    }

    int reverseRowIndex(int row) {
        // Unlike transposeIndex, this returns 0 rather than the input when not transposed; when
        // transposed with countY 4, row 0 gives 3.
        return isLandscapeTransposed() ? layouts[currentPage].getCountY() - (row + 1) : 0;
    }

    public boolean isAllAppsButtonRank(int rank) {
        // Because of this, no rank is reserved for an all-apps button, whatever allAppsIndex
        // holds.
        return false; // 홈셋 기본 애플리케이션 아이콘 사용안함
    }

    /**
     * If every page is empty, or no child is a populated CellLayout, nothing scrolls and focus
     * does not change.
     */
    void focusFirstPage(boolean smoothScroll) {
        // Find the first hotseat page which has at least one child and focus it.
        int numPages = getChildCount();
        for (int i = 0; i < numPages; i++) {
            CellLayout cl = (CellLayout) this.getChildAt(i);
            if (cl == null) continue;
            ShortcutAndWidgetContainer slayout = cl.getShortcutsAndWidgets();
            if (slayout != null && slayout.getChildCount() > 0) {
                // A smooth scroll animates to the page, while setCurrentPage jumps there.
                if (smoothScroll)
                    this.scrollToPage(i);
                else
                    this.setCurrentPage(i);

                this.getChildAt(i).requestFocus();
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Initialize the data structures used by the hotseat to add items.
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        // Overrides the resource value read in the constructor.
        allAppsIndex = grid.hotseatAllAppsRank;

        // Initialize and setup the hotseat data structures
        removeAllViews();
        for (int i = 0; i < screenCount; ++i) {
            // Inflating without attaching keeps the XML layout params, which are then wrapped in
            // PagedView.LayoutParams for addView.
            CellLayout hotseatScreen = (CellLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.hotseat_screen, this, false /* attachToRoot */);

            addView(hotseatScreen, new PagedView.LayoutParams(hotseatScreen.getLayoutParams()));
            layouts[i] = hotseatScreen;

            // Landscape phones get one column of numHotseatIcons rows, while tablets and portrait
            // get one row; the int cast truncates any fraction.
            if (grid.isLandscape && !grid.isTablet()) {
                layouts[i].setGridSize(1, (int) grid.numHotseatIcons);
            } else {
                layouts[i].setGridSize((int) grid.numHotseatIcons, 1);
            }
            layouts[i].setIsHotseat(true);
        }
        // Leaves each inflated page without content, so items are added later to empty pages.
        removeAllLayoutViews();
    }

    public void setDrawIconForVacantCell(boolean draw) {
        final int length = layouts.length;
        for (int i = 0; i < length; i++) {
            layouts[i].setDrawIconForVacantCell(draw);
            // Every page receives the flag, but invalidation happens only when it differs from the
            // stored value.
            if (drawVacantIcons != draw) {
                layouts[i].invalidate();
            }
        }
        drawVacantIcons = draw;
    }

    void removeAllLayoutViews() {
        for (int i = 0; i < screenCount; i++)
            layouts[i].removeAllViewsInLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only a press dismisses the help view; moves and releases leave it alone.
                if (launcher != null) launcher.dismissHelpContentView();
                break;
        }
        // While the workspace is small, every touch is taken here and never reaches the pages.
        if (launcher.getWorkspace().isSmall()) return true;
        else
            return super.onInterceptTouchEvent(event);
    }

    public void setCellCount(int xCount) {
        final int length = layouts.length;
        for (int i = 0; i < length; i++) {
            // Only the column count changes; the row count stays cellCountY, which is -1 if the
            // XML attribute was absent.
            layouts[i].setGridSize(xCount, cellCountY);
        }
    }

    @Override
    protected void onScrollProgress(float progress) {
        applyScrollProgress(progress);
    }

    @Override
    protected boolean isLoopable() {
        // Looping needs at least two pages and the user setting to be on.
        return 1 < getPageCount() && Gestures.Settings2.isHotseatLoopable(getContext());
    }

    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    public void enableHardwareLayer(boolean enable) {
        // Touches only the current page, and skips the call when the array is null, too short, or
        // missing that page.
        if (layouts != null && layouts.length > currentPage && layouts[currentPage] != null) layouts[currentPage].enableHardwareLayer(enable);
    }
    
    public void setAllKillSearchAnimSet(AnimatorSet animatorSet) {
        allKillSearchAnimSet = animatorSet;
    }
    private AnimatorSet allKillSearchAnimSet;
    
    public void alphaHotseat(float finalalpha, int duration) {
        // The view is made visible first, so that fading in from a hidden state can be seen.
        setVisibility(View.VISIBLE);
        // Finish any pending search animation immediately
        if(allKillSearchAnimSet != null) {
            // Each child of the stored set is cut to zero duration, and the reference is then
            // dropped so later calls skip it.
            for(final Animator anim : allKillSearchAnimSet.getChildAnimations()) {
                if(anim != null) {
                    anim.setDuration(0);
                }
            }
        }
        allKillSearchAnimSet = null;
        // Redraws once the fade ends.
        animate().alpha(finalalpha).setDuration(duration).withEndAction(new Runnable(){
            @Override
            public void run() {
                invalidate();
            }
        }).start();
    }
}
