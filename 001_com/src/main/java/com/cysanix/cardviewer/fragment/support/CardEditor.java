/*
 * Builds the edit-mode overlay for one card on an edit-home screen. Builder collects card values
 * into a shared CardParams, and each getCardView call copies them into a new CardEditor. That
 * editor inflates its root view, embeds the card's snapshot from EditHomeFragmentListener, adds an
 * app-info panel and a hidden disable panel, and styles them. Taps on the disable, cancel, resize,
 * hide and remove buttons all go to onClick. onClick switches between the two panels, hides or
 * removes the card, or resizes it through TileViewListener, then sends a tracking event named by
 * the branch taken.
 */
package com.cysanix.cardviewer.fragment.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.custom.AnimationHelper;
import com.cysanix.cardviewer.custom.AnimationHelper.AnimationEndListener;
import com.cysanix.cardviewer.custom.CustomFrameLayout;
import com.cysanix.cardviewer.custom.tile.TileViewListener;
import com.cysanix.cardviewer.data.CardItem2;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker.Event;
import com.cysanix.cardviewer.fragment.listener.EditHomeFragmentListener;

public class CardEditor implements OnClickListener {
	/**
	 * Height threshold, as a dimension resource, below which a type-2 card gets the compact
	 * app-info layout; setAppInfoView resolves it to pixels.
	 */
	private final int APP_INFO_SEPERATE_BOUNDARY = R.dimen.dp110;

	/**
	 * Cancel button widths chosen by adjustComponentByLocale: the first for the "ko" locale (also
	 * used when no locale is found), the second for every other locale.
	 */
	private final int CANCEL_BTN_WIDTH_KO = R.dimen.dp30;
	private final int CANCEL_BTN_WIDTH_EN = R.dimen.dp50;

	/**
	 * Resource ids applied by applyResourceByStatus; only the resize button picks between two
	 * entries, RESIZE_BTN_R for card type 2 and RESIZE_BTN_S otherwise.
	 */
	private enum EditorResource {
		BACKGROUND(R.drawable.cp_edit_on_bg), //
		DISABLE_BTN(R.drawable.select_edit_home_on_delete), //
		RESIZE_BTN_S(R.drawable.select_edit_home_on_square), //
		RESIZE_BTN_R(R.drawable.select_edit_home_on_rectangle), //
		APP_INFO_TEXT_COLOR(R.color.color_6d6d6d), //
		APP_INFO_UPDATE_BTN(R.drawable.select_edit_home_on_update), //
		;
		private final int resId;

		private EditorResource(int resId) {
			this.resId = resId;
		}
	}

	/**
	 * Setters may be called in any order and nothing is validated; an unset field keeps its Java
	 * default (null, 0 or false) in the editor built from it.
	 */
	public static class Builder {
		private Context mContext;
		private TileViewListener mTileViewListener;
		private CardParams mParam;

		public Builder(Context context, TileViewListener tileViewListener) {
			mContext = context;
			mTileViewListener = tileViewListener;
			mParam = new CardParams();
		}

		public void setCardId(String cardId) {
			mParam.cardId = cardId;
		}

		public void setCardType(int cardType) {
			mParam.cardType = cardType;
		}

		/**
		 * Maps a raw type to a card type: 0 becomes 2 and any other value becomes 1. Whichever of
		 * this and setCardType is called last wins, since both write the same field.
		 */
		public void setCardRawType(int rawType) {
			mParam.cardType = (rawType == 0 ? 2 : 1);
		}

		public void setCardHeight(int cardHeight) {
			mParam.cardHeight = cardHeight;
		}

		public void setCardName(String cardName) {
			mParam.cardName = cardName;
		}

		public void setCurrentVersion(String currentVersion) {
			mParam.currentVersion = currentVersion;
		}

		public void setNewVersion(String newVersion) {
			mParam.newVersion = newVersion;
		}

		public void setUpdatable(boolean updatable) {
			mParam.updatable = updatable;
		}

		public void setAppId(String appId) {
			mParam.appId = appId;
		}

