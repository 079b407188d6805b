/*
 * Builds the animator sets that move between the home screen and the full-screen search view in
 * both directions, with or without animating the search widget itself. On open, the widget slides
 * and resizes toward the full view's edit field while workspace items, hotseat, page indicators
 * and search bar fade out, and the full view's background fades in afterwards; on close the
 * background fades out first and then the rest runs back from current values. Each builder returns
 * an animator that is not started; the caller starts it. Listeners on a hook animator, on the
 * background fade and on the whole set report the stages through SearchAnimationListener, swap
 * visibility between the widget and the full view, and switch back on the view clipping that the
 * workspace builder turns off. Open and close share the widget's layout params: the open set's end
 * sets width to MATCH_PARENT, which the close width animator reads as its cue to start from its
 * end value.
 */
package com.cysanix.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cysanix.launcher.BubbleTextView;
import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.Hotseat;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherHomeWidgetHostView;
import com.cysanix.launcher.R;
import com.cysanix.launcher.SearchDropTargetBar;
import com.cysanix.launcher.SearchWidgetFullView;
import com.cysanix.launcher.Workspace;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.widget.SearchWidget;

import java.util.ArrayList;
import java.util.List;

public class SearchAnimations {

    /**
     * Callbacks for the two stages of each transition: the first-stage methods fire at the swap
     * between widget and full view (end of the hook animator on open, end of the background fade
     * on close), the others when the whole set ends, cancelled or not.
     */
    public static interface SearchAnimationListener {
        public void onHomeWidgetSearchFirstAnimationOpenFinished(Launcher context);

        public void onHomeWidgetSearchFirstAnimationCloseFinished(Launcher context);

        public void onHomeWidgetSearchAnimationOpenFinished(Launcher context);

        public void onHomeWidgetSearchAnimationCloseFinished(Launcher context);
    }

    /**
     * Zero durations make every part jump to its end state, and with no widget only the workspace,
     * hotseat, page indicator, search bar and background animate.
     */
    public static Animator animateOpenWithoutSearchWidgetAnimationImmediately(
            final Launcher launcher, final SearchAnimationListener listener) {
        return animateOpen(launcher, null, 0, 0, 0, 0, listener, 0, 0,
                false);
    }

    public static Animator animateOpen(final Launcher launcher,
            final SearchWidget widget, int defaultSearchWidgetWidth,
            int startWidgetWidth, int defaultHeight, int startHeight,
            final SearchAnimationListener listener) {
        // Default timing of 300 ms for the main group and 200 ms for the background fade that
        // follows it, so a full open takes about 500 ms.
        return animateOpen(launcher, widget, defaultSearchWidgetWidth,
                startWidgetWidth, defaultHeight, startHeight, listener,
                300, 200, true);
    }

