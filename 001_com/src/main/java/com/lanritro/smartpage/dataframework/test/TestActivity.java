/*
 * Drives the SPDataFramework singleton from a screen of test buttons, logs each result, and hosts
 * a local HTML game in a WebView. onCreate gets the framework, asks for the permissions it reports
 * as disabled, and then calls initView. initView wires one shared click listener to the ViewHolder
 * buttons and starts two game requests, getPlayerInfo and prepGame. Both callbacks write into the
 * shared JSON objects playerInfoData and defaultGameData, so whichever arrives second can fill in
 * the other's values. The prepGame result builds the page URL and creates the WebView once; the
 * page then reads defaultGameData through AndroidBridge and posts scores back, which are forwarded
 * to recordGame.
 */
package com.lanritro.smartpage.dataframework.test;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanritro.smartpage.dataframework.R;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.data.MessageController;
import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;
import com.lanritro.smartpage.dataframework.data.collection.ContextDataCollection;
import com.lanritro.smartpage.dataframework.data.listener.IAgreeResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameListener;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameTopRecordListener;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.manager.CurrentLocationManager;
import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.dataframework.manager.PolicyMaker;
import com.lanritro.smartpage.dataframework.model.Anniversary;
import com.lanritro.smartpage.dataframework.model.BasicCard;
import com.lanritro.smartpage.dataframework.model.MissedCall;
import com.lanritro.smartpage.dataframework.model.NextEvent;
import com.lanritro.smartpage.dataframework.model.Weather;
import com.lanritro.smartpage.dataframework.model.WeatherAlert;
import com.lanritro.smartpage.dataframework.model.WeatherChanged;
import com.lanritro.smartpage.dataframework.model.WeatherDetail;
import com.lanritro.smartpage.dataframework.model.WeatherDetailDaily;
import com.lanritro.smartpage.dataframework.model.WeatherDetailHourly;
import com.lanritro.smartpage.dataframework.model.WeatherDust;
import com.lanritro.smartpage.dataframework.model.WeatherForecast;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsBox;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplate;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox1;
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox2;
import com.lanritro.smartpage.dataframework.model.box.news.NewsBox3;
import com.lanritro.smartpage.dataframework.network.response.ResAgree;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGame;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameData;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecord;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecordData;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FragmentActivity, so ActivityCompat permission requests made from this screen report
 * back through onRequestPermissionsResult below.
 */
public class TestActivity extends FragmentActivity {

