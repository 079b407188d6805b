/*
 * Remembers when each notice number was checked and saves that map to a file in the app's files
 * directory. The constructor loads the file, falling back to an empty map, and at once drops
 * entries checked three or more calendar days ago. addItem and getItem work on memory only until
 * setCheckedNoticeListMap writes the map back.
 */
package com.cysanix.cardviewer.fragment.support;

import android.content.Context;

import com.cysanix.cardviewer.util.ObjectFileStore;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NoticeChecker {
	private Map<Integer, Long> mCheckedNoticListeMap;

	private Context mContext;
	private final String CHECKED_NOTICE_LIST_FILE_NAME = "checked_notice_list";
	private final int REMOVE_PERIOD = 2 + 1; //3일
	
	public NoticeChecker(Context context){
		this.mContext = context;
		this.mCheckedNoticListeMap = getCheckedNoticeListMap();
		removeOldData();
	}
	
	private Map<Integer, Long> getCheckedNoticeListMap() {
		Map<Integer, Long> map = (Map<Integer, Long>)ObjectFileStore.load(getCheckedNoticeListFileName());
		if(map == null) {
			map = new ConcurrentHashMap<Integer, Long>();
		}
		
		return map;
	}
	
	private String getCheckedNoticeListFileName() {
		StringBuffer sb = new StringBuffer();
		sb.append(mContext.getFilesDir());
		sb.append("/");
		sb.append(CHECKED_NOTICE_LIST_FILE_NAME);

		return sb.toString();
	}
	
	private void removeOldData(){
		Iterator iterator = mCheckedNoticListeMap.keySet().iterator();
		while(iterator.hasNext()){
			Integer key = (Integer)iterator.next();
			Long checkDate = mCheckedNoticListeMap.get(key);
			if(checkDate != null){
				Calendar rDate = Calendar.getInstance();
				rDate.setTimeInMillis(checkDate.longValue());
				Calendar cDate = Calendar.getInstance();
				cDate.setTimeInMillis(System.currentTimeMillis());
				// Counts calendar days, not 24-hour spans: the day-of-year gap plus the length of
				// each year crossed. For a check on day 364 of a 365-day year and a current date
				// of day 2, 2 - 364 = -362, plus 365 gives 3, so the entry is dropped.
				int diff = cDate.get(Calendar.DAY_OF_YEAR) - rDate.get(Calendar.DAY_OF_YEAR);
				while(rDate.get(Calendar.YEAR) < cDate.get(Calendar.YEAR)){
					diff += rDate.getActualMaximum(Calendar.DAY_OF_YEAR);
					rDate.add(Calendar.YEAR, 1);
				}
				// An entry is removed once diff reaches 3.
				if(diff > REMOVE_PERIOD - 1){
					mCheckedNoticListeMap.remove(key);
				}
			}
		}
	}
	
	public void addItem(Integer nNo, long time) {
		mCheckedNoticListeMap.put(nNo, time);
	}
	
	public Long getItem(Integer nNo) {
		return mCheckedNoticListeMap.get(nNo);
	}
	
	public void setCheckedNoticeListMap() {
		ObjectFileStore.save(mCheckedNoticListeMap, getCheckedNoticeListFileName());
	}
}
