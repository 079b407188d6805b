/*
 * Fetches the home banner list from a server on a background thread, downloads each banner's
 * thumbnail, and passes the outcome to a BannerTaskListener on the UI thread. execute is given the
 * list URL: doInBackground runs loadBanners, which fills bannerItems, and onPostExecute hands the
 * boolean to deliverResult. After that, getHomeBannerItems returns the kept items. The static
 * helpers open a banner's link by its link type and store when the banner was last closed, so that
 * isEnabled can hide it for the rest of that calendar day. getImageAsync fetches one image on its
 * own, apart from the list load.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Time;

import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launchersupport.marketsupport.MarketType;
import com.cysanix.store.ShopLinkActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeBannerTask extends AsyncTask<String, Void, Boolean> {
	
    // result json key names
    public static final String GET_URL = "/phase20/homeBanner/getHomeBannerList";
    public static final String RESPONSE_KEY_HOMEBANNERLIST      = "homeBannerList";
    public static final String RESPONSE_KEY_IDX                 = "idx";        
    public static final String RESPONSE_KEY_REGISTERDATE        = "registerDate";        
    public static final String RESPONSE_KEY_UPDATEDATE          = "updateDate";        
    public static final String RESPONSE_KEY_THUMBURL            = "thumbUrl";        
    public static final String RESPONSE_KEY_NAME                = "name";        
    public static final String RESPONSE_KEY_LINKTYPE            = "linkType";        
    public static final String RESPONSE_KEY_LINKURL             = "linkUrl";        
    public static final String RESPONSE_KEY_LINKSELECT          = "linkSelect";        
    public static final String RESPONSE_KEY_SEARCHKEYWORD       = "searchKeyword"; 
    
    // homebanner link type
    public static final String LINKTYPE_WEBLINK     = "WebLink".toLowerCase();
    public static final String LINKTYPE_NOTICE      = "Notice".toLowerCase();
    public static final String LINKTYPE_THEMESHOP   = "ThemeShop".toLowerCase();
    public static final String LINKTYPE_STORE       = "Store".toLowerCase();
    public static final String LINKTYPE_NONE        = "None".toLowerCase();
    
    // link select type
    public static final String LINKSELECT_MARKETSEARCH = "MarketSearch".toLowerCase();
    public static final String LINKSELECT_MARKETDETAIL = "MarketDetail".toLowerCase();
    
    // preference key names - time closed homebanner at the last time
    public static final String PREFS_CLOSED_TIME       = "homebanner.closed.time";
    
	/**
	 * {@link HomeBannerTask} callback listener for
	 * delivering the {@link HomeBannerItem} list.
	 */
	public interface BannerTaskListener {
		public void onTaskComplete(HomeBannerTask task, boolean result);
	}
	
	/**
	 * download image callback listener for
	 * delivering the {@link Bitmap} from url.
	 */
	public interface ImageCallback {
		public void onTaskComplete(Bitmap result);
	}
	
	/**
	 * One banner parsed from one entry of the JSON array; image is filled only by the thumbnail
	 * download in loadBanners.
	 */
	public static class HomeBannerItem {
		public long idx;
		public long registerDate;
		public long updateDate;
		public String name;
		public String thumbUrl;
		public String linkType;
		public String linkUrl;
		public String linkSelect;
		public String searchKeyword;
		public Bitmap image;
		
		public void dump() {
			LauncherLog.debug("HomeBannerItem", this + " idx=" + idx + " registerDate=" + registerDate + " updateDate=" + updateDate
					+ " name=" + name + " thumbUrl=" + thumbUrl + " linkType=" + linkType + " linkUrl=" + linkUrl
					+ " linkSelect=" + linkSelect + " searchKeyword=" + searchKeyword);
		}
	}
	
	/**
	 * Sent as the marketType request parameter: 1 sends "TS", -1 sends "NONE", and any other value
	 * sends "GP".
	 */
	private int marketType;
	private String lang;
	private BannerTaskListener listener;
	/**
	 * Stays null until a response with resultCode 1 and a banner array arrives; getHomeBannerItems
	 * returns it as is, so callers may receive null.
	 */
	private ArrayList<HomeBannerItem> bannerItems;
	
	@Override
	protected Boolean doInBackground(String... url) {
		return loadBanners(url);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}
	
    public HomeBannerTask(int marketType, String lang, BannerTaskListener listener) {
		this.marketType = marketType;
		this.lang = lang;
		this.listener = listener;
	}

	/**
	 * Only url[0] is used. Every failure (network, JSON or a missing key) is caught here. The
	 * result is true only when at least one banner with a decoded image was kept. If a later entry
	 * lacks a key, the exception ends the loop, but banners kept before it still count: with three
	 * entries where the third lacks "name", two good ones give true.
	 */
	protected Boolean loadBanners(String... url) {
    	Boolean result = false;
		HttpClient httpClient = new DefaultHttpClient();
    	
		try {
			HttpPost httpPost = new HttpPost(url[0]);
			
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			String marketTypeStr = "GP";
			if(marketType == 1) {
				marketTypeStr = "TS";
			} else if(marketType == -1) {
				marketTypeStr = "NONE";
			}
			
			list.add(new BasicNameValuePair("marketType", marketTypeStr));
			// A null lang leaves the parameter out of the request entirely.
			if (lang != null) list.add(new BasicNameValuePair("lang", lang));
			
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			
			HttpResponse response2 = httpClient.execute(httpPost);
			HttpEntity responseEntity = response2.getEntity();
			
			if (responseEntity != null) {
				String httpResponse = EntityUtils.toString(responseEntity);
				JSONObject json = new JSONObject(httpResponse);
				
				int resultCode = json.getInt("resultCode");
				// The finally block still shuts the client down on this early return.
				if (resultCode != 1) {
					return false;
				} else {
					JSONArray array = json.getJSONArray(RESPONSE_KEY_HOMEBANNERLIST);
					if (array != null) {
				    	int size = array.length();
				    	
				    	LauncherLog.debug("HomeBannerManager", "array=" + array.toString() + " size=" + size);
				    	
				    	// The list is created before the loop, so an empty array leaves an empty
				    	// list and a false result rather than null.
				    	bannerItems = new ArrayList<HomeBannerItem>();
				    	if (size > 0) {
					    	JSONObject item;
					    	for (int i=0; i<size; i++) {
					    		// A field missing from an entry makes getLong or getString throw,
					    		// which skips the remaining entries.
					    		item = array.getJSONObject(i);
					    		
					    		HomeBannerItem bannerItem = new HomeBannerItem();
					    		bannerItem.idx = item.getLong(RESPONSE_KEY_IDX);
					    		bannerItem.registerDate = item.getLong(RESPONSE_KEY_REGISTERDATE);
					    		bannerItem.updateDate = item.getLong(RESPONSE_KEY_UPDATEDATE);
					    		bannerItem.name = item.getString(RESPONSE_KEY_NAME);
					    		bannerItem.thumbUrl = item.getString(RESPONSE_KEY_THUMBURL);
					    		bannerItem.linkType = item.getString(RESPONSE_KEY_LINKTYPE);
					    		bannerItem.linkUrl = item.getString(RESPONSE_KEY_LINKURL);
					    		bannerItem.linkSelect = item.getString(RESPONSE_KEY_LINKSELECT);
					    		bannerItem.searchKeyword = item.getString(RESPONSE_KEY_SEARCHKEYWORD);
					    		
					    		// An empty thumbnail URL or a missing link type drops the banner
					    		// without any download.
					    		if (bannerItem.thumbUrl != null && !bannerItem.thumbUrl.isEmpty() && bannerItem.linkType != null) {
					    			// Each thumbnail gets its own client, shut down in its own
					    			// finally, so one failed image does not stop the other
					    			// banners.
					    			HttpClient client = new DefaultHttpClient();
					    			try {
					    				HttpGet httpGet = new HttpGet(bannerItem.thumbUrl);
										HttpResponse responseGet = client.execute(httpGet);
										HttpEntity entity = responseGet.getEntity();
										InputStream is;
										if (entity != null) {
											is = entity.getContent();
											bannerItem.image = BitmapFactory.decodeStream(is);
											is.close();
										}
					    			} catch (Exception e) {
					    				e.printStackTrace();
					    			} finally {
					    				client.getConnectionManager().shutdown();
					    			}
					    			
					    			// only banners with a loaded image are kept
					    			if (bannerItem.image != null) {
					    				bannerItems.add(bannerItem);
					    			}
					    		}
					    		
					    		// Logged for every parsed entry, including entries dropped for
					    		// having no image.
					    		bannerItem.dump();
					    	}
					    }
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		result = ((bannerItems != null) && (bannerItems.size() > 0)) ? true : false;
		
		return result;
    }
	
	/**
	 * A null result becomes false, so listeners always receive a plain boolean.
	 */
	protected void deliverResult(Boolean result) {
		if (listener != null) {
			listener.onTaskComplete(this, (result == null) ? false : result);
		}
	}
	
	public ArrayList<HomeBannerItem> getHomeBannerItems() {
		return bannerItems;
	}
	
	/**
	 * Runs its own AsyncTask, independent of the banner list and of this task's state. The
	 * callback runs on the UI thread and receives null when the download or decode fails.
	 */
	public void getImageAsync(String imageUrl, final ImageCallback callback) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... url) {
				return loadBitmap(url);
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				deliverResult(result);
			}
			
			protected Bitmap loadBitmap(String... url) {
				Bitmap bitmap = null;
				HttpClient client = new DefaultHttpClient();
				
				try {
    				HttpGet httpGet = new HttpGet(url[0]);
					HttpResponse responseGet = client.execute(httpGet);
					HttpEntity entity = responseGet.getEntity();
					InputStream is;
					if (entity != null) {
						is = entity.getContent();
    					bitmap = BitmapFactory.decodeStream(is);
    					is.close();
					}
				} catch (Exception e) {
					// ignored: whatever was decoded so far is returned
				} finally {
					client.getConnectionManager().shutdown();
				}
				
				return bitmap;
		    }
			
			protected void deliverResult(Bitmap result) {
				if (callback != null) callback.onTaskComplete(result);
			}
		}.execute(imageUrl);
	}
	
	/**
	 * Dispatches on linkType. A web link opens through a browsable intent parsed from the link,
	 * with its component, selector and URI grant flags cleared, so the parsed link cannot name a
	 * specific component to launch. A notice opens NoticeDetailActivity with the URL in
	 * "notice.url". The theme shop opens ShopLinkActivity, with the link as data when it is
	 * non-empty. Store and none do nothing. The two select values open the market's detail or
	 * search page for the link. Any exception, such as a link that parseUri rejects, is caught and
	 * printed. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
	 */
	public static void goLink(Context context, String linkType, String link) {
	    try {
	    	if (LINKTYPE_WEBLINK.equalsIgnoreCase(linkType)) { // Web Link
	            Intent intent = Intent.parseUri(link, 0);
	            intent.addCategory(Intent.CATEGORY_BROWSABLE);
	            intent.setComponent(null);
	            intent.setSelector(null);
	            intent.setFlags(intent.getFlags()
	            		& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.startActivity(intent);
	        } else if (LINKTYPE_NOTICE.equalsIgnoreCase(linkType)) { // Notice
				Intent intent = new Intent(context, NoticeDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("notice.url", link);
				context.startActivity(intent);
	        } else if (LINKTYPE_THEMESHOP.equalsIgnoreCase(linkType)) { // Theme Shop
	        	Intent intent = new Intent(context, ShopLinkActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if ((link != null) && !link.isEmpty()) intent.setData(Uri.parse(link));
				context.startActivity(intent);
			} else if (LINKTYPE_STORE.equalsIgnoreCase(linkType)) { // no link
				
			} else if (LINKTYPE_NONE.equalsIgnoreCase(linkType)) { // no link
				
	        } else if (LINKSELECT_MARKETDETAIL.equalsIgnoreCase(linkType)) { // Market Detail
	        	MarketType.getCurrentMarket(context);
	            MarketType.callMarketDetail(context, link);
	        } else if (LINKSELECT_MARKETSEARCH.equalsIgnoreCase(linkType)) { // Market Search
	        	MarketType.getCurrentMarket(context);
	            MarketType.callMarketSearch(context, link);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public static long getLastClosedTime(Context context) {
		SharedPreferences prefs = Settings2.getTempPreferences(context);
		return prefs.getLong(PREFS_CLOSED_TIME, 0);
    }
	
	/**
	 * commit writes synchronously, so isEnabled sees the new time as soon as this method returns.
	 */
	public static void setLastClosedTime(Context context, long currentTimeMillis) {
		SharedPreferences prefs = Settings2.getTempPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putLong(PREFS_CLOSED_TIME, currentTimeMillis);
        
        editor.commit();
	}
	
	/**
	 * Returns true when the banner was never closed. Otherwise, a closing time at or after now
	 * gives false. An earlier closing time gives true only if the local year, month or day
	 * differs. For example, closed at 23:50 and checked at 00:10 the next day gives true; closed
	 * at 09:00 and checked at 18:00 the same day gives false.
	 */
	public static boolean isEnabled(Context context) {
		long lastClosedTime = getLastClosedTime(context);
		if (lastClosedTime == 0) {
			return true;
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			
			// enabled again on a different day
			if (lastClosedTime < currentTimeMillis) {
				// Time.set(millis) fills year, month and monthDay in the default time zone, so the
				// day boundary is local midnight.
				Time today = new Time();
				today.set(currentTimeMillis);

				Time lastClosedDay = new Time();
				lastClosedDay.set(lastClosedTime);
				
				return (today.year != lastClosedDay.year
					 || today.month != lastClosedDay.month
					 || today.monthDay != lastClosedDay.monthDay);
			}
			
			return false;
		}
	}
}
