/*
 * Central coordinator that gathers context data (weather, missed calls, upcoming events,
 * anniversaries) and contents data (three news feeds plus a contents feed), composes each into a
 * DataCollection, and reports it to a caller-supplied listener. Each kind runs as a round: a
 * counter is reset, four collectors are started, every callback bumps the counter, and the fourth
 * callback triggers composition and the single listener notification. Raw results land first in
 * the spare collection and are then copied or message-composed into the main collection, which is
 * what listeners receive. A per-kind Handler timeout answers the pending listener with an empty
 * result if a round is too slow. A single shared instance is built by getInstance and dropped by
 * kill.
 */
package com.lanritro.smartpage.dataframework.data;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanritro.smartpage.dataframework.R;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;
import com.lanritro.smartpage.dataframework.data.collection.DataCollection;
import com.lanritro.smartpage.dataframework.data.collector.AnniversaryCollector;
import com.lanritro.smartpage.dataframework.data.collector.CallCollector;
import com.lanritro.smartpage.dataframework.data.collector.ContentsCollector;
import com.lanritro.smartpage.dataframework.data.collector.EventCollector;
import com.lanritro.smartpage.dataframework.data.collector.NewsCollector;
import com.lanritro.smartpage.dataframework.data.collector.WeatherCollector;
import com.lanritro.smartpage.dataframework.data.listener.IAgreeResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataComposerListener;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataComposerListener;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IMessageCallbackListener;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameListener;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameTopRecordListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.manager.CurrentLocationManager;
import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.manager.SmartGameManager;
import com.lanritro.smartpage.dataframework.model.Weather;
import com.lanritro.smartpage.dataframework.model.WeatherAlert;
import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.network.response.ResAgree;
import com.lanritro.smartpage.dataframework.network.response.ResContentsObj;
import com.lanritro.smartpage.dataframework.network.response.ResNewNateNews;
import com.lanritro.smartpage.dataframework.network.response.ResNewsObj;
import com.lanritro.smartpage.dataframework.util.CacheUtil;
import com.lanritro.smartpage.dataframework.util.DFPreferenceUtil;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.FileUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * 데이터 관련 총괄 클래스
 *
 * Context, Contents 데이터 요청을 수신하고, Collect 및 Compose 하여 Callback 한다.
 * 캐싱을 관리하고, 사업자를 포함한 커맨드에 의해 제어된다.
 *
 */
public class DataController implements InstantSingletonManager.SingleTon {
	
	private Context mContext;
	
	private static DataController sInstance = null;
	private DataComposer mDataComposer;
	private MessageController mMessageController;
	
	/**
	 * Collection handed to result listeners; contents reach it only by copying from the spare, and
	 * weather only after message composition in updateWeatherDataCollection.
	 */
	private DataCollection mDataCollection;
	/**
	 * Staging collection: raw weather from the collector and freshly composed contents are written
	 * here first, and the basic card's weather fields are read from here.
	 */
	private DataCollection mDataCollectionSpare;
	
	/**
	 * Pending context listener; it is nulled as soon as it is notified, by either round completion
	 * or timeout, so each stored listener is answered at most once.
	 */
	private IContextDataResultListener mContextDataResultListener;
	/**
	 * Pending contents listener, cleared the same way as the context one; a null value lets a
	 * round run purely to refresh the collections.
	 */
	private IContentsDataResultListener mContentsDataResultListener;
	
	/*****************************
	 * COLLECTOR
	 *****************************/
	private CallCollector mCallCollector;
	private EventCollector mEventCollector;
	private AnniversaryCollector mAnniversaryCollector;
	private WeatherCollector mWeatherCollector;
	private NewsCollector mNewsCollector;
	private ContentsCollector mContentsCollector;
	
	private SmartGameManager mSmartGameManager;
	
	/**
	 * Handlers built without a Looper argument bind to the Looper of the thread that runs the
	 * constructor, so both timeouts run on that thread.
	 */
	private Handler mContextTimeoutHandler;
	private Handler mContentsTimeoutHandler;
	
