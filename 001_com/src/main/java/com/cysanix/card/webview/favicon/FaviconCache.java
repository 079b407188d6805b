package com.cysanix.card.webview.favicon;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cysanix.card.R;
import com.cysanix.card.webview.WebViewCardContext;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.io.ByteArrayOutputStream;

/**
 * Favicon of a web card (kept in its meta data as PNG bytes under "icon") and the full card's
 * share and copy actions.
 */
public class FaviconCache {
	/**
	 * Shows the icon, or the default one when icon is null; with save the icon is stored in the
	 * card's meta data and the card context is saved.
	 */
	public static void updateFavicon(WebViewCardContext cardContext, Context context, ImageView view, Bitmap icon, boolean save) {
		if (view != null) {
			if (icon != null) {
				view.setImageBitmap(icon);
			} else {
				view.setImageResource(R.drawable.cv10_web_bookmark_icon_dafault_list);
			}
		}
		if (save && icon != null && cardContext != null && cardContext.getMetaInfo() != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			icon.compress(Bitmap.CompressFormat.PNG, 100, bos);
			cardContext.getMetaInfo().put("icon", bos.toByteArray());
			CardManagerProxy.getInstance().saveCardContext(cardContext.getId(), cardContext.getMetaInfo());
		}
	}

	/** Addresses that are not shown in the address line (blank, about:, javascript:, data:). */
	public static boolean isHiddenUrl(String url) {
		if (url == null || url.trim().length() == 0) return true;
		String u = url.trim().toLowerCase();
		return u.startsWith("about:") || u.startsWith("javascript:") || u.startsWith("data:");
	}

	public static int getDimensionPixelSize(Context context, int id) {
		return context.getResources().getDimensionPixelSize(id);
	}

	public static void shareUrl(Activity activity, String url, String chooserTitle) {
		if (activity == null || url == null) return;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	public static boolean copyToClipboard(Context context, String label, String text) {
		if (text == null) return false;
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null) return false;
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
		return true;
	}
}
