/*
 * Shows one home's cards for editing. Enabled cards appear as tiles in a TileView, and disabled
 * ones appear in a list inside the tile view's footer. onAttach loads the home's card contexts and
 * onCreateView inflates the views. onViewCreated then builds the title bar and the tiles from the
 * home's card list, and each card becomes either a tile view or an off-card entry. Moving a card
 * between the two sides goes through the off-card listener and addOffCardToAdapter, which keep the
 * footer height and an enabled-card counter, capped at 15, in step. Removals are only recorded
 * until saveCardSetting rewrites every card's type and enabled state and then deletes them.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.adapter.OffCardAdapter;
import com.cysanix.cardviewer.event.BackPressHandler;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.page.HomeInfoProvider;
import com.cysanix.cardviewer.controller.page.PageInstance;
import com.cysanix.cardviewer.custom.AnimationHelper;
import com.cysanix.cardviewer.custom.TitleBarView;
import com.cysanix.cardviewer.custom.tile.TileGridAdapter;
import com.cysanix.cardviewer.custom.tile.TileView;
import com.cysanix.cardviewer.data.CardItem2;
import com.cysanix.cardviewer.data.CardItem2.OffCardListener;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.ObjectFileStore;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;
import com.cysanix.cardviewer.fragment.listener.EditHomeFragmentListener;
import com.cysanix.cardviewer.fragment.support.AllKillSearchCard;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cardviewer.fragment.support.CardEditor;
import com.cysanix.cardviewer.fragment.support.CardViewMapper;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Card editors built here get this fragment as their EditHomeFragmentListener, so turning a card
 * off, fetching its view or removing it calls back into the methods below.
 */
