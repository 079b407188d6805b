/*
 * Sorts news entries into four category lists mapped from API.Key.News. The object can copy itself
 * so that the copy's lists can be changed without touching the original's.
 */
package com.lanritro.smartpage.dataframework.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanritro.smartpage.dataframework.network.constants.API;

import java.util.ArrayList;

public class ResNewsObj implements Cloneable{

    @SerializedName(API.Key.News.TV)
    public ArrayList<ResNewsItemObj> tvList;

    @SerializedName(API.Key.News.SISA)
    public ArrayList<ResNewsItemObj> sisaList;

    @SerializedName(API.Key.News.SPORTS)
    public ArrayList<ResNewsItemObj> sportsList;

    @SerializedName(API.Key.News.ENT)
    public ArrayList<ResNewsItemObj> entList;

    /**
     * super.clone copies only the field references, so each non-null list is then replaced by a
     * shallow ArrayList copy, and a null list stays null. The ResNewsItemObj entries stay shared:
     * editing an item shows in both objects, while adding or removing items does not.
     */
    @Override
    public ResNewsObj clone() throws CloneNotSupportedException {
        ResNewsObj cloneObj = (ResNewsObj) super.clone();
        if (null != cloneObj.sisaList) {
            cloneObj.sisaList = (ArrayList<ResNewsItemObj>) cloneObj.sisaList.clone();
        }
        if (null != cloneObj.sportsList) {
            cloneObj.sportsList = (ArrayList<ResNewsItemObj>) cloneObj.sportsList.clone();
        }
        if (null != cloneObj.entList) {
            cloneObj.entList = (ArrayList<ResNewsItemObj>) cloneObj.entList.clone();
        }
        if (null != cloneObj.tvList) {
            cloneObj.tvList = (ArrayList<ResNewsItemObj>) cloneObj.tvList.clone();
        }

        return cloneObj;
    }
}