	/**
	 * Every collector and both timeout handlers are created eagerly, so the first getInstance call
	 * must come from a thread that has a Looper.
	 */
	public DataController(Context context) {
		mContext = context;
		mDataComposer = new DataComposer(mContext);
		mMessageController = MessageController.getInstance(mContext);
		mDataCollection = new DataCollection();
		mDataCollectionSpare = new DataCollection();
		mCallCollector = new CallCollector(mContext);
		mEventCollector = new EventCollector(mContext);
		mAnniversaryCollector = new AnniversaryCollector(mContext);
		mWeatherCollector = new WeatherCollector(mContext);
		mNewsCollector = new NewsCollector(mContext);
		mContentsCollector = new ContentsCollector(mContext);
		mSmartGameManager = new SmartGameManager(mContext);
		mContextTimeoutHandler = new Handler();
		mContentsTimeoutHandler = new Handler();
	}
	
	/**
	 * The context passed on the first call is kept for the instance's lifetime; contexts passed on
	 * later calls are ignored until clear() drops the instance.
	 */
	public synchronized static DataController getInstance(Context context) {
		if(sInstance == null) {
			sInstance = new DataController(context);
			InstantSingletonManager.getInstane().add(sInstance);
		}
		return sInstance;
	}
	
	public DataCollection getmDataCollection() {
		return mDataCollection;
	}

	/**
	 * Replacing the collection changes both what later rounds write into and what listeners
	 * receive; the composer listeners always read the field at callback time.
	 */
	public void setmDataCollection(DataCollection mDataCollection) {
		this.mDataCollection = mDataCollection;
	}

	public DataCollection getmDataCollectionSpare() {
		return mDataCollectionSpare;
	}

	public void setmDataCollectionSpare(DataCollection dataCollectionSpare) {
		mDataCollectionSpare = dataCollectionSpare;
	}

	/**
	 * The answer comes back through mIMessageCallbackListener, which continues a context round
	 * only for helper type 1.
	 */
	public void reqCommonMsg(int msgHelperType) {
		mMessageController.reqCommonMsg(mIMessageCallbackListener, msgHelperType);
	}
	
	/**
	 * 기존 데이터 캐싱이 유효하면 유효한 캐싱 데이터를 반환하고, 신규로 요청한다.
	 * 기존 데이터 캐싱이 유효하지 않아면 신규로 요청한다.
	 * 
	 * @param contextListener	Context 결과 리스너
	 * @param contentsListener	Contents 결과 리스너
	 */
	@SuppressWarnings("unchecked")
	public void requestAllDataWithCache(IContextDataResultListener contextListener, IContentsDataResultListener contentsListener) {
		Logger.i("@@@@@ [DataController] requestAllDataWithCache invoked");
		// The context round is started first and runs independently of the contents cache check
		// that follows.
		requestContextData(contextListener, true);
		
		/*****************************
		 * Contents Cache
		 *****************************/
		File cacheFile = new File(CacheUtil.getInstance(mContext).getCacheFilePath());
		Logger.i("@@@@@ [DataController] requestAllDataWithCache / cacheFile.exists() : " + cacheFile.exists());
		
		// A missing, unreadable or stale cache, or one saved under a different locale, falls
		// through to a normal contents round with the caller's listener.
		if(cacheFile.exists()) {
			ContentsDataCollection tempContentsDataCollection = (ContentsDataCollection) FileUtil.loadObjectFromFile(CacheUtil.getInstance(mContext).getCacheFilePath());
			
			if(tempContentsDataCollection != null) {
				Logger.i("@@@@@ [DataController] requestAllDataWithCache / tempContentsDataCollection not null");
				
				String cachedDataLocale = DFPreferenceUtil.DFPreference.COMMON.getStringValue(mContext, DFPreferenceUtil.DFPrefKey.CACHED_DATA_LOCALE.key());
				
				Logger.i("@@@@@ [DataController] requestAllDataWithCache / isValidCache : " + PolicyMaker.isValidCache(tempContentsDataCollection.getmUpdatedTime()));
				Logger.i("@@@@@ [DataController] requestAllDataWithCache / cachedDataLocale : " + cachedDataLocale);
				Logger.i("@@@@@ [DataController] requestAllDataWithCache / Utils.getCurrentLocale() : " + Utils.getCurrentLocale());
				
				if (!PolicyMaker.isValidCache(tempContentsDataCollection.getmUpdatedTime()) || !cachedDataLocale.equals(Utils.getCurrentLocale())) {
					requestContentsData(contentsListener, true);
				} else {
					// A valid cache is installed in both collections and answered at once, so the
					// caller sees cached contents before any network result.
					mDataCollection.setmContentsDataCollection(tempContentsDataCollection);
					mDataCollectionSpare.setmContentsDataCollection(tempContentsDataCollection);
					contentsListener.onResult(mDataCollection.getmContentsDataCollection(), Define.ResultStatus.SUCCEED);
					// A background refresh with a null listener: when it completes, it updates the
					// spare and main collections and fires the background callback without
					// notifying the caller a second time.
					requestContentsData(null, true);
				}
			} else {
				Logger.i("@@@@@ [DataController] requestAllDataWithCache / tempContentsDataCollection null");
				requestContentsData(contentsListener, true);
			}
		} else {
			requestContentsData(contentsListener, true);
		}
		
	}
	
