/*
 * Keeps an in-memory map from package name to card package records, merging locally installed card
 * packages with the downloadable-card list fetched from a server, and exposes that data together
 * with card context operations. The singleton constructor wires the package, context, setting and
 * network managers, loads the installed packages, restores saved card contexts from stored
 * settings, and then asks the network manager for the server list. That list arrives
 * asynchronously, rewrites the map and notifies update listeners. Add, remove and replace events
 * from the package manager also change the same map. The class installs itself as the default
 * uncaught exception handler, maps crash stack traces to card context ids for crash listeners, and
 * then passes the exception on to the previous handler.
 */
package com.cysanix.cfw.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.ICardPackageManager.CardPackageInfo;
import com.cysanix.cfw.ICardPackageManager.CardPackageInfo.CardInfo;
import com.cysanix.cfw.L;
import com.cysanix.cfw.internal.network.ResponseDownloadableCardArrayObject;
import com.cysanix.cfw.internal.network.ResponseDownloadableCardObject;
import com.cysanix.cfw.internal.setting.card.context.CardContextSetting;
import com.cysanix.cfw.volley.JsonParsableObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 카드의 상태를 관리하는 클래스
 * 
 * [기능]
 * 1. 설치된 카드패키지 정보와 서버에서 받은 카드패키지 정보를 합쳐서 관리
 * 2. 카드 컨텍스트를 추가, 제거, 로딩하는 등의 조작
 * 3. 카드 컨텍스트에 설정한 임의의 속성을 저장하는 등의 조작
 * 
 */
public class CardManagerProxy implements Thread.UncaughtExceptionHandler {
	
	/**
	 * One record per card package, keyed by package name in mCardPackageInfoProxys. Installed
	 * packages are built by fromCardPackageInfo and carry their cards in mCardInfoProxyList.
	 * Server-only packages are built in the network response handler with mIsInstalled false and
	 * no cards; they have only names, descriptions, version and store fields.
	 */
	public static class CardPackageInfoProxy {
		/**
		 * @brief 카드패키지명 
		 */
		public String mPackageName;
		/**
		 * @brief 기초 언어별 카드묶음이름 <key> name_ko 또는 name_en </key>
		 */
		public HashMap<String, String> mNames = new HashMap<String, String>();
		/**
		 * @brief 기초 언어별 카드묶음설명 <key> desc_ko 또는 desc_en </key>
		 */
		public HashMap<String, String> mDescs = new HashMap<String, String>();
		/**
		 * @brief 카드패키지에 해당하는 아이콘
		 */
		public Bitmap mIcon;
		/**
		 * @brief 카드패키지버전코드
		 */
		public int mVersionCode;
		/**
		 * @brief 카드패키지버전이름
		 */
		public String mVersionName;
		/**
		 * @brief 서버에서 받은 카드패키지버전코드
		 */
		public int mVersionCodeFromServer;
		/**
		 * @brief 서버에서 받은 카드패키지버전이름
		 */
		public String mVersionNameFromServer;
		/**
		 * @brief 신규카드표시
		 */
		public boolean mIsNew; // 신규카드(설치후 1시간까지)
		/**
		 * @brief 업데이트가능
		 */
		public boolean mIsUpdatable;
		/**
		 * @brief 설치됨
		 */
		public boolean mIsInstalled;
		/**
		 * @brief 서버에서 받은 카드패키지 insall tstore url
		 */
		public String mInstallTStoreUrl; 
		/**
		 * Store product id sent by the server beside the store url; installed packages get null
		 * until a server response fills it in.
		 */
		public String mInstallTStorePid;
		/**
		 * @brief 서버에서 받은 카드패키지 install google store url
		 */
		public String mInstallGoogleStoreUrl;
		/**
		 * @brief 서버에서 받은 카드패키지 아이콘 url
		 */
		public String mIconUrl;
		/**
		 * @brief 카드 프리뷰 이미지
		 */
		public Bitmap mPreviewIcon;
		/**
		 * @brief 서버에서 받은 카드 프리뷰 아이콘 http 주소
		 */
		public String mPreviewIconUrl;
		/**
		 * Set from the server's recommend flag, which counts as true only when it is exactly "T".
		 */
		public boolean mRecommend;
		/**
		 * Server ordering value; it stays 0 when the server sends none or the text does not parse
		 * as an int.
		 */
		public int mOrderAllCard;
		/**
		 * Server urgent-disable flag ("T" means true) and its version code; an unparsable version
		 * code leaves 0.
		 */
		public boolean mUrgentDisable;
		public int mUrgentDisableVersionCode;
		/**
		 * Copied from the platform package info for installed packages and left at 0 for
		 * server-only entries. The first install time drives the one-hour mIsNew check and the
		 * removed-date comparison in restoreCardContexts and saveCardContext.
		 */
		public long mFirstInstallTime;
		public long mLastUpdateTime;
		// 카드들
		/**
		 * @brief 카드패키지에 포함된 카드들
		 */
		public HashMap<String, CardInfoProxy> mCardInfoProxyList = new HashMap<String, CardInfoProxy>();
		
