/*
 * Maps search item types to web search URL prefixes, and classifies which types count as ETC or
 * web-view types. Two Android helpers sit alongside: a package-installed check through
 * PackageManager and a launcher for the search configuration screen. getUrlBySearchType reads
 * locale state through Utilities, and only for ETC_INTERNET_GOOGLE. isETCType and isWebViewType
 * test the same 44 types, and getUrlBySearchType yields a non-null prefix for 36 of them, so
 * membership in those sets does not guarantee a URL. The class holds no mutable state, and every
 * member is static.
 */
package com.cysanix.launcher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item.ItemType;

public class SearchUtils {
    /**
     * These are package names of other apps, public for callers; any of them can be given to
     * isInstalled as packageStr.
     */
    public static final String TSTOREPACKAGE = "com.skt.skaf.A000Z00040";
    public static final String TMAPPACKAGE1 = "com.skt.skaf.l001mtm091";
    public static final String TMAPPACKAGE2 = "com.skt.skaf.l001mtm092";
    public static final String PLAYSTOREPACKAGE = "com.android.vending";
    public static final String MELONPACKAGE = "com.iloen.melon";
    public static final String ELEVENSTPACKAGE = "com.elevenst";
    public static final String GMARKETPACKAGE = "com.ebay.kr.gmarket";
    public static final String TMONPACKAGE = "com.tmon";
    public static final String COUPANGPACKAGE = "com.coupang.mobile";
    public static final String WEMAKEPACKAGE = "com.wemakeprice";
    public static final String YOUTBUEPACKAGE = "com.google.android.youtube";
    public static final String NAVERMAPPACKAGE = "com.nhn.android.nmap";
    public static final String DAUMMAPPACKAGE = "net.daum.android.map";
    public static final String SYRUPPACKAGE = "com.skt.skaf.OA00026910";
    public static final String T114PACKAGE = "";
    public static final String MNETPACKAGE = "com.mnet.app";
    public static final String BUGSPACKAGE = "com.neowiz.android.bugs";
    public static final String TVINGPACKAGE = "net.cj.cjhv.gs.tving";
    public static final String AFREECAPACKAGE = "kr.co.nowcom.mobile.afreeca";
    public static final String SYRUPTABLEPACKAGE = "com.skt.tmaphot";
    public static final String OKCASHBAGPACKAGE = "com.skmc.okcashbag.home_google";
    public static final String GIFTICONPACKAGE = "com.skmnc.gifticon";
    public static final String INSTAGRAMPACKAGE = "com.instagram.android";
    public static final String AMAZONPACKAGE = "com.amazon.mShop.android.shopping";
    public static final String BINGPACKAGE = "com.microsoft.bing";
    public static final String EBAYPACKAGE = "com.ebay.mobile";
    public static final String WIKIPEDIAPACKAGE = "org.wikipedia";
    public static final String LAZADA_PACKAGE = "com.lazada.android";

