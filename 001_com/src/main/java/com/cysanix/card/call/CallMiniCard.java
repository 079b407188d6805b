/*
 * Shows the latest call contact in a small card: a name or formatted number, a profile image, a
 * type label with an icon, and the time. getCallContactData, run from onResume and update, picks
 * the contact and posts mUpdateRunnable. That runnable fills a hidden "dummy" twin of each view,
 * flips the three CallViewFlippers to reveal it, then swaps the field references so the next
 * update writes into the now-hidden view. The icon pair is swapped later, in
 * IconAnimationListener, once the turn-out animation ends. onDestroy sets mIsDestroyed, which
 * makes any later pass of the runnable do nothing.
 */
package com.cysanix.card.call;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.call.data.ContactData;
import com.cysanix.card.call.util.CallCardConfig;
import com.cysanix.card.call.util.ContactImageResolver;
import com.cysanix.card.call.view.CallCircularImageView;
import com.cysanix.card.call.view.CallViewFlipper;
import com.cysanix.cfw.L;
import com.cysanix.cfw.MiniCard;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 통화에 대한 연락처 정보를 보여주는 {@link MiniCard} 구현체.
 */
public class CallMiniCard extends MiniCard {
	private View mMiniCardView = null;
	private CallCardContext mCallCardContext = null;
	
	private LinearLayout mLayoutEmpty = null;
	private LinearLayout mLayoutCommon = null;
	
	private CallViewFlipper mProfileImageFlipper = null;
	private CallViewFlipper mNameFlipper = null;
	private CallViewFlipper mInfoFlipper = null;
	
	private CallCircularImageView mProfileImageView = null;
	private CallCircularImageView mProfileImageViewDummy = null;
	private ImageView mIconImageView = null;
	private ImageView mIconImageViewDummy = null;
	private TextView mTextViewName = null;
	private TextView mTextViewNameDummy = null;
	private TextView mTextViewType = null;
	private TextView mTextViewTypeDummy = null;
	private TextView mTextViewTime = null;
	private TextView mTextViewTimeDummy = null;
	
	/**
	 * Contact currently drawn. It is replaced by the card context's last contact on each
	 * getCallContactData pass, or set directly through setDisplayedData.
	 */
	private ContactData mDisplayedContactData = null;
	
	private boolean mIsInitialized = false;
	private boolean mIsDestroyed = false;
	/**
	 * Reset to true in onDestroy, so a recreated card gets its one-time delayed refresh again.
	 */
	private boolean mIsFirstUpdate = true; // 첫번째로 업데이트 되었는지 여부.
	private boolean mIsRun = false;
	
	/**
	 * "aa h:mm" in English puts the AM/PM marker first, so 15:05 formats as "PM 3:05".
	 */
	private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("aa h:mm", Locale.ENGLISH);
	
	private final Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			// Quits if the card is destroyed, has no contact, or any view or flipper reference has
			// not been bound yet.
			if(mIsDestroyed || mDisplayedContactData == null || mProfileImageView == null || mTextViewName == null || mTextViewTime == null || mTextViewType == null ||
					mProfileImageViewDummy == null || mTextViewNameDummy == null || mTextViewTimeDummy == null || mTextViewTypeDummy == null ||
					mIconImageViewDummy == null || mIconImageView == null || mProfileImageFlipper == null || mNameFlipper == null || mInfoFlipper == null) {
				return;
			}
			
			// A profile shape other than -1 wins over the contact's photo URI. Without either, the
			// image falls back to the contact's default shape.
			if(mDisplayedContactData.getProfileShape() != -1) {
				mProfileImageViewDummy.setImageResource(ContactImageResolver.getImageResource(mDisplayedContactData.getProfileShape()));
			} else {
				if(mDisplayedContactData.getPhotoUri() != null) {
					mProfileImageViewDummy.setImageURI(mDisplayedContactData.getPhotoUri());
				} else {
					mProfileImageViewDummy.setImageResource(ContactImageResolver.getImageResource(mDisplayedContactData.getDefaultShape()));
				}
			}
			
			if(mDisplayedContactData.getName() != null) {
				mTextViewNameDummy.setText(mDisplayedContactData.getName());
			} else {
				// The number "-1" is treated the same as no number, so the name slot shows the
				// empty-number string instead.
				if(mDisplayedContactData.getPhoneNumber() != null && mDisplayedContactData.getPhoneNumber().compareTo("-1") != 0) {
					mTextViewNameDummy.setText(PhoneNumberUtils.formatNumber(mDisplayedContactData.getPhoneNumber()));
				} else {
					mTextViewNameDummy.setText(R.string.cv10_call_empty_call_number);
				}
			}
			