		/**
		 * Debug dump used by dumpCardPackageInfoProxys; it appends each card's own toString after
		 * the package fields. Names, descriptions and mIsNew are not printed.
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			sb.append("PackageName : " + mPackageName + " ");
			sb.append("VersionCode : " + mVersionCode + " ");
			sb.append("VersionName : " + mVersionName + " ");
			sb.append("VersionCodeFromServer : " + mVersionCodeFromServer + " ");
			sb.append("VersionNameFromServer : " + mVersionNameFromServer + " ");
			sb.append("mIsUpdatable : " + mIsUpdatable + " ");
			sb.append("IsInstalled : " + mIsInstalled + " ");
			sb.append("InstallTStoreUrl : " + mInstallTStoreUrl + " ");
			sb.append("InstallTStorePid : " + mInstallTStorePid + " ");
			sb.append("InstallGoogleStoreUrl : " + mInstallGoogleStoreUrl + " ");
			sb.append("Icon : " + mIcon + " ");
			sb.append("IconUrl : " + mIconUrl + " ");
			sb.append("PreviewIcon : " + mPreviewIcon + " ");
			sb.append("PreviewIconUrl : " + mPreviewIconUrl + " ");
			sb.append("Recommend : " + mRecommend + " ");
			sb.append("OrderAllCard : " + mOrderAllCard + " ");
			sb.append("UrgentDisable : " + mUrgentDisable + " ");
			sb.append("UrgentDisableVersionCode : " + mUrgentDisableVersionCode + " ");
			for (CardInfoProxy cardInfoProxy : mCardInfoProxyList.values()) {
				sb.append(cardInfoProxy.toString());
			}
			sb.append("]");
			return sb.toString();
		}
		
		
		/**
		 * @brief 카드묶음설치정보로부터 CardPackageInfoProxy생성
		 */
		private static CardPackageInfoProxy fromCardPackageInfo(CardPackageInfo info) {
			// Assigns map and bitmap references rather than copying them, so the proxy and the
			// installed info share the same names and descriptions maps, and later server puts
			// into mNames land in that shared map. Store fields start as null, and update status
			// starts false until a server response compares versions.
			CardPackageInfoProxy cardPackageInfoProxy = new CardPackageInfoProxy();
			cardPackageInfoProxy.mNames = info.mNames;
			cardPackageInfoProxy.mDescs = info.mDescs;
			cardPackageInfoProxy.mIcon = info.mIcon;
			cardPackageInfoProxy.mPackageName = info.mPackageName;
			cardPackageInfoProxy.mVersionCode = info.mVersionCode;
			cardPackageInfoProxy.mVersionName = info.mVersionName;
			// 설치된 패키지이므로 
			cardPackageInfoProxy.mIsInstalled = true;
			cardPackageInfoProxy.mIsUpdatable = false;
			cardPackageInfoProxy.mInstallTStoreUrl = null;
			cardPackageInfoProxy.mInstallTStorePid = null;
			cardPackageInfoProxy.mInstallGoogleStoreUrl = null;
			cardPackageInfoProxy.mFirstInstallTime = info.mPkgInfo.firstInstallTime;
			cardPackageInfoProxy.mLastUpdateTime = info.mPkgInfo.lastUpdateTime;
			// Marks the package new when it was first installed less than one hour ago. For
			// example, an install 30 minutes ago gives 1,800,000 ms, which is below 3,600,000, so
			// mIsNew is true. restoreCardContexts and saveCardContext may overwrite this value
			// later.
			long MILISECOND_PER_HOUR = 3600*1000;
			if (System.currentTimeMillis() - cardPackageInfoProxy.mFirstInstallTime < MILISECOND_PER_HOUR) {
				cardPackageInfoProxy.mIsNew = true;
			} else {
				cardPackageInfoProxy.mIsNew = false;
			}
			// Keys each card by its mCardContext, so two cards sharing that value leave only the
			// last one in the map.
			for (CardInfo cardInfo : info.mCardInfoList.values()) {
				CardInfoProxy cardInfoProxy = new CardInfoProxy();
				cardInfoProxy.mCardContext = cardInfo.mCardContext;
				cardInfoProxy.mCardIcon = cardInfo.mIcon;
				cardInfoProxy.mCardNames = cardInfo.mNames;
				cardInfoProxy.mCardDescs = cardInfo.mDescs;
				cardInfoProxy.mDefaultType = cardInfo.mDefaultType;
				cardInfoProxy.mSupportType = cardInfo.mSupportType;
				cardInfoProxy.mDefaultRectangleHeight = cardInfo.mDefaultRectangleHeight;
				cardInfoProxy.mDefaultUpdatePeriod = cardInfo.mDefaultUpdatePeriod;
				cardInfoProxy.mDefaultTitleBarBgColor = cardInfo.mDefaultTitleBarBgColor;
				cardInfoProxy.mMetas = cardInfo.mMetas;
				cardPackageInfoProxy.mCardInfoProxyList.put(cardInfoProxy.mCardContext, cardInfoProxy);
			}
			
			return cardPackageInfoProxy;
		}

		/**
		 * Per-card data copied from the installed card info. mMetas is the same map object as the
		 * source card's metas.
		 */
		public static class CardInfoProxy {
			public String mCardContext;
			public HashMap<String, String> mCardNames = new HashMap<String, String>();
			public HashMap<String, String> mCardDescs = new HashMap<String, String>();
			public Bitmap mCardIcon;
			public int mDefaultType;
			public int mSupportType;
			public String mDefaultRectangleHeight;
			public int mDefaultUpdatePeriod;
			public String mDefaultTitleBarBgColor;
			public HashMap<String, Object> mMetas;
			
			@Override
			public String toString() {
				StringBuffer sb = new StringBuffer();
				sb.append("{");
				sb.append(" CardContext : " + mCardContext);
				sb.append(" CardIcon : " + mCardIcon);
				sb.append(" DefaultType : " + mDefaultType);
				sb.append(" SupportType : " + mSupportType);
				sb.append(" DefaultRectangleHeight : " + mDefaultRectangleHeight);
				sb.append(" DefaultUpdatePeriod : " + mDefaultUpdatePeriod);
				sb.append(" DefaultTitleBarBgColor : " + mDefaultTitleBarBgColor);
				sb.append(" }");
				return sb.toString();
			}
		}
	}
	
	/**
	 * Flat view of one package together with at most one of its cards, built by merge for the
	 * UI-facing getCardMergedInfo methods. Card fields stay at their defaults (null, 0, empty
	 * maps) when merge receives no card.
	 */
	public static class CardMergedInfoProxy {
		//in base lang
		public HashMap<String, String> mNames = new HashMap<String, String>();
		//in base lang
		public HashMap<String, String> mDescs = new HashMap<String, String>();
		public HashMap<String, String> mCardNames = new HashMap<String, String>();
		public HashMap<String, String> mCardDescs = new HashMap<String, String>();
		public String mPackageName;
		public int mVersionCode;
		public String mVersionName;
		public int mVersionCodeFromServer;
		public String mVersionNameFromServer;
		// 신규카드(설치후 1시간까지)
		public boolean mIsNew;
		public boolean mIsUpdatable;
		public boolean mIsInstalled;
		public String mInstallTStoreUrl;
		public String mInstallTStorePid;
		public String mInstallGoogleStoreUrl;
		public Bitmap mIcon;
		public String mIconUrl;
		public Bitmap mPreviewIcon;
		public String mPreviewIconUrl;
		public boolean mRecommend;
		public int mOrderAllCard;
		public boolean mUrgentDisable;
		public int mUrgentDisableVersionCode;
		public long mFirstInstallTime;
		public long mLastUpdateTime;
		
