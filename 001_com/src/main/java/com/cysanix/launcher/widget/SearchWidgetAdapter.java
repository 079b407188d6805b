/*
 * Supplies the rows of the launcher's search widget grid. A filter pass takes the item list from
 * SearchWidgetFullView and splits it into contact, app, image, player, message/bookmark and other
 * sections. It caps the first four sections, appends one settings row and publishes the result to
 * this ArrayAdapter. getView then binds each cell, loads icons through AsyncTasks tracked in
 * loadTasks, and wires clicks that start intents, open dialogs or ask SearchWidgetFullView for web
 * or list results. The same pass rebuilds the messages and bookmarks lists, which are guarded by
 * LOCK together with the nested MessageAdapter, while BookmarkAdapter renders bookmark entries
 * with the query highlighted by highlight().
 */
package com.cysanix.launcher.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.ContactActionDialogFragment;
import com.cysanix.launcher.IconCache;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.SearchWidgetCheckableLinearLayout;
import com.cysanix.launcher.SearchWidgetFullView;
import com.cysanix.launcher.search.section.HeaderIdAdapter;
import com.cysanix.launcher.usersettings.VersionChecker;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.SearchUtils;
import com.cysanix.launcher.util.HangulMatcher;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item.Category;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item.ItemType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements HeaderIdAdapter so a sectioned grid can group rows by getHeaderId and draw
 * getHeaderView above each group. The backing list is replaced as a whole by publishResults and by
 * onMoreClicked. The section lists and more-row indexes only describe rows added by those two
 * paths.
 */
public class SearchWidgetAdapter extends ArrayAdapter<SearchWidgetAdapter.Item> implements HeaderIdAdapter {
	private Context context;
	private Filter filter;
	private LayoutInflater inflater;
	private IconCache iconCache;
	private SearchWidgetFullView fullView;
	/**
	 * Maximum rows per capped section before a "more" row takes the last slot. With a limit of 8,
	 * a section of exactly 8 matches shows all 8. A section of 9 or more shows 7 matches plus one
	 * more row, so it never grows past 8 rows.
	 */
	private enum SectionLimit {
		CONTACT(8), APP(8), IMAGE(8), PLAYER(8);
		private int limit;
		SectionLimit(int limit) {
			this.limit = limit;
		}
		public int getLimit() { 
			return limit; 
	    }
	}

	/**
	 * The icon cache comes from LauncherApp.
	 */
	public SearchWidgetAdapter(Context context, List<Item> items,
			SearchWidgetFullView fullView) {
		// Resource id 0 is passed because getView inflates its own layouts instead of using
		// ArrayAdapter's default TextView binding.
		super(context, 0, items);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconCache = LauncherApp.getInstance().getIconCache();
		this.fullView = fullView;
	}
	
	
	/**
	 * Maps the row's category to a fixed header id, from 0 for contacts to 6 for the settings row,
	 * in the same order the filter pass lays out the sections. A row whose category was never set
	 * returns -1. Example: an AUDIO item gets Category.PLAYER in performFiltering and therefore
	 * header id 3.
	 */
	@Override
	public long getHeaderId(int position) {
		Item item = getItem(position);
		if (item.category == Category.CONTACT) {
			return 0;
		} else if (item.category == Category.APP) {
			return 1;
		} else if (item.category == Category.IMAGE) {
			return 2;
		} else if (item.category == Category.PLAYER) {
			return 3;
		} else if (item.category == Category.MESSAGE_BOOKMARK) {
			return 4;
		} else if (item.category == Category.ETC) {
			return 5;
		} else if (item.category == Category.SETTING) {
			return 6;
		} else {
			return -1;
		}
	}

	/**
	 * Reuses a header view through its HeaderHolder tag and decides what to show from flags the
	 * filter pass set on the row's item. Before the first row of the contact section the divider
	 * is hidden. Before the first row of every later section the divider is shown. The settings
	 * row shows the settings text instead. Position 0 skips all first-row branches, so the very
	 * first header never draws a line. For example, with no contacts and the first app at position
	 * 0, no line appears above it.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_widget_grid_header,
					parent, false);
			holder = new HeaderHolder();
			holder.line = (View) convertView
					.findViewById(R.id.search_widget_grid_header_line);
			holder.recentTextView = (LinearLayout) convertView
					.findViewById(R.id.search_widget_grid_header_recent_text_view);
			holder.settingTextView = (LinearLayout) convertView
					.findViewById(R.id.search_widget_grid_header_setting_text_view);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		final Item item = getItem(position);

		// The first-of-section checks run before the settings check, so a flag wins over the row
		// type. recentTextView is hidden in every branch.
		if (item.firstContact && position != 0) {
			holder.line.setVisibility(View.GONE);
			holder.recentTextView.setVisibility(View.GONE);
			holder.settingTextView.setVisibility(View.GONE);
		} else if (item.firstApp && position != 0) {
			holder.line.setVisibility(View.VISIBLE);
			holder.recentTextView.setVisibility(View.GONE);
			holder.settingTextView.setVisibility(View.GONE);	
		} else if (item.firstImage && position != 0) {
			holder.line.setVisibility(View.VISIBLE);
			holder.recentTextView.setVisibility(View.GONE);
			holder.settingTextView.setVisibility(View.GONE);	
		} else if (item.firstPlayer && position != 0) {
			holder.line.setVisibility(View.VISIBLE);
			holder.recentTextView.setVisibility(View.GONE);
			holder.settingTextView.setVisibility(View.GONE);	
		} else if (item.firstMessage && position != 0) {
			holder.line.setVisibility(View.VISIBLE);
			holder.recentTextView.setVisibility(View.GONE);
			holder.settingTextView.setVisibility(View.GONE);	
		} else if (item.firstEtc && position != 0) {
			holder.line.setVisibility(View.VISIBLE);
			holder.recentTextView.setVisibility(View.GONE);
			holder.settingTextView.setVisibility(View.GONE);	
		}else if (item.type == ItemType.SEARCH_SETTING) {
			holder.line.setVisibility(View.GONE);
			holder.recentTextView.setVisibility(View.GONE);
			holder.settingTextView.setVisibility(View.VISIBLE);	
		} else {
			holder.line.setVisibility(View.GONE);
			holder.recentTextView.setVisibility(View.GONE);
			holder.settingTextView.setVisibility(View.GONE);
		}

		// A new listener is attached on every bind. It always opens the search configuration
		// screen, whichever row the header belongs to, and it can only fire while settingTextView
		// is visible.
		holder.settingTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchUtils.startSearchConfigureActivity(getContext());
			}
		});

		// Whatever visibility a recycled header view carried is reset to visible before it is
		// returned.
		convertView.setVisibility(View.VISIBLE);
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Only the settings row has its own layout. Every other type, including the more rows, goes
	 * through getItemView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = getItem(position);
		if (item.type == ItemType.SEARCH_SETTING) {
			return getSettingView(position, convertView, parent);
		} else {
			return getItemView(position, convertView, parent);
		}
	}

	/**
	 * The settings row has no bound data. A recycled FrameLayout is returned unchanged; otherwise
	 * a fresh settings layout is inflated.
	 */
	private View getSettingView(int position, View convertView,
			ViewGroup parent) {
		FrameLayout settingView = null;
		if (convertView != null && convertView instanceof FrameLayout) {
			settingView = (FrameLayout) convertView;
		} else {
			settingView = (FrameLayout) inflater.inflate(
					R.layout.search_widget_grid_item_setting, parent, false);
		}
		return settingView;
	}

