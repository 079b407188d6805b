/*
 * Shows a list of help topics fetched from the server and opens the chosen topic as a web page in
 * a separate web-view fragment. onCreateView starts the help-list request before initView. The
 * list adapter is built only when a successful response reaches initData, so offline or after a
 * failed request the list has no rows. Each response entry becomes an OperationGuideItem whose
 * page URL is built from the server address, the entry's package name and the current language. A
 * Bundle passed to the constructor can preselect an item, which onResume then opens directly. It
 * can also set the fragment id that the back key returns to; without that id, back exits the
 * activity.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.constant.LoginConstants.MainMenuFragmentId;
import com.cysanix.cardviewer.constant.ResultCode;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.model.BannerInfo;
import com.cysanix.cardviewer.network.ApiClient;
import com.cysanix.cardviewer.network.data.request.RequestHelpListObject;
import com.cysanix.cardviewer.network.data.response.ResponseBannerObject;
import com.cysanix.cardviewer.network.data.response.ResponseCardBannerObject;
import com.cysanix.cardviewer.network.data.response.ResponseCardHelpItemObject;
import com.cysanix.cardviewer.network.data.response.ResponseCardHelpListObject;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.INetworkManager;
import com.cysanix.cfw.L;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.ArrayList;

public class MainMenuOperationGuideFragment extends MainMenuBaseFragment
{
	private ArrayList<OperationGuideItem> mListOperationGuideItem;
	private BannerInfo					mBannerInfo;
	private ArrayList<BannerInfo>		mListBannerInfo;
	private OperationGuideItemAdapter	mOperationGuideItemAdapter;
	private ImageView					mIviewBanner;
	private ListView					mLviewItem;
	private View						mLlItem;
	
	private View						mLlData;
	private TextView					mTviewDataTitle;
	private ImageView					mIviewDataClose;
	private WebView						mWviewData;
	private WebSettings					mWebSettings;
	
	/**
	 * Preselected item from the constructor Bundle; while it is non-null, every onResume opens it
	 * again through runSubFragment.
	 */
	private OperationGuideItem			mOperationGuideItem;
	/**
	 * Fragment to load on back; null means back exits the activity instead.
	 */
	private MainMenuFragmentId			mMainMenuFragmentId;

	/**
	 * constructor
	 */
	public MainMenuOperationGuideFragment()
	{
	}

	/**
	 * Reads the return fragment id and a preselected item from a Bundle; a null or non-Bundle
	 * argument leaves both fields null. A key that is absent gives null for that field, and a
	 * value of another type under either key makes the cast throw ClassCastException.
	 */
	public MainMenuOperationGuideFragment(Object params) 
	{
		if(params != null && params instanceof Bundle)
		{
			Bundle extras = (Bundle)params;
			if(extras != null)
			{
				mMainMenuFragmentId = (MainMenuFragmentId)extras.getSerializable("KEY_MAIN_MENU_FRAGMENT_ID");
				mOperationGuideItem = (OperationGuideItem)extras.getSerializable("KEY_OPERATION_GUIDE_ITEM");
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The help request starts before initView, but Volley delivers its response on the main
		// thread later, after the views the response touches have been looked up.
		mRootView = inflater.inflate(R.layout.fragment_main_menu_operation_guide, container, false);
		
		// init operation guide list data
		requestHelpList();
		
		// init view
		initView();
		
		return mRootView;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		resumeData();
	}
	
	@Override
	public boolean onFragmentBackPressed()
	{
		// Checked in order: with a return id and the data panel showing, the web panel closes;
		// otherwise a return id reloads that fragment; with no id the activity exits. Every branch
		// reports back as handled. mLlData is set in initDataWebView, so this needs onCreateView
		// to have run first.
		if(mLlData.isShown() && mMainMenuFragmentId != null)
		{
			moveToItemLayout();
		}
		else if(mMainMenuFragmentId != null)
		{
			((MainMenuActivity)mActivity).loadLoginContentFragment(mMainMenuFragmentId, null);
		}
		else
		{
			((MainMenuActivity)mActivity).exitActivity();
		}
		
		return true;
	}
	
	/**
	 * Creates a new list with one OperationGuideItem per response entry, in response order, and
	 * attaches a new adapter. With a null list the field still becomes a fresh empty list, but no
	 * adapter is attached.
	 */
	private void initData(ArrayList<ResponseCardHelpItemObject> list)
	{
		mListOperationGuideItem = new ArrayList<OperationGuideItem>();
		if(list != null)
		{
			for(ResponseCardHelpItemObject item : list)
			{
				mListOperationGuideItem.add(new OperationGuideItem(item));
			}
			initItemListView();
		}
	}

	/**
	 * Looks up the item panel and wires the title bar, banner and data panel; the ListView is not
	 * filled here but in initItemListView once help data arrives.
	 */
	private void initView()
	{
		// item layout
		mLlItem = mRootView.findViewById(R.id.llFragmentOGuideItem);
		
		// title bar
		initTitleBarView();
		
		// banner
		initBannerView();
		
		// init data web view
		initDataWebView();
	}	
	
	private void initTitleBarView()
	{
		ImageView iviewTitleBarBack = (ImageView) mRootView.findViewById(R.id.iviewFragmentOGuideTitleBarBack);
		iviewTitleBarBack.setOnClickListener(new ClickListener()
		{
			@Override
			public void onViewClick(View v)
			{
				onFragmentBackPressed();
			}
		});
	}
	
	private void initBannerView()
	{
		mIviewBanner = (ImageView)mRootView.findViewById(R.id.iviewFragmentOGuideBanner);
	}
	
	/**
	 * Passes the tapped item to runSubFragment; the position argument is not used.
	 */
	OperationGuideItemClickListener mOperationGuideItemClickListener = new OperationGuideItemClickListener()
	{
		@Override
		public void onItemClickListener(OperationGuideItem item, int position)
		{
			runSubFragment(item);
		}
	};
	
	/**
	 * A new adapter is created and attached on each successful response, so a later response
	 * replaces the shown list rather than adding to it.
	 */
	private void initItemListView()
	{
		mOperationGuideItemAdapter = 
				new OperationGuideItemAdapter(mActivity, mListOperationGuideItem, mOperationGuideItemClickListener);
		mLviewItem = (ListView)mRootView.findViewById(R.id.lviewFragmentOGuideItem);
		mLviewItem.setAdapter(mOperationGuideItemAdapter);
	}
	
	/**
	 * Close and title-bar back both route through onFragmentBackPressed. JavaScript is enabled,
	 * and GuideWebViewClient keeps followed links inside this WebView.
	 */
	private void initDataWebView()
	{
		mLlData = mRootView.findViewById(R.id.llFragmentOGuideData);
		mTviewDataTitle = (TextView)mRootView.findViewById(R.id.tviewFragmentOGuideDataTitle);
		mIviewDataClose = (ImageView)mRootView.findViewById(R.id.iviewFragmentOGuideDataClose);
		mIviewDataClose.setOnClickListener(new ClickListener()
		{
			@Override
			public void onViewClick(View v)
			{
				onFragmentBackPressed();
			}
		});
		mWviewData = (WebView)mRootView.findViewById(R.id.wviewFragmentOGuideData);
		mWebSettings = mWviewData.getSettings();
        mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWviewData.setWebViewClient(new GuideWebViewClient());
	}
	
	/**
	 * Because this runs on every onResume, a preselected item reopens the web-view fragment each
	 * time this fragment returns to the front.
	 */
	private void resumeData()
	{
		if(mOperationGuideItem != null)
		{
			runSubFragment(mOperationGuideItem);
		}
	}
	
	private void loadBannerImage()
	{
		requestBannerList();
	}

	/**
	 * Keeps only banners whose image URL is non-empty and shows the first kept one, in response
	 * order. A null or empty response list returns before any field changes.
	 */
	private void addBannerData(ResponseCardBannerObject response)
	{
		ArrayList<ResponseBannerObject> responseList = response.mList;
		if(responseList == null || responseList.size() <= 0)
			return;
		
		mListBannerInfo = new ArrayList<BannerInfo>();
		for(ResponseBannerObject responseBannerObject : responseList)
		{
			BannerInfo bannerInfo = new BannerInfo();
			bannerInfo.setIdx(responseBannerObject.mIdx);
			bannerInfo.setBannerType(responseBannerObject.mBannerType);
			bannerInfo.setPositionNo(responseBannerObject.mPositionNo);
			bannerInfo.setImageUrl(responseBannerObject.mImageUrl);
			bannerInfo.setLink(responseBannerObject.mLink);
			bannerInfo.setCategoryIdx(responseBannerObject.mCategoryIdx);
			
			if (CommonUtils.isNotEmpty(bannerInfo.getImageUrl()))
			{
				mListBannerInfo.add(bannerInfo);
			}
		}
		
		mBannerInfo = mListBannerInfo.get(0);
		
		ImageLoader imageLoader = ((INetworkManager)CFWManagerFactory.getManager(40)).getImageLoader();
		imageLoader.get(mBannerInfo.getImageUrl(), new ImageLoader.ImageListener()
		{
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
			{
				// Volley's ImageLoader may call this first with a null bitmap when the image is
				// not cached, then again with the loaded bitmap; a null bitmap clears the banner.
				mIviewBanner.setImageBitmap(response.getBitmap());
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	/**
	 * Clears history, cache and the current page before hiding the panel, so the next page opened
	 * there has no back entries left from the previous one.
	 */
	private void moveToItemLayout()
	{
		mWviewData.clearHistory();
		mWviewData.clearCache(true);
		mWviewData.clearView();
		
		mLlItem.setVisibility(View.VISIBLE);
		mLlData.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the item in the separate web-view fragment rather than the local data panel. It passes
	 * the title, the URL and this fragment's id, using the same id key that the constructor reads.
	 */
	private void runSubFragment(OperationGuideItem item)
	{
		Bundle extras = new Bundle();
		extras.putSerializable("KEY_MAIN_MENU_FRAGMENT_ID", MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_OPERATION_GUIDE);
		extras.putString("KEY_TITLE_BAR_TITLE", item.getTitle());
		extras.putString("KEY_SERVER_URL", item.getUrl());
		
		((MainMenuActivity)mActivity).loadLoginContentFragment(MainMenuFragmentId.ID_MAIN_MENU_FRAGMENT_WEBVIEW, extras);
	}
	
	public interface OperationGuideItemClickListener
	{
		public void onItemClickListener(OperationGuideItem item, int position);
	}
	
	/**
	 * Rows are recycled. Each row's ViewHolder is stored in its view tag and records the row's
	 * current position, which the shared click listener reads back to find the item.
	 */
	public class OperationGuideItemAdapter extends BaseAdapter
	{
		private Context							mContext;
		private OperationGuideItemClickListener	mOperationGuideItemClickListenerl;
		private ArrayList<OperationGuideItem>	mListOperationGuideItem;
		
		public OperationGuideItemAdapter(Context context, 
				ArrayList<OperationGuideItem> listOperationGuideItem, OperationGuideItemClickListener listener)
		{
			mContext 										= context;
			mListOperationGuideItem 						= listOperationGuideItem;
			mOperationGuideItemClickListenerl				= listener;
		}
		
		@Override
		public int getCount()
		{
			// A null list counts as zero rows.
			return mListOperationGuideItem == null ? 0 : mListOperationGuideItem.size();
		}

		@Override
		public OperationGuideItem getItem(int position)
		{
			return mListOperationGuideItem.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_main_menu_operation_guide_item, null);
			}
			
			ViewHolder viewHolder = (ViewHolder)convertView.getTag();
			if(viewHolder == null)
			{
				// Runs once per new row view; initHolder also attaches the click listener, so each
				// view gets it only once.
				viewHolder = initHolder(convertView, position);
				convertView.setTag(viewHolder);
			}
			// a recycled row must report its current position
			viewHolder.mPosition = position;
			
			// set data
			OperationGuideItem item = getItem(position);
			viewHolder.mTviewTitle.setText(item.getTitle());
			
			return convertView;
		}
		
		private ViewHolder initHolder(View convertView, int position)
		{
			// init ViewHolder
			ViewHolder holder = new ViewHolder();
			holder.mPosition = position;
			holder.mViewRoot = convertView;
			holder.mViewRoot.setOnClickListener(this.mItemOnClickListener);
			holder.mTviewTitle = (TextView)convertView.findViewById(R.id.tviewFragmentOGuideItemTitle);
			
			return holder;
		}
		
		// ViewHolder
		public class ViewHolder
		{
			public View		mViewRoot;
			public TextView	mTviewTitle;
			
			/**
			 * Stays -1 until initHolder or getView assigns a position.
			 */
			public int 		mPosition = -1;
		}
		
		// item on click listener
		View.OnClickListener mItemOnClickListener = new ClickListener()
		{
			@Override
			public void onViewClick(View v) {
				// The tapped view is the row root, which carries the holder because initHolder
				// uses convertView as mViewRoot.
				ViewHolder holder = (ViewHolder)v.getTag();
				mOperationGuideItemClickListenerl.onItemClickListener(getItem(holder.mPosition), holder.mPosition);
			}
		};
	}
	
	/////////////////////////////////////////////////////////////////////////
	// NETWORK
	/////////////////////////////////////////////////////////////////////////
	private void requestBannerList()
	{
		ApiClient.getInstance().requestBannerList(new Response.Listener<JsonParsableObject>()
		{
			@Override
			public void onResponse(JsonParsableObject response)
			{
				if(response != null && response instanceof ResponseCardBannerObject)
				{
					ResponseCardBannerObject responseCardBannerObject = (ResponseCardBannerObject)response;
					if(responseCardBannerObject.mResult == ResultCode.SUCCESS.getCode())
					{
						addBannerData(responseCardBannerObject);
					}
				}
			}
		}, 
		new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				L.e(error.getMessage());
			}
		});
	}
	
	/**
	 * When the network is off, no request is sent and the list keeps no adapter. The language sent
	 * here is the same value that buildUrl appends to each item's URL.
	 */
	private void requestHelpList()
	{
		if(!isNetworkOn())
			return;
		
		RequestHelpListObject requestHelpListObject = new RequestHelpListObject();
		requestHelpListObject.mLanguage = CommonUtils.getLanguage(mActivity);
		
		ApiClient.getInstance().requestHelpList(requestHelpListObject, 
				new Response.Listener<JsonParsableObject>()
				{
					@Override
					public void onResponse(JsonParsableObject response)
					{
						if(response != null && response instanceof ResponseCardHelpListObject)
						{
							ResponseCardHelpListObject helpListObject = (ResponseCardHelpListObject)response;
							// Only a SUCCESS result fills the list; other result codes are ignored
							// and transport errors are only logged.
							if(helpListObject.getResult() == ResultCode.SUCCESS.getCode())
							{
								initData(helpListObject.getList());
							}
						}
					}
				}, 
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error) 
					{
						L.e(error.getMessage());
					}
				});
	}

	private class GuideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every followed link into this same view and returning true keeps navigation
            // inside the WebView.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
	
	// OperationGuideItem
	class OperationGuideItem
	{
		private String title;
		private String packageName;
		private String url;
		
		/**
		 * Copies title and package name and computes the URL once, at construction. The language
		 * is read from the outer fragment's mActivity at that moment, so items must be built while
		 * the fragment is attached.
		 */
		public OperationGuideItem(ResponseCardHelpItemObject item)
		{
			title = item.getTitle();
			packageName = item.getPackageName();
			
			buildUrl();
		}
		
		// help page url: <server>/SKPLServer/help/view/<package name>/<language>
		private void buildUrl()
		{
			// For package name app.one and language en, the result is the server URL followed by
			// /SKPLServer/help/view/app.one/en.
			StringBuffer sb = new StringBuffer();
			sb.append(ApiClient.getServerUrl("https://help-api.example"));
			sb.append("/SKPLServer/help/view/");
			sb.append(packageName);
			sb.append("/");
			sb.append(CommonUtils.getLanguage(mActivity));
			url = sb.toString();
		}
		
		public String getTitle()
		{
			return title;
		}

		public String getUrl()
		{
			return url;
		}
	}
}
