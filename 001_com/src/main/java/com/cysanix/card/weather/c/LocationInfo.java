package com.cysanix.card.weather.c;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A place of the weather card: search names (name, subName, region), the shown city and region
 * names, its coordinates and when its weather was last updated (0 never).
 */
public class LocationInfo implements Serializable {
	public String name;
	public String subName;
	public String region;
	public String cityName;
	public String regionName;
	public double latitude;
	public double longitude;
	public long updateTime;

	/** The update time as a calendar, or null when never updated. */
	public Calendar getUpdateCalendar() {
		if (updateTime == 0) return null;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(updateTime);
		return c;
	}
}
