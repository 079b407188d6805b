/*
 * Holds the content list for a TOP100 category tab. requestData asks StoreApi for the category
 * detail through the base receiver's receive handler, and onReceived then swaps in the response's
 * contents list, which getContentList returns. The list starts empty, so callers can read it
 * before any response arrives.
 */
package com.cysanix.store.receiver;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;
import com.cysanix.store.model.item.ShopThemeContentModel;
import com.cysanix.store.model.response.ShopThemeContentsResponseModel;
import com.cysanix.store.tab.CategoryTab;
import com.cysanix.store.tab.CategoryType;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShopThemeContentTop100DataProvider extends ShopBaseDataReceiver<ShopThemeContentsResponseModel> {
	private final static String TAG = ShopThemeContentTop100DataProvider.class.getSimpleName();

	private Context mContext;
	/** 리소스 정보 */
	private CategoryTab mCategory;

	/** 콘텐츠 리스트 */
	private List<ShopThemeContentModel> mContentList;

	/**
	 * Accepts only a CategoryTab whose type is TOP100 and throws IllegalArgumentException for any
	 * other type.
	 */
	public ShopThemeContentTop100DataProvider(CategoryTab category, Context context) throws IllegalArgumentException {
		if (!category.getType().equals(CategoryType.TOP100)) {
			throw new IllegalArgumentException("Invalid category type: " + category.getType());
		}
		this.mCategory = category;
		this.mContentList = new ArrayList<ShopThemeContentModel>(0);
		this.mContext = context;
	}

	@Override
	protected void onReceived(ShopThemeContentsResponseModel response) {
		super.onReceived(response);
		// Replaces the whole list with each response instead of appending, so each reply holds the
		// complete list.
		mContentList = response.getContentsList();
	}

	@Override
	public Class<ShopThemeContentsResponseModel> getModelClass() {
		return ShopThemeContentsResponseModel.class;
	}

	/**
	 * Category에 대한 Theme 콘텐츠 요청
	 * @return 요청 성공 여부
	 */
	public synchronized boolean requestData() {
		// When readyRequest reports false, no call is made and the caller gets false.
		if (!readyRequest()) {
			return false;
		}

		try {
			// Passes -1 for both page number and page size, whereas the newest-tab provider passes
			// a page number and 12 per page.
			StoreApi.getCategoryDetail(mCategory.getId(), -1, -1, mContext, getReceiveHandler());
		} catch (UnsupportedEncodingException e) {
			StackLog.e(TAG, e);
		} catch (JSONException e) {
			StackLog.e(TAG, e);
		}

		// True means a request was attempted; an encoding or JSON exception is only logged, so it
		// still returns true.
		return true;
	}

	/**
	 * 컨텐츠 리스트 반환
	 * @return 테마 컨텐츠 리스트
	 */
	public List<ShopThemeContentModel> getContentList() {
		return mContentList;
	}

}