		// 카드
		public String mCardContext;
		public Bitmap mCardIcon;
		public int mDefaultType;
		public int mSupportType;
		public String mDefaultRectangleHeight;
		public int mDefaultUpdatePeriod;
		public String mDefaultTitleBarBgColor;
		
		public HashMap<String, Object> mMetas;
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			sb.append("Names : " + mNames.toString() + " ");
			sb.append("Descs : " + mDescs.toString() + " ");
			sb.append("PackageName : " + mPackageName + " ");
			sb.append("VersionCode : " + mVersionCode + " ");
			sb.append("VersionName : " + mVersionName + " ");
			sb.append("VersionCodeFromServer : " + mVersionCodeFromServer + " ");
			sb.append("VersionNameFromServer : " + mVersionNameFromServer + " ");
			sb.append("IsNew : " + mIsNew + " ");
			sb.append("IsUpdatable : " + mIsUpdatable + " ");
			sb.append("IsInstalled : " + mIsInstalled + " ");
			sb.append("InstallTStoreUrl : " + mInstallTStoreUrl + " ");
			sb.append("InstallTStorePid : " + mInstallTStorePid + " ");
			sb.append("InstallGoogleStoreUrl : " + mInstallGoogleStoreUrl + " ");
			sb.append("Icon : " + mIcon + " ");
			sb.append("IconUrl : " + mIconUrl + " ");
			sb.append("PreviewIcon : " + mPreviewIcon + " ");
			sb.append("PreviewIconUrl : " + mPreviewIconUrl + " ");
			sb.append("Recommend : " + mRecommend + " ");
			sb.append("OrderAllCard : " + mOrderAllCard + " ");
			sb.append("UrgentDisable : " + mUrgentDisable + " ");
			sb.append("UrgentDisableVersionCode : " + mUrgentDisableVersionCode + " ");
							
			sb.append("CardContext : " + mCardContext + " ");
			sb.append("CardNames : " + mCardNames.toString() + " ");
			sb.append("CardDescs : " + mCardDescs.toString() + " ");
			sb.append("CardIcon : " + mCardIcon + " ");
			sb.append("DefaultType : " + mDefaultType + " ");
			sb.append("SupportType : " + mSupportType + " ");
			sb.append("DefaultRectangleHeight : " + mDefaultRectangleHeight + " ");
			sb.append("DefaultUpdatePeriod : " + mDefaultUpdatePeriod + " ");
			sb.append("DefaultTitleBarBgColor : " + mDefaultTitleBarBgColor + " ");
			sb.append("]");
			return sb.toString();
		}
		
