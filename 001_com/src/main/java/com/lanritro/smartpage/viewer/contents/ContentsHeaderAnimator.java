/*
 * Runs the expand and collapse animations of a header made of card views above a list, using
 * Android property and value animators grouped in AnimatorSets. expandHeader and shrinkHeader
 * check a shared AnimationActivityTracker and the extended flag of the registry's extend view
 * card, then call playContextCardsAnimation. That method staggers height, slide and fade changes
 * across the context cards, hides and reshows the arrow icon, and sets the drawable and the flag
 * from arrow or follow-up end listeners. playHeaderCardsAnimation animates the top, bottom and
 * expander views and the list's children, partly through direct View.layout calls. Each run adds
 * tracker entries that its end listeners remove, and while any remain expandHeader and
 * shrinkHeader return at once. After a collapse, a lazily created HeaderExpanderAnimator restarts
 * the arrow's auto-down animation; once that animator exists, an expand hands its set to its stop
 * call.
 */
package com.lanritro.smartpage.viewer.contents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.animation.HeaderExpanderAnimator;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.contents.card.CardBox;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.contents.card.header.ExtendViewCard;
import com.lanritro.smartpage.viewer.contents.card.header.ScheduleCard;
import com.lanritro.smartpage.viewer.contents.cards.SmartPageCardManager;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.widget.AnimationActivityTracker;
import com.lanritro.smartpage.viewer.widget.AnimatorEndListener;

import java.util.ArrayList;

public class ContentsHeaderAnimator {
    /**
     * Shared by both play methods: they add entries and their end listeners remove them.
     * expandHeader and shrinkHeader read it, and getAnimationActive returns this same instance.
     */
    private AnimationActivityTracker animationActive = new AnimationActivityTracker();
    /**
     * Signed pixel change of the bottom header area for the latest playHeaderCardsAnimation run,
     * positive on expand and negative on collapse. The update listener divides by it, and the
     * collapse end listener restores the area's height from its negation.
     */
    private int headerHeightChange;
    private Context context;
    /**
     * Built on first use and reused afterwards, so the view it was given first stays fixed.
     * playArrowAutoDownAnimatnion builds it on the extend card's icon view; the other methods
     * build it on headerExpanderIcon.
     */
    private HeaderExpanderAnimator arrowAnimator;
    /**
     * Replaced by a new set on every playHeaderCardsAnimation run.
     */
    private AnimatorSet headerAnimatorSet;
    private SmartPageContents.ContentViews headerViews;
    private SmartPageCardManager cardRegistry;

    /**
     * Only stores the references; views and cards are read later, so the registry must hold an
     * extend view card before isHeaderExpanded or the expand and shrink calls run.
     */
    public ContentsHeaderAnimator(Context context, SmartPageContents.ContentViews headerViews, SmartPageCardManager cardRegistry) {
        this.context = context;
        this.headerViews = headerViews;
        this.cardRegistry = cardRegistry;
    }

    /**
     * Ignored while any tracked animation runs or when the extend card already reports expanded.
     * The two log events go out even if playContextCardsAnimation returns early on a failed card
     * check.
     */
    public void expandHeader() {
        if (animationActive.isAnimationActivating()) {
            return;
        }
        if (!isHeaderExpanded()) {
            playContextCardsAnimation(true);
            LauncherBridge.getInstance().sendLogEvent("ShowMore_Tap");
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        }
    }

    /**
     * Mirror of expandHeader: runs only when the extend card reports expanded, then plays the
     * collapse and logs the close tap.
     */
    public void shrinkHeader() {
        if (animationActive.isAnimationActivating()) {
            return;
        }
        if (isHeaderExpanded()) {
            playContextCardsAnimation(false);
            LauncherBridge.getInstance().sendLogEvent("CloseMore_Tap");
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        }
    }

