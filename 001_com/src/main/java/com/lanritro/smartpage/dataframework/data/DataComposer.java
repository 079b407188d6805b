/*
 * Builds the list of content boxes for a page from raw server responses. Callers first pass in the
 * raw contents, the raw news pool and up to three category news feeds through the setters.
 * composeContents then picks the box list for the current locale, turns news-type entries into
 * news boxes by drawing items one at a time from a working copy of the pool through getRandomNews,
 * fills feed-type entries from the matching category feed and passes other known types through. A
 * successful run stores the result in one shared collection object, writes it to the cache file
 * and records the locale in preferences.
 */
package com.lanritro.smartpage.dataframework.data;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;
import com.lanritro.smartpage.dataframework.model.RawContentsCollection;
import com.lanritro.smartpage.dataframework.model.box.CTSBXT;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsBox;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItemExternalLink;
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox1;
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox2;
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox3;
import com.lanritro.smartpage.dataframework.model.box.news.NewsItem;
import com.lanritro.smartpage.dataframework.network.response.ResContentsObj;
import com.lanritro.smartpage.dataframework.network.response.ResNewNateNews;
import com.lanritro.smartpage.dataframework.network.response.ResNewNateNewsItem;
import com.lanritro.smartpage.dataframework.network.response.ResNewsItemObj;
import com.lanritro.smartpage.dataframework.network.response.ResNewsObj;
import com.lanritro.smartpage.dataframework.util.CacheUtil;
import com.lanritro.smartpage.dataframework.util.DFPreferenceUtil;
import com.lanritro.smartpage.dataframework.util.FileUtil;
import com.lanritro.smartpage.dataframework.util.GsonUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataComposer {

    /**
     * One instance per composer, returned by every composeContents call, so anyone holding it sees
     * each later update.
     */
    private ContentsDataCollection mContentsDataCollection;
    private RawContentsCollection mRawContentsCollection;
    private Context mContext;
    /**
     * Working pool for getRandomNews, replaced with a fresh clone at the start of each compose;
     * all boxes in one run share it, so later boxes get the items earlier boxes left.
     */
    private ResNewsObj remainResNewsObj;

    /**
     * Feeds for the CTSPVD0005 entries NATNEW0001, NATNEW0002 and NATNEW0003; a feed left null
     * makes its entry drop out of the result.
     */
    private ResNewNateNews resNewNateNewsSisa = null;
    private ResNewNateNews resNewNateNewsEnt = null;
    private ResNewNateNews resNewNateNewsSports = null;


    /**
     * The context is kept for the cache file path and the preference write at the end of
     * composeContents.
     */
    public DataComposer(Context context) {
        mContext = context;
        mRawContentsCollection = new RawContentsCollection();
        mContentsDataCollection = new ContentsDataCollection();
    }

    /**
     * The setters only store references and nothing is read until composeContents runs, so all
     * inputs should be set before it.
     */
    public void setRawNew(ResNewsObj aResNewsObj) {
        mRawContentsCollection.setmResNewsObj(aResNewsObj);
    }

    public void setRawContents(ResContentsObj aResContentsObj) {
        mRawContentsCollection.setmResContentsObj(aResContentsObj);
    }

    public void setResNewNateNewsSisa(ResNewNateNews aResNewNateNewsSisa) {
        resNewNateNewsSisa = aResNewNateNewsSisa;
    }

    public void setResNewNateNewsEnt(ResNewNateNews aResNewNateNewsEnt) {
        resNewNateNewsEnt = aResNewNateNewsEnt;
    }

    public void setResNewNateNewsSports(ResNewNateNews aResNewNateNewsSports) {
        resNewNateNewsSports = aResNewNateNewsSports;
    }


    /**
     * Always returns the same mContentsDataCollection with its contents replaced. After an
     * exception it is returned as it was, and neither its timestamp nor the cache file changes.
     */
    public ContentsDataCollection composeContents() {

        //init
        ArrayList<CTSBXT> collections = new ArrayList<CTSBXT>();
        // With no contents response or no result object the try block adds nothing, and the run
        // still saves an empty list with a new timestamp.
        ResContentsObj resContentsObj = mRawContentsCollection.getmResContentsObj();

        try {

            // getRandomNews removes items from remainResNewsObj, which comes from a clone rather
            // than the raw object. Without raw news it is null, so every news slot gets an empty item.
            remainResNewsObj = mRawContentsCollection.getmResNewsObj() != null ? mRawContentsCollection.getmResNewsObj().clone() : null;

            if (resContentsObj != null && resContentsObj.result != null) {

                Logger.i("@@@@@ [composeContents] resContentsObj.defaultLocale : " + resContentsObj.defaultLocale);

                // use the current locale, falling back to the server's default locale
                String locale = Utils.getCurrentLocale();
                JsonArray jArray = null;
                Logger.i("@@@@@ [composeContents] >>>>> locale : " + locale);

                // Picks the array by key: with current locale "ko" present, the "ko" array is
                // used; with "fr" missing and defaultLocale "en", the "en" array is used; with an
                // empty defaultLocale jArray stays null and the result is empty. A key whose value
                // is not an array makes Gson throw, and the whole run ends in the catch.
                if (resContentsObj.result.has(locale)) {
                    jArray = resContentsObj.result.getAsJsonArray(locale);
                }
                else {
                    if (! Utils.isEmptyString(resContentsObj.defaultLocale)) {
                        jArray = resContentsObj.result.getAsJsonArray(resContentsObj.defaultLocale);
                    }
                }

                if (jArray != null) {
                    // The TypeToken keeps the list's element type for Gson, which a plain class
                    // literal would lose to erasure.
                    Type type = new TypeToken<ArrayList<ContentsBox>>() {}.getType();
                    ArrayList<ContentsBox> itemList = GsonUtil.getInstance().getGson().fromJson(jArray, type);

                    Logger.i("@@@@@ [composeContents] >>>>> itemList.size() : " + itemList.size());

                    // Output order follows the server's array; the order value is copied into the
                    // news boxes, but nothing here sorts by it.
                    for (ContentsBox item : itemList) {

                        Logger.i("@@@@@ [composeContents] item.getType() : " + item.getType());

                        // Entries with an empty type, or with a type not handled below, are left
                        // out.
                        if (!Utils.isEmptyString(item.getType())) {
                            if (item.getType().equals("CTSPVD0001")) {

                                // A null news ID makes this string switch throw
                                // NullPointerException, which ends the whole run in the catch
                                // below; an unknown ID only drops the entry.
                                switch (item.getNewsID()) {
                                    case "CTSBXT0006":
                                        // Draw order matters because each draw removes the list's
                                        // head: with sisa items a, b, c, d, e, f, slots 1 to 3 get
                                        // a, b, c and slots 6 to 8 get d, e, f. A list that runs
                                        // out yields null, and composeContentsItem then returns an
                                        // empty NewsItem, so every slot is still set.
                                        NewsBox1 newsBox1 = new NewsBox1();
                                        newsBox1.setOrder(item.getOrder());
                                        newsBox1.setType(item.getNewsID());
                                        newsBox1.setIconImageUrl(item.getIconImageUrl());
                                        newsBox1.setTitle(item.getTitle());
                                        newsBox1.setmItem1(composeContentsItem(getRandomNews("sisa"), "sisa"));
                                        newsBox1.setmItem2(composeContentsItem(getRandomNews("sisa"), "sisa"));
                                        newsBox1.setmItem3(composeContentsItem(getRandomNews("sisa"), "sisa"));
                                        newsBox1.setmItem4(composeContentsItem(getRandomNews("sports"), "sports"));
                                        newsBox1.setmItem5(composeContentsItem(getRandomNews("ent"), "ent"));
                                        newsBox1.setmItem6(composeContentsItem(getRandomNews("sisa"), "sisa"));
                                        newsBox1.setmItem7(composeContentsItem(getRandomNews("sisa"), "sisa"));
                                        newsBox1.setmItem8(composeContentsItem(getRandomNews("sisa"), "sisa"));
                                        newsBox1.setmImageItem1(composeContentsItem(getRandomNews("sports"), "sports"));
                                        newsBox1.setmImageItem2(composeContentsItem(getRandomNews("ent"), "ent"));
                                        collections.add(newsBox1);
                                        break;
                                    case "CTSBXT0007":
                                        // Alternates lists: ent items fill image slots 1 and 3 and
                                        // sports items slots 2 and 4, each taken after whatever
                                        // earlier boxes used.
                                        NewsBox2 newsBox2 = new NewsBox2();
                                        newsBox2.setOrder(item.getOrder());
                                        newsBox2.setType(item.getNewsID());
                                        newsBox2.setIconImageUrl(item.getIconImageUrl());
                                        newsBox2.setTitle(item.getTitle());
                                        newsBox2.setmImageItem1(composeContentsItem(getRandomNews("ent"), "ent"));
                                        newsBox2.setmImageItem2(composeContentsItem(getRandomNews("sports"), "sports"));
                                        newsBox2.setmImageItem3(composeContentsItem(getRandomNews("ent"), "ent"));
                                        newsBox2.setmImageItem4(composeContentsItem(getRandomNews("sports"), "sports"));
                                        collections.add(newsBox2);
                                        break;
                                    case "CTSBXT0008":
                                        // Takes one item from the tv list.
                                        NewsBox3 newsBox3 = new NewsBox3();
                                        newsBox3.setOrder(item.getOrder());
                                        newsBox3.setType(item.getNewsID());
                                        newsBox3.setIconImageUrl(item.getIconImageUrl());
                                        newsBox3.setTitle(item.getTitle());
                                        newsBox3.setmImageItem1(composeContentsItem(getRandomNews("tv"), "tv"));
                                        collections.add(newsBox3);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (item.getType().equals("CTSPVD0002")) {
                                collections.add(item);
                            } else if (item.getType().equals("CTSPVD0003")) {
                                // Entries of this type are kept only on API 21 or later and
                                // dropped on older devices.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    collections.add(item);
                                }
                            } else if (item.getType().equals("CTSPVD0004")) {
                                collections.add(item);
                            } else if (item.getType().equals("CTSPVD0005")) {

                                ResNewNateNews selectedNews = null;
                                // Maps the news ID to a feed; an unknown ID leaves selectedNews
                                // null, which drops the entry just as a missing feed does.
                                switch (item.getNewsID()) {
                                    case "NATNEW0001":
                                        selectedNews = resNewNateNewsSisa  ;
                                        break;
                                    case "NATNEW0002":
                                        selectedNews = resNewNateNewsEnt;
                                        break;
                                    case "NATNEW0003":
                                        selectedNews = resNewNateNewsSports;
                                        break;
                                }

                                if (selectedNews != null) {

                                    Logger.i("@@@@@ [composeContents] selectedNews not null");

                                    ArrayList<ContentsTemplateItem> contentsTemplateItemList = new ArrayList<ContentsTemplateItem>();
                                    // Builds one template item per feed entry, as an external link
                                    // carrying the entry's URL and image.
                                    for (ResNewNateNewsItem resNewNateNewsItem : selectedNews.getNews_list()) {

                                        ContentsTemplateItem contentsTemplateItem = new ContentsTemplateItem();
                                        // Titles are numbered from one by list position, e.g. the
                                        // third entry becomes "3. " plus its title; indexOf
                                        // returns the first equal entry, so an entry equal to an
                                        // earlier one repeats that earlier number.
                                        contentsTemplateItem.setTitle((selectedNews.getNews_list().indexOf(resNewNateNewsItem) + 1) + ". " + resNewNateNewsItem.getTitle());

                                        ContentsTemplateItemExternalLink contentsTemplateItemExternalLink = new ContentsTemplateItemExternalLink();

                                        Logger.i("@@@@@ [composeContents] resNewNateNewsItem.getUrl() : " + resNewNateNewsItem.getUrl());
                                        contentsTemplateItemExternalLink.setContentsURL(resNewNateNewsItem.getUrl());

                                        contentsTemplateItem.setExternalLink(contentsTemplateItemExternalLink);
                                        contentsTemplateItem.setThumbnailUrl(resNewNateNewsItem.getImage_url());
                                        contentsTemplateItem.setIsApp("N");
                                        contentsTemplateItemList.add(contentsTemplateItem);
                                    }

                                    // Only the first template receives the list; with no template
                                    // the built list is discarded, but the entry is still added.
                                    if (item.getContentsTemplate() != null && item.getContentsTemplate().size() > 0) {
                                        item.getContentsTemplate().get(0).setContentsList(contentsTemplateItemList);
                                    }

                                    collections.add(item);
                                }
                            }
                        }
                    }
                }

            }
        } catch (CloneNotSupportedException e) {
            // Boxes built before a failure are discarded, because collections is only stored after
            // the try completes.
            e.printStackTrace();
            return mContentsDataCollection;
        }
        catch (Exception e) {
            // Covers parse errors and null dereferences inside the loop, such as a null news ID.
            e.printStackTrace();
            return mContentsDataCollection;
        }

        // Reached only when the try finishes; the saved locale is the current one even when the
        // default-locale array supplied the data.
        mContentsDataCollection.setmUpdatedTime(System.currentTimeMillis());
        mContentsDataCollection.setContents(collections);
        FileUtil.saveObjectToFile(mContentsDataCollection, CacheUtil.getInstance(mContext).getCacheFilePath());
        DFPreferenceUtil.DFPreference.COMMON.setValue(mContext, DFPreferenceUtil.DFPrefKey.CACHED_DATA_LOCALE.key(), Utils.getCurrentLocale());

        return mContentsDataCollection;
    }

    private void composeNewNateNews() {
    }

    /**
     * Takes and removes the first item of the named list ("sisa", "sports", "ent" or "tv").
     * Returns null for an unknown type, a missing or empty list, or when no compose has run yet or
     * the last one had no raw news.
     */
    public ResNewsItemObj getRandomNews(String type) {
        // A null type makes the switch throw NullPointerException; an unknown type matches no case
        // and returns null.
        ResNewsItemObj itemObj = null;

        if (remainResNewsObj != null) {
            switch (type) {
                case "sisa":
                    if (remainResNewsObj.sisaList != null) {
                        ArrayList<ResNewsItemObj> sisaList = remainResNewsObj.sisaList;
                        if (sisaList.size() > 0) {
                            // Taking index 0 makes draws follow list order, so the same inputs
                            // give the same assignment on every run.
                            itemObj = sisaList.get(0);
                            sisaList.remove(0);
                        }
                        remainResNewsObj.sisaList = sisaList;
                    }
                    break;
                case "sports":
                    if (remainResNewsObj.sportsList != null) {
                        ArrayList<ResNewsItemObj> sportsList = remainResNewsObj.sportsList;
                        if (sportsList.size() > 0) {
                            itemObj = sportsList.get(0);
                            sportsList.remove(0);
                        }
                        remainResNewsObj.sportsList = sportsList;
                    }
                    break;
                case "ent":
                    if (remainResNewsObj.entList != null) {
                        ArrayList<ResNewsItemObj> tempEntList = remainResNewsObj.entList;
                        if(tempEntList.size() > 0) {
                            itemObj = tempEntList.get(0);
                            tempEntList.remove(0);
                        }
                        remainResNewsObj.entList = tempEntList;
                    }
                    break;
                case "tv":
                    if (remainResNewsObj.tvList != null) {
                        ArrayList<ResNewsItemObj> tempTvList = remainResNewsObj.tvList;
                        if(tempTvList.size() > 0) {
                            itemObj = tempTvList.get(0);
                            tempTvList.remove(0);
                        }
                        remainResNewsObj.tvList = tempTvList;
                    }
                    break;
            }
        }

        return itemObj;
    }

    /**
     * A null source gives a NewsItem with no fields set, so slots stay present even when a list
     * runs short. The stored type is the list name asked for, e.g. "sports", not any field of the
     * item.
     */
    private NewsItem composeContentsItem(ResNewsItemObj resNewsItemObj, String type) {
        NewsItem newsItem = new NewsItem();
        if (resNewsItemObj != null) {
            newsItem.setmImageUrl(resNewsItemObj.thumbnail_url);
            newsItem.setmText(resNewsItemObj.title);
            newsItem.setmTagList(resNewsItemObj.tags);
            newsItem.setmUrl(resNewsItemObj.url  );
            newsItem.setmType(type);
            newsItem.setmCategory(resNewsItemObj.category);
            newsItem.setmSubcategory(resNewsItemObj.subcategory);
        }

        return newsItem;
    }
}