    /**
     * Walks an if/else chain on type and returns a prefix that ends where a search term belongs:
     * after a query parameter such as q=, after a path slash, or after a dash. The three empty
     * branches, any type not listed, and null all leave url null. For example, ETC_YOUTUBE returns
     * a prefix ending in search_query=, while ETC_TSTORE returns null. context is read only in the
     * ETC_INTERNET_GOOGLE branch.
     */
    public static String getUrlBySearchType(Context context, ItemType type) {
        String url = null;
        if (type == ItemType.ETC_INTERNET_DAUM) {
            url = "http://search.daum.net/search?q=";
        } else if (type == ItemType.ETC_INTERNET_GOOGLE) {
            // The Indonesia check runs before the China check, so if both report true the first
            // prefix is returned; a device matching neither check gets the last prefix.
            if(Utilities.isLocaleIndonesia(context)) {
                url = "http://www.google.co.id/#q=";
            } else if(Utilities.isLocaleChina(context)) {
                url = "https://www.google.com.hk/#q=";
            } else {
                url = "http://www.google.co.kr/#q=";
            }
        } else if (type == ItemType.ETC_INTERNET_NAVER) {
            url = "http://search.naver.com/search.naver?ie=utf8&query=";
        } else if (type == ItemType.ETC_INTERNET_NATE) {
            url = "http://search.daum.net/nate?q=";
        } else if (type == ItemType.ETC_PLAYSTORE) {
            url = "http://play.google.com/store/search?q=";
        } else if (type == ItemType.ETC_TMAP_SKT || type == ItemType.ETC_TMAP_ETC || type == ItemType.ETC_TSTORE) {
            // no search URL for these types
        } else if (type == ItemType.ETC_MELON) {
            url = "http://m.melon.com/cds/search/mobile2/searchtotalmain_list.htm?s=total&q=";
        } else if (type == ItemType.ETC_11ST) {
            url = "http://m.11st.co.kr/MW/Search/searchProduct.tmall?searchKeyword=";
        } else if (type == ItemType.ETC_GMARKET) {
            url = "http://mobile.gmarket.co.kr/Search/Search?topKeyword=";
        } else if (type == ItemType.ETC_TMON) {
            url = "http://m.ticketmonster.co.kr/search?keyword=";
        } else if (type == ItemType.ETC_COUPANG) {
            url = "http://m.coupang.com/nm/search?q=";
        } else if (type == ItemType.ETC_WEMAKE) {
            url = "http://m.wemakeprice.com/m/search/?search_keyword=";
        } else if (type == ItemType.ETC_YOUTUBE) {
            url = "https://www.youtube.com/results?search_query=";
        } else if (type == ItemType.ETC_DAUMMAP) {
            url = "http://m.map.daum.net/actions/searchView?q=";
        } else if (type == ItemType.ETC_NAVERMAP) {
            url = "http://maps.naver.com/?query=";
        } else if (type == ItemType.ETC_SYRUP || type == ItemType.ETC_T114) {
            // no search URL for these types
        } else if (type == ItemType.ETC_MNET) {
            url = "http://m.mnet.com/search/?q=";
        } else if (type == ItemType.ETC_BUGS) {
            url = "http://m.bugs.co.kr/search/track?q=";
        } else if (type == ItemType.ETC_TVING) {
            url = "http://m.tving.com/search/main.tving?kwd=";
        } else if (type == ItemType.ETC_AFREECA) {
            // This prefix, like the ETC_INTERNET_GOOGLE ones and those for ETC_BAIDU_APPSTORE and
            // ETC_YINGYONGBAO, puts the term after '#', in the URL fragment, which browsers keep
            // on the client rather than send in the request.
            url = "http://m.afreeca.com/#/search/";
        } else if (type == ItemType.ETC_SYRUPTABLE || type == ItemType.ETC_OKCASHBAG || type == ItemType.ETC_GIFTICON) {
            // no search URL for these types
        } else if (type == ItemType.ETC_INSTAGRAM) {
            // Here the term becomes a path segment rather than a query value, as it also does for
            // ETC_WIKIPEDIA and ETC_1688, so characters such as '/' in the term would change the
            // path.
            url = "https://instagram.com/explore/tags/";
        } else if (type == ItemType.ETC_YAHOO) {
            url = "https://search.yahoo.com/search?p=";
        } else if (type == ItemType.ETC_AMAZON) {
            url = "http://www.amazon.com/gp/aw/s/ref=is_s?k=";
        } else if (type == ItemType.ETC_BING) {
            url = "https://www.bing.com/search?q=";
        } else if (type == ItemType.ETC_EBAY) {
            url = "http://www.ebay.com/sch/i.html?_nkw=";
        } else if (type == ItemType.ETC_WIKIPEDIA) {
            url = "https://en.wikipedia.org/wiki/";
        } else if (type == ItemType.ETC_TOKOPEDIA) {
            url = "https://m.tokopedia.com/search?st=product&q=";
        } else if (type == ItemType.ETC_ELEVENIA) {
            url = "http://m.elevenia.co.id/search?kwd=";
        } else if (type == ItemType.ETC_LAZADA) {
            url = "http://www.lazada.co.id/catalog/?q=";
        } else if (type == ItemType.ETC_BAIDU) {
            // Only the trailing word= parameter takes the term; the parameters before it are fixed
            // text.
            url = "http://www.baidu.com/from=844b/s?ts=7775792&t_kt=120&sa=ib&ms=1&ss=101&word=";
        } else if (type == ItemType.ETC_HAOSOU) {
            url = "http://m.haosou.com/s?src=home_input&srcg=home&q=";
        } else if (type == ItemType.ETC_360) {
            url = "http://m.app.haosou.com/search/index?src=srp&q=";
        } else if (type == ItemType.ETC_BAIDU_APPSTORE) {
            url = "http://mobile.baidu.com/#/search?w=";
        } else if (type == ItemType.ETC_YINGYONGBAO) {
            url = "http://app.qq.com/#id=search&key=";
        } else if (type == ItemType.ETC_BAIDU_MAP) {
            url = "http://map.baidu.com/mobile/webapp/search/search/qt=s&wd=";
        } else if (type == ItemType.ETC_1688) {
            url = "http://m.1688.com/offer_search/-";
        } else if (type == ItemType.ETC_TAOBAO) {
            url = "http://m.intl.taobao.com/search/search.html?q=";
        } else if (type == ItemType.ETC_YOUKU) {
            url = "http://www.soku.com/m/y/video?q=";
        }

        // A null result is the only signal that a type has no web search prefix.
        return url;
    }

