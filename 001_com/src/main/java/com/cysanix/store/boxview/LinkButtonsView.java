/*
 * Builds and binds the bottom row of two link buttons. inflate looks up every pane, text and image
 * view once, hides the root, and installs touch listeners that show an overlay image while a pane
 * is pressed. bindView then fills each side from a ShopLinkButtonModel: the title text, a click
 * action chosen by link type, and an image load that is skipped when the URL has not changed. The
 * root stays hidden until at least one side has a model whose isNull() is false, and an absent
 * side is made INVISIBLE so the other keeps its position.
 */
package com.cysanix.store.boxview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.store.StoreMainActivity;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.common.util.StringUtil;
import com.cysanix.store.model.item.ShopLinkButtonModel;
import com.cysanix.store.tab.CategoryGroup;
import com.cysanix.store.tab.CategoryType;

import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork.BitmapAttachable;
import dravonia.yatoyato.ennlibs.provide.bitmap.LazyImageLoader;

/**
 * 하단 링크 버튼 부분<br>
 */
public class LinkButtonsView {
    private static final String TAG = LinkButtonsView.class.getSimpleName();

    public ViewGroup mRootPane;

    public ViewGroup mLeftButtonPane;
    public TextView mLeftButtonLinkTextView;
    public ImageView mLeftButtonLinkImageView;
    public ImageView mLeftButtonOverImageView;

    public ViewGroup mRightButtonPane;
    public TextView mRightButtonLinkTextView;
    public ImageView mRightButtonLinkImageView;
    public ImageView mRightButtonOverImageView;

    /**
     * Instances come only from inflate, which assigns every view field before returning the
     * object.
     */
    private LinkButtonsView() {
    }

    public static LinkButtonsView inflate(final Context context) {
        // LinkButtonsView 객체 생성 및 변수 초기화
        final LinkButtonsView buttons = new LinkButtonsView();

        // Inflated with no parent, so the caller must add mRootPane to a container; the root's
        // layout attributes are not applied until then.
        buttons.mRootPane = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.shop_view_button_bottom_items, null);
        buttons.mLeftButtonPane = (ViewGroup) buttons.mRootPane.findViewById(R.id.shopContentButtonBottomLeftPane);
        buttons.mLeftButtonLinkImageView = (ImageView) buttons.mRootPane.findViewById(R.id.shopContentButtonBottomLeftLinkImageView);
        buttons.mLeftButtonOverImageView = (ImageView) buttons.mRootPane.findViewById(R.id.shopContentButtonBottomLeftOverImageView);
        buttons.mLeftButtonLinkTextView = (TextView) buttons.mRootPane.findViewById(R.id.shopContentButtonBottomLeftLinkTextView);
        buttons.mRightButtonPane = (ViewGroup) buttons.mRootPane.findViewById(R.id.shopContentButtonBottomRightPane);
        buttons.mRightButtonLinkImageView = (ImageView) buttons.mRootPane.findViewById(R.id.shopContentButtonBottomRightLinkImageView);
        buttons.mRightButtonOverImageView = (ImageView) buttons.mRootPane.findViewById(R.id.shopContentButtonBottomRightOverImageView);
        buttons.mRightButtonLinkTextView = (TextView) buttons.mRootPane.findViewById(R.id.shopContentButtonBottomRightLinkTextView);

        // Starts hidden so an unbound row never shows empty buttons; bindView makes it visible.
        buttons.mRootPane.setVisibility(View.GONE);

