/*
 * Builds one square mini card, one rectangle mini card and one full card up front and hands them
 * out by type. The constructor also initializes the shared session cache, registers a receiver for
 * ACTION_UPDATE_MINICARD, logs every meta info entry and starts a background favicon download.
 * When the update action arrives, the receiver broadcasts a request to show this card and then a
 * request to refresh the home card grid. onDestroy unregisters the receiver that the constructor
 * registered.
 */
package com.cysanix.card.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.cysanix.card.webview.favicon.RecommendFaviconTable;
import com.cysanix.card.webview.preference.WebViewSessionCache;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;
import com.cysanix.cfw.MiniCard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class WebViewCardContext  extends CardContext {
	public static final String ACTION_UPDATE_MINICARD = "com.cysanix.card.sample.ACTION_UPDATE_MINICARD";
	private WebViewMiniCardSquare mSquareMiniCard;
	private WebViewMiniCardRectangle mRectangleMiniCard;
	private WebViewFullCard mSampleFullCard = null;
	private WebViewSessionCache mCardContextPreferencesManager;
	private MiniCardUpdateReceiver mSampleMiniContextReceiver =  new MiniCardUpdateReceiver();
	
	public WebViewCardContext(String contextID, Context context, HashMap<String, Object> metaInfoMap) {
		super(contextID, context, metaInfoMap);
		L.d();
		mSquareMiniCard = new WebViewMiniCardSquare(this);
		mRectangleMiniCard = new WebViewMiniCardRectangle(this);
		mSampleFullCard = new WebViewFullCard(this);
		mCardContextPreferencesManager = WebViewSessionCache.getInstance();
		mCardContextPreferencesManager.init(mContext);
		
		// The receiver is registered on mContext for ACTION_UPDATE_MINICARD until onDestroy.
		mContext.registerReceiver(mSampleMiniContextReceiver, mSampleMiniContextReceiver.createFilter());

		Set<String> s = metaInfoMap.keySet();
		if (s != null) {
			Iterator<String> iter = s.iterator();
			while(iter.hasNext()) {
				String key = iter.next();
				Object obj = metaInfoMap.get(key);
				L.d(key + ":" + obj);
			}
		}
		
		WebViewCardContext.FaviconDownloadTask task = new WebViewCardContext.FaviconDownloadTask();
		task.execute();
	}

	public void setCurrentUrl(String url) {
		// Stores the URL in the shared meta info map under currentUrl; a null url throws on
		// toString.
		getMetaInfo().put("currentUrl", url.toString());
	}

	@Override
	public MiniCard getMiniCard(int miniCardType) {
		MiniCard miniCard = null;
		switch (miniCardType) {
			case 1:
				miniCard = mSquareMiniCard;
				break;
			case 2:
				miniCard = mRectangleMiniCard;
				break;
			default:
				break;
		}
		return miniCard;
	}

	@Override
	public FullCard getFullCard() {
		L.d();
		return mSampleFullCard;
	}
	
	@Override
	public int[] getSupportMenuType() {
		int ret[] = {2, 64};
		return ret;
	}
	
	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(mSampleMiniContextReceiver);
	}
	
	class MiniCardUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			L.d("action = " + intent.getAction());
			// Sends the show-card request carrying this context's id, then the grid refresh
			// request.
			Intent i = new Intent("com.cysanix.cardviewer.SHOW_CARD");
			i.putExtra("CardContextID", getId());
			mContext.sendBroadcast(i);
	    	i = new Intent("com.cysanix.cardviewer.UPDATE_HOMECARD_GRID_VIEW");
			mContext.sendBroadcast(i);
		}
		
		public IntentFilter createFilter() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_UPDATE_MINICARD);
			return filter;
		}
	}
	public class FaviconDownloadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The download uses mContext, the context passed in at construction.
			new RecommendFaviconTable(mContext).downloadFavicons();
			return null;
		}
	}
}
