/*
 * Builds and hands out the bitmaps shown beside search-widget results. The constructor renders
 * every fixed icon from drawable resources once, so a lookup by item type just returns a stored
 * field. Media and contact results instead get a bitmap per uri, loaded on first request and kept
 * in uriIconCache. getIcon and getSpecificTypeIconByUri load on a miss while holding the map's
 * lock, whereas queryIcon and queryIconByUri only read what is already cached and return null
 * otherwise. flush empties the map, forceFlush also recycles the loaded bitmaps and recycle frees
 * the fixed icons, so callers must stop drawing returned bitmaps after those calls.
 */
package com.cysanix.launcher.search;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.cysanix.launcher.R;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item.ItemType;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ScreenUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SearchWidgetIconCache {
	/**
	 * Derived once in the constructor from the screen size class and dpi: on large screens low,
	 * medium and high dpi move up one bucket while xhigh stays put; other screens keep their own
	 * dpi.
	 */
	private int launcherIconDensity;
	private final Context context;
	/**
	 * Maps a media or contact uri to its loaded icon. The loading and flushing methods synchronize
	 * on this map itself. The initial capacity of 50 only sizes the table and is no limit: entries
	 * stay until flush or forceFlush.
	 */
	private final HashMap<Uri, UriIconEntry> uriIconCache = new HashMap<Uri, UriIconEntry>(50);
	private final PackageManager packageManager;
	private Resources resources;
	private Bitmap mediaIcon;

	/**
	 * Default icons for the four uri-backed types. They also serve as fallbacks stored inside
	 * uriIconCache entries when a load fails, so several entries can share one of these bitmaps.
	 */
	private Bitmap videoIcon;
	private Bitmap audioIcon;
	private Bitmap imageIcon;
	private Bitmap contactIcon;

	/**
	 * Fixed per-service icons, one for each ETC_ item type (both tmap types share one), returned
	 * directly by the type lookups and never stored in uriIconCache.
	 */
	private Bitmap youkuIcon;
	private Bitmap taobaoIcon;
	private Bitmap alibabaIcon;
	private Bitmap baiduMapIcon;
	private Bitmap yingyongbaoIcon;
	private Bitmap baiduAppStoreIcon;
	private Bitmap icon360;
	private Bitmap haosouIcon;
	private Bitmap baiduIcon;
	private Bitmap lazadaIcon;
	private Bitmap tokopediaIcon;
	private Bitmap eleveniaIcon;
	private Bitmap wikipediaIcon;
	private Bitmap ebayIcon;
	private Bitmap bingIcon;
	private Bitmap amazonIcon;
	private Bitmap yahooIcon;
	private Bitmap instagramIcon;
	private Bitmap gifticonIcon;
	private Bitmap okCashbagIcon;
	private Bitmap syrupTableIcon;
	private Bitmap afreecaTvIcon;
	private Bitmap tvingIcon;
	private Bitmap bugsIcon;
	private Bitmap mnetIcon;
	private Bitmap t114Icon;
	private Bitmap syrupIcon;
	private Bitmap naverMapIcon;
	private Bitmap daumMapIcon;
	private Bitmap youtubeIcon;
	private Bitmap gmarketIcon;
	private Bitmap tmonIcon;
	private Bitmap wemakeIcon;
	private Bitmap coupangIcon;
	private Bitmap elevenStIcon;
	private Bitmap melonIcon;
	private Bitmap tmapIcon;
	private Bitmap tstoreIcon;
	private Bitmap googlePlayIcon;
	private Bitmap naverIcon;
	private Bitmap nateIcon;
	private Bitmap googleIcon;
	private Bitmap daumIcon;
	/**
	 * Edge length in pixels that every loaded thumbnail, audio image and contact photo is scaled
	 * to, as a square.
	 */
	private int appIconSize;
    private int faviconSize;

	/**
	 * Mutable holder so the map can hold an entry before its bitmap exists: loadUriIcon puts the
	 * empty holder first and fills icon afterwards, and forceFlush nulls it out.
	 */
	private static class UriIconEntry {
		public Bitmap icon;
	}

	/**
	 * Needs a Context whose resources hold every referenced drawable and dimension. All icons are
	 * decoded eagerly here, so construction allocates one bitmap per icon field.
	 */
	public SearchWidgetIconCache(Context context) {
		super();
		this.context = context;
		this.packageManager = context.getPackageManager();
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Example: a large screen at DENSITY_HIGH (240) gets DENSITY_XHIGH (320). Any dpi not
        // matched below, such as those above xhigh, takes the system's launcher large-icon density
        // instead.
        if(ScreenUtils.isScreenLarge(context)){
            if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            	launcherIconDensity = DisplayMetrics.DENSITY_MEDIUM;
            } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            	launcherIconDensity = DisplayMetrics.DENSITY_HIGH;
            } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            	launcherIconDensity = DisplayMetrics.DENSITY_XHIGH;
            } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            	launcherIconDensity = DisplayMetrics.DENSITY_XHIGH;
            } else {
            	ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            	launcherIconDensity = activityManager.getLauncherLargeIconDensity();
            }
        } else {            
	        launcherIconDensity = context.getResources().getDisplayMetrics().densityDpi;
        }
		// Must be assigned before the createIconBitmap calls below, which read this field.
		this.resources = context.getResources();
		this.contactIcon = createIconBitmap(R.drawable.contact_icon);
		this.mediaIcon = createIconBitmap(R.drawable.icon_list_media);
		this.videoIcon = createIconBitmap(R.drawable.icon_list_movie);
		this.audioIcon = createIconBitmap(R.drawable.icon_list_music);
		this.imageIcon = createIconBitmap(R.drawable.icon_list_picture);
		// getResourceIcon and createIconBitmap yield the same kind of bitmap, since the former
		// only delegates to the latter.
		this.daumIcon = getResourceIcon(R.drawable.search_icon_daum);
		this.googleIcon = getResourceIcon(R.drawable.search_icon_google);
		this.nateIcon = getResourceIcon(R.drawable.search_icon_nate);
		this.naverIcon = getResourceIcon(R.drawable.search_icon_naver);
		this.googlePlayIcon = getResourceIcon(R.drawable.search_icon_googleplay);
		this.tstoreIcon	= getResourceIcon(R.drawable.search_icon_tstore);
		this.tmapIcon = getResourceIcon(R.drawable.search_icon_tmap);
		
		this.melonIcon = createIconBitmap(R.drawable.search_icon_melon);
		this.elevenStIcon = createIconBitmap(R.drawable.search_icon_11st);
		this.coupangIcon = createIconBitmap(R.drawable.search_icon_coupang);
		this.wemakeIcon = createIconBitmap(R.drawable.search_icon_wemake);
		this.tmonIcon = createIconBitmap(R.drawable.search_icon_tmon);
		this.gmarketIcon = createIconBitmap(R.drawable.search_icon_gmarket);
		this.youtubeIcon = createIconBitmap(R.drawable.search_icon_youtube);
		this.daumMapIcon = createIconBitmap(R.drawable.search_icon_daummap);
		this.naverMapIcon = createIconBitmap(R.drawable.search_icon_navermap);
		this.syrupIcon = createIconBitmap(R.drawable.search_icon_syrup);
		this.t114Icon = createIconBitmap(R.drawable.search_icon_tcontact);
		this.mnetIcon = createIconBitmap(R.drawable.search_icon_mnet);
		this.bugsIcon = createIconBitmap(R.drawable.search_icon_bugs);
		this.tvingIcon = createIconBitmap(R.drawable.search_icon_tving);
		this.afreecaTvIcon = createIconBitmap(R.drawable.search_icon_afreecatv);
		this.syrupTableIcon = createIconBitmap(R.drawable.search_icon_syruptable);
		this.okCashbagIcon = createIconBitmap(R.drawable.search_icon_okcashbag);
		this.gifticonIcon = createIconBitmap(R.drawable.search_icon_gifticon);
		this.instagramIcon = createIconBitmap(R.drawable.search_icon_instagram);
		this.yahooIcon = createIconBitmap(R.drawable.search_icon_yahoo);
		this.amazonIcon = createIconBitmap(R.drawable.search_icon_amazon);
		this.ebayIcon = createIconBitmap(R.drawable.search_icon_ebay);
		this.bingIcon = createIconBitmap(R.drawable.search_icon_bing);
		this.wikipediaIcon = createIconBitmap(R.drawable.search_icon_wikipedia);
		this.lazadaIcon = createIconBitmap(R.drawable.search_icon_lazada);
		this.tokopediaIcon = createIconBitmap(R.drawable.search_icon_tokopedia);
		this.eleveniaIcon = createIconBitmap(R.drawable.search_icon_elevnia);
		this.baiduIcon = createIconBitmap(R.drawable.search_icon_baidu);
		this.haosouIcon = createIconBitmap(R.drawable.search_icon_haosou);
		this.icon360 = createIconBitmap(R.drawable.search_icon_360);
		this.baiduAppStoreIcon = createIconBitmap(R.drawable.search_icon_baidumarket);
		this.yingyongbaoIcon = createIconBitmap(R.drawable.search_icon_yingyongbao);
		this.baiduMapIcon = createIconBitmap(R.drawable.search_icon_baidumap);
		this.alibabaIcon = createIconBitmap(R.drawable.search_icon_alibaba);
		this.taobaoIcon = createIconBitmap(R.drawable.search_icon_taobao);
		this.youkuIcon = createIconBitmap(R.drawable.search_icon_youku);
		// Only loadUriIcon reads appIconSize, so setting it after the icons is harmless.
		this.appIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        this.faviconSize = context.getResources().getDimensionPixelSize(R.dimen.searchwidget_favicon_size);
	}

	/**
	 * Thin alias of createIconBitmap, used for the first group of service icons.
	 */
	private Bitmap getResourceIcon(int id) {
		return createIconBitmap(id);
	}

	/**
	 * Rasterizes a drawable resource into a new ARGB_8888 bitmap at its intrinsic size for the
	 * current display density.
	 */
	private Bitmap createIconBitmap(int id) {
		Drawable d = resources.getDrawable(id);

		// Drawables without an intrinsic size, such as color drawables, report -1. Clamping to 1
		// keeps createBitmap from throwing on a zero or negative dimension and gives a 1×1 bitmap
		// instead.
		int width = Math.max(d.getIntrinsicWidth(), 1);
		int height = Math.max(d.getIntrinsicHeight(), 1);
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		// Bounds must cover the whole bitmap; otherwise the drawable paints at whatever bounds it
		// had before, possibly empty.
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(c);

		// Detaches the canvas so it no longer refers to the bitmap it drew into.
		c.setBitmap(null);
		return b;
	}

	/**
	 * Frees only the fixed icons held in fields; bitmaps loaded for uris stay in uriIconCache
	 * until forceFlush. Recycled bitmaps cannot be drawn, so after this call neither this object
	 * nor anything it returned earlier may be used for drawing.
	 */
	public void recycle() {
		recycleBitmap(mediaIcon);
		recycleBitmap(videoIcon);
		recycleBitmap(audioIcon);
		recycleBitmap(imageIcon);
		recycleBitmap(contactIcon);
		
		recycleBitmap(daumIcon);
		recycleBitmap(googleIcon);
		recycleBitmap(nateIcon);
		recycleBitmap(naverIcon);
		recycleBitmap(tstoreIcon);
		recycleBitmap(googlePlayIcon);
		recycleBitmap(tmapIcon);
		recycleBitmap(melonIcon);
		recycleBitmap(elevenStIcon);
		recycleBitmap(coupangIcon);
		recycleBitmap(wemakeIcon);
		recycleBitmap(tmonIcon);
		recycleBitmap(gmarketIcon);
		recycleBitmap(youtubeIcon);
		recycleBitmap(naverMapIcon);
		recycleBitmap(daumMapIcon);
		recycleBitmap(syrupIcon);
		recycleBitmap(t114Icon);
		recycleBitmap(mnetIcon);
		recycleBitmap(bugsIcon);
		recycleBitmap(tvingIcon);
		recycleBitmap(afreecaTvIcon);
		recycleBitmap(syrupTableIcon);
		recycleBitmap(okCashbagIcon);
		recycleBitmap(gifticonIcon);
		recycleBitmap(instagramIcon);
		recycleBitmap(yahooIcon);
		recycleBitmap(amazonIcon);
		recycleBitmap(ebayIcon);
		recycleBitmap(bingIcon);
		recycleBitmap(wikipediaIcon);
		recycleBitmap(tokopediaIcon);
		recycleBitmap(eleveniaIcon);
		recycleBitmap(lazadaIcon);
		recycleBitmap(baiduIcon);
		recycleBitmap(haosouIcon);
		recycleBitmap(icon360);
		recycleBitmap(baiduAppStoreIcon);
		recycleBitmap(yingyongbaoIcon);
		recycleBitmap(baiduMapIcon);
		recycleBitmap(alibabaIcon);
		recycleBitmap(taobaoIcon);
		recycleBitmap(youkuIcon);
	}

	/**
	 * Tolerates null, so fields that were never set can be passed without a check.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Drops all uri entries without recycling them, so bitmaps already handed to views stay
	 * drawable. They are left to garbage collection, and later getIcon calls reload them.
	 */
	public void flush() {
		synchronized (uriIconCache) {
			uriIconCache.clear();
		}
	}

	/**
	 * Empties the cache and recycles each bitmap that was loaded for a uri.
	 */
	public void forceFlush() {
		synchronized (uriIconCache) {
			for (UriIconEntry entry : uriIconCache.values()) {
				if (entry != null && entry.icon != null) {
					// These defaults are shared by many entries and by the fields. Recycling them
					// would break every later fallback and getPrepareIcon result, so the entry is
					// only unlinked from them.
					if (entry.icon == this.audioIcon || entry.icon == this.contactIcon || entry.icon == this.imageIcon ||
							entry.icon == this.videoIcon) {
						entry.icon = null;
						continue;
					}
					entry.icon.recycle();
					entry.icon = null;
				}
			}
			uriIconCache.clear();
		}
	}

	/**
	 * Lookup that never loads anything. Fixed types map straight to their field. Media and contact
	 * types return whatever is cached for item.iconUri. A miss, a null item or any other type
	 * gives null. It does not take the uriIconCache lock.
	 */
	public Bitmap queryIcon(Item item) {
		Bitmap icon = null;
		if (item != null) {
			if (item.type == Item.ItemType.ETC_INTERNET_DAUM) {
				icon = daumIcon;
			} else if (item.type == Item.ItemType.ETC_INTERNET_GOOGLE) {
				icon = googleIcon;
			} else if (item.type == Item.ItemType.ETC_INTERNET_NATE) {
				icon = nateIcon;
			} else if (item.type == Item.ItemType.ETC_INTERNET_NAVER) {
				icon = naverIcon;
			} else if (item.type == Item.ItemType.ETC_PLAYSTORE) {
				icon = googlePlayIcon;
			} else if (item.type == Item.ItemType.ETC_TMAP_SKT || item.type == Item.ItemType.ETC_TMAP_ETC) {
				icon = tmapIcon;
			} else if (item.type == Item.ItemType.ETC_TSTORE) {
				icon = tstoreIcon;
			} else if (item.type == Item.ItemType.ETC_MELON) {
				icon = melonIcon;
			} else if (item.type == Item.ItemType.ETC_11ST) {
				icon = elevenStIcon;
			} else if (item.type == Item.ItemType.ETC_COUPANG) {
				icon = coupangIcon;
			} else if (item.type == Item.ItemType.ETC_WEMAKE) {
				icon = wemakeIcon;
			} else if (item.type == Item.ItemType.ETC_GMARKET) {
				icon = gmarketIcon;
			} else if (item.type == Item.ItemType.ETC_TMON) {
				icon = tmonIcon;
			} else if (item.type == Item.ItemType.ETC_DAUMMAP) {
				icon = daumMapIcon;
			} else if (item.type == Item.ItemType.ETC_NAVERMAP) {
				icon = naverMapIcon;
			} else if (item.type == Item.ItemType.ETC_YOUTUBE) {
				icon = youtubeIcon;
			} else if (item.type == Item.ItemType.ETC_SYRUP) {
				icon = syrupIcon;
			} else if (item.type == Item.ItemType.ETC_T114) {
				icon = t114Icon;
			} else if (item.type == Item.ItemType.ETC_MNET) {
				icon = mnetIcon;
			} else if (item.type == Item.ItemType.ETC_BUGS) {
				icon = bugsIcon;
			} else if (item.type == Item.ItemType.ETC_TVING) {
				icon = tvingIcon;
			} else if (item.type == Item.ItemType.ETC_AFREECA) {
				icon = afreecaTvIcon;
			} else if (item.type == Item.ItemType.ETC_SYRUPTABLE) {
				icon = syrupTableIcon;
			} else if (item.type == Item.ItemType.ETC_OKCASHBAG) {
				icon = okCashbagIcon;
			} else if (item.type == Item.ItemType.ETC_GIFTICON) {
				icon = gifticonIcon;
			} else if (item.type == Item.ItemType.ETC_INSTAGRAM) {
				icon = instagramIcon;
			} else if (item.type == Item.ItemType.ETC_AMAZON) {
				icon = amazonIcon;
			} else if (item.type == Item.ItemType.ETC_BING) {
				icon = bingIcon;
			} else if (item.type == Item.ItemType.ETC_EBAY) {
				icon = ebayIcon;
			} else if (item.type == Item.ItemType.ETC_YAHOO) {
				icon = yahooIcon;
			} else if (item.type == Item.ItemType.ETC_WIKIPEDIA) {
				icon = wikipediaIcon;
			} else if (item.type == Item.ItemType.ETC_TOKOPEDIA) {
				icon = tokopediaIcon;
			} else if (item.type == Item.ItemType.ETC_ELEVENIA) {
				icon = eleveniaIcon;
			} else if (item.type == Item.ItemType.ETC_LAZADA) {
				icon = lazadaIcon;
			} else if (item.type == Item.ItemType.ETC_BAIDU) {
				icon = baiduIcon;
			} else if (item.type == Item.ItemType.ETC_HAOSOU) {
				icon = haosouIcon;
			} else if (item.type == Item.ItemType.ETC_360) {
				icon = icon360;
			} else if (item.type == Item.ItemType.ETC_BAIDU_APPSTORE) {
				icon = baiduAppStoreIcon;
			} else if (item.type == Item.ItemType.ETC_YINGYONGBAO) {
				icon = yingyongbaoIcon;
			} else if (item.type == Item.ItemType.ETC_BAIDU_MAP) {
				icon = baiduMapIcon;
			} else if (item.type == Item.ItemType.ETC_1688) {
				icon = alibabaIcon;
			} else if (item.type == Item.ItemType.ETC_TAOBAO) {
				icon = taobaoIcon;
			} else if (item.type == Item.ItemType.ETC_YOUKU) {
				icon = youkuIcon;
			} else if (item.type == Item.ItemType.VIDEO 
							|| item.type == Item.ItemType.AUDIO
								|| item.type == Item.ItemType.CONTACT
									|| item.type == Item.ItemType.IMAGE) {
				// A contact without a photo is removed from the cache by loadUriIcon, so it always
				// misses here and yields null rather than contactIcon.
				UriIconEntry entry = uriIconCache.get(item.iconUri);
				if (entry != null) {
					icon = entry.icon;
				}
			}
		}
		return icon;
	}
	
	/**
	 * Cache-only lookup by uri with no type check. It returns null if the uri is absent or if the
	 * entry's icon has been cleared by forceFlush.
	 */
	public Bitmap queryIconByUri(Uri uri) {
		UriIconEntry entry = uriIconCache.get(uri);
		if(entry != null){
			return entry.icon;
		}
		return null;
	}
	
	/**
	 * Picks an icon by type without touching the cache. For VIDEO, AUDIO, IMAGE and CONTACT it
	 * returns the shared default bitmap rather than one loaded for a uri. Any type not listed
	 * gives null.
	 */
	public Bitmap getPrepareIcon(Item.ItemType itemType) {
		
        return itemType == Item.ItemType.VIDEO ? videoIcon : itemType == Item.ItemType.AUDIO ? audioIcon
				: itemType == Item.ItemType.IMAGE ? imageIcon : itemType == Item.ItemType.CONTACT ? contactIcon
                : itemType == Item.ItemType.ETC_INTERNET_DAUM ? daumIcon
                : itemType == Item.ItemType.ETC_INTERNET_GOOGLE ? googleIcon
                : itemType == Item.ItemType.ETC_INTERNET_NATE ? nateIcon
                : itemType == Item.ItemType.ETC_INTERNET_NAVER ? naverIcon
                : itemType == Item.ItemType.ETC_PLAYSTORE ? googlePlayIcon
                : itemType == Item.ItemType.ETC_TMAP_SKT || itemType == Item.ItemType.ETC_TMAP_ETC ? tmapIcon
				: itemType == Item.ItemType.ETC_TSTORE ? tstoreIcon
                : itemType == Item.ItemType.ETC_MELON ? melonIcon
                : itemType == Item.ItemType.ETC_11ST ? elevenStIcon
                : itemType == Item.ItemType.ETC_COUPANG ? coupangIcon
                : itemType == Item.ItemType.ETC_WEMAKE ? wemakeIcon
				: itemType == Item.ItemType.ETC_GMARKET ? gmarketIcon
				: itemType == Item.ItemType.ETC_TMON ? tmonIcon
				: itemType == Item.ItemType.ETC_YOUTUBE ? youtubeIcon
				: itemType == Item.ItemType.ETC_DAUMMAP ? daumMapIcon
				: itemType == Item.ItemType.ETC_NAVERMAP ? naverMapIcon
				: itemType == Item.ItemType.ETC_SYRUP ? syrupIcon
				: itemType == Item.ItemType.ETC_T114 ? t114Icon
				: itemType == Item.ItemType.ETC_MNET ? mnetIcon
				: itemType == Item.ItemType.ETC_BUGS ? bugsIcon
				: itemType == Item.ItemType.ETC_TVING ? tvingIcon
				: itemType == Item.ItemType.ETC_AFREECA ? afreecaTvIcon
				: itemType == Item.ItemType.ETC_SYRUPTABLE ? syrupTableIcon
				: itemType == Item.ItemType.ETC_OKCASHBAG ? okCashbagIcon
				: itemType == Item.ItemType.ETC_GIFTICON ? gifticonIcon
				: itemType == Item.ItemType.ETC_INSTAGRAM ? instagramIcon
				: itemType == Item.ItemType.ETC_YAHOO ? yahooIcon
				: itemType == Item.ItemType.ETC_AMAZON ? amazonIcon
				: itemType == Item.ItemType.ETC_BING ? bingIcon
				: itemType == Item.ItemType.ETC_EBAY ? ebayIcon
				: itemType == Item.ItemType.ETC_WIKIPEDIA ? wikipediaIcon
				: itemType == Item.ItemType.ETC_TOKOPEDIA ? tokopediaIcon
				: itemType == Item.ItemType.ETC_ELEVENIA ? eleveniaIcon
				: itemType == Item.ItemType.ETC_LAZADA ? lazadaIcon
				: itemType == Item.ItemType.ETC_BAIDU ? baiduIcon
				: itemType == Item.ItemType.ETC_HAOSOU ? haosouIcon
				: itemType == Item.ItemType.ETC_360 ? icon360
				: itemType == Item.ItemType.ETC_BAIDU_APPSTORE ? baiduAppStoreIcon
				: itemType == Item.ItemType.ETC_YINGYONGBAO ? yingyongbaoIcon
				: itemType == Item.ItemType.ETC_BAIDU_MAP ? baiduMapIcon
				: itemType == Item.ItemType.ETC_1688 ? alibabaIcon
				: itemType == Item.ItemType.ETC_TAOBAO ? taobaoIcon
				: itemType == Item.ItemType.ETC_YOUKU ? youkuIcon
				: null;
	}

	/**
	 * Uses the same type mapping as queryIcon, but a media or contact type goes through
	 * loadUriIcon, which decodes and caches on a miss. The whole lookup, including any read from
	 * storage or a provider, runs while holding the uriIconCache lock, so concurrent callers wait
	 * on one another.
	 */
	public Bitmap getIcon(Item item) {

		Bitmap icon = null;
		synchronized (uriIconCache) {
			if (item != null) {
				if (item.type == Item.ItemType.ETC_INTERNET_DAUM) {
					icon = daumIcon;
				} else if (item.type == Item.ItemType.ETC_INTERNET_GOOGLE) {
					icon = googleIcon;
				} else if (item.type == Item.ItemType.ETC_INTERNET_NATE) {
					icon = nateIcon;
				} else if (item.type == Item.ItemType.ETC_INTERNET_NAVER) {
					icon = naverIcon;
				} else if (item.type == Item.ItemType.ETC_PLAYSTORE) {
					icon = googlePlayIcon;
				} else if (item.type == Item.ItemType.ETC_TMAP_SKT || item.type == Item.ItemType.ETC_TMAP_ETC) {
					icon = tmapIcon;
				} else if (item.type == Item.ItemType.ETC_TSTORE) {
					icon = tstoreIcon;
				} else if (item.type == Item.ItemType.ETC_MELON) {
					icon = melonIcon;
				} else if (item.type == Item.ItemType.ETC_11ST) {
					icon = elevenStIcon;
				} else if (item.type == Item.ItemType.ETC_COUPANG) {
					icon = coupangIcon;
				} else if (item.type == Item.ItemType.ETC_WEMAKE) {
					icon = wemakeIcon;
				} else if (item.type == Item.ItemType.ETC_GMARKET) {
					icon = gmarketIcon;
				} else if (item.type == Item.ItemType.ETC_TMON) {
					icon = tmonIcon;
				} else if (item.type == Item.ItemType.ETC_YOUTUBE) {
					icon = youtubeIcon;
				} else if (item.type == Item.ItemType.ETC_DAUMMAP) {
					icon = daumMapIcon;
				} else if (item.type == Item.ItemType.ETC_NAVERMAP) {
					icon = naverMapIcon;
				} else if (item.type == Item.ItemType.ETC_SYRUP) {
					icon = syrupIcon;
				} else if (item.type == Item.ItemType.ETC_T114) {
					icon = t114Icon;
				} else if (item.type == Item.ItemType.ETC_MNET) {
					icon = mnetIcon;
				} else if (item.type == Item.ItemType.ETC_BUGS) {
					icon = bugsIcon;
				} else if (item.type == Item.ItemType.ETC_TVING) {
					icon = tvingIcon;
				} else if (item.type == Item.ItemType.ETC_AFREECA) {
					icon = afreecaTvIcon;
				} else if (item.type == Item.ItemType.ETC_SYRUPTABLE) {
					icon = syrupTableIcon;
				} else if (item.type == Item.ItemType.ETC_OKCASHBAG) {
					icon = okCashbagIcon;
				} else if (item.type == Item.ItemType.ETC_GIFTICON) {
					icon = gifticonIcon;
				} else if (item.type == Item.ItemType.ETC_INSTAGRAM) {
					icon = instagramIcon;
				} else if (item.type == Item.ItemType.ETC_YAHOO) {
					icon = yahooIcon;
				} else if (item.type == Item.ItemType.ETC_AMAZON) {
					icon = amazonIcon;
				} else if (item.type == Item.ItemType.ETC_BING) {
					icon = bingIcon;
				} else if (item.type == Item.ItemType.ETC_EBAY) {
					icon = ebayIcon;
				} else if (item.type == Item.ItemType.ETC_WIKIPEDIA) {
					icon = wikipediaIcon;
				} else if (item.type == Item.ItemType.ETC_TOKOPEDIA) {
					icon = tokopediaIcon;
				} else if (item.type == Item.ItemType.ETC_ELEVENIA) {
					icon = eleveniaIcon;
				} else if (item.type == Item.ItemType.ETC_LAZADA) {
					icon = lazadaIcon;
				} else if (item.type == Item.ItemType.ETC_BAIDU) {
					icon = baiduIcon;
				} else if (item.type == Item.ItemType.ETC_HAOSOU) {
					icon = haosouIcon;
				} else if (item.type == Item.ItemType.ETC_360) {
					icon = icon360;
				} else if (item.type == Item.ItemType.ETC_BAIDU_APPSTORE) {
					icon = baiduAppStoreIcon;
				} else if (item.type == Item.ItemType.ETC_YINGYONGBAO) {
					icon = yingyongbaoIcon;
				} else if (item.type == Item.ItemType.ETC_BAIDU_MAP) {
					icon = baiduMapIcon;
				} else if (item.type == Item.ItemType.ETC_1688) {
					icon = alibabaIcon;
				} else if (item.type == Item.ItemType.ETC_TAOBAO) {
					icon = taobaoIcon;
				} else if (item.type == Item.ItemType.ETC_YOUKU) {
					icon = youkuIcon;
				} else if(item.type == Item.ItemType.VIDEO || item.type == Item.ItemType.AUDIO
						|| item.type == Item.ItemType.CONTACT || item.type == Item.ItemType.IMAGE) {
					// loadUriIcon always returns an entry, cached or new, so .icon can be read
					// directly. The result may still be a default icon when the load failed.
					icon = loadUriIcon(item.type, item.iconUri).icon;
				}
			}
		}
		return icon;
	}
	
	/**
	 * Loads or fetches the icon for an explicit type and uri. A null uri returns null without
	 * touching the cache. A type other than the four uri-backed ones leaves a cached entry whose
	 * icon is null, so later lookups for that uri also return null until a flush.
	 */
	public Bitmap getSpecificTypeIconByUri(ItemType type, Uri uri){
		synchronized (uriIconCache) {	
			Bitmap icon = null;
			if(uri != null) {
				icon = loadUriIcon(type, uri).icon;
			}
			return icon;
		}		
	}

	// Loads and caches the icon for a media or contact uri; falls back to the type's default icon.
	private UriIconEntry loadUriIcon(ItemType itemType, Uri uri) {
		// Runs inside the callers' synchronized blocks, which keeps the get-then-put below atomic
		// with respect to other loaders and the flush methods.
		ContentResolver resolver = context.getContentResolver();
		UriIconEntry entry = uriIconCache.get(uri);
		if (entry == null) {
			entry = new UriIconEntry();
			// The entry goes into the map before loading, so a second request for the same uri
			// finds it and never reloads. Because of the fallback assignments below, a failed load
			// is cached as the default icon and is not retried.
			uriIconCache.put(uri, entry);

			if (itemType == Item.ItemType.VIDEO) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution. Shrinking happens afterwards with
				// createScaledBitmap.
				options.inSampleSize = 1;

				// The uri must end in a numeric row id; parseId reads that id and throws if the
				// last segment is not a number.
				long baseId = ContentUris.parseId(uri);
				Bitmap thumbnail = null;
                try {
                    // Only OutOfMemoryError is caught. A null thumbnail, for example when the
                    // store has none, also falls through to videoIcon.
                    thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, baseId, MediaStore.Images.Thumbnails.MICRO_KIND, options);
                } catch (OutOfMemoryError e) {
                	LauncherLog.w("SearchWidgetUriIconCache", "Failed to get thumbnail for video", e);
                }
				Bitmap scaledThumbnail = null;
                if (thumbnail != null) {
                    try {
                        // Squares the thumbnail to appIconSize and ignores its aspect ratio.
                        // Example: a 96×96 micro thumbnail with appIconSize 48 becomes a new 48×48
                        // bitmap.
                        scaledThumbnail = Bitmap.createScaledBitmap(thumbnail, appIconSize, appIconSize, true);
                    } catch (OutOfMemoryError e) {
                    	LauncherLog.w("SearchWidgetUriIconCache", "Failed to create scaled bitmap for video", e);
                    }
					// createScaledBitmap can return its source when the size already matches.
					// Recycling only when the two differ keeps the cached bitmap alive: with
					// appIconSize 96 and a 96×96 thumbnail nothing is freed. If scaling ran out of
					// memory, scaledThumbnail is null, so the thumbnail is freed and the default
					// is used.
					if (thumbnail != scaledThumbnail) {
						thumbnail.recycle();
					}
                }
				
                // The fallback is the shared videoIcon, one of the bitmaps forceFlush leaves
                // unrecycled.
                if (scaledThumbnail == null) {
                	scaledThumbnail = videoIcon;
                }
                entry.icon = scaledThumbnail;
            } else if (itemType == Item.ItemType.AUDIO) {
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	options.inSampleSize = 1;

				Bitmap scaledBitmap = null;
				try {
					if (resolver != null) {
                        // Reads the bytes behind the uri itself and decodes them as an image.
                        // openInputStream throws FileNotFoundException when nothing is there, and
                        // the catches below turn that into the default icon.
                        InputStream is = resolver.openInputStream(uri);
                        Bitmap b = null;
                        try {
                            b = BitmapFactory.decodeStream(is, null, options);
                        } catch (OutOfMemoryError e) {
                        	LauncherLog.w("SearchWidgetUriIconCache", "Failed to decode stream", e);
                        } finally {
                            if (is != null) {
                                // Closed in finally so the stream is released even when decoding
                                // runs out of memory.
                                is.close();
                            }
                        }
                        if (b != null) {
                            try {
                                scaledBitmap = Bitmap.createScaledBitmap(b, appIconSize, appIconSize, true);
                            } catch (OutOfMemoryError e) {
                            	LauncherLog.w("SearchWidgetUriIconCache", "Failed to create scaled bitmap", e);
                            }
                            // Same identity check as in the video branch, so a bitmap returned
                            // unscaled is not recycled.
                            if (b != scaledBitmap) {
                            	b.recycle();
                            }
                        }
                    }
                }
                catch (FileNotFoundException e) {
                    // Every failure in this branch, a missing file included, leaves scaledBitmap
                    // null so the default audio icon is used.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                	 e.printStackTrace();
                } catch (Exception e) {
                	e.printStackTrace();
                }
                if (scaledBitmap == null) {
                	scaledBitmap = audioIcon;
                }
                entry.icon = scaledBitmap;
            } else if (itemType == Item.ItemType.CONTACT) {
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	options.inSampleSize = 1;
            	InputStream input = null;
            	Bitmap result = null;

            	try {
            		// Opens the contact's photo stream. A null stream means there is no photo, and
            		// result stays null.
            		input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
            		if (input != null) {
            			Bitmap b = null;
            			try {
            				// Unlike the audio branch, no decode options are passed here.
            				b = BitmapFactory.decodeStream(input);
            			} catch (OutOfMemoryError e) {
                        	LauncherLog.w("SearchWidgetUriIconCache", "Failed to decode stream", e);
                        }
            			
            			if (b != null) {
            				Bitmap scaledBitmap = null;
            				try {
            					scaledBitmap = Bitmap.createScaledBitmap(b, appIconSize, appIconSize, true);
            				} catch (OutOfMemoryError e) {
            					LauncherLog.w("SearchWidgetUriIconCache", "Failed to create scaled bitmap", e);
            				}
            				if (b != scaledBitmap) {
            					b.recycle();
            				}
            				// Stays null if scaling ran out of memory, in which case b has already
            				// been recycled.
            				result = scaledBitmap;
            			}
            		}
            	} finally {
            		// The stream is closed whatever happened above. A failure to close is only
            		// printed and does not change result.
            		if (input != null) {
            			try {
            				input.close();
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
            		}
            	}

            	// Contacts without a photo get the default icon and are not kept in the cache.
            	if (result == null) {
            		if (itemType == Item.ItemType.CONTACT) {
                    	result = contactIcon;
            			// The entry created above is still returned, so this call's caller gets
            			// contactIcon even though the map no longer holds it, and the next request
            			// opens the photo stream again.
            			uriIconCache.remove(uri);
                    }
            	}
				entry.icon = result;
            } else if (itemType == Item.ItemType.IMAGE) {
            	BitmapFactory.Options options = new BitmapFactory.Options();
            	options.inSampleSize = 1;
            	
            	// Mirrors the video branch, but reads from the image thumbnail store and falls
            	// back to imageIcon. The uri must likewise end in a numeric id.
            	long baseId = ContentUris.parseId(uri);
				Bitmap thumbnail = null;
				
                try {
					thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, baseId, MediaStore.Images.Thumbnails.MICRO_KIND, options);
                } catch (OutOfMemoryError e) {
                	LauncherLog.w("SearchWidgetUriIconCache", "Failed to get thumbnail for video", e);
                }
				Bitmap scaledThumbnail = null;
                if (thumbnail != null) {
                    try {
                        scaledThumbnail = Bitmap.createScaledBitmap(thumbnail, appIconSize, appIconSize, true);
                    } catch (OutOfMemoryError e) {
                    	LauncherLog.w("SearchWidgetUriIconCache", "Failed to create scaled bitmap for video", e);
                    }
					// Frees the unscaled thumbnail only when scaling produced a different bitmap;
					// the returned one is the one cached.
					if (thumbnail != scaledThumbnail) {
						thumbnail.recycle();
					}
                }
				
                if (scaledThumbnail == null) {
                	scaledThumbnail = imageIcon;
                }
                entry.icon = scaledThumbnail;
            } 
		}
		// Never null. For a type outside the four branches, the entry's icon stays null and the
		// entry remains cached under this uri.
		return entry;
	}
}
