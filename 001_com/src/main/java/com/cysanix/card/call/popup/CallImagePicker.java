/*
 * Dialog that shows a grid of character images for a contact or for the device owner's profile.
 * Tapping an image fades in a selection marker, and when the fade ends the picker closes.
 * onDismiss then, if a character was picked, opens a CallCommonPopup in INFORM mode linked to this
 * picker. That popup calls confirmSelection with the user's answer, which changes the character on
 * the full card and writes the character image into the contacts provider as the contact's photo.
 * setFullCard and setContactView or setContactData must come before show, and confirmSelection
 * must come after the dismiss.
 */
package com.cysanix.card.call.popup;

import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.card.R;
import com.cysanix.card.call.CallFullCard;
import com.cysanix.card.call.data.ContactData;
import com.cysanix.card.call.util.CallEventLogger;
import com.cysanix.card.call.util.CallEventLogger.CallEventKey;
import com.cysanix.card.call.util.ContactImageResolver;
import com.cysanix.card.call.view.CallContactView;
import com.cysanix.cfw.L;

public class CallImagePicker extends DialogFragment
{

	private CallFullCard fullCard = null;
	private CallContactView contactView = null;

	/**
	 * Grid index of the character picked in this showing, or -1 when none; read by onDismiss and
	 * confirmSelection.
	 */
	private int selectedIndex = -1;
	private ContactData contactData = null;

	/**
	 * Used for the content resolver and for event logging; only the two-argument constructor sets
	 * it.
	 */
	private Context context = null;

	/**
	 * When true and the contact view is marked as the user, the pick applies to the device owner's
	 * profile instead of a phone contact.
	 */
	private boolean profileMode = false;

	/**
	 * Used by the framework to re-create a shown picker, which then has no card and is closed.
	 */
	public CallImagePicker()
	{
	}

	public CallImagePicker(Context context, boolean profileMode)
	{
		this.context = context;
		this.profileMode = profileMode;
	}

	public void setFullCard(final CallFullCard fullCard)
	{
		this.fullCard = fullCard;
	}

	/**
	 * Also takes the view's contact data, so a later setContactData call replaces it.
	 */
	public void setContactView(final CallContactView contactView)
	{
		this.contactView = contactView;
		if (this.contactView != null) {
			this.contactData = contactView.getContactData();
		}
	}

	public void setContactData(final ContactData contactData)
	{
		this.contactData = contactData;
	}

