/*
 * Checks a remote server for a new notification at most about once per 23 hours of uptime, then
 * shows it as a system notification that opens a link when tapped. updateStatus decides from a
 * stored elapsedRealtime mark whether a check is due. checkRemoteServer asks for the latest update
 * date through MarketInfoTask, and mCheckListener compares that date with the stored one; when it
 * is newer, getDataFromRemoteServer fetches the notification and its optional icon off the main
 * thread. The result is posted under one fixed notification ID, and a tap starts
 * NotiHandlerService, which routes the link by its type. Both timestamps live in one private
 * preferences file.
 */
package com.cysanix.launcher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cysanix.launcher.usersettings.MarketInfoTask;
import com.cysanix.launcher.usersettings.NoticeDetailActivity;
import com.cysanix.launcher.usersettings.TaskCallback;
import com.cysanix.launchersupport.marketsupport.MarketType;
import com.cysanix.store.ShopLinkActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance works with the context and market type given at construction; the language is read
 * once then and sent with every request the instance makes.
 */
public class RemoteNotifications {
    private final Context context;
    private final String language;
    private final int marketType;
    /**
     * Preference key for the elapsedRealtime value at the last successful check; it is written
     * only when the server answers with resultCode 1.
     */
    public static final String SP_LAST_CHECK_TIME_KEY = "lastCheckTime";
    /**
     * Preference key for the latest server update date already acted on, as epoch milliseconds; a
     * fetch starts only for a strictly larger value.
     */
    public static final String SP_LAST_REMOTE_UPDATE_TIME_KEY = "lastRemoteUpdateTime";
    /**
     * Key in the flattened server reply that holds the icon URL.
     */
    public static final String RESULT_IMG_PATH = "imgPath";
    /**
     * Used both as the notification ID and as the PendingIntent request code, so each new
     * notification replaces the previous one along with its tap intent.
     */
    public static final int ANDROID_NOTIFICATION_ID = 0x334;

    public RemoteNotifications(Context context, int marketType) {
        this.context = context;
        this.marketType = marketType;
        this.language = Utilities.getLanguage();
    }

    /**
     * All persistent state of this class is in this private preferences file, which every instance
     * in the app shares.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("RemoteNotifications", Context.MODE_PRIVATE);
    }

    /**
     * Entry point on each launcher resume; updateStatus throttles the real work, so calling this
     * often costs only a preferences read.
     */
    public void onLauncherResume() {
        Log.d("RemoteNotifications", "onLauncherResume() called");
        updateStatus();
    }

    public void updateStatus() {
        Log.d("RemoteNotifications", "updateStatus() called");
        SharedPreferences prefs = getPreferences(context);
        long curTime = SystemClock.elapsedRealtime();
        long lastCheckTime = prefs.getLong(SP_LAST_CHECK_TIME_KEY, 0);
        // elapsedRealtime restarts at boot, so a smaller value than the stored one means the device rebooted
        boolean rebooted = curTime < lastCheckTime;
        // 23 hours is 23 * 60 * 60 * 1000 = 82,800,000 ms.
        boolean intervalElapsed = curTime > lastCheckTime + 23 * 60 * 60 * 1000;
        // A check is due on first run (no stored mark), after a reboot, or once the interval has
        // passed. Example: with a stored mark of 100,000,000, a current value of 182,800,001 is
        // past 182,800,000, so the check runs; a current value of 150,000,000 is not, so it does
        // not.
        boolean isCheckNeeded = lastCheckTime == 0
                || rebooted
                || intervalElapsed;
        Log.d("RemoteNotifications",
                "curTime:" + curTime + ", lastCheckTime:" + lastCheckTime + ", rebooted:" + rebooted
                        + ", intervalElapsed:" + intervalElapsed
                        + ", isCheckNeeded:" + isCheckNeeded);
        if (isCheckNeeded) {
            checkRemoteServer();
        }
    }

    /**
     * Starts the asynchronous date check. Nothing is stored here, so if the task fails or returns
     * no success code, the next resume checks again.
     */
    private void checkRemoteServer() {
        Log.d("RemoteNotifications", "checkRemoteServer() called");
        String url = Utilities.getServerDomain(context) + "/phase15/notification/getLatestUpdateDate";
        MarketInfoTask task = new MarketInfoTask(marketType, mCheckListener);
        task.setLangParam(language);
        task.execute(url);
    }

