/*
 * Shows a row of contact shortcuts for one home-widget id, with each slot's contact Uri stored in
 * that widget's shared preferences under the key "u" plus the slot index. onApplyThemeResource
 * inflates the layout and tags each slot view with its Uri, or null for an empty slot. It then
 * starts an asynchronous query per filled slot, using the slot index as the token, and adds one
 * delete button per slot tagged with the same index. ContactQueryHandler fills in the name and
 * photo when each query returns. The setting button toggles edit mode, which shows delete buttons
 * for filled slots, and onLayout pins those buttons to the scaled items. While attached, a
 * broadcast receiver refreshes the slot named in an intent and a content observer re-queries all
 * filled slots.
 */
package com.cysanix.launcher.widget;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.QuickContact;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContactsWidget extends FrameLayout implements ThemeListener {

	/**
	 * Widget id whose preferences hold the slot Uris; stays -1 until a theme is applied, and the
	 * receiver ignores broadcasts for any other id.
	 */
	private int widgetId;
	
	/**
	 * Fallback image for a slot whose contact has no decodable photo from either source.
	 */
	private Drawable defaultPhoto;
	
	private FrameLayout contactsFrame;
	private ImageButton settingButton;
	private ContactsPage contactPage;
	private ContactQueryHandler queryHandler;
	
	/**
	 * True while delete buttons are shown; it also keeps the setting button enabled with no
	 * contacts, so edit mode can still be switched off.
	 */
	private boolean editMode;
	
	/**
	 * Guards receiver and observer registration so repeated attach or detach calls register or
	 * unregister only once.
	 */
	private boolean attached;
	
	/**
	 * Column order matters: onQueryComplete reads column 0 as the name and column 2 as the id, and
	 * loadPhotoBytes reads column 1 as the photo Uri.
	 */
	private String[] projection = new String[] {
			Contacts.DISPLAY_NAME,
			Contacts.PHOTO_URI,
			Contacts._ID };

	private ContactUpdateReceiver contactReceiver =
		new ContactUpdateReceiver();
	
	/**
	 * Created on attach; broadcasts to contactReceiver are delivered on this handler's thread.
	 */
	private Handler handler = null;
	private ContactsObserver contactObserver = new ContactsObserver();
	
	public ContactsWidget(Context context) {
		this(context,null);
	}
	
	public ContactsWidget(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public ContactsWidget(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initQueryHandler();
	}
	
	private void initQueryHandler() {
		queryHandler = new ContactQueryHandler(getContext());
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (contactPage == null) {
			return;
		}
		float scale = contactPage.getChildAt(0)
				.getScaleY();
		int widgetHeight = contactPage.getChildAt(0).getHeight();
		int itemHeight = contactPage.getChildAt(0).findViewById(R.id.image).getHeight();
		// Vertical gap between the scaled item's image and the item's centre; e.g. widgetHeight
		// 200, itemHeight 100, scale 0.8 gives (100 - 50) * 0.8 = 40.
		int yOff = (int)((widgetHeight/2 - (itemHeight/2))*scale);
		
		settingButton.setY(contactPage.getTop() + widgetHeight/2 - yOff 
				- settingButton.getHeight()/2);
		
		// place each delete button near the top-right corner of its contact item
		int count = contactsFrame.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = contactsFrame.getChildAt(i);
			if (child instanceof Button && 
					child.getTag() != null) {
				int contactIndex = ((Integer)child.getTag());
				
				// Small nudges of 3% down and 7% left so the button overlaps the item corner
				// instead of sitting centred on it.
				int offset = (int)(child.getMeasuredHeight()*0.03f);
				int offset2 = (int)(child.getMeasuredWidth()*0.07f);
				
				int itemLeft = contactPage.getChildAt(contactIndex).getLeft();
				int itemWidth = contactPage.getChildAt(contactIndex).getWidth();
				
				// Right edge of the scaled item; e.g. left 10, width 100, scale 0.8 gives x = 90.
				int itemX = (int)(itemWidth*scale)+itemLeft; 
				
				
				child.setX(itemX - child.getMeasuredWidth()/2 - offset2);
				int pageTop = contactPage.getTop();
				// Top of the scaled image minus half the button height, clamped at 0 so the button
				// cannot start above the frame.
				int tmp = Math.max(0, pageTop + widgetHeight/2 - yOff 
						 - (int)(itemHeight/2*scale)-child.getMeasuredHeight()/2);
				child.setY(tmp + offset);
				
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {}

	@Override
	public boolean onApplyThemeResource(Context context, int widgetId) {
		boolean success = false;
		this.widgetId = widgetId;
		// With no widget id nothing is inflated and false is returned.
		if (widgetId != -1) {
			SharedPreferences prefs = CalendarConfigureActivity.getSharedPreferences(
					context, widgetId);

			
			String currentThemePackage = HomeWidgetManager.getHomeWidgetPackage(context, 56);
			Context themeContext = currentThemePackage != null ? LauncherHomeWidgetConfigureActivity.getThemeContext(context, currentThemePackage) : null;
			if (themeContext == null) {
				themeContext = getContext();
			}
            Resources r = this.getResources();
            defaultPhoto = r.getDrawable(R.drawable.contact_item_thumb);

			// Clears the previous layout and delete buttons so re-applying a theme does not stack
			// a second set.
			removeAllViews();
			LayoutInflater.from(context).inflate(R.layout.contacts_widget,
					this, true);
			
			final ContactsPage page = (ContactsPage)findViewById(R.id.contact_page);
			contactPage = page;
			contactPage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (CompatibilitySupport.checkPermission(((Launcher) getContext()),
							Manifest.permission.READ_CONTACTS)) {
						Object tmpTag = v.getTag();
						// A null tag marks an empty slot; the picker receives the same two extras
						// that ContactUpdateReceiver later reads back.
						if (tmpTag == null) {
							Intent intent = new Intent(getContext(),
									ContactsSelectActivity.class);
							intent.putExtra("contact_index",
									page.indexOfChild(v));
							intent.putExtra("homeWidgetId", ContactsWidget.this.widgetId);
							getContext().startActivity(intent);
						} else {
							final int[] loc = new int[2];
							v.getLocationInWindow(loc);
							Rect r = new Rect();
							// Anchor rectangle in window coordinates covering the top-left quarter
							// of the tapped item.
							r.set(loc[0], loc[1], loc[0] + v.getWidth() / 2,
									loc[1] + v.getHeight() / 2);
							try {
								ContactsContract.QuickContact.showQuickContact(
										getContext(), r, Uri.parse(tmpTag.toString()),
										QuickContact.MODE_LARGE, null);
							} catch (ActivityNotFoundException e) {
								Utilities.showToast(getContext(), R.string.contacts_invalid, Toast.LENGTH_SHORT).show();

							}
						}
					} else {
						PermissionPageController.getInstance().showPermissionPage(((Launcher) getContext()),
								new String[] { Manifest.permission.READ_CONTACTS }, true);
					}
				}

			});
			
			
			contactsFrame = (FrameLayout)findViewById(R.id.contacts_frame);
			int contactCount = 0;
			// The slot index is the query token, the preference key suffix and the delete button
			// tag, so all three refer to the same slot.
			for (int index = 0; index < page.getChildCount(); index++) {
				View v = page.getChildAt(index);
				String contactUri = prefs.getString("u" + index, null);
				if (contactUri != null) {
					Uri uri = Uri.parse(contactUri);
					v.setTag(uri);
					queryHandler.startQuery(index, null, uri, projection,
							null, null, null);
					contactCount++;
				} else {
					v.setTag(null);
					page.getItemTextView(index).setText("+Add");
				}
				
				// A delete button is added for every slot, filled or not; setEditMode decides
				// which are visible.
				Button delButton = (Button)LayoutInflater.from(context).inflate(R.layout.contacts_widget_delete_button, contactsFrame, false);
				delButton.setTag(Integer.valueOf(index));
				delButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer)v.getTag();
						View view = page.getChildAt(index);
						Object tag = view.getTag();
						// Empty slots are left alone. commit() writes synchronously, so
						// hasAnyContact below already sees the removed key.
						if (tag != null) {
							page.clearItem(index);
							SharedPreferences prefs = CalendarConfigureActivity.getSharedPreferences(getContext(), ContactsWidget.this.widgetId);
							
							final SharedPreferences.Editor editor = prefs.edit();
							editor.remove("u" + index);
							editor.commit();
							v.setVisibility(View.GONE);
						}
						updateSettingButton(hasAnyContact() ? 1: 0);
					}
				});
				contactsFrame.addView(delButton);
				
			}
			settingButton = (ImageButton)findViewById(R.id.setting_button);
			settingButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setEditMode(!editMode);
				}
			});
			updateSettingButton((contactCount > 0)?1:0);
			
			
			
			success = true;
		}
		return success;
	}
	/**
	 * Checks preferences rather than view tags, stopping at the first stored Uri.
	 */
	private boolean hasAnyContact() {
		boolean retVal = false;
		SharedPreferences prefs = CalendarConfigureActivity.getSharedPreferences((Context)getContext(), widgetId);
		for (int index = 0; index < contactPage.getChildCount(); index++) {
			String contactUri = prefs.getString("u" + index, null);
			if (contactUri != null) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}
	/**
	 * Callers pass 0 or 1. The button stays enabled in edit mode so it can still end edit mode
	 * after the last contact is deleted.
	 */
	private void updateSettingButton(int contactCount) {
		settingButton.setEnabled(contactCount >= 1 || editMode);
	}
	
	private final class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(Context context) {
			super(context.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			final ContactsPage set = contactPage;
			if (set != null) {
				boolean needsDefaultPhoto = true;
				boolean invalidate = false;
				long photoId = 0;
				try {
					// No row means the stored contact no longer resolves, so its name is cleared
					// below.
					if (cursor != null && cursor.moveToFirst()) {
						// Column 2 is Contacts._ID; it builds the contact Uri for the second photo
						// attempt.
						photoId = cursor.getLong(2);
						set.getItemTextView(token)
								.setText(cursor.getString(0));
						byte[] data = loadPhotoBytes(cursor);
						if (data != null) {
							try {
								Bitmap photo = BitmapFactory.decodeByteArray(data, 0,
										data.length);
								set.getItemImageView(token).setImageBitmap(photo);
								needsDefaultPhoto = false;
							} catch (OutOfMemoryError oome) {
								LauncherLog.w("ContactsWidget", "Failed to decode byte array", oome);
							}
						}
					} else {
						invalidate = true;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					photoId = 0;
					invalidate = true;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

				// Second photo attempt via the contact Uri, made only when the PHOTO_URI bytes
				// gave no bitmap.
				if (photoId > 0) {
					Uri uri = ContentUris.withAppendedId(
							Contacts.CONTENT_URI, photoId);
					if (needsDefaultPhoto) {
						InputStream input = Contacts.openContactPhotoInputStream(
								(getContext()).getContentResolver(), uri);
						Bitmap photo = null;
						if (input != null) {
							try {
								photo = BitmapFactory.decodeStream(input);
								set.getItemImageView(token)
										.setImageBitmap(photo);
								// decodeStream can return null; the null bitmap is set first, but
								// needsDefaultPhoto stays true, so the default image replaces it.
								if (photo != null) {
									needsDefaultPhoto = false;
								}
							} catch (Exception e) {

							} finally {
								try {
									input.close();
								} catch (IOException e) {
								}
							}
						}
					}
				}

				if (invalidate) {
					set.getItemTextView(token).setText("");
				}
				if (needsDefaultPhoto) {
					set.getItemImageView(token).setImageDrawable(defaultPhoto);
				}
				set.invalidate();
			}
		}

	}
	
	/**
	 * Reads the whole file behind the PHOTO_URI column into memory in 16 KB chunks. It returns
	 * null when the column is null, no descriptor opens, or an IOException occurs.
	 */
	private byte[] loadPhotoBytes(Cursor cursor) {
		byte[] data = null;
		String uriString = cursor.getString(1);
		AssetFileDescriptor fd = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			if (uriString != null) {
				fd = (getContext())
						.getContentResolver()
						.openAssetFileDescriptor(Uri.parse(uriString), "r");
			}
			if (fd != null) {

					byte[] buffer = new byte[16 * 1024]; // 16kb

					fis = fd.createInputStream();
					bos = new ByteArrayOutputStream();

					try {
						// read
						int actualReadBytes = 0;
						while ((actualReadBytes = fis.read(buffer)) != -1) {
							bos.write(buffer, 0, actualReadBytes);
						}
						data = bos.toByteArray();
					} finally {
						fis.close();
						fd.close();
					}
				}
		} catch (IOException e) {

		}

		return data;
	}
	
	public void endEditMode() {
		setEditMode(false);
	}
	/**
	 * A delete button becomes visible only in edit mode and only for slots whose view tag is
	 * non-null. INVISIBLE rather than GONE keeps its layout space.
	 */
	public void setEditMode(boolean isEditMode) {
		editMode = isEditMode;
		
		int count = contactsFrame.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = contactsFrame.getChildAt(i);
			if (child instanceof Button &&
					child.getTag() != null) {
				int contactIndex = ((Integer)child.getTag());
				View contactItem = contactPage.getChildAt(contactIndex);
				child.setVisibility((isEditMode && (contactItem.getTag() != null))? View.VISIBLE : View.INVISIBLE);
			}
		}
		
		// Entering or leaving edit mode can change whether the setting button is enabled.
		updateSettingButton(hasAnyContact() ? 1: 0);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!attached) {
			attached = true;
			handler = new Handler();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cysanix.launcher.WIDGET.CONTACT");
			// Passing the handler delivers onReceive on the thread that attached the view.
			getContext().registerReceiver(contactReceiver, filter, null, handler);
			try {
				getContext().getContentResolver().registerContentObserver(
						Contacts.CONTENT_URI, true, contactObserver);
			} catch (Exception e) {}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (attached) {
			getContext().unregisterReceiver(contactReceiver);
			attached = false;
			
			try {
				getContext().getContentResolver().unregisterContentObserver(contactObserver);
			} catch (Exception e) {
			}
		}
	}

	private class ContactUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras match the ones put on the picker intent in the slot click listener.
			int homeWidgetId = intent.getIntExtra("homeWidgetId", -1);
			boolean handled = false;
			if (homeWidgetId > -1 && homeWidgetId == widgetId) {
				int index = intent.getIntExtra("contact_index", -1);
				if (index > -1) {
					refreshItem(index);
					handled = true;
				}
			}
			
			// Any broadcast not handled as a slot refresh, such as one for another widget or
			// without an index, ends edit mode.
			if (!handled && editMode) {
				endEditMode();
			}
		}
	}
	
	/**
	 * Re-reads one slot's stored Uri: if present it re-tags the slot and queries again, otherwise
	 * it clears the slot and reapplies edit mode so that slot's delete button hides.
	 */
	private void refreshItem(int index) {
		SharedPreferences prefs = CalendarConfigureActivity.getSharedPreferences((Context)getContext(), widgetId);
		ContactsPage page = contactPage;
		View v = page.getChildAt(index);
		String contactUri = prefs.getString("u" + index, null);
		if (contactUri != null) {
			Uri uri = Uri.parse(contactUri);
			v.setTag(uri);
			queryHandler.startQuery(index, null, uri, projection, null, null, null);
			page.invalidate();
		} else {
			page.clearItem(index);
			setEditMode(editMode);
		}
		updateSettingButton(hasAnyContact() ? 1: 0);
	}
	
	private void refreshAllItems() {
		if (contactPage != null) {
			ContactsPage page = contactPage;
			// Walks slots 0 to 3 using the view tags rather than the preferences, re-querying only
			// slots that hold a Uri.
			for (int index = 0; index < 4; index++) {
				View v = page.getChildAt(index);
				if (v.getTag() != null) {
					Uri uri = Uri.parse(v.getTag().toString());
					queryHandler.startQuery(index, null, uri, projection, null, null, null);
					page.invalidate();
				}
			}
		}
	}
	
	private class ContactsObserver extends ContentObserver {

		public ContactsObserver() {
			// The handler binds to the thread constructing the widget, so onChange runs there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			refreshAllItems();
		}
	}
}