	/**
	 * Binds a grid cell in four steps: it finds or creates the child views through ItemHolder,
	 * attaches click and long-click listeners for this item, shows or starts loading the icon, and
	 * then fills the badge and text. The listeners capture the final item of this call and are
	 * replaced on every rebind, so a click always acts on the item the cell currently shows.
	 */
	private View getItemView(int position, View convertView, ViewGroup parent) {
		final Item item = getItem(position);
		ImageView icon = null;
		TextView label = null;
		TextView internetText = null;
		CheckBox checkBox = null;
		TextView badge = null;

		// A recycled view is reused only when it is the checkable cell layout, whose tag holds the
		// ItemHolder built in the else branch. Any other view, such as a settings row, is ignored
		// and a new cell is inflated.
		if (convertView != null
				&& convertView instanceof SearchWidgetCheckableLinearLayout) {
			SearchWidgetCheckableLinearLayout checkableLinearLayout = (SearchWidgetCheckableLinearLayout) convertView;
			icon = ((ItemHolder) checkableLinearLayout.getTag()).icon;
			label = ((ItemHolder) checkableLinearLayout.getTag()).label;
			internetText = ((ItemHolder) checkableLinearLayout.getTag()).internetText;
			checkBox = ((ItemHolder) checkableLinearLayout.getTag()).checkBox;
			badge = ((ItemHolder) checkableLinearLayout.getTag()).badge;
		} else {
			SearchWidgetCheckableLinearLayout checkableLinearLayout = (SearchWidgetCheckableLinearLayout) inflater
					.inflate(R.layout.search_widget_grid_item, parent, false);
			icon = (ImageView) checkableLinearLayout.findViewById(R.id.icon);
			label = (TextView) checkableLinearLayout
					.findViewById(R.id.search_widget_hide_grid_item_text);
			internetText = (TextView) checkableLinearLayout
					.findViewById(R.id.search_widget_hide_grid_item_internet_text);
			badge = (TextView) checkableLinearLayout
					.findViewById(R.id.search_widget_hide_grid_item_badge);
			checkBox = (CheckBox) checkableLinearLayout
					.findViewById(android.R.id.checkbox);
			ItemHolder holder = new ItemHolder();
			holder.icon = icon;
			holder.label = label;
			holder.internetText = internetText;
			holder.checkBox = checkBox;
			holder.badge = badge;
			checkableLinearLayout.setTag(holder);
			convertView = checkableLinearLayout;
		}

		// Dispatches on item.type. More rows expand their section and return early, which skips
		// history and logging. Every other path ends by adding the current search word to history
		// and logging a general click event, after any type-specific event. This includes types
		// that no branch handles.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item != null) {
					if (item.isMore) {
						onMoreClicked(item);
						return;
					}
					// For contacts, images, audio and video, the click is recorded through
					// fullView before any intent is started.
					if (item.type == ItemType.AUDIO
							|| item.type == ItemType.CONTACT
							|| item.type == ItemType.IMAGE
							|| item.type == ItemType.VIDEO) {
						fullView.recordItemClick(item);

						if (item.type == ItemType.CONTACT) {
							ContentResolver cr = context.getContentResolver();
							// The contact id is the text after the last '/' in actionUri. Example:
							// for an actionUri whose last segment is 42, strId is "42", which then
							// selects that contact's email and phone rows.
							String contactUriString = item.actionUri
									.toString();
							String lastSlashString = "/";
							int lastSlashIdx = contactUriString
									.lastIndexOf(lastSlashString);

							String strId = item.actionUri.toString()
									.substring(
											lastSlashIdx + 1,
											item.actionUri.toString().length());

							// Only the first email row is read. A null or empty cursor leaves
							// email null.
							Cursor emailCur = cr.query(
									ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
											+ " = ?", new String[] { strId }, null);
							
							String email = null;
							if (emailCur != null) {
								if (emailCur.moveToNext()) {
								    email = emailCur.getString(
					                        emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)); 
								}
								emailCur.close();
							}

							// If the contact has no phone entry from queryPhones and no non-empty
							// email, the contact itself is opened with ACTION_VIEW on actionUri.
							// Otherwise ContactActionDialogFragment receives the title, phones,
							// email and URI so the user can pick an action. That path casts
							// context to Launcher and calls toString on item.title, so it needs a
							// Launcher context and a non-null title.
							ArrayList<HashMap<String, String>> phonesMapList = queryPhones(strId);
							if (phonesMapList.isEmpty()&&(email==null||"".equals(email))) {
								Intent contactIntent = new Intent(
										Intent.ACTION_VIEW);
								contactIntent.setData(item.actionUri);
								try {
									context.startActivity(contactIntent);
								} catch (ActivityNotFoundException ex) {
									ex.printStackTrace();
								}	
							} else {
								final Launcher launcher = (Launcher) context;
								DialogFragment dialog = ContactActionDialogFragment
										.newInstance(item.title.toString(), phonesMapList, email,
												item.actionUri.toString());
								dialog.show(launcher.getFragmentManager(),
										"ContactActionDialogFragment");
							}
							AppEventTracker
									.logEvent(getContext(),
											"Search Widget Result Contact Icon Click Number");
						} else {
							// Image, audio and video rows open actionUri with ACTION_VIEW. A
							// missing handler is only printed.
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setData(item.actionUri);
							
							try {
								context.startActivity(intent);
								
							} catch (ActivityNotFoundException ex) {
								ex.printStackTrace();
							}
							AppEventTracker
							.logEvent(getContext(),
									"Search Widget Result File Icon Click Number");
						}
					} else if (item.type == ItemType.APP) {
						// App rows start the stored item.intent as it is and record the click
						// afterwards.
						try {
							context.startActivity(item.intent);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget  Result App Icon Click Number");
					} else if (item.type == ItemType.ETC_INTERNET_DAUM) {
						// Web search rows hand the item and the current search word to
						// fullView.openWebResult, then record and log. Most later ETC_ branches
						// repeat these same three steps.
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Web Daum Icon Click Number");
					} else if (item.type == ItemType.ETC_INTERNET_GOOGLE) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Web Google Icon Click Number");
					} else if (item.type == ItemType.ETC_INTERNET_NAVER) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Web Naver Icon Click Number");
					} else if (item.type == ItemType.ETC_INTERNET_NATE) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Web Nate Icon Click Number");
					} else if (item.type == ItemType.MESSAGE) {
						// Message rows start nothing themselves. They ask fullView to show a
						// result list for the current word with list kind 0, while bookmark rows
						// below pass 1.
						String searchWord = fullView.getCurrentSearchWord();
						fullView.showResultList(searchWord, 0, true);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Message Icon Click Number");
					} else if (item.type == ItemType.ETC_PLAYSTORE) {
						// The market: search URI carries the word encoded with Uri.encode. If no
						// activity handles it, ActivityNotFoundException sets isMarket and the
						// same search is retried as a web address with the word appended
						// unencoded. A failure of that second attempt is ignored.
						String searchWord = fullView.getCurrentSearchWord();
						boolean isMarket = false;
						try {

							Intent playStoreIntent = new Intent(
									Intent.ACTION_VIEW);
							playStoreIntent.setData(Uri
									.parse("market://search?q=" + Uri.encode(searchWord)));
							playStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(playStoreIntent);
						} catch (ActivityNotFoundException ex) {
							isMarket = true;
						}

						if (isMarket) {
							try {
								Intent browserIntent = new Intent(
										Intent.ACTION_VIEW);
								browserIntent
										.setData(Uri
												.parse("http://play.google.com/store/search?q="
														+ searchWord));
								browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(browserIntent);
							} catch (ActivityNotFoundException e) {
							}
						}

						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result PlayStore Icon Click Number");
					} else if (item.type == ItemType.ETC_TMAP_SKT) {
						// Starts the installed package's own launch intent with a search URI added
						// as its data. If the package is not installed, getLaunchIntentForPackage
						// returns null and nothing starts, yet the click is still recorded and
						// logged.
						try {
							PackageManager manager = context
									.getPackageManager();
							Intent intent = manager
									.getLaunchIntentForPackage("com.skt.skaf.l001mtm091");
							if (intent != null) {
								intent.setData(Uri
										.parse("tmap://search?name="
												+ fullView
														.getCurrentSearchWord()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						} catch (ActivityNotFoundException ex) {

						}
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Tmap Icon Click Number");
					} else if (item.type == ItemType.ETC_TMAP_ETC) {
						// Same as the previous branch, but for a different package name.
						try {
							PackageManager manager = context
									.getPackageManager();
							Intent intent = manager
									.getLaunchIntentForPackage("com.skt.skaf.l001mtm092");
							if (intent != null) {
								intent.setData(Uri
										.parse("tmap://search?name="
												+ fullView
														.getCurrentSearchWord()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						} catch (ActivityNotFoundException ex) {

						}
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Tmap Icon Click Number");
					} else if (item.type == ItemType.ETC_TSTORE) {
						// Targets an explicit component with a custom action. The request travels
						// in an extra as the bytes of a path-like string ending in the search
						// word, encoded with the platform default charset that getBytes() uses.
						String searchWord = fullView.getCurrentSearchWord();
						try {
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.setClassName("com.skt.skaf.A000Z00040",
									"com.skt.skaf.A000Z00040.A000Z00040");
							intent.setAction("COLLAB_ACTION");
							String collabContentSearchAction = "SEARCH_ACTION/0/"
									+ searchWord;
							intent.putExtra("com.skt.skaf.COL.URI",
									collabContentSearchAction.getBytes());
							intent.putExtra("com.skt.skaf.COL.REQUESTER",
									"A000Z00040");

							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {

						}
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Tstore Icon Click Number");
					} else if (item.type == ItemType.BOOKMARK) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.showResultList(searchWord, 1, true);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Bookmark Icon Click Number");
					} else if (item.type == ItemType.ETC_MELON) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Melon Icon Click Number");
					} else if (item.type == ItemType.ETC_11ST) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result 11st Icon Click Number");
					} else if (item.type == ItemType.ETC_HOPPIN) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Hoppin Icon Click Number");
					} else if (item.type == ItemType.ETC_GMARKET) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Gmarket Icon Click Number");
					} else if (item.type == ItemType.ETC_TMON) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Tmon Icon Click Number");
					} else if (item.type == ItemType.ETC_COUPANG) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Coupang Icon Click Number");
					} else if (item.type == ItemType.ETC_WEMAKE) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Wemake Icon Click Number");
					} else if (item.type == ItemType.ETC_YOUTUBE) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Youtube Icon Click Number");
					} else if (item.type == ItemType.ETC_DAUMMAP) {
						// Opens a custom-scheme URI with the raw search word appended. A missing
						// handler is only printed.
						String searchWord = fullView.getCurrentSearchWord();
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("daummaps://search?q="
											+ searchWord));
							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result DaumMap Icon Click Number");
					} else if (item.type == ItemType.ETC_NAVERMAP) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result NaverMap Icon Click Number");
					} else if (item.type == ItemType.ETC_SYRUP) {
						// Starts an explicit component with a browsable data URI carrying the raw
						// search word. The event name is built with String.format, which prints
						// the enum's constant name rather than getValue(). This branch therefore
						// logs "Search Widget Result ETC_SYRUP Icon Click Number", and the
						// branches below follow the same pattern.
						try {
							String searchWord = fullView.getCurrentSearchWord();
							Intent intent = new Intent();
							String urlString = null;

							urlString = "tsw://MW_PUSH?CMD=500&SEARCH_KEYWORD="
									+ searchWord;
							intent.setComponent(new ComponentName(
									"com.skt.skaf.OA00026910",
									"com.skt.skaf.OA00026910.SmartWalletMain2"));
							intent.setData(Uri.parse(urlString));
							intent.addCategory("android.intent.category.BROWSABLE");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
						fullView.recordItemClick(item);
						AppEventTracker.logEvent(
								getContext(),
								String.format(
										"Search Widget Result %s Icon Click Number",
										ItemType.ETC_SYRUP));
					} else if (item.type == ItemType.ETC_T114) {
						Toast.makeText(getContext(), "TODO", Toast.LENGTH_SHORT).show();
						AppEventTracker.logEvent(
								getContext(),
								String.format(
										"Search Widget Result %s Icon Click Number",
										ItemType.ETC_T114));
					} else if (item.type == ItemType.ETC_MNET) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker.logEvent(
								getContext(),
								String.format(
										"Search Widget Result %s Icon Click Number",
										ItemType.ETC_MNET));
					} else if (item.type == ItemType.ETC_BUGS) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker.logEvent(
								getContext(),
								String.format(
										"Search Widget Result %s Icon Click Number",
										ItemType.ETC_BUGS));
					} else if (item.type == ItemType.ETC_TVING) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker.logEvent(
								getContext(),
								String.format(
										"Search Widget Result %s Icon Click Number",
										ItemType.ETC_TVING));
					} else if (item.type == ItemType.ETC_AFREECA) {
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker.logEvent(
								getContext(),
								String.format(
										"Search Widget Result %s Icon Click Number",
										ItemType.ETC_AFREECA));
					} else if (item.type == ItemType.ETC_SYRUPTABLE) {
						try {
							String searchWord = fullView.getCurrentSearchWord();
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("pickat2://search/" + searchWord));
							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										String
												.format("Search Widget Result %s Icon Click Number",
														ItemType.ETC_SYRUPTABLE));
					} else if (item.type == ItemType.ETC_OKCASHBAG) {
						// The search word sits inside a second address, which is URL-encoded as a
						// whole for the url parameter, next to a fixed title that is also encoded.
						// UTF-8 is a charset every Java platform must support, so the
						// UnsupportedEncodingException catch is not expected to run.
						try {
							String url = "ocbt://com.skmc.okcashbag.home_google/list/searchResultMore?title="
									+ URLEncoder.encode("통합검색", "utf-8")
									+ "&url="
									+ URLEncoder
											.encode("http://hybrid.okcashbag.com/r1/search/unifiedSearchList.mocb?query="
																	+ fullView.getCurrentSearchWord(),
													"utf-8");
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										String.format(
												"Search Widget Result %s Icon Click Number",
												ItemType.ETC_OKCASHBAG));
					} else if (item.type == ItemType.ETC_GIFTICON) {
						// The word is encoded with Uri.encode before it is appended to the
						// redirect path.
						try {
							String searchUrl = "gifticon://web?redirectUrl=/search/main.do?keyword="
									+ Uri.encode(fullView.getCurrentSearchWord());
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(searchUrl));
							context.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}

						fullView.recordItemClick(item);
						AppEventTracker
								.logEvent(getContext(),
										String
												.format("Search Widget Result %s Icon Click Number",
														ItemType.ETC_GIFTICON));
					} else if (item.type == ItemType.ETC_EBAY
							|| item.type == ItemType.ETC_YAHOO
							|| item.type == ItemType.ETC_BING
							|| item.type == ItemType.ETC_AMAZON
							|| item.type == ItemType.ETC_WIKIPEDIA
							|| item.type == ItemType.ETC_ELEVENIA
							|| item.type == ItemType.ETC_LAZADA
							|| item.type == ItemType.ETC_BAIDU
							|| item.type == ItemType.ETC_HAOSOU
							|| item.type == ItemType.ETC_360
							|| item.type == ItemType.ETC_BAIDU_APPSTORE
							|| item.type == ItemType.ETC_YINGYONGBAO
							|| item.type == ItemType.ETC_BAIDU_MAP
							|| item.type == ItemType.ETC_1688
							|| item.type == ItemType.ETC_TAOBAO
							|| item.type == ItemType.ETC_YOUKU) {
						// These types share one path. The logged event is formatted from
						// item.type, so each type still gets its own event name.
						String searchWord = fullView.getCurrentSearchWord();
						fullView.openWebResult(item, searchWord);
						fullView.recordItemClick(item);
						AppEventTracker.logEvent(
								getContext(),
								String.format(
										"Search Widget Result %s Icon Click Number",
										item.type));
					}

				}

				// Reached for every click except a more row, whether or not a branch matched and
				// whether or not its intent started.
				fullView.addCurrentWordToHistory();

				AppEventTracker.logEvent(getContext(),
						"Search Widget Result Icon Click Number");
			}
		});

		// Only contact rows with a number in item.data react. A stored preference decides between
		// calling at once and asking first through ContactLongClickDialog, whose OK button can set
		// that preference. ACTION_CALL places the call without a dialer step, so it needs the
		// platform's call permission.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (item != null) {
					if (item.type == ItemType.CONTACT) {
						if (item.data != null) {
							boolean alwaysCall = com.cysanix.launcher.preferences.Gestures.Settings2
									.getSettingPreferences(getContext()).getBoolean(
											"searchwidget.contact.longclick.never.ask",
											false);
							if (alwaysCall) {
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + item.data));
								context.startActivity(intent);
							} else {
								Launcher launcher = (Launcher) getContext();
								DialogFragment contactLongClickDialog = ContactLongClickDialog
										.newInstance(item.data);
								contactLongClickDialog.show(
										launcher.getFragmentManager(),
										"SearchWidgetAdapter_ContactLongClickDialog");
							}
							v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
									HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);

						}
						AppEventTracker
								.logEvent(getContext(),
										"Search Widget Result Contact Icon Long Click Number");

					}
				}

				// The long press is consumed only when it placed a call or showed the dialog, so
				// the view's own click handling does not also run when the finger lifts.
				return item != null && item.type == ItemType.CONTACT && item.data != null;
			}
		});

		// A recycled cell's ImageView may still carry, as its tag, the task started for its
		// previous item. Cancelling that task makes AsyncTask call onCancelled instead of
		// onPostExecute, so the old bitmap is not drawn over the new item. Finished tasks clear
		// the tag, so only pending ones are found here.
		if (icon != null && icon.getTag() != null) {
			((AsyncTask<?, ?, ?>) icon.getTag()).cancel(false);
		}

		// App icons are clipped to img_icon_mask. The icon is drawn at the origin of a mask-sized
		// bitmap, then the mask is drawn with DST_IN, which keeps icon pixels only where the mask
		// is opaque. The mask is decoded from resources on every bind. When item.icon is missing,
		// AppIconTask fills it and stores it back, so the next bind of that item takes this
		// synchronous path.
		if (item.type == ItemType.APP) {
			Bitmap bitmap = item.icon;
			if (bitmap != null) {
				Bitmap mask = BitmapFactory.decodeResource(getContext()
						.getResources(), R.drawable.img_icon_mask);
				Bitmap rounder = Bitmap.createBitmap(mask.getWidth(),
						mask.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(rounder);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(bitmap, 0f, 0f, null);
				canvas.drawBitmap(mask, 0f, 0f, paint);
				paint.setXfermode(null);
				icon.setImageBitmap(rounder);
            } else {
            	AppIconTask appIconTask = new AppIconTask(icon,item);
            	// executeOnExecutor returns the task itself, so loadTasks holds the same object
            	// that onPostExecute later removes. SERIAL_EXECUTOR runs the loads one at a time
            	// in submission order.
            	loadTasks.add(appIconTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR));
			}
		} else if (item.type == ItemType.AUDIO || item.type == ItemType.VIDEO
				|| item.type == ItemType.CONTACT || item.type == ItemType.IMAGE
				|| item.type == ItemType.ETC_INTERNET_DAUM
				|| item.type == ItemType.ETC_INTERNET_GOOGLE
				|| item.type == ItemType.ETC_INTERNET_NATE
				|| item.type == ItemType.ETC_INTERNET_NAVER
				|| item.type == ItemType.MESSAGE
				|| item.type == ItemType.ETC_PLAYSTORE
				|| item.type == ItemType.ETC_TMAP_SKT
				|| item.type == ItemType.ETC_TMAP_ETC
				|| item.type == ItemType.ETC_TSTORE
				|| item.type == ItemType.ETC_MELON
				|| item.type == ItemType.ETC_HOPPIN
				|| item.type == ItemType.ETC_11ST
				|| item.type == ItemType.ETC_COUPANG
				|| item.type == ItemType.ETC_WEMAKE
				|| item.type == ItemType.ETC_TMON
				|| item.type == ItemType.ETC_GMARKET
				|| item.type == ItemType.ETC_DAUMMAP
				|| item.type == ItemType.ETC_YOUTUBE
				|| item.type == ItemType.ETC_NAVERMAP
				|| item.type == ItemType.BOOKMARK
				|| item.type == ItemType.ETC_SYRUP
				|| item.type == ItemType.ETC_T114
				|| item.type == ItemType.ETC_MNET
				|| item.type == ItemType.ETC_BUGS
				|| item.type == ItemType.ETC_TVING
				|| item.type == ItemType.ETC_AFREECA
				|| item.type == ItemType.ETC_SYRUPTABLE
				|| item.type == ItemType.ETC_OKCASHBAG
				|| item.type == ItemType.ETC_GIFTICON
				|| item.type == ItemType.ETC_AMAZON
				|| item.type == ItemType.ETC_YAHOO
				|| item.type == ItemType.ETC_BING
				|| item.type == ItemType.ETC_EBAY
				|| item.type == ItemType.ETC_WIKIPEDIA
				|| item.type == ItemType.ETC_ELEVENIA
				|| item.type == ItemType.ETC_LAZADA
				|| item.type == ItemType.ETC_BAIDU
				|| item.type == ItemType.ETC_HAOSOU
				|| item.type == ItemType.ETC_360
				|| item.type == ItemType.ETC_BAIDU_APPSTORE
				|| item.type == ItemType.ETC_YINGYONGBAO
				|| item.type == ItemType.ETC_BAIDU_MAP
				|| item.type == ItemType.ETC_1688
				|| item.type == ItemType.ETC_TAOBAO
				|| item.type == ItemType.ETC_YOUKU) {
			// These types first ask fullView for a bitmap it already holds. Otherwise the image is
			// blanked so the previous item's icon does not linger, and IconLoadTask shows the
			// type's default image while it loads the real one.
			Bitmap bitmap = fullView.getItemIconBitmap(item);
			if (bitmap != null) {
				icon.setImageBitmap(bitmap);
			} else {
				icon.setImageBitmap(null);
				IconLoadTask task = new IconLoadTask(icon, item);
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				
				loadTasks.add(task);
			}
		} else if (item.type == ItemType.CONTACT_MORE
				|| item.type == ItemType.APP_MORE
				|| item.type == ItemType.IMAGE_MORE
				|| item.type == ItemType.PLAYER_MORE) {
			// More rows use a fixed drawable. Types in none of these lists, such as ETC or
			// MESSAGE_CONTACT, leave the ImageView as it was.
			icon.setImageResource(R.drawable.more);
		}

		// The message badge view is kept in messageCountView and tagged with this item, so
		// updateMessageCount and refreshMessages can check that it still shows a message row.
		// Every other type sets the badge tag to null, so once the view is recycled for another
		// row those methods stop touching it. Both counts come from lists that publishResults
		// rebuilds.
		if (item.type == ItemType.MESSAGE) {
			badge.setText(Integer.toString(messages.size()));
			messageCountView = badge; 
			messageCountView.setTag(item);
		} else if (item.type == ItemType.BOOKMARK) {
			badge.setText(Integer.toString(bookmarks.size()));
			badge.setTag(null);
		} else {
			badge.setText(null);
			badge.setTag(null);
		}

		// Local content, message and bookmark rows show item.title in label. All other types show
		// it in internetText, and the unused view is hidden.
		if (item.type == ItemType.CONTACT || item.type == ItemType.APP
				|| item.type == ItemType.IMAGE || item.type == ItemType.VIDEO
				|| item.type == ItemType.AUDIO
				|| item.type == ItemType.BOOKMARK
				|| item.type == ItemType.MESSAGE) {
			internetText.setVisibility(View.GONE);
			label.setVisibility(View.VISIBLE);
			label.setText(item.title);
			label.setEnabled(true);
		} else {
			internetText.setVisibility(View.VISIBLE);
			label.setVisibility(View.GONE);
			internetText.setText(item.title);
			internetText.setEnabled(true);
		}

		// The checkbox in the shared cell layout is hidden on every bind.
		checkBox.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Child views of a grid cell, stored as the cell's tag so a recycled cell skips findViewById.
	 */
	private class ItemHolder {
		ImageView icon;
		TextView label;
		TextView internetText;
		CheckBox checkBox;
		TextView badge;
	}

	private class HeaderHolder {
		View line;
		LinearLayout recentTextView;
		LinearLayout settingTextView;
	}

	/**
	 * True if query appears as it is, matches through HangulMatcher, or appears when both strings
	 * are lower-cased or upper-cased in the default locale. Both arguments must be non-null.
	 */
	private boolean matches(String s, String query) {
		return s.contains(query) || HangulMatcher.matchString(s, query)
				|| s.toLowerCase(Locale.getDefault()).contains(
						query.toLowerCase(Locale.getDefault()))
				|| s.toUpperCase(Locale.getDefault()).contains(
						query.toUpperCase(Locale.getDefault()));
	}
	
	/**
	 * Null fields count as empty strings. A message matches on its body, address or contactName.
	 * Example: the query "kim" matches a message whose contactName is "Kim Lee" through the
	 * lower-case test, even if the body does not contain it.
	 */
	private boolean matchesMessage(SearchWidgetFullView.MessageItem message, String query) {
		String title = message.title != null ? message.title : "";
		String body = message.body != null  ? message.body : "";
		String contactName = message.contactName != null ? message.contactName : "";
		String address = message.address != null ? message.address : "";
		
		return matches(body, query) || matches(address, query) || matches(contactName, query);
	}
	
	/**
	 * Iterates a shallow clone of fullView's list, so changes to that list during the loop cannot
	 * break the iteration. The message objects themselves are shared.
	 */
	private boolean hasMessageMatch(String query) {
		@SuppressWarnings("unchecked")
		ArrayList<SearchWidgetFullView.MessageItem> messages = 
				(ArrayList<SearchWidgetFullView.MessageItem>) fullView.getMessages().clone();
		for(SearchWidgetFullView.MessageItem message : messages) {
			if(matchesMessage(message, query)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the same snapshot approach as hasMessageMatch. A bookmark matches on its url or title,
	 * with nulls treated as empty.
	 */
	private boolean hasBookmarkMatch(String query) {
		@SuppressWarnings("unchecked")
		ArrayList<SearchWidgetFullView.BookmarkItem> bookmarks = 
				(ArrayList<SearchWidgetFullView.BookmarkItem>) fullView.getBookmarks().clone();
		for(SearchWidgetFullView.BookmarkItem bookmark : bookmarks) {
			String title = bookmark.title != null ? bookmark.title : "";
			String url = bookmark.url != null ? bookmark.url : "";
			if(matches(url, query) || matches(title, query)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matching runs on a snapshot outside the lock. Only the swap of the messages contents happens
	 * inside LOCK, the same lock MessageAdapter.getView holds while it reads entries. Null entries
	 * are skipped. Afterwards messages holds exactly the matches, and the method returns true when
	 * there is at least one.
	 */
	public boolean filterMessages(String constraint) {
		ArrayList<SearchWidgetFullView.MessageItem> filteredMessages = new ArrayList<SearchWidgetFullView.MessageItem>();
		@SuppressWarnings("unchecked")
		ArrayList<SearchWidgetFullView.MessageItem> allMessages = 
				(ArrayList<SearchWidgetFullView.MessageItem>) 
					fullView.getMessages().clone();
		for (SearchWidgetFullView.MessageItem message : allMessages) {
			if(message == null) {
				continue;
			}
			
			if(matchesMessage(message, constraint)) {
				filteredMessages.add(message);
			}
		}
		synchronized (LOCK) {
			messages.clear();
			boolean hasMatch = false;
			if (filteredMessages.size() > 0) {
				messages.addAll(filteredMessages);
				hasMatch = true;
			}
			return hasMatch;	
		}
	};
	
	/**
	 * Re-runs filterMessages only while a message row's badge is still bound, which it detects
	 * through the tag set in getItemView. The badge text is not changed here; updateMessageCount
	 * does that.
	 */
	public void refreshMessages(String constraint) {
		if (messageCountView != null && messageCountView.getTag() instanceof Item 
				&& ((Item)messageCountView.getTag()).type == Item.ItemType.MESSAGE) {
			filterMessages(constraint);	
		}
	}
	
	public void updateMessageCount() {
		if (messageCountView != null && messageCountView.getTag() instanceof Item 
				&& ((Item)messageCountView.getTag()).type == Item.ItemType.MESSAGE) {
			messageCountView.setText(Integer.toString(messages.size()));
		}
	}
	
	/**
	 * Clears and refills bookmarks in place without LOCK. It is called from publishResults, which
	 * Filter runs on the UI thread.
	 */
	private boolean filterBookmarks(String constraint) {
		bookmarks.clear();
		@SuppressWarnings("unchecked")
		ArrayList<SearchWidgetFullView.BookmarkItem> bookmarkList = 
				(ArrayList<SearchWidgetFullView.BookmarkItem>) fullView.getBookmarks().clone();
		for (SearchWidgetFullView.BookmarkItem bookmark : bookmarkList) {
			String title = bookmark.title != null ? bookmark.title : "";
 			String url = bookmark.url != null ? bookmark.url : "";
			if(!matches(url, constraint) && !matches(title, constraint)) {
				continue;
			}
			bookmarks.add(bookmark);
		}
		return bookmarks.size() > 0;
	};

	@Override
	public Filter getFilter() {
		// Created once and cached. Filter runs performFiltering on a worker thread and
		// publishResults on the UI thread. performFiltering writes the section and overflow fields
		// that onMoreClicked later reads on the UI thread.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();

					// An empty query yields no rows at all, not even the settings row. In that
					// case the section fields keep their previous lists.
					if (constraint == null || constraint.length() == 0) {
						ArrayList<Item> emptyItems = new ArrayList<SearchWidgetAdapter.Item>();
						results.values = emptyItems;
						results.count = 0;
						return results;
					}

					// The section lists are fresh on each pass. The overflow lists and more
					// indexes are replaced only when a section overflows again.
					contacts = new LinkedList<SearchWidgetAdapter.Item>();
					apps = new LinkedList<SearchWidgetAdapter.Item>();
					images = new LinkedList<SearchWidgetAdapter.Item>();
					players = new LinkedList<SearchWidgetAdapter.Item>();
					messageBookmarks = new LinkedList<SearchWidgetAdapter.Item>();
					etcItems = new LinkedList<SearchWidgetAdapter.Item>();

					@SuppressWarnings("unchecked")
					ArrayList<Item> itemList = (ArrayList<Item>) fullView.getItems().clone();

					// Categories are written into the shared Item objects of fullView's list,
					// because clone copies only the list. A type that no branch matches keeps the
					// category it had, or null, which getHeaderId turns into -1.
					for (Item item : itemList) {
						if (Item.ItemType.CONTACT == item.type) {
							item.category = Category.CONTACT;
						} else if (ItemType.APP == item.type) {
							item.category = Category.APP;
						} else if (Item.ItemType.IMAGE == item.type) {
							item.category = Category.IMAGE;
						} else if (Item.ItemType.AUDIO == item.type
								|| Item.ItemType.VIDEO == item.type) {
							item.category = Category.PLAYER;
						} else if (Item.ItemType.MESSAGE == item.type
								|| Item.ItemType.BOOKMARK == item.type
								|| Item.ItemType.MESSAGE_CONTACT == item.type
								|| Item.ItemType.BOOKMARK_FAVICON == item.type) {
							item.category = Category.MESSAGE_BOOKMARK;
						} else if (SearchUtils.isETCType(item.type)) {
							item.category = Category.ETC;
						}
					}

					String itemName;
					String phoneNumber;
					// Two forms of the query are built. filterString drops surrounding whitespace
					// and all spaces and is used for name matching. filterString2 drops only
					// dashes and is used for phone matching. Example: "010-12 34" gives
					// filterString "010-1234" and filterString2 "01012 34". Both casts require the
					// constraint to be a String.
					String filterString = null;
					if (constraint != null) {
						filterString = ((String) constraint).trim()
								.replace(" ", "");
					}
					String filterString2 = null;
					if (constraint != null) {
						filterString2 = ((String) constraint).replace("-", "");
					}

					// Message and bookmark rows are all-or-nothing. Each row stays when any
					// message or bookmark matches, which is computed once here rather than for
					// every item.
					boolean isAvailableMessage = hasMessageMatch(filterString);
					boolean isAvailableBookmark = hasBookmarkMatch(filterString);
					
					for (Item item : itemList) {
						if (item == null)
							continue;
						
						// Item names lose all their spaces too, so "My App" becomes "MyApp" and
						// matches the query "myapp" through the lower-case test. A null title is
						// matched as the no-name string resource.
						if (item.title != null) {
							itemName = item.title.toString().trim()
									.replace(" ", "");
						} else {
							itemName = getContext().getResources().getString(
									R.string.homewidget_search_noname);
						}

						// Dashes are removed from item.data. A contact whose data is 010-1234-5678
						// becomes 01012345678 and so matches the query 12-34 through filterString2
						// "1234", even when its name does not match.
						if (item.data != null) {
							phoneNumber = item.data.replace("-", "");
						} else {
							phoneNumber = null;
						}
						
						boolean isAvailable = false;
						// Same four-way test as matches(): exact, HangulMatcher, and lower-case or
						// upper-case containment in the default locale.
						if(itemName.contains(filterString) ||HangulMatcher.matchString(itemName, filterString)||
								itemName.toLowerCase(Locale.getDefault()).contains(filterString.toLowerCase(Locale.getDefault()))
								||itemName.toUpperCase(Locale.getDefault()).contains(filterString.toUpperCase(Locale.getDefault()))){
							isAvailable = true;
						}
						
						switch (item.type) {
						case CONTACT:
							if (isAvailable) {
								contacts.add(item);
							} else if (phoneNumber != null
									&& phoneNumber.contains(filterString2)) {
								contacts.add(item);
							}
							break;
						case APP:
							if (isAvailable) {
								apps.add(item);
							}
							break;
						case IMAGE:
							if (isAvailable) {
								images.add(item);
							}
							break;
						case AUDIO:
						case VIDEO:
							if (isAvailable) {
								players.add(item);
							}
							break;
						// MESSAGE and BOOKMARK rows use the list-wide flags computed above.
						// MESSAGE_CONTACT and BOOKMARK_FAVICON rows are filtered by their own
						// names, like the other items.
						case MESSAGE:
							if (isAvailableMessage) {
								messageBookmarks.add(item);
							}
							break;
						case BOOKMARK:
							if (isAvailableBookmark) {
								messageBookmarks.add(item);
							}
							break;
						case MESSAGE_CONTACT:
							if (isAvailable) {
								messageBookmarks.add(item);
							}
							break;
						case BOOKMARK_FAVICON:
							if (isAvailable) {
								messageBookmarks.add(item);
							}
							break;
						// Other types are included for every non-empty query, as long as
						// SearchUtils.isETCType accepts them. The query does not narrow them.
						default:
							if(SearchUtils.isETCType(item.type)){
								etcItems.add(item);
							}
							break;
						}
					}

					// Marks the first row of each non-empty section for getHeaderView. These flags
					// are only ever set to true here, and they live on the shared Item objects.
					if (contacts.size() > 0) {
						contacts.get(0).firstContact = true;
					}

					if (apps.size() > 0) {
						apps.get(0).firstApp = true;
					}

					if (images.size() > 0) {
						images.get(0).firstImage = true;
					}

					if (players.size() > 0) {
						players.get(0).firstPlayer = true;
					}

					if (messageBookmarks.size() > 0) {
						messageBookmarks.get(0).firstMessage = true;
					}

					if (etcItems.size() > 0) {
						etcItems.get(0).firstEtc = true;
					}

					// Row order is contacts, apps, images and players, each capped by its
					// add*Section method. Then come all message/bookmark rows, all other rows, and
					// finally one settings row. A non-empty query therefore always publishes at
					// least one row.
					ArrayList<Item> items = new ArrayList<SearchWidgetAdapter.Item>();

					addContactSection(items);
					addAppSection(items);
					addImageSection(items);
					addPlayerSection(items);

					items.addAll(messageBookmarks);
					items.addAll(etcItems);

					// The settings row is created fresh on each pass with Category.SETTING, which
					// gives it header id 6 and the settings header.
					Item settingItem = new Item(
							SearchWidgetAdapter.Item.ItemType.SEARCH_SETTING);
					settingItem.category = Category.SETTING;
					items.add(settingItem);

					results.values = items;
					results.count = items.size();

					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// Replaces the adapter's contents and keeps the published list in items, which
					// onMoreClicked later edits in place. ArrayAdapter's clear and addAll notify
					// observers by default, so the explicit notify at the end is an extra refresh.
					// Results of any other shape leave the adapter empty.
					SearchWidgetAdapter.this.clear();
					
					if (results != null && results.values != null && results.values instanceof ArrayList) {
						items = new ArrayList<SearchWidgetAdapter.Item>();
						items = (ArrayList<Item>) results.values;
						addAll(items);	
					}						
					
					// The bookmark and message lists are rebuilt from the same trimmed, space-free
					// query. The MESSAGE and BOOKMARK badges read these lists' sizes when their
					// rows are bound.
					String filterString = null;
					if (constraint != null) {
						filterString = ((String) constraint).trim()
								.replace(" ", "");
					}
					
					filterBookmarks(filterString);
					filterMessages(filterString);
					if (getCount() > 0) {
						notifyDataSetChanged();
					}
				}
			};
		}
		return filter;
	}

	/**
	 * When the section exceeds its limit, the first limit-1 contacts are shown and the rest go to
	 * contactsOverflow. A CONTACT_MORE row carrying that overflow takes the last slot, and its
	 * position in the output list is saved in contactMoreIndex. Example: 10 contacts with a limit
	 * of 8 give 7 rows, a more row at index 7 and an overflow of 3.
	 */
	private void addContactSection(ArrayList<Item> contactItems) {
		if(contacts.size()>SectionLimit.CONTACT.getLimit()){
			contactItems.addAll(contacts.subList(0, SectionLimit.CONTACT.getLimit()-1));
			contactsOverflow = new LinkedList<SearchWidgetAdapter.Item>();
			contactsOverflow.addAll(contacts.subList(SectionLimit.CONTACT.getLimit()-1, contacts.size()));
			Item contactMoreItem = new Item(ItemType.CONTACT_MORE);
			contactMoreItem.isMore = true;
			contactMoreItem.title = context.getText(R.string.searchwidget_see_more);
			contactMoreItem.category = Category.CONTACT;
			contactMoreItem.overflow = contactsOverflow;
			contactItems.add(contactMoreItem);
			int contactMoreIndex = contactItems.size()-1;
			this.contactMoreIndex = contactMoreIndex;
		}else{
			contactItems.addAll(contacts);
		}
	}
	
	/**
	 * Uses the same scheme for apps. Because it appends after the contact section, appMoreIndex
	 * counts those rows too. Example: with 10 contacts and 12 apps, the contact section fills
	 * indexes 0 to 7, the app more row lands at index 15 and it holds 5 overflow apps.
	 */
	private void addAppSection(ArrayList<Item> appItems) {
		if(apps.size()>SectionLimit.APP.getLimit()){
			appItems.addAll(apps.subList(0, SectionLimit.APP.getLimit()-1));
			appsOverflow = new LinkedList<SearchWidgetAdapter.Item>();
			appsOverflow.addAll(apps.subList(SectionLimit.APP.getLimit()-1, apps.size()));
			Item appMoreItem = new Item(ItemType.APP_MORE);
			appMoreItem.isMore = true;
			appMoreItem.title = context.getText(R.string.searchwidget_see_more);
			appMoreItem.category = Category.APP;
			appMoreItem.overflow = appsOverflow;
			appItems.add(appMoreItem);
			this.appMoreIndex = appItems.size()-1;
		}else{
			appItems.addAll(apps);
		}
	}
	
	/**
	 * Uses the same scheme for images, counting every row already in the list when it sets
	 * imageMoreIndex.
	 */
	private void addImageSection(ArrayList<Item> imageItems) {
		if(images.size()>SectionLimit.IMAGE.getLimit()) {
			imageItems.addAll(images.subList(0, SectionLimit.IMAGE.getLimit()-1));
			imagesOverflow = new LinkedList<SearchWidgetAdapter.Item>();
			imagesOverflow.addAll(images.subList(SectionLimit.IMAGE.getLimit()-1,images.size()));
			Item imageMoreItem = new Item(ItemType.IMAGE_MORE);
			imageMoreItem.isMore = true;
			imageMoreItem.title = context.getText(R.string.searchwidget_see_more);
			imageMoreItem.category = Category.IMAGE;
			imageMoreItem.overflow = imagesOverflow;
			imageItems.add(imageMoreItem);
			imageMoreIndex = imageItems.size()-1;
		}else {
			imageItems.addAll(images);
		}
	}
	
	/**
	 * Uses the same scheme for audio and video rows, setting playerMoreIndex from the full list
	 * length.
	 */
	private void addPlayerSection(ArrayList<Item> playerItems) {
		if(players.size()>SectionLimit.PLAYER.getLimit()) {
			playerItems.addAll(players.subList(0, SectionLimit.PLAYER.getLimit()-1));
			playersOverflow = new LinkedList<SearchWidgetAdapter.Item>();
			playersOverflow.addAll(players.subList(SectionLimit.PLAYER.getLimit()-1, players.size()));
			Item playerMoreItem = new Item(ItemType.PLAYER_MORE);
			playerMoreItem.isMore = true;
			playerMoreItem.title = context.getText(R.string.searchwidget_see_more);
			playerMoreItem.category = Category.PLAYER;
			playerMoreItem.overflow = playersOverflow;
			playerItems.add(playerMoreItem);
			playerMoreIndex = playerItems.size()-1;
		}else {
			playerItems.addAll(players);
		}
	}
	

	private void onMoreClicked(Item item) {
		// The row's position is looked up in the published list and its own overflow rows are
		// used, so a filtering pass running meanwhile does not affect them.
		int moreIndex = items.indexOf(item);
		// A row that is not found in items, or that has no overflow, is ignored.
		if (moreIndex < 0 || item.overflow == null) {
			return;
		}
		// Replacing one more row with n overflow rows moves every later row by n-1. Each stored
		// more index that lies beyond this one is shifted by that amount. Example: expanding a
		// contact more row at 7 with 3 overflow contacts moves an app more row from 15 to 17.
		if(item.type==ItemType.CONTACT_MORE) {
			items.remove(moreIndex);
			items.addAll(moreIndex, item.overflow);
			if(contactMoreIndex < appMoreIndex) {
				appMoreIndex+=contactsOverflow.size()-1;
			}
			if(contactMoreIndex<imageMoreIndex) {
				imageMoreIndex+=contactsOverflow.size()-1;
			}
			if(contactMoreIndex<playerMoreIndex) {
				playerMoreIndex+=contactsOverflow.size()-1;
			}
		}else if(item.type==ItemType.APP_MORE) {
			items.remove(moreIndex);
			items.addAll(moreIndex, item.overflow);
			if(appMoreIndex < contactMoreIndex) {
				contactMoreIndex+=appsOverflow.size()-1;
			}
			if(appMoreIndex<imageMoreIndex) {
				imageMoreIndex+=appsOverflow.size()-1;
			}
			if(appMoreIndex<playerMoreIndex) {
				playerMoreIndex+=appsOverflow.size()-1;
			}
		}else if(item.type==ItemType.IMAGE_MORE) {
			items.remove(moreIndex);
			items.addAll(moreIndex, item.overflow);
			if(imageMoreIndex < contactMoreIndex) {
				contactMoreIndex+=imagesOverflow.size()-1;
			}
			if(imageMoreIndex<appMoreIndex) {
				appMoreIndex+=imagesOverflow.size()-1;
			}
			if(imageMoreIndex<playerMoreIndex) {
				playerMoreIndex+=imagesOverflow.size()-1;
			}
		}else if(item.type==ItemType.PLAYER_MORE) {
			items.remove(moreIndex);
			items.addAll(moreIndex, item.overflow);
			if(playerMoreIndex < contactMoreIndex) {
				contactMoreIndex+=playersOverflow.size()-1;
			}
			if(playerMoreIndex<appMoreIndex) {
				appMoreIndex+=playersOverflow.size()-1;
			}
			if(playerMoreIndex<imageMoreIndex) {
				imageMoreIndex+=playersOverflow.size()-1;
			}
		}
		// The adapter is rebuilt from the edited items list so the grid shows the expanded
		// section.
		this.clear();
		this.addAll(items);
		this.notifyDataSetChanged();
	
	}
	
	private ArrayList<Item> items;
	/**
	 * One grid row. The public fields carry the data of the entry. The package-private fields are
	 * layout state written by the filter pass and the add*Section methods.
	 */
	public static class Item {
		public ItemType type;
		public CharSequence title;
		public CharSequence subtitle;
		public Bitmap icon;
		public Uri iconUri = null;
		public Uri actionUri = null;
		public String data = null;
		public Intent intent = null;
		public long id = -1;
		public long lastUsedTime = -1;
		public long timesUsed;
		public int usageCount = -1;
		public int usageCount1 = -1;
		public int usageCount2 = -1;
		public int usageCount3 = -1;
		public int usageCount4 = -1;
		public int usageCount5 = -1;
		/**
		 * Set by performFiltering, or directly on more rows and the settings row. getHeaderId
		 * reads it.
		 */
		Category category;
		boolean firstContact = false;
		boolean firstApp = false;
		boolean firstImage = false;
		boolean firstPlayer = false;
		boolean firstMessage = false;
		boolean firstEtc = false;
		/**
		 * True only on the more rows built by the add*Section methods, which getItemView routes to
		 * onMoreClicked.
		 */
		boolean isMore = false;
		/**
		 * Rows that replace this "more" row when it is clicked.
		 */
		LinkedList<Item> overflow;
		
		public enum Category { 
			CONTACT,
					APP,
					IMAGE,
					PLAYER,
					MESSAGE_BOOKMARK,
					ETC,
					SETTING
		}

		/**
		 * getValue() is sent as the "Type" parameter of click analytics.
		 */
		public enum ItemType {
			CONTACT_MORE("ContactMore"),
			APP_MORE("AppMore"),
			IMAGE_MORE("ImageMore"),
			PLAYER_MORE("PlayerMore"),
			AUDIO("Audio"),
			VIDEO("Video"),
			CONTACT("Contact"),
			APP("App"),
			IMAGE("Image"),
			ETC_INTERNET_DAUM("Daum"),
			ETC_INTERNET_GOOGLE("Google"),
			ETC_INTERNET_NATE("Nate"),
			ETC_INTERNET_NAVER("Naver"),
			MESSAGE("Message"),
			ETC_TSTORE("Tstore"),
			ETC_PLAYSTORE("PlayStore"),
			/**
			 * This constant and the next one share the same value, so anything keyed on getValue
			 * cannot tell them apart. The click events logged in getItemView for these two use
			 * fixed text.
			 */
			ETC_TMAP_SKT("Tmap"),
			ETC_TMAP_ETC("Tmap"),
			BOOKMARK("Bookmark"),
			ETC_MELON("Melon"),
			ETC_HOPPIN("Hoppin"),
			ETC_11ST("11st"),
			MESSAGE_CONTACT("MessageContact"),
			ETC_COUPANG("Coupang"),
			ETC_WEMAKE("Wemake"),
			ETC_TMON("Tmon"),
			ETC_GMARKET("Gmarket"),
			ETC_YOUTUBE("Youtube"),
			ETC_NAVERMAP("NaverMap"),
			ETC_DAUMMAP("DaumMap"),
			BOOKMARK_FAVICON("BookmarkFavicon"),
			SEARCH_SETTING("SearchSetting"),
			ETC_SYRUP("Syrup"),
			ETC_T114("T114"),
			ETC_MNET("Mnet"),
			ETC_BUGS("Bungs"),
			ETC_TVING("Tving"),
			ETC_AFREECA("Afreeca"),
			ETC_SYRUPTABLE("SyrupTable"),
			ETC_OKCASHBAG("OkCashbag"),
			ETC_GIFTICON("Gifticon"),
			ETC_YAHOO("Yahoo"),
			ETC_AMAZON("Amazon"),
			ETC_BING("Bing"),
			ETC_EBAY("Ebay"),
			ETC_WIKIPEDIA("Wikipedia"),
			ETC_LAZADA("Lazada"),
			ETC_ELEVENIA("Elevenia"),
			ETC_BAIDU("Baidu"),
			ETC_HAOSOU("Haosou"),
			ETC_360("360"),
			ETC_BAIDU_APPSTORE("BaiduAppstore"),
			ETC_YINGYONGBAO("Yingyongbao"),
			ETC_BAIDU_MAP("BaiduMap"),
			ETC_1688("1688"),
			ETC_TAOBAO("Taobao"),
			ETC_YOUKU("Youku"),
			ETC("Etc"),
			ETC_INSTAGRAM("Instagram"),
			ETC_TOKOPEDIA("Tokopedia");

			private String value;

			ItemType(String value) {
				this.value = value;
			}

			public String getValue() {
				return this.value;
			}
		}

		/**
		 * The layout fields start at their defaults: no category, no first-of-section flags, and
		 * not a more row.
		 */
		public Item(ItemType type) {
			this.type = type;
		}

		/**
		 * Copies the data fields only. category, the first-of-section flags, isMore and overflow
		 * start fresh, so a copy has header id -1 until a filter pass classifies it. The Bitmap,
		 * Uri and Intent fields are shared references to the same objects.
		 */
		public Item(Item item) {
			this.type = item.type;
			this.title = item.title;
			this.subtitle = item.subtitle;
			this.icon = item.icon;
			this.iconUri = item.iconUri;
			this.actionUri = item.actionUri;
			this.data = item.data;
			this.intent = item.intent;
			this.id = item.id;
			this.lastUsedTime = item.lastUsedTime;
			this.timesUsed = item.timesUsed;
			this.usageCount = item.usageCount;
			this.usageCount1 = item.usageCount1;
			this.usageCount2 = item.usageCount2;
			this.usageCount3 = item.usageCount3;
			this.usageCount4 = item.usageCount4;
			this.usageCount5 = item.usageCount5;
		}

		/**
		 * Gives the constant name and the title, for example "(APP) Camera" for an APP item titled
		 * Camera.
		 */
		@Override
		public String toString() {
			return "(" + type + ") " + title;
		}
	}

	/**
	 * Reads one contact's phone data rows and keeps at most one number per kind. It keeps the
	 * first non-empty home number, the first non-empty mobile number, and one "work" entry from
	 * whichever TYPE_WORK or TYPE_WORK_MOBILE row comes first. Each map holds a single key (home,
	 * mobile or work), the list follows cursor order, and other phone types are ignored. A null
	 * cursor or no rows gives an empty list, which the click handler treats as no phone.
	 */
	private ArrayList<HashMap<String, String>> queryPhones(String contactId) {

		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		ContentResolver cr = context.getContentResolver();

		Cursor phones = cr.query(ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.CONTACT_ID + " = ? AND "
						+ ContactsContract.Data.MIMETYPE + " = ?", new String[] {
						contactId,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
				null);

		if (null != phones) {
			try {
				if (phones.moveToFirst()) {
					// For phone rows, DATA1 holds the number and DATA2 the phone type, as defined
					// by ContactsContract.CommonDataKinds.Phone.
					final int contactNumberIdx = phones
							.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
					final int contactTypeIdx = phones
							.getColumnIndexOrThrow(ContactsContract.Data.DATA2);
					String homeNumber = "";
					String officeNumber = "";
					String mobileNumber = "";
					do {
						String phoneValue = phones.getString(contactNumberIdx);
						int type = phones.getInt(contactTypeIdx);
						switch (type) {
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							if ("".equals(homeNumber)) {
								if (phoneValue != null
										&& phoneValue.length() > 0) {
									HashMap<String, String> phoneMap = new HashMap<String, String>();
									phoneMap.put("home", phoneValue);
									data.add(phoneMap);
									homeNumber = phoneValue;
								}
							}
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							if ("".equals(mobileNumber)) {
								if (phoneValue != null
										&& phoneValue.length() > 0) {
									HashMap<String, String> phoneMap = new HashMap<String, String>();
									phoneMap.put("mobile", phoneValue);
									data.add(phoneMap);
									mobileNumber = phoneValue;
								}
							}
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							if ("".equals(officeNumber)) {
								if (phoneValue != null
										&& phoneValue.length() > 0) {
									HashMap<String, String> phoneMap = new HashMap<String, String>();
									phoneMap.put("work", phoneValue);
									data.add(phoneMap);
									officeNumber = phoneValue;
								}
							}
							break;
						// Shares officeNumber with TYPE_WORK, so a contact with both kinds keeps
						// only the row the cursor returns first.
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
							if ("".equals(officeNumber)) {
								if (phoneValue != null
										&& phoneValue.length() > 0) {
									HashMap<String, String> phoneMap = new HashMap<String, String>();
									phoneMap.put("work", phoneValue);
									data.add(phoneMap);
									officeNumber = phoneValue;
								}
							}
							break;
						default:
							break;
						}
					} while (phones.moveToNext());
				}
			} finally {
				// The cursor is closed even when a column lookup throws.
				if (null != phones) {
					phones.close();
				}
			}
		}

		return data;

	}

	/**
	 * Asks before calling a contact number. The number travels in the fragment arguments, which
	 * DialogFragment restores when the fragment is recreated, so onCreateDialog can still read it
	 * then.
	 */
	public static class ContactLongClickDialog extends DialogFragment {

		public static ContactLongClickDialog newInstance(String number) {
			ContactLongClickDialog frag = new ContactLongClickDialog();
			Bundle args = new Bundle();
			args.putString("phonenumber", number);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String currentPhoneNumber = getArguments().getString(
					"phonenumber");
			final Activity activity = getActivity();
			final Dialog dialog = new Dialog(activity);
			final View dialogView = View.inflate(activity,
					R.layout.dialog_default, null);
			dialog.setContentView(dialogView);

			// Title
			View titleContainer = dialogView.findViewById(R.id.title_container);
			// The title area of the shared dialog_default layout is hidden, so only the message
			// text and the checkbox show.
			titleContainer.setVisibility(View.GONE);

			FrameLayout r = (FrameLayout) dialogView
					.findViewById(R.id.content);
			// Content
			View checkNeverAskContent = activity.getLayoutInflater().inflate(
					R.layout.dialog_check_never_ask, r, false);
			r.addView(checkNeverAskContent);
			TextView contentTextVIew = (TextView) checkNeverAskContent
					.findViewById(R.id.dialog_check_never_ask_content);
			contentTextVIew.setText(R.string.searchwidget_contact_longclick_content);

			// Checkbox

			final CheckBox checkBox = (CheckBox) checkNeverAskContent
					.findViewById(R.id.dialog_check_never_ask_check);
			checkBox.setClickable(true);
			checkBox.setFocusable(true);

			// Buttons
			View okButton = dialogView
					.findViewById(R.id.btn_preference_ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ticking the box stores the preference that getItemView reads on long click,
					// so later long presses call at once without this dialog. commit writes it
					// synchronously before the call starts.
					if (checkBox.isChecked()) {
						SharedPreferences.Editor editor = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(activity)
								.edit();
						editor.putBoolean(
								"searchwidget.contact.longclick.never.ask",
								true);
						editor.commit();
					}

					// The fragment's startActivity goes through its host activity. ACTION_CALL
					// dials immediately and needs the call permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + currentPhoneNumber));
					startActivity(callIntent);

					ContactLongClickDialog.this.dismiss();
				}
			});

			View cancelButton = dialogView
					.findViewById(R.id.btn_preference_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactLongClickDialog.this.dismiss();
				}
			});

			return dialog;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
	}

	/**
	 * Lists bookmark entries with the query highlighted in the title and url. It keeps a map of
	 * favicon tasks per view and a Uri-keyed bitmap cache; cancelAll empties both and recycles the
	 * cached bitmaps.
	 */
	public static class BookmarkAdapter extends
			ArrayAdapter<SearchWidgetFullView.BookmarkItem> {
		private LayoutInflater inflater;
		private Launcher launcher;
		private HashMap<View, AsyncTask<Void, Void, Void>> loadingTasks = new HashMap<View, AsyncTask<Void, Void, Void>>();
		private HashMap<Uri, Bitmap> bitmapCache = new HashMap<Uri, Bitmap>();
		private Bitmap mask;
		private int iconSize;
		private String query;

		public BookmarkAdapter(Context context, int resource,
				List<SearchWidgetFullView.BookmarkItem> objects, String query) {
			super(context, resource, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.query = query;
			this.launcher = (Launcher) context;
			this.mask = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.message_img_icon_mask);
			this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.searchwidget_favicon_size);

		}

		private class BookmarkViewHolder {
			TextView title;
			TextView content;
			TextView time;
			ImageView image;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iconImageView;
			TextView titleTextView, contentTextView, timeTextView;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.dialog_searchwidget_message_list_item, parent,
						false);
				iconImageView = (ImageView) convertView
						.findViewById(R.id.searchwidget_message_list_image);
				titleTextView = (TextView) convertView
						.findViewById(R.id.searchwidget_message_list_title);
				contentTextView = (TextView) convertView
						.findViewById(R.id.searchwidget_message_list_content);
				timeTextView = (TextView) convertView
						.findViewById(R.id.searchwidget_message_list_time);

				BookmarkViewHolder holder = new BookmarkViewHolder();
				holder.image = iconImageView;
				holder.title = titleTextView;
				holder.content = contentTextView;
				holder.time = timeTextView;

				convertView.setTag(holder);
			} else {
				iconImageView = ((BookmarkViewHolder) convertView.getTag()).image;
				titleTextView = ((BookmarkViewHolder) convertView.getTag()).title;
				contentTextView = ((BookmarkViewHolder) convertView.getTag()).content;
				timeTextView = ((BookmarkViewHolder) convertView.getTag()).time;
			}

			// Bookmark rows reuse the message list layout but hide its time field, and later its
			// icon. Both texts end in an ellipsis when too long.
			timeTextView.setVisibility(View.GONE);
			titleTextView.setEllipsize(TextUtils.TruncateAt.END);
			contentTextView.setEllipsize(TextUtils.TruncateAt.END);

			SearchWidgetFullView.BookmarkItem bookmarkItem = getItem(position);
			if (bookmarkItem != null) {
				if(bookmarkItem.title != null) {
					final int textLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_text_left_margin);
					final int timeLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_left_margin);
					final int timeRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_right_margin);
					final int iconLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_icon_left_margin);
					final int iconWidth = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_icon_width);
					final int timeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_width);
					final int contentPadding = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_content_padding);
					
					// The available text width is the parent's width minus the icon, its margin,
					// the text margin and the content padding. Before the parent is laid out its
					// width is 0, so the result is negative and highlight falls back to a
					// background span over the whole text.
					final int titleWidth = parent.getWidth() - iconWidth - iconLeftMargin- textLeftMargin - contentPadding;
					
					titleTextView.setText(highlight(bookmarkItem.title, query, titleWidth, getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_title_textsize), getContext().getResources().getColor(R.color.searchwidget_list_highlight_color)));
				} else {
					titleTextView.setText(R.string.homewidget_search_noname);
				}

				if(bookmarkItem.url != null) {
					final int textLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_text_left_margin);
					final int timeLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_left_margin);
					final int timeRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_right_margin);
					final int iconLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_icon_left_margin);
					final int iconWidth = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_icon_width);
					final int timeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_width);
					final int contentPadding = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_content_padding);
					
					// The url uses the same width formula as the title, because the time column is
					// hidden in bookmark rows.
					final int titleWidth = parent.getWidth() - iconWidth - iconLeftMargin- textLeftMargin - contentPadding;
					
					contentTextView.setText(highlight(bookmarkItem.url, query, titleWidth, getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_content_textsize), getContext().getResources().getColor(R.color.searchwidget_list_highlight_color)));
				} else {
					contentTextView.setText(R.string.homewidget_search_noname);
				}

				iconImageView.setVisibility(View.GONE);		

			}
			return convertView;
		}

		/**
		 * Shows the default favicon first, then loads the real one through loadFavicon in the
		 * background. The result replaces the default unless stopLoading was called, and the
		 * ImageView's tag is cleared afterwards.
		 */
		private class BookmarkFaviconTask extends
				AsyncTask<Void, Void, Void> {
			private SearchWidgetFullView fullView;
			private ImageView imageView;
			private Bitmap bitmap;
			private Uri uri;
			BookmarkAdapter adapter;
			private boolean cancelled;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				imageView.setImageBitmap(fullView
						.getDefaultBitmap(Item.ItemType.BOOKMARK_FAVICON));
			}

			protected Void doInBackground(Void... params) {
				if(!cancelled) {
					bitmap = adapter.loadFavicon(uri);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (bitmap != null && !cancelled) {
					imageView.setImageBitmap(bitmap);
					bitmap = null;
				}

				if (imageView != null) {
					imageView.setTag(null);
					imageView = null;
				}
			}
			
			public void stopLoading() {
				cancelled = true;
			}
		}

		/**
		 * Returns the cached rounded favicon when there is one. Otherwise it queries the favicon
		 * column of the row whose _id is the Uri's last segment and decodes it at a power-of-two
		 * sample size. It scales the result to an iconSize square, centres it on a white
		 * mask-sized canvas and clips it with the mask through DST_IN. The result is cached under
		 * the Uri. A null Uri, a failed query, no row or a null blob give null.
		 */
		private Bitmap loadFavicon(Uri id) {
			if ((id != null)) {
				Bitmap bitmap = bitmapCache.get(id);
				if (bitmap != null) {
					return bitmap;
				}
				
				String uri = id.toString();
				String favIconID = id.getLastPathSegment();
				String appendID = "/" + favIconID;

				if (uri != null && uri.contains(appendID)) {
					String strTemp = new StringBuilder(uri).replace(
														uri.lastIndexOf(appendID),
														uri.lastIndexOf(appendID)
																+ (appendID.length()), "")
												.toString();

					String[] ColumnFields = {"favicon"};
					String selection = "_id=?";
					Cursor cursor = null;
					try {
						// A query exception is printed and leaves cursor null, which falls through
						// to the final return of null.
						cursor = getContext().getContentResolver().query(id, ColumnFields, selection,
								new String[] { favIconID }, null);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (cursor != null) {
						try {
							if (cursor.moveToFirst() && cursor.getCount() > 0) {
								// moveToFirst confirms that a row exists. The cursor is then
								// rewound so that moveToNext reads that same first row.
								cursor.moveToPosition(-1);
								// only the first row is used
								if (cursor.moveToNext()) {
									byte[] data = cursor.getBlob(cursor.getColumnIndex("favicon"));

									if (data != null) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inJustDecodeBounds = true;
										BitmapFactory.decodeByteArray(data, 0,data.length, options);
										
										int size = iconSize;
										int sample;
										// The loop doubles sample while halving once more would
										// still leave both sides at least iconSize. Example: a
										// 256x256 blob with iconSize 48 stops at sample 4, because
										// 256/4/2 = 32 is below 48. It is decoded at 64x64 and
										// then scaled down to 48x48.
										for (sample = 1; options.outWidth / sample / 2 >= size	&& options.outHeight / sample / 2 >= size; sample *= 2) {}
										
										BitmapFactory.Options o2 = new BitmapFactory.Options();
										o2.inSampleSize = sample;
										Bitmap tmpBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o2);
										
										Bitmap scaledBitmap = Bitmap.createScaledBitmap(tmpBitmap, iconSize, iconSize, true);
										// createScaledBitmap can return its source when no scaling
										// is needed, so the source is recycled only when a new
										// bitmap came back.
										if (scaledBitmap != tmpBitmap) {
											tmpBitmap.recycle();
										}

										Bitmap rounder = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
										Canvas canvas = new Canvas(rounder);
										// The white fill gives transparent favicons a white
										// backdrop inside the mask shape.
										canvas.drawColor(Color.WHITE);
										Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
										paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
										canvas.drawBitmap(scaledBitmap, rounder.getWidth() / 2 - scaledBitmap.getWidth() / 2,
																	 rounder.getHeight() / 2 - scaledBitmap.getHeight() / 2,
																	 null);
										canvas.drawBitmap(mask, 0f, 0f, paint);
										paint.setXfermode(null);
										scaledBitmap.recycle();
										
										bitmapCache.put(id, rounder);
										return rounder;
									}
									return null;
								}
							}
						} finally {
							if (cursor != null)
								cursor.close();
						}
					}
				}
				
			}
			
			return null;
		}
		
		/**
		 * Flags every pending favicon task to stop, forgets them, then recycles all cached
		 * bitmaps. Any ImageView still showing one of those bitmaps must be given a new image
		 * before it draws again, since a recycled bitmap cannot be drawn.
		 */
		public void cancelAll() {
			Iterator<View> iterator = loadingTasks.keySet().iterator();
			while (iterator.hasNext()) {
				View key = iterator.next();
				BookmarkFaviconTask task = (BookmarkFaviconTask) loadingTasks
						.get(key);
				if (task != null) {
					task.stopLoading();
				}
			}
			loadingTasks.clear();
			
			recycleBitmaps();
		}
		
		private void recycleBitmaps() {
			Iterator<Uri> iterator = bitmapCache.keySet().iterator();
			while (iterator.hasNext()) {
				Uri key = iterator.next();
				Bitmap bitmap = bitmapCache.get(key);
				if(bitmap != null) {
					bitmap.recycle();
				}
			}
			bitmapCache.clear();
		}
	}

	/**
	 * Lists message entries with a title, a highlighted body, a short date and a rounded contact
	 * photo. Binding holds LOCK, the same lock the outer adapter's filterMessages uses. Photos
	 * load through MessageFaviconTask, tracked per ImageView in loadingTasks so that a recycled
	 * row can flag its old task as cancelled.
	 */
	public static class MessageAdapter extends
			ArrayAdapter<SearchWidgetFullView.MessageItem> {
		private LayoutInflater inflater;
		private Launcher launcher;
		private HashMap<View, AsyncTask<Void, Void, Void>> loadingTasks = new HashMap<View, AsyncTask<Void, Void, Void>>();
		private Bitmap mask;
		private String query;
		
		private class MessageViewHolder {
			TextView title;
			TextView content;
			TextView time;
			ImageView image;
		}

		public MessageAdapter(Context context, int resource,
				List<SearchWidgetFullView.MessageItem> objects, String query) {
			super(context, resource, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.launcher = (Launcher) context;
			this.query = query;
			this.mask = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.message_img_icon_mask);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iconImageView;
			TextView titleTextView, contentTextView, timeTextView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dialog_searchwidget_message_list_item, parent, false);
				iconImageView = (ImageView) convertView.findViewById(R.id.searchwidget_message_list_image);
				titleTextView = (TextView) convertView.findViewById(R.id.searchwidget_message_list_title);
				contentTextView = (TextView) convertView.findViewById(R.id.searchwidget_message_list_content);
				timeTextView = (TextView) convertView.findViewById(R.id.searchwidget_message_list_time);

				MessageViewHolder holder = new MessageViewHolder();
				holder.image = iconImageView;
				holder.title = titleTextView;
				holder.content = contentTextView;
				holder.time = timeTextView;

				convertView.setTag(holder);
			} else {
				iconImageView = ((MessageViewHolder) convertView.getTag()).image;
				titleTextView = ((MessageViewHolder) convertView.getTag()).title;
				contentTextView = ((MessageViewHolder) convertView.getTag()).content;
				timeTextView = ((MessageViewHolder) convertView.getTag()).time;
			}
			
			synchronized(LOCK) {
				SearchWidgetFullView.MessageItem messageItem = getItem(position);	
				if (messageItem != null) {
					String title = null;
					// Type 0 titles prefer the contact name and type 1 titles prefer the message's
					// own title. Both fall back to the address and then to the no-name string. Any
					// other type leaves title null, so the else branch below shows the no-name
					// string.
					if(messageItem.type == 0) {
						if(messageItem.contactName != null && !messageItem.contactName.equals("")) {
							title = messageItem.contactName;
						} else if(messageItem.address != null && !messageItem.address.equals("")) {
							title = messageItem.address;
						} else {
							title = getContext().getResources().getString(R.string.homewidget_search_noname);
						}
					} else if(messageItem.type == 1) {
						if(messageItem.title != null && !messageItem.title.equals("")) {
							title = messageItem.title;
						} else if(messageItem.address != null && !messageItem.address.equals("")) {
							title = messageItem.address;
						} else {
							title = getContext().getResources().getString(R.string.homewidget_search_noname);
						}
					}

					if(title != null) {
						final int textLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_text_left_margin);
						final int timeLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_left_margin);
						final int timeRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_right_margin);
						final int iconLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_icon_left_margin);
						final int iconWidth = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_icon_width);
						final int timeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_width);
						final int contentPadding = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_content_padding);

						final int titleWidth = parent.getWidth() - iconWidth - iconLeftMargin - textLeftMargin - contentPadding;
						
						titleTextView.setText(highlight(title, query, titleWidth, getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_title_textsize), getContext().getResources().getColor(R.color.searchwidget_list_highlight_color)));
					} else {
						titleTextView.setText(R.string.homewidget_search_noname);
					}

					if(messageItem.body != null) {
						final int textLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_text_left_margin);
						final int timeLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_left_margin);
						final int timeRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_right_margin);
						final int iconLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_icon_left_margin);
						final int iconWidth = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_icon_width);
						final int timeWidth = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_time_width);
						final int contentPadding = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_content_padding);

						// The body is narrower than the title because the time column and its two
						// margins share its line. Example: parent 720, icon 96, icon margin 16,
						// text margin 16, time margins 8 and 8, time width 120 and padding 16 give
						// 720-96-16-16-8-120-8-16 = 440 pixels.
						final int contentWidth = parent.getWidth() - iconWidth - iconLeftMargin - textLeftMargin - timeLeftMargin - timeWidth - timeRightMargin - contentPadding;

						contentTextView.setText(highlight(messageItem.body, query, contentWidth, getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_detail_list_content_textsize), getContext().getResources().getColor(R.color.searchwidget_list_highlight_color)));
					}

					// Dates before 1 January of the current year show the year. Earlier dates of
					// this year show month and day, and today's dates show the time with an AM/PM
					// marker. The resource strings are inserted into each SimpleDateFormat
					// pattern. A date of -1 skips this step and leaves the time view's previous
					// text.
					if(messageItem.date != -1) {
						Date date = new Date(messageItem.date);

						GregorianCalendar messageDate = new GregorianCalendar();
						messageDate.setTimeInMillis(messageItem.date);
						Calendar now = Calendar.getInstance();
						GregorianCalendar firstDayOfYear = new GregorianCalendar(now.get(Calendar.YEAR), 0, 1);
						GregorianCalendar firstDayOfToday = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));

						if(messageDate.before(firstDayOfYear)) {
							String year = getContext().getResources().getString(R.string.searchwidget_time_year);
							timeTextView.setText(new SimpleDateFormat("yyyy" + year).format(date));
						} else if(messageDate.before(firstDayOfToday)) {
							String month = getContext().getResources().getString(R.string.searchwidget_time_month);
							String day = getContext().getResources().getString(R.string.searchwidget_time_day);
							timeTextView.setText(new SimpleDateFormat("M" + month + "dd" + day).format(date));
						} else {
							String hour = getContext().getResources().getString(R.string.searchwidget_time_hour);
							String minute = getContext().getResources().getString(R.string.searchwidget_time_minute);
							timeTextView.setText(new SimpleDateFormat("a hh" + hour + "mm" + minute).format(date));
						}
					}
					
					// A task still loading into this ImageView is flagged cancelled and its map
					// entry set to null before any new task starts, so a late result for the row's
					// previous entry is not drawn.
					MessageFaviconTask oldTask = (MessageFaviconTask) loadingTasks.get(iconImageView);
					if (oldTask != null) {
						oldTask.setCancelled();
						loadingTasks.put(iconImageView, null);
					}

					SearchWidgetFullView fullView = launcher.getSearchWidgetFullView();
					if (messageItem.contactUri != null) {
						if (oldTask != null) {
							oldTask.setCancelled();
							loadingTasks.put(iconImageView, null);
						}

						// A photo that fullView already holds is masked here synchronously.
						// Otherwise the view is blanked and a task loads the photo. Entries
						// without a contact Uri get the default contact image.
						Bitmap cachedBitmap = fullView.getUriBitmap(messageItem.contactUri);
						if(cachedBitmap != null) {
							Bitmap rounder = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(rounder);
							Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
							canvas.drawBitmap(cachedBitmap, 0f, 0f, null);
							canvas.drawBitmap(mask, 0f, 0f, paint);
							paint.setXfermode(null);
							iconImageView.setImageBitmap(rounder);
						} else {
							iconImageView.setImageBitmap(null);
							MessageFaviconTask task = new MessageFaviconTask(fullView, iconImageView, messageItem.contactUri);
							task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
							loadingTasks.put(iconImageView, task);
						}
					} else {
						if (oldTask != null) {
							oldTask.setCancelled();
							loadingTasks.put(iconImageView, null);

						}

						iconImageView.setImageBitmap(fullView.getDefaultBitmap(Item.ItemType.MESSAGE_CONTACT));
					}
				}
			}
			return convertView;
		}

		/**
		 * Its constructor tags the ImageView with the task. onPreExecute shows the default contact
		 * image, and doInBackground fetches the photo from fullView unless the task was already
		 * flagged. onPostExecute masks and shows the photo and drops the map entry. The tag is
		 * cleared in either case.
		 */
		private class MessageFaviconTask extends
				AsyncTask<Void, Void, Void> {
			private SearchWidgetFullView fullView;
			private ImageView imageView;
			private Bitmap bitmap;
			private Uri uri;
			private boolean cancelled = false;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				imageView.setImageBitmap(fullView.getDefaultBitmap(Item.ItemType.MESSAGE_CONTACT));
			}

			protected Void doInBackground(Void... params) {
				if(!cancelled) {
					bitmap = fullView.getIconBitmap(Item.ItemType.MESSAGE_CONTACT, uri);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// The flag is checked again here because setCancelled can run on the UI thread
				// after the background load has already finished.
				if (bitmap != null && !cancelled) {
					Bitmap rounder = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(rounder);
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					canvas.drawBitmap(bitmap, 0f, 0f, null);
					canvas.drawBitmap(mask, 0f, 0f, paint);
					paint.setXfermode(null);
					imageView.setImageBitmap(rounder);
					loadingTasks.remove(imageView);
				}

				if (imageView != null) {
					imageView.setTag(null);
					imageView = null;
				}
			}

			public MessageFaviconTask(SearchWidgetFullView fullView,
					ImageView imageView, Uri uri) {
				this.fullView = fullView;
				this.imageView = imageView;
				this.uri = uri;
				this.imageView.setTag(this);
			}
			
			private void setCancelled() {
				cancelled = true;
			}
		}

		/**
		 * Only flags the tasks and clears the map. This adapter has no bitmap cache to recycle.
		 */
		public void cancelAll() {
			Iterator<View> iterator = loadingTasks.keySet().iterator();
			while (iterator.hasNext()) {
				View key = (View) iterator.next();
				MessageFaviconTask task = (MessageFaviconTask) loadingTasks.get(key);
				if (task != null) {
					task.setCancelled();
				}
			}
			loadingTasks.clear();
		}
	}
	
	/**
	 * Loads a non-app icon through fullView.getItemBitmap on the serial executor. The constructor
	 * tags the ImageView with the task so getItemView can cancel it when the view is rebound. Only
	 * a successful result from a task that was not cancelled is shown and removed from loadTasks.
	 * The tag is cleared afterwards, so the next bind does not cancel a finished task.
	 */
	private class IconLoadTask extends AsyncTask<Void, Void, Void> {
		private ImageView imageView;
		private Bitmap bitmap;
		private Item item;
		
		public IconLoadTask(ImageView imageView, Item item) {
			this.imageView = imageView;
			this.item = item;
			this.imageView.setTag(this);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imageView.setImageBitmap(fullView.getDefaultBitmap(item.type));
		}
		
		protected Void doInBackground(Void... params) {
			bitmap = fullView.getItemBitmap(item);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
            if (bitmap != null && !isCancelled()) {
                imageView.setImageBitmap(bitmap);
                loadTasks.remove(this);
            }
			if (imageView != null) {
				imageView.setTag(null);
				imageView = null;
			}
		}
	};
	
	/**
	 * Resolves an app icon in the background from item.icon, then the IconCache entry for the
	 * intent's component, then the cache's default icon. The result is written back to item.icon
	 * so later binds skip the task. onPostExecute applies the same mask as the synchronous path in
	 * getItemView.
	 */
	private class AppIconTask extends AsyncTask<Void, Void, Void> {
		private ImageView imageView;
		private Bitmap bitmap;
		private Item item;

		public AppIconTask(ImageView imageView, Item item) {
		    this.imageView = imageView;
			this.imageView.setTag(this);
			this.item = item;
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			imageView.setImageBitmap(fullView.getDefaultBitmap(item.type));
		}
		
		@Override
	    protected Void doInBackground(Void... aVoids) {
			Bitmap cachedBitmap = item.icon;
			if (cachedBitmap == null && iconCache != null && item.intent != null
					&& item.intent.getComponent() != null) {
				cachedBitmap = iconCache.getIcon(item.intent.getComponent(), null, null);
			}

			if (cachedBitmap == null && iconCache != null) {
				cachedBitmap = iconCache.getDefaultIcon();
			}

			// Written on the worker thread; getItemView reads item.icon on the UI thread at the
			// next bind of this item.
			item.icon = cachedBitmap;

			bitmap = cachedBitmap;
            return null;
	    }
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
            if (bitmap != null && !isCancelled()) {
                Bitmap mask = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.img_icon_mask);
                Bitmap rounder = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(rounder);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(bitmap, 0f, 0f, null);
                canvas.drawBitmap(mask, 0f, 0f, paint);
                paint.setXfermode(null);
                imageView.setImageBitmap(rounder);
                loadTasks.remove(this);
            }
			if (imageView != null) {
				imageView.setTag(null);
				imageView = null;
			}
		}
	};
	
	/**
	 * Icon tasks started by getItemView. Each task removes itself after a successful load, and
	 * cancelTasks cancels and forgets the rest.
	 */
	private ArrayList<AsyncTask<Void, Void, Void>> loadTasks = new ArrayList<AsyncTask<Void, Void, Void>>();
	
	private int pendingPosition = -1;
	private TextView messageCountView;
	/**
	 * Messages that matched the last query, refilled by filterMessages under LOCK. Its size is the
	 * MESSAGE badge.
	 */
	private ArrayList<SearchWidgetFullView.MessageItem> messages = new ArrayList<SearchWidgetFullView.MessageItem>();
	/**
	 * Bookmarks that matched the last query, refilled by filterBookmarks. Its size is the BOOKMARK
	 * badge.
	 */
	private ArrayList<SearchWidgetFullView.BookmarkItem> bookmarks = new ArrayList<SearchWidgetFullView.BookmarkItem>();
	
	/**
	 * Per-section results of the latest filter pass, together with the overflow lists that the
	 * more rows carry.
	 */
	private LinkedList<Item> contacts, 
							 contactsOverflow,
						     apps, 
						     appsOverflow, 
						     images, 
						     imagesOverflow, 
						     players, 
						     playersOverflow,
						     messageBookmarks, 
						     etcItems;
	
	/**
	 * Positions of the more rows in items, set by the add*Section methods and shifted by
	 * onMoreClicked.
	 */
	private int contactMoreIndex, appMoreIndex, imageMoreIndex, playerMoreIndex;
	/**
	 * Static, so it is a single lock for every instance of this adapter and for the nested
	 * MessageAdapter.
	 */
	private static final Object LOCK = new Object();
	
	/**
	 * cancel(true) may interrupt a running background load. onPostExecute does not run for
	 * cancelled tasks, so they draw nothing.
	 */
	public void cancelTasks() {
		for(AsyncTask<Void, Void, Void> task : loadTasks) {
			task.cancel(true);
		}
		loadTasks.clear();
	}
	
	/**
	 * Returns the live list, which filterMessages swaps under LOCK. A reader that iterates it can
	 * hold LOCK to avoid seeing it half rebuilt.
	 */
	public ArrayList<SearchWidgetFullView.MessageItem> getMessages() {
		return this.messages;
	}
	
	/**
	 * Returns the live list, which the next publishResults clears and refills.
	 */
	public ArrayList<SearchWidgetFullView.BookmarkItem> getBookmarks() {
		return this.bookmarks;
	}
	
	/**
	 * Tries four searches in order: exact, lower-case, upper-case (both in the default locale),
	 * then HangulMatcher.matchStringReturnIndex. Returns the first non-negative index, or -1. Neither argument
	 * may be null.
	 */
	private static int indexOfIgnoreCase(String oridianlStr, String targetStr) {
		String targetString = targetStr;
		String currentString = oridianlStr;
		String targetStringLow = targetString.toLowerCase(Locale.getDefault());
		String targetStringUp = targetString.toUpperCase(Locale.getDefault());
		String currentStringLow = currentString.toLowerCase(Locale.getDefault());
		String currentStringUp = currentString.toUpperCase(Locale.getDefault());

		// Example: "Hello World" searched for "WORLD" fails the exact test and is found at 6 by
		// the lower-case test.
		int index = currentString.indexOf(targetString);
		
		if (index == -1) {
			index = currentStringLow.indexOf(targetStringLow);
		}
		if (index == -1) {
			index = currentStringUp.indexOf(targetStringUp);
		}
		if (index == -1) {
			index = HangulMatcher.matchStringReturnIndex(currentString,targetString);
		}
		
		return index;
	}
	
	/**
	 * Prepares text for a single-line view with the match visible. With a positive width and a
	 * match, it lays the text out at that width and size, takes the line holding the match and
	 * slides it so the match is not cut. It then marks dropped text with ellipses and colours the
	 * match's foreground. With a width of 0 or less, the whole text gets a background span over
	 * the match. Text without a match comes back plain, and a null str gives null.
	 */
	private static CharSequence highlight(String str, String highlight, int width, int textSize, int color) {
		if(str == null) {
			return null;
		}

		// Removing CRLF and LF joins the lines with no space between them, so "a\nb" becomes "ab"
		// before layout.
		str = str.replaceAll("(\r\n|\n)","");
		CharSequence result = null;
		int index = indexOfIgnoreCase(str, highlight);
		if (width > 0 && index != -1) {
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(textSize);
			String textString = new String(str);
			StaticLayout staticLayout = new StaticLayout(textString, textPaint, width, Layout.Alignment.ALIGN_LEFT, 1f, 0f, false);

			int indexLine = staticLayout.getLineForOffset(index);

			int lineStart = staticLayout.getLineStart(indexLine);
			int lineEnd = staticLayout.getLineEnd(indexLine);
			int length = lineEnd - lineStart;

			// True only when the match's line is exactly as long as the query. In that case the
			// whole string is returned untrimmed.
			if(index+length == index+highlight.length()) {
				result = str;
			} else {
				int len = lineEnd - lineStart;

				// When the match begins its line, the window starts one character earlier and
				// spans the first line's length, so the leading ellipsis replaces that extra
				// character instead of the match. Example: a match at 40 on a line starting at 40,
				// with a 30-character first line, gives the window 39 to 69.
				if(lineStart == index) {
					lineStart = Math.max(0, lineStart - 1);
					lineEnd = Math.min(lineStart + staticLayout.getLineEnd(0) - staticLayout.getLineStart(0), str.length());
				}

				// If the window ends at or before the match's end, it slides right by the gap plus
				// one. Example: line start 20, length 15 and a match at 30 of length 8 give 35 <=
				// 38. diff is therefore 4, and the window becomes 24 to 39.
				if(lineStart+len <= index+highlight.length()) {
					int diff = index + highlight.length() - (lineStart + len) + 1;
					lineStart += diff;
					lineEnd += diff;
				}

				str = str.substring(lineStart, Math.min(lineEnd, str.length()));
				// The first line loses only its end, the last line only its start, and a middle
				// line both. Text that lays out as a single line is kept whole.
				if(indexLine == 0) {
					if(staticLayout.getLineCount() == 1) {
						result = str;
					} else {
						StringBuilder boundStr = new StringBuilder(str);
						boundStr.setCharAt(str.length()-1, '\u2026');
						result = boundStr.toString();
					}
				} else if(indexLine == (staticLayout.getLineCount() - 1)) {
					StringBuilder boundStr = new StringBuilder(str);
					boundStr.setCharAt(0, '\u2026');
					result = boundStr.toString();
				} else {
					StringBuilder boundStr = new StringBuilder(str);
					boundStr.setCharAt(0, '\u2026');
					boundStr.setCharAt(str.length()-1, '\u2026');
					result = boundStr.toString();
				}
			}
			

			// The match is searched for again in the trimmed text, because the window changed its
			// offset. The span covers the query's length.
			index = indexOfIgnoreCase((String) result, highlight);
			if(index != -1){
				SpannableString ss = new SpannableString(result);
				ss.setSpan(new ForegroundColorSpan(color), index, index+ highlight.length(), 0);
				result = ss;
			}
		} else {
			index = indexOfIgnoreCase(str, highlight);
			if (index != -1) {
				SpannableString ss = new SpannableString(str);
				ss.setSpan(new BackgroundColorSpan(color), index, index+ highlight.length(), 0);
				result = ss;
			} else {
				result = str;
			}
		}
		return result;
	}

}
