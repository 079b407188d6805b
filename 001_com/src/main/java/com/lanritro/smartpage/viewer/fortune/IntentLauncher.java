/*
 * Static helpers turn a user tap into an Intent and start it from the given Activity. Each applies
 * a transition animation with overridePendingTransition right after the start, and many then
 * report analytics through the LauncherBridge singleton. Targets are this app's own detail and
 * settings screens, plus system or third-party handlers such as the dialer, messaging, maps,
 * calendar, contacts, settings, the share chooser and the clipboard. The news and content-link
 * paths first check connectivity, show a blocking dialog when it fails, and record visited links
 * in PrefStore.COMMON keyed by URL. Launches of other apps catch ActivityNotFoundException and log
 * it under the tag VV, while starts of this app's own activities carry no such guard.
 */
package com.lanritro.smartpage.viewer.fortune;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.activity.ContentDetailActivity;
import com.lanritro.smartpage.viewer.activity.FortuneDetailActivity;
import com.lanritro.smartpage.viewer.activity.NewsDetailActivity;
import com.lanritro.smartpage.viewer.activity.SmartPageSettingsActivity;
import com.lanritro.smartpage.viewer.activity.WeatherDetailActivity;
import com.lanritro.smartpage.viewer.common.AnalyticsEvents;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.contents.card.header.AnniversaryCard;
import com.lanritro.smartpage.viewer.popup.PopupDialogs;
import com.lanritro.smartpage.viewer.device.Prefs.PrefStore;

import java.util.HashMap;

/**
 * <pre>
 * Intent을 이용해 다른 Activity를 실행한다.
 * </pre> 
 */

public class IntentLauncher {
     
    /**
     * 날씨 상세 정보를 출력한다.
     */
    public static void launchWeatherDetailActivity(Activity activity) {
        // startActivityForResult lets the caller's onActivityResult recognise the weather screen's
        // return by ViewerConstants.REQUEST_CODE_WEATHER_DETAIL.
        activity.startActivityForResult(new Intent(activity, WeatherDetailActivity.class), ViewerConstants.REQUEST_CODE_WEATHER_DETAIL);
        // overridePendingTransition only affects the transition started just before it, so it must
        // follow startActivity. Here the new screen fades in and the current one has no exit
        // animation.
        activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
    }
    
    /**
     * 뉴스 Detail Activity를 출력한다.
     * @param link_url 보여줄 link url
     * @param show_header : true 면 뉴스 Header를 보여준다.
     */
    public static void launchNewsDetailActivity(SmartPageView pageView, View view, String link_url, boolean show_header) {
        // When NetworkStatusUtil.use3GnWifi reports false, the user gets the network blocking
        // dialog and nothing is marked, launched or logged.
        if (!NetworkStatusUtil.use3GnWifi(pageView.getContext())) {
            PopupDialogs.showNetworkBlockingDlg(pageView);
            return;
        }
        
        // An empty link_url skips the visited marking, the launch and both log events.
        if (!Utils.isEmptyString(link_url)) {
            if (view != null) {
                // Visited links are remembered in PrefStore.COMMON with the URL itself as key. The
                // cast requires that any value stored under that key is a Boolean.
                Boolean isVisitedNews = (Boolean) PrefStore.COMMON.getValue(pageView.getContext(), link_url);
                
                // Only a first visit (no stored value, or false) writes true and dims the view to
                // half opacity. An already-visited link leaves the view's alpha untouched here.
                if (isVisitedNews == null || "".equals(isVisitedNews) || !isVisitedNews) {
                    PrefStore.COMMON.setValue(pageView.getContext(), link_url, true);
                    view.setAlpha(0.5f);
                }
            }
            
            // Started with plain startActivity, so no result comes back, unlike the weather and
            // fortune screens.
            Intent intent = new Intent(pageView.getActivity(), NewsDetailActivity.class);
            intent.putExtra("link_url", link_url);
            intent.putExtra("show_header", show_header);
            pageView.getActivity().startActivity(intent);
            pageView.getActivity().overridePendingTransition(R.anim.activity_launch_fade_in, 0);

            // Both events are sent right after the launch call, whether or not the visited marking
            // happened.
            LauncherBridge.getInstance().sendLogEvent("News_Read");
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        }
    }
    
