package com.cysanix.cardviewer.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.common.ExceptionPopup;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.fragment.BaseFragment;
import com.cysanix.cfw.internal.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the card viewer.
 */
public class CommonUtils {
	/** null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A dimension resource in pixels. */
	public static int dimenToPx(Context context, int dimenResId) {
		return context.getResources().getDimensionPixelSize(dimenResId);
	}

	/** Decodes the image at a file:// address (or a plain path); null when there is none. */
	public static Bitmap loadBitmap(String uri) {
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	/**
	 * Downloads the image into the view and keeps a copy as saveFileName in the files dir, where
	 * loadBitmap finds it next time.
	 */
	public static void loadImage(final Activity activity, String url, final ImageView imageView, final String saveFileName) {
		NetworkManager.getInstance().addRequest(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(new File(activity.getFilesDir(), saveFileName));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
	}

	/** Opens the address in a browser. */
	public static void openUrl(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an app's page in the given store: T store by its product id (linkPath), Google Play by
	 * package name.
	 */
	public static void openStoreApp(Activity activity, StoreType store, String linkPath, String packageName) {
		String uri = store == StoreType.TSTORE ? "tstore://PRODUCT_VIEW/" + linkPath + "/0" : "market://details?id=" + packageName;
		openUrl(activity, uri);
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}


	// ---- sizes

	public static int getDimensionPixelSize(Context context, int dimenResId) {
		return dimenToPx(context, dimenResId);
	}

	public static int getDimensionPixel(Context context, int dimenResId) {
		return dimenToPx(context, dimenResId);
	}

	public static int getDimenPixel(Context context, int dimenResId) {
		return dimenToPx(context, dimenResId);
	}

	public static int getDimension(Context context, int dimenResId) {
		return dimenToPx(context, dimenResId);
	}

	public static int dimenToPixel(Context context, int dimenResId) {
		return dimenToPx(context, dimenResId);
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dpToPx(context, (float) dp);
	}

	// ---- views

	public static View inflateView(Context context, int layoutResId) {
		return LayoutInflater.from(context).inflate(layoutResId, null);
	}

	public static View inflate(Context context, int layoutResId) {
		return inflateView(context, layoutResId);
	}

	public static void showKeyboard(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showSoftKeyboard(Context context, View view) {
		showKeyboard(context, view);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftKeyboard(Context context, View view) {
		hideKeyboard(context, view);
	}

	/** Colours (a colour value) and bolds the first highlight in the text. */
	public static void setHighlightText(TextView textView, String text, String highlight, int color) {
		setHighlight(textView, text, highlight, new ForegroundColorSpan(color), true);
	}

	/** Sets the first highlight in the text in the size (pixels), bold when asked. */
	public static void setHighlightText(TextView textView, String text, String highlight, int textSize, boolean bold) {
		setHighlight(textView, text, highlight, new android.text.style.AbsoluteSizeSpan(textSize), bold);
	}

	private static void setHighlight(TextView textView, String text, String highlight, Object style, boolean bold) {
		SpannableString span = new SpannableString(text);
		int start = highlight == null ? -1 : text.indexOf(highlight);
		if (start >= 0) {
			int end = start + highlight.length();
			span.setSpan(style, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (bold) {
				span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(span);
	}

	public static void vibrate(Context context, long millis) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(millis);
		}
	}

	/** Waits a moment on the calling thread. */
	public static void delay(Context context, long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- device and network

	public static String getLanguage(Context context) {
		return Locale.getDefault().getLanguage();
	}

	public static String getLocale(Context context) {
		return Locale.getDefault().toString();
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The name of the mobile operator. */
	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/** Whether the network is up; if not, says so in a popup whose closing runs the listener. */
	public static boolean checkNetwork(Context context, BaseFragment.BaseFragmentListener closeListener) {
		if (isNetworkAvailable(context)) {
			return true;
		}
		String[] message = getErrorMessages(context, LoginConstants.ErrorCode.NOT_CONNECT_TO_SERVER.getCode());
		new ExceptionPopup(message[0], message[1]).show(context, closeListener);
		return false;
	}

	// ---- texts

	/** The title and message of a client error (LoginConstants.ErrorCode). */
	public static String[] getErrorMessages(Context context, int errorCode) {
		int arrayId = errorCode == LoginConstants.ErrorCode.NOT_CONNECT_TO_SERVER.getCode() ? R.array.cv_result_not_connect : R.array.cv_result_unknown;
		return context.getResources().getStringArray(arrayId);
	}

	public static String[] getErrorMessage(Context context, int errorCode) {
		return getErrorMessages(context, errorCode);
	}

	public static String[] getError(Context context, int errorCode) {
		return getErrorMessages(context, errorCode);
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** One to twenty characters that are not blank. */
	public static boolean isValidName(String name) {
		return name != null && name.trim().length() > 0 && name.length() <= 20;
	}

	public static boolean isValidUrl(String url) {
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}

	/** Base64 of the text's UTF-8 bytes (the member server's ids and tokens). */
	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	/** The member id of an e-mail account, as sign-up made it. */
	public static String toUid(String account) {
		return encode(account).trim();
	}

	public static String formatNumber(int number) {
		return String.valueOf(number);
	}

	public static String formatDate(Date date, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	public static String getCurrentDate(Context context, String format) {
		return formatDate(new Date(), format);
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** Now moved by a number of days (negative: in the past), in ms. */
	public static long getDateMillis(int days) {
		return System.currentTimeMillis() + days * 24L * 60 * 60 * 1000;
	}

	// ---- files, photos and other apps

	/** The folder where profile photos are cropped, ending with a separator. */
	public static String getCropFolder() {
		File dir = new File(Environment.getExternalStorageDirectory(), "cardviewer");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** The file path of a picture's content address (or the address's path). */
	public static String getImagePath(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return uri.getPath();
	}

	/** Picks a photo from the gallery. */
	public static void pickPhoto(Fragment fragment, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, requestCode);
	}

	/** Takes a photo with the camera into the file. */
	public static void takePhoto(Fragment fragment, File file, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		fragment.startActivityForResult(intent, requestCode);
	}

	/** Crops a photo to a square into the output address. */
	public static void cropPhoto(Fragment fragment, Uri source, Uri output, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		fragment.startActivityForResult(intent, requestCode);
	}

	/** Picks an image with any app that gives one (when no gallery app is found). */
	public static void startFallback(Object caller, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (caller instanceof Activity) {
			((Activity) caller).startActivityForResult(intent, requestCode);
		} else if (caller instanceof Fragment) {
			((Fragment) caller).startActivityForResult(intent, requestCode);
		}
	}

	/** Saves a picture as a JPEG (quality steps of 10 from 100) in the files dir; its address, or null. */
	public static Uri saveBitmap(Context context, Bitmap bitmap, String fileName, int quality) {
		File file = new File(context.getFilesDir(), fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(10, 100 - (quality - 1) * 10), out);
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Opens a local file (an install package) with the app that views it. */
	public static void openLocalFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void openStore(Activity activity, StoreType store, String linkPath, String packageName) {
		openStoreApp(activity, store, linkPath, packageName);
	}

	public static void openStoreDetail(Activity activity, StoreType store, String linkPath, String packageName) {
		openStoreApp(activity, store, linkPath, packageName);
	}

	public static void uninstallPackage(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Writes an e-mail to the addresses. */
	public static void sendEmail(Context context, String[] to, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