			// The timestamp is boxed into a Long because DateFormat.format(Object) accepts a
			// Number as epoch milliseconds.
			mTextViewTimeDummy.setText(mDateFormatter.format(Long.valueOf(mDisplayedContactData.getTimestamp())));
			
			switch(mDisplayedContactData.getContactType()) {
			case 1:
				mTextViewTypeDummy.setText(R.string.cv10_call_mini_card_contact_type_recent);
				mIconImageViewDummy.setImageResource(R.drawable.cv10_call_icon_lately);
				break;
				
			case 2:
				mTextViewTypeDummy.setText(R.string.cv10_call_mini_card_contact_type_miss);
				mIconImageViewDummy.setImageResource(R.drawable.cv10_call_icon_out);
				break;
				
			case 3:
				mTextViewTypeDummy.setText(R.string.cv10_call_mini_card_contact_type_sms);
				mIconImageViewDummy.setImageResource(R.drawable.cv10_call_icon_sms);
				break;
				
			// Any other contact type leaves the dummy's type text and icon as they were.
			default:
				break;
			}
			
			// Each flipper now shows the dummy views that were just filled.
			mProfileImageFlipper.showNext();
			mNameFlipper.showNext();
			mInfoFlipper.showNext();
			
			// The icon change is animated in two steps. The visible icon turns out here, and
			// IconAnimationListener turns the dummy in once this animation ends.
			if(mContext != null) {
				Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.cv10_call_mini_card_icon_turn_out);
				animation.setAnimationListener(new IconAnimationListener(mContext));
				mIconImageView.startAnimation(animation);
			}
			
			// Swapping the references makes the views on screen the "current" ones. The views just
			// hidden become the dummies that the next update fills, so updates alternate between
			// the two sets.
			CallCircularImageView swapImageView = mProfileImageView;
			mProfileImageView = mProfileImageViewDummy;
			mProfileImageViewDummy = swapImageView;
			
			TextView swapTextView = mTextViewName;
			mTextViewName = mTextViewNameDummy;
			mTextViewNameDummy = swapTextView;
			
			swapTextView = mTextViewTime;
			mTextViewTime = mTextViewTimeDummy;
			mTextViewTimeDummy = swapTextView;
			
			swapTextView = mTextViewType;
			mTextViewType = mTextViewTypeDummy;
			mTextViewTypeDummy = swapTextView;
			
			// Only the first update schedules this. Half a second later, switching to GONE and
			// back to VISIBLE forces the card to lay itself out again.
			if(mIsFirstUpdate) { // 첫 번째 업데이트일 경우에만
				mIsFirstUpdate = false;
				mMiniCardView.postDelayed(new Runnable() {
					@Override
					public void run() {
						L.d("");
						if(mMiniCardView != null) { // 뷰 refresh
							mMiniCardView.setVisibility(View.GONE);
							mMiniCardView.setVisibility(View.VISIBLE);
						}
					}
				}, 500L);
			}
		}
	};
	
	public CallMiniCard(CallCardContext contextSource) {
		super(contextSource);
		
		// Kept as the CallCardContext type because the base class holds it only as a plain context
		// source, and this class needs the contact lists and the full-card callback argument.
		this.mCallCardContext = contextSource;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.d("");
		
		mMiniCardView = super.onCreateView(inflater, container, savedInstanceState);
		
		mLayoutEmpty = (LinearLayout) mMiniCardView.findViewById(R.id.call_mini_layout_empty);
		mLayoutCommon = (LinearLayout) mMiniCardView.findViewById(R.id.call_mini_layout_not_empty);
		
		// Clears any flippers left over from an earlier view before the fields are rebound to the
		// new layout.
		clearPreviouseViewFlipper();
		mProfileImageFlipper = (CallViewFlipper) mMiniCardView.findViewById(R.id.call_mini_profile_image_flipper);
		mProfileImageFlipper.setIsCircular(true);
		// All three flippers use the same 800 ms duration, so the image, name and info change
		// together.
		mProfileImageFlipper.setAnimationDuration(800);
		mNameFlipper = (CallViewFlipper) mMiniCardView.findViewById(R.id.call_mini_name_flipper);
		mNameFlipper.setAnimationDuration(800);
		mInfoFlipper = (CallViewFlipper) mMiniCardView.findViewById(R.id.call_mini_info_flipper);
		mInfoFlipper.setAnimationDuration(800);
		
		mProfileImageView = (CallCircularImageView) mMiniCardView.findViewById(R.id.call_mini_profile_image);
		mProfileImageViewDummy = (CallCircularImageView) mMiniCardView.findViewById(R.id.call_mini_profile_image_dummy);
		mIconImageView = (ImageView) mMiniCardView.findViewById(R.id.call_mini_icon);
		mIconImageViewDummy = (ImageView) mMiniCardView.findViewById(R.id.call_mini_icon_dummy);
		mTextViewName = (TextView) mMiniCardView.findViewById(R.id.call_mini_text_name);
		mTextViewNameDummy = (TextView) mMiniCardView.findViewById(R.id.call_mini_text_name_dummy);
		mTextViewType = (TextView) mMiniCardView.findViewById(R.id.call_mini_text_type);
		mTextViewTypeDummy = (TextView) mMiniCardView.findViewById(R.id.call_mini_text_type_dummy);
		mTextViewTime = (TextView) mMiniCardView.findViewById(R.id.call_mini_text_time);
		mTextViewTimeDummy = (TextView) mMiniCardView.findViewById(R.id.call_mini_text_time_dummy);
		
		mIsInitialized = CallCardConfig.getInstance().isInitialized();
		
		// If the call-card config is initialized and nothing is displayed yet, the first recent
		// contact seeds the card before the first update.
		if(mIsInitialized) {
			if(mDisplayedContactData == null && !mCallCardContext.getRecentContactDataList().isEmpty()) {
				mDisplayedContactData = (ContactData) mCallCardContext.getRecentContactDataList().getFirst();
			}
		}
		
		mIsDestroyed = false;
		View layoutRoot = mMiniCardView.findViewById(R.id.call_mini_root_layout);
		// Tapping anywhere on the card asks the host to open the full card for this card's
		// context.
		layoutRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCallback().onShowFullCard(mCallCardContext);
			}
		});
		
		return mMiniCardView;
	}
	
	/**
	 * 기존 카드가 일단 소멸 후 다시 생성되어야 하는 경우, 겹치는 ViewFlipper를 초기화 시키기 위해 호출 되어야 하는 메서드.
	 */
	private void clearPreviouseViewFlipper() {
		if(mProfileImageFlipper != null) {
			mProfileImageFlipper.clear();
			mProfileImageFlipper = null;
		}
		
		if(mNameFlipper != null) {
			mNameFlipper.clear();
			mNameFlipper = null;
		}
		
		if(mInfoFlipper != null) {
			mInfoFlipper.clear();
			mInfoFlipper = null;
		}
	}
	
	/**
	 * 미니 카드에 상대방 프로필 이미지를 업데이트 한다.<br><br>
	 * 
	 * 미니 카드에 표시되고 있는 프로필 이미지의 전화번호와, 이벤트에 해당하는 전화번호가 일치하는 경우에만 업데이트 한다.
	 * 
	 * @param phoneNumber 이벤트에 해당하는 전화번호
	 * @param shape 이벤트에 해당하는 사용자의 프로필 이미지 형태
	 */
	public void updateDisplayedImage(String phoneNumber, int shape) {
		if(mProfileImageView != null && mDisplayedContactData != null && mDisplayedContactData.getPhoneNumber() != null) {
			// PhoneNumberUtils.compare matches loosely, so formatting differences between the two
			// numbers do not block the update.
			if(PhoneNumberUtils.compare(mDisplayedContactData.getPhoneNumber(), phoneNumber)) {
				// Writes straight to the visible image view, bypassing the flip. A later update
				// may replace it with this contact's stored shape or photo.
				mProfileImageView.setImageResource(ContactImageResolver.getImageResource(shape));
			}
		}
	}
	
	/**
	 * 미니 카드에 보여질 연락처 데이터를 설정한다.
	 * 
	 * @param contactData 화면에 표시될 연락처 데이터
	 */
	public void setDisplayedData(ContactData contactData) {
		// Only stores the contact; nothing is redrawn until the next update or onResume.
		mDisplayedContactData = contactData;
	}
	
	@Override
	public int getCardLayout() {
		return R.layout.cv10_minicard_call;
	}
	
	@Override
	public void onStart() {
		L.d("");
	}
	
	@Override
	public void onAttach(Activity activity) {
		L.d("");
		// The application context is stored rather than the activity, so the card never holds a
		// reference to the activity itself.
		this.mContext = activity.getApplicationContext();
		
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		L.d("");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		L.d("");
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		L.d("");
		super.onResume();
		
		getCallContactData();
	}
	
	@Override
	public void update() {
		L.d("");
		getCallContactData();
	}
	
	@Override
	public void onPause() {
		L.d("");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		L.d("");
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		L.d("");
		
		if(mMiniCardView != null) {
			// Drops a pending update so it cannot run against a destroyed view.
			mMiniCardView.removeCallbacks(mUpdateRunnable);
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		L.d("");
		
		// Makes any still-queued mUpdateRunnable return early, since the view fields below become
		// null.
		mIsDestroyed = true;
		mIsFirstUpdate = true;
		mMiniCardView = null;
		mContext = null;
		
		mLayoutEmpty = null;
		mLayoutCommon = null;
		
		clearPreviouseViewFlipper();
		
		// Both twin image views have their bitmaps released before the references are dropped.
		if(mProfileImageView != null) {
			mProfileImageView.recycleBitmap();
		}
		
		if(mProfileImageViewDummy != null) {
			mProfileImageViewDummy.recycleBitmap();
		}
		
		mProfileImageView = null;
		mProfileImageViewDummy = null;
		mIconImageView = null;
		mIconImageViewDummy = null;
		mTextViewName = null;
		mTextViewNameDummy = null;
		mTextViewType = null;
		mTextViewTypeDummy = null;
		mTextViewTime = null;
		mTextViewTimeDummy = null;
		
		mDisplayedContactData = null;
		
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		L.d("");
		super.onDetach();
	}
	
	/**
	 * 화면에 표시될 연락처 정보를 가져와 미니 카드를 갱신하는 메서드
	 */
	private void getCallContactData() {
		
		// Does nothing until onCreateView has bound the root and the two layouts. This covers an
		// onResume or update that arrives too early.
		if(mCallCardContext == null || mMiniCardView == null || mLayoutEmpty == null || mLayoutCommon == null) {
			return;
		}
		
		ContactData lastContactData = mCallCardContext.getLastContactData();
		
		// With no contact at all, the empty layout is shown. Otherwise the common layout is shown
		// and refreshed.
		if(mDisplayedContactData == null && lastContactData == null) {
			mLayoutEmpty.setVisibility(View.VISIBLE);
			mLayoutCommon.setVisibility(View.INVISIBLE);
		} else {
			
			mLayoutCommon.setVisibility(View.VISIBLE);
			mLayoutEmpty.setVisibility(View.INVISIBLE);
			
			if(lastContactData == null) {
				lastContactData = mDisplayedContactData;
			} else {
				// The context's last contact is copied, so later changes to the context's object
				// do not affect what this card holds.
				lastContactData = new ContactData(lastContactData);
			}
			
			if(lastContactData != null) {
				mDisplayedContactData = lastContactData;
				
				// The update is posted rather than run inline, so it executes on the view's UI
				// thread after the layout changes above.
				mMiniCardView.post(mUpdateRunnable);
				
				mMiniCardView.postInvalidate();
			}
		}
	}
	
	/**
	 * Finishes the icon flip. Each listener loads its own turn-in animation once, and uses it when
	 * the turn-out animation ends.
	 */
	private class IconAnimationListener implements Animation.AnimationListener {
		private final Animation turnInAnimation;
		
		public IconAnimationListener(Context context) {
			turnInAnimation = AnimationUtils.loadAnimation(context, R.anim.cv10_call_mini_card_icon_turn_in);
		}
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(mIconImageView != null && mIconImageViewDummy != null) {
				// The dummy already holds the new icon from mUpdateRunnable. It is revealed with
				// the turn-in animation while the old icon is cleared and hidden.
				mIconImageViewDummy.setVisibility(View.VISIBLE);
				mIconImageViewDummy.startAnimation(turnInAnimation);
				
				mIconImageView.setImageResource(android.R.color.transparent);
				mIconImageView.setVisibility(View.INVISIBLE);
				
				// After the swap, the visible icon is the current one again, and the hidden one is
				// the dummy for the next update.
				ImageView swapImageView = mIconImageView;
				mIconImageView = mIconImageViewDummy;
				mIconImageViewDummy = swapImageView;
			}
		}
	}
}