    /**
     * The flag changes only through changeContextExpanderIcon, which runs from end listeners, so
     * it keeps the old state while an animation plays; the tracker check in expandHeader and
     * shrinkHeader covers that window.
     */
    public boolean isHeaderExpanded() {
        return ((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIsContextExtended();
    }

    /**
     * True when the header view's top edge is at 0 in its parent.
     */
    public boolean isListViewScrollToTop() {
        View child = headerViews.headerView;
        return (child.getTop() == 0);
    }

    /**
     * Sums the visible header parts and takes off dp10 in pixels while the expander strip shows.
     * For example, parts of 120, 300 and 40 with dp10 as 30 px give 460 - 30 = 430. When the
     * background has no params, a match-parent object is used.
     */
    public void adjustHeaderBackgroundViewHeight() {
        LayoutParams lp = headerViews.headerBackgroundView.getLayoutParams();
        if (lp == null) lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.height = getHeaderHeight();
        if (headerViews.headerExpanderView.getVisibility() == View.VISIBLE)
            lp.height -= Utils.getPxFromDp(context, R.dimen.dp10);
        headerViews.headerBackgroundView.setLayoutParams(lp);

    }


    /**
     * Visibility is set before resizing because getHeaderHeight counts only VISIBLE parts. The
     * height is computed before changeHeaderExpanderIcon(false) may hide the expander, so the dp10
     * deduction still applies here.
     */
    public void shrinkHeaderImmediately() {
        headerViews.headerBottomContentsView.setVisibility(View.GONE);
        adjustHeaderBackgroundViewHeight();
        changeHeaderExpanderIcon(false);
    }

    /**
     * The bottom area is shown first so its height is counted. The icon gets the close drawable,
     * and the expander's visibility is left as it is.
     */
    public void expandHeaderImmediately() {
        headerViews.headerBottomContentsView.setVisibility(View.VISIBLE);
        adjustHeaderBackgroundViewHeight();
        changeHeaderExpanderIcon(true);
    }


    /**
     * Moves only the bottom edge through View.layout, bypassing layout params. The parent's next
     * layout pass can reset it, so the header area and background params are also updated each
     * frame.
     */
    private void setViewBottom(View targetView, int bottom) {
        int left = targetView.getLeft(), top = targetView.getTop(), right = targetView.getRight();
        targetView.layout(left, top, right, bottom);
    }

    /**
     * Places the top at the given value and keeps the current height: height 40 and top 100 give
     * bottom 140.
     */
    private void setViewTop(View targetView, int top) {
        int left = targetView.getLeft(), right = targetView.getRight(), bottom = targetView.getHeight() + top;
        targetView.layout(left, top, right, bottom);
    }

    /**
     * Null or non-VISIBLE parts add nothing; each visible part adds the height ViewUtils reports
     * for it.
     */
    private int getHeaderHeight() {
        int height = 0;
        View[] headerChildViews = {headerViews.headerTopContentsView, headerViews.headerBottomContentsView, headerViews.headerExpanderView};
        for (View child:headerChildViews) {
            if (child != null && child.getVisibility() == View.VISIBLE) height += ViewUtils.getViewChangedHeight(child);
        }
        return height;
    }

    /**
     * A collapsed state may also hide the expander strip. The drawable is bt_close when expanded
     * and bt_open otherwise.
     */
    public void changeHeaderExpanderIcon(boolean isExpanded) {
        if (!isExpanded) hideHeaderExpanderView(true);
        headerViews.headerExpanderIcon.setBackgroundResource((isExpanded) ? R.drawable.bt_close : R.drawable.bt_open);
    }

    /**
     * Only ever hides the strip. With isCollapsed false, or when the bottom area still has
     * children, visibility is left unchanged, and nothing here shows the strip again.
     */
    public void hideHeaderExpanderView(boolean isCollapsed) {
        if (isCollapsed) {
            if (headerViews.headerBottomContentsView == null || (headerViews.headerBottomContentsView != null && (headerViews.headerBottomContentsView.getChildCount() == 0))) {
                headerViews.headerExpanderView.setVisibility(View.GONE);
            }
        }
    }

    public void changeTopHeaderCards(boolean isExpanded) {
    }

    public void changeBottomHeaderCards(boolean isExpanded) {
    }


    /**
     * Builds one set in which the header parts and list children shift by the bottom area's
     * measured height. Meanwhile the bottom children fade and slide one after another, and the
     * arrow hides, swaps drawable and reappears. A collapse uses half the step length of an
     * expand.
     */
    public void playHeaderCardsAnimation(final boolean expand) {
        animationActive.add();
        // Slide distance in pixels for the top card, the bottom children and, on expand, the
        // arrow.
        int collapseDelta = Utils.getPxFromDp(context, R.dimen.dp10);

        // One step is 200 ms on expand and 100 ms on collapse.
        int baseDelay = 200 / ((expand) ? 1 : 2);
        int baseDuration = 200 / ((expand) ? 1 : 2);
        final int TopStartDelay = baseDelay;
        final int TopDuration = baseDuration;
        headerAnimatorSet = new AnimatorSet();
        int interval = 1;
        final LayoutParams startTopAreaParams = headerViews.headerTopContentsView.getLayoutParams();
        final LayoutParams startHeaderAreaParams = headerViews.headerBottomContentsView.getLayoutParams();
        final LayoutParams backgroundAreaParams = headerViews.headerBackgroundView.getLayoutParams();
        // Precondition: the top contents' first child is a ViewGroup holding
        // sub_header_background, otherwise the cast or the setVisibility call throws.
        ViewGroup v = (ViewGroup) headerViews.headerTopContentsView.getChildAt(0);

        View ScheduleSubContextImageView = null;
        v.findViewById(R.id.sub_header_background).setVisibility(View.VISIBLE);
        ScheduleSubContextImageView = v.findViewById(R.id.sub_header_background);
        ObjectAnimator scheduleAnimTrans = null;
        ObjectAnimator scheduleAnimAlpha = null;
        // On expand, the top card slides down after one step while its tint fades in from 50 ms.
        // On collapse both wait one step per bottom child, e.g. 3 children give 300 ms, so they
        // finish after the children fade out.
        if (expand) {
            scheduleAnimTrans = ObjectAnimator.ofFloat(v, "translationY", collapseDelta);
            scheduleAnimTrans.setStartDelay( baseDelay );
            scheduleAnimTrans.setDuration(baseDuration);
            scheduleAnimAlpha = ObjectAnimator.ofFloat(ScheduleSubContextImageView, "alpha", 0f, 0.1f);
            scheduleAnimAlpha.setStartDelay(50 );
            scheduleAnimAlpha.setDuration(baseDuration);
        } else {
            scheduleAnimTrans = ObjectAnimator.ofFloat(v, "translationY", 0f);
            scheduleAnimTrans.setStartDelay( TopStartDelay * headerViews.headerBottomContentsView.getChildCount() );
            scheduleAnimTrans.setDuration(200);
            scheduleAnimAlpha = ObjectAnimator.ofFloat(ScheduleSubContextImageView, "alpha", 0.1f, 0f);
            scheduleAnimAlpha.setStartDelay( TopStartDelay * headerViews.headerBottomContentsView.getChildCount() );
            scheduleAnimAlpha.setDuration(200);
        }

        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        if (expand) {
            animatorList.add(scheduleAnimTrans);
            animatorList.add(scheduleAnimAlpha);
        }
        {
            // Made VISIBLE before measuring, even on collapse, so ViewUtils can report a height;
            // the end listener sets the final visibility.
            headerViews.headerBottomContentsView.setVisibility(View.VISIBLE);
            int headerExpandHeight = ViewUtils.getViewChangedHeight(headerViews.headerBottomContentsView);
            headerExpandHeight = (expand) ? headerExpandHeight : -headerExpandHeight;
            // On expand the area starts at height 0 and each frame adds the animated value to it.
            if (expand) startHeaderAreaParams.height = 0;
            headerHeightChange = headerExpandHeight;

            // The listener's fields are captured when it is created, before the set starts. Each
            // frame therefore adds the animated offset to the original geometry instead of adding
            // it again and again.
            ValueAnimator headerExpandAnim = ValueAnimator.ofInt(0, headerExpandHeight);
            headerExpandAnim.addUpdateListener(new AnimatorUpdateListener() {
                private int startTop = headerViews.headerView.getTop();
                private int startBottom = headerViews.headerView.getBottom();

                private int startHeight = headerViews.headerExpanderView.getTop();
                private int startHeight2 = headerViews.headerExpanderView.getHeight();
                private float startHeight1 = startTopAreaParams.height;
                private float startHeight3 = startHeaderAreaParams.height;
                private float startHeight4 = backgroundAreaParams.height;
                private int endBottom = headerViews.headerBottomContentsView.getBottom();
                private Integer changeValue;
                private int top, top1;

                @Override
                public void onAnimationUpdate(ValueAnimator arg0) {
                    changeValue = (Integer) arg0.getAnimatedValue();
                    // top is the new bottom edge of headerView; top1 is the new top of the
                    // expander, which keeps its height through setViewTop.
                    top = startBottom + changeValue.intValue();
                    top1 = startHeight + changeValue.intValue();
                    setViewBottom(headerViews.headerView, top);
                    startHeaderAreaParams.height = (int) startHeight3 + changeValue.intValue();
                    headerViews.headerBottomContentsView.setLayoutParams(startHeaderAreaParams);
                    backgroundAreaParams.height = (int) startHeight4 + changeValue.intValue();
                    headerViews.headerBackgroundView.setLayoutParams(backgroundAreaParams);
                    setViewTop(headerViews.headerExpanderView, top1);
                    // changeValue and headerHeightChange share a sign, so their ratio runs from 0
                    // to 1 in both directions and the top contents' bottom moves by up to
                    // collapseDelta. Example: a change of 150 out of 300 with collapseDelta 30
                    // gives +15.
                    setViewBottom(headerViews.headerTopContentsView, (int) (startHeight1 + collapseDelta * ((float) changeValue / headerHeightChange)));

                }
            });

            // One step per bottom child plus one step: with 3 children, an expand takes 200*3+200
            // = 800 ms and a collapse 100*3+100 = 400 ms. The list child animators use the same
            // length so they move in step with the header.
            headerExpandAnim.setDuration(baseDelay * headerViews.headerBottomContentsView.getChildCount() + TopDuration);
            animatorList.add(headerExpandAnim);


            int listViewChildCount = headerViews.listView.getChildCount();
            // Child 0 is skipped. Every other attached list child has its top shifted by the same
            // total offset and keeps its height.
            for (int i = 0; i < listViewChildCount; i++) {
                if (i <= 0) continue;
                final View childView = headerViews.listView.getChildAt(i);
                ValueAnimator headerExpandAnim2 = ValueAnimator.ofInt(0, headerExpandHeight);
                headerExpandAnim2.addUpdateListener(new AnimatorUpdateListener() {
                    private int startTop = childView.getTop();
                    private int top;

                    @Override
                    public void onAnimationUpdate(ValueAnimator arg0) {
                        top = startTop + ((Integer) arg0.getAnimatedValue()).intValue();
                        setViewTop(childView, top);
                    }
                });
                headerExpandAnim2.setDuration(baseDelay * headerViews.headerBottomContentsView.getChildCount() + TopDuration);
                animatorList.add(headerExpandAnim2);
            }

            if (expand) {
                ObjectAnimator arrowAnimationUP = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "translationY", collapseDelta);
                ObjectAnimator arrowHideUP = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "alpha", 1f, 0f);
                ObjectAnimator arrowAnimationDOWN = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "translationY", 0f);
                ObjectAnimator arrowShowDOWN = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "alpha", 0f, 1f);

                // Child k fades in and slides up by collapseDelta after (k+1) steps, each lasting
                // one step: with 3 children they start at 200, 400 and 600 ms.
                for (int k = 0; k < headerViews.headerBottomContentsView.getChildCount(); k++) {
                    ViewGroup subViewChild = (ViewGroup) headerViews.headerBottomContentsView.getChildAt(k);
                    ObjectAnimator animTrans = ObjectAnimator.ofFloat(subViewChild, "translationY", -collapseDelta);
                    ObjectAnimator animAlpha = ObjectAnimator.ofFloat(subViewChild, "alpha", 0f, 1f);
                    {
                        View SubContextImageView = null;
                        subViewChild.findViewById(R.id.sub_header_background).setVisibility(View.VISIBLE);
                        SubContextImageView = subViewChild.findViewById(R.id.sub_header_background);
                        ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(SubContextImageView, "alpha", 0f, 0.1f);
                        animAlpha2.setStartDelay((k + interval) * baseDelay);
                        animAlpha2.setDuration(baseDelay);
                        animatorList.add(animAlpha2);
                    }
                    animTrans.setStartDelay((k + interval) * baseDelay);
                    animTrans.setDuration(baseDelay);
                    animAlpha.setStartDelay((k + interval) * baseDelay);
                    animAlpha.setDuration(baseDelay);
                    animatorList.add(animTrans);
                    animatorList.add(animAlpha);

                    // The arrow animators are added only at the last child, so with no bottom
                    // children the arrow is not animated here. Delays use 0.7 of a step: with 3
                    // children, k=2 hides the arrow at 140*4 = 560 ms and shows it again at
                    // 140*3+400 = 820 ms.
                    if (k == headerViews.headerBottomContentsView.getChildCount() - 1) {
                        arrowAnimationUP.setStartDelay((int) (baseDelay * 0.7) * (k + 2));
                        arrowAnimationUP.setDuration(baseDelay);
                        arrowHideUP.setStartDelay((int) (baseDelay * 0.7) * (k + 2));
                        arrowHideUP.setDuration(baseDelay);
                        arrowAnimationUP.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The drawable swap happens while the icon is hidden, between the
                                // hide and the reappearance.
                                changeHeaderExpanderIcon(true);
                            }
                        });
                        arrowAnimationDOWN.setStartDelay((int) (baseDelay * 0.7) * ((k + 1)) + TopDuration * 2);
                        arrowAnimationDOWN.setDuration(baseDelay);
                        arrowShowDOWN.setStartDelay((int) (baseDelay * 0.7) * ((k + 1)) + TopDuration * 2);
                        arrowShowDOWN.setDuration(baseDelay);
                        animatorList.add(arrowAnimationUP);
                        animatorList.add(arrowHideUP);
                        animatorList.add(arrowAnimationDOWN);
                        animatorList.add(arrowShowDOWN);
                    }
                }
            } else {
                // On collapse the arrow first lifts by dp6 in pixels instead of dropping by
                // collapseDelta.
                ObjectAnimator arrowAnimationUP = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "translationY",
                        -Utils.getPxFromDp(context, R.dimen.dp6));
                ObjectAnimator arrowHideUP = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "alpha", 1f, 0f);
                ObjectAnimator arrowAnimationDOWN = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "translationY", 0f);
                ObjectAnimator arrowShowDOWN = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "alpha", 0f, 1f);

                // Children are walked from last to first, so the last starts at 0 ms: with 3
                // children the delays are 0, 100 and 200 ms.
                for (int k = headerViews.headerBottomContentsView.getChildCount(); k > 0; k--) {
                    ViewGroup subViewChild = (ViewGroup) headerViews.headerBottomContentsView.getChildAt(k - 1);
                    ObjectAnimator animTrans = ObjectAnimator.ofFloat(subViewChild, "translationY", 0f);
                    ObjectAnimator animAlpha = ObjectAnimator.ofFloat(subViewChild, "alpha", 1f, 0f);
                    {
                        View SubContextImageView = null;
                        subViewChild.findViewById(R.id.sub_header_background).setVisibility(View.VISIBLE);
                        SubContextImageView = subViewChild.findViewById(R.id.sub_header_background);
                        ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(SubContextImageView, "alpha", 0.1f, 0f);
                        animAlpha2.setStartDelay(baseDelay * (headerViews.headerBottomContentsView.getChildCount() - k) );
                        animAlpha2.setDuration(baseDelay);
                        animatorList.add(animAlpha2);
                    }
                    animTrans.setStartDelay(baseDelay * (headerViews.headerBottomContentsView.getChildCount() - k) );
                    animTrans.setDuration(baseDelay);
                    animAlpha.setStartDelay(baseDelay * (headerViews.headerBottomContentsView.getChildCount() - k) );
                    animAlpha.setDuration(baseDelay);
                    animatorList.add(animTrans);
                    animatorList.add(animAlpha);

                    // k == 1 is the first child, handled last. With 3 children the arrow hides at
                    // 90*4 = 360 ms, gets bt_open at the end of that animator, and returns at 560
                    // ms.
                    if (k == 1) {
                        arrowAnimationUP.setStartDelay((int) (baseDelay * 0.9) * ((headerViews.headerBottomContentsView.getChildCount() - k) + 2));
                        arrowAnimationUP.setDuration(200);
                        arrowHideUP.setStartDelay((int) (baseDelay * 0.9) * ((headerViews.headerBottomContentsView.getChildCount() - k) + 2));
                        arrowHideUP.setDuration(200);
                        arrowAnimationUP.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                changeHeaderExpanderIcon(false);
                            }
                        });
                        arrowAnimationDOWN.setStartDelay((int) (baseDelay * 0.9) * ((headerViews.headerBottomContentsView.getChildCount() - k) + 2) + 200);
                        arrowAnimationDOWN.setDuration(200);
                        arrowShowDOWN.setStartDelay((int) (baseDelay * 0.9) * ((headerViews.headerBottomContentsView.getChildCount() - k) + 2) + 200);
                        arrowShowDOWN.setDuration(200);
                        animatorList.add(arrowAnimationUP);
                        animatorList.add(arrowHideUP);
                        animatorList.add(arrowAnimationDOWN);
                        animatorList.add(arrowShowDOWN);
                    }
                }
            }
        }
        // playTogether starts every animator at once, so the later position of the top card's
        // collapse animators does not change timing; their own delays do.
        if (!expand) {
            animatorList.add(scheduleAnimTrans);
            animatorList.add(scheduleAnimAlpha);
        }
        headerAnimatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                super.onAnimationStart(arg0);
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Final state: the bottom area stays visible after an expand and is GONE after a
                // collapse.
                headerViews.headerBottomContentsView.setVisibility((expand) ? View.VISIBLE : View.GONE);
                if (expand) {
                    animationActive.remove();
                } else {
                    // headerHeightChange is negative here, so its negation puts the measured
                    // height back on the hidden area's params, e.g. -300 becomes 300.
                    startHeaderAreaParams.height = -headerHeightChange;
                    headerViews.headerBottomContentsView.setLayoutParams(startHeaderAreaParams);
                    animationActive.remove();
                    if (arrowAnimator == null) {
                        arrowAnimator = new HeaderExpanderAnimator(context, headerViews.headerExpanderIcon, Utils.getPxFromDp(context, R.dimen.dp6));
                    }
                    arrowAnimator.animationAutoDownStart();
                }
            }
        });
        if (expand) {
            // A zero-length alpha animator that serves only as a 600 ms timer holding its own
            // tracker entry; its end listener calls remove() on the tracker.
            animationActive.add();
            final ObjectAnimator arrowAnimatorWithEndListener = ObjectAnimator.ofFloat(headerViews.headerExpanderIcon, "alpha", 1f, 1f);
            arrowAnimatorWithEndListener.setStartDelay(600);
            arrowAnimatorWithEndListener.setDuration(0);
            arrowAnimatorWithEndListener.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animationActive.remove();
                }
            });
            animatorList.add(arrowAnimatorWithEndListener);
        } else {
            // The target is the negated bottom area height, over one step per child: 3 children
            // take 300 ms.
            ObjectAnimator listScrollTop = ObjectAnimator.ofInt(headerViews.listView, "scrollY", -headerViews.headerBottomContentsView.getHeight()).setDuration((headerViews.headerBottomContentsView.getChildCount()) * baseDuration);
            listScrollTop.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame passes the animated value to smoothScrollBy with no duration,
                    // then starts a zero-length animator setting scrollY back to 0.
                    headerViews.listView.smoothScrollBy((Integer) animation.getAnimatedValue(), 0);
                    ObjectAnimator.ofInt(headerViews.listView, "scrollY", 0).setDuration(0).start();
                }
            });
            animatorList.add(listScrollTop);
        }
        headerAnimatorSet.playTogether(animatorList);

        if (expand && arrowAnimator != null) {
            // On expand, once the arrow animator exists, the set is passed to its stop call
            // instead of being started here.
            stopArrowAutoDownAnimatnion(headerAnimatorSet);

        } else {
            // Reached on collapse, and on expand while no arrow animator has been created yet.
            headerAnimatorSet.start();
        }
    }


    /**
     * Builds the arrow animator on the extend card's icon view only if none exists; one built
     * earlier by another method keeps headerExpanderIcon.
     */
    public void playArrowAutoDownAnimatnion() {

        if (arrowAnimator == null) {
            arrowAnimator = new HeaderExpanderAnimator(context,
                    ((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(),
                    Utils.getPxFromDp(context, R.dimen.dp6));
        }
        arrowAnimator.animationAutoDownStart();
    }

    /**
     * Does nothing before an arrow animator exists.
     */
    public void stopArrowAutoDownAnimatnion(AnimatorSet set) {
        if (arrowAnimator != null) {
            arrowAnimator.animationAutoDownStop(set);
        }
    }

    /**
     * Same steps as the collapse end listeners: creates the arrow animator on headerExpanderIcon
     * when missing, then starts its auto-down animation.
     */
    public void stopArrowDownUPAnimatnion() {
        if (arrowAnimator == null) {
            arrowAnimator = new HeaderExpanderAnimator(context, headerViews.headerExpanderIcon, Utils.getPxFromDp(context, R.dimen.dp6));
        }
        arrowAnimator.animationAutoDownStart();
    }

    public AnimationActivityTracker getAnimationActive() {
        return animationActive;
    }

    public void adjustHeaderListBackgroundViewHeight(ArrayList<CardBox> cardBoxList) {


    }

    /**
     * The only method here that sets the flag isHeaderExpanded reads; it also sets the icon to
     * bt_close when expanded and bt_open otherwise.
     */
    public void changeContextExpanderIcon(boolean isExpanded) {
        ((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).setIsContextExtended(isExpanded);
        ((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView().setBackgroundResource((isExpanded) ? R.drawable.bt_close : R.drawable.bt_open);
    }

    /**
     * The first context card nudges and tints, and cards 1 to mContextCount-2 grow or shrink in
     * height while sliding and fading in staggered order. On expand, at most four cards run in the
     * first set and the rest run in a follow-up set started from its end listener.
     */
    public void playContextCardsAnimation(final boolean expand) {
        // The add() made once every card check has passed is paired with a remove() in an end
        // listener below. While the tracker
        // reports active, expandHeader and shrinkHeader return without doing anything.

        int collapseDelta = Utils.getPxFromDp(context, R.dimen.dp10);
        // Each stagger step is shortened by 20 ms, giving 180 ms steps on expand and 80 ms on
        // collapse.
        int baseDelay = 200 / ((expand) ? 1 : 2);
        int baseDuration = 200 / ((expand) ? 1 : 2);
        ObjectAnimator animTrans = null;
        ObjectAnimator animAlpha = null;
        ValueAnimator contextHeightAnim = null;
        int endIndex = 0;
        // endIndex is the smaller of mContextCount-1 and 5: 4 entries give 3, and 9 give 5.
        if (cardRegistry.mContextCount - 1 <= 5) endIndex = cardRegistry.mContextCount - 1;
        else endIndex = 5;
        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        // On expand, the first card slides down and its tint fades in over 200 ms, while its
        // height grows by dp10 at once because the duration is 0.
        if (expand) {
            animTrans = ObjectAnimator.ofFloat(cardRegistry.getContextCardList().get(0).getCard(0).getView(), "translationY", collapseDelta);
            animTrans.setDuration(200);
            animAlpha = ObjectAnimator.ofFloat(((HeaderCard) cardRegistry.getContextCardList().get(0).getCard(0)).getSubContextBackgroundView(), "alpha", 0f, 0.1f);
            animAlpha.setDuration(200);
            contextHeightAnim = ValueAnimator.ofInt(0, Utils.getPxFromDp(context, R.dimen.dp10));
            // Every early return in this method comes before the tracker add, so nothing plays and
            // no tracker entry is left behind.
            if (!(cardRegistry.getContextCardList().get(0).getCard(0) instanceof HeaderCard))
                return;
            ((HeaderCard) cardRegistry.getContextCardList().get(0).getCard(0)).getSubContextBackgroundView().setVisibility(View.VISIBLE);
            if (!(cardRegistry.getContextCardList().get(0).getCard(0).getView() instanceof RelativeLayout))
                return;
            final RelativeLayout v = (RelativeLayout) cardRegistry.getContextCardList().get(0).getCard(0).getView();
            if (!(cardRegistry.getContextCardList().get(0).getCard(0).getView().getLayoutParams() instanceof LinearLayout.LayoutParams))
                return;
            final LinearLayout.LayoutParams cardLayoutParams = (LinearLayout.LayoutParams) cardRegistry.getContextCardList().get(0).getCard(0).getView().getLayoutParams();
            contextHeightAnim.addUpdateListener(new AnimatorUpdateListener() {
                // byHeight is read when the listener is created, so each frame sets the height to
                // the original height plus the animated value.
                int byHeight = cardLayoutParams.height;

                @Override
                public void onAnimationUpdate(ValueAnimator arg0) {
                    int i = (Integer) arg0.getAnimatedValue();
                    cardLayoutParams.height = byHeight + i;
                    v.setLayoutParams(cardLayoutParams);
                }
            });
            contextHeightAnim.setDuration(0);
            animatorList.add(contextHeightAnim);
            animatorList.add(animTrans);
            animatorList.add(animAlpha);
        } else {
            // On collapse the first card waits for the others: with 4 entries it waits 3*100-3*20
            // = 240 ms. Its dp10 loss runs over 100 ms from 2*100-2*20 = 160 ms. These three
            // animators join the list near the end of the method.
            animTrans = ObjectAnimator.ofFloat(cardRegistry.getContextCardList().get(0).getCard(0).getView(), "translationY", 0f);
            animTrans.setStartDelay((cardRegistry.mContextCount - 1) * baseDelay - (cardRegistry.mContextCount - 1) * 20);
            animTrans.setDuration(200);
            animAlpha = ObjectAnimator.ofFloat(((HeaderCard) cardRegistry.getContextCardList().get(0).getCard(0)).getSubContextBackgroundView(), "alpha", 0.1f, 0f);
            animAlpha.setStartDelay((cardRegistry.mContextCount - 1) * baseDelay - (cardRegistry.mContextCount - 1) * 20);
            animAlpha.setDuration(200);

            contextHeightAnim = ValueAnimator.ofInt(0, -Utils.getPxFromDp(context, R.dimen.dp10));

            if (!(cardRegistry.getContextCardList().get(0).getCard(0).getView() instanceof RelativeLayout))
                return;
            final RelativeLayout v = (RelativeLayout) cardRegistry.getContextCardList().get(0).getCard(0).getView();
            if (!(cardRegistry.getContextCardList().get(0).getCard(0).getView().getLayoutParams() instanceof LinearLayout.LayoutParams))
                return;
            final LinearLayout.LayoutParams cardLayoutParams = (LinearLayout.LayoutParams) cardRegistry.getContextCardList().get(0).getCard(0).getView().getLayoutParams();
            contextHeightAnim.addUpdateListener(new AnimatorUpdateListener() {
                int byHeight = cardLayoutParams.height;

                @Override
                public void onAnimationUpdate(ValueAnimator arg0) {
                    int i = (Integer) arg0.getAnimatedValue();
                    cardLayoutParams.height = byHeight + i;
                    v.setLayoutParams(cardLayoutParams);
                }
            });
            contextHeightAnim.setDuration(baseDelay);
            contextHeightAnim.setStartDelay((cardRegistry.mContextCount - 2) * baseDelay - (cardRegistry.mContextCount - 2) * 20);
        }

        if (expand) {
            ObjectAnimator arrowAnimationUP = ObjectAnimator.ofFloat(((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(), "translationY", collapseDelta);
            ObjectAnimator arrowHideUP = ObjectAnimator.ofFloat(((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(), "alpha", 1f, 0f);
            ObjectAnimator arrowAnimationDOWN = ObjectAnimator.ofFloat(((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(), "translationY", 0f);
            ObjectAnimator arrowShowDOWN = ObjectAnimator.ofFloat(((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(), "alpha", 0f, 1f);

            final int index = 1;
            for (int i = index; i < endIndex; i++) {
                final RelativeLayout v;
                final LinearLayout.LayoutParams cardLayoutParams;
                final Card card;

                // instanceof is false for null, so a box without a card also ends the method here.
                if (!(cardRegistry.getContextCardList().get(i).getCard(0) instanceof Card))
                    return;
                card = cardRegistry.getContextCardList().get(i).getCard(0);

                if (!(cardRegistry.getContextCardList().get(i).getCard(0).getView() instanceof RelativeLayout))
                    return;
                v = (RelativeLayout) cardRegistry.getContextCardList().get(i).getCard(0).getView();
                if (!(cardRegistry.getContextCardList().get(i).getCard(0).getView().getLayoutParams() instanceof LinearLayout.LayoutParams))
                    return;
                cardLayoutParams = (LinearLayout.LayoutParams) cardRegistry.getContextCardList().get(i).getCard(0).getView().getLayoutParams();
                if (!(cardRegistry.getContextCardList().get(i).getCard(0) instanceof HeaderCard))
                    return;

                View SubContextImageView = null;
                if (!(cardRegistry.getContextCardList().get(i).getCard(0) instanceof HeaderCard))
                    return;
                SubContextImageView = ((HeaderCard) cardRegistry.getContextCardList().get(i).getCard(0)).getSubContextBackgroundView();
                SubContextImageView.setVisibility(View.VISIBLE);
                int animHeight;
                // Card 1 grows by dp150 and later cards by dp140, in pixels. Their delays are
                // (i-1)*180 ms, giving 0, 180, 360 and 540 ms.
                if (i == 1)
                    animHeight = Utils.getPxFromDp(context, R.dimen.dp150);
                else
                    animHeight = Utils.getPxFromDp(context, R.dimen.dp140);
                final int targetHeight = animHeight;
                contextHeightAnim = ValueAnimator.ofInt(0, animHeight);
                contextHeightAnim.addUpdateListener(new AnimatorUpdateListener() {
                    int byHeight = cardLayoutParams.height;
                    int mHeight = 0;
                    int heightStartedAt = 0;
                    boolean animationOn = false;

                    @Override
                    public void onAnimationUpdate(ValueAnimator arg0) {
                        mHeight = (Integer) arg0.getAnimatedValue();
                        cardLayoutParams.height = byHeight + mHeight;
                        v.setLayoutParams(cardLayoutParams);
                        // card type 7 is the schedule card: restart its animation once two thirds of the height are shown
                        if (card.getCardType() == ViewerConstants.CARD_CONTEXT_SCHEDULE_TYPE && !animationOn) {
                            // heightStartedAt stays 0, so a 450 px target triggers after 300 px.
                            // animationOn latches, so reStartAnimation runs at most once per
                            // animator.
                            animationOn = heightStartedAt + (targetHeight * 2) / 3 < mHeight;
                            if (animationOn) ((ScheduleCard) card).reStartAnimation();
                        }
                    }
                });
                contextHeightAnim.setStartDelay((i - 1) * baseDelay - (i - 1) * 20);
                contextHeightAnim.setDuration(baseDuration);
                animTrans = ObjectAnimator.ofFloat(v, "translationY", -collapseDelta);
                animTrans.setStartDelay((i - 1) * baseDelay - (i - 1) * 20);
                animTrans.setDuration(baseDuration);
                animAlpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
                animAlpha.setStartDelay((i - 1) * baseDelay - (i - 1) * 20);
                animAlpha.setDuration(baseDuration);
                ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(SubContextImageView, "alpha", 0f, 0.1f);
                animAlpha2.setStartDelay((i - 1) * baseDelay - (i - 1) * 20);
                animAlpha2.setDuration(baseDuration);

                animatorList.add(contextHeightAnim);
                animatorList.add(animTrans);
                animatorList.add(animAlpha);
                animatorList.add(animAlpha2);

                // The arrow is added only when all growing cards fit in this first set; otherwise
                // the follow-up set's end listener sets the flag. With 4 entries and i=2, the
                // arrow hides at 180 ms and returns at 580 ms. With two or fewer entries the loop
                // is empty and no arrow animators are added.
                if (cardRegistry.mContextCount - 1 < 6) {
                    if (i == endIndex - 1) {
                        arrowAnimationUP.setStartDelay((i - 1) * baseDelay - (i - 1) * 20);
                        arrowAnimationUP.setDuration(baseDelay);
                        arrowHideUP.setStartDelay((i - 1) * baseDelay - (i - 1) * 20);
                        arrowHideUP.setDuration(baseDelay);
                        arrowAnimationUP.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                changeContextExpanderIcon(true);
                            }
                        });
                        arrowAnimationDOWN.setStartDelay((i - 1) * baseDelay - (i - 1) * 20 + baseDuration * 2);
                        arrowAnimationDOWN.setDuration(baseDelay);
                        arrowShowDOWN.setStartDelay((i - 1) * baseDelay - (i - 1) * 20 + baseDuration * 2);
                        arrowShowDOWN.setDuration(baseDelay);
                        animatorList.add(arrowAnimationUP);
                        animatorList.add(arrowHideUP);
                        animatorList.add(arrowAnimationDOWN);
                        animatorList.add(arrowShowDOWN);
                    }
                }
            }
        } else {

            // Covers cards mContextCount-2 down to 1, which is every card an expand grew,
            // including those from the follow-up set. index counts steps from 0.
            int i = cardRegistry.mContextCount - 2;

            ObjectAnimator arrowAnimationUP = ObjectAnimator.ofFloat(((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(), "translationY",
                    -Utils.getPxFromDp(context, R.dimen.dp6));
            ObjectAnimator arrowHideUP = ObjectAnimator.ofFloat(((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(), "alpha", 1f, 0f);
            ObjectAnimator arrowAnimationDOWN = ObjectAnimator.ofFloat(((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(), "translationY", 0f);
            ObjectAnimator arrowShowDOWN = ObjectAnimator.ofFloat(((ExtendViewCard) cardRegistry.getExtendViewCard().getCard(0)).getIconView(), "alpha", 0f, 1f);
            for (int index = 0; i > 0; i--, index++) {
                final RelativeLayout v;
                final LinearLayout.LayoutParams cardLayoutParams;
                View SubContextImageView = null;

                if (!(cardRegistry.getContextCardList().get(i).getCard(0).getView() instanceof RelativeLayout))
                    return;
                v = (RelativeLayout) cardRegistry.getContextCardList().get(i).getCard(0).getView();
                if (!(cardRegistry.getContextCardList().get(i).getCard(0).getView().getLayoutParams() instanceof LinearLayout.LayoutParams))
                    return;
                cardLayoutParams = (LinearLayout.LayoutParams) cardRegistry.getContextCardList().get(i).getCard(0).getView().getLayoutParams();
                if (!(cardRegistry.getContextCardList().get(i).getCard(0) instanceof HeaderCard))
                    return;
                SubContextImageView = ((HeaderCard) cardRegistry.getContextCardList().get(i).getCard(0)).getSubContextBackgroundView();
                SubContextImageView.setVisibility(View.VISIBLE);

                ValueAnimator cardHeightAnim;
                // Shrinks by the same amounts the expand added: dp150 for card 1 and dp140 for the
                // others.
                if (i == 1) {
                    cardHeightAnim = ValueAnimator.ofInt(0, -Utils.getPxFromDp(context, R.dimen.dp150));
                } else {
                    cardHeightAnim = ValueAnimator.ofInt(0, -Utils.getPxFromDp(context, R.dimen.dp140));
                }
                cardHeightAnim.addUpdateListener(new AnimatorUpdateListener() {
                    int byHeight = cardLayoutParams.height;
                    int mHeight = 0;

                    @Override
                    public void onAnimationUpdate(ValueAnimator arg0) {
                        mHeight = (Integer) arg0.getAnimatedValue();
                        cardLayoutParams.height = byHeight + mHeight;
                        v.setLayoutParams(cardLayoutParams);
                    }
                });
                // The stagger is index*80 ms: with 4 entries, card 2 starts at 0 ms and card 1 at
                // 80 ms.
                cardHeightAnim.setStartDelay(baseDelay * (index) - index * 20);
                cardHeightAnim.setDuration(baseDuration);
                ObjectAnimator cardTrans = ObjectAnimator.ofFloat(v, "translationY", 0f);
                cardTrans.setStartDelay(baseDelay * (index) - index * 20);
                cardTrans.setDuration(baseDuration);
                ObjectAnimator cardAlpha = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
                cardAlpha.setStartDelay(baseDelay * (index) - index * 20);
                cardAlpha.setDuration(baseDuration);
                ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(SubContextImageView, "alpha", 0.1f, 0f);
                animAlpha2.setStartDelay(baseDelay * (index) - index * 20);
                animAlpha2.setDuration(baseDuration);
                animatorList.add(cardHeightAnim);
                animatorList.add(cardTrans);
                animatorList.add(cardAlpha);
                animatorList.add(animAlpha2);

                // Card 1 is handled last, and the arrow hides one step after it, e.g. (1+1)*80 =
                // 160 ms. The arrow gets bt_open when that animator ends and reappears 400 ms
                // after the hide starts.
                if (i == 1) {

                    arrowAnimationUP.setStartDelay(baseDelay * (index + 1) - (index + 1) * 20);
                    arrowAnimationUP.setDuration(200);
                    arrowHideUP.setStartDelay(baseDelay * (index + 1) - (index + 1) * 20);
                    arrowHideUP.setDuration(200);
                    arrowAnimationUP.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            changeContextExpanderIcon(false);
                        }
                    });
                    arrowAnimationDOWN.setStartDelay(baseDelay * (index + 1) - (index + 1) * 20 + 400);
                    arrowAnimationDOWN.setDuration(200);
                    arrowShowDOWN.setStartDelay(baseDelay * (index + 1) - (index + 1) * 20 + 400);
                    arrowShowDOWN.setDuration(200);
                    animatorList.add(arrowAnimationUP);
                    animatorList.add(arrowHideUP);
                    animatorList.add(arrowAnimationDOWN);
                    animatorList.add(arrowShowDOWN);
                }
            }
        }
        final int startIndex = endIndex;
        animationActive.add();
        animatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (expand) {
                    // The follow-up set covers cards endIndex to mContextCount-2, all growing by
                    // dp140 together with no delays and default durations. A failed check breaks
                    // the loop, so earlier cards still play and the set's end still removes the
                    // tracker entry.
                    if (startIndex < cardRegistry.mContextCount - 1) {
                        ArrayList<Animator> animatorList = new ArrayList<Animator>();
                        for (int i = startIndex; i < cardRegistry.mContextCount - 1; i++) {
                            final RelativeLayout v;
                            final LinearLayout.LayoutParams cardLayoutParams;

                            if (!(cardRegistry.getContextCardList().get(i).getCard(0).getView() instanceof RelativeLayout))
                                break;
                            v = (RelativeLayout) cardRegistry.getContextCardList().get(i).getCard(0).getView();
                            if (!(cardRegistry.getContextCardList().get(i).getCard(0).getView().getLayoutParams() instanceof LinearLayout.LayoutParams))
                                break;
                            cardLayoutParams = (LinearLayout.LayoutParams) cardRegistry.getContextCardList().get(i).getCard(0).getView().getLayoutParams();
                            if (!(cardRegistry.getContextCardList().get(i).getCard(0) instanceof HeaderCard))
                                break;

                            View SubContextImageView = null;
                            SubContextImageView = ((HeaderCard) cardRegistry.getContextCardList().get(i).getCard(0)).getSubContextBackgroundView();
                            SubContextImageView.setVisibility(View.VISIBLE);
                            ValueAnimator contextHeightAnim = ValueAnimator.ofInt(0, Utils.getPxFromDp(context, R.dimen.dp140));
                            contextHeightAnim.addUpdateListener(new AnimatorUpdateListener() {
                                int byHeight = cardLayoutParams.height;
                                int mHeight = 0;

                                @Override
                                public void onAnimationUpdate(ValueAnimator arg0) {
                                    mHeight = (Integer) arg0.getAnimatedValue();
                                    cardLayoutParams.height = byHeight + mHeight;
                                    v.setLayoutParams(cardLayoutParams);
                                }
                            });
                            ObjectAnimator animTrans = ObjectAnimator.ofFloat(v, "translationY", -collapseDelta);
                            ObjectAnimator animAlpha = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
                            ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(SubContextImageView, "alpha", 0f, 0.1f);
                            animatorList.add(contextHeightAnim);
                            animatorList.add(animTrans);
                            animatorList.add(animAlpha);
                            animatorList.add(animAlpha2);
                        }
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animatorList);
                        animatorSet.addListener(new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                // Sets the flag and bt_close for runs whose cards did not all fit
                                // in the first set.
                                changeContextExpanderIcon(true);
                                animationActive.remove();
                            }
                        });
                        animatorSet.start();
                    } else {
                        animationActive.remove();
                    }
                } else {
                    // The tracker entry is released before the arrow animator is created on
                    // headerExpanderIcon if missing and its auto-down animation starts.
                    animationActive.remove();
                    if (arrowAnimator == null) {
                        arrowAnimator = new HeaderExpanderAnimator(context, headerViews.headerExpanderIcon, Utils.getPxFromDp(context, R.dimen.dp6));
                    }
                    arrowAnimator.animationAutoDownStart();
                }
            }
        });
        // On expand, the set goes to stopArrowAutoDownAnimatnion before its animators are added,
        // and both branches then reach the start call below.
        if (expand) {
            stopArrowAutoDownAnimatnion(animatorSet);
        } else {
            // Scrolls by -(mContextCount-1) times dp174 in pixels over mContextCount steps: 4
            // entries give -3*dp174 over 400 ms, fed to smoothScrollBy as in
            // playHeaderCardsAnimation.
            ObjectAnimator listScrollTop = ObjectAnimator.ofInt(headerViews.listView, "scrollY",
                    -(cardRegistry.mContextCount - 1) * Utils.getPxFromDp(context, R.dimen.dp174)).setDuration(cardRegistry.mContextCount * baseDuration);
            listScrollTop.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    headerViews.listView.smoothScrollBy((Integer) animation.getAnimatedValue(), 0);
                    ObjectAnimator.ofInt(headerViews.listView, "scrollY", 0).setDuration(0).start();
                }
            });
            animatorList.add(listScrollTop);
            // The first card's collapse animators from the top of the method join the set here,
            // each keeping its own delay.
            animatorList.add(animTrans);
            animatorList.add(animAlpha);
            animatorList.add(contextHeightAnim);
        }

        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

}
