package com.cysanix.store.receiver;

import android.content.Context;

import com.cysanix.store.common.api.StoreApi;
import com.cysanix.store.model.item.ShopPagingModel;
import com.cysanix.store.model.item.ShopThemeContentModel;
import com.cysanix.store.model.response.ShopThemeContentsResponseModel;
import com.cysanix.store.tab.CategoryTab;
import com.cysanix.store.tab.CategoryType;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 최신 탭 컨텐츠 컨테이너
 */
public class ShopThemeContentNewestDataProvider extends ShopBaseDataReceiver<ShopThemeContentsResponseModel> {
	private final static String TAG = ShopThemeContentNewestDataProvider.class.getSimpleName();

	/**
	 * Page size sent with every request; getCurrentPage derives the page number from the loaded
	 * count using this value.
	 */
	public static final int SIZE_ITEMS_PER_PAGE = 12;

	private Context mContext;
	/** 리소스 정보 */
	private CategoryTab mCategory;

	/** 전체 컨텐츠 개수 */
	private long mTotalItemCount;
	/** 컨텐츠 리스트 */
	private List<ShopThemeContentModel> mContentList;

	/**
	 * 초기화
	 * @param category 리소스 정보
	 * @param context Context
	 * @throws IllegalArgumentException category값이 CategoryType.NEWEST가 아닌 경우
	 */
	public ShopThemeContentNewestDataProvider(CategoryTab category, Context context) throws IllegalArgumentException {
		// Only the NEWEST tab is accepted; other types are rejected before any field is set.
		if (!category.getType().equals(CategoryType.NEWEST)) {
			throw new IllegalArgumentException("Invalid category type: " + category.getType());
		}
		this.mCategory = category;
		this.mContext = context;
		initialize();
	}

	/**
	 * 리스트 데이터 관련 초기화
	 */
	protected void initialize() {
		// -1 marks that no response has arrived yet; with an empty list hasFullItems is then true
		// (-1 <= 0).
		mTotalItemCount = -1L;
		mContentList = new ArrayList<ShopThemeContentModel>();
	}

	@Override
	protected void onReceived(ShopThemeContentsResponseModel response) {
		super.onReceived(response);

		ShopPagingModel paging = response.getPagingParam();
		if (paging.getPageSize() != SIZE_ITEMS_PER_PAGE) {
			StackLog.w(TAG, String.format("onReceived: Invalid page size: source page size: %d, target page size: %d.", SIZE_ITEMS_PER_PAGE, paging.getPageSize()));
		}
		// The response is expected to be the page after those already loaded; a mismatch is only
		// logged and its contents are still appended.
		if (paging.getPageNum() != getCurrentPage() + 1) {
			StackLog.w(TAG, String.format("onReceived: Invalid page num: source page num: %d, target page num: %d.", getCurrentPage(), paging.getPageNum()));
		}
		// The total from the latest response replaces any earlier value.
		mTotalItemCount = paging.getTotalCount();
		// Pages accumulate in arrival order; nothing here removes duplicates.
		mContentList.addAll(response.getContentsList());
	}

	@Override
	public Class<ShopThemeContentsResponseModel> getModelClass() {
		return ShopThemeContentsResponseModel.class;
	}

	/**
	 * Category에 대한 Theme 콘텐츠 요청
	 * @param pageNum 요청 페이지
	 * @return 요청 성공 여부
	 */
	public synchronized boolean requestData(int pageNum) {
		if (!readyRequest()) {
			return false;
		}

		try {
			StoreApi.getCategoryDetail(mCategory.getId(), pageNum, SIZE_ITEMS_PER_PAGE, mContext, getReceiveHandler());
		} catch (UnsupportedEncodingException e) {
			StackLog.e(TAG, e);
		} catch (JSONException e) {
			StackLog.e(TAG, e);
		}

		// True means the request was handed off; encoding or JSON errors above are only logged.
		// False only when readyRequest refuses.
		return true;
	}

	/** 다음 페이지의 데이터 요청 */
	public synchronized boolean requestData() {
		return requestData(getCurrentPage() + 1);
	}

	/**
	 * 컨텐츠 리스트 반환
	 * @return 컨텐츠 리스트
	 */
	public List<ShopThemeContentModel> getContentList() {
		return mContentList;
	}

	/**
	 * 전체 컨텐츠 아이템 전부 로드 여부
	 * @return 전체 컨텐츠 아이템 전부 로드 여부
	 */
	public boolean hasFullItems() {
		// True once the loaded items reach the server's total count.
		return mTotalItemCount <= mContentList.size();
	}

	/**
	 * 현재 페이지 반환
	 * @return 현재 페이지
	 */
	public int getCurrentPage() {
		// A partial page counts as a page: 24 items give 2, 25 give 3, and 0 give 0, so the first
		// requestData() asks for page 1.
		int base = mContentList.size() / SIZE_ITEMS_PER_PAGE;
		int more = mContentList.size() % SIZE_ITEMS_PER_PAGE == 0 ? 0 : 1;
		return base + more;
	}

}
