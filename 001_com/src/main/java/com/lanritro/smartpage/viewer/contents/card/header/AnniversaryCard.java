/*
 * Builds a header card from an Anniversary record: a title, a subtitle, an optional round icon,
 * call and message buttons, and a tap handler on the whole card that logs an event and calls
 * IntentLauncher.launchContactsDetailView. initView inflates the layout into a ViewHolder, setData
 * stores the record, and setView binds it exactly once behind mIsViewCreated, so the calls must
 * come in that order. If the record carries an icon URI, getBitmap decodes it, and the text is
 * laid out beside the icon or centred depending on whether a bitmap came back. The click handlers
 * read mData and mOperator when tapped, not when they are attached.
 */
package com.lanritro.smartpage.viewer.contents.card.header;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.model.Anniversary;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.contents.card.HeaderCard;
import com.lanritro.smartpage.viewer.device.CircleDrawable;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AnniversaryCard extends HeaderCard {
    /**
     * Created by initView; setView and getView dereference it, so initView must run before either.
     */
    private ViewHolder mViewHolder;
    /**
     * Holds only the first Anniversary passed before the view is built; setView reads it, and so
     * do the click handlers later.
     */
    private Anniversary mData;

    public AnniversaryCard(Context context) {
        super(context);
    }

    /**
     * Inflates the layout once and caches each child view, so setView never has to search the tree
     * again.
     */
    private class ViewHolder {
        private final ViewGroup contentsView;
        private final TextView cardContextTitle;
        private final TextView cardContextDescription;
        private final View subHeaderBackgroundView;
        private final ViewGroup callBtn;
        private final ViewGroup messageBtn;
        private final View imageIcon;
        private final ViewGroup imageCircle;


        public ViewHolder() {
            contentsView = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.card_context_anniversary, null);
            cardContextTitle = (TextView)contentsView.findViewById(R.id.card_context_title);
            cardContextDescription = (TextView)contentsView.findViewById(R.id.card_context_description);
            subHeaderBackgroundView = contentsView.findViewById(R.id.sub_header_background);
            callBtn = (ViewGroup) contentsView.findViewById(R.id.callBtn);
            messageBtn = (ViewGroup) contentsView.findViewById(R.id.messageBtn);
            imageIcon = contentsView.findViewById(R.id.image_icon);
            imageCircle = (ViewGroup) contentsView.findViewById(R.id.image_circle);
        }
    }

    @Override
    protected void initView() {
        mViewHolder = new ViewHolder();
    }

    @Override
    public void setData(Object data) {
        // Ignores null input, non-Anniversary objects and any call made after setView has
        // finished, so the bound record cannot change under the listeners already attached.
        if (data != null && data instanceof Anniversary && !mIsViewCreated) {
            mData = (Anniversary) data;
        }
    }

    @Override
    public void setView() {
        // Runs at most once: mIsViewCreated is set at the end, and later calls do nothing. With no
        // data, nothing is bound and a later call can still try.
        if (!mIsViewCreated && mData != null) {
            mViewHolder.cardContextTitle.setText(mData.getmTitle());
            mViewHolder.cardContextDescription.setText(mData.getmSubTitle());
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mViewHolder.cardContextTitle
                    .getLayoutParams();
            RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) mViewHolder.cardContextDescription
                    .getLayoutParams();

            // Stays null when there is no icon URI or reading it throws, which sends layout to the
            // centred, no-icon branch below.
            Bitmap bitmap = null;
            if (mData.getmIcon() != null) {
                try {
                    bitmap = getBitmap(mContext.getContentResolver(), Uri.parse(mData.getmIcon()));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // With an icon, the text moves right of the round image by a left margin; without one,
            // it is centred horizontally and the circle is removed with GONE.
            if (bitmap != null) {
                int scaledHeight = Utils.getPxFromDp(mContext, R.dimen.dp46);
                // Scales to a square of the same px size in both directions, so the circular
                // drawable gets equal sides regardless of the source aspect ratio.
                Bitmap resizeIcon = Bitmap.createScaledBitmap(bitmap, Utils.getPxFromDp(mContext, R.dimen.dp46), scaledHeight, false);
                CircleDrawable circleDrawable = new CircleDrawable(resizeIcon);
                mViewHolder.imageIcon.setBackground(circleDrawable);

                mViewHolder.imageCircle.setVisibility(View.VISIBLE);
                titleLayoutParams.leftMargin = Utils.getPxFromDp(mContext, R.dimen.dp10);
                mViewHolder.cardContextTitle.setLayoutParams(titleLayoutParams);

                descriptionLayoutParams.leftMargin = Utils.getPxFromDp(mContext, R.dimen.dp10);
                // The icon and no-icon branches use different description top margins (dp39 here,
                // dp41 below), so each branch must set its own.
                descriptionLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp39);
                mViewHolder.cardContextDescription.setLayoutParams(descriptionLayoutParams);
            } else {
                // Left margin is reset to 0 so that centring with CENTER_HORIZONTAL is not pushed
                // off by an earlier margin.
                titleLayoutParams.leftMargin = 0;
                titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                mViewHolder.cardContextTitle.setLayoutParams(titleLayoutParams);

                descriptionLayoutParams.leftMargin = 0;
                descriptionLayoutParams.topMargin = Utils.getPxFromDp(mContext, R.dimen.dp41);
                descriptionLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                mViewHolder.cardContextDescription.setLayoutParams(descriptionLayoutParams);

                mViewHolder.imageCircle.setVisibility(View.GONE);
            }

            mViewHolder.callBtn.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The third argument is true only for a non-empty number: for example, null or
                    // "" both give false, while "0101" gives true.
                    IntentLauncher.launchDial(mOperator.getActivity(), mData.getmPhoneNum(),
                            (mData.getmPhoneNum() != null && (!mData.getmPhoneNum().equals(""))), mCard);
                }
            });

            mViewHolder.messageBtn.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Null is turned into "" so that launchMessage always receives a non-null
                    // string.
                    IntentLauncher.launchMessage(mOperator.getActivity(),
                            (mData.getmPhoneNum() == null)?"":mData.getmPhoneNum(),
                            mCard);
                }
            });

            // Gives press feedback only: DOWN shows the faded border, and UP, CANCEL or a drag
            // outside the bounds restore the plain border.
            mViewHolder.callBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setBackgroundResource(R.drawable.border_green_alpha15);
                            // The right padding is restored after each background change because
                            // setting a background resource can replace the view's padding with
                            // that drawable's own padding.
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), view.getPaddingBottom());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Bounds are in view-local coordinates, so for example x = -3 or y
                            // greater than getHeight() means the finger has left the button.
                            if (x < 0.0f || x > (float) view.getWidth() ||
                                    y < 0.0f || y > (float) view.getHeight()) {
                                view.setBackgroundResource(R.drawable.border_green);
                                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), view.getPaddingBottom());
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setBackgroundResource(R.drawable.border_green);
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), view.getPaddingBottom());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setBackgroundResource(R.drawable.border_green);
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), view.getPaddingBottom());
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the SingleClickListener set
                    // above still receives the click.
                    return false;
                }
            });

            // Same press-feedback logic as the call button, but with the yellow border drawables.
            mViewHolder.messageBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final float x = motionEvent.getX();
                    final float y = motionEvent.getY();
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            view.setBackgroundResource(R.drawable.border_yellow_alpha15);
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), view.getPaddingBottom());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (x < 0.0f || x > (float) view.getWidth() ||
                                    y < 0.0f || y > (float) view.getHeight()) {
                                view.setBackgroundResource(R.drawable.border_yellow);
                                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), view.getPaddingBottom());
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            view.setBackgroundResource(R.drawable.border_yellow);
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), view.getPaddingBottom());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setBackgroundResource(R.drawable.border_yellow);
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), view.getPaddingBottom());
                            break;
                    }
                    return false;
                }
            });

            // Copied into the public field so that the card-wide click handler, and any outside
            // reader, has the record id.
            _id = mData.get_id();
            mViewHolder.contentsView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (mOperator != null) {
                        // Each tap logs the current time in milliseconds under the
                        // "smartpage_context" event, with this card's type code.
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("access_time", System.currentTimeMillis());
                        params.put("type", "CTX004");
                        mOperator.sendLogEvent("smartpage_context", params);
                    }
                    IntentLauncher.launchContactsDetailView(mOperator.getActivity(), _id);
                }
            });
            mIsViewCreated = true;
        }
    }

    /**
     * Opens the URI through the ContentResolver and decodes it. The result is null when the stream
     * cannot be decoded as an image, and a missing resource throws FileNotFoundException to the
     * caller.
     */
    public static final Bitmap getBitmap(ContentResolver cr, Uri url)
            throws FileNotFoundException, IOException
    {
        InputStream input = cr.openInputStream(url);
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        if (input != null) {
            input.close();
        }
        return bitmap;
    }

    @Override
    public View getView() {
        return mViewHolder.contentsView;
    }

    @Override
    public void animationStart() {}

    @Override
    public void animationStop() {}

    @Override
    public View getSubContextBackgroundView() {
        return mViewHolder.subHeaderBackgroundView;
    }

    /**
     * Set by setView from the bound Anniversary and stays null until then.
     */
    public String _id;
}
