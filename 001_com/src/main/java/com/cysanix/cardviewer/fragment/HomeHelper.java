/*
 * Builds the home screen's add-content overlay and fetches and shows server-driven preview cards
 * and a roll-up popup. The constructor takes the page instance, effect helper, tile adapter and
 * store type from the HomeFragmentListener and passes the store type to the shared PreviewManager.
 * The overlay opens with showAddContentsView, starts one of four add flows from its click handler,
 * and always closes through closeAddContentsView. Preview cards and the roll-up popup request
 * server data only until PreviewManager records a completed check, or when the store changes.
 * After that they use the stored PreviewCardInfo and RollupInfo.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.custom.AnimationHelper.AnimationEndListener;
import com.cysanix.cardviewer.custom.CardEffecter;
import com.cysanix.cardviewer.custom.tile.TileGridAdapter;
import com.cysanix.cardviewer.event.BackPressHandler;
import com.cysanix.cardviewer.event.BackPressHandler.BackPressListener;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker.Event;
import com.cysanix.cardviewer.fragment.BaseFragment.BaseFragmentListener;
import com.cysanix.cardviewer.fragment.contents.AppContentsFragment;
import com.cysanix.cardviewer.fragment.contents.CardContentsFragment;
import com.cysanix.cardviewer.fragment.contents.WebContentsFragment;
import com.cysanix.cardviewer.fragment.contents.crop.CropHelper;
import com.cysanix.cardviewer.fragment.listener.HomeFragmentListener;
import com.cysanix.cardviewer.fragment.support.PreviewManager;
import com.cysanix.cardviewer.fragment.support.PreviewManager.PreviewType;
import com.cysanix.cardviewer.fragment.support.RollupPopup;
import com.cysanix.cardviewer.model.preview.PreviewCardInfo;
import com.cysanix.cardviewer.model.preview.RollupInfo;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.response.ResponsePopupItemObject;
import com.cysanix.cardviewer.network.data.response.ResponsePopupListObject;
import com.cysanix.cardviewer.network.data.response.ResponsePreviewCardListObject;
import com.cysanix.cardviewer.network.data.response.ResponsePreviewItemObject;
import com.cysanix.cardviewer.util.AppInstallChecker;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.L;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mediates between the home fragment and the preview and add-content UI, holding references taken
 * once at construction.
 */
public class HomeHelper {
	private Context mContext;
	private View mRootView;
	private Button mAddCardView;
	private CardEffecter mEffecter;
	private PageController mPageController;
	private PreviewManager mPreviewManager;
	private HomeFragmentListener mHomeFragmentListener;
	private TileGridAdapter mTileGridAdapter;
	private PageInstance mPageInstance;
	private StoreType mStore;

	/**
	 * All collaborators except the two singletons come from the listener, so it must already have
	 * its page instance, effecter and tile adapter ready when this runs. The store type is
	 * captured once here, so a later store change on the listener is not seen by this helper.
	 */
	public HomeHelper(Context context, View rootView, Button addCardView,
			HomeFragmentListener homeFragmentListener) {
		this.mContext = context;
		this.mRootView = rootView;
		this.mAddCardView = addCardView;
		this.mHomeFragmentListener = homeFragmentListener;
		this.mPageController = PageController.getInstance();
		this.mPreviewManager = PreviewManager.getInstance();
		this.mPageInstance = homeFragmentListener.getHomePageInstance();
		this.mEffecter = homeFragmentListener.getCardEffecter();
		this.mTileGridAdapter = homeFragmentListener.getTileGridAdapter();
		mStore = homeFragmentListener.getCurrentStoreType();
		mPreviewManager.setCurrentStoreType(mStore);
	}

