/*
 * ORMLite-mapped city row: an indexed id, CityKr and City, CountryKr and Country name strings with
 * aliases for the Kr ones, capital and summer-time flags stored as text, and a GMT string. Only id
 * has a setter, so the other fields come from loaded rows.
 */
package com.skt.prod.voice.ui.database.data;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WorldClock {

	@DatabaseField(index = true)
	private Integer id;
	@DatabaseField
	private String	CityKr;
	@DatabaseField
	private String	CityKrAlias;
	@DatabaseField
	private String	CountryKr;
	@DatabaseField
	private String	CountryKrAlias;
	@DatabaseField
	private String	IsCapital; //수도 여부
	@DatabaseField
	private String	SummerTime; //썸머타임 존재 여부
	@DatabaseField
	private String	City;
	@DatabaseField
	private String	Country;
	@DatabaseField
	private String	GMT;


	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCityKr() {
		return CityKr;
	}

	public String getCityKrAlias() {
		return CityKrAlias;
	}

	public String getCountryKr() {
		return CountryKr;
	}

	public String getCountryKrAlias() {
		return CountryKrAlias;
	}

	/**
	 * True only for "Y" or "y"; null, empty, "N" or "yes" all give false.
	 */
	public boolean getIsCapital() {

		if( TextUtils.isEmpty(IsCapital) )
			return false;

		return IsCapital.equals("Y") || IsCapital.equals("y");
	}

	public String getSumnmerTime() {
		return SummerTime;
	}

	/**
	 * Same rule applied to SummerTime; getSumnmerTime returns the raw text instead.
	 */
	public boolean getIsSumnmerTime() {
		if( TextUtils.isEmpty(SummerTime) )
			return false;

		return SummerTime.equals("Y") || SummerTime.equals("y");
	}

	public String getCity() {
		return City;
	}

	public String getCountry() {
		return Country;
	}

	public String getGMT() {
		return GMT;
	}

}