    /**
     * YouTube 실행한다. 
     * @param activity
     * @param url
     */
    public static void launchYouTube(Activity activity, String url) {
        // A null or empty url does nothing. Otherwise the URL goes to whatever app handles
        // ACTION_VIEW for it, and a missing handler is only logged.
        if (!Utils.isEmptyString(url)) {

            try {
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(appIntent);  
                // Uses the slide_from_right and push_slightly animations rather than the fade used
                // for in-app detail screens.
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.push_slightly);
            } catch (ActivityNotFoundException e) {
                Log.e("VV", e.getMessage());
            }
        }
    }

    /**
     * link를 콘텐츠 상세에 띄운다.
     * @param pageView
     * @param view 
     * @param link_url
     */
    public static void launchContentLink(SmartPageView pageView, TextView view, String link_url) {
        // Delegates with the flag false, so Content_Read is logged.
        launchContentLink(pageView, view, link_url, false);
    }
    
    /**
     * link를 콘텐츠 상세에 띄운다.
     * @param pageView
     * @param view 
     * @param link_url
     * @param responseWebSmartPageSettings true 면 Content_Read 로그를 보내지 않는다.
     */
    public static void launchContentLink(SmartPageView pageView, TextView view, String link_url, boolean responseWebSmartPageSettings) {

        // The connectivity check comes first, so offline taps neither mark the link visited nor
        // log anything.
        if (!NetworkStatusUtil.use3GnWifi(pageView.getContext())) {
            PopupDialogs.showNetworkBlockingDlg(pageView);
            return;
        }
        
        // This is the same visited-link marking as the news launcher. link_url must be non-null,
        // since it is used as a preference key and contains is called on it below.
        if (view != null) {
            Boolean isVisitedNews = (Boolean) PrefStore.COMMON.getValue(pageView.getContext(), link_url);
            
            if (isVisitedNews == null || "".equals(isVisitedNews) || !isVisitedNews) {
                PrefStore.COMMON.setValue(pageView.getContext(), link_url, true);
                view.setAlpha(0.5f);
            }
        }
        
        if (link_url.contains("www.youtube.com")) {
            launchYouTube(pageView.getActivity(), link_url);
        }
        else {
            String title = null;
            
            // The tapped TextView's text becomes the title. A null view or blank text leaves title
            // null.
            if (view != null && (view.getText() != null && !Utils.isEmptyString(view.getText().toString()))) {
                title = view.getText().toString();
            }

            // The bundle exists only when there is a title. For example, view text "Today" gives a
            // bundle with title="Today", while empty text passes null and adds no title extra.
            Bundle bundle = null;
            
            if (!Utils.isEmptyString(title)) {
                bundle = new Bundle();
                bundle.putString("title", title);
            }
            
            launchContentLink(pageView.getActivity(), link_url, bundle);
        }
        
        // Content_Read is suppressed when the flag is true. SmartPage_Use is sent in every case
        // past the network check, including when the YouTube start failed or the link was empty
        // and nothing started.
        if (!responseWebSmartPageSettings) {
            LauncherBridge.getInstance().sendLogEvent("Content_Read");
        }  
        LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
    }

    
    /**
     * link를 콘텐츠 상세 Activity에 띄운다. 
     * @param activity
     * @param link_url
     * @param bundle 
     */
    public static void launchContentLink(Activity activity, String link_url, Bundle bundle) {

        // An empty link_url returns silently without starting anything.
        if (!Utils.isEmptyString(link_url)) {
            Intent intent = new Intent(activity, ContentDetailActivity.class);
            intent.putExtra("link_url", link_url);
            // show_header is always true on this path, unlike the news launcher, where the caller
            // chooses it.
            intent.putExtra("show_header", true);
            
            // putExtras runs after the fixed extras, so a bundle key named link_url or show_header
            // would replace them. A bundle holding only title adds it beside the two fixed extras.
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);

        }
    }
    
    /**
     * Launch Tmap. 
     * @param activity
     */
    public static void launchTmap(Activity activity, String runPOI) {
        try {
            // getLaunchIntentForPackage returns null when the hard-coded package is not installed,
            // and the method then does nothing.
            Intent tmap = activity.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.l001mtm091");
            
            if (tmap != null) {
                tmap.setData(Uri.parse("tmap://search?name=" + runPOI));
                // FLAG_ACTIVITY_NEW_TASK starts the target app in its own task rather than on top
                // of this activity's task.
                tmap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(tmap);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.push_slightly);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }

    /**
     * GPS 설정 화면을 띄운다.
     * @param activity
     */
    public static void launchGpsSettings(Activity activity) {
        try {
            // Opens the system location-source settings screen, where location services such as
            // GPS are switched on.
            Intent appIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(appIntent);
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }
    
    /**
     * Launch Default Dial Screen. 
     * @param activity
     */
    public static void launchDial(Activity activity, String phone, boolean callBack, Card card) {
        try {
            Intent appIntent;
            
            // callBack true uses ACTION_CALL, which places the call at once and needs the
            // CALL_PHONE permission. callBack false uses ACTION_DIAL, which only opens the dialer
            // with the number filled in.
            if (callBack) {
                appIntent = new Intent(Intent.ACTION_CALL);
            }
            else {
                appIntent = new Intent(Intent.ACTION_DIAL);
            }
            
            // For example, phone "0101234" gives the URI tel:0101234.
            appIntent.setData(Uri.parse("tel:" + phone));
            activity.startActivity(appIntent);  
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
            
            // The event depends on the card: an AnniversaryCard logs Bday_Call_Tap, any other card
            // logs MissedCall_CallBack_Tap, and a null card logs neither. These run only after
            // startActivity succeeded, because an ActivityNotFoundException jumps past them.
            if (card != null) {
                LauncherBridge.getInstance().sendLogEvent(card instanceof AnniversaryCard ? "Bday_Call_Tap" : "MissedCall_CallBack_Tap", true);
            }
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }
    
    /**
     * 전화번호를 가지고 메세지 화면을 띄운다.
     * @param activity
     * @param phone
     * @param card
     */
    public static void launchMessage(Activity activity, String phone, Card card) {
        try {
            Intent sendto = new Intent( Intent.ACTION_SENDTO);
            // The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to the number,
            // for example smsto:0101234.
            sendto.setData(Uri.parse("smsto:" + phone));
            activity.startActivity(sendto);
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
            
            // Same card-based choice as launchDial: Bday_Message_Tap for an AnniversaryCard,
            // MissedCall_MessageBack_Tap for any other card, nothing for null.
            if (card != null) {
                LauncherBridge.getInstance().sendLogEvent(card instanceof AnniversaryCard ? "Bday_Message_Tap" : "MissedCall_MessageBack_Tap", true);
            }
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }
    
    /**
     * 설정 화면을 띄운다. 
     * @param activity
     */
    public static void launchWirelessSettings(Activity activity) {
        try {
            // ACTION_SETTINGS opens the main system settings screen, not a wireless-specific page.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }

    /**
     * 지도 앱을 실행한다.
     * @param activity
     * @param where
     * @param packageName
     */
    public static void launchMaps(Activity activity, String where, String packageName) {
        Intent appIntent = null;
        
        // The hard-coded package is started through its own launch intent with its custom search
        // URI, and any other package gets a geo: query. If that package is not installed, the
        // intent stays null and nothing happens.
        if ("com.skt.skaf.l001mtm091".equals(packageName)) {
            appIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            
            if (appIntent != null) {
                appIntent.setData(Uri.parse("tmap://search?name=" + where));
            }
        }
        else {
            // A geo URI with 0,0 coordinates and a q parameter asks the map app to search for
            // where; for example, "City Hall" gives geo:0,0?q=City Hall.
            String uri = "geo:0,0?q=" + where;

            Uri location = Uri.parse(uri);
            appIntent = new Intent(Intent.ACTION_VIEW, location);
            // setPackage limits the view intent to the given map app. If that app is absent,
            // startActivity throws ActivityNotFoundException instead of offering another app.
            appIntent.setPackage(packageName);
        }
        
        if (appIntent != null) {
            try {
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(appIntent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.push_slightly);
                
                // The analytics payload carries the map app's event name under RunMap, looked up
                // from packageName by AnalyticsEvents. These events are reached only after a
                // successful start.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("RunMap", AnalyticsEvents.getEventName(packageName));
                
                LauncherBridge.getInstance().sendLogEvent("NextEvent_Map_Tap", data, true);
                LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
            } catch (ActivityNotFoundException e) {
                Log.e("VV", e.getMessage());
            }
        }
    }
    
    /**
     * 전화 기록을 보여준다. 
     * @param activity
     */
    public static void launchCallLog(Activity activity) {
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);        
            // Setting only the call-log MIME type asks for an app that views the call history as a
            // whole, not one entry.
            appIntent.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
            activity.startActivity(appIntent);
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }

    /**
     * 캘린더 디테일 뷰를 보여준다.
     * @param activity
     * @param eventId
     */
    public static void launchCalendarDetailView(Activity activity, String eventId) {
        
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse("content://com.android.calendar/events/" + eventId));
            activity.startActivity(appIntent);  
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
    
            LauncherBridge.getInstance().sendLogEvent("NextEvent_Tap", true);
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }
    
    public static void launchContactsDetailView(Activity activity, String contactId) {
        
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
            activity.startActivity(appIntent);
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
            
            LauncherBridge.getInstance().sendLogEvent("Bday_Contacts_Tap", true);
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }
    
    /**
     * 스마트페이지 설정 Activity를 실행한다.
     */
    public static void launchSmartPageSettingsActivity(Activity activity) {
        // This literal request code is what the caller's onActivityResult must match to recognise
        // the settings screen's return.
        activity.startActivityForResult(new Intent(activity, SmartPageSettingsActivity.class), 39320);
        activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
    }

    /**
     * 공유하기를 실행한다.
     * @param activity
     * @param title
     * @param link
     */
    public static void launchShare(Activity activity, String title, String link) {

        try {
            // Shares the link as plain text with title as the subject, through a chooser titled
            // with R.string.menu_share, so the user picks the target app each time.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, link);
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_share)));
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
    
            // Content_Share is logged as soon as the chooser starts, not when the user completes a
            // share.
            LauncherBridge.getInstance().sendLogEvent("Content_Share");
            LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }

    /**
     * 링크를 Clip Board에 복사하기 
     * @param activity
     * @param title
     * @param link
     */
    public static void copyClipboard(Activity activity, String title, String link) {
        // The clip stores link as plain text with title as its label and replaces whatever was on
        // the clipboard. A toast then confirms the copy.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(title, link); //Label for the clip
        clipboard.setPrimaryClip(clip);
        
        Utils.showToast(activity, R.string.copylink_msg);
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW for it, does nothing for a null or empty url,
     * and only logs when no app can handle it. It sends no analytics events.
     */
    public static void launchBrowser(Activity activity, String url) {
        if (!Utils.isEmptyString(url)) {
            try {
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(appIntent);  
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.push_slightly);
            } catch (ActivityNotFoundException e) {
                Log.e("VV", e.getMessage());
            }
        }
    }
    
    /**
     * 오늘의 운세 상세를 표시한다.
     * @param activity
     * @param iconId : 운세 아이콘
     * @param text : 운세 내용
     */
    public static void launchFortuneDetailActivity(Activity activity, String iconId, String text) {
        // The icon id and fortune text travel in a Bundle under iconId and text, and the screen is
        // started for a result with ViewerConstants.REQUEST_FORTUNE_DETAIL. SPFortune_View is
        // logged on every call, with no guard around the start.
        Intent intent = new Intent(activity, FortuneDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("iconId", iconId);
        bundle.putString("text", text);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, ViewerConstants.REQUEST_FORTUNE_DETAIL);
        activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
        LauncherBridge.getInstance().sendLogEvent("SPFortune_View");
    }

    public static void launchAppSettings(Activity activity, String packageName) {
        try {
            // Opens the system app-details page for packageName through a package: URI, for
            // example package:com.example.app. NEW_TASK with CLEAR_TOP starts it in its own task
            // and closes any activities above an existing instance there.
            Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appIntent.setData(Uri.parse("package:" + packageName));
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(appIntent);
            activity.overridePendingTransition(R.anim.activity_launch_fade_in, 0);
        } catch (ActivityNotFoundException e) {
            Log.e("VV", e.getMessage());
        }
    }
 
}
