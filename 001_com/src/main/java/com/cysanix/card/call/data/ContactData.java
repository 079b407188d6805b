package com.cysanix.card.call.data;

import android.net.Uri;
import android.provider.CallLog;

/**
 * One contact slot of the call card: name, number, photo, last contact time and kind, favourite
 * flag and the character image shown instead of a photo. A slot without a number is empty.
 */
public class ContactData {
	/** Kinds of the last contact: 1 call, 2 missed call, 3 message; -1 none. */
	public static final int TYPE_CALL = 1;
	public static final int TYPE_MISSED = 2;
	public static final int TYPE_MESSAGE = 3;

	private int mIndex;
	private String mName;
	private String mNumber;
	private String mPhotoUri;
	private String mPhoto;
	private long mTime;
	private int mType = -1;
	private boolean mFavorite;
	private int mCharacter = -1;
	private boolean mEmptySlot;
	private boolean mMyself;

	public ContactData(int index) {
		mIndex = index;
	}

	public ContactData(ContactData other) {
		copyFrom(other);
		mName = other.mName;
		mFavorite = other.mFavorite;
	}

	public static ContactData createEmpty() {
		return new ContactData(0);
	}

	public static ContactData empty() {
		return new ContactData(0);
	}

	public static ContactData newInstance() {
		return new ContactData(0);
	}

	public static ContactData createMyself() {
		ContactData data = new ContactData(0);
		data.mMyself = true;
		return data;
	}

	/** Call log type to the card's kind: incoming and outgoing calls 1, missed calls 2, else -1. */
	public static int convertCallType(int callLogType) {
		switch (callLogType) {
			case CallLog.Calls.INCOMING_TYPE:
			case CallLog.Calls.OUTGOING_TYPE:
				return TYPE_CALL;
			case CallLog.Calls.MISSED_TYPE:
				return TYPE_MISSED;
			default:
				return -1;
		}
	}

	/** Takes the other slot's number, photo, time, kind and images (not the name or favourite flag). */
	public void copyFrom(ContactData other) {
		mIndex = other.mIndex;
		mNumber = other.mNumber;
		mPhotoUri = other.mPhotoUri;
		mPhoto = other.mPhoto;
		mTime = other.mTime;
		mType = other.mType;
		mCharacter = other.mCharacter;
		mEmptySlot = other.mEmptySlot;
		if (mName == null) mName = other.mName;
	}

	/** Empties the slot; it stays a favourite slot if it was one. */
	public void clear() {
		mName = null;
		mNumber = null;
		mPhotoUri = null;
		mPhoto = null;
		mTime = 0;
		mType = -1;
		mCharacter = -1;
		mEmptySlot = true;
	}

	public boolean isMyself() {
		return mMyself;
	}

	public String getLabel() {
		return mName != null ? mName : (mNumber != null ? mNumber : "");
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getImageIndex() {
		return mIndex;
	}

	public void setImageIndex(int index) {
		mIndex = index;
	}

	public int getDefaultCharacterIndex() {
		return mIndex;
	}

	public int getDefaultShape() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		mNumber = number;
	}

	public String getPhoneNumber() {
		return mNumber;
	}

	public String getTelNumber() {
		return mNumber;
	}

	public void setTelNumber(String number) {
		mNumber = number;
	}

	/** The contact's photo, or null. */
	public Uri getPhotoUri() {
		return mPhotoUri == null ? null : Uri.parse(mPhotoUri);
	}

	/** A Uri or its text; null removes the photo. */
	public void setPhotoUri(Object photoUri) {
		mPhotoUri = photoUri == null ? null : photoUri.toString();
	}

	/** The photo value kept in the card's stored slot. */
	public String getPhoto() {
		return mPhoto;
	}

	public void setPhoto(String photo) {
		mPhoto = photo;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public long getTimestamp() {
		return mTime;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getContactType() {
		return mType;
	}

	public boolean isFavorite() {
		return mFavorite;
	}

	public void setFavorite(boolean favorite) {
		mFavorite = favorite;
	}

	/** The chosen character image, -1 when none is chosen. */
	public int getCharacter() {
		return mCharacter;
	}

	public void setCharacter(int character) {
		mCharacter = character;
	}

	public int getCharacterIndex() {
		return mCharacter;
	}

	public int getProfileShape() {
		return mCharacter;
	}

	public void setContactIconId(int character) {
		mCharacter = character;
	}

	public boolean isEmptySlot() {
		return mEmptySlot;
	}

	public void setEmptySlot(boolean emptySlot) {
		mEmptySlot = emptySlot;
	}
}