	/**
	 * Adds the overlay as a full-size child of mRootView, which must be a ViewGroup. It also
	 * disables ViewPager scrolling until the overlay is closed.
	 */
	public void showAddContentsView() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		final View contentsView = layoutInflater.inflate(
				R.layout.home_contents, null);
		((ViewGroup) mRootView).addView(contentsView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView addCloseIcon = (ImageView) contentsView
				.findViewById(R.id.contents_add_close_icon);
		setCloseButtonColor(addCloseIcon);
		// Making the overlay clickable keeps taps on its empty area from reaching the tiles
		// underneath, and the overlay itself also gets the click listener below.
		contentsView.setClickable(true);
		contentsView.requestFocus();

		// The midpoint of the add button in its parent's coordinates is the origin of the show and
		// hide animations. For a button at left 40, top 100, size 80x60 it is (80, 130).
		final Point autoPosition = new Point(
				mAddCardView.getLeft() + mAddCardView.getWidth() / 2,
				mAddCardView.getTop() + mAddCardView.getHeight() / 2);

		ClickListener addContentsClickListener = new ClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Stays null for the close icon, a tap on the background, and a photo tap when the
				// image limit is reached, so no tracking event is sent in those cases.
				Event event = null;

				// Every add flow receives the tile count without preview tiles, so the count
				// matches the user's own content.
				Bundle bundle = new Bundle();
				int tileCount = getCurrentTileCount();
				bundle.putInt("tile_count", tileCount);

				// Each content type has both an icon and a text view, and both ids lead to the
				// same action.
				switch (v.getId()) {
				case R.id.contents_add_card:
				case R.id.contents_add_card_icon:
					CardContentsFragment cardContentsFragment = new CardContentsFragment(
							mPageInstance);
					cardContentsFragment.setArguments(bundle);
					event = Event.EVENT_CARDHOME_ADDBUTTON_CARD;
					mHomeFragmentListener
							.executeRunFragment(cardContentsFragment);
					break;
				case R.id.contents_add_applink:
				case R.id.contents_add_applink_icon:
					AppContentsFragment appContentsFragment = new AppContentsFragment(
							mPageInstance);
					appContentsFragment.setArguments(bundle);
					event = Event.EVENT_CARDHOME_ADDBUTTON_APP;
					mHomeFragmentListener
							.executeRunFragment(appContentsFragment);
					break;
				case R.id.contents_add_internet:
				case R.id.contents_add_internet_icon:
					WebContentsFragment webContentsFragment = new WebContentsFragment(
							mPageInstance);
					webContentsFragment.setArguments(bundle);
					event = Event.EVENT_CARDHOME_ADDBUTTON_URL;
					mHomeFragmentListener
							.executeRunFragment(webContentsFragment);
					break;
				case R.id.contents_add_photo:
				case R.id.contents_add_photo_icon:
					// The gallery is opened only below the image card limit. This case has no
					// break and falls into the close case, which only breaks, so both outcomes end
					// in closing the overlay.
					if (!mHomeFragmentListener.isMaxDisplayImageCardCount()) {
						CropHelper.getInstance((Activity) mContext)
								.startGalleryForWallpaper(mHomeFragmentListener, bundle);
						event = Event.EVENT_CARDHOME_ADDBUTTON_PHOTO;
					}
				case R.id.contents_add_close_icon:
				default:
					// close Button click
					break;
				}

				// hide add contents view
				closeAddContentsView(contentsView, autoPosition);

				// send the tracking event
				if (event != null) {
					CardViewerEventTracker.sendEvent(mContext, event);
				}
			}
		};

		View cardTypeIcon = contentsView
				.findViewById(R.id.contents_add_card_icon);
		View appTypeIcon = contentsView
				.findViewById(R.id.contents_add_applink_icon);
		View webTypeIcon = contentsView
				.findViewById(R.id.contents_add_internet_icon);
		View photoTypeIcon = contentsView
				.findViewById(R.id.contents_add_photo_icon);
		View cardTypeTextView = contentsView
				.findViewById(R.id.contents_add_card);
		View appTypeTextView = contentsView
				.findViewById(R.id.contents_add_applink);
		View webTypeTextView = contentsView
				.findViewById(R.id.contents_add_internet);
		View photoTypeTextView = contentsView
				.findViewById(R.id.contents_add_photo);
		
		// One listener serves every target, and the switch above picks the action from the view
		// id.
		View[] targetViews = { cardTypeIcon, appTypeIcon, webTypeIcon,
				photoTypeIcon, cardTypeTextView, appTypeTextView,
				webTypeTextView, photoTypeTextView, addCloseIcon, contentsView };

		for (View targetView : targetViews) {
			targetView.setOnClickListener(addContentsClickListener);
		}

		// Back press closes the overlay with the same animation as a tap, so scrolling is
		// re-enabled on that path too.
		BackPressHandler.setOnBackPressListener(contentsView, new BackPressListener() {
			@Override
			public void onBackPressed() {
				closeAddContentsView(contentsView, autoPosition);
			}
		});
		mEffecter.showEffect(contentsView, autoPosition);
		mPageController.disableViewPagerScrolling(true);
	}

	/**
	 * Picks the close icon background from the home color theme. Nothing changes if the id maps to
	 * no ColorTheme, and a missing resource is caught.
	 */
	private void setCloseButtonColor(ImageView closeIcon) {
		try {
			int homeColorId = mHomeFragmentListener.getCurrentHomeColorId();
			ColorTheme theme = ColorTheme.fromId(homeColorId);
			if (closeIcon != null && theme != null) {
				closeIcon.setBackgroundResource(theme.getCloseIconResId());
			}
		} catch (NotFoundException e) {
			e.getMessage();
		}
	}

	/**
	 * Counts only user tiles. A tile tagged "head_preview_card" at position 0 and one tagged
	 * "tail_preview_card" at the last position are not counted. For example, 7 tiles with both
	 * preview tiles present give 5. An empty adapter gives 0.
	 */
	private int getCurrentTileCount() {
		int tileCount = mTileGridAdapter.getCount();

		if (tileCount > 0) {
			View headView = mTileGridAdapter.getTileView(0);
			View tailView = mTileGridAdapter.getTileView(tileCount - 1);
			if (headView != null && "head_preview_card".equals(headView.getTag())) {
				--tileCount;
			}
			if (tailView != null && "tail_preview_card".equals(tailView.getTag())) {
				--tileCount;
			}
		}
		return tileCount;
	}

	/**
	 * Scrolling is re-enabled at once, but the overlay is removed only when the hide animation
	 * ends. After that the add button plays the show effect from its own center, in its own
	 * coordinates rather than its parent's.
	 */
	private void closeAddContentsView(final View contentsView,
			final Point autoPosition) {
		if (contentsView != null) {
			AnimationEndListener animatorEndListener = new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					((ViewGroup) mRootView).removeView(contentsView);
					mEffecter.showEffect(
							mAddCardView,
							new Point(mAddCardView.getWidth() / 2, mAddCardView
									.getHeight() / 2));
				}
			};
			mEffecter.hideEffect(contentsView, autoPosition, animatorEndListener);
			mPageController.disableViewPagerScrolling(false);
		}
	}

	/**
	 * app preview card
	 */
	public View[] getPreviewCard(boolean isChangeStore) {
		L.d("getPreviewCard()");
		View[] previewCardViews = new View[2];

		// The request is asynchronous. Local cards are still built below from the stored data,
		// which may be replaced when the response arrives.
		if (!mPreviewManager.loadPreviewInfo(mContext).isCheckedServerForPreviewCard() || isChangeStore) {
			L.d("[preview card] gogo server");
			getPreviewCardInfo();
		}
		
		// display previous preview cards
		if (!isChangeStore) {
			PreviewCardInfo[] previewCardInfos = mPreviewManager.getPreviewCardList(mContext);
			// Entry i of the stored list fills slot i of the result. A null entry, or a card that
			// getPreviewCardView rejects, leaves the slot null.
			for (int i = 0; i < previewCardInfos.length; i++) {
				PreviewCardInfo info = previewCardInfos[i];
				if (info != null) {
					previewCardViews[i] = getPreviewCardView(info);
				}
			}
		}

		return isChangeStore ? null : previewCardViews;
	}

	/**
	 * Requests preview cards for the current operator. The response handler updates the stored
	 * head and tail PreviewCardInfo and pushes only changed views to the home fragment.
	 */
	private void getPreviewCardInfo() {
		ApiClient.getInstance().requestPreviewCardList(CardViewerOperator.getOperator(mContext),
				new Response.Listener<JsonParsableObject>() {

					@Override
					public void onResponse(JsonParsableObject response) {
						L.d("[preview card] catch server data");
						// The check is marked done as soon as any response arrives, even a failed
						// or empty one. After that, getPreviewCard uses stored data until the
						// store changes. A network error does not set it, so the next call
						// retries.
						mPreviewManager.setCheckSeverForPreviewCard(mContext, true);

						if (response != null) {
							ResponsePreviewCardListObject previewCardList = (ResponsePreviewCardListObject) response;
							if (previewCardList.getResult() == ResultCode.SUCCESS.code) {
								ArrayList<ResponsePreviewItemObject> previewItems = previewCardList.getPreviewItemList();
								if (previewItems != null) {
									int headPreviewCardCnt = 0, tailPreviewCardCnt = 0;
									PreviewViews previewViews = new PreviewViews();

									for (ResponsePreviewItemObject previewItem : previewItems) {
										if (previewItem == null) {
											continue;
										}

										if (CommonUtils.isEmpty(previewItem.getPosition())) {
											continue;
										}

										// Only the position "card20_top" means head. Any other
										// non-empty position is treated as tail.
										boolean isHead = "card20_top".equals(previewItem.getPosition());
										PreviewType previewType = isHead ? PreviewType.HEAD : PreviewType.TAIL;

										// Only the first head item and the first tail item are
										// used. Later duplicates are counted and skipped, so at
										// most two entries are updated per response.
										if (isHead) {
											++headPreviewCardCnt;
											if (headPreviewCardCnt > 1) {
												continue;
											}
										} else {
											++tailPreviewCardCnt;
											if (tailPreviewCardCnt > 1) {
												continue;
											}
										}

										PreviewCardInfo previewCardInfo = mPreviewManager.getPreviewCardInfo(mContext, previewType);

										L.d(String.format("[preview card type] %s, [server] %s, [local] %s",
												previewType, previewItem.getPackageName(),
												previewCardInfo.getPackageName()));

										// A card is rebuilt only when the server's package differs
										// from the stored one. The stored info is reset, so a
										// user's earlier close is cleared and the card can show
										// again. The same package keeps the stored state and
										// produces no new view.
										if (!previewItem.getPackageName().equals(previewCardInfo.getPackageName())) {
											L.d("It's different of first head preview card");
											previewCardInfo.reset(mContext);
											previewCardInfo.setPackageName(previewItem.getPackageName());
											previewCardInfo.setImageUrl(previewItem.getImageUrl());
											previewCardInfo.setLink(previewItem.getLink());
											previewCardInfo.setTstoreUrl(previewItem.getTstoreUrl());
											previewCardInfo.setGoogleUrl(previewItem.getGoogleUrl());
											previewCardInfo.setUrlType(previewItem.getUrlType());
											previewCardInfo.setPreviewType(previewType);
											previewCardInfo.setSDate(previewItem.getSDate());
											previewCardInfo.setEDate(previewItem.getEDate());
											previewCardInfo.setPressClose(false);

											View previewCard = getPreviewCardView(previewCardInfo);
											if (previewCard != null) {
												previewViews.put(previewType, previewCard);
											}
										}
										// The info is saved even when unchanged, so the stored
										// state stays current with each response.
										mPreviewManager.savePreviewInfo(mContext, previewType, previewCardInfo);
									}
									// The refresh is skipped while the tile grid is drawing. The
									// saved info still lets the next getPreviewCard call show the
									// new cards.
									if (previewViews.hasViews() && !mHomeFragmentListener.isDrawingTile()) {
										mHomeFragmentListener.refreshPreview(previewViews.getHeadView(), previewViews.getTailView(), previewViews.getIndexedViews());
									}
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.d("[preview card list] volleyError = " + volleyError);
					}
				});
	}

	/**
	 * A card view is made only if its app is not installed, the user has not closed it, and today
	 * falls in its display period. Otherwise the result is null. Clicks on the card go to the home
	 * fragment.
	 */
	private View getPreviewCardView(PreviewCardInfo previewCardInfo) {
		return !AppInstallChecker.isInstalled(
				(Activity) mContext, previewCardInfo.getPackageName())
				&& !previewCardInfo.isPressClose() && previewCardInfo.isDisplayPeriod() ? mPreviewManager.getPreviewCard(
				(Activity) mContext, previewCardInfo, new ClickListener() {

					@Override
					public void onSingleClick(View v) {
						// execute a click event
						mHomeFragmentListener.setPreviewOnclickEvent(v);
					}
				}) : null;
	}

	/**
	 * Like getPreviewCard, this asks the server until a check is recorded or the store changes.
	 * Otherwise it shows the stored roll-up directly, subject to the checks in
	 * doPostActionForRollup.
	 */
	public void showRollupPopup(boolean isChangeStore) {
		L.d("showRollupPopup()");
		if (!mPreviewManager.loadPreviewInfo(mContext).isCheckedServerForRollup() || isChangeStore) {
			L.d("[roll up] gogo server");
			getRollupPopupInfo();
		} else {
			doPostActionForRollup(mPreviewManager.getRollupInfo(mContext));
		}

	}

	private void getRollupPopupInfo() {
		ApiClient.getInstance().requestPopupList(
				new Response.Listener<JsonParsableObject>() {

					@Override
					public void onResponse(JsonParsableObject response) {
						L.d("[rollup] catch server data");
						// As with preview cards, any response marks the roll-up check done, while
						// a network error leaves it unset.
						mPreviewManager.setCheckServerForRollup(mContext, true);

						if (response != null) {
							ResponsePopupListObject popupList = (ResponsePopupListObject) response;
							if (popupList.getResult() == ResultCode.SUCCESS.code) {
								ArrayList<ResponsePopupItemObject> popupItems = popupList.getPopupItemList();
								if (popupItems != null) {
									// only the first non-null item is handled
									for (ResponsePopupItemObject popupItem : popupItems) {
										if (popupItem == null) {
											continue;
										}
										int itemIndex = popupItem.getIdx();
										RollupInfo rollupInfo = mPreviewManager.getRollupInfo(mContext);

										L.d(String.format("[server] %s, [local] %s",
												itemIndex, rollupInfo.getIdx()));

										// The popup is shown from a fresh response only when the
										// server index differs from the stored one. A new index
										// clears the stored close flag, and an unchanged index
										// shows nothing on this path.
										if (itemIndex != rollupInfo.getIdx()) {
											L.d("It's different of roll up");
											rollupInfo.setIdx(itemIndex);
											rollupInfo.setLink(popupItem.getLink());
											rollupInfo.setTstoreUrl(popupItem.getTstoreUrl());
											rollupInfo.setGoogleUrl(popupItem.getGoogleUrl());
											rollupInfo.setUrlType(popupItem.getUrlType());
											rollupInfo.setDescription(popupItem.getDescription());
											rollupInfo.setDescriptionEn(popupItem.getDescriptionEn());
											rollupInfo.setOkButton(popupItem.getOkButton());
											rollupInfo.setOkButtonEn(popupItem.getOkButtonEn());
											rollupInfo.setCancelButton(popupItem.getCancelButton());
											rollupInfo.setCancelButtonEn(popupItem.getCancelButtonEn());
											rollupInfo.setPressClose(false);

											doPostActionForRollup(rollupInfo);
										}
										mPreviewManager.savePreviewInfo(
												mContext, PreviewType.ROLL_UP, rollupInfo);
										break;
									}
								}
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.d("[preview card list] volleyError = " + volleyError);
					}
				});
	}

	/**
	 * Shows the popup only when the stored index is above -99 and the user has not closed it. Its
	 * doAction callback stores the close flag, so the stored-data path in showRollupPopup stops
	 * showing it.
	 */
	private void doPostActionForRollup(RollupInfo rollupInfo) {
		if (rollupInfo.getIdx() > -99 && !rollupInfo.isPressClose()) {
			RollupPopup popup = new RollupPopup(mContext, mRootView, rollupInfo);
			popup.setCurrentStoreType(mStore);
			popup.setFragmentListener(new BaseFragmentListener() {

				@Override
				public void doAction() {
					PreviewManager.getInstance().setPressClose(mContext, PreviewType.ROLL_UP, true);
				}
			});
			popup.showRollup();
		}
	}

	/**
	 * Sorts new preview views into two groups. Views whose slot already holds a preview tile are
	 * replacements keyed by adapter position. The others are keyed by type name, for the fragment
	 * to add as new head or tail tiles.
	 */
	class PreviewViews {
		private HashMap<String, View> typedViews = new HashMap<>();
		private SparseArray<View> indexedViews = new SparseArray<>();

		/**
		 * For a head view, index 0 is used only if tile 0 is already tagged as the head preview.
		 * For a tail view, with 10 tiles and the last one tagged as the tail preview, the view
		 * goes to index 9. A null view is ignored.
		 */
		public void put(PreviewType type, View view) {
			if (view != null) {
				if (type == PreviewType.HEAD) {
					int headCount = mTileGridAdapter.getCount();
					if (headCount > 0 && "head_preview_card".equals(mTileGridAdapter.getTileView(0).getTag())) {
						indexedViews.put(0, view);
					} else {
						typedViews.put(type.name(), view);
					}
				} else {
					int tailCount = mTileGridAdapter.getCount();
					if (tailCount > 0 && "tail_preview_card".equals(mTileGridAdapter.getTileView(tailCount - 1).getTag())) {
						indexedViews.put(tailCount - 1, view);
					} else {
						typedViews.put(type.name(), view);
					}
				}
			}
		}

		/**
		 * True if any view was stored in either group. This gates the refreshPreview call, so a
		 * response with no changed cards causes no refresh.
		 */
		public boolean hasViews() {
			return typedViews.size() > 0 || indexedViews.size() > 0;
		}

		/**
		 * Null when no head view was put, or when it went into the indexed group as a replacement.
		 */
		public View getHeadView() {
			return typedViews.get(PreviewType.HEAD.name());
		}

		/**
		 * Null when no tail view was put, or when it went into the indexed group as a replacement.
		 */
		public View getTailView() {
			return typedViews.get(PreviewType.TAIL.name());
		}

		/**
		 * Returns the live SparseArray, keyed by the adapter position each view should replace.
		 */
		public SparseArray<View> getIndexedViews() {
			return indexedViews;
		}
	}
}