    public static Animator animateOpen(final Launcher launcher,
            final SearchWidget widget, int defaultSearchWidgetWidth,
            int startWidgetWidth, int defaultHeight, int startHeight,
            final SearchAnimationListener listener, int durationTime,
            int backgroundDurationTime, boolean isAnimateWidget) {

        // Show the full view but hide its content container; the hook animator's end listener
        // reveals the content later.
        SearchWidgetFullView fullView = launcher.getSearchWidgetFullView();
        if (fullView != null) {
            fullView.setVisibility(View.VISIBLE);
            View typeView = fullView.findViewById(R.id.homewidget_search_fullview_content_conatiner);
            typeView.setVisibility(View.GONE);
        }


        // An animator that changes nothing and only serves as a hook lasting the group's duration.
        // Its end listener runs the first-phase callback and swaps the widget for the full view's
        // content.
        Animator noOpAnimator = createNoopAnimation(launcher, durationTime,
                true);
        noOpAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onHomeWidgetSearchFirstAnimationOpenFinished(launcher);
                }
                // The swap happens here: the full view's content is revealed and the widget hidden
                // in the same callback, once the widget has reached the edit field's position.
                SearchWidgetFullView fullView = launcher.getSearchWidgetFullView();
                if (fullView != null) {
                    fullView.setVisibility(View.VISIBLE);
                    View typeView = fullView.findViewById(R.id.homewidget_search_fullview_content_conatiner);
                    if (typeView != null) {
                        typeView.setVisibility(View.VISIBLE);
                    }
                }
                if (widget != null) {
                    widget.setVisibility(View.GONE);
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The widget translation is the anchor: everything in with() starts together with it, and
        // before() starts the background fade once that anchor ends. With the 300/200 defaults the
        // group runs from 0 to 300 ms and the fade from 300 to 500 ms.
        if (isAnimateWidget) {
            animatorSet
                    .play(createWidgetTranslateAnimation(launcher, widget,
                            durationTime, true, listener))
                    .with(createWidthAnimation(launcher, widget, true,
                            durationTime, defaultSearchWidgetWidth, startWidgetWidth))
                    .with(createHeightAnimation(launcher, widget, true,
                            durationTime, defaultHeight, startHeight))
                    .with(createWorkspaceAnimation(launcher, widget,
                            durationTime, true))
                    .with(createHotseatAnimation(launcher, durationTime, true))
                    .with(createPageIndicatorAnimation(launcher,
                            durationTime, true))
                    .with(createSearchBarAnimation(launcher,
                            durationTime, true))
                    .with(noOpAnimator)
                    .before(createSearchBgFadeAnimation(launcher, backgroundDurationTime, true));

        } else {
            // The workspace fade becomes the anchor, and the widget translation and size animators
            // are left out, because createWidthAnimation and createHeightAnimation return null for
            // a null widget.
            animatorSet
                    .play(createWorkspaceAnimation(launcher, widget,
                            durationTime, true))
                    .with(createHotseatAnimation(launcher, durationTime, true))
                    .with(createPageIndicatorAnimation(launcher,
                            durationTime, true))
                    .with(createSearchBarAnimation(launcher,
                            durationTime, true))
                    .with(noOpAnimator)
                    .before(createSearchBgFadeAnimation(launcher, backgroundDurationTime, true));
        }
        final SearchAnimationListener finalListener = listener;

        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Set by onAnimationCancel, which the framework calls before onAnimationEnd, so the
            // end handler can skip the layout and clipping reset after a cancel.
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Called whether or not the set was cancelled, and unlike the first-stage hook
                // without a null check, so this path expects a non-null listener.
                finalListener
                        .onHomeWidgetSearchAnimationOpenFinished(launcher);
                // Hidden even after a cancel; createWorkspaceAnimation sets it back to VISIBLE
                // when a close animation is built.
                launcher.getWorkspace().setVisibility(View.INVISIBLE);
                if (!cancelled && widget != null) {
                    ViewGroup.LayoutParams lp = widget.getLayoutParams();
                    // Replacing the animated pixel width with MATCH_PARENT is what tells
                    // createWidthAnimation to start a later close from its end value rather than
                    // from lp.width.
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    widget.setLayoutParams(lp);
                }
                if (!cancelled) {
                    // Turn clipping back on at each level createWorkspaceAnimation turned it off:
                    // workspace parent, workspace, each page and the page's item container.
                    Workspace workspace = launcher.getWorkspace();
                    for (int i = 0; i < workspace.getChildCount(); i++) {
                        List<Animator> anims = new ArrayList<Animator>();
                        CellLayout currentPage = (CellLayout) workspace
                                .getChildAt(i);
                        ((ViewGroup) workspace.getParent())
                                .setClipChildren(true);
                        ((ViewGroup) workspace.getParent())
                                .setClipToPadding(true);
                        workspace.setClipChildren(true);
                        workspace.setClipToPadding(true);
                        currentPage.setClipChildren(true);
                        currentPage.setClipToPadding(true);
                        currentPage.getShortcutsAndWidgets().setClipChildren(
                                true);
                        currentPage.getShortcutsAndWidgets().setClipToPadding(
                                true);
                        currentPage.invalidate();
                    }
                }
            }
        });

        // Logged when the open animation is built, not when it starts or ends, so an animation
        // that is built but never started still counts.
        String name = "Search Widget Input Screen";
        AppEventTracker.logEvent(launcher, name);
        return animatorSet;
    }

    public static Animator animateCloseWithoutSearchWidgetAnimationImmediately(
            final Launcher launcher, final SearchAnimationListener listener) {
        // Zero durations make the close snap to its end state, with no widget translation or
        // resizing.
        return createCloseAnimation(launcher, null, 0, 0, 0, 0, listener, 0, 0,
                false);
    }

    public static Animator animateCloseWithoutSearchWidgetAnimation(
            final Launcher launcher, final SearchAnimationListener listener) {
        // Same as the immediate variant but with the default 300 ms group and 200 ms background
        // fade.
        return createCloseAnimation(launcher, null, 0, 0, 0, 0, listener, 300, 200,
                false);
    }

    public static Animator animateClose(final Launcher launcher,
            final SearchWidget widget, int defaultSearchWidgetWidth,
            int startWidgetWidth, int defaultHeight, int startHeight,
            final SearchAnimationListener listener) {

        return createCloseAnimation(launcher, widget, defaultSearchWidgetWidth,
                startWidgetWidth, defaultHeight, startHeight, listener, 300, 200, true);
    }

    public static Animator animateCloseImmediately(final Launcher launcher,
            final SearchWidget widget, int defaultSearchWidgetWidth,
            int startWidgetWidth, int defaultHeight, int startHeight,
            final SearchAnimationListener listener) {
        // The widget is animated, but zero durations make every part jump to its final value.
        return createCloseAnimation(launcher, widget, defaultSearchWidgetWidth,
                startWidgetWidth, defaultHeight, startHeight, listener, 0, 0, true);
    }

    private static Animator createCloseAnimation(final Launcher launcher,
            final SearchWidget widget, int defaultSearchWidgetWidth,
            int startWidgetWidth, int defaultHeight, int startHeight,
            final SearchAnimationListener listener, int durationTime,
            int backgroundDurationTime, boolean isAnimateWidget) {
        // Unlike the open path, the full view is used here without a null check, so a close
        // expects it to exist.
        SearchWidgetFullView fullView = launcher.getSearchWidgetFullView();
        fullView.findViewById(R.id.homewidget_search_fullview_content_conatiner).setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();

        Animator noOpAnimator = createNoopAnimation(launcher, durationTime, false);
        // On close the background fade runs first, and its end listener does the swap back: the
        // full view and its content are hidden and the widget shown, so the widget is visible for
        // its slide back.
        Animator bgFadeAnimator = createSearchBgFadeAnimation(launcher, backgroundDurationTime, false);
        bgFadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onHomeWidgetSearchFirstAnimationCloseFinished(launcher);
                }
                SearchWidgetFullView fullView = launcher.getSearchWidgetFullView();
                if (fullView != null) {
                    fullView.setVisibility(View.GONE);
                    View typeView = fullView.findViewById(R.id.homewidget_search_fullview_content_conatiner);
                    if (typeView != null) {
                        typeView.setVisibility(View.GONE);
                    }
                }
                if (widget != null) {
                    widget.setVisibility(View.VISIBLE);
                }
            }
        });

        // after() makes the anchor start once the background fade ends, and the with() siblings
        // start with the anchor. With the defaults the fade runs from 0 to 200 ms and the rest
        // from 200 to 500 ms.
        if (isAnimateWidget) {
            animatorSet
                    .play(createWidgetTranslateAnimation(launcher, widget,
                            durationTime, false, listener))
                    .with(createWidthAnimation(launcher, widget, false,
                            durationTime, defaultSearchWidgetWidth, startWidgetWidth))
                    .with(createHeightAnimation(launcher, widget, false,
                            durationTime, defaultHeight, startHeight))
                    .with(createWorkspaceAnimation(launcher, widget,
                            durationTime, false))
                    .with(createHotseatAnimation(launcher, durationTime, false))
                    .with(createPageIndicatorAnimation(launcher,
                            durationTime, false))
                    .with(createSearchBarAnimation(launcher,
                            durationTime, false))
                    .with(noOpAnimator)
                    .after(bgFadeAnimator);
        } else {
            animatorSet
                    .play(createWorkspaceAnimation(launcher, widget,
                            durationTime, false))
                    .with(createHotseatAnimation(launcher, durationTime, false))
                    .with(createPageIndicatorAnimation(launcher,
                            durationTime, false))
                    .with(createSearchBarAnimation(launcher,
                            durationTime, false))
                    .with(noOpAnimator)
                    .after(bgFadeAnimator);
        }


        final SearchAnimationListener finalListener = listener;

        animatorSet.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finalListener.onHomeWidgetSearchAnimationCloseFinished(launcher);
                // Both width and height go back to MATCH_PARENT, since the close animators leave
                // them at explicit pixel values.
                if (!cancelled && widget != null) {
                    ViewGroup.LayoutParams lp = widget.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    widget.setLayoutParams(lp);
                }
                // Restores clipping as on open, and also clears the alpha-animating flag that
                // createWorkspaceAnimation set on each BubbleTextView.
                if (!cancelled) {
                    Workspace workspace = launcher.getWorkspace();
                    for (int i = 0; i < workspace.getChildCount(); i++) {
                        CellLayout currentPage = (CellLayout) workspace
                                .getChildAt(i);
                        ((ViewGroup) workspace.getParent())
                                .setClipChildren(true);
                        ((ViewGroup) workspace.getParent())
                                .setClipToPadding(true);
                        workspace.setClipChildren(true);
                        workspace.setClipToPadding(true);
                        currentPage.setClipChildren(true);
                        currentPage.setClipToPadding(true);
                        currentPage.getShortcutsAndWidgets().setClipChildren(
                                true);
                        currentPage.getShortcutsAndWidgets().setClipToPadding(
                                true);
                        currentPage.invalidate();
                        for (int j = 0; j < currentPage.getShortcutsAndWidgets()
                                .getChildCount(); j++) {
                            View item = currentPage.getShortcutsAndWidgets()
                                    .getChildAt(j);
                            if (item instanceof BubbleTextView) {
                                ((BubbleTextView) item).setAlphaAnimating(false);
                            }
                        }
                    }
                }
            }
        });
        return animatorSet;
    }

    /**
     * Slides the widget so its edit container lines up with the full view's edit field: on open
     * from no translation to the computed offset, on close from its current translation back to
     * zero. Returns an empty set when there is no widget.
     */
    private static Animator createWidgetTranslateAnimation(
            final Launcher launcher, final SearchWidget widget,
            int durationTime, boolean isOpenAnimation,
            SearchAnimationListener listener) {
        AnimatorSet set = new AnimatorSet();
        if (widget != null) {
            float newTranslationY = 0.0f;
            float newTranslationX = 0.0f;
            View editContainer = widget
                    .findViewById(R.id.homewidget_search_edit_container);

            int[] location = new int[2];
            View parent = (View) widget.getParent();
            // Offsets are measured from the screen position of the widget's parent, not of the
            // widget itself.
            parent.getLocationOnScreen(location);
            int editX = location[0];
            int editY = location[1];

            Resources res = launcher.getResources();

            // Target distance of the edit field below the full view's top: a fixed margin plus the
            // full view's top inset.
            int editMarginTop = res
                    .getDimensionPixelSize(R.dimen.homewidget_search_fullview_edit_container_top_margin);

            SearchWidgetFullView fullView = launcher
                    .getSearchWidgetFullView();
            if (fullView != null) {
                editMarginTop += fullView.getInsets().top;
            }

            launcher.getSearchWidgetFullView().getLocationOnScreen(location);
            int searchFullviewY = location[1];
            int diff = (editY - searchFullviewY);
            // Example: parent at screen y 600, full view at y 0, margin 40 plus inset 24 gives 64,
            // edit container top 10; diff is 600 and newTranslationY = -(600 - 64) - 10 = -546,
            // which moves the edit container from y 610 to y 64.
            newTranslationY = -(diff - editMarginTop) - editContainer.getTop();
            ObjectAnimator translateYAnimator = ObjectAnimator
                    .ofFloat(
                            widget,
                            "translationY",
                            new float[] {
                                    isOpenAnimation ? 0.0f : widget
                                            .getTranslationY(),
                                    isOpenAnimation ? newTranslationY : 0.0f });
            translateYAnimator.setDuration(durationTime);
            int workspacePaddingLeft = res
                    .getDimensionPixelSize(R.dimen.workspace_left_padding);
            // Falls back to the search-specific padding when the workspace padding resource is
            // zero.
            if (workspacePaddingLeft == 0) {
                workspacePaddingLeft = res
                        .getDimensionPixelSize(R.dimen.homewidget_search_left_padding);
            }
            // Example: parent at screen x 48 with padding 16 gives -32, moving the widget's left
            // edge to x 16.
            newTranslationX = -(editX - workspacePaddingLeft);
            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(widget,
                    "translationX",
                    new float[] { isOpenAnimation ? 0.0f : widget.getTranslationX(), isOpenAnimation ? newTranslationX : 0.0f });

            translateXAnimator.setDuration(durationTime);
            set.play(translateYAnimator).with(translateXAnimator);
        }
        return set;
    }

    /**
     * Scratch buffer shared by every call of createWorkspaceAnimation; each getLocationOnScreen
     * call overwrites it, so its values are read right after that call.
     */
    private static final int[] tempLocation = new int[2];

    /**
     * Fades every workspace item on all pages except the search widget's host, 1 to 0 on open and
     * 0 to 1 on close, after switching off clipping down the view hierarchy; the end listeners of
     * the open and close sets switch it back on.
     */
    private static Animator createWorkspaceAnimation(final Launcher launcher,
            SearchWidget widget, int duration, boolean isOpenAnimation) {
        final Workspace workspace = launcher.getWorkspace();
        // Needed for close, since the open set's end listener leaves the workspace INVISIBLE.
        workspace.setVisibility(View.VISIBLE);

        // Row and column of the widget's host cell. They stay -1 when there is no widget or its
        // parent is not a LauncherHomeWidgetHostView; then no item has lp.cellY below -1 and every
        // item takes the second branch.
        int cellX = -1, cellY = -1;
        if (widget != null && widget.getParent() instanceof LauncherHomeWidgetHostView) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) ((View) widget.getParent()).getLayoutParams();
            cellX = lp.cellX;
            cellY = lp.cellY;
        }
        AnimatorSet animatorSet = new AnimatorSet();

        final Rect rect = new Rect();
        Window window = launcher.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // Top of the window's visible frame, which is below the status bar when that bar is shown.
        int diff = rect.top;
        int workspacePageIndicatorDiff = workspace.getHeight();

        for (int i = 0; i < workspace.getChildCount(); i++) {
            List<Animator> anims = new ArrayList<Animator>();
            CellLayout currentPage = (CellLayout) workspace.getChildAt(i);
            ((ViewGroup) workspace.getParent()).setClipChildren(false);
            ((ViewGroup) workspace.getParent()).setClipToPadding(false);
            workspace.setClipChildren(false);
            workspace.setClipToPadding(false);
            currentPage.setClipChildren(false);
            currentPage.setClipToPadding(false);
            currentPage.getShortcutsAndWidgets().setClipChildren(false);
            currentPage.getShortcutsAndWidgets().setClipToPadding(false);
            currentPage.invalidate();
            for (int j = 0; j < currentPage.getShortcutsAndWidgets()
                    .getChildCount(); j++) {
                View item = currentPage.getShortcutsAndWidgets().getChildAt(j);
                if (widget != null) {
                    // The widget's host is skipped so the widget stays visible while it animates
                    // toward the search field.
                    if (item == widget.getParent()) {
                        continue;
                    }
                }
                // This flag is cleared again by the close set's end listener.
                if (item instanceof BubbleTextView) {
                    ((BubbleTextView) item).setAlphaAnimating(true);
                }
                item.getLocationOnScreen(tempLocation);
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item
                        .getLayoutParams();
                int yFromBottomScreen;
                // Items in rows above the widget's row are measured from their bottom edge, the
                // others from their top plus the window's top offset; both branches add the same
                // alpha fade. Example: workspace height 1600 and an item above at screen y 300
                // with height 200 give 1600 - 300 - 200 = 1100.
                if (lp.cellY < cellY) {
                    yFromBottomScreen = workspacePageIndicatorDiff
                            - tempLocation[1] - item.getHeight();
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(item, "alpha",
                            isOpenAnimation ? 1.0f : 0.0f, isOpenAnimation ? 0.0f
                                    : 1.0f);
                    alpha.setDuration(duration);
                    ObjectAnimator translate = ObjectAnimator.ofFloat(item, "translationY",
                            isOpenAnimation ? 0.0f : item.getTranslationY(),
                            isOpenAnimation ? -yFromBottomScreen : 0.0f);
                    translate.setDuration(duration);
                    anims.add(alpha);
                } else {
                    // Example: window top 24, workspace height 1600 and an item at screen y 900
                    // give 24 + 1600 - 900 = 724.
                    yFromBottomScreen = diff + workspacePageIndicatorDiff
                            - tempLocation[1];
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(item, "alpha",
                            isOpenAnimation ? 1.0f : 0.0f, isOpenAnimation ? 0.0f
                                    : 1.0f);
                    alpha.setDuration(duration);
                    ObjectAnimator translate = ObjectAnimator.ofFloat(item, "translationY",
                            isOpenAnimation ? 0.0f : item.getTranslationY(),
                            isOpenAnimation ? yFromBottomScreen : 0.0f);
                    translate.setDuration(duration);
                    anims.add(alpha);
                }
            }
            // Each playTogether call adds to the same set, so the fades of all pages run at once.
            animatorSet.playTogether(anims);
        }
        return animatorSet;
    }

    /**
     * Returns null without a widget, so callers leave it out of the set in that case. Open runs
     * from startWidth to endWidth; close runs from the current lp.width to startWidth, or from
     * endWidth when lp.width is MATCH_PARENT, as it is after a completed open. Example: open with
     * 600 and 900 animates 600 to 900, and the close then runs 900 to 600.
     */
    private static Animator createWidthAnimation(final Launcher launcher,
            final SearchWidget widget, boolean isOpenAnimation, int duration,
            int startWidth, int endWidth) {

        if (widget == null)
            return null;
        ViewGroup.LayoutParams lp = widget.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(isOpenAnimation ? startWidth
                : (lp.width != ViewGroup.LayoutParams.MATCH_PARENT ? lp.width : endWidth),
                isOpenAnimation ? endWidth : startWidth);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Each frame's value is written into the layout params, so the widget is laid out
            // again at every step rather than scaled.
            public void onAnimationUpdate(ValueAnimator arg0) {
                int w = ((Integer) arg0.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams lp = widget.getLayoutParams();
                lp.width = w;
                widget.setLayoutParams(lp);

            }
        });

        return animator;
    }

    /**
     * Same scheme as createWidthAnimation but for height; the open set's end listener leaves
     * lp.height at endHeight, so a later close starts from that pixel value.
     */
    private static Animator createHeightAnimation(final Launcher launcher,
            final SearchWidget widget, boolean isOpenAnimation, int duration,
            int startHeight, int endHeight) {
        if (widget == null)
            return null;
        ViewGroup.LayoutParams lp = widget.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(isOpenAnimation ? startHeight
                : (lp.height != ViewGroup.LayoutParams.MATCH_PARENT ? lp.height : endHeight),
                isOpenAnimation ? endHeight : startHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator arg0) {
                int h = ((Integer) arg0.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams lp = widget.getLayoutParams();
                lp.height = h;
                widget.setLayoutParams(lp);
            }
        });
        return animator;
    }

    /**
     * Fades the search bar out while sliding it up by its own height on open; close fades it back
     * in and slides it from its current translation to zero.
     */
    private static Animator createSearchBarAnimation(final Launcher launcher,
            int duration, boolean isOpenAnimation) {
        SearchDropTargetBar searchBar = launcher.getSearchBar();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(searchBar, "alpha",
                isOpenAnimation ? 1.0f : 0.0f, isOpenAnimation ? 0.0f : 1.0f);
        alpha.setDuration(duration);
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(searchBar, "translationY",
                isOpenAnimation ? 0.0f : searchBar.getTranslationY(),
                isOpenAnimation ? -searchBar.getHeight() : 0.0f);
        transitionY.setDuration(duration);
        animatorSet.play(transitionY).with(alpha);
        return animatorSet;
    }

    /**
     * Works like the search bar but slides down by the hotseat's height, and its visible alpha is
     * the workspace opacity as a fraction. Example: opacity 80 gives 0.8, so open fades 0.8 to 0
     * and close fades 0 to 0.8.
     */
    private static Animator createHotseatAnimation(final Launcher launcher,
            int duration, boolean isOpenAnimation) {
        final Hotseat search = launcher.getHotseat();
        AnimatorSet animatorSet = new AnimatorSet();
        float alpha = 0.01f * launcher.getWorkspaceOpacity();
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(search, "alpha",
                isOpenAnimation ? alpha : 0.0f, isOpenAnimation ? 0.0f : alpha);
        alphaAni.setDuration(duration);
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(search, "translationY",
                isOpenAnimation ? 0.0f : search.getTranslationY(),
                isOpenAnimation ? search.getHeight() : 0.0f);
        transitionY.setDuration(duration);
        // The hotseat is given this set before its children are added, and since it receives the
        // same object it sees the complete set.
        search.setAllKillSearchAnimSet(animatorSet);
        animatorSet.play(transitionY).with(alphaAni);

        return animatorSet;
    }

    /**
     * Page indicators only fade, 1 to 0 on open and 0 to 1 on close, without moving.
     */
    private static Animator createPageIndicatorAnimation(
            final Launcher launcher, int duration, boolean isOpenAnimation) {

        View pageIndicators = launcher.getPageIndicatorsContainer();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAni = ObjectAnimator.ofFloat(pageIndicators,
                "alpha", isOpenAnimation ? 1.0f : 0.0f, isOpenAnimation ? 0.0f
                        : 1.0f);
        alphaAni.setDuration(duration);
        animatorSet.play(alphaAni);
        return animatorSet;
    }

    /**
     * isOpenAnimation is ignored. The animator changes nothing and exists only to carry listeners
     * for the given duration.
     */
    private static Animator createNoopAnimation(final Launcher launcher,
            int duration, boolean isOpenAnimation) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        return animator;
    }

    /**
     * Fades the full view's background in on open and out on close, over the separate background
     * duration.
     */
    private static Animator createSearchBgFadeAnimation(final Launcher launcher,
            int duration, boolean isOpenAnimation) {

        SearchWidgetFullView widgetView = launcher.getSearchWidgetFullView();
        View bg = widgetView.findViewById(R.id.homewidget_search_fullview_bg);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(bg, "alpha",
                isOpenAnimation ? 0.0f : 1.0f, isOpenAnimation ? 1.0f : 0.0f);
        alpha.setDuration(duration);
        return alpha;
    }

}
