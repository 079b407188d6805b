/*
 * Static rules that turn counts, weather types, times and debug mode into message codes, show/hide
 * decisions and update or cache timing. None of the methods keep state; each reads its arguments,
 * the clock or SPDataFramework's debug mode. Debug mode makes most checks pass so content always
 * shows during development. CurrentLocationManager also uses getDefaultLocale to localize
 * geocoding.
 */
package com.lanritro.smartpage.dataframework.manager;

import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.finals.Define;
import com.lanritro.smartpage.dataframework.util.DateUtil;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.Calendar;
import java.util.Locale;

public class PolicyMaker {
	/**
	 * 업데이트 주기
	 */
	private static final long AIRLOG_DAU_UPDATE_INTERVAL = 8 * 60 * 60 * 1000; //8 hour
	
	public static final int UPDATE_TRANS_TIME = 5000;

	private static final int EVENT_CHECK_HOUR_RANGE = 2;

	private static final int WEATHER_FORECAST_MORNING_START = 5;
	private static final int WEATHER_FORECAST_MORNING_END = 10;
	private static final int WEATHER_FORECAST_AFTERNOON_START = 19;
	private static final int WEATHER_FORECAST_AFTERNOON__END = 24;

	private static final int WEATHER_DUST_LEVEL_NORMAL = 0;

	/**
	 * 6 × 60 × 60 × 1000 = 21,600,000 ms, the maximum age for isValidCache to accept a cache.
	 */
	private static final long VALID_CACHE_TIME_LIMIT = 6 * 60 * 60 * 1000;

