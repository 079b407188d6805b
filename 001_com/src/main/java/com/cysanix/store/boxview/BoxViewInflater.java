/*
 * Builds the store screen's box views from box models and binds them to their content items. The
 * two public entry points switch on the box's type code and pick one of four layouts: a single
 * highlighted item, two items side by side, three items in a row, or a titled list with an
 * optional "more" pane. Theme boxes and card boxes are built in the same way. Theme items open
 * their market URL, carry badges and are reported as CONTENTS. Card items open a Google Play
 * product id, have no badge and are reported as CARDCONTENTS. Images are handed to a
 * LazyImageLoader together with one of two shared attachers that apply the bitmap once it has
 * loaded.
 */
package com.cysanix.store.boxview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.common.util.StringUtil;
import com.cysanix.store.model.item.ShopBoxDetailObjectModel;
import com.cysanix.store.model.item.ShopCardBoxModel;
import com.cysanix.store.model.item.ShopCardContentModel;
import com.cysanix.store.model.item.ShopThemeBoxModel;
import com.cysanix.store.model.item.ShopThemeContentModel;
import com.cysanix.store.others.StatisticsSender;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.LazyImageLoader;
import dravonia.yatoyato.ennlibs.util.ResourceUtils;

import java.util.List;

/**
 * Stateless static helper; the private constructor keeps it from being instantiated, and the only
 * shared state is the two immutable attacher constants at the bottom.
 */
public class BoxViewInflater {
	/**
	 * Log tag used by the invalid-type errors and by the out-of-memory warning in SCALED_ATTACHER.
	 */
	private static final String TAG = BoxViewInflater.class.getSimpleName();
	