    /**
     * Asks PackageManager for the package's info with no extra flags and treats success as
     * installed. Only NameNotFoundException is caught and turned into false; any other exception
     * from the call propagates to the caller.
     */
    public static boolean isInstalled(Context context, String packageStr) {
        boolean isInstall;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageStr, 0);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        }
        return isInstall;
    }

    /**
     * Returns true for exactly 44 types through chained == checks that stop at the first match;
     * null or any other type gives false. Membership says nothing about a URL: eight of these
     * types, such as ETC_TSTORE and ETC_SYRUP, map to null in getUrlBySearchType.
     */
    public static boolean isETCType(ItemType type) {
        return ItemType.ETC_INTERNET_DAUM == type || ItemType.ETC_INTERNET_GOOGLE == type ||
                ItemType.ETC_INTERNET_NATE == type || ItemType.ETC_INTERNET_NAVER == type ||
                ItemType.ETC_TSTORE == type || ItemType.ETC_INSTAGRAM == type ||
                ItemType.ETC_PLAYSTORE == type || ItemType.ETC_TMAP_SKT == type ||
                ItemType.ETC_TMAP_ETC == type || ItemType.ETC_MELON == type ||
                ItemType.ETC_11ST == type || ItemType.ETC_COUPANG == type ||
                ItemType.ETC_WEMAKE == type || ItemType.ETC_TMON == type ||
                ItemType.ETC_GMARKET == type || ItemType.ETC_YOUTUBE == type ||
                ItemType.ETC_NAVERMAP == type || ItemType.ETC_DAUMMAP == type ||
                ItemType.ETC_SYRUP == type || ItemType.ETC_T114 == type ||
                ItemType.ETC_MNET == type || ItemType.ETC_BUGS == type ||
                ItemType.ETC_TVING == type || ItemType.ETC_AFREECA == type ||
                ItemType.ETC_SYRUPTABLE == type || ItemType.ETC_OKCASHBAG == type ||
                ItemType.ETC_GIFTICON == type || ItemType.ETC_AMAZON == type||
                ItemType.ETC_YAHOO == type || ItemType.ETC_BING == type ||
                ItemType.ETC_EBAY == type || ItemType.ETC_WIKIPEDIA == type ||
                ItemType.ETC_TOKOPEDIA == type || ItemType.ETC_ELEVENIA == type ||
                ItemType.ETC_LAZADA == type || ItemType.ETC_BAIDU == type ||
                ItemType.ETC_HAOSOU == type || ItemType.ETC_360 == type ||
                ItemType.ETC_BAIDU_APPSTORE == type || ItemType.ETC_YINGYONGBAO == type ||
                ItemType.ETC_BAIDU_MAP == type || ItemType.ETC_1688 == type ||
                ItemType.ETC_TAOBAO == type || ItemType.ETC_YOUKU == type;
    }

    /**
     * Checks the same 44 types as isETCType, only in another order, so the two methods give the
     * same answer for every input. A type added to one list and not the other would make them
     * differ.
     */
    public static boolean isWebViewType(ItemType type) {
        return ItemType.ETC_INTERNET_DAUM == type || ItemType.ETC_INTERNET_GOOGLE == type
                || ItemType.ETC_INTERNET_NATE == type || ItemType.ETC_INTERNET_NAVER == type
                || ItemType.ETC_TSTORE == type || ItemType.ETC_INSTAGRAM == type
                || ItemType.ETC_PLAYSTORE == type || ItemType.ETC_TMAP_SKT == type
                || ItemType.ETC_TMAP_ETC == type || ItemType.ETC_MELON == type
                || ItemType.ETC_11ST == type || ItemType.ETC_COUPANG == type
                || ItemType.ETC_WEMAKE == type || ItemType.ETC_TMON == type
                || ItemType.ETC_GMARKET == type || ItemType.ETC_YOUTUBE == type
                || ItemType.ETC_NAVERMAP == type || ItemType.ETC_DAUMMAP == type
                || ItemType.ETC_T114 == type || ItemType.ETC_MNET == type
                || ItemType.ETC_BUGS == type || ItemType.ETC_TVING == type
                || ItemType.ETC_AFREECA == type || ItemType.ETC_SYRUP == type
                || ItemType.ETC_SYRUPTABLE == type || ItemType.ETC_OKCASHBAG == type
                || ItemType.ETC_GIFTICON == type || ItemType.ETC_AMAZON == type
                || ItemType.ETC_BING == type || ItemType.ETC_EBAY == type
                || ItemType.ETC_YAHOO == type || ItemType.ETC_WIKIPEDIA == type
                || ItemType.ETC_TOKOPEDIA == type || ItemType.ETC_ELEVENIA == type
                || ItemType.ETC_LAZADA == type || ItemType.ETC_BAIDU == type
                || ItemType.ETC_HAOSOU == type || ItemType.ETC_360 == type
                || ItemType.ETC_BAIDU_APPSTORE == type || ItemType.ETC_YINGYONGBAO == type
                || ItemType.ETC_BAIDU_MAP == type || ItemType.ETC_1688 == type
                || ItemType.ETC_TAOBAO == type || ItemType.ETC_YOUKU == type;
    }

    public static void startSearchConfigureActivity(Context context) {
        // Builds an explicit component that names SearchConfigureActivity by its string class name
        // inside this app's own package, so renaming or moving that class breaks the launch only
        // at run time.
        ComponentName cn = new ComponentName(context.getPackageName(), "com.cysanix.launcher.widget.SearchConfigureActivity");
        if (cn != null) {
            Intent i = new Intent();
            i.setComponent(cn);
            // The extras are fixed values: widget id 0, type 60, tab 0, and true under the
            // tab-only key. None of them is derived from an argument.
            i.putExtra("homeWidgetId", 0);
            i.putExtra("homeWidgetType", 60);
            i.putExtra("homeWidgetTab", 0);
            i.putExtra("extra.search.configure.tab.only", true);
            // No FLAG_ACTIVITY_NEW_TASK is added, so this relies on context being able to start an
            // activity in its own task, as an Activity can. If the named component is not
            // declared, startActivity throws ActivityNotFoundException.
            context.startActivity(i);
        }
    }
}