		public void setStore(StoreType store) {
			mParam.store = store;
		}

		public void setInternalCard(boolean internalCard) {
			mParam.internalCard = internalCard;
		}

		public void setInnerCard(boolean innerCard) {
			mParam.innerCard = innerCard;
		}

		public void setCardIcon(Bitmap cardIcon) {
			mParam.cardIcon = cardIcon;
		}

		public void setPackagName(String packageName) {
			mParam.packageName = packageName;
		}

		public void setEditHomeFragmentListener(EditHomeFragmentListener editHomeFragmentListener) {
			mParam.editHomeFragmentListener = editHomeFragmentListener;
		}

		/**
		 * Each call builds a new CardEditor whose constructor copies every field out of mParam, so
		 * setters called afterwards affect only editors built later.
		 */
		public View getCardView() {
			return new CardEditor(mContext, mTileViewListener, mParam).getView();
		}

		/**
		 * The returned item carries only some values (no versions, store, height or listener), but
		 * its card view comes from a second Builder given every field, so it is a new editor
		 * separate from any made by getCardView.
		 */
		public CardItem2 getOffCardInfo() {
			CardItem2 offCard = new CardItem2();
			offCard.setCardId(mParam.cardId);
			offCard.setCardName(mParam.cardName);
			offCard.setCardType(mParam.cardType);
			offCard.setCardIcon(mParam.cardIcon);
			offCard.setPackageName(mParam.packageName);
			offCard.setAppId(mParam.appId);
			offCard.setInternalCard(mParam.internalCard);

			Builder cardBuilder = new Builder(mContext, mTileViewListener);
			cardBuilder.setCardId(mParam.cardId);
			cardBuilder.setCardType(mParam.cardType);
			cardBuilder.setCardHeight(mParam.cardHeight);
			cardBuilder.setCardName(mParam.cardName);
			cardBuilder.setPackagName(mParam.packageName);
			cardBuilder.setEditHomeFragmentListener(mParam.editHomeFragmentListener);
			cardBuilder.setCurrentVersion(mParam.currentVersion);
			cardBuilder.setNewVersion(mParam.newVersion);
			cardBuilder.setUpdatable(mParam.updatable);
			cardBuilder.setAppId(mParam.appId);
			cardBuilder.setStore(mParam.store);
			cardBuilder.setInternalCard(mParam.internalCard);
			cardBuilder.setInnerCard(mParam.innerCard);
			cardBuilder.setCardIcon(mParam.cardIcon);

			offCard.setCardView(cardBuilder.getCardView());
			return offCard;
		}
	}

	/**
	 * Value holder passed from Builder to the CardEditor constructor, which copies each field into
	 * its own fields instead of keeping the object.
	 */
	private static class CardParams {
		private String cardId;
		private int cardType;
		private int cardHeight;
		private String cardName;
		private String currentVersion;
		private String newVersion;
		private boolean updatable;
		private String appId;
		private StoreType store;
		private boolean internalCard;
		private boolean innerCard;
		private Bitmap cardIcon;
		private String packageName;
		private EditHomeFragmentListener editHomeFragmentListener;
	}

	private Context mContext;
	private TileViewListener mTileViewListener;
	private View mRootView;
	private View mDisableBtnView;
	private View mCancelBtnView;
	private View mResizeBtnView;
	private View mAppInfoView;
	private TextView mAppInfoCardNameView;
	private TextView mAppInfoVersionView;
	private Button mAppInfoUpdateBtnView;
	private View mSnapView;
	private View mDisableCardView;
	private CustomFrameLayout mSnapViewContainer;

	private String mCardId;
	private int mCardType;
	private int mHeight;
	private String mCardName;
	private String mCurrentVersion;
	private String mNewVersion;
	private boolean mIsUpdatable;
	private String mAppId;
	private StoreType mStore;
	private boolean mIsInternalCard;
	private boolean mIsInnerCard;
	private Bitmap mCardIcon;
	private String mPackageName;
	private EditHomeFragmentListener mEditHomeFragmentListener;

