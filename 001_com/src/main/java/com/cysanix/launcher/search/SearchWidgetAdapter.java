/*
 * Backs the search widget's result list and acts as its Filter. Filtering matches the typed word
 * against local contacts, apps, images and audio/video taken from the owning SearchWidgetFullView.
 * It groups the matches under headers in a SearchItemList, appends the widget's fixed web and
 * store entries and a settings row, and publishes a copy of that list into items. Binding picks a
 * holder by view type and wires clicks that either expand a group or open the item's target and
 * record usage; a long press on a contact calls it or asks first. Icons load directly or through
 * AsyncTasks kept in tasks, and LOCK guards each rebuild of searchItemList.
 */
package com.cysanix.launcher.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysanix.launcher.IconCache;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.search.SearchWidgetAdapter.SearchItem.ItemType;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.BitmapUtils;
import com.cysanix.launcher.util.HangulMatcher;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.SearchUtils;
import com.cysanix.store.common.util.StringUtil;

import dravonia.yatoyato.ennlibs.cache.AndroidFileCacheDirectory;
import dravonia.yatoyato.ennlibs.cache.BitmapCacheManager;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.RemoteBitmapProvider;
import dravonia.yatoyato.ennlibs.util.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The Filter is built once and reused. Per the Filter contract, performFiltering runs on a worker
 * thread and publishResults runs on the UI thread, so the group lists and searchItemList are
 * written off the UI thread.
 */
