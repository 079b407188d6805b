package com.cysanix.store.receiver;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;
import com.cysanix.store.model.item.ShopThemeBoxModel;
import com.cysanix.store.model.response.ShopThemeContentsResponseModel;
import com.cysanix.store.tab.CategoryTab;
import com.cysanix.store.tab.CategoryType;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * "추천", "스테디셀러" 탭 컨텐츠 컨테이너
 */
public class ShopThemeContentRecommendDataProvider extends ShopBaseDataReceiver<ShopThemeContentsResponseModel> {
	private final static String TAG = ShopThemeContentRecommendDataProvider.class.getSimpleName();

	private Context mContext;
	/** 리소스 정보 */
	private CategoryTab mCategory;

	/** 테마 박스 리스트 */
	private List<ShopThemeBoxModel> mThemeBoxList;

	/**
	 * 초기화
	 * @param category 리소스 정보
	 * @param context Context
	 * @throws IllegalArgumentException category값이 CategoryType.RECOMMEND 또는 CategoryType.STEADY가 아닌 경우
	 */
	public ShopThemeContentRecommendDataProvider(CategoryTab category, Context context) throws IllegalArgumentException {
		// Only the RECOMMEND and STEADY tabs are accepted.
		if (!(category.getType().equals(CategoryType.RECOMMEND) || category.getType().equals(CategoryType.STEADY))) {
			throw new IllegalArgumentException("Invalid category type: " + category.getType());
		}
		this.mCategory = category;
		// Starts empty so getThemeBoxList returns a list before the first response.
		this.mThemeBoxList = new ArrayList<ShopThemeBoxModel>(0);
		// Holds the application context so this provider does not keep the caller's Activity
		// alive.
		this.mContext = context.getApplicationContext();
	}

	@Override
	protected void onReceived(ShopThemeContentsResponseModel response) {
		super.onReceived(response);
		// Each response replaces the whole list instead of appending.
		mThemeBoxList = response.getThemeBoxList();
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
		if (!readyRequest()) {
			return false;
		}

		try {
			// -1 is passed for both page number and page size, unlike the paged request of the
			// newest tab.
			StoreApi.getCategoryDetail(mCategory.getId(), -1, -1, mContext, getReceiveHandler());
		} catch (UnsupportedEncodingException e) {
			StackLog.e(TAG, e);
		} catch (JSONException e) {
			StackLog.e(TAG, e);
		}

		// True once the request is handed off, even if an encoding or JSON error was logged above.
		return true;
	}

	/**
	 * 테마 박스 리스트 반환
	 * @return 테마 박스 리스트
	 */
	public List<ShopThemeBoxModel> getThemeBoxList() {
		return mThemeBoxList;
	}

}
