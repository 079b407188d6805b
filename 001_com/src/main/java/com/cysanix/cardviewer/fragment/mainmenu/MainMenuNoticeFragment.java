/*
 * Shows a paged list of server notices in a ListView, plus a banner image that is fetched again on
 * every resume. Creating the view requests page one. The scroll listener asks for the following
 * page when the last loaded row comes into view, and each successful response appends rows to
 * mListNoticeItem, which the adapter reads directly. Tapping a row records it with the
 * NoticeChecker, which decides whether rows show a "new" marker, and opens the notice URL in a
 * separate web view fragment through MainMenuActivity. A second layout holds an embedded WebView
 * and a close button that returns to the list.
 */
package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.model.BannerInfo;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.fragment.support.NoticeChecker;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.request.RequestNoticeListObject;
import com.cysanix.cardviewer.network.data.response.ResponseBannerObject;
import com.cysanix.cardviewer.network.data.response.ResponseCardBannerObject;
import com.cysanix.cardviewer.network.data.response.ResponseNoticeListItemObject;
import com.cysanix.cardviewer.network.data.response.ResponseNoticeListObject;
import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.INetworkManager;
import com.cysanix.cfw.L;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.ArrayList;
import java.util.Date;

public class MainMenuNoticeFragment extends MainMenuBaseFragment {
	private View mLlItem;
	private ListView mLviewItem;
	
	private View mLlData;
	private TextView mTviewDataTitle;
	private TextView mTviewDataDate;
	private ImageView mIviewDataClose;
	private WebView mWviewData;
	private WebSettings mWebSettings;
	private ImageView mIviewBanner;
	
	private NoticeItemAdapter mNoticeItemAdapter;
	/**
	 * Shared by reference with the adapter, so rows appended here appear after
	 * notifyDataSetChanged. initData clears it before page one is requested.
	 */
	private ArrayList<NoticeItem> mListNoticeItem = new ArrayList<MainMenuNoticeFragment.NoticeItem>();
	/**
	 * Paging state from the latest notice response. Its total count starts at zero, so the scroll
	 * listener requests no further page until the first response has been stored.
	 */
	private NoticeInfo mNoticeInfo;
    /**
     * Holds only the banners whose image URL passes isValidUrl. mBannerInfo is the first of them
     * and is the one displayed.
     */
    private ArrayList<BannerInfo> mListBannerInfo;
    private BannerInfo mBannerInfo;

    private NoticeChecker mNoticeChecker;
	
	private final int DEFAULT_PAGE_NO = 1;
	/**
	 * Pattern passed to CommonUtils.formatDate for each row's date text.
	 */
	private final String NOTICE_DATE_FORMAT = "yyyy.MM.dd. HH:mm";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here, before onCreateView builds the adapter, because getView and the click
		// listener both read it.
		mNoticeChecker = new NoticeChecker(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mRootView = inflater.inflate(R.layout.fragment_main_menu_notice, container, false);
		
		// Views come first so the adapter exists before initData's request can reach
		// addNoticeData, which notifies it.
		initView();
		initData();
		
		return mRootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The banner is requested on each resume, not only on first creation, so every return to
		// this fragment fetches it again.
		resumeData();
	}

	@Override
	public boolean onFragmentBackPressed() {
		// Always reports the back press as not consumed by this fragment.
		return false;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Runs when the fragment leaves its activity, after every tap in this session has been
		// passed to addItem.
		mNoticeChecker.setCheckedNoticeListMap();
	}
	
	private void initData() {
		mNoticeInfo = new NoticeInfo();
		// Clearing first keeps a recreated view from appending page one after rows left from an
		// earlier load.
		mListNoticeItem.clear();
		requestNoticeList(DEFAULT_PAGE_NO);
	}
	
	private void initView() {
		mLlItem = mRootView.findViewById(R.id.llFragmentNoticeItem);
		
		initTitleBarView();
		initBannerView();
		initItemListView();
		initDataWebView();
	}
	