        // 각 버튼에 대한 Over 이미지 처리를 위한 터치 리스너
        final OnTouchListener leftRightOnTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Shows the overlay on press and hides it on release or cancel; other actions such
                // as ACTION_MOVE leave it as it is.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        buttons.mLeftButtonOverImageView.setVisibility(View.VISIBLE);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        buttons.mLeftButtonOverImageView.setVisibility(View.INVISIBLE);
                        break;
                }
                // Returning false leaves the event unconsumed, so the pane's own click handling
                // still runs after the overlay toggles.
                return false;
            }
        };
        buttons.mLeftButtonPane.setOnTouchListener(leftRightOnTouchListener);

        final OnTouchListener allOnTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Same press handling as the left pane, applied to the right overlay image.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        buttons.mRightButtonOverImageView.setVisibility(View.VISIBLE);
                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        buttons.mRightButtonOverImageView.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        };
        buttons.mRightButtonPane.setOnTouchListener(allOnTouchListener);

        return buttons;
    }

    /**
     * 객체 연결
     */
    public static void bindView(final Context context, final LazyImageLoader lazyImageLoader,
            final ShopLinkButtonModel leftButton, final ShopLinkButtonModel rightButton,
            final LinkButtonsView buttons, final BitmapAttachable buttonImageWorkProvider) {
        // Both models must be non-null objects, because emptiness is tested through isNull(). When
        // both are empty the whole row is hidden and no other view is touched.
        if (leftButton.isNull() && rightButton.isNull()) {
            buttons.mRootPane.setVisibility(View.GONE);
        } else {
            if (!leftButton.isNull()) {
                buttons.mLeftButtonPane.setOnClickListener(createClickListener(context, leftButton));
                buttons.mLeftButtonLinkTextView.setText(StringUtil.encodeString(leftButton.getTitle()));
                loadImage(lazyImageLoader, leftButton.getImageUrl(), buttons.mLeftButtonLinkImageView, buttonImageWorkProvider);
                // Setting the root visible in either branch means one present button is enough to
                // show the row.
                buttons.mRootPane.setVisibility(View.VISIBLE);
                buttons.mLeftButtonPane.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty half's space, so the remaining button
                // stays on its own side.
                buttons.mLeftButtonPane.setVisibility(View.INVISIBLE);
            }

            if (!rightButton.isNull()) {
                buttons.mRightButtonPane.setOnClickListener(createClickListener(context, rightButton));
                buttons.mRightButtonLinkTextView.setText(StringUtil.encodeString(rightButton.getTitle()));
                loadImage(lazyImageLoader, rightButton.getImageUrl(), buttons.mRightButtonLinkImageView, buttonImageWorkProvider);
                buttons.mRootPane.setVisibility(View.VISIBLE);
                buttons.mRightButtonPane.setVisibility(View.VISIBLE);
            } else {
                buttons.mRightButtonPane.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Chooses the action from the link type: WebLink opens the model's link URL in a web view, and
     * Store switches tabs. Any other type gets null, so setOnClickListener removes any earlier
     * listener from the pane.
     */
    private static OnClickListener createClickListener(final Context context, final ShopLinkButtonModel button) {
        if (button.getLinkType().equals(ShopLinkButtonModel.ButtonLinkType.WebLink)) {
            return new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    CommonUtil.callWebView(context, button.getLinkUrl());
                }
            };
        }
        else if (button.getLinkType().equals(ShopLinkButtonModel.ButtonLinkType.Store)) {
            return new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Acts only when the hosting context is the store activity; from any other
                    // context the tap does nothing.
                    if (context instanceof StoreMainActivity) {
                        // With the enums as declared, THEME.ordinal() is 0 and NEWEST.ordinal() is
                        // 2, so this requests group 0, child 2, with force set to true.
                        final int GroupPosition = CategoryGroup.THEME.ordinal();
                        final int ChildSequentialPosition = CategoryType.NEWEST.ordinal();
                        ((StoreMainActivity) context).onTabStateChanged(GroupPosition, ChildSequentialPosition, true);
                    }
                }
            };
        }
        
        return null;
    }

    /**
     * 버튼 이미지가 바뀐 경우에만 이미지 로딩을 요청한다.
     */
    private static void loadImage(final LazyImageLoader lazyImageLoader, final String url, final ImageView imageView, final BitmapAttachable buttonImageWorkProvider) {
        // An empty URL leaves the current image and tag unchanged. For a new URL the tag is
        // updated before the load is queued, so repeated binds with the same button image queue
        // only one request.
        if (!TextUtils.isEmpty(url) &&
            !url.equals((String) imageView.getTag())) {
            imageView.setTag(url);
            lazyImageLoader.offer(url, new DrawingViewWork(imageView, buttonImageWorkProvider));
        }
    }

};