	/**
	 * Writes the character image for photoIndex into the contacts provider for the current
	 * contact.
	 */
	private void applyPhoto(final int photoIndex)
	{
		ContentResolver contentResolver = context.getContentResolver();

		/*
		 * Profile 모드이고, 현재 선택된게 "나"일 경우 ContactsContract.Profile 에 접근한다.
		 */
		if (profileMode && contactView.isMySelf()) {
			// Every raw contact of the owner's profile receives the photo.
			Cursor c = contentResolver.query (Profile.CONTENT_RAW_CONTACTS_URI, new String[] { RawContacts._ID },
				null, null, null);
			if (c != null) {
				while (c.moveToNext ()) {
					savePhotoToContact(c.getLong(0), photoIndex);
				}
				c.close ();
			}
		} else {

			// The number is matched by the phone lookup, so stored formatting does not matter; the
			// photo goes to the first raw contact of the matched contact.
			Cursor lookup = contentResolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(contactData.getNumber())), new String[] { PhoneLookup._ID }, null, null, null);
			String contactId = null;
			if (lookup != null) {
				if (lookup.moveToFirst()) {
					contactId = lookup.getString(0);
				}
				lookup.close();
			}
			// Skipped entirely when the phone lookup found no contact.
			Cursor c = contactId == null ? null : contentResolver.query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + " = ?", new String[] { contactId }, null);

			// 해당번호가 주소록에 등록되어 있는 경우 사진 적용
			if (c != null) {
				if (c.moveToFirst()) /* 첫번째 값만 처리 */
				{
					savePhotoToContact(c.getLong(0), photoIndex);
				}
				c.close();
			}
		}
	}

	private void savePhotoToContact(long rawContactId, final int photoIndex)
	{
		L.d("rawContactId : "+rawContactId);

		Context context = this.context;
		ContentResolver contentResolver = context.getContentResolver();

		// Image bytes are built from the app resources for the given character index.
		byte[] photo = ContactImageResolver.toPhotoBytes(context.getResources(), photoIndex);

		ContentValues values = new ContentValues();
		values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		// IS_SUPER_PRIMARY marks this photo row as the default photo for its contact.
		values.put(Data.IS_SUPER_PRIMARY, 1);
		values.put(Photo.RAW_CONTACT_ID, rawContactId);
		values.put(Photo.PHOTO, photo);

		// Selects the raw contact's existing photo row, if there is one.
		String where = ContactsContract.Data.RAW_CONTACT_ID + " == " + rawContactId + " AND "
			+ ContactsContract.Data.MIMETYPE + "=='" + Photo.CONTENT_ITEM_TYPE + "'";

		// 사진이 있으면 갱신하고, 없으면 새로 등록
		if (contentResolver.update(ContactsContract.Data.CONTENT_URI, values, where, null) == 0) {
			contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	@Override
	public void onStart()
	{
		// Has to run before super.onStart, which shows the dialog, so the window animation is in
		// place when the dialog appears.
		if (this.getDialog() != null) {
			Window window = this.getDialog().getWindow();
			WindowManager.LayoutParams param = window.getAttributes();
			param.windowAnimations = R.style.cv10_ImagePickerAnimation;
		}

		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (fullCard == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
			return null;
		}
		final ContactData data = contactData;
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.cv10_card_call_image_picker, container, false);
		final ViewGroup gridLayout = (ViewGroup) root.findViewById(R.id.call_image_picker_gridLayout);

		final ImageView selectedIcon = new ImageView(inflater.getContext());
		selectedIcon.setImageResource(R.drawable.cv10_character_small_selected);

		/**
		 * onCreateView 가 finish 되기전에 gridLayout.getChildAt()을 실행해봐야 null 포인터가 나옴
		 * onCreateView 가 finsh 되도록 post 를 통해서 runnable 을 호출해 수행해야됨.
		 */
		gridLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Marks the current character: the stored character index, or the default one when
				// the contact has neither a character nor a photo. With no index at all, no marker
				// is drawn.
				int index = data.getCharacterIndex();
				if (data.getPhoto() == null && index == -1) {
					index = data.getDefaultCharacterIndex();
				}

				if (index != -1) {
					View view = gridLayout.getChildAt(index);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
					// The marker is added to root rather than to the grid, so the grid's own top
					// offset is added; for example, a grid top of 120 and a cell top of 60 give a
					// topMargin of 180.
					params.leftMargin = view.getLeft();
					params.topMargin = gridLayout.getTop() + view.getTop();
					root.addView(selectedIcon, params);
				}
			}
		});

		/*
		 * 이미지를 누른경우 선택 되었음을 보여주기 위해서 선택된 이미지에 선택 아이콘을 새로 보여주고, 기존 선택 아이콘은 사라지게 한다.
		 */

		View.OnClickListener itemClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each grid cell's tag holds its index as text; tapping the already chosen cell
				// does nothing.
				if (selectedIndex == Integer.parseInt(v.getTag().toString()))
					return;
				ImageView newIcon = new ImageView(v.getContext());
				newIcon.setImageResource(R.drawable.cv10_character_small_selected);
				AlphaAnimation animation = new AlphaAnimation(0, 1);
				animation.setDuration(300);
				Animation.AnimationListener listener = new Animation.AnimationListener()
				{

					@Override
					public void onAnimationEnd(Animation animation)
					{
						// When the 300 ms fade-in ends the picker closes; onDismiss then finds
						// selectedIndex set and asks for confirmation.
						CallImagePicker.this.dismiss();
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationStart(Animation animation)
					{
						// Clicks are turned off across the whole grid while the animation runs, so
						// only one pick is made per showing; the old marker fades out meanwhile.
						for (int i = 0; i != gridLayout.getChildCount(); ++i) {
							gridLayout.getChildAt(i).setOnClickListener(null);
						}

						AlphaAnimation endAnimation = new AlphaAnimation(1, 0);
						endAnimation.setDuration(300);
						selectedIcon.setAnimation(endAnimation);
					}
				};
				animation.setAnimationListener(listener);

				newIcon.setAnimation(animation);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
				params.leftMargin = v.getLeft();
				params.topMargin = gridLayout.getTop() + v.getTop();
				root.addView(newIcon, params);

				// Recorded at tap time, so onDismiss and the later confirmSelection call both see
				// the pick.
				selectedIndex = Integer.parseInt(v.getTag().toString());

			}
		};

		for (int i = 0; i != gridLayout.getChildCount(); ++i) {
			gridLayout.getChildAt(i).setOnClickListener(itemClickListener);
		}

		/*
		 * 종료 버튼
		 */
		root.findViewById(R.id.call_image_picker_exit_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing without a pick leaves selectedIndex at -1, so onDismiss only logs the
				// event.
				CallImagePicker.this.dismiss();
			}
		});

		return root;
	}

	/**
	 * Called by the INFORM popup with true for OK. It acts only when confirmed and a character was
	 * picked: it updates the full card (for the user or by phone number), then the contacts photo.
	 */
	public void confirmSelection(final boolean confirm)
	{
		if (confirm && selectedIndex != -1) {

			String strNumber = contactData.getNumber();

			if (profileMode && contactView.isMySelf()) {
				fullCard.changeCharacterMyself(selectedIndex);
			} else {
				fullCard.changeCharacter(strNumber, selectedIndex);
			}

			/*
			 * 캐릭터 선택값을 주소록에 반영함
			 */
			applyPhoto (selectedIndex);
		}

		// Always reset, so a choice is applied at most once; with fullCard null, a framework
		// re-creation of this picker closes itself.
		selectedIndex = -1;
		contactView = null;
		fullCard = null;
	}

	@Override
	public void onDismiss(final DialogInterface dialog)
	{
		/* Fragment 가 종료되는 시점에 호출 되었을 때 */
		if (selectedIndex != -1) {
			// The popup gets only its mode and this picker; its buttons call confirmSelection with
			// the user's answer.
			CallCommonPopup popup = new CallCommonPopup();
			popup.setMode(CallCommonPopup.PopupMode.INFORM);
			popup.setImagePicker(this);
			popup.show(getActivity().getFragmentManager(), "cv10_CallFavoritePopup");
		} else {
			// No character was picked, so a false flag is logged under the self character change
			// key.
			CallEventLogger.logFlag(context, CallEventKey.CHANGE_CHARACTER_MYSELF, false);
		}

		super.onDismiss(dialog);
	}

}
