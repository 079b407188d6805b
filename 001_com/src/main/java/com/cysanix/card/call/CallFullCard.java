/*
 * Shows the user's favorite and recent contacts full-screen, either as a scrolling grid fed by
 * GridModeAdapter or as a "planet" layout of fixed CallContactView slots plus a separate view for
 * the user's own entry; a toggle button switches between the two with flip animations.
 * bindContactData copies the card context's favorite and recent lists into both layouts, and runs
 * again on resume, on toggle and after a contact is picked. Tapping a contact opens a
 * CallToolTipContainer overlay whose buttons call, send SMS, open the favorite popup or open the
 * image picker. The shared mIsOnAnimation flag blocks new taps while a tooltip or flip is active;
 * a contact picked for an empty favorite slot comes back through onActivityResult, with the slot
 * index carried in the request code.
 */
package com.cysanix.card.call;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.call.adapter.GridModeAdapter;
import com.cysanix.card.call.data.ContactData;
import com.cysanix.card.call.data.ContactTooltipData;
import com.cysanix.card.call.util.CallCardConfig;
import com.cysanix.card.call.util.CallEventLogger;
import com.cysanix.card.call.util.CallEventLogger.CallEventKey;
import com.cysanix.card.call.util.CallSessionHelper;
import com.cysanix.card.call.util.CallStatusChecker;
import com.cysanix.card.call.popup.CallCommonPopup;
import com.cysanix.card.call.popup.CallCommonPopup.PopupMode;
import com.cysanix.card.call.popup.CallExceptionActivity;
import com.cysanix.card.call.popup.CallGuideActivity;
import com.cysanix.card.call.popup.CallImagePicker;
import com.cysanix.card.call.view.CallContactGrideView;
import com.cysanix.card.call.view.CallContactView;
import com.cysanix.card.call.view.CallSlickToggleButton;
import com.cysanix.card.call.view.CallToolTipContainer;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class CallFullCard extends FullCard implements OnKeyListener, OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Code 0 marks launches whose result is ignored; onActivityResult only acts on codes of 1 or
	 * more, so these never reach the contact-picking branch.
	 */
	private final static int REQUEST_CODE_DO_NOTHING = 0;
	/**
	 * Base for contact-pick request codes; the slot is added on top of it, and onActivityResult
	 * subtracts it plus one to get the favorite list index.
	 */
	private final static int REQUEST_CODE_PICK_CONTACT = 1;

	/**
	 * Compared in mToolTipOnClickListener against the value stored under the tooltip id tag of the
	 * tapped tooltip button.
	 */
	private final static int INDEX_TOOLTIP_CALL = 0;
	private final static int INDEX_TOOLTIP_MESSAGE = 1;
	private final static int INDEX_TOOLTIP_FAVORITE = 2;
	private final static int INDEX_TOOLTIP_CHANGE_IMAGE = 3;

	private CallCardContext mCallCardContext;

	private Activity mActivity = null;
	private ViewGroup mRootLayout = null;
	private FrameLayout mPlanetModeLayout = null;
	private FrameLayout mTitleLayout = null;
	private CallContactGrideView mGridModeLayout = null;
    /**
     * Package-private and recreated in every onCreateView; most grid refreshes check it for null
     * because bindContactData and the tooltip code can run before or after the view exists.
     */
    GridModeAdapter mGridModeViewAdapter = null;
	private CallToolTipContainer mToolTipContainer = null;
	private ProgressBar mProgressBar = null;
	private CallContactView mContactViewMyself = null;
	/**
	 * Planet slots in layout child order: favorites fill the first indexes and recent calls the
	 * rest, and favorite and pick indexes refer to this order.
	 */
	private ArrayList<CallContactView> mContactViewListPlanet = null;
	private boolean mIsPlanetMode;
	/**
	 * True while a tooltip is shown or a layout flip runs; taps are ignored while it is set, and
	 * it is cleared when the tooltip fade-out starts or through setIsFlipping.
	 */
	private boolean mIsOnAnimation = false;

	/**
	 * The grid item tapped last in onItemClick; the favorite-add popup in grid mode uses it as the
	 * contact to add.
	 */
	private ContactData gridModeclickedData = null;

	public CallFullCard(CallCardContext cardContext) {
		super(cardContext);
		mCallCardContext = cardContext;
	}

	@Override
	public void onAttach(Activity activity) {
		L.d("");
		mActivity = activity;
		// The application context is kept instead of the activity so that mContext does not hold
		// the activity; onDestroy clears both.
		mContext = activity.getApplicationContext();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.d("");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        L.d("");

		// Each new view starts in grid mode: the saved config mode is reset to false before it is
		// read back.
		CallCardConfig config = CallCardConfig.getInstance();
        config.setPlanetMode(false);
        mIsPlanetMode = config.isPlanetMode();
		mIsOnAnimation = false;

		mRootLayout = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        mGridModeLayout = (CallContactGrideView) mRootLayout.findViewById(R.id.call_full_grid_mode_layout);
		mGridModeLayout.setOnItemClickListener(this);
		mGridModeLayout.setOnItemLongClickListener(this);
		mPlanetModeLayout = (FrameLayout) mRootLayout.findViewById(R.id.call_full_planet_mode_layout);
		mTitleLayout = (FrameLayout) mRootLayout.findViewById(R.id.call_full_title_layout);
		mProgressBar = (ProgressBar) mRootLayout.findViewById(R.id.call_full_progress_bar);
		mContactViewMyself = (CallContactView) mRootLayout.findViewById(R.id.call_full_contact_view_myself);
		mContactViewMyself.bindCallFullCard(this);

		// 11 is only the starting capacity; the loop below adds 14 slots and the list grows to fit
		// them.
		mContactViewListPlanet = new ArrayList<CallContactView>(11);

        mGridModeViewAdapter = null;
        mGridModeViewAdapter = new GridModeAdapter(mContext.getApplicationContext(), this);
        mGridModeLayout.setAdapter(mGridModeViewAdapter);

		registerUIListener(mRootLayout);

		CallContactView callContactView = null;
		// Exactly the first 14 children of the planet layout are taken as slots, so the layout
		// must have at least 14 CallContactView children in slot order or the cast or bind fails.
		for(int i = 0; i != 14; ++i) {
			callContactView = (CallContactView) mPlanetModeLayout.getChildAt(i);
			callContactView.bindCallFullCard(this);
			mContactViewListPlanet.add(callContactView);
		}

		// When the data is not ready yet the progress bar stays visible and both layouts keep
		// their XML visibility until onCompleteInitialize is called.
		if (config.isDataReady()){
			onCompleteInitialize();
		}

		// One-shot listener: it removes itself on the first pre-draw, and returning false cancels
		// that first drawing pass so the frame is drawn on the next pass.
		mRootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				try {
					mRootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				} catch (Exception e) {
					// DO NOTHING
				}
				return false;
			}
		});
		return mRootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.d("");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		L.d("");
		super.onStart();
	}

	@Override
	public void onResume() {
		L.d("onResume");
		// Rebinds on each resume so that favorites or recent calls that changed while the card was
		// hidden show up before it is seen again.
		if (CallCardConfig.getInstance().isDataReady()){
			L.d("onResume bindContactData");
			bindContactData();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		L.d("");
		// Fades out any open tooltip so it does not stay over the card after returning; it does
		// nothing unless a tooltip exists and mIsOnAnimation is set.
		removeToolTipContainer();
		super.onPause();
	}

	@Override
	public void onStop() {
		L.d("");
		removeToolTipContainer();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		L.d("");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		L.d("");

		// Drops every view and context reference so that late callbacks reach the null guards in
		// the other methods instead of touching dead views.
		mActivity = null;
		mContext = null;

		mRootLayout = null;
		mPlanetModeLayout = null;
		mGridModeLayout = null;
		mTitleLayout = null;
		mToolTipContainer = null;
		mProgressBar = null;
		mContactViewMyself = null;

		if (mContactViewListPlanet != null) {
			mContactViewListPlanet.clear();
		}
		mContactViewListPlanet = null;

		CallSessionHelper.clear();
		// Only asks the runtime to collect garbage; it does not wait for the collection.
		System.gc();

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		L.d("");
		super.onDetach();
	}

	/**
	 * Does the same rebind and flip as the toggle button's click handler, but does not check or
	 * set mIsOnAnimation.
	 */
	@Override
	public void onToggle() {
		bindContactData();
		// In grid mode the adapter rebuilds its cells and the visible cells get a character flip;
		// in planet mode each slot and the user's own view flip.
		if(mIsPlanetMode == false)
        {
            if(mGridModeViewAdapter != null)
            {
                mGridModeViewAdapter.refresh(true, true);
				setCharacterFlipAnim();
            }
        }
        else
        {
            mContactViewMyself.flipForChangeLayout();
            for(CallContactView item : mContactViewListPlanet) {
                item.flipForChangeLayout();
            }
        }
		CallEventLogger.logEvent(mContext, CallEventKey.CLICK_TOGGLE);
		CallEventLogger.logEvent(mContext, CallEventKey.MODE, mIsPlanetMode);
	}

	private void registerUIListener(View view) {
		// The button gets the mode first so it starts in the same state as the layouts shown by
		// onCompleteInitialize.
		final CallSlickToggleButton toggleButton = (CallSlickToggleButton) view.findViewById(R.id.call_full_toggle_button);
		toggleButton.setPlanetMode(mIsPlanetMode);
		toggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap during a flip or while a tooltip is open is ignored until
				// mIsOnAnimation is cleared.
				if(mIsOnAnimation == true)
					return;

				// Nothing happens unless toggle accepts the switch; then the flag is set to block
				// taps until the flip finishes and clears it through setIsFlipping.
				if (toggleButton.toggle(CallFullCard.this) == true) {
					mIsOnAnimation = true;

                    bindContactData();
                    if(mIsPlanetMode == false)
                    {
                        if(mGridModeViewAdapter != null)
                        {
                            mGridModeViewAdapter.refresh(true, true);
							setCharacterFlipAnim();
                        }
                    }
                    else
                    {
                        mContactViewMyself.flipForChangeLayout();
                        for(CallContactView item : mContactViewListPlanet) {
                            item.flipForChangeLayout();
                        }
                    }
					CallEventLogger.logEvent(mContext, CallEventKey.CLICK_TOGGLE);
					CallEventLogger.logEvent(mContext, CallEventKey.MODE, mIsPlanetMode);
				}
			}
		});

		final ImageView callIcon = (ImageView) view.findViewById(R.id.call_full_title_icon);

		callIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CallEventLogger.logEvent(mContext, CallEventKey.CLICK_LOGO);
				// The title icon opens the phone's dialer through the same status checks as the
				// other call actions.
				onExecuteApp();
			}
		});
	}

	/**
	 * Shows the layout for the current mode, hides the other and the progress bar; it returns
	 * early when the views do not exist, before onCreateView or after onDestroy.
	 */
	public void onCompleteInitialize() {
		if(mPlanetModeLayout == null || mGridModeLayout == null || mContactViewMyself == null) {
			return;
		}
		if (mIsPlanetMode) {
			mPlanetModeLayout.setVisibility(View.VISIBLE);
			mContactViewMyself.setVisibility(View.VISIBLE);
			mGridModeLayout.setVisibility(View.INVISIBLE);
		} else {
			mGridModeLayout.setVisibility(View.VISIBLE);
			mContactViewMyself.setVisibility(View.INVISIBLE);
			mPlanetModeLayout.setVisibility(View.INVISIBLE);
		}
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The visibility is set from the old mode before the flag flips: leaving planet mode shows the
	 * grid and hides the planet slots and own view, and the reverse when leaving grid mode.
	 */
	public void changeLayoutMode() {
        L.d("changeLayoutMode()");

		if(mPlanetModeLayout == null || mGridModeLayout == null || mContactViewMyself == null || mContactViewListPlanet == null) {
			return;
		}

        // The layout being shown is the one animated: leaving grid mode flips the planet slots,
        // and leaving planet mode refreshes and flips the grid.
        if(mIsPlanetMode == false) {
            for(CallContactView item : mContactViewListPlanet) {
                item.flipForChangeLayout();
            }

            mContactViewMyself.flipForChangeLayout();
        }
        else
        {
            mGridModeViewAdapter.refresh(true, false);
			setCharacterFlipAnim();
        }

		mGridModeLayout.setVisibility(mIsPlanetMode ? View.VISIBLE : View.INVISIBLE);
		mPlanetModeLayout.setVisibility(mIsPlanetMode ? View.INVISIBLE : View.VISIBLE);
		mContactViewMyself.setVisibility(mIsPlanetMode ? View.INVISIBLE : View.VISIBLE);
        mIsPlanetMode = !mIsPlanetMode;
        CallCardConfig config = CallCardConfig.getInstance();
        // The new mode is written to the config as well, so other code reading CallCardConfig sees
        // the current layout.
        config.setPlanetMode(mIsPlanetMode);
	}

	/**
	 * Walks only the grid cells now attached to the grid view, finds each cell's image, text and
	 * star children by id, and asks the adapter to flip them; a visible star marks a favorite
	 * cell.
	 */
	private void setCharacterFlipAnim(){
		if(mGridModeLayout != null) {
			ViewGroup linearLayout = null;
			ImageView contactViewImage = null;
			TextView contactViewContent = null;
			ImageView contactViewFavorite = null;

			int gridViewChildCount = mGridModeLayout.getChildCount();
			L.d("GridView Child Count : " + gridViewChildCount);

			// The three child variables are not reset for each cell, so a cell that lacks one of
			// the ids uses the view found in an earlier cell.
			for (int i = 0; i < gridViewChildCount; i++) {
				linearLayout = (ViewGroup) mGridModeLayout.getChildAt(i);
				if (linearLayout != null) {
					int linearLayoutChildCount = linearLayout.getChildCount();

					for (int k = 0; k < linearLayoutChildCount; k++) {
						if (linearLayout.getChildAt(k).getId() == R.id.contactview) {
							contactViewImage = (ImageView) linearLayout.getChildAt(k);
						} else if (linearLayout.getChildAt(k).getId() == R.id.phone_content) {
							contactViewContent = (TextView) linearLayout.getChildAt(k);
						} else if (linearLayout.getChildAt(k).getId() == R.id.cv10_call_favorite_star) {
							contactViewFavorite = (ImageView) linearLayout.getChildAt(k);
						}
					}
					mGridModeViewAdapter.flipCharacter(contactViewFavorite.getVisibility() == View.VISIBLE, contactViewImage, contactViewContent, contactViewFavorite);

				}
			}
		}
	}

	/**
	 * Flips the user's own view to the chosen icon and logs the change.
	 */
	public void changeCharacterMyself(int contactIconId) {
		if(mContactViewMyself != null) {
			mContactViewMyself.flipForChangeCharacter(contactIconId);
			CallEventLogger.logEvent(mContext, CallEventKey.CHANGE_CHARACTER_MYSELF, true);
		}
	}

	public void changeCharacter(String telnumber, int contactIconId) {
		if (mCallCardContext != null || mContactViewListPlanet != null) {
			// Updates the full card's views first and then the mini card, so both show the same
			// character for the number.
			changeCharacter(telnumber, contactIconId, mContactViewListPlanet);
			((CallMiniCard) mCallCardContext.getMiniCard()).updateDisplayedImage(telnumber, contactIconId);
		}
	}

	private void changeCharacter(String telnumber, int contactIconId, AbstractList<CallContactView> list) {
		// Planet mode flips every slot whose number matches, so one number that shows up as both
		// favorite and recent changes in all its slots.
		if(mIsPlanetMode == true) {
			ContactData contactData = null;
			for(CallContactView item : list) {
				contactData = item.getContactData();
				if (contactData != null && PhoneNumberUtils.compare(contactData.getTelNumber(), telnumber)) {
					item.flipForChangeCharacter(contactIconId);
				}
			}
		}
		else
		{
			if(mGridModeViewAdapter == null)
				return;

            // Grid mode searches favorites followed by recents, the same order in which
            // bindContactData fills the adapter, and writes the icon id into each matching
            // ContactData.
            ArrayList<ContactData> faceDataList = new ArrayList<>();
            faceDataList.addAll(mCallCardContext.getFavoriteContactDataList());
            faceDataList.addAll(mCallCardContext.getRecentContactDataList());

			// Highlights are reset first and then one flag is set per item in list order, true for
			// matches; index is only used in the log lines.
			mGridModeViewAdapter.clearHighlight();

			int index = 0;
			for(ContactData data : faceDataList)
			{
				if(PhoneNumberUtils.compare(data.getTelNumber(), telnumber)) {
					L.d("changeCharacter getTelNumber : " + data.getTelNumber() + ", telNumber: " + telnumber + ", index: " + index);

					data.setContactIconId(contactIconId);
					mGridModeViewAdapter.setHighlighted(true);
				}
				else
				{
					mGridModeViewAdapter.setHighlighted(false);
				}

				L.d("changeCharacter index: " + index);

				index++;
			}

			// The cells are redrawn only after all matching items have their new icon id.
			mGridModeViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lets other code clear or set mIsOnAnimation when a flip starts or ends.
	 */
	public void setIsFlipping(boolean b) {
		mIsOnAnimation = b;
	}

	private void removeToolTipContainer() {
		// The fade only starts while mIsOnAnimation is set; the fade listener clears it at start,
		// so a second call during the fade does nothing and the container is removed once.
		if (mRootLayout != null && mToolTipContainer != null && mIsOnAnimation) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(200);
			alphaAnimation.setAnimationListener(mToolTipFadeOutListener);
			mToolTipContainer.startAnimation(alphaAnimation);
		}
	}

	/**
	 * Refreshes the whole grid but updates only the planet slot at index; an index past the last
	 * slot refreshes only the grid.
	 */
	public void notifyDataChanged(int index) {
		if(mGridModeLayout == null || mContactViewListPlanet == null) {
			return;
		}

        if(mGridModeViewAdapter != null) {
            mGridModeViewAdapter.refresh(true, false);
            mGridModeViewAdapter.notifyDataSetChanged();
        }

        if (mContactViewListPlanet.size() > index) {
            mContactViewListPlanet.get(index).update();

        }
	}

	/**
	 * Rebuilds the grid adapter and rebinds every planet slot and the user's own view from the
	 * card context's current lists.
	 */
	public void bindContactData() {
		L.d("bindContactData()");
		if (mContactViewListPlanet == null || mGridModeViewAdapter == null || mCallCardContext == null || mContactViewMyself == null)
			return;

		ArrayList<ContactData> favoriteContactDataList = mCallCardContext.getFavoriteContactDataList();
		LinkedList<ContactData> recentContactDataList = mCallCardContext.getRecentContactDataList();

		L.d("favoriteContactDataList.size() : " + favoriteContactDataList.size());
		L.d("recentContactDataList.size() : " + recentContactDataList.size());

		// At least three favorite slots are bound; with favorites [A, B] the loop below still
		// reads index 2, so the favorite list must hold three entries, empty ones included.
		int favoriteCnt = favoriteContactDataList.size();
		if(favoriteCnt < 3)
			favoriteCnt = 3;

		L.d("favoriteCnt : " + favoriteCnt);
        // The clamped count is stored in the config for other code that reads the favorite count.
        CallCardConfig.getInstance().setFavoriteCount(favoriteCnt);

        mGridModeViewAdapter.clear();

		// 즐겨 찾기 데이터 바인딩
		for (int i = 0; i < favoriteCnt; i++) {
            mGridModeViewAdapter.addItem(favoriteContactDataList.get(i));
			mContactViewListPlanet.get(i).setFavorite(true);
			mContactViewListPlanet.get(i).bindContactData(favoriteContactDataList.get(i));
		}

		// 최근 통화 기록 바인딩
		for (int i = 0; i != 11; ++i) {
			ContactData recentContactData = null;
			if(i < recentContactDataList.size())
				recentContactData = recentContactDataList.get(i);
			else
				recentContactData = ContactData.empty();

			if(i < 9) {
                mGridModeViewAdapter.addItem(recentContactData);
			}

			// Recents fill slots favoriteCnt to 13: with 5 favorites only i < 11 - 2 = 9 fit, in
			// slots 5 to 13; with 3 favorites all 11 fit, in slots 3 to 13.
			if (favoriteCnt > 3) {
				if (i < 11 - (favoriteCnt - 3)) {
					mContactViewListPlanet.get(i+favoriteCnt).bindContactData(recentContactData);
					mContactViewListPlanet.get(i+favoriteCnt).setFavorite(false);
				}
			} else {
				mContactViewListPlanet.get(i+favoriteCnt).bindContactData(recentContactData);
				mContactViewListPlanet.get(i+favoriteCnt).setFavorite(false);
			}
		}

		// 내 정보 바인딩
		mContactViewMyself.bindContactData(mCallCardContext.getContactDataMyself());

        // Adapter cells are rebuilt from the new items without the flip; the flip is only added by
        // toggle paths.
        mGridModeViewAdapter.refresh(false, false);
        mGridModeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * A long press on a planet slot calls straight away, without a tooltip, if the status checks
	 * pass; slots with no data or no number are ignored.
	 */
	public void onContactViewLongClick(CallContactView callContactView) {
		if (checkCommonExceptionCase() == false) {
			return;
		}
		ContactData contactData = callContactView.getContactData();
		if (contactData == null || contactData.getTelNumber() == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_CALL);
		Uri uri = Uri.parse("tel:" + contactData.getTelNumber());
		intent.setData(uri);
		mActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
	}

	public void onContactViewClick(CallContactView callContactView) {

		if (mRootLayout == null || mIsOnAnimation == true) {
			return;
		}

		CallEventLogger.logEvent(mContext, CallEventKey.CLICK_PROFILE, mIsPlanetMode);

		if (callContactView.isMySelf()) {
			CallEventLogger.logEvent(mContext, CallEventKey.CLICK_PROFILE_MYSELF);
		}

		// An empty favorite slot opens the system phone picker instead of a tooltip; the request
		// code is the view's id plus 1, which onActivityResult turns back into favorite index id
		// minus 1.
		if (callContactView.isFavorite() && callContactView.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			mActivity.startActivityForResult(intent, callContactView.getContactViewId() + REQUEST_CODE_PICK_CONTACT);
		} else {
			// Set before the overlay is added, so further taps are blocked until the overlay
			// fades.
			mIsOnAnimation = true;
			// The title height is passed so the overlay can position itself below the title bar.
			mToolTipContainer = new CallToolTipContainer(mContext, callContactView, mToolTipOnClickListener, mTitleLayout.getHeight(), mIsPlanetMode);
			mToolTipContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the overlay outside its buttons fades it out, and the listener is
					// removed so further taps during the fade do nothing.
					removeToolTipContainer();
					if (mToolTipContainer != null) {
						mToolTipContainer.setOnClickListener(null);
					}
				}
			});
			mRootLayout.addView(mToolTipContainer);
		}
	}

	/**
	 * Handles the tooltip's buttons; the tapped contact comes from a view tag that holds a
	 * CallContactView in planet mode and a ContactData in grid mode, so the mode flag decides the
	 * cast.
	 */
	private final OnClickListener mToolTipOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener can still fire after onDestroy cleared the activity and context, so it
			// returns without acting.
			if (mActivity == null || mContext == null) {
				return;
			}

			// 타겟과 컨텍트데이터 구하기
			CallContactView targetCallContactView = null;
			ContactData contactData = null;

			if (mIsPlanetMode == true) {
				targetCallContactView = (CallContactView) v.getTag(R.id.cv10_call_tag_clicked_contact_view);
				contactData = targetCallContactView.getContactData();
			} else {
				contactData = (ContactData) v.getTag(R.id.cv10_call_tag_clicked_contact_view);
			}

			// 이벤트에 따라서 구분
			int clickId = (int) v.getTag(R.id.cv10_call_tag_tooltip_id);

			switch (clickId) {
			case INDEX_TOOLTIP_CALL:

				// Call and message actions stop at checkCommonExceptionCase, which has already
				// shown the exception screen when it returns false.
				if (checkCommonExceptionCase() == false) {
					break;
				}

				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri uri = Uri.parse("tel:" + contactData.getTelNumber());

				intent.setData(uri);
				mActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
				CallEventLogger.logEvent(mContext, CallEventKey.SEND_CALL, mIsPlanetMode);
				break;

			case INDEX_TOOLTIP_MESSAGE:
				if (checkCommonExceptionCase() == false) {
					break;
				}
				Intent intent2 = new Intent(Intent.ACTION_SENDTO);
				Uri uri2 = Uri.parse("sms:" + contactData.getTelNumber());
				intent2.setData(uri2);
				mActivity.startActivityForResult(intent2, REQUEST_CODE_DO_NOTHING);
				CallEventLogger.logEvent(mContext, CallEventKey.SEND_SMS, mIsPlanetMode);
				break;

			case INDEX_TOOLTIP_FAVORITE:
				{
					L.d("INDEX_TOOLTIP_FAVORITE");
					CallCommonPopup dialog = new CallCommonPopup();
					dialog.setCardContext(mCallCardContext);
					if (mIsPlanetMode == true)
						dialog.setContactView(targetCallContactView);
					dialog.setGridMode(mIsPlanetMode);

					// A favorite contact opens the popup in REMOVE mode; any other contact looks
					// for an empty favorite slot to fill.
					if (contactData.isFavorite() == true) {
						dialog.setMode(PopupMode.REMOVE);
						dialog.setSelectedData(contactData);
						CallEventLogger.logEvent(mContext, CallEventKey.DELETE_FAVORITE, mIsPlanetMode);
					} else {
						int emptyIndex = -1;
						ContactData favoriteContactData = null;

						// Planet mode tests the slot views and grid mode tests the favorite
						// entries whose number and name are both null; reaching the last index
						// without a match sets FAIL mode.
						for (int i = 0; i != mCallCardContext.getFavoriteContactDataList().size(); ++i) {
							if (mIsPlanetMode == true) {
								if (mContactViewListPlanet.get(i).isEmpty() == true) {
									emptyIndex = i;
									break;
								}
							} else {
								favoriteContactData = mCallCardContext.getFavoriteContactDataList().get(i);
								if (favoriteContactData.getTelNumber() == null && favoriteContactData.getName() == null) {
									emptyIndex = i;
									break;
								}
							}

							if(i == mCallCardContext.getFavoriteContactDataList().size() - 1) {
								dialog.setMode(PopupMode.FAIL);
								L.d("Favorite Fail Full List");
							}
						}

						// The picked view is always the planet slot at the empty index, also in
						// grid mode, while the selected contact comes from the slot in planet mode
						// and from the last grid tap otherwise.
						if (emptyIndex != -1) {
							dialog.setMode(PopupMode.ADD);

							if (mIsPlanetMode == true) {
								dialog.setPickedContactView(mContactViewListPlanet.get(emptyIndex));
								dialog.setSelectedData(mContactViewListPlanet.get(emptyIndex).getContactData());
							} else {
								dialog.setPickedContactView(mContactViewListPlanet.get(emptyIndex));
								dialog.setSelectedData(gridModeclickedData);
							}
							// The empty favorite entry is handed over as well so the popup can
							// fill it with the chosen contact.
							dialog.setEmptyData(mCallCardContext.getFavoriteContactDataList().get(emptyIndex));
							CallEventLogger.logEvent(mContext, CallEventKey.ADD_FAVORITE, mIsPlanetMode);
						}
					}
					dialog.show(mActivity.getFragmentManager(), "cv10_CallFavoritePopup");
				}
			break;

			case INDEX_TOOLTIP_CHANGE_IMAGE:
				// The image picker gets the slot view in planet mode and the bare ContactData in
				// grid mode, matching how each layout stores the contact.
				CallImagePicker dialog = new CallImagePicker(mContext, mIsPlanetMode);
				dialog.setFullCard(CallFullCard.this);
				if (mIsPlanetMode == true)
					dialog.setContactView(targetCallContactView);
				else
					dialog.setContactData(contactData);

				dialog.setStyle(DialogFragment.STYLE_NO_TITLE,
						R.style.cv10_ImagePickerDialog);
				dialog.show(mActivity.getFragmentManager(), "cv10_CallImagePicker");
				CallEventLogger.logEvent(mContext, CallEventKey.CHANGE_CHARACTER, mIsPlanetMode);
				break;
			}

			// Every action closes the tooltip, including ones stopped by the status checks.
			removeToolTipContainer();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		L.d("requestCode : " + requestCode + " : resultCode : " + resultCode);

		if (mContext == null || mCallCardContext == null) {
			return;
		}

		// Only successful pick results with data are handled; codes of 0 are skipped, and a
		// cancelled picker leaves the slot empty.
		if (requestCode >= REQUEST_CODE_PICK_CONTACT && resultCode == Activity.RESULT_OK && data != null) {

			// Grid taps send position + 2, so requestIndex equals the grid position: position 1
			// gives code 3 and index 3 - 1 - 1 = 1, the second favorite.
			int requestIndex =  requestCode - REQUEST_CODE_PICK_CONTACT - 1;

			ContentResolver cr = mContext.getContentResolver();
			Uri uri = data.getData();
			Cursor c = null;

			// Column order in the projection sets the indexes read below: 0 is the name, 1 the
			// number and 2 the photo URI.
			final String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME,	Phone.NUMBER, Phone.PHOTO_URI};

			if(uri == null)
				return;

			try {
				c = cr.query(uri, PHONES_PROJECTION, null, null, null);
				// Returning here still runs the finally block, so the cursor is closed.
				if (c == null || c.moveToFirst() == false) {
					return;
				}

				ContactData contactData = mCallCardContext.getFavoriteContactDataList().get(requestIndex);

				contactData.setName(c.getString(0));


				contactData.setTelNumber(c.getString(1));
				L.d("favorite count : " + CallCardConfig.getInstance().getFavoriteCount() + ", contactListIndex : " + requestIndex);
				// Once the first three favorites all have numbers, an empty favorite-flagged entry
				// is handed to the card context and everything rebinds, so a new empty slot
				// appears for the next pick while requestIndex is below 8.
				if(mCallCardContext.getFavoriteContactDataList().get(0).getTelNumber() != null
						&& mCallCardContext.getFavoriteContactDataList().get(1).getTelNumber() != null
						&& mCallCardContext.getFavoriteContactDataList().get(2).getTelNumber() != null
						&& requestIndex < 8) {
					L.d("add empty favorite!!");
					ContactData emptyData = ContactData.empty();
					emptyData.setFavorite(true);
					mCallCardContext.setFavoriteContactData(emptyData);
					bindContactData();
				}

				ArrayList<ContactData> faceDataList = new ArrayList<>();
				faceDataList.addAll(mCallCardContext.getFavoriteContactDataList());
				faceDataList.addAll(mCallCardContext.getRecentContactDataList());

				// A random image index from 0 to 11 is chosen first and then replaced by the index
				// of the first other entry with the same number, so the same person keeps one
				// image across favorites and recents.
				contactData.setImageIndex(new Random().nextInt(12));

				// reuse the image of the first other entry with the same number
				for(ContactData data2 : faceDataList)
				{
					if(data2 != contactData && PhoneNumberUtils.compare(data2.getTelNumber(), contactData.getTelNumber()))
					{
						contactData.setImageIndex(data2.getImageIndex());
						break;
					}
				}
				contactData.setPhotoUri(c.getString(2));


				// The updated entry goes through the card context's consistency step before the
				// lists are saved, then the views are refreshed from the stored data.
				mCallCardContext.forceConsistency(contactData);
				mCallCardContext.saveContactData();

				updateContactView();

			} catch (SQLiteException e) {
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * Updates every planet slot from a copy of the slot list and then rebuilds the grid cells,
	 * without the flip animation.
	 */
	public void updateContactView() {
        if(mContactViewListPlanet == null) {
            return;
        }
        ArrayList<CallContactView> tempList = new ArrayList<>();
        tempList.addAll(mContactViewListPlanet);

        for(int i = 0; i != tempList.size(); ++i)
        {
            CallContactView item = tempList.get(i);
            item.update();
        }

        mGridModeViewAdapter.refresh(true, false);
        mGridModeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true only when calling is available and not restricted; otherwise it opens
	 * CallExceptionActivity with a different exception_type for each case and returns false.
	 */
	private boolean checkCommonExceptionCase() {
		if (CallStatusChecker.isCallAvailable(mContext) == false) {
			Intent intent = new Intent(mContext, CallExceptionActivity.class);
			intent.putExtra("exception_type", 6);
			mActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
			return false;
		}

		if (CallStatusChecker.isCallRestricted(mContext) == true) {
			Intent intent = new Intent(mContext, CallExceptionActivity.class);
			intent.putExtra("exception_type", 3);
			mActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
			return false;
		}
		return true;
	}

	@Override
	public int getCardLayout() {
		return R.layout.cv10_card_call_fragment;
	}

	@Override
	public void update() {
		// 미사용
	}

	@Override
	public void onShowGuide() {
		Intent intent = new Intent(mContext, CallGuideActivity.class);
		mActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
		CallEventLogger.logEvent(mContext, CallEventKey.EXECUTE_GUIDE);
	}

	@Override
	public void onExecuteApp() {
		if (checkCommonExceptionCase() == false) {
			return;
		}
		// Opens the Google dialer package when it is installed, otherwise sends the CALL_BUTTON
		// action to whichever dialer handles it.
		if (checkExistPacakge(mActivity, "com.google.android.dialer")) {
			Intent dailerIntent = mActivity.getPackageManager().getLaunchIntentForPackage("com.google.android.dialer");
			mActivity.startActivityForResult(dailerIntent, REQUEST_CODE_DO_NOTHING);
		} else {
			Intent intent = new Intent("android.intent.action.CALL_BUTTON");
			mActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
		}
		CallEventLogger.logEvent(mContext, CallEventKey.EXECUTE_APP);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of Back is consumed, to fade out the tooltip; every other key passes on
		// to other handlers.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			removeToolTipContainer();
			return true;
		}
		return false;
	}

	@Override
	public boolean onBackPressed() {
		// Returns false when no tooltip is open so the host handles Back; otherwise it consumes
		// Back, even when a fade is already running and none is started.
		if (mRootLayout == null || mToolTipContainer == null) {
			return false;
		}

		if (mIsOnAnimation) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(200);
			alphaAnimation.setAnimationListener(mToolTipFadeOutListener);
			mToolTipContainer.startAnimation(alphaAnimation);
		}
		return true;
	}

	private final AnimationListener mToolTipFadeOutListener = new AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// mIsOnAnimation is cleared as soon as the fade starts, so taps work again during the
			// 200 ms fade.
			mIsOnAnimation = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The container is removed and dropped only at the end of the fade; the null checks
			// cover onDestroy having cleared the fields during the fade.
			if (mToolTipContainer != null && mRootLayout != null) {
				mToolTipContainer.removeAllViews();
				mRootLayout.removeView(mToolTipContainer);
				mToolTipContainer = null;
			}
		}
	};

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        L.d("onItemLongClick id : " + id + ", position : " + position);

        // targetIndex is position - first current item + 1, so it is positive only for items at or
        // after the grid's current first item: first item 4 and position 6 give 3.
        int targetIndex = position - mGridModeLayout.getCurFirstItemIndex();

        targetIndex += 1;
        if(targetIndex > 0) {
            ContactData contactData = (ContactData) mGridModeLayout.getAdapter().getItem(position);
            if (contactData == null || contactData.getTelNumber() == null)
                return false;

            if (checkCommonExceptionCase() == false) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri uri = Uri.parse("tel:" + contactData.getTelNumber());
            intent.setData(uri);
            mActivity.startActivityForResult(intent, REQUEST_CODE_DO_NOTHING);
        }

        // Always returns false, so the long press is never reported as consumed, even after
        // starting a call.
        return false;
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mRootLayout == null)
			return;

		L.d("onItemClick id : " + id + ", position : " + position);

		// Uses the same target index as a long press, and ContactTooltipData later gets it
		// together with the tapped cell.
		int targetIndex = position - mGridModeLayout.getCurFirstItemIndex();

		targetIndex += 1;
		if(targetIndex > 0 && mIsOnAnimation == false) {

			// gridview 의 프로파일 클릭로그
			CallEventLogger.logEvent(mContext, CallEventKey.CLICK_PROFILE, mIsPlanetMode);

			gridModeclickedData = (ContactData) mGridModeLayout.getAdapter().getItem(position);
			// A favorite with no number, or an empty one, opens the phone picker with code
			// position + 2 so onActivityResult fills the favorite at that position.
			if(gridModeclickedData.isFavorite() &&
					(gridModeclickedData.getTelNumber() == null
							|| gridModeclickedData.getTelNumber().isEmpty())) {
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				mActivity.startActivityForResult(intent, position + 1 + REQUEST_CODE_PICK_CONTACT);

			}
			else if(gridModeclickedData != null && gridModeclickedData.getTelNumber() != null)
			{
				// Other cells with a number get a tooltip built from the grid cell, and
				// mIsOnAnimation blocks further taps until it fades.
				ContactTooltipData targetViewData = new ContactTooltipData(mContext, gridModeclickedData, view, targetIndex);
				mIsOnAnimation = true;
				mToolTipContainer = new CallToolTipContainer(mContext, targetViewData, mToolTipOnClickListener, mTitleLayout.getHeight(), mIsPlanetMode);
				mToolTipContainer.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeToolTipContainer();
						mToolTipContainer.setOnClickListener(null);
					}
				});
				mRootLayout.addView(mToolTipContainer);
			}
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
	 * is turned into false after the stack trace is printed.
	 */
	public boolean checkExistPacakge(Activity activity, String targetPackage) {
		PackageManager pm = activity.getPackageManager();
		try {
			pm.getApplicationInfo(targetPackage, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();

			return false;
		}
		return true;
	}

}