public class EditHomeFragment extends BaseFragment implements
        EditHomeFragmentListener {

    /**
     * Boolean argument. When true, no launch effect is played, the back arrow skips the end
     * animation, and save passes 2 to onBackPressed.
     */
    public static final String ARG_FROM_CARD_STORE = "from_card_store";
    /**
     * Int argument holding the tile scroll offset handed to the launch effect; when there are no
     * arguments the offset stays 0.
     */
    public static final String ARG_TILE_SCROLL_Y = "tile_scroll_y";

    private TitleBarView mTitleBarView;
    private TileView mTileView;
    private OffCardAdapter mOffCardAdapter;

    private CardViewMapper mCardViewMapper;
    private View mFooterView;
    private ListView mOffCardListView;

    /**
     * Card contexts whose ids end in an underscore plus this home's id, keyed by card id; used for
     * off-card icons and for image-file cleanup.
     */
    private HashMap<String, CardContext> mCardContextMap;
    private HashMap<String, CardItem> mCardPropertiesMapper = new HashMap<String, CardItem>(); // card id -> CardItem
    /**
     * Ids removed in the editor; nothing is deleted until saveCardSetting runs, so leaving without
     * saving keeps these cards.
     */
    private ArrayList<String> mRemoveCardIdList = new ArrayList<String>();
    /**
     * Collects ids of cards that were locked when saved as off; saveToDB clears their lock after
     * adding them here.
     */
    private ArrayList<String> mLockButOffCardList = new ArrayList<String>();

    /**
     * Records which title-bar button ended the screen; onDetach checks the back arrow first, then
     * save, and otherwise reports the back key.
     */
    private boolean mIsBackArrowPressed;
    private boolean mIsSaveBtnPressed;

    private boolean mIsFromCardStore;

    /**
     * Counts enabled cards against the display limit of 15: getTileArgument counts non-inner
     * cards, and the count rises when a non-pure off card comes back on and falls when one goes
     * off.
     */
    private int mEnablePureCardCount;
    /**
     * Listener given to every off-card entry: onOffCardAdded moves the card into the tiles, and
     * isMaxReached reports whether the limit of 15 is already hit.
     */
    private OffCardListener mOffCardListener = new OffCardListener() {
        @Override
        public void onOffCardAdded(CardItem2 info) {
            // If the adapter still has entries, the list and the footer shrink; with none left,
            // the whole footer is removed instead.
            int count = mOffCardAdapter.getCount();
            if (count > 0) {
                // Example: a list of 3 items at 100 px measures 300; resized to 2 x 100 = 200, the
                // footer loses the 100 px difference so it keeps wrapping the list.
                int formerCount = mOffCardListView.getMeasuredHeight();

                StatusBarUtils.setListViewHeight(mActivity, mOffCardListView,
                        mOffCardAdapter.getCount()
                                * mOffCardAdapter.getItemHeight());

                int currentCount = mOffCardListView.getMeasuredHeight();
                StatusBarUtils
                        .setViewHeight(
                                mFooterView,
                                mFooterView.getHeight()
                                        - (formerCount - currentCount));
            } else {
                mTileView.removeFooter();
            }

            // addView dispatches on the adapter's runtime class, so on a TileTypeAdapter the new
            // tile's type is derived from the previous tile. Setting the adapter again hands the
            // updated adapter back to the TileView.
            TileGridAdapter tileAdapter = mTileView.getAdapter();
            View cardView = info.getCardView();
            // The tag carries the card id that saveCardSetting reads back to find the CardItem.
            cardView.setTag(info.getCardId());
            tileAdapter.addView(cardView, info.getTileType());
            mTileView.setAdapter(tileAdapter);
            if (!info.isPureCard()) {
                mEnablePureCardCount++;
            }
        }

        @Override
        public boolean isMaxReached() {
            // Each time this answers true it also shows the limit toast.
            if (mEnablePureCardCount >= 15) {
                showToast(R.string.edit_home_reach_max_display_count);
                return true;
            }
            return false;
        }
    };

    /**
     * The page instance goes to the base class; onDetach later casts it to HomeInfoProvider.
     */
    public EditHomeFragment(PageInstance instance) {
        super(instance);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The operator is told about attach here and about detach in onDetach, when one is set.
        if (mOperator != null) {
            mOperator.onAttached();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsFromCardStore = bundle.getBoolean(ARG_FROM_CARD_STORE);
        }
        // The regex matches any card id ending in an underscore and the home id; with home id 7,
        // any id ending in _7.
        mCardContextMap = mCardManagerProxy.getCardContexts(".*_" + mHomeId + "$");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.edit_home_fragment, container, false);
        mTitleBarView = (TitleBarView) mRootView.findViewById(R.id.edithome_title_bar);
        mTileView = (TileView) mRootView.findViewById(R.id.edithome_on_card_tile);

        // The footer is inflated without a parent and is attached to the tile view only while at
        // least one card is off.
        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.edit_home_tile_footer, null);
        mOffCardListView = (ListView) mFooterView.findViewById(R.id.tile_footer_card_list);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title bar and tiles are built before the launch effect, which animates mRootView and
        // mTileView.
        StatusBarUtils.applyStatusBarPadding(mRootView);
        createTitleBar();
        createTileView(savedInstanceState);

        if (!mIsFromCardStore) {
            showLaunchTransitionEffect();
        } else {
            // Only this branch calls the base onViewCreated; the other branch attaches its own
            // back handler through the launch effect.
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Wires both title-bar buttons to one listener that tells them apart by view id: the menu
     * button leaves without saving, and the action button saves and then leaves.
     */
    private void createTitleBar() {
        mTitleBarView.setTitle(mContext
                .getString(R.string.edit_home_title_bar_title));

        ClickListener listener = new ClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == mTitleBarView.getMenuButtonId()) {
                    mIsBackArrowPressed = true;
                    if (mIsFromCardStore) {
                        onBackPressed();
                    } else {
                        onCustomBackPressed();
                    }
                } else if (id == mTitleBarView.getActionButtonId()) {
                    mIsSaveBtnPressed = true;
                    saveCardSetting();

                    // The database is rewritten first, then the page controller is refreshed
                    // before the fragment leaves.
                    mPageController.refresh();
                    if(mIsFromCardStore) {
                        // From the card store this passes 2 to onBackPressed instead of making the
                        // plain call.
                        onBackPressed(2);
                    } else {
                        onBackPressed();
                    }
                }
            }
        };

        mTitleBarView.setMenuButton(R.drawable.select_edit_home_back, listener);
        mTitleBarView.setActionButton(
                mContext.getString(R.string.edit_home_title_bar_setting),
                listener);
    }

    /**
     * Builds the tile grid and the off-card list from the home's stored card list, splitting cards
     * by the isEnable flag of their TileArgument.
     */
    private void createTileView(Bundle savedInstanceState) {
        mCardViewMapper = new CardViewMapper(mActivity, mCardManagerProxy, savedInstanceState);
        TileTypeAdapter adapter = new TileTypeAdapter();
        ArrayList<CardItem2> offCards = new ArrayList<CardItem2>();
        ArrayList<CardItem> cardItems = mCardContractManager.getCardList(mHomeId, null);

        // The map is built from the full list before any card is skipped, so every listed card can
        // later be looked up by id.
        makeCardPropertiesMapper(cardItems);
        AllKillSearchCard allKillSearchCard = new AllKillSearchCard(mContext);
        if (cardItems != null) {
            for (CardItem cardItem : cardItems) {

                // Null entries, empty ids, cards without merged info and cards that yield no
                // argument end up in neither the tiles nor the off list, so saveCardSetting writes
                // nothing for them.
                if (cardItem == null) continue;

                String cardId = cardItem.getCardId();
                if (CommonUtils.isEmpty(cardId)) continue;

                TileArgument tileArgument = null;
                // All-kill search cards get their argument from AllKillSearchCard instead of from
                // merged card info.
                if (CardDataHelper.isAllKillSearchCard(cardId)) {
                    tileArgument = allKillSearchCard.getTileArgument(cardItem, mTileView, this, mOffCardListener);
                } else {
                    CardManagerProxy.CardMergedInfoProxy cardMergedInfo = mCardManagerProxy.getCardMergedInfo(cardId);
                    if(cardMergedInfo == null) continue;

                    tileArgument = getTileArgument(cardItem, cardMergedInfo);
                }

                if(tileArgument == null) continue;

                // Enabled cards keep the tile type stored in the database through addTileView;
                // disabled ones become off-list entries.
                if (tileArgument.isEnable) {
                    if(tileArgument.cardView != null) {
                        adapter.addTileView(tileArgument.cardView, tileArgument.rawTileType);
                    }
                } else {
                    if(tileArgument.offCardInfo != null) {
                        offCards.add(tileArgument.offCardInfo);
                    }
                }
            }
        }
        mOffCardAdapter = new OffCardAdapter(mContext, offCards);
        // The footer is attached only when at least one card is off; otherwise addOffCardToAdapter
        // attaches it later.
        if (mOffCardAdapter.getCount() > 0) {
            mOffCardListView.setAdapter(mOffCardAdapter);
            StatusBarUtils.updateFooterLayout(mActivity, mFooterView);
            mTileView.addFooter(mFooterView);
        }

        mTileView.setEnableTileLongClick(true);
        mTileView.setTileSpacing(CommonUtils.dimenToPixel(mContext, R.dimen.dp4));
        mTileView.setAdapter(adapter);
    }

    /**
     * Builds a card's editor through CardEditor.Builder and returns either an enabled tile view or
     * off-card info. It may turn the card off to respect the limit, and it writes the height and
     * enabled state into the CardItem.
     */
    private TileArgument getTileArgument(CardItem cardItem, CardManagerProxy.CardMergedInfoProxy cardMergedInfo) {
        String cardId = cardItem.getCardId();
        boolean isInner = CardDataHelper.isInnerCard(cardMergedInfo.mCardContext);
        CardEditor.Builder editDelegateBuilder = new CardEditor.Builder(mContext, mTileView);
        editDelegateBuilder.setCardId(cardId);
        editDelegateBuilder.setCardName(CardDataHelper.getCardName(mContext, cardMergedInfo));
        editDelegateBuilder.setEditHomeFragmentListener(this);
        if (!CardDataHelper.isImageCard(cardId)) {
            // Default heights are strings such as "120dp"; removing "dp" leaves 120. A value that
            // is not an integer after that throws NumberFormatException.
            cardItem.setHeight(Integer.valueOf(cardMergedInfo.mDefaultRectangleHeight.replaceAll("dp", "")));
        }
        editDelegateBuilder.setCardHeight(cardItem.getCardHeight(mContext));
        editDelegateBuilder.setInternalCard(cardItem.isInternalCard());
        editDelegateBuilder.setInnerCard(isInner);
        editDelegateBuilder.setCardIcon(getOffCardIcon(cardId, cardMergedInfo.mCardIcon));

        // Only non-inner cards count toward the limit: with 15 already counted, the 16th enabled
        // card is turned off here and lands in the off list.
        if (!isInner) {
            editDelegateBuilder.setCurrentVersion(cardMergedInfo.mVersionName);
            editDelegateBuilder.setUpdatable(cardMergedInfo.mIsUpdatable);
            if (cardItem.isEnabled() && !CardDataHelper.isRealUrgentDisable(cardMergedInfo)) {
                if (mEnablePureCardCount >= 15) {
                    cardItem.setEnabled(false);
                } else {
                    mEnablePureCardCount++;
                }
            }
        }

        // Internal cards never get new-version info, even when marked updatable.
        boolean isNewVersionExist = !cardItem.isInternalCard() && cardMergedInfo.mIsUpdatable;
        if (isNewVersionExist) {
            editDelegateBuilder.setNewVersion(cardMergedInfo.mVersionNameFromServer);
            editDelegateBuilder.setAppId(cardMergedInfo.mInstallTStorePid);
            editDelegateBuilder.setPackagName(cardMergedInfo.mPackageName);
            editDelegateBuilder.setStore(getCurrentStoreType());
        }

        TileArgument tileArgument;
        // Off cards carry their default type and an urgent-disable flag; only urgent ones also
        // carry the updatable flag.
        if (!cardItem.isEnabled() || CardDataHelper.isRealUrgentDisable(cardMergedInfo)) {
            editDelegateBuilder.setCardType(cardMergedInfo.mDefaultType);
            CardItem2 offCard = editDelegateBuilder.getOffCardInfo();
            offCard.setCardId(cardId);
            offCard.setListener(mOffCardListener);
            boolean isUrgent = CardDataHelper.isRealUrgentDisable(cardMergedInfo);
            offCard.setUrgentDisable(isUrgent);
            if (isUrgent) {
                offCard.setUpdatable(cardMergedInfo.mIsUpdatable);
            }
            // A raw type of -1 and a null view mark an off-card argument.
            tileArgument = new TileArgument(false, null, -1, offCard);
        }
        else {
            int rawTileType = cardItem.getType();
            editDelegateBuilder.setCardRawType(rawTileType);
            View cardView = editDelegateBuilder.getCardView();
            cardView.setTag(cardId);
            tileArgument = new TileArgument(true, cardView, rawTileType, null);
        }
        return tileArgument;
    }

    /**
     * For app or web card ids, the icon bytes in the card context's meta info are used when they
     * decode; otherwise, and for any other id, the given default, possibly null, is returned.
     */
    private Bitmap getOffCardIcon(String cardId, Bitmap defaultBitmap) {
        Bitmap retValue = defaultBitmap;
        if(cardId.contains(CardDataHelper.APP_CARD_CONTEXT) || cardId.contains(CardDataHelper.WEB_CARD_CONTEXT)) {
            if(mCardContextMap != null && mCardContextMap.size() >0) {
                CardContext cardContext = mCardContextMap.get(cardId);
                if(cardContext != null) {
                    byte[] iconBytes = (byte[]) cardContext.getMetaInfo().get("icon");
                    if(iconBytes != null) {
                        Bitmap orignalIcon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                        if(orignalIcon != null) {
                            return orignalIcon;
                        }
                    }
                }
            }
            if(retValue != null) {
                return retValue;
            }
        }

        return retValue;
    }

    /**
     * Null items are skipped, and a later item with the same id replaces an earlier one.
     */
    private void makeCardPropertiesMapper(ArrayList<CardItem> cardItems) {
        if(cardItems != null) {
            for (CardItem cardItem : cardItems) {
                if (cardItem == null) continue;
                mCardPropertiesMapper.put(cardItem.getCardId(), cardItem);
            }
        }
    }

    private void showLaunchTransitionEffect() {
        // With the launch effect, the back key also plays the end animation before leaving.
        BackPressHandler.BackPressListener backPressListener = new BackPressHandler.BackPressListener() {
            @Override
            public void onBackPressed() {
                onCustomBackPressed();
            }
        };

        BackPressHandler.attach(mRootView, backPressListener);

        Bundle args = getArguments();
        int scrollYOffset = 0;
        if (args != null)
            scrollYOffset = args.getInt(ARG_TILE_SCROLL_Y);
        mEffecter.play(mRootView, mTileView, scrollYOffset);
    }

    /**
     * Leaving waits for the end animation, so onBackPressed runs only after it finishes.
     */
    private void onCustomBackPressed() {
        AnimationHelper.startEndAnimation(mRootView,
                new AnimationHelper.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onBackPressed();
                    }
                });
    }

    @Override
    public void onDetach() {
        ((HomeInfoProvider)mPageInstance).setEditMode(false);
        super.onDetach();
        if (mOperator != null) {
            mOperator.onDetached();
        }
        // Exactly one event is sent; the back-arrow flag wins if both flags are set.
        if (mIsBackArrowPressed) {
            CardViewerEventTracker.sendEvent(mContext, CardViewerEventTracker.Event.EVENT_CARDHOMEEDIT_BACKARROW);
        } else if (mIsSaveBtnPressed) {
            CardViewerEventTracker.sendEvent(mContext, CardViewerEventTracker.Event.EVENT_CARDHOMEEDIT_SAVE);
        } else {
            CardViewerEventTracker.sendEvent(mContext, CardViewerEventTracker.Event.EVENT_CARDHOMEEDIT_BACKKEY);
        }
    }

    /**
     * After deleteHomeCards, it saves each tile as enabled with its type in grid order, then each
     * off card as disabled with type 0. Only after that are removed cards deleted, so deletion is
     * the last write for them.
     */
    private void saveCardSetting() {
        mCardContractManager.deleteHomeCards(mHomeId);

        TileGridAdapter tileAdapter = mTileView.getAdapter();
        int tileCount = tileAdapter.getTileCount();
        for (int i = 0; i < tileCount; i++) {
            View tileView = tileAdapter.getViewAt(i);
            // Each tile's tag is its card id, set when the view was created or moved into the
            // grid.
            saveToDB((String) tileView.getTag(), tileAdapter.getTileType(tileView), true);
        }
        int offCardCount = mOffCardAdapter.getCount();
        for (int i = 0; i < offCardCount; i++) {
            saveToDB(mOffCardAdapter.getItem(i).getCardId(), 0, false);
        }
        for (String cardId : mRemoveCardIdList) {
            removeCard(cardId);
        }
        showToast(R.string.edit_home_save);
    }

    /**
     * For image cards it first deletes the file at the path of the context's "image_uri"; a
     * malformed URI is only logged and the card is still removed. The card context and the
     * CardItem row, found by the item's own id, go next.
     */
    private void removeCard(String cardId) {
        if(cardId.contains(CardDataHelper.IMAGE_CARD_CONTEXT)) {
            if(mCardContextMap != null && mCardContextMap.size() >0) {
                CardContext cardContext = mCardContextMap.get(cardId);
                if(cardContext != null) {
                    String imageUriString = (String) cardContext.getMetaInfo().get("image_uri");
                    if(!CommonUtils.isEmpty(imageUriString)) {
                        try {
                            URI imageUri = new URI(imageUriString);
                            ObjectFileStore.deleteFile(imageUri.getPath());
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        mCardManagerProxy.removeCardContext(cardId);

        CardItem cardItem = mCardPropertiesMapper.get(cardId);
        mCardContractManager.deleteCardItem(cardItem.getId());
    }

    /**
     * Ids missing from mCardPropertiesMapper are skipped. Saving a card as off also clears its
     * lock, after a locked id is noted in mLockButOffCardList.
     */
    private void saveToDB(String cardId, int tileType, boolean isOnCard) {
        CardItem cardItem = mCardPropertiesMapper.get(cardId);
        if (cardItem != null) {
            cardItem.setType(tileType);
            if (isOnCard) {
                cardItem.setEnabled(true);
            } else {
                cardItem.setEnabled(false);
                if (cardItem.isLocked()) {
                    mLockButOffCardList.add(cardItem.getCardId());
                }
                cardItem.setLocked(false);
            }
            mCardContractManager.updateCardItem(cardItem);
        }
    }

    /**
     * Called when a card is turned off in its editor. It adds the card to the off list, lowers the
     * limit counter for non-pure cards, and attaches or grows the footer.
     */
    @Override
    public void addOffCardToAdapter(CardItem2 info) {
        if (mOffCardAdapter != null) {

            info.setListener(mOffCardListener);
            mOffCardAdapter.add(info);
            if (!info.isPureCard()) {
                mEnablePureCardCount--;
            }

            // The first off card attaches the footer; later ones grow the list and footer by the
            // height change, so going from 2 to 3 items at 100 px adds 100 px.
            if (!mTileView.hasFooter()) {
                mOffCardListView.setAdapter(mOffCardAdapter);
                StatusBarUtils.updateFooterLayout(mActivity, mFooterView);
                mTileView.addFooter(mFooterView);
            }
            else {
                int formerHeight = mOffCardListView.getMeasuredHeight();

                StatusBarUtils.setListViewHeight(mActivity, mOffCardListView,
                        mOffCardAdapter.getCount() * mOffCardAdapter.getItemHeight());

                int newHeight = mOffCardListView.getMeasuredHeight();
                StatusBarUtils.setViewHeight(mFooterView, mFooterView.getHeight() + (newHeight - formerHeight));
            }
        }

    }

    /** A snapshot of the card for its editor: the mini card's layout, not bound to data. */
    @Override
    public View getCardView(String cardId, int type) {
        return mCardViewMapper.getNotUpdatableCardView(cardId, type, false);
    }

    /**
     * Only records the id; the deletion happens in saveCardSetting. A null view or id is ignored.
     */
    @Override
    public void removeCard(View cardView, String cardId) {
        if (cardView != null && cardId != null) {
            mRemoveCardIdList.add(cardId);
        }
    }

    /**
     * For a tile of type 1 it stores type 4 for the tile right after it, and for type 2 it stores
     * type 3 for the tile right before it; other types change nothing. The sibling's CardItem is
     * written to the database at once.
     */
    private void updateSiblingTileType(View currentTileView) {
        if(currentTileView == null) return;
        TileGridAdapter tileAdapter = mTileView.getAdapter();
        int currentPosition = tileAdapter.getPosition(currentTileView);
        int currentTileType = tileAdapter.getTileType(currentTileView);

        int siblingTileType = -1;
        int siblingPosition = -1;

        if(currentTileType == 1) {
            siblingTileType = 4;
            siblingPosition = currentPosition + 1;
        } else if(currentTileType == 2) {
            siblingTileType = 3;
            siblingPosition = currentPosition - 1;
        }

        if(siblingPosition != -1 && siblingTileType != -1) {
            View siblingTileView = tileAdapter.getViewAt(siblingPosition);
            if(siblingTileView != null) {
                String cardId = (String)siblingTileView.getTag();
                if(!CommonUtils.isEmpty(cardId)) {
                    CardItem cardItem = mCardPropertiesMapper.get(cardId);
                    cardItem.setType(siblingTileType);
                    mCardContractManager.updateCardItem(cardItem);
                }
            }
        }
    }

    /**
     * Grid adapter with two ways in: addTileView keeps the stored type, while addView derives the
     * type from the previous tile.
     */
    class TileTypeAdapter extends TileGridAdapter {
        @Override
        public void addView(View view, int tileType) {

            views.add(view);

            int computedTileType;
            // A type 2 input is stored as 0 and starts no pair; the next tile after a 0 gets 3.
            if (tileType == 2) {
                computedTileType = 0;
            } else {
                // a tile following a type 3 tile pairs with it: the previous one becomes type 1, the new one type 2
                int lastIndex = tileTypes.size() - 1;
                // An empty list reads as -1, so the first tile gets 3. Example: three tiles added
                // with a type other than 2 give [3], then [1,2], then [1,2,3].
                int lastTileType = lastIndex < 0 ? -1 : tileTypes.get(lastIndex);
                switch (lastTileType) {
                    case -1:
                    case 0:
                    case 2:
                    case 4:
                        computedTileType = 3;
                        break;
                    case 3:
                        tileTypes.set(lastIndex, 1);
                        computedTileType = 2;
                        break;
                    default:
                        computedTileType = 3;
                        break;
                }
            }
            tileTypes.add(computedTileType);
        }

        /**
         * Calls the base addView, skipping the override above, so types loaded from the database
         * are kept as stored.
         */
        public void addTileView(View tileView, int rawTileType) {
            super.addView(tileView, rawTileType);
        }
    }

    /**
     * Holds the result of building one card: enabled arguments have a view and raw tile type with
     * no off info, and disabled ones have only off info, a null view and type -1.
     */
    public static class TileArgument {
        public final boolean isEnable;
        public final View cardView;
        public final int rawTileType;
        public final CardItem2 offCardInfo;

        public TileArgument(boolean isEnable, View cardView, int rawTileType, CardItem2 offCardInfo) {
            super();
            this.isEnable = isEnable;
            this.cardView = cardView;
            this.rawTileType = rawTileType;
            this.offCardInfo = offCardInfo;
        }
    }
}
