/*
 * Fills two caller-supplied SparseArrays with holiday and other special-day titles for a chosen
 * country, keyed by dates written as yyyymmdd integers. getHolidays() maps the country constant to
 * a bundled raw JSON resource and opens it. parseHolidays() then reads that resource's "objects"
 * array and expands each entry's date range one day at a time. getHolidayThumbId() maps the same
 * constants to a drawable; unknown countries and HOLIDAYS_NONE give 0 there and leave the arrays
 * untouched in getHolidays().
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.JsonReader;
import android.util.SparseArray;

import com.cysanix.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class HolidayLoader {
	
	public static final int HOLIDAYS_NONE = 0;
	public static final int HOLIDAYS_KOREA = 1;
	public static final int HOLIDAYS_JAPEN = 2;
	public static final int HOLIDAYS_CHINA = 3;
	public static final int HOLIDAYS_USA = 4;

	/**
	 * Returns 0 for HOLIDAYS_NONE or any unknown value, so 0 means there is no image.
	 */
	public static int getHolidayThumbId(int country) {
		
		int resId = 0;
		
		switch (country) {
		case HOLIDAYS_KOREA: 
			resId = R.drawable.widget_calendar_holiday_kr;
			break;
		case HOLIDAYS_JAPEN: 
			resId = R.drawable.widget_calendar_holiday_jp;
			break;
		case HOLIDAYS_CHINA: 
			resId = R.drawable.widget_calendar_holiday_cn;
			break;
		case HOLIDAYS_USA: 
			resId = R.drawable.widget_calendar_holiday_us;
			break;
		}
		
		return resId;
	}
	
	public static void getHolidays(Context context, int country, SparseArray<String> holidayDays, SparseArray<String> specialDays) {
		
		int assetId = 0;
		
		// 국가별 휴일관련 json정보가 들어있는 raw 리소스
		switch (country) {
		case HOLIDAYS_KOREA: assetId = R.raw.south_korea; 	break;
		case HOLIDAYS_JAPEN: assetId = R.raw.japanese; 		break;
		case HOLIDAYS_CHINA: assetId = R.raw.china; 		break;
		case HOLIDAYS_USA: assetId = R.raw.usa; 			break;
		}
		
		// An unknown country leaves assetId at 0 and skips all loading; entries are added to the
		// arrays without clearing them first.
		if (assetId != 0) {
			InputStream inputStream = null;
			
			try {
				inputStream = context.getResources().openRawResource(assetId);
				parseHolidays(inputStream, holidayDays, specialDays);
			} catch (Resources.NotFoundException e) { // 리소스가 없을 경우
				e.printStackTrace();
			} finally { // 파일 관련 예외 처리
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private static void parseHolidays(InputStream inputStream, SparseArray<String> holidayDays, SparseArray<String> specialDays) {
		
		JsonReader reader = null;
		
		try {
			Calendar calendar = Calendar.getInstance();
			reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
			reader.beginObject();
			
			// meta는 필요없으므로 objects 배열만 꺼내서 loop로 파싱
			while (reader.hasNext()) {
				
				String name = reader.nextName();
				if (name.equals("meta")) {
					reader.skipValue(); // meta는 그냥 skip한다
				} else if (name.equals("objects")) { // objects는 배열이므로 beginArray()로 읽는다
					
					reader.beginArray();
					
					while (reader.hasNext()) {
						
						String title = null;
						String type = null;
						int startDate = 0;
						int endDate = 0;
						
						reader.beginObject();
						while (reader.hasNext()) {
							
							name = reader.nextName();
							if (name.equals("type")) 					type = reader.nextString();			// ex) "H"
							else if (name.equals("start_date")) 		startDate = reader.nextInt();		// ex) "20130713"
							else if (name.equals("end_date")) 			endDate = reader.nextInt();			// ex) "20130715"
							else if (name.equals("title")) 				title = reader.nextString();		// ex) "장마"
							else										reader.skipValue();					// 그외 data는 사용안함
						}
						
						reader.endObject();
						
						String startDateStr = String.valueOf(startDate);
						String endDateStr = String.valueOf(endDate);

						// An absent or malformed date stays short, e.g. a missing start_date gives
						// "0" of length 1, and the entry is skipped. A missing type also skips the
						// entry, while a missing title stores null.
						if (type != null && startDateStr.length() == 8 && endDateStr.length() == 8) {
							
							int startYear = Integer.valueOf(startDateStr.substring(0, 4));
							int startMonth = Integer.valueOf(startDateStr.substring(4, 6));
							int startDay = Integer.valueOf(startDateStr.substring(6, 8));
							
							int endMonth = Integer.valueOf(endDateStr.substring(4, 6));
							int endDay = Integer.valueOf(endDateStr.substring(6, 8));
							
							calendar.set(startYear, startMonth - 1, startDay);
							
							// Type "H" goes to holidayDays; every other type goes to specialDays.
							SparseArray<String> days = type.equals("H") ? holidayDays : specialDays;
							days.put(startDate, title);
							
							// With start 20130713 and end 20130715, this stores 20130713 and
							// 20130714. The loop stops once the date reaches the end date.
							while (true) {
								
								// Calendar handles month and year rollover, e.g. start 20131231
								// with end 20140102 stores 20131231 and 20140101. The end year is
								// never parsed, because the whole end integer is compared.
								calendar.add(Calendar.DATE, 1);
								
								int year = calendar.get(Calendar.YEAR);
								int month = calendar.get(Calendar.MONTH) + 1; 		// calendar내부에서는 1월 => 0, 2월 => 1, ..., 12월 => 11이므로 +1
						        int day = calendar.get(Calendar.DATE);
						        
						        // An end date on or before the start stores only the start date,
						        // since the first added day already meets this test.
						        if (year * 10000 + month * 100 + day >= endDate) {
						        	break;
						        }
						        
						        int date = year * 10000 + month * 100 + day;
						        days.put(date, title);
							}
						}
					}
					
					reader.endArray();
				}
			}
			
			reader.endObject();
		} catch (UnsupportedEncodingException e) { // 인코딩이 UTF-8로 고정되어 있어 발생하지 않아야 함
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
