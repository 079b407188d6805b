package com.lanritro.smartpage.viewer.contents.card.body;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

/** Abstract base for nate news type cards */
public abstract class AbsNateNewsTypeCard extends Card {
    /** The constant NATE_NEWS_THUMBNAIL_FAILURE_IAMGE */
    protected final int NATE_NEWS_THUMBNAIL_FAILURE_IAMGE = R.drawable.news;
    /**
     * Set from outside through setNewsId and read only by subclasses and the rank news log below.
     */
    private String mNewsId;

    /**
     * Instantiates a new Abs nate news type card.
     *
     * @param context the context
     */
    public AbsNateNewsTypeCard(Context context) {
        super(context);
    }

    /** Abstract method for load next news */
    protected abstract void plusPageCount(boolean isByMyAction);

    /** Abstract method for load previous news */
    protected abstract void minusPageCount(boolean isByMyAction);

    /** Sets news id. */
    public void setNewsId(String newsId) {
        this.mNewsId = newsId;
    }

    /** Gets news id. */
    protected String getNewsId() {
        return this.mNewsId;
    }

    /**
     * Launches the content link
     * @param textView
     * @param openingPage
     */
    protected void launchContentLink(TextView textView, String openingPage) {
        IntentLauncher.launchContentLink(mOperator, textView, openingPage, true);
    }

    /** Listener to handler left indicator clicked */
    public View.OnClickListener leftIndicatorClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            navigatePage(true);
        }
    };

    /** Listener to handler right indicator clicked */
    public View.OnClickListener rightIndicatorClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            navigatePage(false);
        }
    };

    // Left goes to the previous page, right to the next one; the navigation is logged
    private void navigatePage(boolean isLeftClicked) {
        // Left steps back and right steps forward; both pass true for isByMyAction, because this
        // path only runs from an indicator click.
        if(isLeftClicked) {
            minusPageCount(true);
        } else {
            plusPageCount(true);
        }

        // Sent after the page count has changed, once per click, whichever direction was taken.
        LauncherBridge.getInstance().sendRankNewsExtraLogEvent("navigation");
    }

    @Override
    public void sendContentsLogEvent(ContentsTemplateItem item) {
        // Base logging runs first; the rank news log then reports whatever id setNewsId last
        // stored, or null if it was never called.
        super.sendContentsLogEvent(item);
        LauncherBridge.getInstance().sendRankNewsLogEvent(getNewsId());
    }
}
