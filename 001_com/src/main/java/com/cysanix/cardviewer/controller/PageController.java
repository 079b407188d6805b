/*
 * Holds, as a process-wide singleton, a pager made of one home page followed by the full-screen
 * pages of the locked cards attached to the current home. initialize must run first. refresh then
 * reads the current home from preferences, loads its info and cards from the repository, fills
 * fullPages, and either builds the CustomViewPager or resets it. Pager position 0 is the home page
 * and position n is fullPages entry n-1; the adapter, the indicator and PageMotionController
 * (through PageStateProvider) all share this mapping. Locking, unlocking and reordering rewrite
 * page indexes in the repository, then insert, remove or rebuild pager pages.
 */
package com.cysanix.cardviewer.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.CardViewerUtils;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.adapter.OffsetPagerAdapter;
import com.cysanix.cardviewer.common.AppState;
import com.cysanix.cardviewer.common.ExceptionPopup;
import com.cysanix.cardviewer.constant.ColorTheme;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.controller.page.AttachedCard;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.page.CardMenuListener;
import com.cysanix.cardviewer.controller.page.FullPageList;
import com.cysanix.cardviewer.controller.page.HomeInfo;
import com.cysanix.cardviewer.controller.page.HomeInfoProvider;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.custom.CustomViewPager;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cardviewer.fragment.support.CardIndicator;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class PageController implements PageMotionController.PageStateProvider {

    /**
     * The shared controller. clear() nulls it, so the next getInstance() builds a fresh one that
     * needs initialize() again.
     */
    private static PageController instance = null;

    private FragmentActivity activity;

    private PageAdapter pageAdapter;
    private CustomViewPager viewPager;

    private CardViewerOperator cardViewerOperator;
    private PageMotionController motionController;

    private CardIndicator cardIndicator;
    private HomeInfoProvider homePage;
    private CardContractManager homeRepository;
    /**
     * Locked cards shown after the home page, in page order; the entry at list index i is shown at
     * pager position i+1.
     */
    private FullPageList<CardMenuListener> fullPages = new FullPageList<CardMenuListener>(); //전면 카드 리스트

    /**
     * True only while the pager reports the dragging state; read by onPageScrolled and
     * isViewPagerScrolling.
     */
    private Boolean isScrolling = false;

    /**
     * Home whose cards are shown. A stored value of 0 means no current home, and refresh(Bundle)
     * then falls back to the default home.
     */
    private long homeId = 0;
    private long defaultHomeId;
    private String homeName;
    private int homeColor;

    /**
     * Displayed page reduced into 0..fullPages.size(): 0 is the home page, n is fullPages entry
     * n-1.
     */
    private int currentPage = 0;
    /**
     * Status bar color staged for a full card; -1 until setPendingFullCardStatusBarColor is
     * called.
     */
    private int pendingStatusBarColor = -1;

    public static synchronized PageController getInstance() {
        if (instance == null) {
            instance = new PageController();
        }
        return instance;
    }

    private PageController() {
    }

    /**
     * Must run before refresh or any page method, since they use the activity, repository,
     * indicator and motion controller set here. The default home id is read once here and refresh
     * does not read it again.
     */
    public void initialize(FragmentActivity activity, CardViewerOperator cardViewerOperator) {
        this.activity = activity;
        this.cardViewerOperator = cardViewerOperator;
        motionController = new PageMotionController(cardViewerOperator, this);
        cardIndicator = new CardIndicator(this.activity, this.cardViewerOperator.getIndicatorContainer());
        homeRepository = CardContractManager.getInstance();
        defaultHomeId = PrefStore.Channel.HOME.getLong(this.activity, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey());
        refresh();
    }

    public CardViewerOperator getCardViewerOperator(){
        return cardViewerOperator;
    }

    /**
     * When AppState asks for a memory clean, a non-cancelable spinner shows for 1000 ms and then
     * the operator reloads, instead of pages being rebuilt here; otherwise pages are rebuilt with
     * no saved state.
     */
    public void refresh() {

        if (AppState.getInstance().needsMemoryClean()) {
            final ProgressDialog mProgressDialog = new ProgressDialog(activity);

            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(activity.getString(R.string.home_card_clean_memory));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    cardViewerOperator.reload(true);
                }
            }, 1000);
        } else {
            refresh(null);
        }
    }

    /**
     * Builds the home page provider lazily from the current-home preference, without the
     * default-home fallback of refresh(Bundle), then reloads its cards.
     */
    public void refresHome() {
        if(homePage == null){
            createHomePage();
        }
        homePage.refreshCards();
    }

    private void createHomePage(){
        homeId = PrefStore.Channel.HOME.getLong(activity, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey());
        HomeInfo homeInfo = homeRepository.getHome(homeId);
        homePage = new HomeInfoProvider(activity, homeInfo);
    }

    /**
     * Order matters: name and color go into preferences before updateTheme runs, and homeName is
     * set before loadAttachedCards copies it into each card. data restores home page state only
     * when the provider already exists.
     */
    public void refresh(Bundle data) {

        homeId = PrefStore.Channel.HOME.getLong(activity, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey());

        if (homeId == 0) {
            homeId = PrefStore.Channel.HOME.getLong(activity, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey());
        }

        HomeInfo homeInfo = homeRepository.getHome(homeId);
        // Marked default only when it equals the id read in initialize.
        homeInfo.setDefault(homeId == defaultHomeId);
        homeName = homeInfo.getName();
        // homeColor holds a color resource id, replaced by LoginConstants.DEFAULT_COLOR if that
        // resource does not resolve.
        homeColor = resolveColor(ColorTheme.toColorResource(homeInfo.getColor()));

        PrefStore.Channel.HOME.put(activity, PrefStore.PrefKey.HOME_CURRENT_HOME_NAME.getKey(), homeName);
        PrefStore.Channel.HOME.put(activity, PrefStore.PrefKey.HOME_CURRENT_HOME_COLOR.getKey(), homeColor);

        CardViewerUtils.updateTheme(activity);
        if (homePage == null) {
            homePage = new HomeInfoProvider(activity, homeInfo);
        } else {
            homePage.setHomeInfo(homeInfo);
            if (data != null) {
                homePage.restoreState(data);
            }
        }
        homePage.load();

        // Cards are requested ordered by the page_index column, so full pages are added in stored
        // order.
        ArrayList<CardItem> attachedCardList = homeRepository.getCardList(homeId, "page_index");
        loadAttachedCards(attachedCardList);

        // Pager, adapter and listener are wired only once; later refreshes keep them and rebuild
        // only the page set.
        if (viewPager == null) {
            pageAdapter = new PageAdapter(this.activity.getSupportFragmentManager());
            viewPager = (CustomViewPager) this.activity.findViewById(R.id.main_viewpager);
            viewPager.setPageMotionController(motionController);
            viewPager.setOffscreenPageLimit(5);
            viewPager.setAdapter(pageAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                    // Any page change turns swiping back on if it had been disabled.
                    if (!viewPager.isScrollingEnabled()) {
                        disableViewPagerScrolling(false);
                    }

                    // Adapter positions can exceed the page count, so the position is reduced
                    // modulo the display count; with home plus two full pages, position 4 gives
                    // page 1.
                    currentPage = position % pageAdapter.getDisplayCount();
                    cardIndicator.onPageSelected(position);

                    updateIndicator();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 1 is ViewPager.SCROLL_STATE_DRAGGING; idle and settling both clear the
                    // flag.
                    synchronized (isScrolling) {
                        if (state == 1) {
                            isScrolling = true;
                        } else {
                            isScrolling = false;
                        }
                    }
                    // State 2 is SCROLL_STATE_SETTLING; at that point the full page at
                    // currentPage, if any, is told it is shown.
                    if (state == 2) {
                        runFullPageCallBack();
                    }
                    cardIndicator.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // A drag resting exactly on a page boundary arms the motion controller's
                    // one-shot release, which isReleaseScrollingTouchEvent consumes on a later
                    // touch.
                    if(isScrolling && positionOffsetPixels == 0) {
                        motionController.releaseScrollingTouchEvent(true);
                    }
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    cardIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            });

            setIndicatorList();//indicator set
        } else {
            // Existing pager: rebuild the indicator and pages from the freshly loaded fullPages
            // and return to the home page.
            resetPages();
            System.gc();
        }
    }

    /**
     * check the setting color valid,
     * if yes return value, otherwise return defaultColor value
     *
     * @param colorId      setting color value
     */
    private int resolveColor(int colorId) {
        // getColor is called only to test that colorId exists; its result is discarded, and the id
        // itself or the default id is returned.
        try {
            activity.getResources().getColor(colorId);
        } catch (Resources.NotFoundException e) {
            colorId = LoginConstants.DEFAULT_COLOR;
        }
        return colorId;
    }

    /**
     * Same check as resolveColor against the given activity, also falling back to the default when
     * the activity or its resources are null.
     */
    private int resolveColorWithActivity(Activity activity, int colorId) {
        try {
            if(activity != null && activity.getResources() != null) {
                activity.getResources().getColor(colorId);
            } else {
                colorId = LoginConstants.DEFAULT_COLOR;
            }
        } catch (Resources.NotFoundException e) {
            colorId = LoginConstants.DEFAULT_COLOR;
        }
        return colorId;
    }

    /**
     * Calls back only when a full page is current; on the home page (0) nothing happens.
     */
    public void runFullPageCallBack() {
        if (currentPage > 0) {
            CardMenuListener listener = fullPages.get(currentPage - 1);
            listener.onFullPageShown();
        }
    }

    /**
     * The last full page sits at position fullPages.size(). move animates there; otherwise the
     * pager jumps and the indicator is refreshed here. With no full pages nothing happens.
     */
    public void moveToLastPage(boolean move) {
        if (fullPages.size() > 0) {
            if (move) {
                moveToPage(fullPages.size());
            } else {
                if(viewPager != null){
                    viewPager.setCurrentItemDirectly(fullPages.size());
                    updateIndicator();
                }
            }
        }
    }

    public void moveToFirstPage() {
        if(viewPager != null){
            viewPager.setCurrentItemDirectly(0);
        }
    }

    /**
     * Used by refresh after fullPages is reloaded: the indicator is resized, the adapter reloaded,
     * and currentPage reset to the home page, which is told it is selected.
     */
    private void resetPages(){
        setIndicatorList();//indicator reset
        viewPager.reloadAdapter();
        currentPage = 0;
        homePage.onPageSelected();
    }

    /**
     * After this, getInstance() returns a new, uninitialized controller; AppState is released as
     * well.
     */
    public void clear() {
        instance = null;
        viewPager = null;
        AppState.getInstance().release();
    }

    public void addCardToHome(CardContext cardContext, CardItem cardItem) {
        if (homePage == null) {
            createHomePage();
        }
        homePage.addCard(cardContext, cardItem);
    }

    /**
     * True while fewer than 5 full pages exist, so this check lets the count reach 5.
     */
    public boolean isPossibleToLock() {
        return fullPages.size() < 5;
    }

    /**
     * A card id that is already attached only produces a toast. Otherwise the card is locked,
     * given the next page index and persisted before it joins fullPages; its page is then inserted
     * and shown at that index.
     */
    public void addFullPage(CardItem cardItem) throws ExceptionPopup {
        if (fullPages.containsKey(cardItem.getId())) {
            Toast.makeText(activity, activity.getString(R.string.exception_card_already_exist), Toast.LENGTH_SHORT).show();
        } else {
            cardItem.setLocked(true);
            cardItem.setPageIndex(fullPages.getNextIndex());
            homeRepository.updateCardItem(cardItem);

            CardMenuListener cardMenuListener = new CardMenuListener(activity, cardItem);
            fullPages.put(cardItem.getId(), cardMenuListener, cardItem.getCardId());

            insertFullPageAt(cardItem.getPageIndex());
        }
    }

    /**
     * 이미 붙어 있는 전면 카드의 카드 정보를 교체
     * @param cardItem
     */
    public void updateFullPage(CardItem cardItem){
        // Cards that are not attached are ignored; the existing listener is kept and only its card
        // data is swapped.
        long cardId = cardItem.getId();
        if(fullPages.containsKey(cardId)){
            CardMenuListener cardMenuListener = fullPages.findByKey(cardId);
            cardMenuListener.setCardItem(cardItem);
            fullPages.replace(cardId, cardMenuListener);
        }
    }

    /**
     * Animated move; needs the pager that refresh(Bundle) creates.
     */
    public void moveToPage(int page) {
        viewPager.setCurrentItem(page, true);
    }

    public void moveToPageDirectly(int page) {
        viewPager.setCurrentItemDirectly(page);
    }

    /**
     * 전면 카드의 상태바 칼라 값을 셋팅
     * @param color
     */
    public void setPendingFullCardStatusBarColor(int color){
        pendingStatusBarColor = color;
    }

    public int getPendingFullCardStatusBarColor(){
        return pendingStatusBarColor;
    }

    /**
     * null on the home page or when there are no full pages.
     */
    public CardMenuListener getCurrentFullPage() {
        if(currentPage > 0 && fullPages.size() > 0){
            return fullPages.get(currentPage - 1);
        }
        return null;
    }

    /**
     * position is a pager position, so full page n is read from list index n-1; an empty list
     * gives null.
     */
    public CardMenuListener getFullPage(int position) {
        if(fullPages.size() > 0){
            return fullPages.get(position - 1);
        }
        return null;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Converts a list index to a pager position; if indexOfCardId returns -1 the result is 0, the
     * home page.
     */
    public int getIndexByCardId(String cardId) {
        return fullPages.indexOfCardId(cardId) + 1;
    }

    /**
     * A null list leaves fullPages unchanged. Otherwise the list is rebuilt from locked cards
     * only, skipping any whose card id has no CardContext registered in CardManagerProxy.
     */
    private void loadAttachedCards(ArrayList<CardItem> items) {
        if(items != null){
            fullPages.clear();

            HashMap<String, CardContext> cardContextMap = CardManagerProxy.getInstance().getCardContexts();

            for (CardItem item : items) {
                if(item.isLocked() == true) {
                    item.setHomeName(homeName);
                    CardMenuListener cardMenuListener = new CardMenuListener(activity, item);
                    String cardId = item.getCardId();

                    if(cardContextMap.get(cardId) != null){
                        // The stored page index is realigned with fullPages.getNextIndex() and
                        // written back only when the two differ.
                        if(item.getPageIndex() != fullPages.getNextIndex()){
                            item.setPageIndex(fullPages.getNextIndex());
                            homeRepository.updateCardItem(item);
                        }
                        fullPages.put(item.getId(), cardMenuListener, cardId);
                    }
                }
            }
        }
    }

    /**
     * Changes only the stored lock flag and card data; the page stays in the pager until
     * refreshFullPageLock removes it. Expects key to be attached.
     */
    public CardItem setFullPageLock(long key, boolean lock) {
        CardMenuListener cardMenuListener = fullPages.findByKey(key);
        CardItem cardItem = cardMenuListener.getCardItem();
        cardItem.setId(key);
        cardItem.setLocked(lock);

        homeRepository.updateCardItem(cardItem);
        cardMenuListener.setCardItem(cardItem);

        fullPages.replace(key, cardMenuListener);

        return fullPages.findByKey(key).getCardItem();
    }

    /**
     * Only unlocking has an effect. The card leaves fullPages, the remaining cards are renumbered
     * 1..n and persisted, then its old page is removed. For example, unlocking index 2 of three
     * renumbers the others 1 and 2 and leaves the pager on page 1.
     */
    public void refreshFullPageLock(long key, boolean lock) {
        int index = -1;

        if (lock == false) {
            CardItem cardItem = fullPages.findByKey(key).getCardItem();
            index = cardItem.getPageIndex();
            fullPages.removeByKey(key);

            if (fullPages.size() > 0) {
                int i = 1;
                for (CardMenuListener listener : fullPages) {
                    cardItem = listener.getCardItem();
                    cardItem.setPageIndex(i);
                    homeRepository.updateCardItem(cardItem);
                    i++;
                }
            }
        }

        if (index > 0) {
            removeFullPageAt(index);
        }
    }

    /**
     * The indicator is resized first for the new fullPages size. currentPage is set before
     * updateIndicator so the new page's view is refreshed, and then the pager jumps there.
     */
    private void insertFullPageAt(int position) {
        setIndicatorList();//indicator insert

        pageAdapter.insertPage(position);
        currentPage = position;
        updateIndicator();

        if(viewPager != null) {
            viewPager.setCurrentItemDirectly(position);
        }
    }

    /**
     * Shows the page before the removed one: removing at 1 returns to home, and 0 is clamped to 0.
     */
    private void removeFullPageAt(int position) {
        setIndicatorList();//indicator remove

        pageAdapter.removePage(position);
        int newPosition = position - 1;
        if (newPosition == -1) {
            newPosition = 0;
        }
        currentPage = newPosition;
        updateIndicator();
        viewPager.setCurrentItemDirectly(newPosition);
    }

    /**
     * Refreshes the current full page's view or tells the home page it is selected, then moves the
     * indicator to currentPage.
     */
    private void updateIndicator() {
        if (currentPage > 0) {
            fullPages.get(currentPage - 1).refreshView();
        } else {
            homePage.onPageSelected();
        }
        cardIndicator.refreshIndicator(currentPage);
    }

    /**
     * Home page plus one page per full page.
     */
    public int getPageCount() {
        return fullPages.size() + 1;
    }

    /**
     * 0 maps to the home fragment and n to the fragment of fullPages entry n-1.
     */
    private Fragment getPageFragment(int position) {
        if (position == 0) {
            return homePage.getFragment();
        } else {
            return fullPages.get(position - 1).getFragment();
        }
    }

    /**
     * Creates the home with COLOR_01 and makes it current in preferences only; the pages change on
     * the next refresh, as goHome does.
     */
    public void addHome(String name) {
        long newHomeId = homeRepository.addHome(name, ColorTheme.COLOR_01.getValue());
        PrefStore.Channel.HOME.put(activity, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey(), newHomeId);
    }

    public void goHome(long homeId) {
        PrefStore.Channel.HOME.put(activity, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey(), homeId);
        refresh();
    }

    public long getHomeId() {
        return homeId;
    }

    public long getDefaultHomeId() {
        return defaultHomeId;
    }

    public String getHomeName() {
        return homeName;
    }

    /**
     * Re-validates the stored resource id against the controller's activity on each call.
     */
    public int getHomeColor() {
        return resolveColor(homeColor);
    }

    public int getHomeColor(Activity activity) {
        return resolveColorWithActivity(activity, homeColor);
    }

    public void updateHomeColor(int color) {
        homeRepository.updateHomeColor(homeId, color);
        // Stores the resource id for color without the resolveColor check that refresh applies.
        this.homeColor = ColorTheme.toColorResource(color);
        PrefStore.Channel.HOME.put(activity, PrefStore.PrefKey.HOME_CURRENT_HOME_COLOR.getKey(), homeColor);
    }

    /**
     * The in-memory name, home page view and preferences change only when the repository update
     * succeeds.
     */
    public boolean updateHomeName(String newName) {
        boolean result = homeRepository.updateHomeName(homeId, newName);

        if (result) {
            homeName = newName;
            HomeInfo homeInfo = homePage.getHomeInfo();
            homeInfo.setName(homeName);
            homePage.setHomeInfo(homeInfo);
            homePage.refreshView();

            PrefStore.Channel.HOME.put(activity, PrefStore.PrefKey.HOME_CURRENT_HOME_NAME.getKey(), homeName);
        }

        return result;
    }

    public HomeInfoProvider getHomePageInstance(){
        return homePage;
    }

    /**
     * Serves the pages through the inherited pageCount and fragments, mapping every adapter
     * position onto a page modulo pageCount.
     */
    class PageAdapter extends OffsetPagerAdapter {

        private FragmentManager fragmentManager;

        public PageAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            // The page is chosen from the position reduced modulo pageCount, but the fragment is
            // recorded under the raw position.
            Fragment fragment = getPageFragment(position % pageCount);

            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // pageCount is refreshed from the controller on each count query, so getItem and
            // getDisplayCount use the last value seen here.
            pageCount = getPageCount();
            return super.getCount();
        }

        public int getDisplayCount(){
            return pageCount;
        }
    }

    /**
     * 0 before refresh has created the adapter.
     */
    public int getAttachedFragmentCount(int position){
        return pageAdapter == null ? 0 : pageAdapter.getAttachedFragmentCount(position);
    }

    /**
     * indicator wrapper function
     */
    public void setIndicatorList() {
        // Indicator entries are sized by the number of full pages.
        cardIndicator.setCardIndicator(fullPages.size());
    }

    /**
     * get current attached card item
     */
    public ArrayList<AttachedCard> getAttachedCardList() {
        // Snapshot of the full pages in list order, each marked not deleted, in the form
        // adjustCardIndex accepts.
        ArrayList<AttachedCard> items = new ArrayList<AttachedCard>();
        for (CardMenuListener cardMenuListener : fullPages) {
            CardItem cardItem = cardMenuListener.getCardItem();
            AttachedCard attachedCard = new AttachedCard();
            attachedCard.setId(cardItem.getId());
            attachedCard.setPageIndex(cardItem.getPageIndex());
            attachedCard.setName(cardItem.getTitle());
            attachedCard.setLocked(cardItem.isLocked());
            attachedCard.setDeleted(false);

            items.add(attachedCard);
        }
        return items;
    }

    public boolean isAttached(String cardId) {
        return fullPages.containsCardId(cardId);
    }

    /**
     * Entries that are not deleted and are still attached get page indexes 1, 2, ... in list order
     * plus their lock flag, all persisted; refresh then reloads the pages. If the card on the
     * displayed page stays locked, the pager jumps to its new index: [B (was 2), A (was 1)] with
     * page 2 showing gives B index 1 and a jump to 1.
     */
    public void adjustCardIndex(ArrayList<AttachedCard> attachedCardList) {
        int pageIndex = -1;
        int i = 1;

        if(attachedCardList != null){
            for (AttachedCard attachedCard : attachedCardList) {
                if (!attachedCard.isDeleted()) {
                    CardMenuListener cardMenuListener = fullPages.findByKey(attachedCard.getId());
                    if (cardMenuListener != null) {
                        CardItem cardItem = cardMenuListener.getCardItem();
                        cardItem.setLocked(attachedCard.isLocked());// card is lock
                        int tempIndex = cardItem.getPageIndex();// original page index
                        cardItem.setPageIndex(i++);

                        if (tempIndex == currentPage && attachedCard.isLocked()) {// original index page is visible state, then it will be visible after adjust
                            pageIndex = i - 1;
                        }
                        homeRepository.updateCardItem(cardItem);
                    }
                }
            }

            // The reload runs through loadAttachedCards, which drops cards that are now unlocked.
            refresh();

            if (pageIndex != -1) {
                viewPager.setCurrentItemDirectly(pageIndex);
            }
        }
    }

    /**
     * flag true disables swiping and false enables it; does nothing before the pager exists.
     */
    public void disableViewPagerScrolling(boolean flag) {
        if(viewPager != null){
            viewPager.setEnableScrolling(!flag);
        }
    }

    public boolean isViewPagerScrolling() {
        synchronized (isScrolling) {
            return isScrolling;
        }
    }

    public PageMotionController getPageMotionController(){
        return motionController;
    }

    public int getDefaultScrollDuration(){
        return motionController.getDefaultScrollDuration();
    }

    /**
     * Home page first, then each full page in list order; activateCard and dismissDialogInFragment
     * follow the same order.
     */
    public void deActivateCard() {
        homePage.deactivate();
        if (fullPages.size() > 0) {
            for (CardMenuListener cardMenuListener : fullPages) {
                cardMenuListener.deactivate();
            }
        }
    }

    public void activateCard() {
        homePage.activate();
        if (fullPages.size() > 0) {
            for (CardMenuListener cardMenuListener : fullPages) {
                cardMenuListener.activate();
            }
        }
    }

    public void dismissDialogInFragment() {
        homePage.dismissDialog();
        if (fullPages.size() > 0) {
            for (CardMenuListener cardMenuListener : fullPages) {
                cardMenuListener.dismissDialog();
            }
        }
    }

    /**
     * Implements of PageState Provider
     */

    @Override
    public int getFullPageListSize() {
        // Feeds PageMotionController's edge-of-range checks.
        return fullPages.size();
    }

    @Override
    public int getCurrentDisplayPage() {
        return currentPage;
    }
}