	/**
	 * 최신 Contents와 Context 데이터를 요청한다.
	 * 
	 * @param contextListener	Context 결과 리스너
	 * @param contentsListener	Contents 결과 리스너
	 */
	public void refreshAllData(IContextDataResultListener contextListener, IContentsDataResultListener contentsListener) {
		Logger.i("@@@@@ [DataController] ##### refreshAllData");
		
		// A null context listener skips the context round entirely, so only contents are
		// refreshed.
		if(contextListener != null)
			requestContextData(contextListener, true);
		
		requestContentsData(contentsListener, true);
	}
	
	/**
	 * Context 데이터를 요청한다.
	 * 
	 * 요청 후 아래와 같이 동작된다.
	 * 
	 * 1. 메시지 업데이트 (isRequestMsgUpdate) = true일 경우 메시지를 전문을 업데이트 하고, false 인 경우, 업데이트 없이 이후 로직을 수행한다.
	 * 2. Weather (isRefreshContext) = true 일 경우 최신 날씨 데이터를 요청하고, false 인 경우, 스페어 날씨 데이터를 날씨 데이터를 사용한다.
	 * 3. 통화 및 일정, 기념일 데이터들을 수집한 후 종합하여 Context 데이터를 콜백한다. 
	 * 
	 * @param listener					Context 요청에 대한 결과값을 받기위한 리스너 
	 * @param isRequestMsgUpdate	메시지 업데이트 여부
	 */
	public void requestContextData(IContextDataResultListener listener, boolean isRequestMsgUpdate) {
		Logger.i("@@@@@ [DataController] ##### requestContextData");
		// Overwriting the listener before restarting means a caller whose earlier round has not
		// finished is never notified.
		mContextDataResultListener = listener;
		isRefreshContext = isRequestMsgUpdate;
		
		if(isRefreshContext) {
			// When messages are not loaded yet, they are fetched first, and the round starts from
			// the message callback instead of here.
			if(mMessageController.isNullMessageCollection()) {
				Logger.i("@@@@@ [requestContextData1] message null !!!!!");
				reqCommonMsg(1);
			} else {
				Logger.i("@@@@@ [requestContextData1] message not null !!!!!");
				requestContextData();
			}
		}else{
			requestContextData();
		}
	}
	
	/**
	 * Set by each public requestContextData call; true fetches fresh weather, false reuses the
	 * spare weather.
	 */
	private boolean isRefreshContext = false;
	
	private IMessageCallbackListener mIMessageCallbackListener = new IMessageCallbackListener() {
		
		@Override
		public void onResult(boolean isSucceed, int messageHelperType) {
			Logger.i("@@@@@ [IMessageCallbackListener] isSucceed : " + isSucceed + " / requestType : " + messageHelperType);
			// The round continues even when isSucceed is false; getContextData then reports the
			// weather slot as empty because messages are still missing.
			if(messageHelperType == 1) {
				requestContextData();
			}
		}
	};
	
	/**
	 * 날씨, 통화, 일정, 기념일 데이터를 요청한다.
	 * 
	 * 요청 후 카운터가 가산된다. 날씨, 통화, 일정, 기념일 개수가 각각 콜백되었을때 데이터를 종합하여, Context 결과 콜백이 수행된다.
	 */
	private void requestContextData() {
		Logger.i("@@@@@ [DataController] TEST LOG requestContextData() ####################");
		// Expects four callbacks per round: request types 6, 2, 3 and 1. Resetting here restarts
		// the round, and callbacks still pending from an earlier round are dropped.
		mContextRoundListener = newContextRoundListener();
		contextRequestCnt = 0;
		contextRequestTotalCnt = 4;
		getContextData();
	}
	
