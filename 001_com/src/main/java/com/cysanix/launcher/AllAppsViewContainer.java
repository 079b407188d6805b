/*
 * Hosts the all-apps pages and turns a two-finger pinch over them into a semantic zoom: pinching
 * in swaps the visible page for a view of its app sections, and spreading out swaps it back. Touch
 * events go to a ScaleGestureDetector whose listener compares finger spans and calls openZoomView
 * or closeZoomView. Those two methods share the zoomOpen flag, the zoomView and sourceView pair,
 * the running animator and four stored alpha and scale values, so an interrupted transition
 * resumes from where it stopped. While a zoom is open, a gradient overlay sits on the launcher's
 * drag layer beside the apps container. Tapping a section scrolls the source page to it and then
 * closes the zoom.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

public class AllAppsViewContainer extends FrameLayout implements ZoomView.ZoomListener {
    // Tag of the gradient overlay added to the drag layer while the zoom view is open
    private static final Object zoomOverlayTag = new Object();

    /**
     * Kept so that a new warning cancels the one still on screen instead of stacking behind it.
     */
    Toast zoomToast;

    private boolean zoomOpen;
    private ZoomView zoomView;
    private View sourceView;

    /**
     * Set once canZoom sees the parent fully opaque; nothing in this class sets it back to false,
     * so later checks skip the parent test.
     */
    private boolean appsCustomizeVisible = false;

    /**
     * Current transform of the zoom and source views. The defaults are the closed state: zoom view
     * at double size and invisible, source at normal size and opaque. Animation listeners write
     * the live values back here, so the next open or close starts from wherever a cancelled
     * animation stopped.
     */
    private float zoomViewScale = 2f;
    private float zoomViewAlpha = 0f;
    private float sourceViewScale = 1f;
    private float sourceViewAlpha = 1f;

    /**
     * The running open or close AnimatorSet, or null. Each open and close cancels it first, and
     * the layout listener in openZoomView compares against it to tell whether its set is still
     * current.
     */
    private Animator zoomAnimator;

    /**
     * Per-gesture state lives in the listener: startSpan is the reference span for the ratio,
     * openAtBegin records whether the gesture began with the zoom open, and zoomActive follows
     * opens and closes made during the gesture.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        private float startSpan = 0;
        private boolean noAppsWarning;
        private boolean zoomActive;
        private boolean openAtBegin;
        private boolean toastShown;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            toastShown = false;
            // The no-apps check runs only once the apps-customize parent has been seen visible; an
            // active page with a null or empty item list blocks opening and shows a toast instead.
            noAppsWarning = false;

            if (appsCustomizeVisible) {
                View activeView = getActiveAllAppsView();
                if (activeView instanceof EditModeHost) {
                    EditModeHost editModeController = (EditModeHost)activeView;
                    if (editModeController.getItems() == null || editModeController.getItems().size() < 1)
                        noAppsWarning = true;
                }
            }

            startSpan = detector.getCurrentSpan();
            openAtBegin = zoomActive = isZoomOpen();

            // With the zoom already open, the ratio is measured against the container's smaller
            // side rather than the finger span. For example, with a 1080 by 1920 view a spread
            // wider than 0.75 times 1080, or 810 pixels, closes the zoom.
            if (zoomActive)
                startSpan = Math.min(getWidth(), getHeight());

            // The threshold is two thirds of the smaller side. On a 1080 by 1920 view that is 1080
            // * 2 / 3 = 720, so a pinch starting with the fingers closer than 720 pixels is
            // refused.
            final int oneThird = Math.min(getWidth(), getHeight()) * 2 / 3;

            if (!zoomActive) {
                if (startSpan < oneThird) {
                    // Returning false makes the detector ignore the rest of this gesture, so
                    // onScale is never called for it.
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // For a gesture that began closed with a span of 900 pixels, the zoom opens once the
            // span drops below 0.65 * 900 = 585. It closes again in the same gesture only after
            // the ratio climbs above 0.75, and the gap between the two thresholds keeps it from
            // flickering.
            float ratio = detector.getCurrentSpan() / startSpan;

            // Pinching in opens the zoom view, spreading out again closes it
            if ( ! openAtBegin) {
                if (ratio < 0.65f && !isZoomOpen() && !zoomActive) {
                    if (noAppsWarning) {
                        // toastShown limits the warning to one toast per gesture, even though
                        // onScale keeps firing below the threshold.
                        if (!toastShown) {
                            toastShown = true;
                            if (zoomToast != null)
                                zoomToast.cancel();
                            zoomToast = Toast.makeText(getContext(), R.string.allapps_semantic_zoom_no_app, Toast.LENGTH_SHORT);
                            zoomToast.show();
                        }
                        return true;
                    } else {
                        // -1 is passed when the active page cannot suggest a section to start the
                        // zoom view at.
                        int hint = -1;
                        if (getActiveAllAppsView() instanceof AppsViewCallbacks) {
                            hint = ((AppsViewCallbacks) getActiveAllAppsView()).getAppsZoomScrollHint();
                        }
                        openZoomView(true, hint);
                        zoomActive = true;
                    }
                }
            }
            if (ratio > 0.75f && isZoomOpen() && zoomActive) {
                closeZoomView(true);
                zoomActive = false;
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    /**
     * Field initializers run after the FrameLayout constructor returns, so getContext() already
     * has the context here.
     */
    private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);

    public AllAppsViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isZoomOpen() {
        return zoomOpen;
    }

    public ZoomView getActiveZoomView() {
        return zoomView;
    }

    /**
     * While a zoom is open, the source is pinned. Otherwise this returns the topmost visible
     * EditModeHost child, since later children are drawn on top. It returns null when none
     * is visible.
     */
    private View getActiveAllAppsView() {
        View v = null;
        if (sourceView == null) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                v = getChildAt(i);
                if (v instanceof EditModeHost && v.getVisibility() == View.VISIBLE) {
                    break;
                } else {
                    v = null;
                }
            }
        } else {
            v = sourceView;
        }
        return v;
    }

    private boolean canZoom() {
        View activeAllAppsView = getActiveAllAppsView();

        // Recent-install and first-install pages never zoom, which matches createZoomView
        // returning null for them.
        if (activeAllAppsView instanceof AppsRecentInstallPagedView
            || activeAllAppsView instanceof AppsFirstInstallPagedView) {
            return false;
        }

        if (appsCustomizeVisible) {
            return true;
        }

        // Any parent other than apps_customize_content throws, so this view only works inside that
        // container. Until the parent reaches full alpha (for example mid fade-in), pinching is
        // ignored.
        final View parent = (View) getParent();
        if (parent.getId() == R.id.apps_customize_content) {
            if (parent.getAlpha() == 1.0f) {
                appsCustomizeVisible = true;
                return true;
            }
        } else {
            throw new RuntimeException("AllAppsViewContainer. Unexpected parent");
        }
        return false;
    }

    /**
     * Returns the view that shows the sections of sourceView. An AppsCustomizePagedView is its own
     * zoom view and gets no section list. An indexed page gets a list or grid depending on
     * AppUtils.useGridLayout, and any other page gets a grid. New views are added as the last
     * child so they draw above the pages. Returns null for recent- and first-install pages.
     */
    private ZoomView createZoomView(EditModeHost sourceView) {
        SemanticZoomView zoomView = null;
        if (sourceView instanceof AppsCustomizePagedView) {
            return (ZoomView) sourceView;

        } else if (sourceView instanceof AppsIndexedView) {
            View v = null;
            if (! AppUtils.useGridLayout(getContext())) {
                v = new AppsSemanticZoomListView(getContext());
            } else {
                v = new AppsSemanticZoomGridView(getContext());
            }
            addView(v);
            zoomView = (SemanticZoomView) v;
        }
        else if (sourceView instanceof AppsRecentInstallPagedView
                 || sourceView instanceof AppsFirstInstallPagedView) {
            return null;
        }
        else {
            zoomView = new AppsSemanticZoomGridView(getContext());
            addView((View) zoomView);
        }

        if (zoomView != null) {
            List<AppSectionHelper.AppSection> sections = Arrays.asList(AppSectionHelper.buildSections(getContext(),
                        sourceView.getItems()));
            zoomView.setAppsSemanticZoomSections(sections);
        }
        return (ZoomView) zoomView;
    }

    public void openZoomView(final boolean animate, int startSectionIdx) {
        Log.d("AllAppsViewContainer", "openZoomView(" + animate + ", " + startSectionIdx + ")");

        // A second open while already open is a no-op.
        if (isZoomOpen())
            return;

        final EditModeHost sourceView = (EditModeHost) getActiveAllAppsView();

        if (sourceView == null) {
            return;
        }

        // Cancelling a running close animation here makes its cancel listener save the current
        // transform, so the open animation starts from the half-closed state.
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }

        this.sourceView = (View) sourceView;

        if (this.zoomView == null) {
            zoomView = createZoomView(sourceView);
        }

        if (zoomView == null)
            return;

        // True whenever the zoom view is a separate child rather than the source page itself.
        final boolean wasZoomViewCreated = this.sourceView != zoomView;

        zoomView.setAppsZoomListener(this);
        zoomOpen = true;

        final View zoom = (View)zoomView;
        final View source = this.sourceView;

        final Launcher launcher = (Launcher)getContext();

        // The overlay is told about edit mode when it is active or only pending.
        showZoomOverlay(zoomOpen, sourceView, sourceView.isEditMode() || sourceView.isEditModePending(), launcher);

        zoomView.onAppsZoomOpen(animate, startSectionIdx);

        // When the page is its own zoom view, no cross-fade happens here; the page switches its
        // own content type instead.
        if (zoom == source) {
            if (zoom instanceof AppsCustomizePagedView) {
                ((AppsCustomizePagedView) zoom).setContentType(animate, 2);
            } else {
                throw new RuntimeException("Unknown ZoomView:" + zoom);
            }
        } else {
            // The source's scrolling indicator is hidden while it is covered; closeZoomView shows
            // it again.
            if (source instanceof AppsSimplePagedView) {
                ((AppsSimplePagedView) source).setScrollingIndicatorAlwaysVisible(false);
                ((AppsSimplePagedView) source).hideScrollingIndicator(true);
            }
            if (animate) {
                zoom.setAlpha(zoomViewAlpha);
                zoom.setScaleX(zoomViewScale);
                zoom.setScaleY(zoomViewScale);

                source.setAlpha(sourceViewAlpha);
                source.setScaleX(sourceViewScale);
                source.setScaleY(sourceViewScale);

                // The source shrinks to half size and fades out while the zoom view grows to full
                // size and fades in, both over 300 ms.
                ZoomAnimation outAnim = new ZoomAnimation(this.sourceView);
                outAnim.setScaleX(0.5f).setScaleY(0.5f).setAlpha(0f).setDuration(300);

                ZoomAnimation inAnimation = new ZoomAnimation(zoom);
                inAnimation.setScaleX(1f).setScaleY(1f).setAlpha(1f).setDuration(300);

                final AnimatorSet set = new AnimatorSet();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The faded source is made invisible only at the end, so it stays visible
                        // during the cross-fade.
                        source.setVisibility(View.INVISIBLE);
                        zoomAnimator = null;

                        zoomViewAlpha = zoom.getAlpha();
                        zoomViewScale = zoom.getScaleX();
                        sourceViewAlpha = source.getAlpha();
                        sourceViewScale = source.getScaleX();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled open leaves the source visible and records the partial
                        // transform for the close that follows.
                        zoomViewAlpha = zoom.getAlpha();
                        zoomViewScale = zoom.getScaleX();
                        sourceViewAlpha = source.getAlpha();
                        sourceViewScale = source.getScaleX();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                set.playTogether(outAnim, inAnimation);

                zoomAnimator = set;

                // A newly added zoom view is animated only after its first layout
                if (wasZoomViewCreated) {
                    zoom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            zoom.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // If another open or close replaced or cancelled this set before
                            // layout happened, the stale set is not started.
                            if (zoomAnimator == set)
                                set.start();
                        }
                    });
                } else {
                    set.start();
                }
            } else {
                // Without animation the end state is applied at once, and the stored values are
                // set to match it so a later animated close starts from the fully open state.
                this.sourceView.setVisibility(View.INVISIBLE);
                this.zoomViewAlpha = 1f;
                this.zoomViewScale = 1f;
                this.sourceViewAlpha = 0f;
                this.sourceViewScale = 0.5f;

                zoom.setAlpha(zoomViewAlpha);
                zoom.setScaleX(zoomViewScale);
                zoom.setScaleY(zoomViewScale);

                source.setAlpha(sourceViewAlpha);
                source.setScaleX(sourceViewScale);
                source.setScaleY(sourceViewScale);
            }
        }
    }


    public void closeZoomView(final boolean animate) {
        Log.d("AllAppsViewContainer", "closeZoomView(" + animate + ")");

        if ( ! isZoomOpen())
            return;

        // The flag is cleared before anything else, so a re-entrant call sees the zoom as closed
        // and returns.
        zoomOpen = false;

        if ( zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }

        final View zoom = (View)zoomView;
        final View source = sourceView;

        // Only the current edit mode is passed here, unlike the open path, which also counts a
        // pending edit mode.
        showZoomOverlay(zoomOpen, (EditModeHost)source, ((EditModeHost)source).isEditMode(),
                (Launcher)getContext());

        zoomView.onAppsZoomClose(animate);

        // The page acted as its own zoom view, so both references are dropped at once and the
        // launcher and page undo the content switch.
        if (zoom == source) {
            zoomView = null;
            sourceView = null;
            if (zoom instanceof AppsCustomizePagedView) {
                ((Launcher)getContext()).onAppsCustomizeZoomClose();
                ((AppsCustomizePagedView) zoom).closeZoomContent(animate);
            } else {
                throw new RuntimeException("Unknown ZoomView:" + zoom);
            }
        } else {
            if (source instanceof AppsSimplePagedView) {
                ((AppsSimplePagedView) source).showScrollingIndicator(true);
                ((AppsSimplePagedView) source).setScrollingIndicatorAlwaysVisible(true);
            }
            // The reverse of opening: the source grows back to full size and opacity while the
            // zoom view expands to double size and fades out.
            if (animate) {
                zoom.setAlpha(zoomViewAlpha);
                zoom.setScaleX(zoomViewScale);
                zoom.setScaleY(zoomViewScale);

                source.setAlpha(sourceViewAlpha);
                source.setScaleX(sourceViewScale);
                source.setScaleY(sourceViewScale);
                source.setVisibility(View.VISIBLE);

                ZoomAnimation inAnim = new ZoomAnimation(source);
                inAnim.setScaleX(1f).setScaleY(1f).setAlpha(1f).setDuration(300);

                ZoomAnimation outAnimation = new ZoomAnimation(zoom);
                outAnimation.setScaleX(2f).setScaleY(2f).setAlpha(0f).setDuration(300);

                final AnimatorSet set = new AnimatorSet();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The zoom view is removed only at the end; zoomView and sourceView stay
                        // set until then, so getActiveAllAppsView keeps returning the source while
                        // the animation runs.
                        removeView(zoom);
                        zoomView = null;
                        sourceView = null;
                        zoomAnimator = null;

                        zoomViewAlpha = zoom.getAlpha();
                        zoomViewScale = zoom.getScaleX();
                        sourceViewAlpha = source.getAlpha();
                        sourceViewScale = source.getScaleX();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled close removes the zoom view but keeps the references and the
                        // partial transform, which a following openZoomView reuses.
                        removeView(zoom);
                        zoomViewAlpha = zoom.getAlpha();
                        zoomViewScale = zoom.getScaleX();
                        sourceViewAlpha = source.getAlpha();
                        sourceViewScale = source.getScaleX();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                set.playTogether(inAnim, outAnimation);

                zoomAnimator = set;
                set.start();
            } else {
                removeView(zoom);
                zoomView = null;
                sourceView = null;
                // Resetting to the closed-state defaults makes the next animated open start from a
                // double-size, invisible zoom view.
                this.zoomViewAlpha = 0f;
                this.zoomViewScale = 2f;
                this.sourceViewAlpha = 1f;
                this.sourceViewScale = 1f;
                zoom.setAlpha(zoomViewAlpha);
                zoom.setScaleX(zoomViewScale);
                zoom.setScaleY(zoomViewScale);

                source.setAlpha(sourceViewAlpha);
                source.setScaleX(sourceViewScale);
                source.setScaleY(sourceViewScale);
                source.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (canZoom()) {
            // Every event reaches the detector before the children see it, so a pinch is tracked
            // even while a child is scrolling.
            scaleDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getChildCount() <= 0)
            return super.onInterceptTouchEvent(event);
        else {
            // Once a pinch is under way the container takes the event stream, and the children
            // receive a cancel.
            if (canZoom() && scaleDetector.isInProgress())
                return true;
            else
                return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() <= 0)
            return super.onTouchEvent(event);
        else {
            // During a pinch, a long press on the active page is cancelled so that holding two
            // fingers still does not start a drag.
            if (canZoom() && scaleDetector.onTouchEvent(event) && scaleDetector.isInProgress()) {
                final View activeAllAppsView = getActiveAllAppsView();
                if (activeAllAppsView != null)
                    activeAllAppsView.cancelLongPress();
            }
            // The container claims every event once it has children, so it keeps getting the rest
            // of the gesture for the detector.
            return true;
        }
    }

    @Override
    public void onAppsZoomItemClick(int section, Object zoomListItem, boolean force) {
        Log.d("AllAppsViewContainer", "onAppsZoomItemClick(" + section + ", " + zoomListItem + ", " + force + ")");
        final View activeAllAppsView = getActiveAllAppsView();
        if (activeAllAppsView instanceof EditModeHost) {
            EditModeHost editModeController = (EditModeHost)activeAllAppsView;
            // With force the zoom is torn down at once: the flag, overlay and references are
            // cleared and only the zoom view's own close runs, without this container's
            // cross-fade.
            if (force) {
                zoomOpen = false;

                showZoomOverlay(zoomOpen, editModeController, editModeController.isEditMode(), (Launcher)getContext());

                zoomView.onAppsZoomClose(true);
                sourceView = null;
                zoomView = null;
                zoomAnimator = null;
            } else {
                if (zoomListItem instanceof AppSectionHelper.AppSection) {
                    AppSectionHelper.AppSection appSection = (AppSectionHelper.AppSection) zoomListItem;
                    // Scrolls the source page to the first app of the chosen section, so it
                    // assumes the section has at least one item.
                    editModeController.scrollToItem(appSection.items.get(0));
                }
                // Posting the close runs it after the current click handling has finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        closeZoomView(true);
                    }
                });
            }
        }
    }

    /**
     * Static so it can be called with any source page and launcher. Hiding removes the view found
     * by the shared tag from the drag layer. Showing is posted to the source view's queue, so the
     * apps container has been laid out before its size is read.
     */
    static void showZoomOverlay(final boolean show, final EditModeHost editModeController,
                                final boolean isEditMode, final Launcher launcher) {
        if ( ! show) {
            View findViewWithTag = launcher.getDragLayer().findViewWithTag(zoomOverlayTag);
            if (findViewWithTag != null) {
                launcher.getDragLayer().removeView(findViewWithTag);
            }
        } else {
            ((View)editModeController).post(new Runnable() {
                @Override
                public void run() {
                    View appsInnerContainer = launcher.getDragLayer().findViewById(R.id.apps_inner_container);

                    boolean isHorizontal = ((LinearLayout)appsInnerContainer.getParent()).getOrientation() == LinearLayout.HORIZONTAL;

                    Rect overlayRect = new Rect();

                    overlayRect.top = 0;
                    overlayRect.left = 0;
                    overlayRect.right = appsInnerContainer.getWidth();
                    overlayRect.bottom = appsInnerContainer.getHeight();

                    // The rectangle now holds the apps container's bounds in drag-layer
                    // coordinates.
                    launcher.getDragLayer().offsetDescendantRectToMyCoords(appsInnerContainer, overlayRect);

                    // The overlay covers the area before the apps container
                    if (isHorizontal) {
                        overlayRect.right = overlayRect.left;
                        overlayRect.left = 0;
                    } else {
                        overlayRect.bottom = overlayRect.top;
                        overlayRect.top = 0;
                    }

                    int[] gcolors = new int[]{
                            Color.argb(50, 0, 0, 0),
                            Color.argb(100, 0, 0, 0),
                            Color.argb(130, 0, 0, 0),
                            Color.argb(150, 0, 0, 0),
                            Color.argb(150, 0, 0, 0),
                    };

                    // The gradient starts at the palest color beside the apps container and
                    // darkens toward the outer screen edge.
                    GradientDrawable.Orientation gorientation = isHorizontal ?
                            GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.BOTTOM_TOP;

                    View overlay = new View(launcher);
                    overlay.setBackgroundDrawable(new GradientDrawable(gorientation, gcolors));
                    // Being clickable lets the overlay absorb touches on the area it covers, so
                    // they do not reach the views beneath.
                    overlay.setClickable(true);
                    overlay.setLongClickable(false);
                    overlay.setTag(zoomOverlayTag);

                    DragLayer.DragLayerParams rowParams = new DragLayer.DragLayerParams(overlayRect.width(), overlayRect.height());
                    rowParams.x = overlayRect.left;
                    rowParams.y = overlayRect.top;
                    // customPosition makes the drag layer place the overlay at the given x and y
                    // instead of laying it out normally.
                    rowParams.customPosition = true;

                    launcher.getDragLayer().addView(overlay, rowParams);
                }
            });
        }
    }
}