	private void initTitleBarView() {
		ImageView iviewBack = (ImageView) mRootView.findViewById(R.id.iviewFragmentNoticeTitleBarBack);
		iviewBack.setOnClickListener(new ClickListener() {
			
			@Override
			public void onClickView(View v) {
				((MainMenuActivity)mActivity).exitActivity();
			}
		});
	}
	
	private void initBannerView() {
		mIviewBanner = (ImageView) mRootView.findViewById(R.id.iviewFragmentNoticeBanner);
	}
	
	private void initItemListView() {
		mNoticeItemAdapter = new NoticeItemAdapter(mActivity, mListNoticeItem, mNoticeItemClickListener);
		
		mLviewItem = (ListView) mRootView.findViewById(R.id.lviewFragmentNoticeItem);
		mLviewItem.setAdapter(mNoticeItemAdapter);
		mLviewItem.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				// Counts only notice rows by removing header and footer views from the adapter
				// total.
				int visibleItemCountTmp = totalItemCount - (mLviewItem.getHeaderViewsCount() + mLviewItem.getFooterViewsCount());
				
				// Load the next page once the end of the list comes into view
				if (visibleItemCountTmp != 0 && visibleItemCountTmp < mNoticeInfo.mTotalCount) {
					// Fires only when the visible range reaches the last notice row. Example: 20
					// rows loaded plus 1 footer, first visible 15 and 7 visible gives 22 >= 20, so
					// the next page is requested.
					if (firstVisibleItem + visibleItemCount >= visibleItemCountTmp) {
						// isNextPage compares the current page number with the page size the
						// server reported, and only then is page current + 1 requested.
						if (mNoticeInfo.isNextPage()) {
							requestNoticeList(mNoticeInfo.getCurPageNum() + 1);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Records the tapped notice with the current time before anything else. The mark is therefore
	 * kept, and the "new" marker hidden, even when the URL fails isValidUrl and nothing opens.
	 */
	NoticeItemClickListener mNoticeItemClickListener = new NoticeItemClickListener() {
		
		@Override
		public void onItemClickListener(NoticeItem item, int position) {
			
			String url = item.getUrl();
			mNoticeChecker.addItem(item.getIdx(), System.currentTimeMillis());
			
			if (CommonUtils.isValidUrl(url)) {
				// The web view fragment receives this fragment's id as the caller, the row title
				// for its title bar and the notice URL.
				Bundle bundle = new Bundle();
				bundle.putSerializable("KEY_MAIN_MENU_FRAGMENT_ID", LoginConstants.MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_NOTICE);
				bundle.putString("KEY_TITLE_BAR_TITLE", item.getTitle());
				bundle.putString("KEY_SERVER_URL", url);
				((MainMenuActivity)mActivity).loadLoginContentFragment(
						LoginConstants.MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_WEBVIEW, 
						bundle);
			}
		}
	};
	
	private void initDataWebView() {
		mLlData = mRootView.findViewById(R.id.llFragmentNoticeData);
		mTviewDataTitle = (TextView) mRootView.findViewById(R.id.tviewFragmentNoticeDataTitle);
		mTviewDataDate = (TextView) mRootView.findViewById(R.id.tviewFragmentNoticeDataDate);
		mIviewDataClose = (ImageView) mRootView.findViewById(R.id.iviewFragmentNoticeDataClose);
		
		mIviewDataClose.setOnClickListener(new ClickListener() {
			
			@Override
			public void onClickView(View v) {
				moveToItemLayout();
			}
		});
		
		mWviewData = (WebView) mRootView.findViewById(R.id.wviewFragmentNoticeData);
		
		// JavaScript and plugins are enabled and built-in zoom controls are disabled for the
		// notice WebView.
		mWebSettings = mWviewData.getSettings();
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		
		mWviewData.setWebViewClient(new DataWebViewClient());
	}
	
	private void resumeData() {
		loadBannerImage();
	}
	
	private void loadBannerImage() {
		requestBannerList();
	}
	
	private void moveToItemLayout() {
		// History, cache and contents are cleared so the next notice shown here starts blank, then
		// the list layout is shown again and the data layout hidden.
		mWviewData.clearHistory();
		mWviewData.clearCache(true);
		mWviewData.clearView();
		mLlItem.setVisibility(View.VISIBLE);
		mLlData.setVisibility(View.GONE);
	}
	
	//=================================================
	// Data
	//=================================================
	private class DataWebViewClient extends WebViewClient {
		/**
		 * Keeps link navigation inside this WebView: each requested URL is loaded into the same
		 * view and true is returned, so no other app is asked to handle it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
	/**
	 * Paging values copied from each notice response by addNoticeData. mCurPageNum stays 0 until
	 * the first page arrives.
	 */
	public class NoticeInfo {
		private String mLastUpdateDate;
		private int mPageSize;
		private int mCurPageNum = 0;
		private int mTotalCount;
		
		public NoticeInfo() {
		}

		public String getLastUpdateDate() {
			return mLastUpdateDate;
		}

		public void setLastUpdateDate(String lastUpdateDate) {
			mLastUpdateDate = lastUpdateDate;
		}
		
		public int getPageSize() {
			return mPageSize;
		}

		public void setPageSize(int pageSize) {
			mPageSize = pageSize;
		}
		
		public int getCurPageNum() {
			return mCurPageNum;
		}

		public void setCurPageNum(int curPageNum) {
			mCurPageNum = curPageNum;
		}
		
		public int getTotalCount() {
			return mTotalCount;
		}

		public void setTotalCount(int totalCount) {
			mTotalCount = totalCount;
		}
		
		public boolean isNextPage() {
			// True while the current page number is below mPageSize. Example: page 2 with
			// mPageSize 5 gives true, and page 5 with mPageSize 5 gives false.
			return mCurPageNum < mPageSize ? true : false;
		}
	}
	
	public class NoticeItem {
		private int mIdx;
		private String mDate;
		private String mTitle;
		private String mUrl;
		
		/**
		 * mDate keeps the server's string unchanged. getView parses it as whole seconds when the
		 * row is drawn.
		 */
		public NoticeItem(int idx, String date, String title, String url) {
			mIdx = idx;
			mDate = date;
			mTitle = title;
			mUrl = url;
		}

		public int getIdx() {
			return mIdx;
		}
		
		public String getDate() {
			return mDate;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getUrl() {
			return mUrl;
		}
	}
	
	//=================================================
	// Adapter
	//=================================================
	public class NoticeItemAdapter extends BaseAdapter {
		private ArrayList<NoticeItem> mListNoticeData;
		private Context mContext;
		private NoticeItemClickListener mNoticeItemClickListener;
		
		public NoticeItemAdapter(Context context, ArrayList<NoticeItem> list, NoticeItemClickListener listener) {
			mContext = context;
			mListNoticeData = list;
			mNoticeItemClickListener = listener;
		}
		
		/**
		 * Swaps the backing list without telling the ListView, so a caller needs
		 * notifyDataSetChanged afterwards.
		 */
		public void setItem(ArrayList<NoticeItem> listNoticeData) {
			mListNoticeData = listNoticeData;
		}

		@Override
		public int getCount() {
			// A null list shows zero rows instead of throwing.
			return mListNoticeData == null ? 0 : mListNoticeData.size();
		}

		@Override
		public NoticeItem getItem(int position) {
			return mListNoticeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their holder in the view tag. A holder is built only once per
			// inflated view, and position is refreshed on every bind so the shared click listener
			// reads the row currently shown.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_main_menu_notice_item, null);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = initHolder(convertView, position);
				convertView.setTag(holder);
			}
			holder.position = position;
			
			NoticeItem item = getItem(position);
			holder.mTviewTitle.setText(item.getTitle());
			
			try {
				// The server date is parsed as whole seconds. Multiplying by 1000L keeps the
				// millisecond value in long arithmetic so it cannot overflow int. Any parse or
				// format failure clears the date text.
				Date date = new Date(1000L * Integer.parseInt(item.getDate()));
				holder.mTviewDate.setText(CommonUtils.formatDate(date, NOTICE_DATE_FORMAT));
			} catch (Exception e) {
				e.printStackTrace();
				holder.mTviewDate.setText("");
			}
			
			// The "new" marker shows until the checker has an entry for this notice's idx, which
			// the click listener adds.
			if (mNoticeChecker.getItem(item.getIdx()) == null) {
				holder.mIviewNew.setVisibility(View.VISIBLE);
			} else {
				holder.mIviewNew.setVisibility(View.GONE);	
			}
			
			return convertView;
		}
		
		/**
		 * One listener serves all rows. It finds the tapped row through the holder that initHolder
		 * stores as the tag of the same root view it attaches this listener to.
		 */
		View.OnClickListener mItemOnClickListener = new ClickListener() {
			@Override
			public void onClickView(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				mNoticeItemClickListener.onItemClickListener(getItem(holder.position), holder.position);
			}
		};
		
		private ViewHolder initHolder(View view, int position) {
			ViewHolder holder = new ViewHolder();
			holder.position = position;
			holder.mViewRoot = view;
			holder.mViewRoot.setOnClickListener(mItemOnClickListener);
			
			holder.mTviewTitle = (TextView) view.findViewById(R.id.tviewFragmentNoticeItemTitle);
			holder.mTviewDate = (TextView) view.findViewById(R.id.tviewFragmentNoticeItemDate);
			holder.mIviewNew = (ImageView) view.findViewById(R.id.iviewFragmentNoticeItemNew);
			
			return holder;
		}
		
		public class ViewHolder {
			public View mViewRoot;
			public int position = -1;
			public TextView mTviewTitle;
			public TextView mTviewDate;
			public ImageView mIviewNew;
		}
	}
	
	public interface NoticeItemClickListener {
		public void onItemClickListener(NoticeItem item, int position);
	}
	
	//=================================================
	// Network
	//=================================================
	private void addNoticeData(ResponseNoticeListObject response) {
		// Does nothing unless both paging and list are present, so a response missing either
		// leaves the page state and the rows unchanged.
		if(response.mPaging != null && response.mList != null){
			// Notice Info Data
			mNoticeInfo.setLastUpdateDate(response.mLastUpdateDate);
			if (response.mPaging != null) {
				mNoticeInfo.setCurPageNum(response.mPaging.mPageNum);
				mNoticeInfo.setPageSize(response.mPaging.mPageSize);
				mNoticeInfo.setTotalCount(response.mPaging.mTotalCount);
			}
			
			// Notice List Data
			if (response.mList != null) {
				// Rows are appended, never replaced. Page 2 therefore follows page 1, and the
				// scroll check compares the growing row count with the reported total.
				for (ResponseNoticeListItemObject responseListItem : response.mList) {
					NoticeItem item = new NoticeItem(responseListItem.mIdx, responseListItem.mDate, responseListItem.mTitle, responseListItem.mUrl);
					mListNoticeItem.add(item);
				}
				mNoticeItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void addBannerData(ResponseCardBannerObject response) {
        // A local variable that only holds the response's list.
        ArrayList<ResponseBannerObject> mList = response.mList;

        if(mList != null && mList.size() > 0) {
            // A fresh list is built on each banner response, replacing the one from the previous
            // resume.
            mListBannerInfo = new ArrayList<BannerInfo>();

            for(ResponseBannerObject banner : mList) {
                BannerInfo bannerInfo = new BannerInfo();

                bannerInfo.setIdx(banner.mIdx);
                bannerInfo.setBannerType(banner.mBannerType);
                bannerInfo.setPositionNo(banner.mPositionNo);
                bannerInfo.setImageUrl(banner.mImageUrl);
                bannerInfo.setLink(banner.mLink);
                bannerInfo.setCategoryIdx(banner.mCategoryIdx);

                // Banners without a valid image URL are dropped. If none remain, the method
                // returns and the previous image stays on screen.
                if(CommonUtils.isValidUrl(bannerInfo.getImageUrl())) {
                    mListBannerInfo.add(bannerInfo);
                }
            }

            if (mListBannerInfo.isEmpty()) {
                return;
            }

            mBannerInfo = mListBannerInfo.get(0);
            // The image loader comes from the network manager that the factory returns for 40.
            ImageLoader imageLoader = ((INetworkManager)CFWManagerFactory.getManager(40)).getImageLoader();
            imageLoader.get(mBannerInfo.getImageUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call this first with isImmediate true and a null
                    // bitmap when the image is not cached. The later call then sets the downloaded
                    // image.
                    mIviewBanner.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
	}
	
	private void requestNoticeList(int pageNo) {
		RequestNoticeListObject request = new RequestNoticeListObject();
		request.setPageNo(pageNo);
		// The latest date is sent in seconds: the millisecond value from getDateMillis(-1) is
		// divided by 1000 and cast to int. This is the same unit getView parses from row dates.
		request.setLatestDate((int)(CommonUtils.getDateMillis(-1) / 1000L));
		request.setLanguage(CommonUtils.getLanguage(mActivity));
		requestNoticeList(request);
	}
	
	private void requestNoticeList(RequestNoticeListObject request) {
		// Without a network nothing is requested and no dialog is shown.
		if (!isNetworkOn()) {
			return;
		}
		
		ApiClient apiClient = ApiClient.getInstance();
		if (request != null) {
			// hideProgressDialog is called only after a notice-list object arrives. The other
			// branches go to showExceptionPopup instead.
			showProgressDialog(mActivity.getString(R.string.common_dialog_loading));
			apiClient.request(
					request, 
					new Response.Listener<JsonParsableObject>() {
						
						@Override
						public void onResponse(JsonParsableObject response) {
							if (response != null && response instanceof ResponseNoticeListObject) {
								hideProgressDialog();
								ResponseNoticeListObject obj = (ResponseNoticeListObject) response;
								// A non-success result code is mapped through ResultCode.fromCode
								// for the popup, and no rows are added.
								if (obj.mResult == ResultCode.SUCCESS.getCode()) {
									addNoticeData(obj);
								} else {
									showExceptionPopup(ResultCode.fromCode(obj.mResult));
								}
							} else {
								// A null response or any other response type is reported as an
								// unexpected error.
								showExceptionPopup(
									CommonUtils.getErrorMessage(
										mActivity, 
										LoginConstants.ErrorCode.UNEXPECTED_ERROR.getCode()));
							}
						}
					},
					new Response.ErrorListener() {
						
						@Override
						public void onErrorResponse(VolleyError arg0) {
							showExceptionPopup(arg0);
						}
					});
		}
	}
	
	private void requestBannerList() {
		if (!isNetworkOn()) {
			return;
		}
		
		ApiClient apiClient = ApiClient.getInstance();
		// Unlike the notice request, the banner request shows no progress dialog and shows no
		// popup on failure.
		apiClient.requestCardBanner(
				new Response.Listener<JsonParsableObject>() {
					
					@Override
					public void onResponse(JsonParsableObject response) {
						if (response != null && response instanceof ResponseCardBannerObject) {
							ResponseCardBannerObject obj = (ResponseCardBannerObject) response;
							// Non-success result codes are dropped silently, and the current
							// banner stays.
							if (obj.mResult == ResultCode.SUCCESS.getCode()) {
								addBannerData(obj);
							}
						}
					}
				},
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Transport errors are only logged.
						L.e(arg0.getMessage());
					}
				});
	}
}