	/**
	 * Progress of the current context round; the round completes only when the count equals the
	 * total exactly, so extra callbacks past four are ignored.
	 */
	private int contextRequestCnt = 0;
	private int contextRequestTotalCnt = 0;
	
	/**
	 * Listener given to the collectors for the current round; each round gets a fresh instance so
	 * stale callbacks can be recognised.
	 */
	private IContextDataComposerListener mContextRoundListener = newContextRoundListener();
	
	private IContextDataComposerListener newContextRoundListener() {
		return new IContextDataComposerListener() {
			@Override
			public void onResult(Object rawData, int requestType) {
				// Only the instance created for the latest round forwards; callbacks from a
				// restarted round's collectors arrive at an old instance and are discarded without
				// counting.
				if(this == mContextRoundListener)
					mContextDataComposerListener.onResult(rawData, requestType);
			}
		};
	}
	
	/**
	 * Shared handler for every context callback; getContextData also calls it directly for the
	 * weather slot, which bypasses the round filter.
	 */
	private IContextDataComposerListener mContextDataComposerListener = new IContextDataComposerListener() {
		@Override
		public void onResult(Object rawData, int requestType) {
			
			// A null rawData leaves the previous list in place, so a failed collector keeps the
			// last round's data rather than clearing it.
			switch(requestType) {
			case Define.RequestType.ANNIVERSARY:
				Logger.i("@@@@@ >>>>> [IContextDataComposerListener] requestType : ANNIVERSARY");
				if(rawData != null)
					mDataCollection.getmContextDataCollection().setAnniversaryList((ArrayList) rawData);
				
				break;
				
			case Define.RequestType.MISSED_CALL:
				Logger.i("@@@@@ >>>>> [IContextDataComposerListener] requestType : MISSED_CALL");
				if(rawData != null)
					mDataCollection.getmContextDataCollection().setMissedCallList((ArrayList) rawData);
				
				break;
				
			case Define.RequestType.NEXT_EVENT:
				Logger.i("@@@@@ >>>>> [IContextDataComposerListener] requestType : NEXT_EVENT");
				if(rawData != null)
					mDataCollection.getmContextDataCollection().setNextEventList((ArrayList) rawData);
				
				break;
				
			case Define.RequestType.WEATHER:
				Logger.i("@@@@@ >>>>> [IContextDataComposerListener] requestType : WEATHER");
				// Location updates are cancelled on every weather callback, including the empty
				// ones reported directly by getContextData.
				CurrentLocationManager.cancelUpdates();
				
				Logger.i("@@@@@ >>>>> [IContextDataComposerListener] getDebugMode() : " + SPDataFramework.getInstance(mContext).getDebugMode());
				
				// In debug mode the incoming weather is ignored, and completion uses whatever
				// weather the spare already holds.
				if(SPDataFramework.getInstance(mContext).getDebugMode()) {
					Logger.i("@@@@@ >>>>> [IContextDataComposerListener] is debug mode");
				} else {
					Logger.i("@@@@@ >>>>> [IContextDataComposerListener] is not debug mode");
					if(rawData != null) {
						Logger.i("@@@@@ >>>>> [IContextDataComposerListener] result is not null");
						mDataCollectionSpare.getmContextDataCollection().setmUpdatedTime(System.currentTimeMillis());
						mDataCollectionSpare.getmContextDataCollection().setWeather((Weather) rawData);
					}
				}
				
				break;
				
			default:
				break;
			}
			
			// Counted for every request type, including ones the switch does not handle.
			contextRequestCnt++;
			
			if(contextRequestCnt == contextRequestTotalCnt) {
				// Weather is composed into the main collection before the basic card is filled;
				// the basic card itself reads from the spare weather detail.
				updateWeatherDataCollection();
				if(mDataCollectionSpare.getmContextDataCollection().getWeather() != null &&
						mDataCollectionSpare.getmContextDataCollection().getWeather().getmWeatherDetail() != null) {
					Logger.i("@@@@@ [IContextDataComposerListener] setBasicCard");
					mDataCollection.getmContextDataCollection().getBasicCard().setmWeatherIconCode(mDataCollectionSpare.getmContextDataCollection().getWeather().getmWeatherDetail().getmCurrentIconCode());
					mDataCollection.getmContextDataCollection().getBasicCard().setmLocation(mDataCollectionSpare.getmContextDataCollection().getWeather().getmWeatherDetail().getmLocation());
					mDataCollection.getmContextDataCollection().getBasicCard().setmTemperature(mDataCollectionSpare.getmContextDataCollection().getWeather().getmWeatherDetail().getmTemperature());
				}
				// Date and message are set on every completion, even when no weather is available.
				mDataCollection.getmContextDataCollection().getBasicCard().setmFullDate(getBasicCardDate());
				mDataCollection.getmContextDataCollection().getBasicCard().setmMessage(mMessageController.getLocalBasicCardMsg());
				
				Logger.i("@@@@@ [IContextDataComposerListener] onResult(mContextDataCollection)");
				// The listener may already be null because the timeout fired first; collections
				// are still updated, but no one is notified.
				if(mContextDataResultListener != null) {
					terminateContextTimeout();
					mContextDataResultListener.onResult(mDataCollection.getmContextDataCollection());
					mContextDataResultListener = null;
				}
			}
		}
	};
	
