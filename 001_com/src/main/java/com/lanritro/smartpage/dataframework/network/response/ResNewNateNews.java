/*
 * Bean for a news list reply: a result code, message, version and date string, and a list of item
 * objects, each with a getter and setter.
 */
package com.lanritro.smartpage.dataframework.network.response;

import java.util.ArrayList;

public class ResNewNateNews {
    private int result_code;
    private String result_message;
    private String result_version;
    private String result_date;
    private ArrayList<ResNewNateNewsItem> news_list;

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public String getResult_version() {
        return result_version;
    }

    public void setResult_version(String result_version) {
        this.result_version = result_version;
    }

    public String getResult_date() {
        return result_date;
    }

    public void setResult_date(String result_date) {
        this.result_date = result_date;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show in this
     * object. It is null when nothing set the list.
     */
    public ArrayList<ResNewNateNewsItem> getNews_list() {
        return news_list;
    }

    public void setNews_list(ArrayList<ResNewNateNewsItem> news_list) {
        this.news_list = news_list;
    }

}