	/**
	 * 2시간 구간
	 */
	public static long[] getEventCheckTime() {
		long[] result = new long[2];
		Calendar calendar = Calendar.getInstance();
		result[0] = calendar.getTimeInMillis();
		// Calendar is lenient by default, so hour 23 + 2 = 25 rolls over to 01 of the next day.
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + EVENT_CHECK_HOUR_RANGE);
		result[1] = calendar.getTimeInMillis();
		return result;
	}

	/**
	 * 메시지 코드
	 */
	public static String getMissedCallMsgCode(int number) {
		// 1 gives "CONMIS0001", 2–3 give "CONMIS0002", 4–6 give "CONMIS0003", above 6 gives
		// "CONMIS0004"; zero or negative counts return an empty string.
		String senarioCode = "";
		if (number == 1) {
			senarioCode = "CONMIS0001";
		} else if (number > 1 && number <= 3) {
			senarioCode = "CONMIS0002";
		} else if (number >= 4 && number <= 6) {
			senarioCode = "CONMIS0003";
		} else if (number > 6) {
			senarioCode = "CONMIS0004";
		}
		return senarioCode;
	}

	/**
	 * 기념일 메시지 코드
	 */
	public static String getAnniversaryMsgCode(int days) {
		// Only exactly 3 days selects "CMNANN0001"; every other value, including negatives, gets
		// "CMNANN0002".
		String senarioCode = "CMNANN0002";
		if (days == 3) {
			senarioCode = "CMNANN0001";
		}
		return senarioCode;
	}

	/**
	 * 미세먼지 표시 여부
	 */
	public static boolean isEnableShowDust(int grade) {
		// Any grade above 0 is shown; in debug mode every grade is shown.
		return SPDataFramework.getDebugMode() || grade > WEATHER_DUST_LEVEL_NORMAL;
	}

	/**
	 * 날씨 유형 : Muddy, Rain, Snow, RainOrSnow, Lightning, ThunderStorm
	 */
	public static boolean isEnableShowForecast(String weatherType) {
		if(!Utils.isEmptyString(weatherType)){
			// The match is case-sensitive and exact; "rain" or an empty or null type returns
			// false.
			return weatherType.equals("Muddy") || weatherType.equals("Rain") || weatherType.equals("Snow") || weatherType.equals("RainOrSnow") || weatherType.equals("Lightning") || weatherType.equals("ThunderStorm");
		}else{
			return false;
		}
	}

	/**
	 * 날씨 예보 유형 :아침 업무용, 저녁 친교용, 업무 시간 외 (공통용)
	 */
	public static int getWeatherForecastType() {

		// Stays DISABLE_FORECAST if reading the hour throws.
		int currentType = Define.Weather.WeatherForecastCode.DISABLE_FORECAST;

		Logger.i("@@@@@ [getWeatherForecastType] DateUtil.getMillisToTimeInt HH : " + DateUtil.getMillisToTimeInt(System.currentTimeMillis(), "HH"));

		if (!SPDataFramework.getDebugMode()) {
			try {
				int hour = DateUtil.getMillisToTimeInt(System.currentTimeMillis(), "HH");
				// Both bounds are inclusive: hour 10 is morning, 11 disables the forecast, and 19
				// selects tomorrow's forecast.
				if (hour >= WEATHER_FORECAST_MORNING_START && hour <= WEATHER_FORECAST_MORNING_END) {
					// morning
					currentType = Define.Weather.WeatherForecastCode.TODAY_FORECAST;
				} else if (hour >= WEATHER_FORECAST_AFTERNOON_START && hour <= WEATHER_FORECAST_AFTERNOON__END) {
					// afternoon
					currentType = Define.Weather.WeatherForecastCode.TOMORROW_FORECAST;
				} else {
					// common
					currentType = Define.Weather.WeatherForecastCode.DISABLE_FORECAST;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Debug mode always selects the tomorrow forecast, whatever the hour.
			currentType = Define.Weather.WeatherForecastCode.TOMORROW_FORECAST;
		}
		return currentType;
	}

	/**
	 * 날씨 변화 코드
	 */
	public static String getWeatherChangedCode(String previous, String current) {
	    // 개발용
		if (SPDataFramework.getDebugMode()) {
			return "WEASCE0001";
		}else {
			String code = "";
			if (!Utils.isEmptyString(previous) && !Utils.isEmptyString(current)) {
				// Order matters: Clear to Rain matches here first, so the next branch effectively
				// covers Cloudy, Muddy or Lightning to Rain.
				if (previous.equals("Clear") && current.equals("Rain")) {
					code = "WEASCE0001";
				} else if ((previous.equals("Clear") || previous.equals("Cloudy") || previous.equals("Muddy") || previous.equals("Lightning")) && current.equals("Rain")) {
					code = "WEASCE0002";
				} else if ((previous.equals("Clear") || previous.equals("Cloudy") || previous.equals("Muddy") || previous.equals("Lightning")) && current.equals("Snow")) {
					code = "WEASCE0003";
				} else if ((previous.equals("Clear") || previous.equals("Cloudy") || previous.equals("Muddy") || previous.equals("Lightning")) && current.equals("RainOrSnow")) {
					code = "WEASCE0004";
				} else if ((previous.equals("Clear") || previous.equals("Cloudy") || previous.equals("Muddy") || previous.equals("Rain") || previous.equals("Snow") || previous.equals("RainOrSnow") )
						&& current.equals("Lightning")) {
					code = "WEASCE0005";
				} else if ((previous.equals("Clear") || previous.equals("Cloudy") || previous.equals("Muddy") || previous.equals("Rain") || previous.equals("Snow") || previous.equals("RainOrSnow") || previous.equals("Lightning")) && current.equals("ThunderStorm")) {
					// Pairs with no matching branch, such as Rain to Rain, leave the code empty.
					code = "WEASCE0006";
				}
			}
			return code;
		}
	}

	/**
	 * 이상기후 알림 처리
	 */
	public static boolean isEnableShowAlert(int type) {
		// Debug mode shows every alert; otherwise only the four listed command codes are shown.
		return SPDataFramework.getDebugMode() || type == Define.Weather.WeatherAlertCmdCode.ANNOUNCEMENT || type == Define.Weather.WeatherAlertCmdCode.CORRECTION || type == Define.Weather.WeatherAlertCmdCode.EXTENSION || type == Define.Weather.WeatherAlertCmdCode.REPLACE_ANNOUNCEMENT;
	}

	/**
	 * 메시지 업데이트 시작 여부
	 */
	public static boolean isTimeToUpdateMessage(long timeMillis) {
		// Compares the given value directly against 86,400,000 ms (24 hours), strictly greater.
		return timeMillis > 1000 * 60 * 60 * 24;
	}

	/**
	 * 컨텐츠 업데이트 시작 여부
	 */
	public static boolean isTimeToUpdateContents(long timeMillis) {
		// Threshold is 5,400,000 ms (90 minutes), strictly greater.
		return timeMillis > 1000 * 60 * 90;
	}

	/**
	 * 날씨 업데이트 시작 여부
	 */
	public static boolean isTimeToUpdateWeather(long timeMillis) {
		// Threshold is 1,800,000 ms (30 minutes), strictly greater.
		return timeMillis > 1000 * 60 * 30;
	}

	/*
	 * Just apply Korean or English
	 */
	public static Locale getDefaultLocale() {
		Locale defLocale = Locale.getDefault();
		String currentLocale = Utils.getCurrentLocale();
		// Any value other than exactly "KO" gives English; "KO" keeps the system default locale,
		// whatever it is.
		if (!currentLocale.equals("KO")) {
			defLocale = new Locale("en");
		}
		return defLocale;
	}
	
	/**
	 * Air Log DAU 업데이트 주기가 되었는지 확인
	 * @return 주기가 되었으면 true, 아니면 false
	 */
	public static boolean isTimeToUpdateAirLogDau(long airlogUpdatedTime){
		long diff = System.currentTimeMillis() - airlogUpdatedTime;
		// A timestamp in the future gives a negative difference and so returns false.
		return ( diff > AIRLOG_DAU_UPDATE_INTERVAL );
	}
	
	/**
	 * 캐시 사용 여부 
	 */
	public static boolean isValidCache(long cacheUpdateTime) {
		long diffTime = (System.currentTimeMillis() - cacheUpdateTime);
		
		Logger.i("@@@@@ [PolicyMaker] isValidCache / System.currentTimeMillis() : " + System.currentTimeMillis());
		Logger.i("@@@@@ [PolicyMaker] isValidCache / updatedTime : " + cacheUpdateTime);
		Logger.i("@@@@@ [PolicyMaker] isValidCache / diff : " + diffTime);
		Logger.i("@@@@@ [PolicyMaker] isValidCache / VALID_CACHE_TIME_LIMIT : " +  VALID_CACHE_TIME_LIMIT);

		// Inclusive: exactly 6 hours old is still valid, and a future update time gives a negative
		// difference, which also counts as valid.
		return diffTime <= VALID_CACHE_TIME_LIMIT;
	}
}
