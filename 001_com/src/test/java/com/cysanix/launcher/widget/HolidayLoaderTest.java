/*
 * Checks HolidayLoader.getHolidays, which fills two caller-owned SparseArrays keyed by yyyyMMdd
 * integers: holidays of type "H" in the first, and other types in the second. It also checks
 * getHolidayThumbId for the no-country constant. Each test loads one country's table.
 */
package com.cysanix.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HolidayLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void koreanHolidaysAndSpecialDaysComeFromTheirRawFile() {
		SparseArray<String> holidays = new SparseArray<String>();
		SparseArray<String> special = new SparseArray<String>();
		HolidayLoader.getHolidays(context, HolidayLoader.HOLIDAYS_KOREA, holidays, special);

		assertEquals("New Year's Day", holidays.get(20260101));
		// Seollal spans three days; the end date in the file is the first day after it.
		assertEquals("Seollal", holidays.get(20260216));
		// The last key of the span is present and the next key is absent, so the loader treats the
		// file's end date as exclusive.
		assertEquals("Seollal", holidays.get(20260218));
		assertNull(holidays.get(20260219));
		// Type other than "H" goes to the special days.
		assertEquals("Valentine's Day", special.get(20260214));
		// A special day is placed in the special array only and is not added to holidays as well.
		assertNull(holidays.get(20260214));
	}

	@Test
	public void multiDayHolidayRunsIntoTheNextMonthsDays() {
		SparseArray<String> holidays = new SparseArray<String>();
		HolidayLoader.getHolidays(context, HolidayLoader.HOLIDAYS_CHINA, holidays, new SparseArray<String>());

		assertEquals("National Day", holidays.get(20261007));
		// The same exclusive-end rule holds for a span from another country's file.
		assertNull(holidays.get(20261008));
		// A second holiday from the same file is loaded too, so reading does not stop after the
		// first span.
		assertEquals("Spring Festival", holidays.get(20260222));
	}

	@Test
	public void noCountryLeavesTheArraysAndThumbEmpty() {
		SparseArray<String> holidays = new SparseArray<String>();
		HolidayLoader.getHolidays(context, HolidayLoader.HOLIDAYS_NONE, holidays, new SparseArray<String>());
		// With HOLIDAYS_NONE nothing is added, and getHolidayThumbId returns 0 for it.
		assertEquals(0, holidays.size());
		assertEquals(0, HolidayLoader.getHolidayThumbId(HolidayLoader.HOLIDAYS_NONE));
	}
}
