/*
 * Static helpers shared by the store code: network state checks, dp and dimen conversion, locale
 * and currency lookups, and opening views and market pages through intents. Also stream reading,
 * soft keyboard control, a device identifier and installed-package checks. StoreApi relies on
 * getUserLocaleLanguage and isAppInstalled for the lang and gpFlag parameters it sends. finishApp,
 * networkFail, showHideKeyboard, getDeviceSerialNumber and isAppInstalled return quietly on a null
 * argument, and callWebView and callThemeSettingView log a missing target activity instead of
 * throwing.
 */
package com.cysanix.store.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import com.cysanix.launcher.R;
import com.cysanix.launchersupport.marketsupport.MarketType;
import com.cysanix.store.common.log.Logger2;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

public class CommonUtil {
    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * Play Store package name; StoreApi sends gpFlag=Y when this package is installed.
     */
    public static final String PLAYSTOREPACKAGE = "com.android.vending";
    public static final String TSTOREPACKAGE = "com.skt.skaf.A000Z00040";

    /**
     * Skipping an activity that is already finishing keeps finish from being called on it a second
     * time.
     */
    public static void finishApp(Activity activity) {
        if ((activity != null) && (activity.isFinishing() == false)) {
            activity.finish();
        }
    }

    /**
     * Shows a one-button dialog with the network error text, and pressing OK finishes the
     * activity. Nothing is shown for a null or finishing activity.
     */
    public static void networkFail(final Activity activity) {
        if ((activity != null) && (activity.isFinishing() == false)) {
            new AlertDialog.Builder(activity)
            .setMessage(activity.getResources().getString(R.string.store_network_error))
            .setPositiveButton(R.string.store_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishApp(activity);
                }
            })
            .show();
        }
    }

    /**
     * True only when the mobile NetworkInfo exists and is both available and connected; a device
     * with no mobile network yields null info and so false.
     */
    public static boolean isCurrMobileNetwork(Context ctx) {
        ConnectivityManager testConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo testMobileNetwork = testConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (testMobileNetwork != null) ? ((testMobileNetwork.isAvailable() && testMobileNetwork.isConnected()) ? true : false)
                : false;
    }

    public static boolean isCurrWifiNetwork(Context ctx) {
        ConnectivityManager testConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo testWiFiNetwork = testConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (testWiFiNetwork != null) ? ((testWiFiNetwork.isAvailable() && testWiFiNetwork.isConnected()) ? true : false) : false;
    }

    public static boolean isCurrWimaxNetwork(Context ctx) {
        ConnectivityManager testConnectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo testWiMAXNetwork = testConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        return (testWiMAXNetwork != null) ? ((testWiMAXNetwork.isAvailable() && testWiMAXNetwork.isConnected()) ? true : false)
                : false;
    }

    /**
     * Only mobile, Wi-Fi and WiMAX are consulted, each through the same available-and-connected
     * test.
     */
    public static boolean isCurrNetwork(Context ctx) {
        if ((isCurrMobileNetwork(ctx) == true) || (isCurrWifiNetwork(ctx) == true) || (isCurrWimaxNetwork(ctx) == true)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * dimen 리소스 값을 픽셀 단위로 반환해 주는 함수
     */
    public static float convertToPixel(Context ctx, int id) {
        // The int overload treats its argument as a resource id and returns that dimension already
        // scaled to pixels. An int literal meant as dp, such as convertToPixel(ctx, 16), resolves
        // to this overload, so pass 16f to reach the dp overload.
        return ctx.getResources().getDimension(id);
    }

    public static float convertToPixel(Context ctx, float fDip) {
        // Scales dp by the display density: at density 2.0, 16f becomes 32.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDip, ctx.getResources().getDisplayMetrics());
    }

    public static Locale getUserLocale(Context ctx) {
        // This overload reads the Context's configuration locale, while the no-argument overload
        // and getUserLocaleLanguage use the JVM default locale.
        return ctx.getResources().getConfiguration().locale;
    }

    public static Locale getUserLocale() {
        return Locale.getDefault();
    }

    public static String getUserLocaleLanguage() {
        return getUserLocale().getLanguage();
    }

    public static NumberFormat getCurrencyNumberFormat() {
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        // Locale.equals compares both language and country, so only ko_KR drops fraction digits,
        // and 1500 formats with no decimals. A bare ko locale, or any other locale, keeps the
        // currency's default digits.
        if (getUserLocale().equals(Locale.KOREA)) {
            currencyFormat.setMaximumFractionDigits(0);
        }
        return currencyFormat;
    }

    public static void callWebView(Context ctx, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is needed because ctx need not be an Activity. When no app can view the
            // URL, the exception is logged and nothing else happens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            StackLog.e(TAG, e);
        }
    }

    public static void callMarketDetailGooglePlay(Context ctx, String url) {
        MarketType currentMarketType = MarketType.getCurrentMarket(ctx);
        MarketType.callGoogleMarketDetail(ctx, url);
    }

    public static void callMarketDetail(Context ctx, String url) {
        MarketType currentMarketType = MarketType.getCurrentMarket(ctx);
        MarketType.callMarketDetail(ctx, url);
    }

    public static void callMarketSearch(Context ctx, String searchWords) {
        MarketType currentMarketType = MarketType.getCurrentMarket(ctx);
        MarketType.callMarketSearch(ctx, searchWords);
    }

    public static void callThemeSettingView(Context ctx) {
        Intent intent = new Intent("com.cysanix.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK together with CLEAR_TASK starts the settings screen as the root of a fresh
        // task, clearing whatever that task held.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            StackLog.e(TAG, e.toString());
        }
    }

    public static byte[] readRawFile(InputStream rawFile) throws IOException {
        // Reads one byte at a time until read returns -1. The buffered wrapper keeps those
        // single-byte reads from each reaching the underlying stream, and the 50-byte buffer grows
        // as needed. The stream is left open, so closing it stays with the caller.
        BufferedInputStream bi = new BufferedInputStream(rawFile);
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        int current = 0;
        while ((current = bi.read()) != -1) {
            baf.append((byte) current);
        }
        return baf.toByteArray();
    }

    public static void showHideKeyboard(Context ctx, boolean forShow) {
        if (ctx == null) {
            return;
        }
        // getCurrentFocus is needed below and only an Activity provides it, so any other Context
        // returns without touching the keyboard.
        if (!(ctx instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) ctx;
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // With no focused view there is nothing to show the keyboard for or take a window token
        // from, so the call does nothing.
        if (activity.getCurrentFocus() == null) {
            return;
        }

        if (forShow == true) {
            // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, for example by
            // calling this method with forShow false.
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * Returns a UUID string built from hashes of the Android ID and the telephony device id, so
     * the same inputs give the same identifier on every call. A null Context returns null.
     */
    public static String getDeviceSerialNumber(Context ctx) {
        String strDeviceUuid = null;
        if (ctx != null) {
            TelephonyManager mTelephony = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = "";
            if (mTelephony != null) {
                // String concatenation turns a null device id into the text null instead of
                // failing, and androidId below is built the same way.
                deviceId += mTelephony.getDeviceId();
            }

            String  display = "";

            final String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            long androidIdHashCode = 0, deviceIdHashCode = 0, displayHashCode = 0;
            androidIdHashCode = androidId.hashCode();
            deviceIdHashCode = (long) deviceId.hashCode();
            displayHashCode = (long) display.hashCode();
            // The Android ID hash, sign-extended to long, fills the high 64 bits. The device id
            // hash is shifted into the upper 32 of the low 64 bits and OR'd with the display hash.
            UUID deviceUuid = new UUID(androidIdHashCode, (deviceIdHashCode << 32) | displayHashCode);
            strDeviceUuid = deviceUuid.toString();

            if (StringUtil.isNullSpace(strDeviceUuid) == true) {
                Logger2.e("Thie Device has not DeviceSerialNumber");
                strDeviceUuid = null;
            }
        }
        return strDeviceUuid;
    }

    public static boolean isAppInstalled(Context ctx, String pkgName) {
        if (ctx != null) {
            try {
                // getPackageInfo throws when the package is absent. That exception, like any
                // other, is logged and the method falls through to false, which is also the result
                // for a null Context.
                ctx.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (Exception e) {
                StackLog.w(TAG, e.toString());
            }
        }
        return false;
    }
}
