/*
 * Drop target that takes an item off the home screen when a drag ends on it or the item is flung
 * at it. The drag callbacks drive a cross-fading TransitionDrawable that marks hover. onDrop
 * shrinks the drag view into this target's icon. onFlingToDelete instead runs a per-frame listener
 * that keeps moving the view along its fling velocity. Each animation ends in a runnable that ends
 * the bar's drag state and, except for flings from AppsCustomizePagedView, leaves spring-loaded
 * mode and calls removeDragItem, which picks the deletion path from the drag source and item type.
 */
package com.cysanix.launcher;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

public class RemoveDropTarget extends ButtonDropTarget {

    /**
     * Fixed at 1, equal to MODE_TIMED, so onFlingToDelete always builds the timed listener rather
     * than the curve listener.
     */
    private final int animationMode = 1;
    
    private static int dropAnimationDuration = 250;
    private static int flingAnimationDuration = 350;

    /**
     * Velocity lost per frame, scaled by screen density: at density 2 the fling velocity is
     * multiplied by 1 - 0.035 * 2 = 0.93 on every update.
     */
    private static float densityOffset = .035f;

    private static int MODE_CURVE = 0;
    private static int MODE_TIMED = 1;

    private TransitionDrawable transitionDrawable;

    public RemoveDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemoveDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Drawable d = LauncherApp.getInstance().getResourceManager().getHomeFilteredDrawable( R.drawable.ic_launcher_clear_normal_holo );
        hoverColor = getResources().getColor(R.color.delete_target_hover_tint);
        // Load all of the transitions we need
        transitionDrawable = (TransitionDrawable) getDrawable();
        transitionDrawable.setDrawableByLayerId(R.id.clear_normal, d);
        // Cross-fading lets the normal layer fade out while the hover layer fades in, instead of
        // drawing the second layer over the first.
        transitionDrawable.setCrossFadeEnabled(true);
    }
    
    /**
     * Predicates used by removeDragItem, which tests them in a fixed order and acts on the first
     * match.
     */
    private boolean isFromWorkspaceOrFolder(DragObject d) {
        return (d.dragSource instanceof Workspace || d.dragSource instanceof Folder);
    }

    private boolean isWidgetDrag(DragObject d) {
        // Matches ShortcutInfo items dragged from the workspace or a folder; removeDragItem
        // deletes these from the database only.
        return (isFromWorkspaceOrFolder(d) && d.dragInfo instanceof ShortcutInfo);
    }

    private boolean isAppWidgetDrag(DragObject d) {
        return (isFromWorkspaceOrFolder(d) && d.dragInfo instanceof AppWidgetItem);
    }

    private boolean isShortcutDrag(DragObject d) {
        // Matches FolderInfo items, but only when dragged from the workspace.
        return (d.dragSource instanceof Workspace && d.dragInfo instanceof FolderInfo);
    }
    
    private boolean isHomeWidgetDrag(DragObject d) {
        return (isFromWorkspaceOrFolder(d) && d.dragInfo instanceof HomeWidgetItem);
    }

    private void startTransition() {
    	transitionDrawable.startTransition(transitionDuration);
    }

    private void clearTransition() {
    	transitionDrawable.resetTransition();
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // Every drop is accepted. An item that matches none of the predicates is still animated
        // away, but removeDragItem changes nothing for it.
        return true;
    }

    @Override
    public void onDragStart(DropTarget source, Object info, int dragAction) {
    	// Each new drag starts from the normal layer, and the parent container is made visible.
    	transitionDrawable.resetTransition();
        ((ViewGroup) this.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        active = false;
    }

    @Override
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        startTransition();
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);
        // If the pointer leaves before a drop, the icon returns to its normal layer. If the exit
        // is part of a completed drop, the hover layer stays and the drag view is tinted with
        // hoverColor.
        if (!d.dragComplete) {
        	transitionDrawable.resetTransition();
        }
        if (!d.dragComplete) {
        	clearTransition();
        } else {
            d.dragView.setColor(hoverColor);
        }
    }

    private void animateDeleteDrop(DragObject d) {

        DragLayer dragLayer = launcher.getDragLayer();

        Rect from = new Rect();
        Rect to = new Rect();
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);
        dragLayer.getViewRectRelativeToSelf(this, to);

        // Scale that makes the drag view as wide as this target; for example, a 48 px target and a
        // 96 px drag view give 0.5.
        final float scale = ((float) to.width() / from.width());
        final int w = transitionDrawable.getIntrinsicWidth();
        final int h = transitionDrawable.getIntrinsicHeight();

        // Centers an icon-sized rect inside this view. The offset then moves it up and left by
        // half the size difference, so the drag view's center lands on the icon's center. For
        // example, a 96 px view and a 48 px icon shift it 24 px left.
        int xPos = to.left + (to.width() / 2) - (w / 2);
        int yPos = to.top + (to.height() / 2) - (h / 2);
        to.set(xPos, yPos, xPos + w, yPos + h);
        to.offset(-(d.dragView.getMeasuredWidth() - w) / 2,
                -(d.dragView.getMeasuredHeight() - h) / 2);

        final DragObject dragObject = d;
        // Runs only after the animation ends, so the item stays in the model while it is visibly
        // moving.
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                searchDropTargetBar.onDragEnd();
                launcher.exitSpringLoadedDragMode();
                removeDragItem(dragObject);
            }
        };

        // Moves the drag view from its rect to the icon rect over dropAnimationDuration ms with
        // decelerating interpolators; the view disappears when it finishes.
        dragLayer.animateView(d.dragView, from, to, scale, 1f, 1f, 0.1f, 0.1f,
                dropAnimationDuration, new DecelerateInterpolator(2), new DecelerateInterpolator(1.5f),
                onAnimationEndRunnable, DragLayer.ANIMATION_END_DISAPPEAR, null);
    }
    
    private void removeDragItem(DragObject d) {
        // Assumes dragInfo is an ItemInfo; any other type throws ClassCastException here.
        ItemInfo itemInfo = (ItemInfo) d.dragInfo;

        if(isWidgetDrag(d))
        {
            LauncherModel.deleteItemFromDatabase(launcher, itemInfo);
        }
        else if(isShortcutDrag(d))
        {
            // Takes the folder off the launcher first, then deletes the folder and its contents
            // from the database.
            launcher.removeFolder((FolderInfo) itemInfo);
            LauncherModel.deleteFolderContentsFromDatabase(launcher, (FolderInfo) itemInfo);
        }
        else if(isAppWidgetDrag(d))
        {   
            launcher.removeAppWidget((AppWidgetItem) itemInfo);       
            LauncherModel.deleteItemFromDatabase(launcher, itemInfo);
            final AppWidgetItem appWidgetItem = (AppWidgetItem) itemInfo;
            final AppWidgetHost2 appHost = launcher.getAppWidgetHost();
            if(appHost != null) {
            	// The widget id is released on a new thread so the UI thread does not wait on the
            	// host; nothing is released when there is no host.
            	new Thread("deleteAppWidgetId") {
                    @Override
                    public void run() {
                        appHost.deleteAppWidgetId(appWidgetItem.appWidgetId);
                    }
                }.start();
            }
        }
        else if(isHomeWidgetDrag(d))
        {	
            launcher.removeHomeWidget((HomeWidgetItem) itemInfo);	     
            LauncherModel.deleteItemFromDatabase(launcher, itemInfo);
        }
    }

    @Override
    public void onDrop(DragObject d) {
        // Removal happens only in the animation's end runnable, not here.
        animateDeleteDrop(d);
    }

    /**
     * Builds a per-frame listener that moves the view along a quadratic Bezier curve. It starts at
     * the view's current rect, passes a control point offset along the fling, and ends at the icon
     * rect from getIconRect.
     */
    private AnimatorUpdateListener createCurveUpdateListener(final DragLayer dragLayer,
            final DragObject d, final PointF vel, ViewConfiguration config) {

        Rect to = getIconRect(d.dragView.getMeasuredWidth(), d.dragView.getMeasuredHeight(),
                transitionDrawable.getIntrinsicWidth(), transitionDrawable.getIntrinsicHeight());
        Rect from = new Rect();
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);

        // Control point of the curve rises above the start in proportion to the fling speed
        int translateY = (int) (Math.min(1f, Math.abs(vel.length())
                / (config.getScaledMaximumFlingVelocity() / 2f)) * -from.top);
        // Dividing by the slope vel.y / vel.x puts the control point on the fling line. For
        // example, translateY -200 with vel (100, -400) gives a slope of -4 and translateX 50.
        int translateX = (int) (translateY / (vel.y / vel.x));
        final float y2 = translateY + from.top;
        final float x2 = from.left + translateX;
        final float x1 = from.left;
        final float y1 = from.top;
        final float x3 = to.left;
        final float y3 = to.top;

        // t^8 stays near 0 for most of the run (0.5 gives about 0.0039), so shrinking and fading
        // happen almost entirely at the end.
        final TimeInterpolator iX = new TimeInterpolator() {
            @Override
            public float getInterpolation(float x) {
                return x * x * x * x * x * x * x * x;
            }
        };

        return new AnimatorUpdateListener(){
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                DragView dv = (DragView) dragLayer.getAnimatedView();

                float t = (Float) animation.getAnimatedValue();
                float tx = iX.getInterpolation(t);
                float initialScale = dv.getInitialScale();
                float scale = dv.getScaleX();
                float xOffset = (1 - scale) * dv.getMeasuredWidth() / 2;
                float yOffset = (1 - scale) * dv.getMeasuredHeight() / 2;

                // Quadratic Bezier B(t) = (1-t)²P1 + 2(1-t)tP2 + t²P3, with the start and control
                // points corrected for the view's current scale.
                float xPos = (1 - t) * (1 - t) * (x1 - xOffset)
                        + (1 - t) * 2 * t * (x2 - xOffset) + t * t * x3;
                float yPos = t * t * y3 + ((y1 - yOffset) * ((1 - t) * (1 - t))
                        + (y2 - xOffset) * ((1 - t) * 2 * t));

                dv.setTranslationX(xPos);
                dv.setTranslationY(yPos);
                dv.setScaleX((1 - tx) * initialScale);
                dv.setScaleY((1 - tx) * initialScale);
                // Alpha goes linearly from 1 at tx = 0 to 0.5 at tx = 1.
                float alpha = (1 - .5f) * (1 - tx) + .5f;
                dv.setAlpha(alpha);
            };
        };
    }

    /**
     * Per-frame fling motion: moves the view by velocity times the time since the previous frame,
     * damps the velocity each frame and fades the view out.
     */
    private static class TimedFlingUpdateListener implements AnimatorUpdateListener {
        private final TimeInterpolator decelerator = new DecelerateInterpolator(0.75f);
        private DragLayer dragLayer;
        private PointF vel;
        private Rect to;
        /**
         * Timestamp of the previous frame; it is replaced on every update, so dt is always the
         * time between frames.
         */
        private long t0;
        private boolean started;
        private float shrinkFactor;

        public TimedFlingUpdateListener(DragLayer dl, PointF vel, Rect to, long t0,
                float offset) {
            this.dragLayer = dl;
            this.vel = vel;
            this.to = to;
            this.t0 = t0;
            DisplayMetrics metrics = dl.getResources().getDisplayMetrics();
            float density = metrics.density;
            // Per-frame velocity multiplier, 1 - offset * density.
            this.shrinkFactor = 1f - offset * density;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final DragView v = (DragView) dragLayer.getAnimatedView();
            float f = (Float) animation.getAnimatedValue();

            long t1 = AnimationUtils.currentAnimationTimeMillis();
            long dt = t1 - t0;
            t0 = t1;

            // On the first frame only, the start rect is shifted for the view's current scale.
            // With scale 0.8 and width 100, left moves by (0.8 - 1) * 100 / 2 = -10.
            if (!started) {
                started = true;
                float xd = (v.getScaleX() - 1f) * v.getMeasuredWidth() / 2f;
                float yd = (v.getScaleX() - 1f) * v.getMeasuredHeight() / 2f;
                to.left += xd;
                to.top += yd;
            }

            // Velocity is in px/s and dt in ms; 2000 px/s over 16 ms adds 32 px. The compound
            // assignment truncates to the Rect's int fields.
            to.left += (vel.x * dt / 1000f);
            to.top += (vel.y * dt / 1000f);

            v.setTranslationX(to.left);
            v.setTranslationY(to.top);
            // Fades on the animated fraction, not on elapsed time, so the view is fully
            // transparent when the animator finishes.
            float interpF = decelerator.getInterpolation(f);
            v.setAlpha(1f - interpF);

            vel.x *= shrinkFactor;
            vel.y *= shrinkFactor;
        }
    };

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vel) {
        // Don't highlight the icon as it's animating
        final boolean isAllAppsWidgetDrag = (d.dragSource instanceof AppsCustomizePagedView);
        d.dragView.setColor(0);
        // Makes the current scale the initial scale, which the curve listener reads on every
        // frame.
        d.dragView.updateInitialScaleToCurrentScale();
        if (isAllAppsWidgetDrag) {
            clearTransition();
        }

        ViewConfiguration config = ViewConfiguration.get(launcher);
        DragLayer dragLayer = launcher.getDragLayer();

        final int duration = flingAnimationDuration;
        final long startTime = AnimationUtils.currentAnimationTimeMillis();

        // Skips ahead for time already spent before the animation starts. The first call passes t
        // through. The second call sets offset to the elapsed time since startTime as a fraction
        // of duration, capped at 0.5. For example, 70 ms of 350 gives 0.2, so t = 0.5 returns 0.7
        // and any t of 0.8 or more returns 1.
        TimeInterpolator predelay = new TimeInterpolator() {
            private int count = -1;
            private float offset = 0;

            @Override
            public float getInterpolation(float t) {
                if (count < 0) count++;
                else if (count == 0) {
                    offset = Math.min(0.5f, (float) (AnimationUtils.currentAnimationTimeMillis() - startTime) / duration);
                    count++;
                }
                return Math.min(1f, offset + t);
            }};


        AnimatorUpdateListener updateCb = null;
        if (animationMode == MODE_CURVE) {
            updateCb = createCurveUpdateListener(dragLayer, d, vel, config);
        } else if (animationMode == MODE_TIMED) {
            updateCb = createTimedUpdateListener(dragLayer, d, vel, startTime, duration, config);
        }

        final DragObject dragObject = d;
        // onDeferredEndFling runs last in every case, after any removal, to finish the drag
        // controller's deferred fling.
        Runnable onAnimationEndRunnable = new Runnable() {
            @Override
            public void run() {
                searchDropTargetBar.onDragEnd();
                if (!isAllAppsWidgetDrag) {
                    launcher.exitSpringLoadedDragMode();
                    removeDragItem(dragObject);
                }
                launcher.getDragController().onDeferredEndFling(dragObject);
            }
        };

        dragLayer.animateView(d.dragView, updateCb, duration, predelay, onAnimationEndRunnable,
                DragLayer.ANIMATION_END_DISAPPEAR, null);
    }

    private AnimatorUpdateListener createTimedUpdateListener(DragLayer dragLayer, DragObject d,
            PointF vel, long t0, int duration, ViewConfiguration config) {
        Rect from = new Rect();
        // The start rect is in drag-layer coordinates; the listener mutates it on every frame.
        dragLayer.getViewRectRelativeToSelf(d.dragView, from);

        return new TimedFlingUpdateListener(dragLayer, vel, from, t0, densityOffset);
    }
    
}