    /**
     * Runs when MarketInfoTask completes. It acts only on a non-null map whose resultCode is
     * exactly the string 1 and ignores everything else.
     */
    private TaskCallback<HashMap<String, String>> mCheckListener
            = new TaskCallback<HashMap<String, String>>() {
        @Override
        public void onTaskComplete(HashMap<String, String> result, Object param) {
            Log.d("RemoteNotifications", "mCheckListener.onTaskComplete() called");
            if (result != null) {
                String resultCode = result.get("resultCode");
                Log.d("RemoteNotifications", "resultCode : " + resultCode);
                if ("1".equals(resultCode)) {
                    String updateDateStr = result.get("updateDate");
                    SharedPreferences prefs = getPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    try {
                        // Setting the check time here, inside the success branch, starts the
                        // 23-hour wait. Because commit sits in finally, the mark is saved even
                        // when updateDate fails to parse.
                        editor.putLong(SP_LAST_CHECK_TIME_KEY, SystemClock.elapsedRealtime());

                        // A missing or non-numeric updateDate throws NumberFormatException, which
                        // is logged below, so no fetch happens for that answer.
                        long updateDate = Long.valueOf(updateDateStr);
                        // The formatted date is used only for the log line, in the device's
                        // default time zone.
                        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(updateDate);
                        long lastUpdate = prefs.getLong(SP_LAST_REMOTE_UPDATE_TIME_KEY, 0);
                        boolean newUpdateFound = updateDate > lastUpdate;
                        Log.d("RemoteNotifications", "updateDate : " + updateDateStr + "(" + dateStr + "), last:" + lastUpdate);
                        Log.d("RemoteNotifications", "newUpdateFound : " + newUpdateFound);
                        if (newUpdateFound) {
                            // The new date is stored before the fetch finishes, so a fetch that
                            // fails is not retried until the server reports a later date.
                            editor.putLong(SP_LAST_REMOTE_UPDATE_TIME_KEY, updateDate);
                            getDataFromRemoteServer();

                        }
                    } catch (NumberFormatException e) {
                        Log.e("RemoteNotifications", "wrong updateDate value:" + updateDateStr, e);
                    } finally {
                        editor.commit();
                    }
                }
            }
        }
    };