	/**
	 * Only the starting value pushed into the framework by initView; the debug button later reads
	 * and flips the framework's static flag, and this field is not updated.
	 */
	private boolean isDebugMode = true;
	/**
	 * Set to this activity in onCreate, before initView registers any listener, so the anonymous
	 * callbacks below can use it for strings and toasts.
	 */
	private Context mContext;
	/**
	 * Obtained once in onCreate from SPDataFramework.getInstance; every button, callback and
	 * bridge method routes through this same instance.
	 */
	private SPDataFramework mSPDataFramework;
	/**
	 * Created in initView only after setContentView has inflated the layout, because ViewHolder's
	 * field initializers call findViewById when it is constructed.
	 */
	private ViewHolder mViewHolder;
	/**
	 * Shared by the context-data and all-data buttons: it walks every part of the returned
	 * collection and logs it, and skips everything when the collection is null; inside the weather
	 * block each sub-object is checked for null on its own.
	 */
	private IContextDataResultListener mContextDataResultListener = new IContextDataResultListener() {
		@Override
		public void onResult(ContextDataCollection itemCollection) {
			if (itemCollection != null) {
				BasicCard basicCard = null;
				Weather weather = null;
				List<Anniversary> anniversaryList = null;
				List<MissedCall> missedCallList = null;
				List<NextEvent> nextEventList = null;

				Logger.i("@@@@@@@@@@ [BASIC CARD] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				basicCard = itemCollection.getBasicCard();
				Logger.i("@@@@@ getmFullDate : " + basicCard.getmFullDate());
				Logger.i("@@@@@ getmLocation : " + basicCard.getmLocation());
				Logger.i("@@@@@ getmMessage : " + basicCard.getmMessage());
				Logger.i("@@@@@ getmTemperature : " + basicCard.getmTemperature());
				Logger.i("@@@@@ getmWeatherIconCode : " + basicCard.getmWeatherIconCode());

				Logger.i("@@@@@@@@@@ [ANNIVERSARY] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				anniversaryList = itemCollection.getAnniversaryList();
				for (Anniversary anniversary : anniversaryList) {
					Logger.i("@@@@@ get_id : " + anniversary.get_id());
					Logger.i("@@@@@ getmIcon : " + anniversary.getmIcon());
					Logger.i("@@@@@ getmPhoneNum : " + anniversary.getmPhoneNum());
					Logger.i("@@@@@ getmSubTitle : " + anniversary.getmSubTitle());
					Logger.i("@@@@@ getmTitle : " + anniversary.getmTitle());
				}

				Logger.i("@@@@@@@@@@ [MISSED CALL] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				missedCallList = itemCollection.getMissedCallList();
				for (MissedCall missedCall : missedCallList) {
					Logger.i("@@@@@ getmTitle : " + missedCall.getmTitle());
					Logger.i("@@@@@ getmPhoneNum : " + missedCall.getmPhoneNum());
					Logger.i("@@@@@ getmTime : " + missedCall.getmTime());
				}

				Logger.i("@@@@@@@@@@ [NEXT EVENT] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				nextEventList = itemCollection.getNextEventList();
				for (NextEvent nextEvent : nextEventList) {
					Logger.i("@@@@@ get_id : " + nextEvent.get_id());
					Logger.i("@@@@@ millis : " + nextEvent.getStartDate() + " / getStartDate : " + DateUtil.getMillisToTime(nextEvent.getStartDate()));
					Logger.i("@@@@@ millis : " + nextEvent.getEndDate() + " / getEndDate : " + DateUtil.getMillisToTime(nextEvent.getEndDate()));
					Logger.i("@@@@@ getLocation : " + nextEvent.getLocation());
					Logger.i("@@@@@ getTitle : " + nextEvent.getTitle());
					Logger.i("@@@@@ getDescroption : " + nextEvent.getDescroption());
					Logger.i("@@@@@ getmIsAllday : " + nextEvent.getmIsAllday());

					// All-day events use the framework's fixed all-day title and time strings;
					// timed events show the time left until the start and a formatted start time.
					if (nextEvent.getmIsAllday()) {
						Logger.i("@@@@@ event main title : " + mSPDataFramework.getMsgEventAllday());
						Logger.i("@@@@@ event time : " + mSPDataFramework.getTimeEventAllday());
					} else {
						Logger.i("@@@@@ event main title : " + mSPDataFramework.getRemainEventTimeString(nextEvent.getStartDate()));
						// Chooses the hour-only pattern when the start is an exact multiple of
						// 3,600,000 ms since the epoch: 7,200,000 gives remainder 0 and uses
						// comm_msg_event_time_hh, while 7,260,000 leaves 60,000 and uses the
						// hour-and-minute pattern. The test is on UTC epoch time, so it matches a
						// local whole hour only in zones whose offset is a whole number of hours.
						if ((nextEvent.getStartDate() % (60 * 60 * 1000)) == 0) {
							Logger.i("@@@@@ event time : " + DateUtil.getMillisToTime(nextEvent.getStartDate(), mContext.getString(R.string.comm_msg_event_time_hh)));
						} else {
							Logger.i("@@@@@ event time : " + DateUtil.getMillisToTime(nextEvent.getStartDate(), mContext.getString(R.string.comm_msg_event_time_hh_mm)));
						}
					}
				}

				Logger.i("@@@@@@@@@@ [WEATHER] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				weather = itemCollection.getWeather();
				// Weather may be absent; each of its five parts (forecast, changed, alert list,
				// dust, detail) is then tested separately, so a partial weather object still logs
				// whatever parts it has.
				if (weather != null) {
					if (weather.getmWeatherForecast() != null) {
						WeatherForecast wForecast = weather.getmWeatherForecast();
						Logger.i("@@@@@ Forecast getmTemperature : " + wForecast.getmTemperature());
						Logger.i("@@@@@ Forecast getmRainfallProb : " + wForecast.getmRainfallProb());
						Logger.i("@@@@@ Forecast getmDust : " + wForecast.getmDust());
						Logger.i("@@@@@ Forecast getmCurrentIconCode : " + wForecast.getmCurrentIconCode());
						Logger.i("@@@@@ Forecast getmIconCode : " + wForecast.getmIconCode());
						Logger.i("@@@@@ Forecast getmMessage  : " + wForecast.getmMessage());
						Logger.i("@@@@@ Forecast getmSimpleLocation  : " + wForecast.getmSimpleLocation());
						Logger.i("@@@@@ Forecast getmLocation  : " + wForecast.getmLocation());
					}
					if (weather.getmWeatherChanged() != null) {
						WeatherChanged wChanged = weather.getmWeatherChanged();
						Logger.i("@@@@@ Changed getmTemperature : " + wChanged.getmTemperature());
						Logger.i("@@@@@ Changed getmRainfallProb : " + wChanged.getmRainfallProb());
						Logger.i("@@@@@ Changed getmDust : " + wChanged.getmDust());
						Logger.i("@@@@@ Changed getmCurrentIconCode : " + wChanged.getmCurrentIconCode());
						Logger.i("@@@@@ Changed getmChangedIconCode : " + wChanged.getmChangedIconCode());
						Logger.i("@@@@@ Changed getmIconCode : " + wChanged.getmIconCode());
						Logger.i("@@@@@ Changed getmMessage : " + wChanged.getmMessage());
						Logger.i("@@@@@ Changed getmLocation : " + wChanged.getmLocation());
						Logger.i("@@@@@ Changed getmSimpleLocation : " + wChanged.getmSimpleLocation());
					}
					if (weather.getmWeatherAlertList() != null) {
						List<WeatherAlert> list = weather.getmWeatherAlertList();
						for (WeatherAlert wAlert : list) {
							Logger.i("@@@@@ Alert getmTemperature : " + wAlert.getmTemperature());
							Logger.i("@@@@@ Alert getmRainfallProb : " + wAlert.getmRainfallProb());
							Logger.i("@@@@@ Alert getmDust : " + wAlert.getmDust());
							Logger.i("@@@@@ Alert getmCurrentIconCode  : " + wAlert.getmCurrentIconCode());
							Logger.i("@@@@@ Alert getmMessage  : " + wAlert.getmMessage());
							Logger.i("@@@@@ Alert getmLocation  : " + wAlert.getmLocation());
							Logger.i("@@@@@ Alert getmSimpleLocation  : " + wAlert.getmSimpleLocation());
						}
					}
					if (weather.getmWeatherDust() != null) {
						WeatherDust wDust = weather.getmWeatherDust();
						Logger.i("@@@@@ Dust getmTemperature : " + wDust.getmTemperature());
						Logger.i("@@@@@ Dust getmRainfallProb : " + wDust.getmRainfallProb());
						Logger.i("@@@@@ Dust getmDust : " + wDust.getmDust());
						Logger.i("@@@@@ Dust getmCurrentIconCode  : " + wDust.getmCurrentIconCode());
						Logger.i("@@@@@ Dust getmMessage  : " + wDust.getmMessage());
						Logger.i("@@@@@ Dust getmValue  : " + wDust.getmValue());
						Logger.i("@@@@@ Dust getmLocation  : " + wDust.getmLocation());
						Logger.i("@@@@@ Dust getmSimpleLocation  : " + wDust.getmSimpleLocation());
					}
					if (weather.getmWeatherDetail() != null) {
						WeatherDetail wDetail = weather.getmWeatherDetail();
						Logger.i("@@@@@ Detail getmLocation : " + wDetail.getmLocation());
						Logger.i("@@@@@ Detail getmTime : " + wDetail.getmTime());
						Logger.i("@@@@@ Detail getmCurrentIconCode : " + wDetail.getmCurrentIconCode());
						Logger.i("@@@@@ Detail getmTemperature : " + wDetail.getmTemperature());
						Logger.i("@@@@@ Detail getmTitle : " + wDetail.getmTitle());
						Logger.i("@@@@@ Detail getmRainfallProb : " + wDetail.getmRainfallProb());
						Logger.i("@@@@@ Detail getmRainfall : " + wDetail.getmRainfall());
						Logger.i("@@@@@ Detail getmDust : " + wDetail.getmDust());
						// The hourly and daily lists are iterated directly once the detail object
						// exists, so they are expected to be present whenever getmWeatherDetail is
						// not null.
						for (WeatherDetailHourly hourly : wDetail.getmHourlyList()) {
							Logger.i("@@@@@ Detail hourly.getmIconCode : " + hourly.getmIconCode());
							Logger.i("@@@@@ Detail hourly.getmTemperature : " + hourly.getmTemperature());
							Logger.i("@@@@@ Detail hourly.getmTime : " + hourly.getmTime());
						}
						for (WeatherDetailDaily daily : wDetail.getmDailyList()) {
							Logger.i("@@@@@ Detail daily.getmDay : " + daily.getmDay());
							Logger.i("@@@@@ Detail daily.getmIconCode : " + daily.getmIconCode());
							Logger.i("@@@@@ Detail daily.getmMaxTemp : " + daily.getmMaxTemp());
							Logger.i("@@@@@ Detail daily.getmMinTemp : " + daily.getmMinTemp());
							Logger.i("@@@@@ Detail daily.getmTitle : " + daily.getmTitle());
						}
					}
				}
			}
		}
	};
	/**
	 * Contents listener used by the contents, all-data and pull-to-refresh buttons; it logs only
	 * the status: SUCCEED adds nothing after the header line, the network-error and timeout codes
	 * get their own line, and any other code falls to the generic error line.
	 */
	private IContentsDataResultListener mContentsDataResultListener = new IContentsDataResultListener() {
		@Override
		public void onResult(ContentsDataCollection contentsCollection, int resultCode) {
			Logger.i("@@@@@@@@@@ [CONTENTS & NEWS] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			switch (resultCode) {
			case Define.ResultStatus.SUCCEED:
				break;
			case Define.ResultStatus.NETWORK_ERROR:
				Logger.i("@@@@@ Contents / NETWORK_ERROR");
				break;
			case Define.ResultStatus.TIMEOUT:
				Logger.i("@@@@@ Contents / TIMEOUT");
				break;
			default:
				Logger.i("@@@@@ Contents / ERROR");
				break;
			}
		}
	};
	/**
	 * JSON handed to the web page by AndroidBridge.getScoreInfo. initParam fills it from the
	 * prepGame result and sets the "myfirst" key, which the getPlayerInfo callback tests to decide
	 * whether to copy the name and coin in afterwards.
	 */
	private JSONObject defaultGameData = new JSONObject();
	/**
	 * Holds "myname" and "mycoin" from the getPlayerInfo response; initParam reads it when
	 * building defaultGameData and uses fallback values for keys not yet present.
	 */
	private JSONObject playerInfoData = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		mContext = this;

		// The activity is passed as the context; all later framework calls in this class go
		// through the instance returned here.
		mSPDataFramework = SPDataFramework.getInstance(this);

		// checkDisabledPermissionList is called twice, once for the log line and once for the
		// popup, so the popup uses a fresh result rather than the logged one.
		Logger.i("@@@@@ [checkDisabledPermissionList] checkDisabledPermissionList : " + mSPDataFramework.checkDisabledPermissionList().toString());
		PermissionUtil.reqPermissionPopup(this, mSPDataFramework.checkDisabledPermissionList());

		// Must follow setContentView, since initView builds the ViewHolder whose fields look up
		// views in the inflated layout.
		initView();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		ArrayList<String> requestPermissionList = new ArrayList<String>();
		ArrayList<String> finalDisabledPermissionList = new ArrayList<String>();
		if (permissions != null) {
			for (String permission : permissions) {
				if (!PermissionUtil.isEnalbedPermission(this, permission)) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						requestPermissionList.add(permission);
					} else {
						finalDisabledPermissionList.add(permission);
					}
				}
			}
		}
	}

	/**
	 * Inflates spdata_main into the options menu; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.spdata_main, menu);
		return true;
	}

	/**
	 * The settings item is consumed by returning true without any action; every other item goes to
	 * the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears the data held by InstantSingletonManager and then its static instance; the
	 * isInstanceExist check means nothing is done when no instance is held. super.onDestroy runs
	 * last.
	 */
	@Override
	protected void onDestroy() {
		if (InstantSingletonManager.isInstanceExist()) {
			InstantSingletonManager.getInstane().clearAll();
			InstantSingletonManager.clear();
		}
		super.onDestroy();
	}

	/**
	 * Sets the debug flag first, then starts the two asynchronous game requests, and only then
	 * builds the ViewHolder and attaches listeners.
	 */
	private void initView() {
		mSPDataFramework.setDebugMode(isDebugMode);
		// Stores the player's name and coin for initParam. If initParam already ran
		// (defaultGameData has "myfirst"), the values are copied straight into defaultGameData so
		// the page sees them even when this reply arrives after prepGame's. A missing data block
		// only logs the fallback name.
		mSPDataFramework.getPlayerInfo(new ISmartGameListener() {

			@Override
			public void onResult(ResSmartGame result) {
				if (result != null) {
					Logger.i("@@@@@ [getPlayerInfo] ResSmartGame / msg : " + result.msg);
					Logger.i("@@@@@ [getPlayerInfo] ResSmartGame / result : " + result.result);
					try {
						ResSmartGameData nickname = result.data;
						if (nickname != null) {
							Logger.i("@@@@@ [getPlayerInfo] ResSmartGame / nickname : " + nickname.nickname);
							playerInfoData.put("myname", nickname.nickname);
							playerInfoData.put("mycoin", nickname.gameCoin);
							if (defaultGameData.has("myfirst")) {
								// optString falls back to the given literal when the key is
								// missing; mycoin is read as a string, so a numeric coin value
								// ends up stored as text.
								defaultGameData.put("myname", playerInfoData.optString("myname", "나"));
								defaultGameData.put("mycoin", playerInfoData.optString("mycoin", "0"));
							}
						} else {
							Logger.i("@@@@@ [getPlayerInfo] ResSmartGame / nickname : " + "나");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger.i("@@@@@ [getPlayerInfo] ResSmartGame / result is null");
				}
			}
		});
		// The same game id string is passed to recordGame in AndroidBridge.setScoreInfo; the two
		// must match for scores to be recorded against the game that was prepared here.
		mSPDataFramework.prepGame("13962", new ISmartGameTopRecordListener() {

			@Override
			public void onResult(ResSmartGameTopRecord result) {
				Logger.i("@@@@@ [TestActivity] initView() / onResult @@@@@");
				// initWebView reads mViewHolder.webview, so it relies on this result arriving
				// after mViewHolder is assigned further down in initView.
				initWebView(result);
			}
		});

		// Constructing the holder runs findViewById for every button and the image view; webview
		// stays null until initWebView assigns it.
		mViewHolder = new ViewHolder();

		// One listener serves every button and picks the action by comparing the clicked view's
		// identity with each ViewHolder field, so a new button needs both a branch here and a
		// setOnClickListener call below.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label describes the state after the click: when debug is currently on it
				// reads "DISABLED", and when off it reads "ENABLED" and the test weather cache is
				// seeded first. The flag itself is flipped only at the end of this branch.
				if (v == mViewHolder.btn_endisable_debug) {
					if (SPDataFramework.getDebugMode()) {
						mViewHolder.btn_endisable_debug.setText("DEBUG MODE DISABLED");
					} else {
						mViewHolder.btn_endisable_debug.setText("DEBUG MODE ENABLED");

						// 테스트 날씨 캐쉬값 생성
						mSPDataFramework.setTestWeatherChanged("CHANGED1");
						mSPDataFramework.setTestWeatherDust("DUST1");
						mSPDataFramework.setTestWeatherForecast("FORECAST3");

						ArrayList<String> list = new ArrayList<String>();
						list.add("ALERT1");
						list.add("ALERT2");
						mSPDataFramework.setTestWeatherAlert(list);

						// Reads back the test weather entries just stored so they can be logged; a
						// null list logs nothing.
						List<String> cachedList = mSPDataFramework.getTestWeatherData();
						if (cachedList != null) {
							Logger.i("@@@@@ [TEST WEATHER DATA] cachedList.size() : " + cachedList.size());
							for (String tempStr : cachedList) {
								Logger.i("@@@@@ [TEST WEATHER DATA] tempStr : " + tempStr);
							}
						}
					}
					mSPDataFramework.setDebugMode(!SPDataFramework.getDebugMode());
				} else if (v == mViewHolder.btn_req_common_msg) {
					Utils.showToast(mContext, "Deprecated");
				} else if (v == mViewHolder.btn_get_rand_msg) {
					Utils.showToast(mContext, "Deprecated");
				} else if (v == mViewHolder.btn_initialize) {
					Utils.showToast(mContext, "Deprecated");
				} else if (v == mViewHolder.btn_start_alarm) {
					// The scheduling callback ignores whether registration succeeded; the
					// check-alarm button is how the state is checked afterwards.
					SPDataFramework.SchedulingCallback callback = new SPDataFramework.SchedulingCallback() {
						@Override
						public void onResult(boolean success) {
						}
					};
					mSPDataFramework.initBackgroundTask(callback);
				} else if (v == mViewHolder.btn_check_alarm) {
					Logger.i("@@@@@ check alarm / isRegistered() : " + mSPDataFramework.isAlarmRegistered());
				} else if (v == mViewHolder.btn_stop_alarm) {
					mSPDataFramework.stopBackgroundTask();
				} else if (v == mViewHolder.btn_destroy) {
					mSPDataFramework.destroy();
				} else if (v == mViewHolder.btn_get_context_data) {
					mSPDataFramework.requestContextData(mContextDataResultListener);
				} else if (v == mViewHolder.btn_get_contents_data) {
					mSPDataFramework.requestContentsData(mContentsDataResultListener);
				} else if (v == mViewHolder.btn_get_all_data) {
					// Requests both kinds of data at once, reusing the two shared listeners, so
					// their logs can interleave.
					mSPDataFramework.requestAllDataWithCache(mContextDataResultListener, mContentsDataResultListener);
				} else if (v == mViewHolder.btn_pull_to_refresh) {
					// The context listener is passed as null, so only the contents result is
					// reported for a refresh.
					mSPDataFramework.refreshAllData(null, mContentsDataResultListener);
				} else if (v == mViewHolder.btn_get_event_msg_remain) {
					// 3,661,000 ms is 1 hour + 1 minute + 1 second (3,600,000 + 60,000 + 1,000);
					// getTimeTextFormat turns it into text and String.format places it in the
					// remaining-time template.
					Logger.i("@@@@@ [EVENT MSG] getMsgEventRemain : " + String.format(mSPDataFramework.getMsgEventRemain(), mSPDataFramework.getTimeTextFormat(3661000L)));
				} else if (v == mViewHolder.btn_get_event_msg_now) {
					Logger.i("@@@@@ [EVENT MSG] getMsgEventNow : " + mSPDataFramework.getMsgEventNow());
				} else if (v == mViewHolder.btn_get_event_msg_later) {
					// Uses -61,000 ms, one minute and one second in the past, with the
					// passed-event template, even though the log label repeats getMsgEventRemain.
					Logger.i("@@@@@ [EVENT MSG] getMsgEventRemain : " + String.format(mSPDataFramework.getMsgEventPassed(), mSPDataFramework.getTimeTextFormat(-61000L)));
				} else if (v == mViewHolder.btn_get_installed_map) {
					Logger.i("@@@@@ [APP LIST] map list : " + mSPDataFramework.getInstalledMapList().toString());
				} else if (v == mViewHolder.btn_req_agree_create) {
					// For each of the three agreement calls, result code 1 logs success and
					// returns early; every other outcome, including a null item and the explicit
					// -6 or -5 branches, which do nothing, falls through to the failure line
					// showing the code, or null when there is no item.
					mSPDataFramework.reqAgreeCreate(new IAgreeResultListener() {
						@Override
						public void onResult(ResAgree item) {
							if (item != null) {
								if (item.result == 1) {
									// 성공
									Logger.i("@@@@@ [AGREE] 개인정보 동의가 완료되었습니다");
									return;
								} else if (item.result == -6) {
								} else {
								}
							}
							Logger.i("@@@@@ [AGREE] 개인정보 동의 등록에 실패했습니다 / result code : " + (item != null ? item.result : null));
						}
					});
				} else if (v == mViewHolder.btn_req_agree_withdraw) {
					mSPDataFramework.reqAgreeWithdraw(new IAgreeResultListener() {
						@Override
						public void onResult(ResAgree item) {
							if (item != null) {
								if (item.result == 1) {
									// 성공
									Logger.i("@@@@@ [AGREE] 개인정보 동의 철회가 완료되었습니다");
									return;
								} else if (item.result == -5) {
								} else {
								}
							}
							Logger.i("@@@@@ [AGREE] 개인정보 동의 철회에 실패했습니다 / result code : " + (item != null ? item.result : null));
						}
					});
				} else if (v == mViewHolder.btn_req_agree_info) {
					mSPDataFramework.reqAgreeInfo(new IAgreeResultListener() {
						@Override
						public void onResult(ResAgree item) {
							if (item != null) {
								if (item.result == 1) {
									// 성공
									Logger.i("@@@@@ [AGREE] 개인정보수집을 동의한 회원입니다");
									return;
								} else if (item.result == -5) {
								} else {
								}
							}
							Logger.i("@@@@@ [AGREE] 개인정보수집 동의 내역조회 실패 / result code : " + (item != null ? item.result : null));
							Logger.i("@@@@@ [AGREE] 개인정보수집 동의 내역조회 실패 / result msg : " + (item != null ? item.msg : null));
						}
					});
				} else if (v == mViewHolder.btn_get_location_provider_enabled) {
					Utils.showToast(mContext, "Deprecated");
				} else if (v == mViewHolder.btn_get_coordinates) {
					// A new CurrentLocationManager is created on every click; the callback logs
					// only latitude and longitude of the location it is handed.
					CurrentLocationManager currentLocation = new CurrentLocationManager(mContext);
					currentLocation.refreshLoacationNHandleAction(new CurrentLocationManager.CallbackHandler() {
						@Override
						public void onLocationChanged(Location location) {
							Logger.i("@@@@@ [LOCATION] getLatitude : " + location.getLatitude());
							Logger.i("@@@@@ [LOCATION] getLongitude : " + location.getLongitude());
						}
					});
				} else if (v == mViewHolder.btn_get_nation) {
					Utils.showToast(mContext, "Deprecated");
				} else if (v == mViewHolder.btn_get_basiccard_msg) {
					String basicCardMsg = MessageController.getInstance(mContext).getLocalBasicCardMsg();
					Logger.i("@@@@@ [LOCATION] getLocalBasicCardMsg : " + basicCardMsg);

					// The forecast type is fetched but its return value is not used or logged.
					PolicyMaker.getWeatherForecastType();
				} else if (v == mViewHolder.btn_init_log_agent) {
					InstantSingletonManager.getInstane().clearAll();
					Logger.i("InstantSingletonManager.getInstane().getCount() : " + InstantSingletonManager.getInstane().getCount());
				} else if (v == mViewHolder.btn_send_log_event) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("test_param1", "launcher log test1");
					params.put("test_param2", "launcher log test2");

					// updateAirLogDau takes no arguments; the params map built just above is not
					// passed to it.
					mSPDataFramework.updateAirLogDau();
				} else if (v == mViewHolder.btn_test_smartgame) {
					// getPlayerInfo and updatePlayer are sent one after the other without waiting,
					// so their replies may arrive in either order and both go through
					// printSmartGameResult.
					mSPDataFramework.getPlayerInfo(new ISmartGameListener() {
						@Override
						public void onResult(ResSmartGame result) {
							Logger.i("@@@@@ [btn_test_smartgame] getPlayerInfo @@@@@");
							printSmartGameResult(result);
						}
					});

					mSPDataFramework.updatePlayer("player2", new ISmartGameListener() {
						@Override
						public void onResult(ResSmartGame result) {
							Logger.i("@@@@@ [btn_test_smartgame] updatePlayer @@@@@");
							if (result != null && result.result == 1) {

							}
							printSmartGameResult(result);
						}
					});
				} else if (v == mViewHolder.btn_load_webview) {
					// Reloads the bundled page without the query string that initParam builds, so
					// ranking values reach the page only through getScoreInfo; nothing happens
					// before initWebView has created the WebView.
					if (mViewHolder.webview != null) {
						mViewHolder.webview.loadUrl("file:///android_asset/game1/trex.htm");
					}
				}
			}
		};

		mViewHolder.btn_endisable_debug.setOnClickListener(clickListener);
		mViewHolder.btn_req_common_msg.setOnClickListener(clickListener);
		mViewHolder.btn_get_rand_msg.setOnClickListener(clickListener);
		mViewHolder.btn_initialize.setOnClickListener(clickListener);
		mViewHolder.btn_start_alarm.setOnClickListener(clickListener);
		mViewHolder.btn_check_alarm.setOnClickListener(clickListener);
		mViewHolder.btn_stop_alarm.setOnClickListener(clickListener);
		mViewHolder.btn_destroy.setOnClickListener(clickListener);
		mViewHolder.btn_get_context_data.setOnClickListener(clickListener);
		mViewHolder.btn_get_contents_data.setOnClickListener(clickListener);
		mViewHolder.btn_get_all_data.setOnClickListener(clickListener);
		mViewHolder.btn_pull_to_refresh.setOnClickListener(clickListener);
		mViewHolder.btn_get_event_msg_remain.setOnClickListener(clickListener);
		mViewHolder.btn_get_event_msg_now.setOnClickListener(clickListener);
		mViewHolder.btn_get_event_msg_later.setOnClickListener(clickListener);
		mViewHolder.btn_get_installed_map.setOnClickListener(clickListener);
		mViewHolder.btn_req_agree_create.setOnClickListener(clickListener);
		mViewHolder.btn_req_agree_withdraw.setOnClickListener(clickListener);
		mViewHolder.btn_req_agree_info.setOnClickListener(clickListener);
		mViewHolder.btn_get_location_provider_enabled.setOnClickListener(clickListener);
		mViewHolder.btn_get_coordinates.setOnClickListener(clickListener);
		mViewHolder.btn_get_nation.setOnClickListener(clickListener);
		mViewHolder.btn_get_basiccard_msg.setOnClickListener(clickListener);
		mViewHolder.btn_init_log_agent.setOnClickListener(clickListener);
		mViewHolder.btn_send_log_event.setOnClickListener(clickListener);
		mViewHolder.btn_test_smartgame.setOnClickListener(clickListener);
		mViewHolder.btn_load_webview.setOnClickListener(clickListener);

		// Passing null asks the framework for an icon id without a weather object; the result is
		// set as the image view's background.
		mViewHolder.iv_test.setBackgroundResource(mSPDataFramework.getWeatherIconId(null));
	}

	/**
	 * Logs a fixed layout of eight text items and two image items. Any null item or null tag list
	 * throws a NullPointerException, which the catch turns into a stack trace, and the remaining
	 * lines are then skipped.
	 */
	private void printNews1(NewsBox1 newsBox) {
		try {
			Logger.i("@@@@@@@@@@ [CTSBXT0006] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			Logger.i("@@@@@ getType : " + newsBox.getType());
			Logger.i("@@@@@ getOrder : " + newsBox.getOrder());
			Logger.i("@@@@@ getTitle : " + newsBox.getTitle());
			Logger.i("@@@@@ Contents1 getmText : " + newsBox.getmItem1().getmText());
			Logger.i("@@@@@ Contents1 getmUrl : " + newsBox.getmItem1().getmUrl());
			Logger.i("@@@@@ Contents1 getmTagList : " + newsBox.getmItem1().getmTagList().size());
			Logger.i("@@@@@ Contents1 getmType : " + newsBox.getmItem1().getmType());
			Logger.i("@@@@@ Contents1 getmCategory : " + newsBox.getmItem1().getmCategory());
			Logger.i("@@@@@ Contents1 getmSubcategory : " + newsBox.getmItem1().getmSubcategory());
			Logger.i("@@@@@ Contents2 getmText : " + newsBox.getmItem2().getmText());
			Logger.i("@@@@@ Contents2 getmUrl : " + newsBox.getmItem2().getmUrl());
			Logger.i("@@@@@ Contents2 getmTagList : " + newsBox.getmItem2().getmTagList().size());
			Logger.i("@@@@@ Contents2 getmType : " + newsBox.getmItem2().getmType());
			Logger.i("@@@@@ Contents2 getmCategory : " + newsBox.getmItem2().getmCategory());
			Logger.i("@@@@@ Contents2 getmSubcategory : " + newsBox.getmItem2().getmSubcategory());
			Logger.i("@@@@@ Contents3 getmText : " + newsBox.getmItem3().getmText());
			Logger.i("@@@@@ Contents3 getmUrl : " + newsBox.getmItem3().getmUrl());
			Logger.i("@@@@@ Contents3 getmTagList : " + newsBox.getmItem3().getmTagList().size());
			Logger.i("@@@@@ Contents3 getmType : " + newsBox.getmItem3().getmType());
			Logger.i("@@@@@ Contents3 getmCategory : " + newsBox.getmItem3().getmCategory());
			Logger.i("@@@@@ Contents3 getmSubcategory : " + newsBox.getmItem3().getmSubcategory());
			Logger.i("@@@@@ Contents4 getmText : " + newsBox.getmItem4().getmText());
			Logger.i("@@@@@ Contents4 getmUrl : " + newsBox.getmItem4().getmUrl());
			Logger.i("@@@@@ Contents4 getmTagList : " + newsBox.getmItem4().getmTagList().size());
			Logger.i("@@@@@ Contents4 getmType : " + newsBox.getmItem4().getmType());
			Logger.i("@@@@@ Contents4 getmCategory : " + newsBox.getmItem4().getmCategory());
			Logger.i("@@@@@ Contents4 getmSubcategory : " + newsBox.getmItem4().getmSubcategory());
			Logger.i("@@@@@ Contents5 getmText : " + newsBox.getmItem5().getmText());
			Logger.i("@@@@@ Contents5 getmUrl : " + newsBox.getmItem5().getmUrl());
			Logger.i("@@@@@ Contents5 getmTagList : " + newsBox.getmItem5().getmTagList().size());
			Logger.i("@@@@@ Contents5 getmType : " + newsBox.getmItem5().getmType());
			Logger.i("@@@@@ Contents5 getmCategory : " + newsBox.getmItem5().getmCategory());
			Logger.i("@@@@@ Contents5 getmSubcategory : " + newsBox.getmItem5().getmSubcategory());
			Logger.i("@@@@@ Contents6 getmText : " + newsBox.getmItem6().getmText());
			Logger.i("@@@@@ Contents6 getmUrl : " + newsBox.getmItem6().getmUrl());
			Logger.i("@@@@@ Contents6 getmTagList : " + newsBox.getmItem6().getmTagList().size());
			Logger.i("@@@@@ Contents6 getmType : " + newsBox.getmItem6().getmType());
			Logger.i("@@@@@ Contents6 getmCategory : " + newsBox.getmItem6().getmCategory());
			Logger.i("@@@@@ Contents6 getmSubcategory : " + newsBox.getmItem6().getmSubcategory());
			Logger.i("@@@@@ Contents7 getmText : " + newsBox.getmItem7().getmText());
			Logger.i("@@@@@ Contents7 getmUrl : " + newsBox.getmItem7().getmUrl());
			Logger.i("@@@@@ Contents7 getmTagList : " + newsBox.getmItem7().getmTagList().size());
			Logger.i("@@@@@ Contents7 getmType : " + newsBox.getmItem7().getmType());
			Logger.i("@@@@@ Contents7 getmCategory : " + newsBox.getmItem7().getmCategory());
			Logger.i("@@@@@ Contents7 getmSubcategory : " + newsBox.getmItem7().getmSubcategory());
			Logger.i("@@@@@ Contents8 getmText : " + newsBox.getmItem8().getmText());
			Logger.i("@@@@@ Contents8 getmUrl : " + newsBox.getmItem8().getmUrl());
			Logger.i("@@@@@ Contents8 getmTagList : " + newsBox.getmItem8().getmTagList().size());
			Logger.i("@@@@@ Contents8 getmType : " + newsBox.getmItem8().getmType());
			Logger.i("@@@@@ Contents8 getmCategory : " + newsBox.getmItem8().getmCategory());
			Logger.i("@@@@@ ContenContents8ts1 getmSubcategory : " + newsBox.getmItem8().getmSubcategory());
			Logger.i("@@@@@ ContentsImg1 getmText : " + newsBox.getmImageItem1().getmText());
			Logger.i("@@@@@ ContentsImg1 getmUrl : " + newsBox.getmImageItem1().getmUrl());
			Logger.i("@@@@@ ContentsImg1 getmImageUrl : " + newsBox.getmImageItem1().getmImageUrl());
			Logger.i("@@@@@ ContentsImg1 getmTagList : " + newsBox.getmImageItem1().getmTagList().size());
			Logger.i("@@@@@ ContentsImg1 getmType : " + newsBox.getmImageItem1().getmType());
			Logger.i("@@@@@ ContentsImg1 getmCategory : " + newsBox.getmImageItem1().getmCategory());
			Logger.i("@@@@@ ContentsImg1 getmSubcategory : " + newsBox.getmImageItem1().getmSubcategory());
			Logger.i("@@@@@ ContentsImg2 getmText : " + newsBox.getmImageItem2().getmText());
			Logger.i("@@@@@ ContentsImg2 getmUrl : " + newsBox.getmImageItem2().getmUrl());
			Logger.i("@@@@@ ContentsImg2 getmImageUrl : " + newsBox.getmImageItem2().getmImageUrl());
			Logger.i("@@@@@ ContentsImg2 getmTagList : " + newsBox.getmImageItem2().getmTagList().size());
			Logger.i("@@@@@ ContentsImg2 getmType : " + newsBox.getmImageItem2().getmType());
			Logger.i("@@@@@ ContentsImg2 getmCategory : " + newsBox.getmImageItem2().getmCategory());
			Logger.i("@@@@@ ContentsImg2 getmSubcategory : " + newsBox.getmImageItem2().getmSubcategory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as printNews1 for a box of four image items; a null item stops logging at that
	 * point through the catch.
	 */
	private void printNews2(NewsBox2 newsBox) {
		try {
			Logger.i("@@@@@@@@@@ [CTSBXT0007] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			Logger.i("@@@@@ getType : " + newsBox.getType());
			Logger.i("@@@@@ getOrder : " + newsBox.getOrder());
			Logger.i("@@@@@ getTitle : " + newsBox.getTitle());
			Logger.i("@@@@@ ContentsImg1 getmText : " + newsBox.getmImageItem1().getmText());
			Logger.i("@@@@@ ContentsImg1 getmUrl : " + newsBox.getmImageItem1().getmUrl());
			Logger.i("@@@@@ ContentsImg1 getmImageUrl : " + newsBox.getmImageItem1().getmImageUrl());
			Logger.i("@@@@@ ContentsImg1 getmTagList : " + newsBox.getmImageItem1().getmTagList().size());
			Logger.i("@@@@@ ContentsImg1 getmType : " + newsBox.getmImageItem1().getmType());
			Logger.i("@@@@@ ContentsImg1 getmCategory : " + newsBox.getmImageItem1().getmCategory());
			Logger.i("@@@@@ ContentsImg1 getmSubcategory : " + newsBox.getmImageItem1().getmSubcategory());
			Logger.i("@@@@@ ContentsImg2 getmText : " + newsBox.getmImageItem2().getmText());
			Logger.i("@@@@@ ContentsImg2 getmUrl : " + newsBox.getmImageItem2().getmUrl());
			Logger.i("@@@@@ ContentsImg2 getmImageUrl : " + newsBox.getmImageItem2().getmImageUrl());
			Logger.i("@@@@@ ContentsImg2 getmTagList : " + newsBox.getmImageItem2().getmTagList().size());
			Logger.i("@@@@@ ContentsImg2 getmType : " + newsBox.getmImageItem2().getmType());
			Logger.i("@@@@@ ContentsImg2 getmCategory : " + newsBox.getmImageItem2().getmCategory());
			Logger.i("@@@@@ ContentsImg2 getmSubcategory : " + newsBox.getmImageItem2().getmSubcategory());
			Logger.i("@@@@@ ContentsImg3 getmText : " + newsBox.getmImageItem3().getmText());
			Logger.i("@@@@@ ContentsImg3 getmUrl : " + newsBox.getmImageItem3().getmUrl());
			Logger.i("@@@@@ ContentsImg3 getmImageUrl : " + newsBox.getmImageItem3().getmImageUrl());
			Logger.i("@@@@@ ContentsImg3 getmTagList : " + newsBox.getmImageItem3().getmTagList().size());
			Logger.i("@@@@@ ContentsImg3 getmType : " + newsBox.getmImageItem3().getmType());
			Logger.i("@@@@@ ContentsImg3 getmCategory : " + newsBox.getmImageItem3().getmCategory());
			Logger.i("@@@@@ ContentsImg3 getmSubcategory : " + newsBox.getmImageItem3().getmSubcategory());
			Logger.i("@@@@@ ContentsImg4 getmText : " + newsBox.getmImageItem4().getmText());
			Logger.i("@@@@@ ContentsImg4 getmUrl : " + newsBox.getmImageItem4().getmUrl());
			Logger.i("@@@@@ ContentsImg4 getmImageUrl : " + newsBox.getmImageItem4().getmImageUrl());
			Logger.i("@@@@@ ContentsImg4 getmTagList : " + newsBox.getmImageItem4().getmTagList().size());
			Logger.i("@@@@@ ContentsImg4 getmType : " + newsBox.getmImageItem4().getmType());
			Logger.i("@@@@@ ContentsImg4 getmCategory : " + newsBox.getmImageItem4().getmCategory());
			Logger.i("@@@@@ ContentsImg4 getmSubcategory : " + newsBox.getmImageItem4().getmSubcategory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for a box with a single image item.
	 */
	private void printNews3(NewsBox3 newsBox) {
		try {
			Logger.i("@@@@@@@@@@ [CTSBXT0008] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			Logger.i("@@@@@ getType : " + newsBox.getType());
			Logger.i("@@@@@ getOrder : " + newsBox.getOrder());
			Logger.i("@@@@@ getTitle : " + newsBox.getTitle());
			Logger.i("@@@@@ ContentsImg1 getmText : " + newsBox.getmImageItem1().getmText());
			Logger.i("@@@@@ ContentsImg1 getmUrl : " + newsBox.getmImageItem1().getmUrl());
			Logger.i("@@@@@ ContentsImg1 getmImageUrl : " + newsBox.getmImageItem1().getmImageUrl());
			Logger.i("@@@@@ ContentsImg1 getmTagList : " + newsBox.getmImageItem1().getmTagList().size());
			Logger.i("@@@@@ ContentsImg1 getmType : " + newsBox.getmImageItem1().getmType());
			Logger.i("@@@@@ ContentsImg1 getmCategory : " + newsBox.getmImageItem1().getmCategory());
			Logger.i("@@@@@ ContentsImg1 getmSubcategory : " + newsBox.getmImageItem1().getmSubcategory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs a contents box and its templates. Unlike the news printers it has no try/catch, so a
	 * null icon flag, template list or external link throws to the caller.
	 */
	private void printContents(ContentsBox contentsBox) {
		Logger.i("@@@@@@@@@@ [CONTENTS] @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
		Logger.i("@@@@@ Contents getType : " + contentsBox.getId());
		Logger.i("@@@@@ Contents getType : " + contentsBox.getType());
		Logger.i("@@@@@ Contents getTitle : " + contentsBox.getTitle());
		Logger.i("@@@@@ Contents getOrder : " + contentsBox.getOrder());
		Logger.i("@@@@@ Contents getIconUploaded : " + contentsBox.getIconUploaded().toLowerCase());
		// The icon flag is compared case-insensitively with "y": an uploaded icon's value is used
		// as a URL, otherwise the same value is passed to getContentsIconId as a key for a local
		// icon; in both cases the result is discarded.
		if (contentsBox.getIconUploaded().toLowerCase().equals("y")) {
			contentsBox.getIconImageUrl();
		} else {
			mSPDataFramework.getContentsIconId(contentsBox.getIconImageUrl());
		}

		for (ContentsTemplate contentTemplate : contentsBox.getContentsTemplate()) {
			Logger.i("@@@@@ > contentTemplate.getOrder : " + contentTemplate.getOrder());
			Logger.i("@@@@@ > contentTemplate.getContentsType : " + contentTemplate.getContentsType());
			// Every listed content type and the default case share one body, so all template types
			// are logged the same way.
			switch (contentTemplate.getContentsType()) {
			case "CTSBXT0001":
			case "CTSBXT0002":
			case "CTSBXT0003":
			case "CTSBXT0004":
			case "CTSBXT0005":
			default:
				for (ContentsTemplateItem item : contentTemplate.getContentsList()) {
					Logger.i("@@@@@ >> contentItem.getType : " + item.getType());
					Logger.i("@@@@@ >> contentItem.getTitle : " + item.getTitle());
					Logger.i("@@@@@ >> contentItem.getCategory : " + item.getCategory());
					Logger.i("@@@@@ >> contentItem.getIsApp : " + item.getIsApp());
					Logger.i("@@@@@ >> contentItem.getOneByOneThumbnailUrl : " + item.getOneByOneThumbnailUrl());
					Logger.i("@@@@@ >> contentItem.getThumbnailUrl : " + item.getThumbnailUrl());
					Logger.i("@@@@@ >> contentItem.getExternalLink : " + item.getExternalLink());
					Logger.i("@@@@@ >> contentItem.getExternalLink.getContentsURL() : " + item.getExternalLink().getContentsURL());
					Logger.i("@@@@@ >> contentItem.getTagList : " + item.getTagList());

					if (item != null) {
						// The type comparisons do nothing on their own; link and tag logging run
						// only when the item's type string is not empty.
						if (!Utils.isEmptyString(item.getType())) {
							if (item.getType().equals("TO WATCH")) {
							} else if (item.getType().equals("TO LISTEN")) {
							} else if (item.getType().equals("TO READ")) {
							} else {
							}

							if (item.getExternalLink() != null) {
								// When the item is an app ("y", case-insensitive) the One Store
								// product id is logged under the Google Play label; otherwise the
								// contents URL is logged.
								if (item.getIsApp().toLowerCase().equals("y")) {
									Logger.i("@@@@@ >>> getExternalLink.getGooglePlayURL : " + item.getExternalLink().getOneStorePID());
								} else {
									Logger.i("@@@@@ >>> getExternalLink.getContentsURL : " + item.getExternalLink().getContentsURL());
								}
							}

							if (item.getTagList() != null) {
								for (String tag : item.getTagList()) {
									Logger.i("@@@@@ >>> tag : " + tag);
								}
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Accepts an Object so one printer serves both response types: ResSmartGame logs one player
	 * record, ResSmartGameTopRecord logs the player's best score and every non-null top record. A
	 * value of any other type logs nothing, and null logs a single line.
	 */
	private void printSmartGameResult(Object result) {
		if (result != null) {
			if (result instanceof ResSmartGame) {
				ResSmartGame _result = (ResSmartGame) result;
				Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / msg : " + _result.msg);
				Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / result : " + _result.result);
				ResSmartGameData data = _result.data;
				if (data != null) {
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / deviceId : " + data.deviceId);
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / nickname : " + data.nickname);
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / gameCoin : " + data.gameCoin);
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / playerIdx : " + data.playerIdx);
				}
			} else if (result instanceof ResSmartGameTopRecord) {
				ResSmartGameTopRecord _result = (ResSmartGameTopRecord) result;
				Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / msg : " + _result.msg);
				Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / result : " + _result.result);
				ResSmartGameTopRecordData data = _result.data;
				if (data != null) {
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / playerHighest : " + data.playerHighest);
					ArrayList<ResSmartGameData> topData = data.topRecords;
					if (topData != null) {
						for (ResSmartGameData _data : topData) {
							if (_data != null) {
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / deviceId : " + _data.deviceId);
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / nickname : " + _data.nickname);
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / gameCoin : " + _data.gameCoin);
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / playerIdx : " + _data.playerIdx);
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / score : " + _data.score);
							}
						}
					}
				}
			}
		} else {
			Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / result is null");
		}
	}

	/**
	 * Builds the WebView once, on the first prepGame result; later calls only log. JavaScript, DOM
	 * storage, file access and the database are enabled, caching is turned off, and the page can
	 * reach AndroidBridge under the name "android".
	 */
	private void initWebView(ResSmartGameTopRecord result) {
		if (mViewHolder.webview == null) {
			Logger.i("@@@@@ [initContentsTimeout] initWebView()");
			mViewHolder.webview = (WebView) findViewById(R.id.webview);
			mViewHolder.webview.clearCache(true);
			mViewHolder.webview.setWebViewClient(new WebViewClient());
			mViewHolder.webview.getSettings().setDomStorageEnabled(true);
			mViewHolder.webview.getSettings().setAllowFileAccess(true);
			mViewHolder.webview.getSettings().setJavaScriptEnabled(true);
			mViewHolder.webview.addJavascriptInterface(new AndroidBridge(this), "android");
			mViewHolder.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mViewHolder.webview.getSettings().setAppCacheEnabled(false);
			mViewHolder.webview.getSettings().setDatabaseEnabled(true);
			String databasePath;
			// Below KitKat the database path is built by hand under the app's data directory; from
			// KitKat on, getDir("database") returns a private directory that Android names
			// app_database, creating it if needed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				databasePath = "/data/data/" + mViewHolder.webview.getContext().getPackageName() + "/databases/";
			} else {
				databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			}
			mViewHolder.webview.getSettings().setDatabasePath(databasePath);
			// The page is loaded from the APK assets with ranking parameters appended by
			// initParam.
			mViewHolder.webview.loadUrl(initParam("file:///android_asset/game1/trex.htm", result));
		} else {
			Logger.i("@@@@@ [initContentsTimeout] initWebView() already initialized");
		}
	}

	/**
	 * Only logs touches that reach the activity itself; the event is always passed on to the
	 * default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Logger.i("@@@@@ [initContentsTimeout] onTouchEvent() / ACTION_DOWN");
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Builds the game URL and, on a successful prepGame result (result 1 with data), fills
	 * defaultGameData. For top records [("A",120),("",80)] it yields
	 * "?first=y&t1=A&t1s=120&t2=Guest&t2s=80&t3=&t3s=&myname=". With a null or failed result every
	 * ranker stays empty, but the same keys are still appended. Names go through Uri.encode and
	 * scores do not; myname is always left empty in the URL.
	 */
	private String initParam(String url, ResSmartGameTopRecord result) {
		String ranker1 = "";
		String ranker1Score = "";
		String ranker2 = "";
		String ranker2Score = "";
		String ranker3 = "";
		String ranker3Score = "";
		if (result != null) {
			Logger.i("@@@@@ [btn_test_smartgame] initParam / msg : " + result.msg);
			Logger.i("@@@@@ [btn_test_smartgame] initParam / result : " + result.result);
			if (result.result == 1) {
				ResSmartGameTopRecordData data = result.data;
				if (data != null) {
					Logger.i("@@@@@ [btn_test_smartgame] initParam / playerHighest : " + data.playerHighest);
					try {
						// "myfirst" marks that this method has filled defaultGameData, which the
						// getPlayerInfo callback checks before copying the name and coin in.
						defaultGameData.put("myfirst", "y");
						// Uses the player info when getPlayerInfo replied first; otherwise it
						// writes fallback values, which that callback later replaces.
						if (!playerInfoData.has("myname")) {
							defaultGameData.put("myname", "나");
						} else {
							defaultGameData.put("myname", playerInfoData.getString("myname"));
						}
						if (!playerInfoData.has("mycoin")) {
							defaultGameData.put("mycoin", "0");
						} else {
							defaultGameData.put("mycoin", playerInfoData.getString("mycoin"));
						}
						defaultGameData.put("myscore", data.playerHighest);
						ArrayList<ResSmartGameData> topData = data.topRecords;
						if (topData != null) {
							Logger.i("@@@@@ [btn_test_smartgame] initParam / topRecords.size() : " + topData.size());
							// Up to three rankers are read by position; an empty nickname is shown
							// as "Guest", and each ranker also gets a t1t/t2t/t3t entry with the
							// current epoch milliseconds.
							if (topData.size() > 0) {
								ranker1 = topData.get(0).nickname;
								ranker1Score = String.valueOf(topData.get(0).score);
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker1Name : " + ranker1);
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker1Score : " + ranker1Score);
								if (Utils.isEmptyString(ranker1)) {
									ranker1 = "Guest";
								}
								defaultGameData.put("t1", ranker1);
								defaultGameData.put("t1s", ranker1Score);
								defaultGameData.put("t1t", System.currentTimeMillis());
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker1Name : " + ranker1 + " / ranker1Score : " + ranker1Score);
							}
							if (topData.size() > 1) {
								ranker2 = topData.get(1).nickname;
								ranker2Score = String.valueOf(topData.get(1).score);
								if (Utils.isEmptyString(ranker2)) {
									ranker2 = "Guest";
								}
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker2Name : " + ranker2);
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker2Score : " + ranker2Score);

								defaultGameData.put("t2", ranker2);
								defaultGameData.put("t2s", ranker2Score);
								defaultGameData.put("t2t", System.currentTimeMillis());
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker1Name : " + ranker2 + " / ranker1Score : " + ranker2Score);
							}
							if (topData.size() > 2) {
								ranker3 = topData.get(2).nickname;
								ranker3Score = String.valueOf(topData.get(2).score);
								if (Utils.isEmptyString(ranker3)) {
									ranker3 = "Guest";
								}
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker3Name : " + ranker3);
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker3Score : " + ranker3Score);
								defaultGameData.put("t3", ranker3);
								defaultGameData.put("t3s", ranker3Score);
								defaultGameData.put("t3t", System.currentTimeMillis());
								Logger.i("@@@@@ [btn_test_smartgame] initParam / ranker1Name : " + ranker3 + " / ranker1Score : " + ranker3Score);
							} else {
								ranker3Score = "";
								ranker3 = "";
							}
						} else {
							ranker3Score = "";
							ranker3 = "";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		url += ("?first=" + "y") + ("&t1=" + Uri.encode(ranker1)) + ("&t1s=" + ranker1Score) + ("&t2=" + Uri.encode(ranker2)) + ("&t2s=" + ranker2Score) + ("&t3=" + Uri.encode(ranker3)) + ("&t3s=" + ranker3Score)
				+ ("&myname=");
		Logger.i("@@@@@ [btn_test_smartgame] initParam / url : " + url);
		return url;
	}

	private class AndroidBridge {
		private Context mContext;

		public AndroidBridge(Context context) {
			mContext = context;
		}

		/**
		 * Forwards page messages to logcat under the tag "SSS".
		 */
		@JavascriptInterface
		public void log(String log) {
			Log.d("SSS", log);
		}

		@JavascriptInterface
		public void showToast(String message) {
			Logger.i("@@@@@ showToast()" + message);
			Toast t = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			t.show();
		}

		/** ms */
		@JavascriptInterface
		public long getCurrentTimeMillis() {
			Logger.i("@@@@@ getCurrentTimeMillis()");
			return System.currentTimeMillis();
		}

		@JavascriptInterface
		public boolean updateScore(final int score, final int coin, final long ms) {
			Logger.i("@@@@@ updateScore() / score : " + score);
			Logger.i("@@@@@ updateScore() / coin : " + coin);
			Logger.i("@@@@@ updateScore() / time : " + ms);
			return false;
		}

		@JavascriptInterface
		public String getMynameInfo() {
			Logger.i("@@@@@ getMynameInfo()");
			JSONObject jdata = new JSONObject();
			try {
				jdata.put("myname", "fromServer");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setStatus("game1_1");
			return jdata.toString();
		}

		@JavascriptInterface
		public String getScoreInfo() {
			Logger.i("@@@@@ getScoreInfo()");
			Logger.i("@@@@@ [btn_test_smartgame] getScoreInfo / defaultGameData : " + defaultGameData.toString());
			return defaultGameData.toString();
		}

		@JavascriptInterface
		public String setScoreInfo(final String jsonString) {
			Logger.i("@@@@@ setScoreInfo()" + jsonString);
			try{
				JSONObject jdata = new JSONObject(jsonString);
				final String myScore = jdata.getString("myscore");
				final String myCoin = jdata.getString("mycoin");
				final int myTime = jdata.getInt("mytime");
	
				mSPDataFramework.recordGame("13962", myScore, myCoin, new ISmartGameListener() {
					@Override
					public void onResult(ResSmartGame result) {
						Logger.i("@@@@@ [btn_test_smartgame] recordGame @@@@@");
						printSmartGameResult(result);
					}
				});
				Logger.i("@@@@@ setScoreInfo() myscore" + myScore + ":" + myCoin + ":" + myTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@JavascriptInterface
		public String setCoinInfo(final String jsonString) {
			try {
				JSONObject jdata = new JSONObject(jsonString);
				int myCoin = jdata.getInt("mycoin");
				int myTime = jdata.getInt("mytime");
				Logger.i("@@@@@ setCoinInfo() mycoin : " + myCoin + " , mytime : " + myTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Logger.i("@@@@@ setCoinInfo()" + jsonString);
			return jsonString;
		}

		@JavascriptInterface
		public String setStatus(final String status) {
			Log.i("TEST", "@@@@@ setStatus() : " + status);
			if (!Utils.isEmptyString(status)) {
				if (status.equals("game1_1")) {
				} else if (status.equals("game1_2_1")) {
				} else if (status.equals("game1_2_2")) {
				} else if (status.equals("game1_2_3")) {
				} else if (status.equals("game1_2_4")) {
				} else if (status.equals("game2_1")) {
				} else if (status.equals("game3_1")) {
				} else if (status.equals("game3_2")) {
				} else if (status.equals("game3_3")) {
				} else if (status.equals("game3_4")) {
				} else if (status.equals("game3_5")) {
				} else if (status.equals("game3_6")) {
				}
			}
			return status;
		}
	}

	/**
	 * Field initializers run when the holder is constructed and call the enclosing activity's
	 * findViewById, so it can only be created after setContentView. The webview field is not final
	 * because initWebView assigns it later.
	 */
	private class ViewHolder {
		private final Button btn_endisable_debug = (Button) findViewById(R.id.btn_endisable_debug);
		private final Button btn_req_common_msg = (Button) findViewById(R.id.btn_req_common_msg);
		private final Button btn_get_rand_msg = (Button) findViewById(R.id.btn_get_rand_msg);
		private final Button btn_initialize = (Button) findViewById(R.id.btn_initialize);
		private final Button btn_start_alarm = (Button) findViewById(R.id.btn_start_alarm);
		private final Button btn_check_alarm = (Button) findViewById(R.id.btn_check_alarm);
		private final Button btn_stop_alarm = (Button) findViewById(R.id.btn_stop_alarm);
		private final Button btn_destroy = (Button) findViewById(R.id.btn_destroy);
		private final Button btn_get_context_data = (Button) findViewById(R.id.btn_get_context_data);
		private final Button btn_get_contents_data = (Button) findViewById(R.id.btn_get_contents_data);
		private final Button btn_get_all_data = (Button) findViewById(R.id.btn_get_all_data);
		private final Button btn_pull_to_refresh = (Button) findViewById(R.id.btn_pull_to_refresh);
		private final Button btn_get_event_msg_remain = (Button) findViewById(R.id.btn_get_event_msg_remain);
		private final Button btn_get_event_msg_now = (Button) findViewById(R.id.btn_get_event_msg_now);
		private final Button btn_get_event_msg_later = (Button) findViewById(R.id.btn_get_event_msg_later);
		private final Button btn_get_installed_map = (Button) findViewById(R.id.btn_get_installed_map);
		private final Button btn_req_agree_create = (Button) findViewById(R.id.btn_req_agree_create);
		private final Button btn_req_agree_withdraw = (Button) findViewById(R.id.btn_req_agree_withdraw);
		private final Button btn_req_agree_info = (Button) findViewById(R.id.btn_req_agree_info);
		private final Button btn_get_location_provider_enabled = (Button) findViewById(R.id.btn_get_location_provider_enabled);
		private final Button btn_get_coordinates = (Button) findViewById(R.id.btn_get_coordinates);
		private final Button btn_get_nation = (Button) findViewById(R.id.btn_get_nation);
		private final Button btn_get_basiccard_msg = (Button) findViewById(R.id.btn_get_basiccard_msg);
		private final Button btn_init_log_agent = (Button) findViewById(R.id.btn_init_log_agent);
		private final Button btn_send_log_event = (Button) findViewById(R.id.btn_send_log_event);
		private final Button btn_test_smartgame = (Button) findViewById(R.id.btn_test_smartgame);
		private final Button btn_load_webview = (Button) findViewById(R.id.btn_load_webview);
		private final ImageView iv_test = (ImageView) findViewById(R.id.iv_test);
		/**
		 * Null until the first prepGame result reaches initWebView; the load-webview button and
		 * initWebView both test it for null.
		 */
		private WebView webview;
	}
}
