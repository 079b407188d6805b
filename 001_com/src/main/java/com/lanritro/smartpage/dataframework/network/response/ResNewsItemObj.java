/*
 * One news entry that Gson fills using the API.Key.News keys. The tags JSON array becomes a list
 * of strings and stays null when the key is absent.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

import java.util.ArrayList;

public class ResNewsItemObj {
    @SerializedName(API.Key.News.THUMBNAIL_URL)
    public String thumbnail_url;

    @SerializedName(API.Key.News.URL)
    public String url;

    @SerializedName(API.Key.News.TITLE)
    public String title;

    @SerializedName(API.Key.News.CATEGORY)
    public String category;

    @SerializedName(API.Key.News.SUBCATEGORY)
    public String subcategory;

    @SerializedName(API.Key.News.EXCERPT)
    public String excerpt;

    @SerializedName(API.Key.News.TAGS)
    public ArrayList<String> tags;
}