    /**
     * Fetches the notification on a background thread and shows it on the main thread; the task's
     * downloadedBitmap field carries the icon from doInBackground to onPostExecute.
     */
    private void getDataFromRemoteServer() {
        Log.d("RemoteNotifications", "getDataFromRemoteSerer() called");
        String url = Utilities.getServerDomain(context) + "/phase15/notification/getNotification";
        new AsyncTask() {
            // Set by fetchNotification during the background step and read by
            // showFetchedNotification afterwards. It stays null when there is no image or the
            // image fails to decode.
            protected Bitmap downloadedBitmap;

            @Override
            protected void onPostExecute(Object rs) {
                showFetchedNotification((HashMap<String, String>) rs);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchNotification((String[]) params);
            }

            // POSTs the market type and language as a UTF-8 form, turns the JSON reply into a
            // string map, and on success also downloads the icon. Returns null if the request
            // fails before the JSON is parsed or the reply has no body; failures after that still
            // return the map.
            protected HashMap<String, String> fetchNotification(String... urls) {
                HashMap<String, String> result = null;

                String common_uri = urls[0];
                try {
                    HttpClient httpc = new DefaultHttpClient();
                    HttpParams params = httpc.getParams();
                    // Both the connect and the read timeouts are 3000 ms, so a slow server ends
                    // the fetch with an IOException instead of holding the task.
                    HttpConnectionParams.setConnectionTimeout(params, 3000);
                    HttpConnectionParams.setSoTimeout(params, 3000);

                    HttpPost httpPost = new HttpPost(common_uri);
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                    String marketTypeStr;
                    // Market type 1 is sent as TS; every other value is sent as GP.
                    if (marketType == 1) {
                        marketTypeStr = "TS";
                    } else {
                        marketTypeStr = "GP";
                    }
                    nvps.add(new BasicNameValuePair("marketType", marketTypeStr));
                    nvps.add(new BasicNameValuePair("lang", language));

                    httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                    HttpResponse httpResponse = httpc.execute(httpPost);

                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        String entityContent = EntityUtils.toString(entity);

                        JSONObject json = new JSONObject(entityContent);
                        result = new HashMap<String, String>();
                        MarketInfoTask.getAllStringsInJsonRecursively(json, result);
                        String resultCode = result.get("resultCode");
                        // The image is fetched only on a successful reply; an empty imgPath means
                        // the notification has no large icon.
                        if ("1".equals(resultCode)) {
                            String imgPath = result.get(RESULT_IMG_PATH);
                            Log.d("RemoteNotifications", "imgPath:" + imgPath);
                            if (!imgPath.isEmpty()) {
                                // A fresh client with the same 3000 ms timeouts makes the image
                                // request.
                                httpc = new DefaultHttpClient();
                                params = httpc.getParams();
                                HttpConnectionParams.setConnectionTimeout(params, 3000);
                                HttpConnectionParams.setSoTimeout(params, 3000);

                                HttpGet httpGet = new HttpGet(imgPath);
                                httpResponse = httpc.execute(httpGet);
                                entity = httpResponse.getEntity();
                                if (entity != null) {
                                    InputStream inputStream = null;
                                    try {
                                        inputStream = entity.getContent();
                                        // decodeStream returns null for data that is not a
                                        // decodable image, and the notification then goes out
                                        // without an icon.
                                        downloadedBitmap = BitmapFactory.decodeStream(inputStream);
                                        Log.d("RemoteNotifications", "downloaded img:" + downloadedBitmap
                                                + (downloadedBitmap != null ? " (" + downloadedBitmap.getWidth() + "x" + downloadedBitmap.getHeight() + ")" : ""));
                                        if (downloadedBitmap != null) {
                                            int desiredSize = context.getResources().getDimensionPixelSize(R.dimen.notification_icon_size);
                                            // Any image that is not exactly desiredSize square is
                                            // redrawn into a new desiredSize by desiredSize ARGB
                                            // bitmap. Width and height are scaled separately, so
                                            // the aspect ratio is not kept. Example: a 200x100
                                            // image with desiredSize 64 gives wScale 0.32 and
                                            // hScale 0.64, and both translate values are (64 - 64)
                                            // / 2 = 0.
                                            if (downloadedBitmap.getWidth() != desiredSize
                                                    || downloadedBitmap.getHeight() != desiredSize) {
                                                Bitmap scaledBitmap = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
                                                Canvas canvas = new Canvas(scaledBitmap);
                                                float wScale = (float) desiredSize / downloadedBitmap.getWidth();
                                                float hScale = (float) desiredSize / downloadedBitmap.getHeight();
                                                canvas.scale(wScale, hScale);
                                                float wTranslate = (desiredSize - wScale * downloadedBitmap.getWidth()) / 2.0f;
                                                float hTranslate = (desiredSize - hScale * downloadedBitmap.getHeight()) / 2.0f;
                                                canvas.drawBitmap(downloadedBitmap, wTranslate, hTranslate, null);
                                                // Detaches the canvas before the source bitmap is
                                                // recycled; after this, only the scaled copy remains
                                                // in downloadedBitmap.
                                                canvas.setBitmap(null);
                                                downloadedBitmap.recycle();
                                                downloadedBitmap = scaledBitmap;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // the image is optional; the notification is shown without it
                                    } finally {
                                        // The stream is closed whether or not decoding worked. An
                                        // IOException from close reaches the outer handler, and
                                        // the map already built is still returned.
                                        if (inputStream != null) {
                                            inputStream.close();

                                        }
                                    }
                                }
                            }
                        }
                    }

                } catch (UnsupportedEncodingException e) {
                    // Each failure is only printed; result keeps whatever it held when the
                    // exception was thrown.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                return result;
            }

            // Runs on the main thread. It needs resultCode 1 and at least one of idx, title or
            // description, so a reply with only a link or an image shows nothing.
            protected void showFetchedNotification(HashMap<String, String> result) {
                Log.d("RemoteNotifications", "getDataFromRemoteServer().onPostExecute() called");
                if (result != null) {
                    String resultCode = result.get("resultCode");
                    Log.d("RemoteNotifications", "resultCode : " + resultCode);
                    if ("1".equals(resultCode)) {
                        String title = result.get("title");
                        String description = result.get("description");
                        String linkType = result.get("linkType");
                        String link = result.get("link");
                        // The icon comes from the task field, not from the map, and may be null.
                        Bitmap imgBitmap = downloadedBitmap;
                        String idx = result.get("idx");
                        Log.d("RemoteNotifications", "idx=" + idx + ", title:" + title + ", descrition:" + description
                                + ", linkType:" + linkType + ", link:" + link + ", imgBitmap:" + imgBitmap);
                        if ((idx != null || title != null || description != null)) {
                            showNotification(idx, title, description, linkType, link, imgBitmap);
                        }

                    }

                }
            }

        }.execute(new String[]{url});
    }

    /**
     * Builds an auto-cancelling, big-text notification. Its tap goes to NotiHandlerService rather
     * than straight to an activity, so the link type is resolved only when the user taps.
     */
    private void showNotification(String notificationIdx, String title, String description,
                                  String linkType, String link, Bitmap imgBitmap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setColor(Color.parseColor("#54d5fa"))
                .setSmallIcon(R.drawable.ic_launcherplanet_4)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setTicker(title)
                .setContentText(description)
                .setOngoing(false);
        // Without a downloaded image, the notification shows only the small icon.
        if (imgBitmap != null) {
            builder.setLargeIcon(imgBitmap);
        }

        Intent intent = new Intent(context, NotiHandlerService.class);
        intent.putExtra(NotiHandlerService.EXTRA_LINK, link);
        intent.putExtra(NotiHandlerService.EXTRA_LINKTYPE, linkType);
        intent.putExtra(NotiHandlerService.EXTRA_ID, notificationIdx);
        // FLAG_UPDATE_CURRENT with the fixed request code makes the pending intent carry the
        // latest link, link type and ID, replacing the extras of any earlier notification.
        PendingIntent pIntent = PendingIntent.getService(context, ANDROID_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pIntent);
        NotificationManager manager
                = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        manager.notify(ANDROID_NOTIFICATION_ID, builder.build());
    }

    /**
     * Short-lived started service that receives the notification tap, opens the target and stops
     * itself; it offers no binding and keeps no state across starts.
     */
    public static class NotiHandlerService extends Service {
        public static final String EXTRA_LINK = "link";
        public static final String EXTRA_LINKTYPE = "linkType";
        public static final String EXTRA_ID = "id";

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d("NotiHandlerService", "onStartCommand");
            // A null intent opens nothing, but the service still stops.
            if (intent != null) {
                final String linkType = intent.getStringExtra(EXTRA_LINKTYPE);
                final String link = intent.getStringExtra(EXTRA_LINK);
                final String notifyId = intent.getStringExtra(EXTRA_ID);
                handleNoti(linkType, link);
            }
            // stopSelf with startId stops the service only if no later start request has arrived;
            // START_NOT_STICKY keeps the system from restarting it after it is killed.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent arg0) {
            return null;
        }

        @Override
        public void onDestroy() {
            Log.d("NotiHandlerService", "onDestroy");
            super.onDestroy();
        }

        /**
         * Chooses the target by a case-insensitive link type; unlisted types, including null, do
         * nothing. Failures to parse the link or to find an activity are logged, and the tap is
         * dropped.
         */
        private void handleNoti(String linkType, String link) {
            Log.d("NotiHandlerService", "handleNoti(" + linkType + ", " + link + ")");

            try {
                if ("web".equalsIgnoreCase(linkType)
                        || "weblink".equalsIgnoreCase(linkType)) {
                    // The link is parsed as an intent URI and then narrowed: it gets the browsable
                    // category, loses any explicit component or selector, and loses URI read and
                    // write grants. After that, only an activity that accepts browsable intents
                    // can receive it.
                    Intent i = Intent.parseUri(link, 0);
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    i.setComponent(null);
                    i.setSelector(null);
                    i.setFlags(i.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    // NEW_TASK is required because the activity is started from a service, which
                    // has no task of its own.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else if ("shop".equalsIgnoreCase(linkType)
                        || "themeshop".equalsIgnoreCase(linkType)) {
                    Intent i = new Intent(this, ShopLinkActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A missing or empty link still opens the shop, just without data.
                    if (link != null && !link.isEmpty()) {
                        Uri uri = Uri.parse(link);
                        i.setData(uri);
                    }

                    startActivity(i);
                } else if ("marketdetail".equalsIgnoreCase(linkType)) {
                    // The market branches and the notice branch do nothing when the link is null
                    // or empty.
                    if (link != null && !link.isEmpty()) {
                        MarketType.getCurrentMarket(this);
                        MarketType.callMarketDetail(this, link);
                    }
                } else if ("marketsearch".equalsIgnoreCase(linkType)) {
                    if (link != null && !link.isEmpty()) {
                        MarketType.getCurrentMarket(this);
                        MarketType.callMarketSearch(this, link);
                    }
                } else if ("notice".equalsIgnoreCase(linkType)) {
                    if (link != null && !link.isEmpty()) {
                        Intent intent = new Intent(this, NoticeDetailActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // NoticeDetailActivity receives the link under the notice.url extra.
                        intent.putExtra("notice.url", link);
                        startActivity(intent);
                    }
                }
            } catch (NullPointerException e) {
                Log.d("NotiHandlerService", "Link parsing failed. link:" + link + ", linkType:" + linkType, e);
            } catch (URISyntaxException e) {
                Log.d("NotiHandlerService", "Link parsing failed. link:" + link + ", linkType:" + linkType, e);
            } catch (ActivityNotFoundException e) {
                Log.w("NotiHandlerService", "Activity not found. link:" + link + ", linkType:" + linkType, e);
            }
        }

    }
}