public class SearchWidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = "SearchWidgetAdapter";

    /**
     * Static, so one lock is shared by every adapter instance. It serializes the filter's rebuild
     * of searchItemList with the expand click, which also rebuilds searchItemList and then
     * replaces items.
     */
    private static final Object LOCK = new Object();

    /**
     * Also cast to Launcher when a contact dialog is shown, so the adapter must be built with a
     * Launcher activity for those paths to work.
     */
    private Context context = null;
    private LayoutInflater inflater;

    /**
     * Search items
     */
    private ArrayList<SearchItem> items;

    /**
     * Search contact items
     */
    private LinkedList<SearchItem> contactResults;

    /**
     * Search app items
     */
    private LinkedList<SearchItem> appResults;

    /**
     * Search image items
     */
    private LinkedList<SearchItem> imageResults;

    /**
     * Search audio and video items
     */
    private LinkedList<SearchItem> mediaResults;

    /**
     * Search result count
     */
    private int searchResultCount;

    /**
     * Created lazily by getFilter and kept for the adapter's lifetime.
     */
    private Filter filter;

    private SearchWidgetFullView searchWidget;

    /**
     * App-wide cache that AppIconTask falls back to when an app item has no bitmap of its own.
     */
    private IconCache iconCache;

    /**
     * Callback that rounds a loaded bitmap's corners by 20 before setting it as the ImageView's
     * drawable; a null bitmap is passed through unrounded.
     */
    private DrawingViewWork.BitmapAttachable bitmapAttachable;
    /**
     * Provider backed by a file-based bitmap cache built in the constructor.
     */
    private RemoteBitmapProvider bitmapProvider = null;

    private SearchItemList searchItemList;

    /**
     * Icon tasks started by onBindViewHolder. A task removes itself after it sets an icon, and
     * cancelImageLoaders cancels and clears whatever remains. ArrayList is not synchronized, so it
     * is only touched from the UI thread: the bind call, onPostExecute and the cancel call.
     */
    private ArrayList<AsyncTask<Void, Void, Void>> tasks = new ArrayList<AsyncTask<Void, Void, Void>>();

    /**
     * Returned by getItemViewType; VIEW_TYPE_NULL marks a position past the end of items, for
     * which no holder is created.
     */
    public static final int VIEW_TYPE_CONTENT = 0;
    public static final int VIEW_TYPE_DIVIDER = 1;
    public static final int VIEW_TYPE_SETTING = 2;
    public static final int VIEW_TYPE_NULL = 9;

    /**
     * Sets up the inflater, the shared icon cache, an empty SearchItemList, the rounded-bitmap
     * callback and the remote bitmap provider. Nothing is shown until the filter first publishes.
     */
    public SearchWidgetAdapter(Context context, SearchWidgetFullView searchWidget) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.searchWidget = searchWidget;
        iconCache = LauncherApp.getInstance().getIconCache();
        searchItemList = new SearchItemList();

        bitmapAttachable = new DrawingViewWork.BitmapAttachable() {
            @Override
            public void onAttachBitmap(Bitmap bitmap, View view) {
                if(bitmap != null) {
                    // Rounding makes a new bitmap, so the view receives the rounded copy rather
                    // than the one that was downloaded.
                    bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 20);
                }

                ImageView imageView = (ImageView)view;
                imageView.setImageDrawable(ResourceUtils.convertToDrawable(context, bitmap));
            }
        };

        // At this point the field still holds its null initializer, so a new provider with its own
        // file cache directory is built for each adapter.
        bitmapProvider = (bitmapProvider == null) ? new RemoteBitmapProvider(new BitmapCacheManager(0.5F, new AndroidFileCacheDirectory("Bitmap", 104857600L, this.context)), this.context)
                : bitmapProvider;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows before the first filter
        // result.
        return (items == null ? 0 : items.size());
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so the adapter gives RecyclerView no stable ids to match
        // rows by.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        SearchItem item = null;
        // A position at or past the end leaves item null, which maps to VIEW_TYPE_NULL instead of
        // throwing.
        if (items.size() > position) {
            item = items.get(position);
        }
        // Order of checks: a missing item is NULL, a header is DIVIDER even if its type is
        // SEARCH_SETTING, a non-header SEARCH_SETTING row is SETTING, and everything else,
        // including expandable "more" rows, is CONTENT.
        return (item == null ?
                VIEW_TYPE_NULL:
                item.header ?
                        VIEW_TYPE_DIVIDER:
                        (item.type == ItemType.SEARCH_SETTING ? VIEW_TYPE_SETTING : VIEW_TYPE_CONTENT));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            // No holder is built; onBindViewHolder returns early when given a null holder.
            case VIEW_TYPE_NULL:
                break;
            case VIEW_TYPE_DIVIDER: {
                View view = inflater.inflate(R.layout.search_widget_list_divider, parent, false);
                viewHolder = new DividerViewHolder(view);
                break;
            }
            case VIEW_TYPE_SETTING: {
                View view = inflater.inflate(R.layout.search_widget_list_setting, parent, false);
                // The settings row only needs its logo view, which the bind step wires to the
                // configuration screen.
                viewHolder = new SearchListViewHolder(view);
                break;
            }
            default:{
                // Content rows share one layout; the bind step decides which icon frame and text
                // view it shows.
                View view = inflater.inflate(R.layout.search_widget_list_item, parent, false);
                viewHolder = new ContentViewHolder(view);
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Matches the VIEW_TYPE_NULL case, where onCreateViewHolder returned null.
        if (holder == null) {
            return;
        }
        final SearchItem item = items.get(position);

        // The header flag is written back into the item from the holder class, so the item matches
        // what the row actually shows.
        if (holder instanceof DividerViewHolder) {
            item.header = true;
        } else if (holder instanceof HeaderViewHolder) {
            item.header = true;
        } else if (holder instanceof SearchListViewHolder) {
            item.header = false;
            SearchListViewHolder searchListViewHolder = (SearchListViewHolder)holder;
            // A fresh listener is set on every bind, replacing the one left by the holder's
            // previous row.
            searchListViewHolder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the settings row's logo opens the search configuration activity.
                    SearchUtils.startSearchConfigureActivity(context);
                }
            });

        } else {
            item.header = false;
            final ContentViewHolder contentViewHolder = (ContentViewHolder)holder;
            if (contentViewHolder.iconFrameImageView != null) {
                // Local results (apps, media, contacts, images) hide the icon frame with
                // INVISIBLE, which keeps its space in the layout; fixed web and store entries show
                // it.
                if ((item.type == ItemType.APP) ||
                        (item.type == ItemType.AUDIO) ||
                        (item.type == ItemType.VIDEO) ||
                        (item.type == ItemType.CONTACT) ||
                        (item.type == ItemType.IMAGE)) {
                    contentViewHolder.iconFrameImageView.setVisibility(View.INVISIBLE);
                } else {
                    contentViewHolder.iconFrameImageView.setVisibility(View.VISIBLE);
                }
            }

            if (contentViewHolder.layout != null) {
                // The listener captures this bind's item, so after a rebind the holder acts on its
                // new item. It dispatches on item.type to the right way of opening it.
                contentViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint("InlinedApi")
                    public void onClick(View v) {
                        if (item != null) {

                            // An expandable row is a "more" row. Clicking it opens the rest of its
                            // group in searchItemList, copies the whole list into items under
                            // LOCK, and redraws. It returns early, so no analytics, history or
                            // execute count is recorded for it.
                            if (item.expandable) {
                                synchronized (LOCK) {
                                    searchItemList.expand(item.type);
                                    items = new ArrayList<SearchItem>(searchItemList.getSearchItems());
                                }
                                notifyDataSetChanged();
                                return;
                            }

                            // The report is sent only when a search word is present.
                            if (!TextUtils.isEmpty(searchWidget.getCurrentSearchWord())) {
                                AirLogReporter.sendSearchAllkill(
                                        searchWidget.getCurrentSearchWord() != null ? searchWidget.getCurrentSearchWord().toString() : "",
                                        item.type,
                                        item.title,
                                        item.packageName);
                            }

                            // Local media and contacts count the execution before opening
                            // anything, so the count is recorded even if no activity can handle
                            // the URI.
                            if ((item.type == ItemType.CONTACT) ||
                                    (item.type == ItemType.IMAGE) ||
                                    (item.type == ItemType.AUDIO) ||
                                    (item.type == ItemType.VIDEO)) {
                                searchWidget.recordExecuteCount(item);

                                if ((item.type == ItemType.CONTACT) && (item.executeUri != null)) {
                                    String email = null;
                                    ContentResolver contentResolver = context.getContentResolver();
                                    // The contact id is taken as the text after the last "/" of
                                    // executeUri. For example, a URI ending in "/contacts/42"
                                    // yields "42", which is then used as the selection argument
                                    // for both the email query and the phone query.
                                    int idx = item.executeUri.toString().lastIndexOf("/");
                                    String contactId = item.executeUri.toString().substring(idx + 1, item.executeUri.toString().length());
                                    // Only the first email row is used; the loop breaks after
                                    // reading it.
                                    Cursor emailCur = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
                                    while (emailCur.moveToNext()) {
                                        email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                                        break;
                                    }
                                    emailCur.close();

                                    ArrayList<HashMap<String, String>> phoneList = queryPhoneNumbers(contactId);
                                    // With no phone number and no email there is nothing to pick
                                    // from, so the contact is simply viewed. Otherwise a dialog
                                    // offers the numbers and the email.
                                    if (phoneList.isEmpty() && (email == null || "".equals(email))) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(item.executeUri);
                                        try {
                                            context.startActivity(intent);
                                        } catch (ActivityNotFoundException ex) {
                                            LauncherLog.e(TAG, ex);
                                        }
                                    } else {
                                        // An untitled contact falls back to the no-name string
                                        // resource for the dialog title.
                                        contactDialog = ContactActionDialogFragment.newInstance(item.title != null ? item.title.toString() : context.getResources().getString(R.string.homewidget_search_noname), phoneList
                                                , email, item.executeUri.toString());
                                        try {
                                            // DialogFragment.show commits a fragment transaction,
                                            // which throws IllegalStateException after the
                                            // activity has saved its state. That case is logged
                                            // and no dialog is shown.
                                            contactDialog.show(((Launcher)context).getFragmentManager(), "ContactActionDialogFragment");
                                        } catch (IllegalStateException e) {
                                            LauncherLog.e(e != null ? e.getMessage() : "SearchWidgetAdapter / onBindViewHolder()");
                                        }
                                    }
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(item.executeUri);
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        LauncherLog.e(TAG, ex);
                                    }
                                }

                            } else if (item.type == ItemType.APP) {
                                {
									// Apps start from the stored launch intent; a missing activity
									// is logged as a warning, and the execute count is recorded
									// either way.
									try {
										context.startActivity(item.intent);
									} catch (ActivityNotFoundException ex) {
										LauncherLog.w(TAG, "Failed to start activity", ex);
									}
                                    searchWidget.recordExecuteCount(item);
                                }
                            } else if (item.type == ItemType.ETC_INTERNET_DAUM) {
                                // The web-view branches pass the item and the raw search word;
                                // SearchWidgetFullView builds and shows the page and records
                                // nothing itself, so the count is recorded right after.
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_INTERNET_GOOGLE) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_INTERNET_NAVER) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_INTERNET_NATE) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_PLAYSTORE) {
                                String searchWord = searchWidget.getCurrentSearchWord();
                                try {
                                    Intent playIntent = new Intent(Intent.ACTION_VIEW);
                                    // The store's own URI scheme is tried first, with the word
                                    // URL-encoded. If no app handles it, the second try uses a web
                                    // search URL with the same encoded query. If neither opens,
                                    // nothing is shown, and the count is still recorded.
                                    playIntent.setData(Uri.parse("market://search?q=" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord())));
                                    playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(playIntent);
                                } catch (ActivityNotFoundException ex1) {
                                    try {
                                        Intent playIntent = new Intent(Intent.ACTION_VIEW);
                                        playIntent.setData(Uri.parse("http://play.google.com/store/search?q=" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord())));
                                        playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(playIntent);
                                    } catch (ActivityNotFoundException ex2) {
                                    }
                                }

                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_TMAP_SKT) {
                                try {
                                    // getLaunchIntentForPackage returns null when the package is
                                    // not installed. In that case nothing is started, but the
                                    // execute count is still recorded below.
                                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.l001mtm091");
                                    if (intent != null) {
                                        // The launch intent's data is replaced with a search URI
                                        // carrying the URL-encoded word, so the app opens on a
                                        // search instead of its home screen.
                                        intent.setData(Uri.parse("tmap://search?name=" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord())));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                } catch (ActivityNotFoundException ex) {

                                }

                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_TMAP_ETC) {
                                try {
                                    // Same flow as the branch above, but targets a different
                                    // package.
                                    Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.l001mtm092");
                                    if (intent != null) {
                                        intent.setData(Uri.parse("tmap://search?name=" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord())));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                } catch (ActivityNotFoundException ex) {

                                }

                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_TSTORE) {
                                String searchWord = searchWidget.getCurrentSearchWord();
                                try {
                                    Intent it = new Intent(Intent.ACTION_VIEW);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // The search word is encoded as a path segment.
                                    it.setData(Uri.parse("onestore://common/search/" + Uri.encode(searchWord)));
                                    context.startActivity(it);
                                } catch (ActivityNotFoundException ex1) {

                                    try {
                                        // If the URI is not handled, a second try targets an
                                        // explicit activity with a custom action. The word is not
                                        // encoded here: it is appended raw to a command string and
                                        // passed as bytes in the platform default charset. Both
                                        // failures are silent.
                                        Intent it = new Intent();
                                        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        it.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                                        it.setAction("COLLAB_ACTION");
                                        it.putExtra("com.skt.skaf.COL.URI", ("SEARCH_ACTION/0/" + searchWord).getBytes());
                                        it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                                        context.startActivity(it);
                                    } catch (ActivityNotFoundException ex2) {

                                    }
                                }

                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_MELON) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_11ST) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_GMARKET) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_TMON) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_COUPANG) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_WEMAKE) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_YOUTUBE) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_DAUMMAP) {
                                try {
                                    // Opens a map app by its URI scheme with the encoded word. If
                                    // no app handles it, the error is logged and there is no web
                                    // fallback.
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("daummaps://search?q=" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord())));
                                    context.startActivity(it);

                                } catch (ActivityNotFoundException e) {
                                    LauncherLog.e(TAG, e);
                                }

                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_NAVERMAP) {
                                // Unlike the other web-view branches, this one passes the already
                                // URL-encoded word to showUrlWithWebView instead of the raw word.
                                searchWidget.showUrlWithWebView(item, StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord()));
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_SYRUP) {
                                try {
                                    Intent intent = new Intent();
                                    // An explicit component plus a browsable data URI, so only
                                    // that one app can receive the search command.
                                    String urlStr = "tsw://MW_PUSH?CMD=500&SEARCH_KEYWORD=" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord());
                                    intent.setComponent(new ComponentName("com.skt.skaf.OA00026910", "com.skt.skaf.OA00026910.SmartWalletMain2"));
                                    intent.setData(Uri.parse(urlStr));
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    context.startActivity(intent);

                                } catch (ActivityNotFoundException e) {
                                    LauncherLog.e(TAG, e);
                                }
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_T114) {
                                Toast.makeText(context, "TODO", Toast.LENGTH_SHORT).show();
                            } else if (item.type == ItemType.ETC_MNET) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_BUGS) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_TVING) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_AFREECA) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_SYRUPTABLE) {
                                try {
                                    // The encoded word is appended as a path segment of the app's
                                    // URI scheme. A missing app is logged and still counted.
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("pickat2://search/" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord())));
                                    context.startActivity(it);

                                } catch (ActivityNotFoundException e) {
                                    LauncherLog.e(TAG, e);
                                }
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_OKCASHBAG) {
                                String encodedUri;
                                try {
                                    // Builds a nested URI. The title parameter is a fixed string
                                    // URL-encoded as UTF-8. The url parameter is a whole inner
                                    // URL, whose query already holds the encoded word, encoded
                                    // once more, so the inner URL arrives as a single parameter
                                    // value.
                                    encodedUri = "ocbt://com.skmc.okcashbag.home_google/list/searchResultMore?title=";
                                    encodedUri += URLEncoder.encode("\ud1b5\ud569\uac80\uc0c9", "utf-8");
                                    encodedUri += "&";
                                    encodedUri += "url=";

                                    String searchUri = "http://hybrid.okcashbag.com/r1/search/unifiedSearchList.mocb?query=" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord());
                                    encodedUri += URLEncoder.encode(searchUri, "utf-8");

                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(encodedUri));
                                    context.startActivity(it);

                                } catch (ActivityNotFoundException e) {
                                    LauncherLog.e(TAG, e);
                                } catch (UnsupportedEncodingException e) {
                                    LauncherLog.e(TAG, e);
                                }
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_GIFTICON) {
                                try {
                                    // The encoded word ends up in the redirect path's keyword
                                    // query. The redirect path itself is not encoded.
                                    String strScheme = "gifticon://web?redirectUrl=/search/main.do?keyword=" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord());
                                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strScheme));
                                    context.startActivity(it);
                                } catch (ActivityNotFoundException e) {
                                    LauncherLog.e(TAG, e);
                                }
                                searchWidget.recordExecuteCount(item);
                            } else if (item.type == ItemType.ETC_INSTAGRAM) {
                                try {
                                    // The tag URL uses the encoded word with spaces removed. If
                                    // the app is installed, its launch intent is pointed at a
                                    // specific activity with that URI. If not, a plain VIEW intent
                                    // lets any handler such as a browser open it. Any exception is
                                    // caught and logged, and this branch records no execute count.
                                    Uri uri = Uri.parse("https://instagram.com/explore/tags/" + StringUtil.convertToURLEncode(searchWidget.getCurrentSearchWord()).replace(" ", ""));
                                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                                    if (launchIntent == null) {
                                        launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    } else {
                                        launchIntent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.MainTabActivity"));
                                        launchIntent.setData(uri);
                                    }
                                    context.startActivity(launchIntent);

                                } catch (Exception e) {
                                    LauncherLog.e(TAG, e);
                                }
                            } else if ((item.type == ItemType.ETC_EBAY) ||
                                    (item.type == ItemType.ETC_YAHOO) ||
                                    (item.type == ItemType.ETC_BING) ||
                                    (item.type == ItemType.ETC_AMAZON) ||
                                    (item.type == ItemType.ETC_WIKIPEDIA) ||
                                    (item.type == ItemType.ETC_TOKOPEDIA) ||
                                    (item.type == ItemType.ETC_ELEVENIA) ||
                                    (item.type == ItemType.ETC_LAZADA) ||
                                    (item.type == ItemType.ETC_BAIDU) ||
                                    (item.type == ItemType.ETC_HAOSOU) ||
                                    (item.type == ItemType.ETC_360) ||
                                    (item.type == ItemType.ETC_BAIDU_APPSTORE) ||
                                    (item.type == ItemType.ETC_YINGYONGBAO) ||
                                    (item.type == ItemType.ETC_BAIDU_MAP) ||
                                    (item.type == ItemType.ETC_1688) ||
                                    (item.type == ItemType.ETC_TAOBAO) ||
                                    (item.type == ItemType.ETC_YOUKU)) {
                                searchWidget.showUrlWithWebView(item, searchWidget.getCurrentSearchWord());
                                searchWidget.recordExecuteCount(item);
                            }
                        }

                        // Every click that does not expand a group reaches this point, even one
                        // whose launch failed, and records the search history and analytics
                        // events.
                        searchWidget.recordOnHistory();

                        AppEventTracker.logEvent(context, "Search Widget Result Icon Click Number");
                        // Sends the enum's display value, for example "Contact", as the Type
                        // parameter.
                        logType(item.type.getValue());
                    }
                });

                // The listener is replaced on each bind. Only contact rows react to a long press.
                contentViewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (item != null && item.type == ItemType.CONTACT) {
                            if (item.data != null) {
                                // The never-ask flag is written by ContactLongClickDialog's
                                // checkbox. Once set, a long press calls item.data directly with
                                // ACTION_CALL, which needs the CALL_PHONE permission.
                                if (Gestures.Settings2.getSettingPreferences(context)
                                        .getBoolean("searchwidget.contact.longclick.never.ask", false)) {

                                    Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+item.data));
                                    context.startActivity(it);
                                } else {
                                    // Assumes the context is a Launcher, whose fragment manager
                                    // hosts the confirmation dialog.
                                    Launcher launcher = (Launcher) context;
                                    ContactLongClickDialog.newInstance(item.data).show(launcher.getFragmentManager(), "SearchWidgetAdapter_ContactLongClickDialog");
                                }
                            }
                            AppEventTracker.logEvent(context, "Search Widget Result Contact Icon Long Click Number");
                        }
                        // A long press that called or asked is consumed so the click handler does
                        // not also run. Other rows leave the long press unconsumed.
                        return item != null && item.type == ItemType.CONTACT && item.data != null;
                    }
                });
            }

            // A recycled ImageView may still be tagged with the icon task from its previous row.
            // Cancelling it keeps onPostExecute from running for that task, so a late result
            // cannot overwrite this row's icon.
            if (contentViewHolder.imageView != null && contentViewHolder.imageView.getTag() != null) {
                if (contentViewHolder.imageView.getTag() instanceof IconTask) {
                    IconTask task = (IconTask) contentViewHolder.imageView.getTag();
                    if (task != null) {
                        task.cancel(false);
                    }
                } else if (contentViewHolder.imageView.getTag() instanceof AppIconTask) {
                    AppIconTask task = (AppIconTask) contentViewHolder.imageView.getTag();
                    if (task != null) {
                        task.cancel(false);
                    }
                }
            }

            // Apps with a bitmap are masked at once. The output bitmap is the mask's size; the
            // icon is drawn unscaled at 0,0, and DST_IN keeps it only where the mask is opaque, so
            // icons larger than the mask are cropped.
            if (!item.expandable && item.type == ItemType.APP) {
                Bitmap appIcon = item.icon;

                if (appIcon != null) {
                    Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_icon_mask);
                    Bitmap maskedIcon = Bitmap.createBitmap(
                            mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas canvas1 = new Canvas(maskedIcon);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                    canvas1.drawBitmap(appIcon, 0, 0, null);
                    canvas1.drawBitmap(mask, 0, 0, paint);

                    paint.setXfermode(null);
                    contentViewHolder.imageView.setImageBitmap(maskedIcon);
                }  else {
                    //asynctask for loading icon from cache
                    AppIconTask task = new AppIconTask(contentViewHolder.imageView, item);
                    getTasks().add(task);
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            } else if (!item.expandable &&  ((item.type == ItemType.AUDIO) ||
                    (item.type == ItemType.VIDEO) || (item.type == ItemType.CONTACT) ||
                    (item.type == ItemType.IMAGE) || (item.type == ItemType.ETC_INTERNET_DAUM)
                    || (item.type == ItemType.ETC_INTERNET_GOOGLE) || (item.type == ItemType.ETC_INTERNET_NATE)
                    || (item.type == ItemType.ETC_INTERNET_NAVER) || (item.type == ItemType.ETC_PLAYSTORE)
                    || (item.type == ItemType.ETC_TMAP_SKT) || (item.type == ItemType.ETC_TMAP_ETC)
                    || (item.type == ItemType.ETC_TSTORE) || (item.type == ItemType.ETC_MELON)
                    || (item.type == ItemType.ETC_11ST) || (item.type == ItemType.ETC_COUPANG)
                    || (item.type == ItemType.ETC_WEMAKE) || (item.type == ItemType.ETC_TMON)
                    || (item.type == ItemType.ETC_GMARKET) || (item.type == ItemType.ETC_DAUMMAP)
                    || (item.type == ItemType.ETC_YOUTUBE) || (item.type == ItemType.ETC_NAVERMAP)
                    || (item.type == ItemType.ETC_SYRUP) || (item.type == ItemType.ETC_T114) || (item.type == ItemType.ETC_MNET) || (item.type == ItemType.ETC_BUGS) || (item.type == ItemType.ETC_TVING) || (item.type == ItemType.ETC_AFREECA) ||
                    (item.type == ItemType.ETC_SYRUPTABLE) || (item.type == ItemType.ETC_OKCASHBAG) ||
                    (item.type == ItemType.ETC_GIFTICON) || (item.type == ItemType.ETC_INSTAGRAM) ||
                    (item.type == ItemType.ETC_AMAZON) || (item.type == ItemType.ETC_YAHOO) ||
                    (item.type == ItemType.ETC_BING) || (item.type == ItemType.ETC_EBAY) ||
                    (item.type == ItemType.ETC_WIKIPEDIA) || (item.type == ItemType.ETC_TOKOPEDIA) ||
                    (item.type == ItemType.ETC_LAZADA) || (item.type == ItemType.ETC_ELEVENIA) ||
                    (item.type == ItemType.ETC_BAIDU) || (item.type == ItemType.ETC_HAOSOU) ||
                    (item.type == ItemType.ETC_360) || (item.type == ItemType.ETC_BAIDU_APPSTORE) ||
                    (item.type == ItemType.ETC_YINGYONGBAO) || (item.type == ItemType.ETC_BAIDU_MAP) ||
                    (item.type == ItemType.ETC_1688) || (item.type == ItemType.ETC_TAOBAO) || (item.type == ItemType.ETC_YOUKU))) {

                Bitmap icon = searchWidget.queryIcon(item);
                if (icon != null) {
                    contentViewHolder.imageView.setImageBitmap(icon);
                } else {
                    // Clearing first stops a recycled row from showing its previous icon until the
                    // IconTask's placeholder is set.
                    contentViewHolder.imageView.setImageBitmap(null);
                    IconTask task = new IconTask(contentViewHolder.imageView, item);
                    getTasks().add(task);
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }

            // Expandable rows skip both icon branches above and always show the "more" drawable.
            if (item.expandable && contentViewHolder.imageView != null) {
                contentViewHolder.imageView.setImageResource(R.drawable.more);
            }

            if (contentViewHolder.appTextView != null) {
                // Contact, app and image titles go in appTextView; audio, video and the fixed
                // entries use internetTextView. internetTextView is used unchecked here, so the
                // layout must provide it whenever appTextView exists.
                if ((item.type == ItemType.CONTACT) || (item.type == ItemType.APP) || (item.type == ItemType.IMAGE)) {
                    contentViewHolder.internetTextView.setVisibility(View.GONE);
                    contentViewHolder.appTextView.setVisibility(View.VISIBLE);
                    contentViewHolder.appTextView.setText(item.title);
                    contentViewHolder.appTextView.setEnabled(true);
                } else {
                    contentViewHolder.internetTextView.setVisibility(View.VISIBLE);
                    contentViewHolder.appTextView.setVisibility(View.GONE);
                    contentViewHolder.internetTextView.setText(item.title);
                    contentViewHolder.internetTextView.setEnabled(true);
                }
            }

            // The check view is hidden on every bind.
            if (contentViewHolder.checkView != null) {
                contentViewHolder.checkView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reads the header flag of the item at that position. With a null list it returns false;
     * otherwise the position must be in range, or get throws.
     */
    public boolean isHeader(int position) {
        return (items == null ? false : items.get(position).header);
    }

    /**
     * Logs the type of the clicked search result.
     */
    private void logType(String type) {
        HashMap<String, String> param = new HashMap<String, String>();
        // For example, a contact click sends Type = "Contact"; both map types send the same label.
        param.put("Type", type); // type of search result

        AppEventTracker.logEvent(context, "Search Widget Result Icon Click Number Type", param);
    }

    @Override
    public Filter getFilter() {
        // Built once on first use. It reads searchWidget state, so results always reflect the
        // widget's current item lists.
        if (filter == null) {
            filter = new Filter() {
                
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    // A null or empty constraint publishes an empty list with count 0. That clears
                    // the rows entirely, so not even the settings row is shown.
                    if (constraint != null) { //check searchText
                        if (constraint.length() == 0) {
                            results.values = new ArrayList<SearchItem>();
                            results.count = 0;
                            return results;
                        }
                    } else {
                        results.values = new ArrayList<SearchItem>();
                        results.count = 0;
                        return results;
                    }

                    // Fresh group lists every pass, so results from an earlier search never carry
                    // over.
                    contactResults = new LinkedList<SearchItem>();
                    appResults = new LinkedList<SearchItem>();
                    imageResults = new LinkedList<SearchItem>();
                    mediaResults = new LinkedList<SearchItem>();

                    //select etc search items
                    ArrayList<SearchItem> etcItems = (ArrayList<SearchItem>)searchWidget.getETC().clone();
                    if (etcItems == null || etcItems.size() == 0) {
                        searchWidget.addETS(etcItems);
                    }

                    //select local search items
                    ArrayList<SearchItem> searchItems = (ArrayList<SearchItem>)searchWidget.getItems().clone();

                    // The keyword is trimmed with all spaces removed, so " Kim Su " becomes
                    // "KimSu". numericKeyword only drops dashes, so "010-1234" becomes "0101234".
                    // Both casts require the constraint to be a String.
                    String keyword = constraint != null ? ((String) constraint).trim().replace(" ", "") : null;
                    String numericKeyword = constraint != null ? ((String) constraint).replace("-", "") : null;
                    
                    if (searchItems != null && searchItems.size() > 0) {
                        for (SearchItem item : searchItems) {
                            if (item == null) {
                                continue;
                            }

                            // Titles get the same space removal as the keyword. An untitled item
                            // is matched against the no-name string resource instead.
                            String title = item.title != null ? item.title.toString().trim().replace(" ", "") :
                                    context.getResources().getString(R.string.homewidget_search_noname);
                            // Dashes are stripped from data so numbers match either way they are
                            // typed. For example "010-1234-5678" becomes "01012345678", which
                            // contains the keyword "1234".
                            String data = item.data != null ? item.data.replace("-", "") : null;
                            String alias = item.titleAlias != null ? item.titleAlias.toString() : null;

                            // The alias is only tried when the title does not match, as the next
                            // check shows.
                            boolean match = HangulMatcher.matchStringIgnoreCase(title, keyword);

                            // check title alias name before continuing next condition
                            if (!match) {
                                match = HangulMatcher.matchStringIgnoreCase(alias, keyword);
                            }

                            switch (item.type) {
                                case CONTACT:
                                    // Contacts also match when their dashless data contains the
                                    // dashless keyword, so a contact can be found by part of its
                                    // number even when its name does not match.
                                    if (match || (data != null && data.contains(numericKeyword))) {
                                        contactResults.add(item);
                                    }
                                    break;
                                case APP:
                                    if (match) {
                                        appResults.add(item);
                                    }
                                    break;
                                case IMAGE:
                                    if (match) {
                                        imageResults.add(item);
                                    }
                                    break;
                                case AUDIO:
                                // Audio and video fall into one shared media group.
                                case VIDEO:
                                    if (match) {
                                        mediaResults.add(item);
                                    }
                                    break;
                                // Other types are ignored here; fixed entries come only from
                                // etcItems.
                                default:
                            }
                        }
                    }

                    // The whole list is rebuilt under LOCK so an expand click cannot read it
                    // half-built. Groups are added in a fixed order: contacts, apps, images,
                    // media, fixed entries, then the settings row. Empty groups get no header.
                    synchronized (LOCK) {
                    searchItemList.clear();
                    if (contactResults != null && contactResults.size() > 0) {
                        searchItemList.addHeader(ItemType.CONTACT);
                        searchItemList.addItems(ItemType.CONTACT, contactResults,
                                8, 0);
                    }
                    if (appResults != null && appResults.size() > 0) {
                        searchItemList.addHeader(ItemType.APP);
                        searchItemList.addItems(ItemType.APP, appResults,
                                8, 0);
                    }
                    if (imageResults != null && imageResults.size() > 0) {
                        searchItemList.addHeader(ItemType.IMAGE);
                        searchItemList.addItems(ItemType.IMAGE, imageResults,
                                8, 0);
                    }
                    if (mediaResults != null && mediaResults.size() > 0) {
                        // The media group is headed with the AUDIO type even when it also holds
                        // video items.
                        searchItemList.addHeader(ItemType.AUDIO);
                        searchItemList.addItems(ItemType.AUDIO, mediaResults,
                                8, 0);
                    }

                    if (etcItems != null && etcItems.size() > 0) {
                        searchItemList.addHeader(ItemType.ETC);
                        // The fixed-entry group is added with 0, 0 rather than the 8, 0 passed for
                        // the local groups.
                        searchItemList.addItems(ItemType.ETC, etcItems, 0, 0);
                    }

                    // The settings row is always added last, so it ends every non-empty search.
                    searchItemList.addItem(ItemType.SEARCH_SETTING);

                    // With more than one entry, index 0, the first entry added in this pass, is
                    // dropped. When only the settings row exists, it is kept.
                    if (searchItemList.getSearchItemSize() > 1) {
                        searchItemList.removeItem(0);
                    }

                    // A copy, so the published results do not share a list with searchItemList,
                    // which the next pass clears. The count includes header and settings rows.
                    results.values = new ArrayList<SearchItem>(searchItemList.getSearchItems());
                    results.count = searchItemList.getSearchItems().size();
                    }

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // This runs on the UI thread. Results are copied into a new list, so items
                    // does not share its backing list with searchItemList.
                    if (results != null && results.values != null && results.values instanceof ArrayList) {
                        items = new ArrayList<SearchItem>();
                        items.addAll((ArrayList) results.values);
                        if (results.values != null) {
                            // Only updated when a list was actually delivered, so a failed or
                            // empty result keeps the previous count.
                            searchResultCount = results.count;
                        }
                    }

                    String keyword = constraint != null ? ((String) constraint).trim().replace(" ", "") : null;

                    // A full redraw, because headers and groups may all have changed.
                    notifyDataSetChanged();
                    
                }
                
            };
        }
        
        return filter;
    }

    /**
     * Reports the count from the last published result, widened from int.
     */
    public long getSearchResultCount() {
        return searchResultCount;
    }

    /**
     * Returns the live list, not a copy; binding adds to it and completed tasks remove themselves
     * from it.
     */
    public ArrayList<AsyncTask<Void, Void, Void>> getTasks() {
        return tasks;
    }

    /**
     * Cancel image loaders
     */
    public void cancelImageLoaders() {
        // cancel(true) may interrupt a task that is running. Clearing afterwards drops every
        // reference, including to tasks that had not yet removed themselves.
        for (AsyncTask<Void, Void, Void> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * The last contact action dialog shown from a click, kept so closeDialog can dismiss it.
     */
    private ContactActionDialogFragment contactDialog;

    /**
     * Queries Data rows whose contact id matches and whose MIME type is phone. DATA1 is the number
     * and DATA2 the phone type. Each number becomes a one-entry map keyed "mobile", "home" or
     * "work"; work-mobile numbers also use "work". Other types and empty numbers are skipped, and
     * rows keep cursor order since no sort is given.
     */
    private ArrayList<HashMap<String, String>> queryPhoneNumbers(String contactId) {
        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
        
        Uri baseUri = Data.CONTENT_URI;
        String[] projection = new String[] { Data.DATA2, Data.DATA1 };
        String selection = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
        String[] selectionArgs = new String[] { contactId, Phone.CONTENT_ITEM_TYPE };
        String sortOrder = null;
        
        Cursor base = context.getContentResolver().query(baseUri, projection,
                selection, selectionArgs, sortOrder);
        
        try {
            // An empty cursor returns an empty list, which the click handler treats as "no phone
            // numbers".
            if (base.moveToFirst()) {
                int col1 = base.getColumnIndexOrThrow(Data.DATA1);
                int col2 = base.getColumnIndexOrThrow(Data.DATA2);
                do {
                    String number = base.getString(col1);
                    int phoneType = base.getInt(col2);
                    switch (phoneType) {
                    case Phone.TYPE_MOBILE:
                        if (number != null && number.length() > 0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("mobile", number);
                            results.add(map);
                        }
                        break;
                    case Phone.TYPE_HOME:
                        if (number != null && number.length() > 0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("home", number);
                            results.add(map);
                        }
                        break;
                    case Phone.TYPE_WORK:
                    case Phone.TYPE_WORK_MOBILE:
                        if (number != null && number.length() > 0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("work", number);
                            results.add(map);
                        }
                        break;
                    default:
                        break;
                    }
                    
                } while (base.moveToNext());
            }
        } finally {
            // The cursor is closed even when reading a column throws.
            base.close();
        }
        
        return results;
    }
    
    /**
     * Dismisses and forgets the dialog; calling it again, or before any dialog was shown, does
     * nothing.
     */
    public void closeDialog() {
        if (contactDialog != null) {
            contactDialog.dismiss();
            contactDialog = null;
        }
    }

    /**
     * Shows a placeholder from getPrepareIcon, fetches the real icon with searchWidget.getIcon on
     * a worker thread, then sets it on the UI thread. The constructor tags the ImageView with the
     * task so that a rebind of the view can cancel it.
     */
    private class IconTask extends AsyncTask<Void, Void, Void> {
        private ImageView imageView;
        private Bitmap icon;
        private SearchItem item;

        public IconTask(ImageView imageView, SearchItem item) {
            this.imageView = imageView;
            this.item = item;
            this.imageView.setTag(this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageView.setImageBitmap(searchWidget.getPrepareIcon(item.type));
        }

        @Override
        protected Void doInBackground(Void ... params) {
            icon = searchWidget.getIcon(item);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A null icon leaves the placeholder in place, and the task stays in tasks until
            // cancelImageLoaders clears the list.
            if (icon != null && !isCancelled()) {
                imageView.setImageBitmap(icon);
                getTasks().remove(this);
            }

            // The tag is cleared so a later bind does not try to cancel a finished task, and the
            // view reference is dropped so the task no longer holds it.
            if (imageView != null) {
                imageView.setTag(null);
                imageView = null;
            }
        }
    }

    /**
     * Task that fetches the app icon from cache asynchronously.
     *
     */
    private class AppIconTask extends AsyncTask<Void, Void, Void> {
        private ImageView imageView;
        private Bitmap icon;
        private SearchItem item;

        public AppIconTask(ImageView imageView, SearchItem item) {
            this.imageView = imageView;
            this.imageView.setTag(this);
            this.item = item;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imageView.setImageBitmap(searchWidget.getPrepareIcon(item.type));
        }

        @Override
        protected Void doInBackground(Void ... params) {
            Bitmap icon = item.icon;
            if (icon == null && iconCache != null && item.intent != null &&
                    item.intent.getComponent() != null) {
                icon = iconCache.getIcon(item.intent.getComponent(), null, null);
            }

            if (icon == null && iconCache != null) { // use default icon
                icon = iconCache.getDefaultIcon();
            }
            // Written from the worker thread; item.icon is read later on the UI thread when the
            // row is bound again.
            item.icon = icon;
            this.icon = icon;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Same DST_IN masking as the direct path in onBindViewHolder, giving the icon the
            // mask's size and shape.
            if (icon != null && !isCancelled()) {
                Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_icon_mask);
                Bitmap maskedIcon = Bitmap.createBitmap(
                        mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas1 = new Canvas(maskedIcon);

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                canvas1.drawBitmap(icon, 0, 0, null);
                canvas1.drawBitmap(mask, 0, 0, paint);

                paint.setXfermode(null);

                imageView.setImageBitmap(maskedIcon);

                getTasks().remove(this);
            }
            if (imageView != null) {
                imageView.setTag(null);
                imageView = null;
            }
        }
    }

    /**
     * Holds the items of search result
     */
    public static class SearchItem {
        public ItemType type;
        public Uri pictureUri = null;
        public Uri executeUri = null;
        public CharSequence title;
        public CharSequence titleAlias;
        public CharSequence packageName;
        public String data = null;

        public Intent intent = null;
        /**
         * -1 is the default for the use counters that are not set.
         */
        public long lastTimeUsed = -1;
        public long timesUsed = -1;

        public Bitmap icon;
        public long rtime;

        /**
         * The rcount fields default to -1 and are copied by the copy constructor; this adapter
         * does not read them.
         */
        public int rcount = -1;

        public int rcount1 = -1;
        public int rcount2 = -1;
        public int rcount3 = -1;
        public int rcount4 = -1;
        public int rcount5 = -1;

        /**
         * Package-private flags. header marks divider rows, and expandable marks "more" rows whose
         * click expands a group.
         */
        boolean header = false;
        boolean expandable = false;

        public SearchItem(boolean header, ItemType type) {
            this.header = header;
            this.type = type;
        }

        public SearchItem(ItemType type) {
            this.header = false;
            this.type = type;
        }

        /**
         * A shallow copy of every field except packageName, which stays null in the copy. The
         * icon, intent and URIs are shared with the original.
         */
        public SearchItem(SearchItem item) {
            this.type = item.type;
            this.title = item.title;
            this.titleAlias = item.titleAlias;
            this.icon = item.icon;
            this.pictureUri = item.pictureUri;
            this.executeUri = item.executeUri;
            this.data = item.data;
            this.intent = item.intent;
            this.lastTimeUsed = item.lastTimeUsed;
            this.timesUsed = item.timesUsed;
            this.rtime = item.rtime;

            this.rcount = item.rcount;

            this.rcount1 = item.rcount1;
            this.rcount2 = item.rcount2;
            this.rcount3 = item.rcount3;
            this.rcount4 = item.rcount4;
            this.rcount5 = item.rcount5;

            this.header = item.header;
            this.expandable = item.expandable;
        }
        
        @Override
        public String toString() {
            // Used for logging, for example "(APP) Calculator".
            return "(" + type + ") " + title;
        }

        /**
         * Each type's value is the label sent as the analytics Type parameter. ETC heads the
         * fixed-entry group and SEARCH_SETTING marks the settings row; both map types share the
         * label "Tmap".
         */
        public enum ItemType {
            AUDIO("Audio"),
            VIDEO("Video"),
            CONTACT("Contact"),
            APP("App"),
            IMAGE("Image"),
            ETC_INTERNET_DAUM("Daum"),
            ETC_INTERNET_GOOGLE("Google"),
            ETC_INTERNET_NATE("Nate"),
            ETC_INTERNET_NAVER("Naver"),
            ETC("Etc"),
            ETC_TSTORE("Tstore"),
            ETC_PLAYSTORE("PlayStore"),
            ETC_TMAP_SKT("Tmap"),
            ETC_TMAP_ETC("Tmap"),
            ETC_MELON("Melon"),
            ETC_11ST("11st"),
            ETC_COUPANG("Coupang"),
            ETC_WEMAKE("Wemake"),
            ETC_TMON("Tmon"),
            ETC_GMARKET("Gmarket"),
            ETC_YOUTUBE("Youtube"),
            ETC_NAVERMAP("NaverMap"),

            ETC_DAUMMAP("DaumMap"),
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
            ETC_INSTAGRAM("Instagram"),
            ETC_AMAZON("Amazon"),
            ETC_BING("Bing"),
            ETC_EBAY("Ebay"),
            ETC_WIKIPEDIA("Wikipedia"),
            ETC_TOKOPEDIA("Tokopedia"),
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
            ETC_YOUKU("Youku");

            private String value;
            ItemType(String value) {
                this.value = value;
            }

            public String getValue() {
                return this.value;
            }
        }
    }

    /**
     * Asks before calling a contact from a long press. OK places the call and, if the box is
     * checked, saves the never-ask preference; Cancel only closes the dialog.
     */
    public static class ContactLongClickDialog extends DialogFragment {

        /**
         * The number travels in the arguments bundle, which the platform restores if the fragment
         * is recreated.
         */
        public static ContactLongClickDialog newInstance(String phonenumber) {
            ContactLongClickDialog f = new ContactLongClickDialog();
            Bundle b = new Bundle();
            b.putString("phonenumber", phonenumber);
            f.setArguments(b);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String phonenumber = getArguments().getString("phonenumber");
            final Activity activity = getActivity();
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A shared dialog frame is inflated first, then this dialog's content is inflated into
            // its content FrameLayout, with the OK and Cancel buttons coming from the frame.
            View view = View.inflate(activity, R.layout.dialog_new_default, null);
            dialog.setContentView(view);
            FrameLayout content = (FrameLayout) view.findViewById(R.id.content);
            activity.getLayoutInflater().inflate(R.layout.dialog_searchwidget_contact_longclick, content, true);
            final CheckBox checkBox = (CheckBox) content.findViewById(R.id.dialog_searchwidget_contact_longclick_check);
            checkBox.setClickable(true);
            checkBox.setFocusable(true);
            View ok = view.findViewById(R.id.dialog_new_default_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving true makes later contact long presses call right away, without
                    // showing this dialog.
                    if (checkBox.isChecked()) {
                        SharedPreferences.Editor editor = Gestures.Settings2.getSettingPreferences(activity).edit();
                        editor.putBoolean("searchwidget.contact.longclick.never.ask", true);
                        // commit writes the preference synchronously, before the call activity
                        // starts.
                        editor.commit();
                    }

                    // ACTION_CALL dials immediately rather than opening the dialer, so it needs
                    // the CALL_PHONE permission.
                    Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenumber));
                    startActivity(it);
                    dismiss();
                }
            });

            View cancel = view.findViewById(R.id.dialog_new_default_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return dialog;
        }

        /**
         * Only defers to the superclass; no extra state is released.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

}