		/**
		 * Copies every package field, then the card fields only when a card is given. Server-only
		 * packages are passed null here. Map fields are shared by reference, so changing mNames on
		 * the result also changes the package record.
		 */
		public void merge(CardPackageInfoProxy cardPackageInfoProxy, CardPackageInfoProxy.CardInfoProxy cardInfoProxy) {
			// 카드 묶음
			this.mNames = cardPackageInfoProxy.mNames;
			this.mDescs = cardPackageInfoProxy.mDescs;
			this.mPackageName = cardPackageInfoProxy.mPackageName;
			this.mVersionCode = cardPackageInfoProxy.mVersionCode;
			this.mVersionName = cardPackageInfoProxy.mVersionName;
			this.mVersionCodeFromServer = cardPackageInfoProxy.mVersionCodeFromServer;
			this.mVersionNameFromServer = cardPackageInfoProxy.mVersionNameFromServer;
			this.mIsNew = cardPackageInfoProxy.mIsNew;
			this.mIsUpdatable = cardPackageInfoProxy.mIsUpdatable;
			this.mIsInstalled = cardPackageInfoProxy.mIsInstalled;
			this.mInstallTStoreUrl = cardPackageInfoProxy.mInstallTStoreUrl;
			this.mInstallTStorePid = cardPackageInfoProxy.mInstallTStorePid;
			this.mInstallGoogleStoreUrl = cardPackageInfoProxy.mInstallGoogleStoreUrl;
			this.mIcon = cardPackageInfoProxy.mIcon;
			this.mIconUrl = cardPackageInfoProxy.mIconUrl;
			this.mPreviewIcon = cardPackageInfoProxy.mPreviewIcon;
			this.mPreviewIconUrl = cardPackageInfoProxy.mPreviewIconUrl;
			this.mRecommend = cardPackageInfoProxy.mRecommend;
			this.mOrderAllCard = cardPackageInfoProxy.mOrderAllCard;
			this.mUrgentDisable = cardPackageInfoProxy.mUrgentDisable;
			this.mUrgentDisableVersionCode = cardPackageInfoProxy.mUrgentDisableVersionCode;
			this.mFirstInstallTime = cardPackageInfoProxy.mFirstInstallTime;
			this.mLastUpdateTime = cardPackageInfoProxy.mLastUpdateTime;
			
			// 카드
			if (cardInfoProxy != null) {
			this.mCardContext = cardInfoProxy.mCardContext;
			this.mCardNames = cardInfoProxy.mCardNames;
			this.mCardDescs = cardInfoProxy.mCardDescs;
			this.mCardIcon = cardInfoProxy.mCardIcon;
			this.mDefaultType = cardInfoProxy.mDefaultType;
			this.mSupportType = cardInfoProxy.mSupportType;
			this.mDefaultRectangleHeight = cardInfoProxy.mDefaultRectangleHeight;
			this.mDefaultUpdatePeriod = cardInfoProxy.mDefaultUpdatePeriod;
			this.mDefaultTitleBarBgColor = cardInfoProxy.mDefaultTitleBarBgColor;
			this.mMetas = cardInfoProxy.mMetas;
			}
		}
		
	}
		
	// singleton
	private static CardManagerProxy instance = null;
	
	/**
	 * @brief 카드정보 변경을 통보받는 리스너
	 * 
	 */
	public static abstract class UpdateListener {
		/**
		 * All callbacks are empty by default, so subclasses override only the events they need.
		 * onUpdate and onUpdateError come from the server request; the package callbacks come from
		 * package manager events.
		 */
		public void onUpdate() {};
		public void onUpdateError(VolleyError volleyError) {};	
		
		public void onCardPackageAdded(CardPackageInfoProxy cardPackageInfoProxy) {};
		public void onCardPackageRemoved(CardPackageInfoProxy cardPackageInfoProxy) {};
		public void onCardPackageReplaced(CardPackageInfoProxy cardPackageInfoProxy) {};	
	}

	/**
	 * Receives the card context ids that uncaughtException matched to a crash, before the
	 * exception goes to the previous default handler.
	 */
	public static abstract class UncaughtExceptionListener {
		public void onCardsCrashed(ArrayList<String> cardContextIds) {};
	}
	
	/**
	 * Both lists reject duplicates when adding: equal listeners are checked with contains first,
	 * so each one is notified once per event.
	 */
	private ArrayList<UpdateListener> updateListeners = new ArrayList<UpdateListener>();
	private ArrayList<UncaughtExceptionListener> uncaughtExceptionListeners = new ArrayList<UncaughtExceptionListener>();
	
	/**
	 * @brief 카드묶음리스트.
	 * 
	 * 설치된 카드패키지 정보와 서버에서 받은 카드패키지 정보를 패키지명으로 보관한다
	 */
	private HashMap<String, CardPackageInfoProxy> mCardPackageInfoProxys = new HashMap<String, CardPackageInfoProxy>();
	
	/**
	 * 매니저들...
	 */

	private CardNetworkManager mCardNetworkManager;
	/**
	 * Singletons fetched in the constructor; restoreCardContexts and the card context methods
	 * below delegate to the context and setting managers.
	 */
	private CardPackageManager mCardPackageManager;
	private CardContextManager mCardContextManager;
	private CardSettingManager mCardSettingManager;
	
	/**
	 * @brief 시스템 컨텍스트(어플리케이션 컨텍스트)<br>
	 */
	private Context mContext;
	private GlobalSettingManager mGlobalSettingManager;
	/**
	 * The handler that was installed before this object replaced it. uncaughtException forwards
	 * every exception to it when it is non-null, so the earlier crash behaviour still runs.
	 */
	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
		
	// default constructor
	private CardManagerProxy() {

		// Field initializers run before this body, so mPackageManagerListener already exists when
		// it is registered below.
		mContext = CFWApplication.getContext();
		// Saves the current default handler before replacing it, so it can be chained from
		// uncaughtException.
		mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		//Setting
		mGlobalSettingManager = GlobalSettingManager.getInstance();
		// Logging through L is turned on only in dev mode.
		if (mGlobalSettingManager.isDevMode()) {
			L.enable();
		}
		// Network
		mCardNetworkManager = CardNetworkManager.getInstance();
		
		// package
		mCardPackageManager = CardPackageManager.getInstance();
		
		// Context
		mCardContextManager = CardContextManager.getInstance();
		
		// Setting(Card setting)
		mCardSettingManager = CardSettingManager.getInstance();
		
		// 카드패키지들의 최신 상태를 노티하게 한다.
		mCardPackageManager.addUpdateListener(mPackageManagerListener);
		
		// 카드패키지와 카드 정보를 현재 상태로 로딩(서버의 설치정보는 포함하지 않는다)
		loadCardPackageInfos();
		
		// 카드패키지와 카드의 설정을 복원하고 카드컨텍스트를 재생성한다.
		restoreCardContexts();
		
		// 서버에서 받은 설치정보를 녹여내어 mCardPackageInfoProxys 전체 정보를 구축한다
		updateByCardNetworkManager();
	}
	
	// singleton
	public static synchronized CardManagerProxy getInstance() {
	    // Synchronized, so concurrent first calls build only one instance, and with it only one
	    // handler registration and one server request.
	    if(instance == null)
	        instance = new CardManagerProxy();
	    return instance;
	}
	
	// 업데이트 리스너
	synchronized public void addUpdateListener(UpdateListener updateListener) {
		// Adding a listener that is already present does nothing.
		if (!updateListeners.contains(updateListener)) {
			this.updateListeners.add(updateListener);
		}
	}
	
	synchronized public void removeUpdateListener(UpdateListener updateListener) {
		// Removes the first equal element; if the listener is absent, nothing changes.
		if (updateListeners.contains(updateListener)) {
			int index = updateListeners.indexOf(updateListener);
			updateListeners.remove(index);
		}
	}
	
	synchronized public void addUncaughtExceptionListeners(UncaughtExceptionListener uncaughtExceptionListener) {
		if (!uncaughtExceptionListeners.contains(uncaughtExceptionListener)) {
			this.uncaughtExceptionListeners.add(uncaughtExceptionListener);
		}
	}
	
	synchronized public void removeUncaughtExceptionListeners(UncaughtExceptionListener uncaughtExceptionListener) {
		if (uncaughtExceptionListeners.contains(uncaughtExceptionListener)) {
			int index = uncaughtExceptionListeners.indexOf(uncaughtExceptionListener);
			uncaughtExceptionListeners.remove(index);
		}
	}
	
	/**
	 * Adds only non-null packages whose name is not yet in the map, so an existing record (with
	 * any server data) is never overwritten here. The constructor must call this before
	 * restoreCardContexts, which reads these records to set mIsNew.
	 */
	private synchronized void loadCardPackageInfos() {
		HashMap<String , CardPackageInfo> cardPackageInfos = mCardPackageManager.getCardPackageInfos();
		Set<String> keySet = cardPackageInfos.keySet();
		for (String key : keySet) {
			CardPackageInfo cardPackageInfo = cardPackageInfos.get(key);
			if (cardPackageInfo != null && !mCardPackageInfoProxys.containsKey(key)) {
				CardPackageInfoProxy cardPackageInfoProxy = CardPackageInfoProxy.fromCardPackageInfo(cardPackageInfo);
				mCardPackageInfoProxys.put(cardPackageInfoProxy.mPackageName, cardPackageInfoProxy);
			}
		}
	}
	
	/**
	 * Each stored setting key must have at least three colon-separated parts
	 * ("package:card:instance"), because index 2 is read. A key with fewer parts throws out of the
	 * loop.
	 */
	private synchronized void restoreCardContexts() {
		mCardContextManager.getCardContexts();
		HashMap<String, CardContextSetting> cardContextSettings = mCardSettingManager.getCardContextSettings();
		Set<String> keySet = cardContextSettings.keySet();
		if (keySet != null) {
			for (String key : keySet) {
				String[] params = key.split(":");
				String packageName = params[0]; // 0 is package name
				String cardId = params[1];		// 1 is card id (class name)
				String instance = params[2];	// 2 is instance id
				
				CardContextSetting cardContextSetting = cardContextSettings.get(key);
				
				// A package counts as new when the saved removed date is earlier than its first
				// install time. For example, removedDate 0 (saved for a card that was not removed)
				// is below any positive install time, so mIsNew becomes true. With several saved
				// contexts for one package, the last key iterated decides.
				CardPackageInfoProxy target = mCardPackageInfoProxys.get(packageName);
				if (target != null) {
					if (cardContextSetting.removedDate < target.mFirstInstallTime) {
						// new
						target.mIsNew = true;
					} else {
						target.mIsNew = false;
					}
				}
				
				// Recreates the context with its saved metadata. A failure is only logged, and the
				// remaining keys still run.
				if (mCardContextManager.addCardContext(key, cardContextSetting.metaDatas)) {
					L.d("successfully added : " + key);
				} else {
					L.d("fail to add : " + key);
				}
				
			}
		}
	}
	
	/**
	 * Sends an asynchronous request; the map is not changed until Volley calls one of the
	 * listeners below. Each successful response replaces all server-only entries and refreshes the
	 * server fields on installed ones. Errors only notify listeners, and the map stays as it was.
	 */
	public void updateByCardNetworkManager() {
		mCardNetworkManager.requestDownloadableCards(new Response.Listener() {
			@Override
			public void onResponse(Object cardResponse) {
				handleCardResponse((JsonParsableObject) cardResponse);
			}
			
			public void handleCardResponse(JsonParsableObject jsonParsableObject) {
				// Responses of any other type are ignored, and then no listener is notified.
				if (jsonParsableObject instanceof ResponseDownloadableCardArrayObject) {
					ResponseDownloadableCardArrayObject cardList = (ResponseDownloadableCardArrayObject) jsonParsableObject;
					
					// 설치된 정보와 서버 정보를 합친다
					// 1. 설치되지 않은 카드묶음들을 제거한다
					Iterator<Map.Entry<String, CardPackageInfoProxy>> iterator = mCardPackageInfoProxys.entrySet().iterator();
					
					// Drops every entry not backed by an installed package, so a package the
					// server stops listing disappears. Packages still listed are rebuilt from this
					// response.
					while (iterator.hasNext()) {
					    Map.Entry<String, CardPackageInfoProxy> entry = iterator.next();
					    CardPackageInfoProxy cardPackageInfoProxy = entry.getValue();
					    if (!cardPackageInfoProxy.mIsInstalled) {
					        iterator.remove();
					    }
					}						
					// 2. 서버에서 받은 카드묶음 정보를 반영한다
					if (cardList.mCardObjectList != null) {
						for (ResponseDownloadableCardObject cardObj : cardList.mCardObjectList) {
							String name = cardObj.mName;
							String nameEn = cardObj.mNameEn;
							String desc = cardObj.mDescription;
							String descEn = cardObj.mDescriptionEn;
							String packageName = cardObj.mPackageName;
							// Any parse failure, including a null or non-numeric version code,
							// leaves the version at 0. A server-only package with code 0 is still
							// added.
							int versionCode = 0;
							try {
								versionCode = Integer.parseInt(cardObj.mVersionCode); 
							} catch (Exception e) {
								
							}
							String versionName = cardObj.mVersionName;
							String iconUrl = cardObj.mIconUrl;
							String previewIconUrl = cardObj.mPreviewIconUrl;
							String downloadGoogleUrl = cardObj.mInstallGoogleStoreUrl;
							String downloadTStoreUrl = cardObj.mInstallTStoreUrl;
							String downloadTStorePid = cardObj.mInstallTStorePid;
							boolean recommend = false;
							int orderAllCard = 0;
							boolean urgentDisable = false;
							int urgentDisableVersionCode = 0;
							try {
								urgentDisableVersionCode = Integer.parseInt(cardObj.mUrgentDisableVersionCode); 
							} catch (Exception e) {
								
							}
							
							// Only the exact text "T" sets these flags; null, "t" or "Y" leave
							// them false.
							if("T".equals(cardObj.mRecommend)) {
								recommend = true;
							}
							
							// The null check skips the parse; unparsable text also leaves the
							// order at 0.
							if (cardObj.mOrderAllCard != null) {
								try {
									orderAllCard = Integer.parseInt(cardObj.mOrderAllCard);						
								} catch (Exception e) {
									
								}
							}
							
							if("T".equals(cardObj.mNewCard)) {
								
							}
							if("T".equals(cardObj.mUrgentDisable)) {
								urgentDisable = true;
							}
							
							// For an installed package, this overwrites name and description keys
							// and all server fields but keeps the installed version and cards. For
							// example, installed code 5 with server "7" gives mIsUpdatable true;
							// server "5" or "abc" (parsed as 0) gives false.
							if (mCardPackageInfoProxys.containsKey(packageName)) {
								CardPackageInfoProxy cardPackageInfoProxy = mCardPackageInfoProxys.get(packageName);
								if (cardPackageInfoProxy.mVersionCode < versionCode) {
									cardPackageInfoProxy.mIsUpdatable = true;
								} else {
									cardPackageInfoProxy.mIsUpdatable = false;
								}
								cardPackageInfoProxy.mNames.put("name_ko", name);
								cardPackageInfoProxy.mNames.put("name_en", nameEn);
								cardPackageInfoProxy.mDescs.put("desc_ko", desc);
								cardPackageInfoProxy.mDescs.put("desc_en", descEn);
								cardPackageInfoProxy.mVersionCodeFromServer = versionCode;
								cardPackageInfoProxy.mVersionNameFromServer = versionName;
								cardPackageInfoProxy.mIconUrl = iconUrl;
								cardPackageInfoProxy.mPreviewIconUrl = previewIconUrl;
								cardPackageInfoProxy.mRecommend = recommend;
								cardPackageInfoProxy.mOrderAllCard = orderAllCard;
								cardPackageInfoProxy.mUrgentDisable = urgentDisable;
								cardPackageInfoProxy.mUrgentDisableVersionCode = urgentDisableVersionCode;
								cardPackageInfoProxy.mInstallTStoreUrl = downloadTStoreUrl;
								cardPackageInfoProxy.mInstallTStorePid = downloadTStorePid;
								cardPackageInfoProxy.mInstallGoogleStoreUrl = downloadGoogleUrl;
							} else {
								// 설치되지 않은 패키지인 경우...
								CardPackageInfoProxy cardPackageInfoProxy = new CardPackageInfoProxy();
								// Builds an entry for a package that the server lists but that is
								// not installed. The entry has no icon bitmap, no cards and no
								// install times, so getCardMergedInfo returns one entry keyed by
								// its package name.
								cardPackageInfoProxy.mNames.put("name_ko", name);
								cardPackageInfoProxy.mNames.put("name_en", nameEn);
								cardPackageInfoProxy.mDescs.put("desc_ko", desc);
								cardPackageInfoProxy.mDescs.put("desc_en", descEn);
								cardPackageInfoProxy.mPackageName = packageName;
								cardPackageInfoProxy.mVersionCodeFromServer = versionCode;
								cardPackageInfoProxy.mVersionNameFromServer = versionName;
								cardPackageInfoProxy.mIsInstalled = false;
								cardPackageInfoProxy.mIsUpdatable = false;
								cardPackageInfoProxy.mInstallTStoreUrl = downloadTStoreUrl;
								cardPackageInfoProxy.mInstallTStorePid = downloadTStorePid;
								cardPackageInfoProxy.mInstallGoogleStoreUrl = downloadGoogleUrl;
								cardPackageInfoProxy.mIconUrl = iconUrl;
								cardPackageInfoProxy.mPreviewIcon = null;
								cardPackageInfoProxy.mPreviewIconUrl = previewIconUrl;
								cardPackageInfoProxy.mRecommend = recommend;
								cardPackageInfoProxy.mOrderAllCard = orderAllCard;
								cardPackageInfoProxy.mUrgentDisable = urgentDisable;
								cardPackageInfoProxy.mUrgentDisableVersionCode = urgentDisableVersionCode;
	
								mCardPackageInfoProxys.put(packageName, cardPackageInfoProxy);
							}
							
						}
					}
					
					// trigger
					for (UpdateListener updateListener : updateListeners) {
						// Listeners are told only after the whole list has been applied; the error
						// listener below gets the Volley error instead.
						updateListener.onUpdate();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				for (UpdateListener updateListener : updateListeners) {
					updateListener.onUpdateError(error);
				}
			}
		});
	}
	
	/**
	 * Logs every package record through L, which prints only when logging is enabled (dev mode
	 * enables it in the constructor).
	 */
	public synchronized void dumpCardPackageInfoProxys() {
		Set<String> keys = mCardPackageInfoProxys.keySet();
		for (String key : keys) {
			CardPackageInfoProxy cardPackageInfoProxy = mCardPackageInfoProxys.get(key);
			if (cardPackageInfoProxy != null) {
				L.d(cardPackageInfoProxy.toString());
			}
		}
	}
	
	public synchronized HashMap<String, CardPackageInfoProxy> getAllCardPackageInfo() {
		 // HashMap.clone is shallow: callers get their own map, but the same record objects, so
		 // changing a record changes the shared state.
		 HashMap<String, CardPackageInfoProxy> clone = (HashMap<String, CardPackageInfoProxy>) mCardPackageInfoProxys.clone();
		 return clone;
	}
	
	/**
	 * Returns the record whose package name equals the host application's package, or null when
	 * that package is not in the map.
	 */
	public synchronized CardPackageInfoProxy getInternalCardPackageInfo() {
		CardPackageInfoProxy matched = null;
		Collection<CardPackageInfoProxy> cardPackageInfoProxys = mCardPackageInfoProxys.values();
		for (CardPackageInfoProxy cardPackageInfoProxy : cardPackageInfoProxys) {
			if (mContext.getPackageName().equals(cardPackageInfoProxy.mPackageName)) {
				matched = cardPackageInfoProxy;
				break;
			}
		}
		return matched;
	}
	
	/**
	 * External Card Package Only
	 * @return 현재 앱 패키지를 제외한 카드패키지들
	 */
	public synchronized HashMap<String, CardPackageInfoProxy> getInstalledExternalCardPackageInfo() {
		// Filters only by package name, so server-only entries with mIsInstalled false are
		// included as well as installed ones.
		HashMap<String, CardPackageInfoProxy> matched = new HashMap<String, CardPackageInfoProxy>();
		Collection<CardPackageInfoProxy> cardPackageInfoProxys = mCardPackageInfoProxys.values();
		for (CardPackageInfoProxy cardPackageInfoProxy : cardPackageInfoProxys) {
			
			if (!mContext.getPackageName().equals(cardPackageInfoProxy.mPackageName)) {
				matched.put(cardPackageInfoProxy.mPackageName, cardPackageInfoProxy);
			}
		}
		return matched;
	}
	
	/**
	 * Installed packages contribute one entry per card, keyed by card context; an installed
	 * package with no cards contributes nothing. Packages that are not installed contribute one
	 * card-less entry keyed by package name.
	 */
	public synchronized HashMap<String, CardMergedInfoProxy> getCardMergedInfo() {
		HashMap<String, CardMergedInfoProxy> matched = new HashMap<String, CardMergedInfoProxy>();
		Collection<CardPackageInfoProxy> cardPackageInfoProxys = mCardPackageInfoProxys.values();
		
		// 설치된 것 또는 설치되지 않은 것을 모두 포함한다
		for (CardPackageInfoProxy cardPackageInfoProxy : cardPackageInfoProxys) {		
			if (cardPackageInfoProxy.mIsInstalled) {
				for (CardPackageInfoProxy.CardInfoProxy cardInfoProxy : cardPackageInfoProxy.mCardInfoProxyList.values()) {
					CardMergedInfoProxy mergedInfo = new CardMergedInfoProxy();
					mergedInfo.merge(cardPackageInfoProxy, cardInfoProxy);
					matched.put(cardInfoProxy.mCardContext, mergedInfo);
				}
			} else {
				CardMergedInfoProxy mergedInfo = new CardMergedInfoProxy();
				mergedInfo.merge(cardPackageInfoProxy, null);
				matched.put(mergedInfo.mPackageName, mergedInfo);
			}
		}

		return matched;
	}
	
	public synchronized CardMergedInfoProxy getCardMergedInfo(String cardContext) {

		if (cardContext == null) {
			 return null;
		}
		
		String[] params = cardContext.split(":");
		// Ids with fewer than three colon-separated parts return null. For example, "pkg:card"
		// gives null, and "pkg:card:0" goes on to look up package "pkg".
		if (params == null || params.length <= 2) {
			return null;
		} 
			String packageName = params[0]; // 0 is package name
			String cardId = params[1];		// 1 is card id (class name)
			String instance = params[2];	// 2 is instance id
			
			CardMergedInfoProxy mergedInfo = null;
			CardPackageInfoProxy target = mCardPackageInfoProxys.get(packageName);
			
			if (target != null) {
				// Looks up the card map with the card id part. The result is null when the package
				// or the card is not found.
				CardPackageInfoProxy.CardInfoProxy cardInfoProxy = target.mCardInfoProxyList.get(cardId);
				if (cardInfoProxy != null) {
					mergedInfo = new CardMergedInfoProxy();
					L.d(cardInfoProxy.mDefaultRectangleHeight + ":" + cardInfoProxy.mSupportType + ":" + cardInfoProxy.mDefaultType);
					mergedInfo.merge(target, cardInfoProxy);
				}
			}

		return mergedInfo;
	}
	
	/**
	 * Shallow copy of the context manager's map, so callers can iterate it while contexts are
	 * added or removed.
	 */
	public synchronized HashMap<String, CardContext> getCardContexts() {
		 HashMap<String, CardContext> clone = (HashMap<String, CardContext>) mCardContextManager.getCardContexts().clone();
		 return clone;
	}
	
	/**
	 * 카드컨텍스트의 ID의 인스턴스 부분을 매치하고 있는 것들을 합쳐서 반환한다
	 * @param instanceIdRegex
	 * @return
	 */
	public synchronized HashMap<String, CardContext> getCardContexts(String instanceIdRegex) {
		// Keys with fewer than three parts are skipped. String.matches needs the whole instance
		// part to match: with regex "\\d+", "pkg:card:12" is kept and "pkg:card:a1" is not.
		HashMap<String, CardContext> matched = new HashMap<String, CardContext>();
		HashMap<String, CardContext> cardContexts = mCardContextManager.getCardContexts();
		
		Set<String> keys = cardContexts.keySet();
		for (String key : keys) {
			String[] params = key.split(":");
			if (params == null || params.length <= 2) {
				continue;
			} else {
				String packageName = params[0]; // 0 is package name
				String cardId = params[1];		// 1 is card id (class name)
				String instanceId = params[2];	// 2 is instance id
				
				if (instanceId.matches(instanceIdRegex)) {
					matched.put(key, cardContexts.get(key));
				}
			}
		}
		return matched;
	}
	
	
	/**
	 * @brief 카드컨텍스트를 추가한다
	 * @param cardContextId
	 * @param meta_datas
	 * @return
	 */
	public boolean addCardContext(String cardContextId, HashMap<String, Object> meta_datas) {
		boolean result = false;
		// The setting is saved (with removed date 0) only after the context manager accepts the
		// context, so a failed add leaves no stored setting.
		if (mCardContextManager.addCardContext(cardContextId, meta_datas)) {
			// 저장
			saveCardContext(cardContextId, meta_datas);
			result = true;
			L.d("successfully add cardcontext : " + cardContextId);
		} else {
			L.d("fail to add cardcontext : " + cardContextId);
		}
		
		return result;
	}
	
	/**
	 * @brief 카드컨텍스트를 삭제한다.
	 * @param cardContextId
	 * @return 컨텍스트를 삭제할 수 없으면 false리턴.
	 */
	public boolean removeCardContext(String cardContextId) {
		boolean result = false;
		// The stored setting is deleted only when the context manager removed the context;
		// otherwise both stay as they were.
		if (mCardContextManager.removeCardContext(cardContextId)) {
			// 설정삭제
			mCardSettingManager.removeCardContextSetting(cardContextId);
			result = true;
			L.d("successfully remove cardcontext : " + cardContextId);
		} else {
			L.d("fail to remove cardcontext : " + cardContextId);
		}
		
		return result;
	}
	
	/**
	 * @brief 카드컨텍스트를 로딩한다.
	 * @param cardContextId
	 * @return
	 */
	public boolean loadCardContext(String cardContextId) {
		boolean result = false;
		
		// Only delegates and logs; no setting or package record changes here.
		if (mCardContextManager.loadCardContext(cardContextId)) {
			result = true;
			L.d("successfully load cardcontext : " + cardContextId);
		} else {
			L.d("fail to load cardcontext : " + cardContextId);
		}
		
		return result;
	}
	
	/**
	 * @brief 카드컨텍스트를 저장한다.
	 * @param cardContextId
	 * @param meta_datas
	 * @return
	 */
	public boolean saveCardContext(String cardContextId, HashMap<String, Object> meta_datas) {
		// Passes removed date 0, which marks a card that has not been removed.
		return saveCardContext(cardContextId, meta_datas, 0L);
	}
	
	/**
	 * 
	 * @param cardContextId
	 * @param removedDate : 카드가 삭제된 날짜
	 * @return
	 */
	public boolean saveCardContext(String cardContextId, long removedDate) {
		// Stores null metadata together with the removed date.
		return saveCardContext(cardContextId, null, removedDate);
	}
	
	
	/**
	 * 
	 * @param cardContextId
	 * @param meta_datas
	 * @param removedDate : 카드가 삭제된 날짜 (0 <- 삭제된 카드가 아닐 경우)
	 * @return
	 */
	public boolean saveCardContext(String cardContextId, HashMap<String, Object> meta_datas, long removedDate) {
		// Builds a fresh setting from the arguments and hands it to the setting manager for that
		// id.
		boolean result = false;
				
		CardContextSetting cardContextSetting = new CardContextSetting();
		cardContextSetting.removedDate = removedDate;
		cardContextSetting.metaDatas = meta_datas;
		// mIsNew is recomputed only after a successful save, with the same rule as
		// restoreCardContexts. For example, a removed date later than the package's first install
		// time gives false, and 0 gives true when the install time is positive.
		if (mCardSettingManager.saveCardContextSetting(cardContextId, cardContextSetting)) {
			result = true;
			L.d("successfully saved : " + cardContextId);
			
			// Only the package part is read here, so an id without a colon is used whole as the
			// package name.
			String[] params = cardContextId.split(":");
			String packageName = params[0]; // 0 is package name
			
			// new
			CardPackageInfoProxy target = mCardPackageInfoProxys.get(packageName);
			if (target != null) {
				if (cardContextSetting.removedDate < target.mFirstInstallTime) {
					// new
					target.mIsNew = true;
				} else {
					target.mIsNew = false;
				}
			}
	
		} else {
			L.d("fail to save : " + cardContextId);
		}
		
		return result;
	}
	
	
	/**
	 * Maps a stack trace to the card context ids whose card id starts with the first four
	 * dot-separated parts of a frame's class name. For example, frame class
	 * "com.cysanix.cfw.card.Foo$1" gives the key "com.cysanix.cfw.card", which matches card id
	 * "com.cysanix.cfw.card.Weather". Class names with fewer than four parts are skipped.
	 */
	private ArrayList<String> findCrashedCardContextIds(StackTraceElement[] elements, ArrayList<String> cardContextIds) {
		// found stops the outer loop after the first frame that matched, but every id matching
		// within that frame is collected. A frame that matches several ids adds all of them.
		ArrayList<String> crashedCardContextIds = new ArrayList<String>();
		if (elements != null) {
			boolean found = false;
			
			for (StackTraceElement stackTraceElement : elements) {
				String[] keys = stackTraceElement.getClassName().split("\\.");
				if (keys != null && keys.length > 3) {
					String key = keys[0] + "." + keys[1] + "." + keys[2] + "." + keys[3];
					for (String cardContextId : cardContextIds) {
						// Every context id must have at least two colon-separated parts, since
						// index 1 is read.
						String[] params = cardContextId.split(":");
						
						String packageName = params[0]; // 0 is package name
						String cardId = params[1];		// 1 is card id (class name)
						String instance = params[2];	// 2 is instance id
						if (cardId.startsWith(key)) {
							crashedCardContextIds.add(cardContextId);
							found = true;
						}
					}
				}
				
				if (found) {
					break;
				}
			}
		}
		return crashedCardContextIds;
	}
	
	/**
	 * Runs on whichever thread crashed, because the constructor made this the process-wide default
	 * handler.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Snapshot of current context ids taken through the synchronized getCardContexts, giving a
		// list that later changes to the map do not affect.
		ArrayList<String> cardContextIds = new ArrayList<String>(getCardContexts().keySet());

		boolean found = false;
		
		ArrayList<String> crashedCardContextIds = null;
		// The cause's trace is searched first; the outer exception's trace is used only when the
		// cause is absent or matched nothing.
		Throwable cause = ex.getCause();
		if (cause != null) {
			crashedCardContextIds = findCrashedCardContextIds(cause.getStackTrace(), cardContextIds);
			if (crashedCardContextIds.size() > 0) {
				found = true;
			}
		}
		if(!found) {
			crashedCardContextIds = findCrashedCardContextIds(ex.getStackTrace(), cardContextIds);
			if (crashedCardContextIds.size() > 0) {
				found = true;
			}
		}
			
		
		// Crash listeners are called only when some id matched; an exception unrelated to any card
		// reaches only the previous handler.
		if(found) {
			L.d(">>>>>>>>>>>>>> CRASHED BEGIN >>>>>>>>>>>>>>>");
			if (crashedCardContextIds != null) {
				for (String cardContextId : crashedCardContextIds) {
					L.d("CardContextId : " + cardContextId);
				}
			}
			L.d("<<<<<<<<<<<<<< CRASHED END <<<<<<<<<<<<<<<<<");
			
			for (UncaughtExceptionListener uncaughtExceptionListener : uncaughtExceptionListeners) {
				uncaughtExceptionListener.onCardsCrashed(crashedCardContextIds);
			}
		}
		
		// Runs whether or not a card matched, so the earlier handler always sees the exception
		// when one existed.
		if (mDefaultUncaughtExceptionHandler != null) {
			mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	}
	
	// when changed
	private CardPackageManager.UpdateListener mPackageManagerListener  = new CardPackageManager.UpdateListener() {
		// Each event rebuilds the record from the installed info, so a replaced or re-added
		// package loses the server fields merged earlier until the next server response.
		@Override
		public void onPackageAdded(CardPackageInfo info) {
			super.onPackageAdded(info);
			CardPackageInfoProxy cardPackageInfoProxy = CardPackageInfoProxy.fromCardPackageInfo(info);
			mCardPackageInfoProxys.put(cardPackageInfoProxy.mPackageName, cardPackageInfoProxy);
			synchronized (updateListeners) {
				for (UpdateListener updateListener : updateListeners) {
					updateListener.onCardPackageAdded(cardPackageInfoProxy);
				}
			}
		}

		@Override
		public void onPackageRemoved(CardPackageInfo info) {
			super.onPackageRemoved(info);
			CardPackageInfoProxy cardPackageInfoProxy = CardPackageInfoProxy.fromCardPackageInfo(info);
			// The record is built only to read its package name and to pass it to listeners; the
			// map entry is removed by name.
			mCardPackageInfoProxys.remove(cardPackageInfoProxy.mPackageName);
			synchronized (updateListeners) {
				for (UpdateListener updateListener : updateListeners) {
					updateListener.onCardPackageRemoved(cardPackageInfoProxy);
				}
			}
		}

		@Override
		public void onPackageReplaced(CardPackageInfo info) {
			super.onPackageReplaced(info);
			CardPackageInfoProxy cardPackageInfoProxy = CardPackageInfoProxy.fromCardPackageInfo(info);
			// put replaces the old record under the same package name, cards included.
			mCardPackageInfoProxys.put(cardPackageInfoProxy.mPackageName, cardPackageInfoProxy);
			synchronized (updateListeners) {
				// trigger
				for (UpdateListener updateListener : updateListeners) {
					updateListener.onCardPackageReplaced(cardPackageInfoProxy);
				}
			}
		}	
	};
	
}