	/**
	 * Arms the context timeout, settles the weather slot, then starts the three device collectors.
	 * An empty or reused weather result is delivered synchronously, so the count is already one
	 * before the collectors start.
	 */
	public void getContextData() {
		initContextTimeout();
		
		// On refresh, fresh weather is requested only when messages are loaded; otherwise the
		// weather slot is answered empty so the round can still reach four callbacks.
		if(isRefreshContext) {
			if(!mMessageController.isNullMessageCollection())
				refreshWeatherData();
			else
				mContextDataComposerListener.onResult(null, Define.RequestType.WEATHER);
		} else {
			// Without a refresh, the spare weather from an earlier round is handed back through
			// the composer listener, and a missing spare weather is reported as empty.
			if(mDataCollectionSpare.getmContextDataCollection().getWeather() != null) {
				Logger.i("@@@@@ >>>>> [getContextData] mDataCollectionSpare weather is not null");
				
				if(SPDataFramework.getInstance(mContext).getDebugMode()) {
					mContextDataComposerListener.onResult(null, Define.RequestType.WEATHER);
				} else {
					mContextDataComposerListener.onResult(mDataCollectionSpare.getmContextDataCollection().getWeather(), 6);
				}
				
				
			} else {
				Logger.i("@@@@@ >>>>> [getContextData] mDataCollectionSpare weather is null");
				mContextDataComposerListener.onResult(null, Define.RequestType.WEATHER);
			}
		}
		mCallCollector.getMissedCallByWorker(mContextRoundListener);
		mEventCollector.getEventByPeriodByWorker(mContextRoundListener);
		mAnniversaryCollector.getAnniversaryFromContactsByWorker(mContextRoundListener);
		
	}
	
	/**
	 * Uses the current round listener, so its callback counts toward whatever context round is
	 * active at the time it answers.
	 */
	public void refreshWeatherData() {
		Logger.i("@@@@@ [DataController] TEST LOG refreshWeatherData() ####################");
		mWeatherCollector.getWeatherInfo(mContextRoundListener);
	}
	
	/**
	 * Skipped when messages are missing or no spare weather exists, leaving the main collection's
	 * previous weather unchanged.
	 */
	public void updateWeatherDataCollection() {
		if(!mMessageController.isNullMessageCollection() && mDataCollectionSpare.getmContextDataCollection().getWeather() != null) {
			mDataCollection.getmContextDataCollection().setWeather(composeWithMsg(mDataCollectionSpare.getmContextDataCollection().getWeather()));
		}
	}
	
	/**
	 * Formats a millisecond timestamp with the weather time format string from resources.
	 */
	private String getTimeFullText(long time) {
		return DateUtil.getMillisToTime(time, mContext.getString(R.string.weather_time_fulltext_format));
	}
	
