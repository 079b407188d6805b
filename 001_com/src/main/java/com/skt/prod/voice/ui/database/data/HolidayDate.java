/*
 * Maps one database row per holiday through ORMLite: a holiday name plus, for each year from 2016
 * through 2050, a date string and a weekday string kept as separate columns named after the
 * fields. The plain getters and setters do no parsing or validation, so the strings keep whatever
 * format the table holds. Callers that know the year only at run time use getHolidayDate and
 * getHolidayWeekDay. These route the year to the matching pair of columns and fall back to the
 * 2016 pair for any year outside the range.
 */
package com.skt.prod.voice.ui.database.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class HolidayDate {

	/**
	 * Holiday name for the row; it is the only field not tied to a year, and nothing here enforces
	 * that it is unique or non-null.
	 */
	@DatabaseField
	private String	Holiday;
	/**
	 * 2016 date string; besides serving year 2016, it is also what getHolidayDate returns for any
	 * year it does not recognise, such as 2015 or 2051.
	 */
	@DatabaseField
	private String 	Date2016;
	/**
	 * 2016 weekday string, which getHolidayWeekDay likewise returns both for 2016 and for every
	 * year outside 2016 to 2050.
	 */
	@DatabaseField
	private String 	WeekDay2016;

	/**
	 * Each later year repeats the same pair: a date column followed by its weekday column, both
	 * null until a loaded row or a setter fills them.
	 */
	@DatabaseField
	private String 	Date2017;
	@DatabaseField
	private String 	WeekDay2017;

	/**
	 * 2018 date column, returned by getHolidayDate when year equals 2018.
	 */
	@DatabaseField
	private String 	Date2018;
	@DatabaseField
	private String 	WeekDay2018;

	/**
	 * 2019 date column, picked by the 2019 branch of getHolidayDate.
	 */
	@DatabaseField
	private String 	Date2019;
	@DatabaseField
	private String 	WeekDay2019;

	/**
	 * 2020 date column; getHolidayWeekDay(2020) reads the WeekDay2020 field beside it.
	 */
	@DatabaseField
	private String 	Date2020;
	@DatabaseField
	private String 	WeekDay2020;

	/**
	 * 2021 date column, the result of getHolidayDate(2021).
	 */
	@DatabaseField
	private String 	Date2021;
	@DatabaseField
	private String 	WeekDay2021;

	/**
	 * 2022 date column, read through getDate2022 by the year dispatch.
	 */
	@DatabaseField
	private String 	Date2022;
	@DatabaseField
	private String 	WeekDay2022;

	/**
	 * 2023 date column, returned unchanged for getHolidayDate(2023).
	 */
	@DatabaseField
	private String 	Date2023;
	@DatabaseField
	private String 	WeekDay2023;

	/**
	 * 2024 date column, matched only by the exact year 2024.
	 */
	@DatabaseField
	private String 	Date2024;
	@DatabaseField
	private String 	WeekDay2024;

	/**
	 * 2025 date column, returned by getHolidayDate(2025), null when unset.
	 */
	@DatabaseField
	private String 	Date2025;
	@DatabaseField
	private String 	WeekDay2025;

	/**
	 * 2026 date column, reached by the 2026 test of the dispatch chain.
	 */
	@DatabaseField
	private String 	Date2026;
	@DatabaseField
	private String 	WeekDay2026;

	/**
	 * 2027 date column, paired with WeekDay2027 for the same holiday.
	 */
	@DatabaseField
	private String 	Date2027;
	@DatabaseField
	private String 	WeekDay2027;

	/**
	 * 2028 date column, returned for getHolidayDate(2028).
	 */
	@DatabaseField
	private String 	Date2028;
	@DatabaseField
	private String 	WeekDay2028;

	/**
	 * 2029 date column, selected after the 2016 to 2028 tests fail.
	 */
	@DatabaseField
	private String 	Date2029;
	@DatabaseField
	private String 	WeekDay2029;

	/**
	 * 2030 date column, returned by getHolidayDate(2030).
	 */
	@DatabaseField
	private String 	Date2030;
	@DatabaseField
	private String 	WeekDay2030;

	/**
	 * 2031 date column, read through getDate2031.
	 */
	@DatabaseField
	private String 	Date2031;
	@DatabaseField
	private String 	WeekDay2031;

	/**
	 * 2032 date column, paired with WeekDay2032.
	 */
	@DatabaseField
	private String 	Date2032;
	@DatabaseField
	private String 	WeekDay2032;

	/**
	 * 2033 date column, selected by year 2033 only.
	 */
	@DatabaseField
	private String 	Date2033;
	@DatabaseField
	private String 	WeekDay2033;

	/**
	 * 2034 date column, returned by getHolidayDate(2034).
	 */
	@DatabaseField
	private String 	Date2034;
	@DatabaseField
	private String 	WeekDay2034;

	/**
	 * 2035 date column, read when the dispatch reaches 2035.
	 */
	@DatabaseField
	private String 	Date2035;
	@DatabaseField
	private String 	WeekDay2035;

	/**
	 * 2036 date column, paired with WeekDay2036.
	 */
	@DatabaseField
	private String 	Date2036;
	@DatabaseField
	private String 	WeekDay2036;

	/**
	 * 2037 date column, returned by getHolidayDate(2037).
	 */
	@DatabaseField
	private String 	Date2037;
	@DatabaseField
	private String 	WeekDay2037;

	/**
	 * 2038 date column, held as text rather than as a parsed date.
	 */
	@DatabaseField
	private String 	Date2038;
	@DatabaseField
	private String 	WeekDay2038;

	/**
	 * 2039 date column, read through getDate2039.
	 */
	@DatabaseField
	private String 	Date2039;
	@DatabaseField
	private String 	WeekDay2039;

	/**
	 * 2040 date column, returned by getHolidayDate(2040).
	 */
	@DatabaseField
	private String 	Date2040;
	@DatabaseField
	private String 	WeekDay2040;

	/**
	 * 2041 date column, paired with WeekDay2041.
	 */
	@DatabaseField
	private String 	Date2041;
	@DatabaseField
	private String 	WeekDay2041;

	/**
	 * 2042 date column, selected by year 2042 only.
	 */
	@DatabaseField
	private String 	Date2042;
	@DatabaseField
	private String 	WeekDay2042;

	/**
	 * 2043 date column, returned by getHolidayDate(2043).
	 */
	@DatabaseField
	private String 	Date2043;
	@DatabaseField
	private String 	WeekDay2043;

	/**
	 * 2044 date column, read through getDate2044.
	 */
	@DatabaseField
	private String 	Date2044;
	@DatabaseField
	private String 	WeekDay2044;

	/**
	 * 2045 date column, paired with WeekDay2045.
	 */
	@DatabaseField
	private String 	Date2045;
	@DatabaseField
	private String 	WeekDay2045;

	/**
	 * 2046 date column, returned by getHolidayDate(2046).
	 */
	@DatabaseField
	private String 	Date2046;
	@DatabaseField
	private String 	WeekDay2046;

	/**
	 * 2047 date column, selected by year 2047 only.
	 */
	@DatabaseField
	private String 	Date2047;
	@DatabaseField
	private String 	WeekDay2047;

	/**
	 * 2048 date column, read through getDate2048.
	 */
	@DatabaseField
	private String 	Date2048;
	@DatabaseField
	private String 	WeekDay2048;

	/**
	 * 2049 date column, returned by getHolidayDate(2049).
	 */
	@DatabaseField
	private String 	Date2049;
	@DatabaseField
	private String 	WeekDay2049;

	/**
	 * Last year covered: 2050 is the final explicit test in both dispatch methods, so any later
	 * year falls back to the 2016 columns.
	 */
	@DatabaseField
	private String 	Date2050;
	@DatabaseField
	private String 	WeekDay2050;

	public String getHoliday() {
		return Holiday;
	}

	/**
	 * Assigns the in-memory field only; nothing in this method writes to the table.
	 */
	public void setHoliday(String holiday) {
		Holiday = holiday;
	}

	/**
	 * Besides year 2016, getHolidayDate also lands here for every year it does not match.
	 */
	public String getDate2016() {
		return Date2016;
	}

	public void setDate2016(String date2016) {
		Date2016 = date2016;
	}

	/**
	 * Likewise the fallback read for getHolidayWeekDay when the year is outside 2016 to 2050.
	 */
	public String getWeekDay2016() {
		return WeekDay2016;
	}

	public void setWeekDay2016(String weekDay2016) {
		WeekDay2016 = weekDay2016;
	}

	public String getDate2017() {
		return Date2017;
	}

	public void setDate2017(String date2017) {
		Date2017 = date2017;
	}

	public String getWeekDay2017() {
		return WeekDay2017;
	}

	public void setWeekDay2017(String weekDay2017) {
		WeekDay2017 = weekDay2017;
	}

	public String getDate2018() {
		return Date2018;
	}

	public void setDate2018(String date2018) {
		Date2018 = date2018;
	}

	public String getWeekDay2018() {
		return WeekDay2018;
	}

	public void setWeekDay2018(String weekDay2018) {
		WeekDay2018 = weekDay2018;
	}

	public String getDate2019() {
		return Date2019;
	}

	public void setDate2019(String date2019) {
		Date2019 = date2019;
	}

	public String getWeekDay2019() {
		return WeekDay2019;
	}

	public void setWeekDay2019(String weekDay2019) {
		WeekDay2019 = weekDay2019;
	}

	public String getDate2020() {
		return Date2020;
	}

	public void setDate2020(String date2020) {
		Date2020 = date2020;
	}

	public String getWeekDay2020() {
		return WeekDay2020;
	}

	public void setWeekDay2020(String weekDay2020) {
		WeekDay2020 = weekDay2020;
	}

	public String getDate2021() {
		return Date2021;
	}

	public void setDate2021(String date2021) {
		Date2021 = date2021;
	}

	public String getWeekDay2021() {
		return WeekDay2021;
	}

	public void setWeekDay2021(String weekDay2021) {
		WeekDay2021 = weekDay2021;
	}

	public String getDate2022() {
		return Date2022;
	}

	public void setDate2022(String date2022) {
		Date2022 = date2022;
	}

	public String getWeekDay2022() {
		return WeekDay2022;
	}

	public void setWeekDay2022(String weekDay2022) {
		WeekDay2022 = weekDay2022;
	}

	public String getDate2023() {
		return Date2023;
	}

	public void setDate2023(String date2023) {
		Date2023 = date2023;
	}

	public String getWeekDay2023() {
		return WeekDay2023;
	}

	public void setWeekDay2023(String weekDay2023) {
		WeekDay2023 = weekDay2023;
	}

	public String getDate2024() {
		return Date2024;
	}

	public void setDate2024(String date2024) {
		Date2024 = date2024;
	}

	public String getWeekDay2024() {
		return WeekDay2024;
	}

	public void setWeekDay2024(String weekDay2024) {
		WeekDay2024 = weekDay2024;
	}

	public String getDate2025() {
		return Date2025;
	}

	public void setDate2025(String date2025) {
		Date2025 = date2025;
	}

	public String getWeekDay2025() {
		return WeekDay2025;
	}

	public void setWeekDay2025(String weekDay2025) {
		WeekDay2025 = weekDay2025;
	}

	public String getDate2026() {
		return Date2026;
	}

	public void setDate2026(String date2026) {
		Date2026 = date2026;
	}

	public String getWeekDay2026() {
		return WeekDay2026;
	}

	public void setWeekDay2026(String weekDay2026) {
		WeekDay2026 = weekDay2026;
	}

	public String getDate2027() {
		return Date2027;
	}

	public void setDate2027(String date2027) {
		Date2027 = date2027;
	}

	public String getWeekDay2027() {
		return WeekDay2027;
	}

	public void setWeekDay2027(String weekDay2027) {
		WeekDay2027 = weekDay2027;
	}

	public String getDate2028() {
		return Date2028;
	}

	public void setDate2028(String date2028) {
		Date2028 = date2028;
	}

	public String getWeekDay2028() {
		return WeekDay2028;
	}

	public void setWeekDay2028(String weekDay2028) {
		WeekDay2028 = weekDay2028;
	}

	public String getDate2029() {
		return Date2029;
	}

	public void setDate2029(String date2029) {
		Date2029 = date2029;
	}

	public String getWeekDay2029() {
		return WeekDay2029;
	}

	public void setWeekDay2029(String weekDay2029) {
		WeekDay2029 = weekDay2029;
	}

	public String getDate2030() {
		return Date2030;
	}

	public void setDate2030(String date2030) {
		Date2030 = date2030;
	}

	public String getWeekDay2030() {
		return WeekDay2030;
	}

	public void setWeekDay2030(String weekDay2030) {
		WeekDay2030 = weekDay2030;
	}

	public String getDate2031() {
		return Date2031;
	}

	public void setDate2031(String date2031) {
		Date2031 = date2031;
	}

	public String getWeekDay2031() {
		return WeekDay2031;
	}

	public void setWeekDay2031(String weekDay2031) {
		WeekDay2031 = weekDay2031;
	}

	public String getDate2032() {
		return Date2032;
	}

	public void setDate2032(String date2032) {
		Date2032 = date2032;
	}

	public String getWeekDay2032() {
		return WeekDay2032;
	}

	public void setWeekDay2032(String weekDay2032) {
		WeekDay2032 = weekDay2032;
	}

	public String getDate2033() {
		return Date2033;
	}

	public void setDate2033(String date2033) {
		Date2033 = date2033;
	}

	public String getWeekDay2033() {
		return WeekDay2033;
	}

	public void setWeekDay2033(String weekDay2033) {
		WeekDay2033 = weekDay2033;
	}

	public String getDate2034() {
		return Date2034;
	}

	public void setDate2034(String date2034) {
		Date2034 = date2034;
	}

	public String getWeekDay2034() {
		return WeekDay2034;
	}

	public void setWeekDay2034(String weekDay2034) {
		WeekDay2034 = weekDay2034;
	}

	public String getDate2035() {
		return Date2035;
	}

	public void setDate2035(String date2035) {
		Date2035 = date2035;
	}

	public String getWeekDay2035() {
		return WeekDay2035;
	}

	public void setWeekDay2035(String weekDay2035) {
		WeekDay2035 = weekDay2035;
	}

	public String getDate2036() {
		return Date2036;
	}

	public void setDate2036(String date2036) {
		Date2036 = date2036;
	}

	public String getWeekDay2036() {
		return WeekDay2036;
	}

	public void setWeekDay2036(String weekDay2036) {
		WeekDay2036 = weekDay2036;
	}

	public String getDate2037() {
		return Date2037;
	}

	public void setDate2037(String date2037) {
		Date2037 = date2037;
	}

	public String getWeekDay2037() {
		return WeekDay2037;
	}

	public void setWeekDay2037(String weekDay2037) {
		WeekDay2037 = weekDay2037;
	}

	public String getDate2038() {
		return Date2038;
	}

	public void setDate2038(String date2038) {
		Date2038 = date2038;
	}

	public String getWeekDay2038() {
		return WeekDay2038;
	}

	public void setWeekDay2038(String weekDay2038) {
		WeekDay2038 = weekDay2038;
	}

	public String getDate2039() {
		return Date2039;
	}

	public void setDate2039(String date2039) {
		Date2039 = date2039;
	}

	public String getWeekDay2039() {
		return WeekDay2039;
	}

	public void setWeekDay2039(String weekDay2039) {
		WeekDay2039 = weekDay2039;
	}

	public String getDate2040() {
		return Date2040;
	}

	public void setDate2040(String date2040) {
		Date2040 = date2040;
	}

	public String getWeekDay2040() {
		return WeekDay2040;
	}

	public void setWeekDay2040(String weekDay2040) {
		WeekDay2040 = weekDay2040;
	}

	public String getDate2041() {
		return Date2041;
	}

	public void setDate2041(String date2041) {
		Date2041 = date2041;
	}

	public String getWeekDay2041() {
		return WeekDay2041;
	}

	public void setWeekDay2041(String weekDay2041) {
		WeekDay2041 = weekDay2041;
	}

	public String getDate2042() {
		return Date2042;
	}

	public void setDate2042(String date2042) {
		Date2042 = date2042;
	}

	public String getWeekDay2042() {
		return WeekDay2042;
	}

	public void setWeekDay2042(String weekDay2042) {
		WeekDay2042 = weekDay2042;
	}

	public String getDate2043() {
		return Date2043;
	}

	public void setDate2043(String date2043) {
		Date2043 = date2043;
	}

	public String getWeekDay2043() {
		return WeekDay2043;
	}

	public void setWeekDay2043(String weekDay2043) {
		WeekDay2043 = weekDay2043;
	}

	public String getDate2044() {
		return Date2044;
	}

	public void setDate2044(String date2044) {
		Date2044 = date2044;
	}

	public String getWeekDay2044() {
		return WeekDay2044;
	}

	public void setWeekDay2044(String weekDay2044) {
		WeekDay2044 = weekDay2044;
	}

	public String getDate2045() {
		return Date2045;
	}

	public void setDate2045(String date2045) {
		Date2045 = date2045;
	}

	public String getWeekDay2045() {
		return WeekDay2045;
	}

	public void setWeekDay2045(String weekDay2045) {
		WeekDay2045 = weekDay2045;
	}

	public String getDate2046() {
		return Date2046;
	}

	public void setDate2046(String date2046) {
		Date2046 = date2046;
	}

	public String getWeekDay2046() {
		return WeekDay2046;
	}

	public void setWeekDay2046(String weekDay2046) {
		WeekDay2046 = weekDay2046;
	}

	public String getDate2047() {
		return Date2047;
	}

	public void setDate2047(String date2047) {
		Date2047 = date2047;
	}

	public String getWeekDay2047() {
		return WeekDay2047;
	}

	public void setWeekDay2047(String weekDay2047) {
		WeekDay2047 = weekDay2047;
	}

	public String getDate2048() {
		return Date2048;
	}

	public void setDate2048(String date2048) {
		Date2048 = date2048;
	}

	public String getWeekDay2048() {
		return WeekDay2048;
	}

	public void setWeekDay2048(String weekDay2048) {
		WeekDay2048 = weekDay2048;
	}

	public String getDate2049() {
		return Date2049;
	}

	public void setDate2049(String date2049) {
		Date2049 = date2049;
	}

	public String getWeekDay2049() {
		return WeekDay2049;
	}

	public void setWeekDay2049(String weekDay2049) {
		WeekDay2049 = weekDay2049;
	}

	public String getDate2050() {
		return Date2050;
	}

	public void setDate2050(String date2050) {
		Date2050 = date2050;
	}

	public String getWeekDay2050() {
		return WeekDay2050;
	}

	public void setWeekDay2050(String weekDay2050) {
		WeekDay2050 = weekDay2050;
	}

	/**
	 * Picks this row's date string for the given year by testing year against 2016, 2017 and so on
	 * up to 2050 in order, then calling the matching getter, so it costs up to 35 comparisons. Any
	 * other year, including 0, negative values or 2051, matches none of the tests and returns
	 * getDate2016(). For example, getHolidayDate(2051) and getHolidayDate(2016) give the same
	 * value, so a caller cannot tell the fallback from a real 2016 lookup. The result is null
	 * whenever the chosen column is null.
	 */
	public String getHolidayDate(int year) {
		return year == 2016 ? getDate2016() :
			   year == 2017 ? getDate2017() :
			   year == 2018 ? getDate2018() :
			   year == 2019 ? getDate2019() :
			   year == 2020 ? getDate2020() :
			   year == 2021 ? getDate2021() :
			   year == 2022 ? getDate2022() :
			   year == 2023 ? getDate2023() :
			   year == 2024 ? getDate2024() :
			   year == 2025 ? getDate2025() :
			   year == 2026 ? getDate2026() :
			   year == 2027 ? getDate2027() :
			   year == 2028 ? getDate2028() :
			   year == 2029 ? getDate2029() :
			   year == 2030 ? getDate2030() :
			   year == 2031 ? getDate2031() :
			   year == 2032 ? getDate2032() :
			   year == 2033 ? getDate2033() :
			   year == 2034 ? getDate2034() :
			   year == 2035 ? getDate2035() :
			   year == 2036 ? getDate2036() :
			   year == 2037 ? getDate2037() :
			   year == 2038 ? getDate2038() :
			   year == 2039 ? getDate2039() :
			   year == 2040 ? getDate2040() :
			   year == 2041 ? getDate2041() :
			   year == 2042 ? getDate2042() :
			   year == 2043 ? getDate2043() :
			   year == 2044 ? getDate2044() :
			   year == 2045 ? getDate2045() :
			   year == 2046 ? getDate2046() :
			   year == 2047 ? getDate2047() :
			   year == 2048 ? getDate2048() :
			   year == 2049 ? getDate2049() :
			   year == 2050 ? getDate2050() :
			getDate2016();
	}

	/**
	 * Same dispatch as getHolidayDate over the WeekDay columns, so for a given year both methods
	 * read the same year's pair; a year outside 2016 to 2050 returns getWeekDay2016(). Adding a
	 * year needs a new field pair, its getters and a branch in both chains, or that year falls
	 * back to 2016 without any error.
	 */
	public String getHolidayWeekDay(int year) {
		return year == 2016 ? getWeekDay2016() :
			   year == 2017 ? getWeekDay2017() :
			   year == 2018 ? getWeekDay2018() :
			   year == 2019 ? getWeekDay2019() :
			   year == 2020 ? getWeekDay2020() :
			   year == 2021 ? getWeekDay2021() :
			   year == 2022 ? getWeekDay2022() :
			   year == 2023 ? getWeekDay2023() :
			   year == 2024 ? getWeekDay2024() :
			   year == 2025 ? getWeekDay2025() :
			   year == 2026 ? getWeekDay2026() :
			   year == 2027 ? getWeekDay2027() :
			   year == 2028 ? getWeekDay2028() :
			   year == 2029 ? getWeekDay2029() :
			   year == 2030 ? getWeekDay2030() :
			   year == 2031 ? getWeekDay2031() :
			   year == 2032 ? getWeekDay2032() :
			   year == 2033 ? getWeekDay2033() :
			   year == 2034 ? getWeekDay2034() :
			   year == 2035 ? getWeekDay2035() :
			   year == 2036 ? getWeekDay2036() :
			   year == 2037 ? getWeekDay2037() :
			   year == 2038 ? getWeekDay2038() :
			   year == 2039 ? getWeekDay2039() :
			   year == 2040 ? getWeekDay2040() :
			   year == 2041 ? getWeekDay2041() :
			   year == 2042 ? getWeekDay2042() :
			   year == 2043 ? getWeekDay2043() :
			   year == 2044 ? getWeekDay2044() :
			   year == 2045 ? getWeekDay2045() :
			   year == 2046 ? getWeekDay2046() :
			   year == 2047 ? getWeekDay2047() :
			   year == 2048 ? getWeekDay2048() :
			   year == 2049 ? getWeekDay2049() :
			   year == 2050 ? getWeekDay2050() :
			getWeekDay2016();
	}

}