	// 테마 박스
	/**
	 * Box에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	Data
	 * @param context 	업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateThemeBoxView(ShopThemeBoxModel boxData, Context context, LazyImageLoader loader) {
		// Stays null for any type code not matched below, so callers must handle a null result.
		ViewGroup rootView = null;
		
		// Each case delegates to a builder that repeats the type check itself, so calling those
		// builders directly is safe only with the matching type.
		switch (boxData.getBoxTypeCode()) {
			case HIGHLIGHT:
				rootView = inflateThemeBox1View(boxData, context, loader);
				break;
			case EMPHASIS_2:
				rootView = inflateThemeBox2View(boxData, context, loader);
				break;
			case EMPHASIS_3:
				rootView = inflateThemeBox3View(boxData, context, loader);
				break;
			case NORMAL:
				rootView = inflateThemeMoreView(boxData, context, loader);
				break;
			default:
				break;
		}
		
		return rootView;
	}
	/**
	 * Box에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	Data
	 * @param context 	업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateCardBoxView(ShopCardBoxModel boxData, Context context, LazyImageLoader loader) {
		// Card-box counterpart of the theme dispatcher; an unmatched type code also returns null
		// here.
		ViewGroup rootView = null;
		
		// The card type code is matched against the same four case labels as theme boxes, so the
		// two box kinds share one set of layouts.
		switch (boxData.getBoxTypeCode()) {
			case HIGHLIGHT:
				rootView = inflateCardBox1View(boxData, context, loader);
				break;
			case EMPHASIS_2:
				rootView = inflateCardBox2View(boxData, context, loader);
				break;
			case EMPHASIS_3:
				rootView = inflateCardBox3View(boxData, context, loader);
				break;
			case NORMAL:
				rootView = inflateCardMoreView(boxData, context, loader);
				break;
			default:
				break;
		}
		
		return rootView;
	}
	
	/**
	 * Box에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	ShopThemeBoxModel Data
	 * @param context 업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateThemeBox1View(ShopThemeBoxModel boxData, Context context, LazyImageLoader loader) {
		// Guard for direct callers: a non-HIGHLIGHT box is logged and null is returned, rather
		// than being drawn with the wrong layout.
		if (!boxData.getBoxTypeCode().equals(ShopThemeBoxModel.BoxTypeCode.HIGHLIGHT)) {
			StackLog.e(TAG, "inflateThemeBox1View: Invalid box type: " + boxData.getBoxTypeCode());
			return null;
		}
		
		// Unlike the multi-item builders, this method tolerates a null or empty list. Such a box
		// falls into the background-only branch below.
		List<ShopThemeContentModel> contentsList = boxData.getContentsList();
		ShopBoxDetailObjectModel boxDetailObject = boxData.getThemeboxDetailObject();

		// The highlight layout is shared with inflateCardBox1View; its fields are then filled in
		// one of two modes.
		ThemeBox1View themeBoxItemView = ThemeBox1View.inflate(context);

		// The whole box is one tap target that always acts on the first item only.
		themeBoxItemView.mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again inside the listener because background-only boxes may have no
				// contents; tapping such a box then does nothing.
				if(contentsList != null && contentsList.size() > 0) {
					CommonUtil.callMarketDetail(context, contentsList.get(0).getMarketUrl());
					
					// Recorded after the market call, using the item's idx.
					StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CONTENTS, contentsList.get(0).getIdx(), context);
				}
			}
		});
		
		// Set Background Image
		loader.offer(boxDetailObject.getBgImgUrl(), new DrawingViewWork(themeBoxItemView.mBackgroundImageView, SCALED_ATTACHER));

		// Check Background Only
		if(boxDetailObject.getBgOnlyFlag().equals("N") && contentsList != null && contentsList.size() > 0) { // Full Version
			// The default placeholder background is cleared only in full mode; background-only
			// mode sets it instead.
			themeBoxItemView.mDefaultImageView.setBackground(null);
			
			// 가시성 설정
			themeBoxItemView.mTitleTextView.setVisibility(View.VISIBLE);
			// The same visibility set is applied with VISIBLE here and with GONE in the else
			// branch, so each mode fully overrides the other.
			themeBoxItemView.mThumbImageView.setVisibility(View.VISIBLE);
			themeBoxItemView.mCaptionTextView.setVisibility(View.VISIBLE);
			themeBoxItemView.mBadgeImageView.setVisibility(View.VISIBLE);
			themeBoxItemView.mCaptionAndIconsPane.setVisibility(View.VISIBLE);
			themeBoxItemView.mCaptionTextView.setVisibility(View.VISIBLE);
			themeBoxItemView.mIconsImageView.setVisibility(View.VISIBLE);
			themeBoxItemView.mThumbnailMask.setVisibility(View.VISIBLE);
			
			// 다운로드 -> Thumbnail 설정
			loader.offer(contentsList.get(0).getThumbUrl(), new DrawingViewWork(themeBoxItemView.mThumbImageView, FADE_IN_ATTACHER));
			
			// 다운로드 -> 외부 아이콘 설정
			loader.offer(boxDetailObject.getEtcImgUrl(), new DrawingViewWork(themeBoxItemView.mIconsImageView, FADE_IN_ATTACHER));

			// 박스 타이틀
			themeBoxItemView.mTitleTextView.setText(StringUtil.encodeString(boxData.getTitle()));
			// A non-null box text colour overrides both the title and the caption; otherwise each
			// falls back to its own resource colour.
			themeBoxItemView.mTitleTextView.setTextColor((boxDetailObject.getTextColor() == null) ? context.getResources().getColor(R.color.store20_content_themebox1_title_caption_text) : boxDetailObject.getTextColor().intValue());

			// 항목 타이틀
			themeBoxItemView.mCaptionTextView.setText(StringUtil.encodeString(contentsList.get(0).getTitle()));
			themeBoxItemView.mCaptionTextView.setTextColor((boxDetailObject.getTextColor() == null) ? context.getResources().getColor(R.color.store20_content_themebox1_items_title_caption_text) : boxDetailObject.getTextColor().intValue());
			
			// Check Badge Type
			int badgeImageResId = BoxViewInflater.getBoxBadgeImageResource(contentsList.get(0).getBadgeType());
			// getBoxBadgeImageResource returns -1 for unmapped badge types, so only a positive id
			// means there is a badge to show.
			if(badgeImageResId > 0) {
				// With a badge, the caption and icons pane is pinned to the bottom so that it sits
				// under the badge.
				themeBoxItemView.mBadgeImageView.setImageResource(badgeImageResId);
					
				// Badge가 있는 경우, 하단 정렬을 위해서 RelativeLayout의 조정이 필요함
				((RelativeLayout.LayoutParams)themeBoxItemView.mCaptionAndIconsPane.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else {
				// Clears any earlier image so that no stale badge remains; the pane is then
				// centred vertically instead.
				themeBoxItemView.mBadgeImageView.setImageDrawable(null);
				
				// Badge가 없는 경우, 세로 가운데 정렬을 위해서 RelativeLayout의 조정이 필요함
				((RelativeLayout.LayoutParams)themeBoxItemView.mCaptionAndIconsPane.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			
		} else { // Background Only
			// Used when bgOnlyFlag is anything other than "N" or there are no contents. Only the
			// background image and this placeholder remain visible.
			themeBoxItemView.mDefaultImageView.setBackgroundResource(R.drawable.shop_banner_03_default); // Default Image
			
			// 가시성 설정
			themeBoxItemView.mTitleTextView.setVisibility(View.GONE);
			themeBoxItemView.mThumbImageView.setVisibility(View.GONE);
			themeBoxItemView.mCaptionTextView.setVisibility(View.GONE);
			themeBoxItemView.mBadgeImageView.setVisibility(View.GONE);
			themeBoxItemView.mCaptionAndIconsPane.setVisibility(View.GONE);
			themeBoxItemView.mCaptionTextView.setVisibility(View.GONE);
			themeBoxItemView.mIconsImageView.setVisibility(View.GONE);
			themeBoxItemView.mThumbnailMask.setVisibility(View.GONE);
		}

		// Requests a redraw after the visibility and layout rule changes above.
		themeBoxItemView.mRootView.invalidate();
		return themeBoxItemView.mRootView;
	}

	/**
	 * Box에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	ShopCardBoxModel Data
	 * @param context 업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateCardBox1View(ShopCardBoxModel boxData, Context context, LazyImageLoader loader) {
		// Card boxes are checked against the ShopThemeBoxModel type enum, the same constants used
		// by the dispatcher switch.
		if (!boxData.getBoxTypeCode().equals(ShopThemeBoxModel.BoxTypeCode.HIGHLIGHT)) {
			StackLog.e(TAG, "inflateCardBox1View: Invalid box type: " + boxData.getBoxTypeCode());
			return null;
		}

		// Precondition: the card list is non-empty, since get(0) is called with no size check.
		final ShopCardContentModel contentsModel = boxData.getCardContentsList().get(0);
		ShopBoxDetailObjectModel boxDetailObject = boxData.getCardboxDetailObject();

		// Reuses the highlight layout without the background-only mode. Every text and image field
		// is always filled.
		ThemeBox1View themeBoxItemView = ThemeBox1View.inflate(context);

		// Cards open a Google Play detail page by product id, not a market URL.
		themeBoxItemView.mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.callMarketDetailGooglePlay(context, contentsModel.getMarketPid());
				StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CARDCONTENTS, contentsModel.getIdx(), context);
			}
		});

		// The background is scaled to the view size; the thumbnail and the icons fade in.
		loader.offer(boxDetailObject.getBgImgUrl(), new DrawingViewWork(themeBoxItemView.mBackgroundImageView, SCALED_ATTACHER));
		loader.offer(contentsModel.getThumbUrl(), new DrawingViewWork(themeBoxItemView.mThumbImageView, FADE_IN_ATTACHER));
		loader.offer(boxDetailObject.getEtcImgUrl(), new DrawingViewWork(themeBoxItemView.mIconsImageView, FADE_IN_ATTACHER));

		themeBoxItemView.mTitleTextView.setText(StringUtil.encodeString(boxData.getTitle()));
		// Same colour rule as the theme highlight box: one override colour, or a separate resource
		// default for each text view.
		themeBoxItemView.mTitleTextView.setTextColor((boxDetailObject.getTextColor() == null) ? context.getResources().getColor(R.color.store20_content_themebox1_title_caption_text) : boxDetailObject.getTextColor().intValue());

		themeBoxItemView.mCaptionTextView.setText(StringUtil.encodeString(contentsModel.getTitle()));
		themeBoxItemView.mCaptionTextView.setTextColor((boxDetailObject.getTextColor() == null) ? context.getResources().getColor(R.color.store20_content_themebox1_items_title_caption_text) : boxDetailObject.getTextColor().intValue());

		// Cards carry no badge, so the badge view is cleared and the caption pane is always
		// centred vertically.
		themeBoxItemView.mBadgeImageView.setImageDrawable(null);
		((RelativeLayout.LayoutParams)themeBoxItemView.mCaptionAndIconsPane.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

		themeBoxItemView.mRootView.invalidate();
		return themeBoxItemView.mRootView;
	}

	/**
	 * Box에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	ShopThemeBoxModel Data
	 * @param context 	업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateThemeBox2View(ShopThemeBoxModel boxData, Context context, LazyImageLoader loader) {
		// Rejects non-EMPHASIS_2 boxes with a log entry and a null result.
		if (!boxData.getBoxTypeCode().equals(ShopThemeBoxModel.BoxTypeCode.EMPHASIS_2)) {
			StackLog.e(TAG, "inflateThemeBox2View: Invalid box type: " + boxData.getBoxTypeCode());
			return null;
		}
		// Precondition: at least two contents, because indexes 0 and 1 are read without a size
		// check.
		final ShopThemeContentModel leftContentsModel = boxData.getContentsList().get(0);
		final ShopThemeContentModel rightContentsModel = boxData.getContentsList().get(1);
		ShopBoxDetailObjectModel boxDetailObject = boxData.getThemeboxDetailObject();

		// Two-item layout with a shared title bar and a left and right item pane.
		ThemeBox2View themeBoxItemView = ThemeBox2View.inflate(context);

		// Title 영역
		themeBoxItemView.mTitleView.setText(StringUtil.encodeString(boxData.getTitle()));
		// The title text colour falls back to a resource colour when the box has no
		// titleTextColor.
		themeBoxItemView.mTitleView.setTextColor((boxDetailObject.getTitleTextColor() == null) ? context.getResources().getColor(R.color.store20_content_themebox2_title_caption_text) : boxDetailObject.getTitleTextColor().intValue());
		// The title background is changed only when a colour is given; otherwise the layout's own
		// background stays.
		if(boxDetailObject.getTitleBgColor() != null) {
			themeBoxItemView.mTitleView.setBackgroundColor(boxDetailObject.getTitleBgColor());
		}

		// 좌 항목 영역
		themeBoxItemView.mLeftItemPane.setOnClickListener(new View.OnClickListener() {
			// Tapping the left pane opens the left item's market URL and records its idx.
			@Override
			public void onClick(View v) {
				CommonUtil.callMarketDetail(context, leftContentsModel.getMarketUrl());

				StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CONTENTS, leftContentsModel.getIdx(), context);
			}
		});

		// Shows a pressed overlay from finger down until up or cancel.
		themeBoxItemView.mLeftItemPane.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Other actions, such as moves, leave the overlay as it is.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						themeBoxItemView.mLeftItemOverImageView.setVisibility(View.VISIBLE);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						themeBoxItemView.mLeftItemOverImageView.setVisibility(View.INVISIBLE);
						break;

					default:
						break;
				}

				// Returning false leaves the event unconsumed, so the pane's normal click handling
				// still runs and fires the click listener above.
				return false;
			}
		});

		// Set Left Item Thumbnail
		loader.offer(leftContentsModel.getThumbUrl(), new DrawingViewWork(themeBoxItemView.mLeftItemThumbImageView, FADE_IN_ATTACHER));

		// Set Left Item Badge if needed
		int leftItemBadgeImageResId = BoxViewInflater.getItemBadgeImageResource(leftContentsModel.getBadgeType());
		// A badge is set only for a mapped type. Unmapped types keep whatever the inflated layout
		// shows.
		if (leftItemBadgeImageResId > 0) {
			themeBoxItemView.mLeftItemBadgeImageView.setImageResource(leftItemBadgeImageResId);
		}

		// StringUtil.encodeString is applied to every displayed title in this class before it is
		// shown.
		themeBoxItemView.mLeftItemCaptionTextView.setText(StringUtil.encodeString(leftContentsModel.getTitle()));

		// 우 항목 영역
		themeBoxItemView.mRightItemPane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.callMarketDetail(context, rightContentsModel.getMarketUrl());

				StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CONTENTS, rightContentsModel.getIdx(), context);
			}
		});

		// Same press-overlay behaviour as the left pane, driving the right overlay image.
		themeBoxItemView.mRightItemPane.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						themeBoxItemView.mRightItemOverImageView.setVisibility(View.VISIBLE);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						themeBoxItemView.mRightItemOverImageView.setVisibility(View.INVISIBLE);
						break;

					default:
						break;
				}

				return false;
			}
		});

		// Set Right Item Thumbnail
		loader.offer(rightContentsModel.getThumbUrl(), new DrawingViewWork(themeBoxItemView.mRightItemThumbImageView, FADE_IN_ATTACHER));

		// Set Right Item Badge if needed
		int rightItemBadgeImageResId = BoxViewInflater.getItemBadgeImageResource(rightContentsModel.getBadgeType());
		if (rightItemBadgeImageResId > 0) {
			themeBoxItemView.mRightItemBadgeImageView.setImageResource(rightItemBadgeImageResId);
		}

		themeBoxItemView.mRightItemCaptionTextView.setText(StringUtil.encodeString(rightContentsModel.getTitle()));

		// Unlike the highlight builder, no explicit invalidate is requested before returning.
		return themeBoxItemView.mRootView;
	}

	/**
	 * Box에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	ShopCardBoxModel Data
	 * @param context 업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateCardBox2View(ShopCardBoxModel boxData, Context context, LazyImageLoader loader) {
		// Rejects non-EMPHASIS_2 card boxes with a log entry and a null result.
		if (!boxData.getBoxTypeCode().equals(ShopThemeBoxModel.BoxTypeCode.EMPHASIS_2)) {
			StackLog.e(TAG, "inflateCardBox2View: Invalid box type: " + boxData.getBoxTypeCode());
			return null;
		}
		// Precondition: the card list holds at least two entries.
		final ShopCardContentModel leftContentsModel = boxData.getCardContentsList().get(0);
		final ShopCardContentModel rightContentsModel = boxData.getCardContentsList().get(1);
		ShopBoxDetailObjectModel boxDetailObject = boxData.getCardboxDetailObject();

		ThemeBox2View themeBoxItemView = ThemeBox2View.inflate(context);

		// Title 영역
		themeBoxItemView.mTitleView.setText(StringUtil.encodeString(boxData.getTitle()));
		// Title colour and background follow the same rules as the theme two-item box.
		themeBoxItemView.mTitleView.setTextColor((boxDetailObject.getTitleTextColor() == null) ? context.getResources().getColor(R.color.store20_content_themebox2_title_caption_text) : boxDetailObject.getTitleTextColor().intValue());
		if(boxDetailObject.getTitleBgColor() != null) {
			themeBoxItemView.mTitleView.setBackgroundColor(boxDetailObject.getTitleBgColor());
		}

		// 좌 항목 영역
		themeBoxItemView.mLeftItemPane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.callMarketDetailGooglePlay(context, leftContentsModel.getMarketPid());
				StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CARDCONTENTS, leftContentsModel.getIdx(), context);
			}
		});

		// Press overlay for the left card, mirroring the theme version.
		themeBoxItemView.mLeftItemPane.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						themeBoxItemView.mLeftItemOverImageView.setVisibility(View.VISIBLE);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						themeBoxItemView.mLeftItemOverImageView.setVisibility(View.INVISIBLE);
						break;

					default:
						break;
				}

				return false;
			}
		});

		// Set Left Item Thumbnail
		loader.offer(leftContentsModel.getThumbUrl(), new DrawingViewWork(themeBoxItemView.mLeftItemThumbImageView, FADE_IN_ATTACHER));

		// Card items skip the badge lookup entirely.
		themeBoxItemView.mLeftItemCaptionTextView.setText(StringUtil.encodeString(leftContentsModel.getTitle()));

		// 우 항목 영역
		themeBoxItemView.mRightItemPane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.callMarketDetailGooglePlay(context, rightContentsModel.getMarketPid());
				StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CARDCONTENTS, rightContentsModel.getIdx(), context);
			}
		});

		themeBoxItemView.mRightItemPane.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						themeBoxItemView.mRightItemOverImageView.setVisibility(View.VISIBLE);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						themeBoxItemView.mRightItemOverImageView.setVisibility(View.INVISIBLE);
						break;

					default:
						break;
				}

				return false;
			}
		});

		// The right card's thumbnail fades in once loaded, followed by its caption.
		loader.offer(rightContentsModel.getThumbUrl(), new DrawingViewWork(themeBoxItemView.mRightItemThumbImageView, FADE_IN_ATTACHER));
		themeBoxItemView.mRightItemCaptionTextView.setText(StringUtil.encodeString(rightContentsModel.getTitle()));

		return themeBoxItemView.mRootView;
	}

	/**
	 * Box에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	ShopThemeBoxModel Data
	 * @param context 업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateThemeBox3View(ShopThemeBoxModel boxData, Context context, LazyImageLoader loader) {
		// Rejects non-EMPHASIS_3 boxes with a log entry and a null result.
		if (!boxData.getBoxTypeCode().equals(ShopThemeBoxModel.BoxTypeCode.EMPHASIS_3)) {
			StackLog.e(TAG, "inflateThemeBox3View: Invalid box type: " + boxData.getBoxTypeCode());
			return null;
		}

		// Three-item layout with a title bar and three item panes, each with its own holder of
		// child views.
		ShopBoxDetailObjectModel boxDetailObject = boxData.getThemeboxDetailObject();
		ThemeBox3View themeBoxItemView = ThemeBox3View.inflate(context);
		
		// Title 영역
		themeBoxItemView.mTitleView.setText(StringUtil.encodeString(boxData.getTitle()));
		// The fallback colour is the themebox3 items resource colour, not a separate title colour.
		themeBoxItemView.mTitleView.setTextColor((boxDetailObject.getTitleTextColor() == null) ? context.getResources().getColor(R.color.store20_content_themebox3_items_title_caption_text) : boxDetailObject.getTitleTextColor().intValue());
		if(boxDetailObject.getTitleBgColor() != null) {
			themeBoxItemView.mTitleView.setBackgroundColor(boxDetailObject.getTitleBgColor());
		}
		
		// 좌, 중, 우 항목 영역 - Data가 없는 경우를 대비해서 List의 Size를 체크한다.
		int contentsCount = boxData.getContentsList().size();
		// Missing slots become null instead of throwing. For example, with 2 contents the left and
		// centre slots are filled and the right slot is null.
		ShopThemeContentModel leftContentModel = (contentsCount > 0) ? boxData.getContentsList().get(0) : null;
		ShopThemeContentModel centerContentModel = (contentsCount > 1) ? boxData.getContentsList().get(1) : null;
		ShopThemeContentModel rightContentModel = (contentsCount > 2) ? boxData.getContentsList().get(2) : null;

		// 좌 항목 영역
		bindThemeItemView(leftContentModel, themeBoxItemView.mLeftItemPane, themeBoxItemView.mLeftItemViewHolder, context, loader);
		// 중 항목 영역
		bindThemeItemView(centerContentModel, themeBoxItemView.mCenterItemPane, themeBoxItemView.mCenterItemViewHolder, context, loader);
		// 우 항목 영역
		bindThemeItemView(rightContentModel, themeBoxItemView.mRightItemPane, themeBoxItemView.mRightItemViewHolder, context, loader);

		// Panes whose slot is null come back without a listener, image or caption bound.
		return themeBoxItemView.mRootView;
	}

	/**
	 * Box에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	ShopCardBoxModel Data
	 * @param context 업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateCardBox3View(ShopCardBoxModel boxData, Context context, LazyImageLoader loader) {
		// Rejects non-EMPHASIS_3 card boxes with a log entry and a null result.
		if (!boxData.getBoxTypeCode().equals(ShopThemeBoxModel.BoxTypeCode.EMPHASIS_3)) {
			StackLog.e(TAG, "inflateCardBox3View: Invalid box type: " + boxData.getBoxTypeCode());
			return null;
		}

		ShopBoxDetailObjectModel boxDetailObject = boxData.getCardboxDetailObject();
		ThemeBox3View themeBoxItemView = ThemeBox3View.inflate(context);

		// Title 영역
		themeBoxItemView.mTitleView.setText(StringUtil.encodeString(boxData.getTitle()));
		themeBoxItemView.mTitleView.setTextColor((boxDetailObject.getTitleTextColor() == null) ? context.getResources().getColor(R.color.store20_content_themebox3_items_title_caption_text) : boxDetailObject.getTitleTextColor().intValue());
		if(boxDetailObject.getTitleBgColor() != null) {
			themeBoxItemView.mTitleView.setBackgroundColor(boxDetailObject.getTitleBgColor());
		}

		// 좌, 중, 우 항목 영역 - Data가 없는 경우를 대비해서 List의 Size를 체크한다.
		int contentsCount = boxData.getCardContentsList().size();
		// Same size-guarded slot filling as the theme version. An empty list leaves all three
		// panes unbound.
		ShopCardContentModel leftContentModel = (contentsCount > 0) ? boxData.getCardContentsList().get(0) : null;
		ShopCardContentModel centerContentModel = (contentsCount > 1) ? boxData.getCardContentsList().get(1) : null;
		ShopCardContentModel rightContentModel = (contentsCount > 2) ? boxData.getCardContentsList().get(2) : null;

		// 좌 항목 영역
		bindCardItemView(leftContentModel, themeBoxItemView.mLeftItemPane, themeBoxItemView.mLeftItemViewHolder, context, loader);
		// 중 항목 영역
		bindCardItemView(centerContentModel, themeBoxItemView.mCenterItemPane, themeBoxItemView.mCenterItemViewHolder, context, loader);
		// 우 항목 영역
		bindCardItemView(rightContentModel, themeBoxItemView.mRightItemPane, themeBoxItemView.mRightItemViewHolder, context, loader);

		return themeBoxItemView.mRootView;
	}

	/**
	 * 박스별 <더보기> 영역에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	ShopThemeBoxModel Data
	 * @param context 업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateThemeMoreView(ShopThemeBoxModel boxData, Context context, LazyImageLoader loader) {
		// Rejects non-NORMAL boxes with a log entry and a null result.
		if (!boxData.getBoxTypeCode().equals(ShopThemeBoxModel.BoxTypeCode.NORMAL)) {
			StackLog.e(TAG, "inflateThemeMoreView: Invalid box type: " + boxData.getBoxTypeCode());
			return null;
		}

		// Copies the contents into an array so that each index matches a row created below.
		ShopThemeContentModel[] items = boxData.getContentsList().toArray(new ShopThemeContentModel[0]);
		ShopBoxDetailObjectModel boxDetailObject = boxData.getThemeboxDetailObject();

		// The layout is inflated with one item holder per content. The loop below relies on
		// mItemViews having at least items.length entries.
		ThemeMoreView themeMoreView = ThemeMoreView.inflate(context, items.length);
		themeMoreView.mTitleTextView.setText(StringUtil.encodeString(boxData.getTitle()));
		// The "more" pane is shown only when the box's more flag is set.
		themeMoreView.mMorePane.setVisibility(boxData.isMoreFlag() ? View.VISIBLE : View.GONE);
		// Tapping "more" runs a market search with the box's search keyword, not an item's URL.
		themeMoreView.mMorePane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.callMarketSearch(context, boxData.getSearchKeyword());
			}
		});

		for (int i = 0, size = items.length; i < size; ++i) {
			// Each row is bound in list order. A null entry in the list leaves its row unbound.
			bindThemeMoreItemView(items[i], themeMoreView.mItemViews[i], context, loader);
		}

		return themeMoreView.mRootView;
	}

	/**
	 * 박스별 <더보기> 영역에 해당하는 View를 Inflate 한다.
	 *
	 * @param boxData 	ShopCardBoxModel Data
	 * @param context 업무 처리를 위한 context
	 * @return Inflate 되어 업무 처리된 View 객체
	 */
	public static ViewGroup inflateCardMoreView(ShopCardBoxModel boxData, Context context, LazyImageLoader loader) {
		// Rejects non-NORMAL card boxes with a log entry and a null result.
		if (!boxData.getBoxTypeCode().equals(ShopThemeBoxModel.BoxTypeCode.NORMAL)) {
			StackLog.e(TAG, "inflateCardMoreView: Invalid box type: " + boxData.getBoxTypeCode());
			return null;
		}

		// Card contents become the row array; the row count equals the card count.
		ShopCardContentModel[] items = boxData.getCardContentsList().toArray(new ShopCardContentModel[0]);
		ShopBoxDetailObjectModel boxDetailObject = boxData.getCardboxDetailObject();

		// The same list layout as theme boxes; only the row binding differs.
		ThemeMoreView themeMoreView = ThemeMoreView.inflate(context, items.length);
		themeMoreView.mTitleTextView.setText(StringUtil.encodeString(boxData.getTitle()));
		themeMoreView.mMorePane.setVisibility(boxData.isMoreFlag() ? View.VISIBLE : View.GONE);
		themeMoreView.mMorePane.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.callMarketSearch(context, boxData.getSearchKeyword());
			}
		});

		// Card rows are bound without badges and with Google Play product-id navigation.
		for (int i = 0, size = items.length; i < size; ++i) {
			bindCardMoreItemView(items[i], themeMoreView.mItemViews[i], context, loader);
		}

		return themeMoreView.mRootView;
	}

	// Helper Methods
	private static void bindThemeItemView(final ShopThemeContentModel content, View inflatedThemeItemView, final ThemeBox3View.ThemeBox3ItemHolder holder, final Context context, LazyImageLoader loader) {
		// Data 바인딩 시작
		if (content != null) {
			// Data 바인딩 시작 - 항목
			// Check NonNull, then set click lister

			inflatedThemeItemView.setOnClickListener(new View.OnClickListener() {
				// Used for theme items in the three-item box. A null content skips all binding, so
				// the pane gets no listener, thumbnail or caption.
				@Override
				public void onClick(View v) {
					CommonUtil.callMarketDetail(context, content.getMarketUrl());

					StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CONTENTS, content.getIdx(), context);
				}
			});

			// The overlay belongs to this item's holder, so pressing one pane never affects the
			// others.
			inflatedThemeItemView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							holder.mItemOverImageView.setVisibility(View.VISIBLE);
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							holder.mItemOverImageView.setVisibility(View.INVISIBLE);
							break;

						default:
							break;
					}

					return false;
				}
			});

			// Set Thumbnail
			loader.offer(content.getThumbUrl(), new DrawingViewWork(holder.mItemThumbImageView, FADE_IN_ATTACHER));

			// Check Badge Type, and set image if needed
			int itemBadgeImageResId = BoxViewInflater.getItemBadgeImageResource(content.getBadgeType());
			// Unmapped badge types return -1 and leave the badge view as inflated.
			if (itemBadgeImageResId > 0) { // Badge 이미지가 있을 때만 설정
				holder.mItemBadgeImageView.setImageResource(itemBadgeImageResId);
			}

			holder.mItemCaptionTextView.setText(StringUtil.encodeString(content.getTitle()));
		}
	}

	/**
	 * Card equivalent of bindThemeItemView. It does nothing for a null card, and when bound it
	 * sets a click listener, a press overlay, a thumbnail and a caption, with no badge.
	 */
	private static void bindCardItemView(final ShopCardContentModel card, View inflatedThemeItemView, final ThemeBox3View.ThemeBox3ItemHolder holder, final Context context, LazyImageLoader loader) {
		// Data 바인딩 시작
		if (card != null) {
			// Data 바인딩 시작 - 항목
			// Check NonNull, then set click lister

			inflatedThemeItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.callMarketDetailGooglePlay(context, card.getMarketPid());
					StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CARDCONTENTS, card.getIdx(), context);
				}
			});

			inflatedThemeItemView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							holder.mItemOverImageView.setVisibility(View.VISIBLE);
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							holder.mItemOverImageView.setVisibility(View.INVISIBLE);
							break;

						default:
							break;
					}

					return false;
				}
			});

			// Set Thumbnail
			loader.offer(card.getThumbUrl(), new DrawingViewWork(holder.mItemThumbImageView, FADE_IN_ATTACHER));

			holder.mItemCaptionTextView.setText(StringUtil.encodeString(card.getTitle()));
		}
	}

	/**
	 * Binds one list row. The row is made visible only when content is present, so a null entry
	 * keeps the row's inflated visibility.
	 */
	private static void bindThemeMoreItemView(final ShopThemeContentModel content, final ThemeMoreView.ThemeMoreItemHolder holder, final Context context, LazyImageLoader loader) {
		// Data 바인딩 시작
		if (content != null) {
			// Data 바인딩 시작 - 항목
			// Check NonNull, then set click lister
			holder.mItemRootView.setVisibility(View.VISIBLE);
			holder.mItemRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.callMarketDetail(context, content.getMarketUrl());

					StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CONTENTS, content.getIdx(), context);
				}
			});

			holder.mItemRootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							holder.mItemOverImageView.setVisibility(View.VISIBLE);
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							holder.mItemOverImageView.setVisibility(View.INVISIBLE);
							break;

						default:
							break;
					}

					return false;
				}
			});

			// Set Thumbnail
			loader.offer(content.getThumbUrl(), new DrawingViewWork(holder.mItemThumbImageView, FADE_IN_ATTACHER));

			// Check Badge Type, and set image if needed
			int itemBadgeImageResId = BoxViewInflater.getItemBadgeImageResource(content.getBadgeType());
			if (itemBadgeImageResId > 0) { // Badge 이미지가 있을 때만 설정
				holder.mItemBadgeImageView.setImageResource(itemBadgeImageResId);
			}

			holder.mItemCaptionTextView.setText(StringUtil.encodeString(content.getTitle()));
		}
	}

	/**
	 * Card list row binder: it shows the row and wires Google Play navigation with CARDCONTENTS
	 * statistics, with no badge lookup.
	 */
	private static void bindCardMoreItemView(final ShopCardContentModel card, final ThemeMoreView.ThemeMoreItemHolder holder, final Context context, LazyImageLoader loader) {
		// Data 바인딩 시작
		if (card != null) {
			// Data 바인딩 시작 - 항목
			// Check NonNull, then set click lister
			holder.mItemRootView.setVisibility(View.VISIBLE);

			holder.mItemRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.callMarketDetailGooglePlay(context, card.getMarketPid());
					StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CARDCONTENTS, card.getIdx(), context);
				}
			});

			holder.mItemRootView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							holder.mItemOverImageView.setVisibility(View.VISIBLE);
							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							holder.mItemOverImageView.setVisibility(View.INVISIBLE);
							break;

						default:
							break;
					}

					return false;
				}
			});

			// Set Thumbnail
			loader.offer(card.getThumbUrl(), new DrawingViewWork(holder.mItemThumbImageView, FADE_IN_ATTACHER));

			holder.mItemCaptionTextView.setText(StringUtil.encodeString(card.getTitle()));
		}
	}


	/**
	 * 부모 ViewGroup 위에 위치할 View의 Layout Spacing 값을 세팅하기 위해서 LayoutParam을 생성해 박스에 넣어준다.
	 *
	 * @param context 업무 처리를 위한 context
	 * @param topMargin 	Top margin. 부모 View와의 간격 값
	 * @return Build 된 Layout 값
	 */
	public static LinearLayout.LayoutParams createLayoutParams(Context context, int topMargin) {
		// Width and height both wrap their content; only the top margin varies.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);

		// Only positive values are converted through CommonUtil.convertToPixel. For example, 0 or
		// -1 (MATCH_PARENT) gives a top margin of 0.
		params.topMargin = (topMargin > 0) ? (int)CommonUtil.convertToPixel(context, topMargin) : 0;

		return params;
	}

	/**
	 * 부모 ViewGroup 위에 위치할 Box View의 Margin 값을 지정하기 위해서 LayoutParam을 생성해 박스에 넣어준다.
	 *
	 * @param context 업무 처리를 위한 context
	 * @param marginEnabled	이 칸이 True 이면 Margin이 지정되고, False 이면 Margin 없이 배치된다.
	 * @return Build 된 Layout 값
	 */
	public static LinearLayout.LayoutParams createBoxLayoutParams(Context context, boolean marginEnabled) {
		// When margins are disabled, MATCH_PARENT (-1) is passed as the margin and
		// createLayoutParams turns it into 0. When enabled, the dimen resource constant is passed
		// as topMargin.
		return createLayoutParams(
				context,
				marginEnabled ? R.dimen.store20_content_layout_spacing_vertical : LinearLayout.LayoutParams.MATCH_PARENT
		);
	}

	/**
	 * 부모 ViewGroup 위에 위치할 ThemeBox3의 Item View의 Margin 값을 지정하기 위해서 LayoutParam을 생성해 박스에 넣어준다.
	 *
	 * @param context 업무 처리를 위한 context
	 * @param marginEnabled	이 칸이 True 이면 Margin이 지정되고, False 이면 Margin 없이 배치된다.
	 * @return Build 된 Layout 값
	 */
	public static LinearLayout.LayoutParams createItemLayoutParams(Context context, boolean marginEnabled) {
		// Same scheme as createBoxLayoutParams, using the themebox3 item spacing dimen constant
		// when enabled.
		return createLayoutParams(
				context,
				marginEnabled ? R.dimen.store20_content_themebox3_items_layout_spacing_vertical : LinearLayout.LayoutParams.MATCH_PARENT
		);
	}

	/**
	 * 콘텐츠 타입에 해당하는 이미지 리소스를 반환한다.
	 *
	 * @param type 콘텐츠 타입
	 * @return 해당하는 타입의 이미지 리소스
	 */
	public static int getBoxBadgeImageResource(ShopThemeContentModel.BadgeType type) {
		// Maps badge types to the large labels used on the highlight box. PLUS and THEME_PLUS
		// share one drawable.
		switch (type) {
			case LIVE_PLUS:
				return R.drawable.shop_label_live_plus;
			case LIVE:
				return R.drawable.shop_label_live;

			case PLUS:
				return R.drawable.shop_label_plus;
			case THEME_PLUS:
				return R.drawable.shop_label_plus;

			case MULTI_PLUS:
				return R.drawable.shop_label_multi_plus;
			case MULTI:
				return R.drawable.shop_label_multi;

			default:
				// The -1 sentinel is why every caller tests for a result greater than 0 before
				// setting an image.
				return -1;
		}
	}

	/**
	 * 콘텐츠 타입에 해당하는 이미지 리소스를 반환한다.
	 *
	 * @param type 콘텐츠 타입
	 * @return 해당하는 타입의 이미지 리소스
	 */
	public static int getItemBadgeImageResource(ShopThemeContentModel.BadgeType type) {
		// Maps badge types to the small thumbnail labels used on item panes. PLUS and THEME_PLUS
		// again share one drawable.
		switch (type) {
			case LIVE_PLUS:
				return R.drawable.shop_thumbnail_label_liveplus;
			case LIVE:
				return R.drawable.shop_thumbnail_label_live;

			case PLUS:
				return R.drawable.shop_thumbnail_label_plus;
			case THEME_PLUS:
				return R.drawable.shop_thumbnail_label_plus;

			case MULTI_PLUS:
				return R.drawable.shop_thumbnail_label_multiplus;
			case MULTI:
				return R.drawable.shop_thumbnail_label_multi;

			default:
				// Unmapped types, and so no badge, are signalled with -1.
				return -1;
		}
	}
	
	/**
	 * View에 Bitmap을 적용할 때 적용되는 Attacher
	 */
	private static final DrawingViewWork.BitmapAttachable FADE_IN_ATTACHER = new DrawingViewWork.BitmapAttachable() {

		// Used for thumbnails and icons. It draws the loaded bitmap in place of the image, fading
		// in from transparent.
		@Override
		public void onAttachBitmap(Bitmap bitmap, View view) {
            // Layer 0 is transparent and layer 1 is the bitmap, so the transition reveals the
            // bitmap.
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(view.getResources(), bitmap)
            });

            // Precondition: the target view is an ImageView, since the cast fails on any other
            // view.
            ImageView imageView = (ImageView)view;
            imageView.setImageDrawable(transitionDrawable);
            // Runs the fade over 200 ms after the drawable has been attached.
            transitionDrawable.startTransition(200);
        }
	};
	
	/**
	 * View에 Bitmap을 적용할 때 View의 크기에 맞게 Scaling 하는 Attacher
	 */
	private static final DrawingViewWork.BitmapAttachable SCALED_ATTACHER = new DrawingViewWork.BitmapAttachable() {

		// Used for box backgrounds. The bitmap is stretched to the view's current size and set as
		// its background, not as its image content.
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public void onAttachBitmap(Bitmap bitmap, View view) {
            TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(android.R.color.transparent),
                    new BitmapDrawable(view.getResources(), bitmap)
            });

            // The scaled copy is sized from view.getWidth() and view.getHeight() at the moment the
            // bitmap arrives.
            Bitmap scaledBitmap = null;
            try {
            	// The last argument enables filtering for smoother scaling.
            	scaledBitmap = Bitmap.createScaledBitmap(bitmap, view.getWidth(), view.getHeight(), true);
            } catch (OutOfMemoryError e) {
            	// If memory runs out, the failure is logged and the view's background is left
            	// unchanged.
            	LauncherLog.warn(TAG, "Failed to create scaled bitmap", e);
            	return;
            }

            // setBackground exists from API 16, which is why NewApi is suppressed. Older devices
            // take the deprecated setBackgroundDrawable path.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(ResourceUtils.convertToDrawable(view.getContext(), scaledBitmap));
            } else {
                view.setBackgroundDrawable(ResourceUtils.convertToDrawable(view.getContext(), scaledBitmap));
            }

            // Started on the locally built transition drawable after the scaled background has
            // been applied.
            transitionDrawable.startTransition(200);
		}
		
	};
	
	/**
	 * Private so that the class is used only through its static methods.
	 */
	private BoxViewInflater() {
	}
}