	/**
	 * Builds the whole view tree before returning, so getView hands back a view that is already
	 * populated and wired to its click handlers.
	 */
	public CardEditor(Context context, TileViewListener tileViewListener, CardParams param) {
		mContext = context;
		mTileViewListener = tileViewListener;

		mCardId = param.cardId;
		mCardType = param.cardType;
		mHeight = param.cardHeight;
		mCardName = param.cardName;
		mCurrentVersion = param.currentVersion;
		mNewVersion = param.newVersion;
		mIsUpdatable = param.updatable;
		mAppId = param.appId;
		mStore = param.store;
		mIsInternalCard = param.internalCard;
		mIsInnerCard = param.innerCard;
		mCardIcon = param.cardIcon;
		mPackageName = param.packageName;
		mEditHomeFragmentListener = param.editHomeFragmentListener;

		initialize();
	}

	public View getView() {
		return mRootView;
	}

	/**
	 * Order matters: the cancel button must be found before adjustComponentByLocale resizes it,
	 * mResizeBtnView must exist before setDisableCardView may hide it, and the app-info text views
	 * must exist before applyResourceByStatus colors them.
	 */
	private void initialize() {
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.edit_home_editor, null);
		// Type 2 keeps the height given to the builder; any other type uses
		// LoginConstants.DEFAULT_CARD_HEIGHT converted from dp to pixels.
		final int rootHeight = mCardType == 2 ? mHeight : CommonUtils.dpToPx(mContext, LoginConstants.DEFAULT_CARD_HEIGHT);
		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, rootHeight);
		mRootView.setLayoutParams(rootLayoutParams);
		mSnapViewContainer = (CustomFrameLayout) mRootView.findViewById(R.id.card_editor_snapview_container);
		mSnapViewContainer.setInterceptTouchEvent(true);
		setSnapViewOfCard();

		mDisableBtnView = mRootView.findViewById(R.id.card_editor_disable_btn);
		mCancelBtnView = mRootView.findViewById(R.id.card_editor_cancel_disable);
		mResizeBtnView = mRootView.findViewById(R.id.card_editor_resize_btn);
		adjustComponentByLocale();

		mCancelBtnView.setOnClickListener(this);
		mDisableBtnView.setOnClickListener(this);
		mResizeBtnView.setOnClickListener(this);

		setAppInfoView();
		setDisableCardView();

		applyResourceByStatus();
	}

	private void adjustComponentByLocale() {
		String locale = CommonUtils.getLocale(mContext);
		// An empty locale is treated as "ko", so it gets CANCEL_BTN_WIDTH_KO.
		locale = CommonUtils.isEmpty(locale) ? "ko" : locale;
		int buttonWidth;
		if ("ko".equals(locale)) {
			buttonWidth = mContext.getResources().getDimensionPixelSize(CANCEL_BTN_WIDTH_KO);
		} else {
			buttonWidth = mContext.getResources().getDimensionPixelSize(CANCEL_BTN_WIDTH_EN);
		}

		// The cast requires the cancel button's parent in edit_home_editor to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCancelBtnView.getLayoutParams();
		layoutParams.width = buttonWidth;
		mCancelBtnView.setLayoutParams(layoutParams);
	}

	private void setAppInfoView() {
		// The compact app_info1 layout is used only for type-2 cards shorter than the boundary in
		// pixels; every type-1 card and every taller type-2 card gets app_info2. This runs again
		// after each resize, so the choice follows the new type while mHeight stays the same.
		if (mCardType == 2 && mHeight < mContext.getResources().getDimensionPixelSize(APP_INFO_SEPERATE_BOUNDARY)) {
			mAppInfoView = LayoutInflater.from(mContext).inflate(R.layout.edit_home_editor_app_info1, null);
		} else {
			mAppInfoView = LayoutInflater.from(mContext).inflate(R.layout.edit_home_editor_app_info2, null);
		}
		alignCenterInParent(mAppInfoView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mAppInfoCardNameView = (TextView) mAppInfoView.findViewById(R.id.card_editor_card_name);
		mAppInfoVersionView = (TextView) mAppInfoView.findViewById(R.id.card_editor_version);
		mAppInfoUpdateBtnView = (Button) mAppInfoView.findViewById(R.id.card_editor_update);

		// Opens the store for this card's store, app id and package; the cast requires mContext to
		// be an Activity.
		mAppInfoUpdateBtnView.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				CommonUtils.openStore((Activity) mContext, mStore, mAppId, mPackageName);
			}
		});

		mAppInfoCardNameView.setText(getCardName(mContext, mCardName, mCardId));

		// Example: current "1.2", new "1.3" and updatable give "1.2(" plus the new-version tag
		// plus " 1.3)". With an empty current version the text is never set, although the update
		// button can still be shown.
		if (!CommonUtils.isEmpty(mCurrentVersion)) {
			StringBuilder versionNum = new StringBuilder();
			versionNum.append(mCurrentVersion);
			if (mIsUpdatable) {
				versionNum.append("(");
				versionNum.append(mContext.getString(R.string.edit_home_new_version_tag));
				versionNum.append(" ");
				versionNum.append(mNewVersion);
				versionNum.append(")");
			}
			mAppInfoVersionView.setText(versionNum.toString());
		}
		mAppInfoUpdateBtnView.setVisibility(mIsUpdatable ? View.VISIBLE : View.GONE);
		((ViewGroup) mRootView).addView(mAppInfoView);
	}

	/**
	 * App-link ids are checked before web-view ids, and either gets a fixed label; any other id
	 * returns defaultName unchanged, null included.
	 */
	public static String getCardName( Context context,   String defaultName,   String cardId) {
		String cardName;
		if (CardDataHelper.isAppCard(cardId)) {
			cardName = context.getString(R.string.edit_home_app_link);
		} else if (CardDataHelper.isWebViewCard(cardId)) {
			cardName = context.getString(R.string.edit_home_internet_link);
		} else {
			cardName = defaultName;
		}
		return cardName;
	}

	/**
	 * The panel starts hidden and is added after the app-info view, so once
	 * showDisableCardView(true) reveals it, it is drawn above that view.
	 */
	private void setDisableCardView() {
		mDisableCardView = LayoutInflater.from(mContext).inflate(R.layout.edit_home_editor_disable, null);
		View hideBtnView = mDisableCardView.findViewById(R.id.card_editor_disable_card_hide);
		View removeBtnView = mDisableCardView.findViewById(R.id.card_editor_disable_card_remove);

		hideBtnView.setOnClickListener(this);
		removeBtnView.setOnClickListener(this);

		// Set here and again in showDisableCardView, because a resize changes mCardType after
		// construction.
		if (mCardType == 2) {
			((LinearLayout) mDisableCardView).setOrientation(LinearLayout.HORIZONTAL);
		} else {
			((LinearLayout) mDisableCardView).setOrientation(LinearLayout.VERTICAL);
		}
		alignCenterInParent(mDisableCardView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// These cards also lose the resize button, and the remove button's label is replaced.
		if (CardDataHelper.isImageCard(mCardId)) { // 이미지 카드는 숨기기 처리 불가, 홈에서 제거 버튼만 제공
			hideBtnView.setVisibility(View.GONE);
			removeBtnView.setVisibility(View.VISIBLE);
			((TextView) removeBtnView).setText(R.string.edit_home_remove_home);
			mResizeBtnView.setVisibility(View.GONE);
		} else if (CardDataHelper.isAllKillSearchCard(mCardId)) { // 올킬서치 카드 제거 불가!
			removeBtnView.setVisibility(View.GONE);
			mResizeBtnView.setVisibility(View.GONE);
		} else {
			// Internal cards show remove only when they are also inner cards, and every
			// non-internal card shows it; for example internal true with inner false hides it.
			removeBtnView.setVisibility(mIsInternalCard ? (mIsInnerCard ? View.VISIBLE : View.GONE) : View.VISIBLE);
		}

		mDisableCardView.setVisibility(View.GONE);
		((ViewGroup) mRootView).addView(mDisableCardView);
	}

	/**
	 * Called again after each resize, so the resize button's background follows the new card type.
	 */
	private void applyResourceByStatus() {
		mRootView.setBackgroundResource(EditorResource.BACKGROUND.resId);
		mDisableBtnView.setBackgroundResource(EditorResource.DISABLE_BTN.resId);
		mResizeBtnView.setBackgroundResource(mCardType == 2 ? EditorResource.RESIZE_BTN_R.resId
				: EditorResource.RESIZE_BTN_S.resId);
		int colorCode = mContext.getResources().getColor(EditorResource.APP_INFO_TEXT_COLOR.resId);
		mAppInfoCardNameView.setTextColor(colorCode);
		mAppInfoVersionView.setTextColor(colorCode);
		mAppInfoUpdateBtnView.setTextColor(colorCode);
		mAppInfoUpdateBtnView.setBackgroundResource(EditorResource.APP_INFO_UPDATE_BTN.resId);
	}

	/**
	 * Builds RelativeLayout params because both callers then add the target directly to mRootView.
	 */
	private void alignCenterInParent(View target, int viewWidth, int viewHeight) {
		LayoutParams layoutParams = new LayoutParams(viewWidth, viewHeight);
		layoutParams.alignWithParent = true;
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		target.setLayoutParams(layoutParams);
	}

	/**
	 * The cancel button is shown only with the disable panel and brought to front so the
	 * later-added disable panel does not cover it; hiding goes back to the app-info panel.
	 */
	private void showDisableCardView(final boolean show) {
		if (show) {
			mAppInfoView.setVisibility(View.GONE);
			AnimationHelper.fadeOut(mAppInfoView);

			mDisableCardView.setVisibility(View.VISIBLE);
			mCancelBtnView.setVisibility(View.VISIBLE);
			mCancelBtnView.bringToFront();
			((LinearLayout) mDisableCardView).setOrientation(mCardType == 2 ? LinearLayout.HORIZONTAL
					: LinearLayout.VERTICAL);
			AnimationHelper.fadeIn(mDisableCardView);
		} else {
			mDisableCardView.setVisibility(View.GONE);
			mCancelBtnView.setVisibility(View.GONE);
			AnimationHelper.fadeOut(mDisableCardView);

			mAppInfoView.setVisibility(View.VISIBLE);
			AnimationHelper.fadeIn(mAppInfoView);
		}
	}

	/**
	 * Views are faded in only when made visible; hiding, as done before a resize, takes effect at
	 * once.
	 */
	private void setResizeAffectedViewVisibility(int visibility) {
		final View[] affectedViews = { mAppInfoView, mDisableBtnView, mResizeBtnView, mSnapViewContainer };
		for (View affectedView : affectedViews) {
			affectedView.setVisibility(visibility);
			if (visibility == View.VISIBLE) {
				AnimationHelper.fadeIn(affectedView);
			}
		}
	}

	/**
	 * Without a listener, or if it returns null, the container keeps what it held before;
	 * otherwise the old snapshot is replaced by one for the current id and type.
	 */
	private void setSnapViewOfCard() {
		if (mEditHomeFragmentListener != null) {
			mSnapView = mEditHomeFragmentListener.getCardView(mCardId, mCardType);

			if (mSnapView != null) {
				mSnapViewContainer.removeAllViews();
				mSnapViewContainer.addView(mSnapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
	}

	@Override
	public void onClick(View v) {
		CommonUtils.delay(mContext, 50L);
		// Stays null when the id matches no branch, and then no event is sent.
		Event tappedEvent = null;
		int id = v.getId();
		if (id == R.id.card_editor_disable_btn) {
			showDisableCardView(true);
			tappedEvent = Event.EVENT_CARDHOMEEDIT_MINICARD_X;
		} else if (id == R.id.card_editor_cancel_disable) {
			showDisableCardView(false);
			tappedEvent = Event.EVENT_CARDHOMEEDIT_MINICARD_CANCEL;
		} else if (id == R.id.card_editor_disable_card_hide) {
			// The hidden card's type comes from the tile's current side, 0 giving 2 and anything
			// else 1, not from mCardType.
			int cardType = mTileViewListener.getTileSide(mRootView) == 0 ? 2 : 1;
			if (mEditHomeFragmentListener != null) {
				CardItem2 offCardItem = new CardItem2();
				offCardItem.setCardId(mCardId);
				offCardItem.setCardName(mCardName);
				offCardItem.setCardType(cardType);
				// The item reuses this editor's root view instead of building a new one as
				// Builder.getOffCardInfo does.
				offCardItem.setCardView(mRootView);
				offCardItem.setCardIcon(mCardIcon);
				offCardItem.setInternalCard(mIsInternalCard);

				mEditHomeFragmentListener.addOffCardToAdapter(offCardItem);
			}

			// The tile is animated out even without a listener; when the animation ends the editor
			// switches back to the app-info panel.
			AnimationEndListener listener = new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					showDisableCardView(false);
				}
			};
			mTileViewListener.animateOut(mRootView, listener);
			tappedEvent = CardDataHelper.isAllKillSearchCard(mCardId) ? Event.EVENT_INSTANTSEARCH_MINICARD_HIDE : Event.EVENT_CARDHOMEEDIT_MINICARD_HIDE;
		} else if (id == R.id.card_editor_disable_card_remove) {
			// Internal cards are removed through the listener and animated out; others are
			// uninstalled by the package taken as the text before the first colon in the card id,
			// e.g. "pkg.name:widget" gives "pkg.name". The delete event is sent either way, even
			// if the package name is empty.
			if (mIsInternalCard) {
				if (mEditHomeFragmentListener != null) {
					mEditHomeFragmentListener.removeCard(mRootView, mCardId);
				}
				mTileViewListener.animateOut(mRootView, null);
			} else {
				String packageName = mCardId.split(":")[0];
				if (!CommonUtils.isEmpty(packageName)) {
					PageController.getInstance().getCardViewerOperator().setSkipRefresh(true);
					CommonUtils.uninstallPackage(mContext, packageName);
				}
			}
			tappedEvent = Event.EVENT_CARDHOMEEDIT_MINICARD_DELETE;
		} else if (id == R.id.card_editor_resize_btn) {
			// Switches the type: 2 becomes 1 with mode 3 and the default dp height, and 1 becomes
			// 2 with mode 0 and the builder's mHeight, which this method never changes.
			int mode;
			int desiredHeight = mHeight;
			if (mCardType == 2) {
				desiredHeight = CommonUtils.dpToPx(mContext, LoginConstants.DEFAULT_CARD_HEIGHT);
				mCardType = 1;
				mode = 3;
			} else {
				mCardType = 2;
				mode = 0;
			}
			// The affected views stay hidden during the animation and are rebuilt at its end: the
			// app-info view is re-inflated because its layout depends on the new type, the resize
			// background and snapshot are refreshed, and the views fade back in.
			setResizeAffectedViewVisibility(View.INVISIBLE);
			AnimationEndListener listener = new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					((ViewGroup) mRootView).removeView(mAppInfoView);
					setAppInfoView();
					applyResourceByStatus();
					setSnapViewOfCard();
					setResizeAffectedViewVisibility(View.VISIBLE);
				}
			};
			mTileViewListener.animateResize(mRootView, mode, desiredHeight, listener);
			// Mode 0, a change to type 2, is tracked as size-up, and mode 3 as size-down.
			tappedEvent = mode == 0 ? Event.EVENT_CARDHOMEEDIT_MINICARD_SIZEUP
					: Event.EVENT_CARDHOMEEDIT_MINICARD_SIZEDOWN;
		}

		if (tappedEvent != null) {
			CardViewerEventTracker.sendEvent(mContext, tappedEvent, mCardName);
		}
	}

}