	/**
	 * Fills each alert, change, dust and forecast part with the text looked up by its message code
	 * and stamps the detail's time. The same Weather object is modified and returned, so the spare
	 * and main collections end up sharing it. The method returns null when the weather is null or
	 * messages are not loaded.
	 */
	private Weather composeWithMsg(Weather weather) {
		Weather mostFreshWeather = null;
		
		if(weather != null && !mMessageController.isNullMessageCollection()) {
			
			if(weather.getmWeatherAlertList() != null) {
				// A new list is built, but it holds the same alert objects, now carrying their
				// messages.
				ArrayList<WeatherAlert> weatherAlertList = new ArrayList<WeatherAlert>();
				for(WeatherAlert alert : weather.getmWeatherAlertList()) {
					alert.setmMessage(mMessageController.getMsg(alert.getmMessageCode()));
					weatherAlertList.add(alert);
				}
				weather.setmWeatherAlertList(weatherAlertList);
			}
			
			if(weather.getmWeatherChanged() != null) {
				weather.getmWeatherChanged().setmMessage(mMessageController.getMsg(weather.getmWeatherChanged().getmMessageCode()));
			}
			
			if(weather.getmWeatherDust() != null) {
				weather.getmWeatherDust().setmMessage(mMessageController.getMsg(weather.getmWeatherDust().getmMessageCode()));
			}
			
			if(weather.getmWeatherForecast() != null) {
				weather.getmWeatherForecast().setmMessage(mMessageController.getMsg(weather.getmWeatherForecast().getmMessageCode()));
			}
			
			if(weather.getmWeatherDetail() != null) {
				// Stamped with the current time at composition, not with any time carried by the
				// weather data.
				weather.getmWeatherDetail().setmTime(getTimeFullText(System.currentTimeMillis()));
			}
			
			mostFreshWeather = weather;
		}
		return mostFreshWeather;
	}
	
	/**
	 * Any earlier pending timeout is cancelled before a new one is posted, so only one context
	 * timeout is ever pending. The runnable is created once and reused.
	 */
	private void initContextTimeout() {
		try {
			terminateContextTimeout();
			
			if(mContextTimeoutRunnable == null)
			{
				mContextTimeoutRunnable = 
						new Runnable()
						{
							@Override
							public void run()
							{	
									if(mContextDataResultListener != null) {
										// A null collection tells the caller the round timed out;
										// counting continues, and a later completion updates the
										// collections silently.
										mContextDataResultListener.onResult(null);
										mContextDataResultListener = null;
									}
									Logger.i("@@@@@ [initContextTimeout] TIMEOUT / GET CONTEXT TASK END !!!!!");
							}
						};			
			}
			if(mContextTimeoutHandler == null)
				mContextTimeoutHandler = new Handler();
			mContextTimeoutHandler.postDelayed(mContextTimeoutRunnable, Define.UI_REFRESH_TIMEOUT);

		} catch (Exception e) {
			Logger.i("@@@@@ [initContextTimeout] Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void terminateContextTimeout() {
		if (mContextTimeoutHandler != null && mContextTimeoutRunnable != null) {
			mContextTimeoutHandler.removeCallbacks(mContextTimeoutRunnable);
			// Clears everything posted to this handler; each kind has its own handler, so context
			// and contents timeouts never cancel each other.
			mContextTimeoutHandler.removeCallbacksAndMessages(null);
			mContextTimeoutHandler.removeMessages(0);
		}
	}
	
	private Runnable mContextTimeoutRunnable;
	private Runnable mContentsTimeoutRunnable;
	
	
	/**
	 * The timeout is armed before branching, and the non-requesting branch cancels it immediately
	 * and answers synchronously from the spare contents.
	 */
	public void requestContentsData(IContentsDataResultListener listener, boolean isRequestingContents) {
		initContentsTimeout();
		if(isRequestingContents) {
			// Set before the busy check, so a call made while a round is running replaces that
			// round's listener, and the replaced listener is never notified.
			mContentsDataResultListener = listener;
			requestContentsData();
		} else {
			terminateContentsTimeout();
			updateContentsDataCollection();
			// The listener is dereferenced without a null check on this path, so callers must pass
			// one.
			listener.onResult(mDataCollection.getmContentsDataCollection(), Define.ResultStatus.SUCCEED);
		}
	}
	
	/**
	 * Copies the reference, so both collections hold the same contents object afterwards.
	 */
	public void updateContentsDataCollection() {
		mDataCollection.setmContentsDataCollection(mDataCollectionSpare.getmContentsDataCollection());
	}
	
	public void requestContentsData() {
		
		// Only one contents round runs at a time; a second request while isCollectingNow is true
		// starts nothing and waits for the running round.
		if(!isCollectingNow) {
			isCollectingNow = true;
			contentsRequestCnt = 0;
			contentsRequestTotalCnt = 4;
			getContentsData();
		}
	}
	
	/**
	 * Cleared only in returnContentsResult; the timeout does not clear it, so a round whose
	 * callbacks never all arrive blocks new rounds.
	 */
	private boolean isCollectingNow = false;
	private int contentsRequestCnt = 0;
	private int contentsRequestTotalCnt = 0;
	
	private IContentsDataComposerListener mContentsDataComposerListener = new IContentsDataComposerListener() {
		
		@Override
		public void onResult(Object rawData, int requestType) {
			
			Logger.i("@@@@@ [mContentsDataComposerListener] resultType : " + requestType);
			
			switch(requestType) {
			
			case Define.RequestType.NEWS:
				
				if(rawData != null)
					mDataComposer.setRawNew((ResNewsObj) rawData);
				
				break;
				
			case Define.RequestType.CONTENTS:
				
				if(rawData != null)
					mDataComposer.setRawContents((ResContentsObj) rawData);
				
				break;
				
			case Define.RequestType.NATE_NEWS_SISA:
				
				if(rawData != null)
					mDataComposer.setResNewNateNewsSisa((ResNewNateNews) rawData);
				
				break;
				
			case Define.RequestType.NATE_NEWS_ENT:
				
				if(rawData != null)
					mDataComposer.setResNewNateNewsEnt((ResNewNateNews) rawData);
				
				break;
				
			case Define.RequestType.NATE_NEWS_SPORTS:
				
				if(rawData != null)
					mDataComposer.setResNewNateNewsSports((ResNewNateNews) rawData);
				
				break;
				
			// Any other type is reported at once as the result type; the round stays in progress.
			// With the listener already nulled, the later 4097 at count four only updates
			// collections and the background callback.
			default:
				returnContentsResult(requestType);
				isCollectingNow = true;
				break;
			}
			
			contentsRequestCnt++;
			
			// Example: the sisa, ent, sports and contents callbacks bring the count to four, and
			// the composer's output is then staged in the spare and published.
			if(contentsRequestCnt == contentsRequestTotalCnt) {
				Logger.i("@@@@@ [mContentsDataComposerListener] >>>>>");
				mDataCollectionSpare.setmContentsDataCollection(mDataComposer.composeContents());
				returnContentsResult(Define.ResultStatus.SUCCEED);
			}
		}
	};
	/**
	 * Exactly four requests, which matches the round total of four; the NEWS case in the listener
	 * is not requested here.
	 */
	private void getContentsData() {
		mNewsCollector.getNewNateNewsSisa(mContentsDataComposerListener);
		mNewsCollector.getNewNateNewsEnt(mContentsDataComposerListener);
		mNewsCollector.getNewNateNewsSports(mContentsDataComposerListener);
		mContentsCollector.getContents(mContentsDataComposerListener);
	}
	
	/**
	 * Publishes spare contents to the main collection and reports to the framework's background
	 * callback before notifying the pending listener. Any result type other than SUCCEED is
	 * reported to the background callback as false.
	 */
	private void returnContentsResult(int resultType) {
		isCollectingNow = false;
		updateContentsDataCollection();
		
		if(resultType == Define.ResultStatus.SUCCEED) {
			SPDataFramework.getInstance(mContext).backgroundResultCallback(true);
		} else {
			SPDataFramework.getInstance(mContext).backgroundResultCallback(false);
		}
		
		// A null listener, cleared by an earlier result or the timeout, or never set for
		// background refreshes, skips notification but not the collection update.
		if(mContentsDataResultListener != null) {
			terminateContentsTimeout();
			mContentsDataResultListener.onResult(mDataCollection.getmContentsDataCollection(), resultType);
			mContentsDataResultListener = null;
		}
	}
	
	private void initContentsTimeout() {
		try {
			terminateContentsTimeout();
			
			if(mContentsTimeoutRunnable == null)
			{
				mContentsTimeoutRunnable = 
						new Runnable()
						{
							@Override
							public void run()
							{	
									if(mContentsDataResultListener != null) {
										// A timeout reports ERROR with a null collection, and the
										// round keeps running, so its eventual result only updates
										// the collections.
										mContentsDataResultListener.onResult(null, Define.ResultStatus.ERROR);
										mContentsDataResultListener = null;
									}
									Logger.i("@@@@@ [initContentsTimeout] TIMEOUT / GET CONTENTS TASK END !!!!!");
							}
						};			
			}
			if(mContentsTimeoutHandler == null)
				mContentsTimeoutHandler = new Handler();
			mContentsTimeoutHandler.postDelayed(mContentsTimeoutRunnable, Define.UI_REFRESH_TIMEOUT);

		} catch (Exception e) {
			Logger.i("@@@@@ [initContentsTimeout] Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void terminateContentsTimeout() {
		if (mContentsTimeoutHandler != null && mContentsTimeoutRunnable != null) {
			mContentsTimeoutHandler.removeCallbacks(mContentsTimeoutRunnable);
			mContentsTimeoutHandler.removeCallbacksAndMessages(null);
			mContentsTimeoutHandler.removeMessages(0);
		}
	}
	
	/**
	 * Wraps the remote agree request; success forwards the response as is, and a Volley error is
	 * converted into a ResAgree so the caller gets one callback type for both outcomes.
	 */
	public void reqAgree(int requestCount, final String agree_entityId, String agree_path, final IAgreeResultListener listener) {
		
		RemoteDataHelper.getInstance(mContext).requestAgree(agree_entityId, agree_path, requestCount,
				new Response.Listener<ResAgree>() {
					@Override
					public void onResponse(ResAgree resObj) {
						listener.onResult(resObj);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Logger.v("VV", "volleyError.getMessage() = " + volleyError.getMessage());
						if(listener != null) {
							ResAgree resObj = new ResAgree();
							// The failure result is -9999; the success path calls the listener
							// without a null check, while this path checks it.
							resObj.result = -9999;
							listener.onResult(resObj);
						}
					}
				});
	}
	
	/**
	 * Same pattern as reqAgree but keyed by a single contents id; errors again produce a ResAgree
	 * whose result is -9999.
	 */
	public void reqAgree_4_0(int requestCount, final String contentsId, final IAgreeResultListener listener) {
		
		RemoteDataHelper.getInstance(mContext).requestAgree_4_0(contentsId, requestCount,
				new Response.Listener<ResAgree>() {
					@Override
					public void onResponse(ResAgree resObj) {
						listener.onResult(resObj);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Logger.v("VV", "volleyError.getMessage() = " + volleyError.getMessage());
						if(listener != null) {
							ResAgree resObj = new ResAgree();
							resObj.result = -9999;
							listener.onResult(resObj);
						}
					}
				});
	}
	
	/**
	 * The game methods below forward straight to SmartGameManager with no extra state kept here.
	 */
	public void getPlayerInfo(ISmartGameListener listener) {
		mSmartGameManager.getPlayerInfo(listener);
	}
	
	public void createPlayer(String playerName, ISmartGameListener listener) {
		mSmartGameManager.createPlayer(playerName, listener);
	}
	
	public void updatePlayer(String playerId, ISmartGameListener listener) {
		mSmartGameManager.updatePlayer(playerId, listener);
	}
	
	public void resetPlayer(String playerId, ISmartGameListener listener) {
		mSmartGameManager.resetPlayer(playerId, listener);
	}
	
	public void addCoin(String coinValue, String playerId, ISmartGameListener listener) {
		mSmartGameManager.addCoin(coinValue, playerId, listener);
	}
	
	public void subCoin(String coinValue, String playerId, ISmartGameListener listener) {
		mSmartGameManager.subCoin(coinValue, playerId, listener);
	}
	
	public void recordGame(String gameScore, String gameId, String playerId, ISmartGameListener listener) {
		mSmartGameManager.recordGame(gameScore, gameId, playerId, listener);
	}
	
	public void topRecords(String gameId, ISmartGameTopRecordListener listener) {
		mSmartGameManager.topRecords(gameId, listener);
	}
	
	/**
	 * Returns an empty string if formatting the current date fails, so the basic card always
	 * receives a non-null date.
	 */
	public String getBasicCardDate() {
		String result = "";
		try {
			result = DateUtil.getCurrentDate(mContext.getString(R.string.comm_msg_basiccard_time_format));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Cancels both pending timeouts but leaves the listeners and counters untouched, so rounds
	 * still running can still deliver.
	 */
	public void release() {
		terminateContextTimeout();
		terminateContentsTimeout();
	}
	
	@Override
	public void kill() {
		clear();
	}
	
	public static boolean isInstanceExist() {
		return (sInstance != null);
	}
	
	/**
	 * The next getInstance call builds and registers a fresh controller with new, empty
	 * collections.
	 */
	public static void clear() {
		sInstance = null;
	}
}
