/*
 * ORMLite-mapped row pairing a holiday name with an alias string, held and returned through plain
 * accessors with no checks.
 */
package com.skt.prod.voice.ui.database.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class HolidayName {

	@DatabaseField
	private String	Holiday;
	@DatabaseField
	private String	Alias;

	public String getHoliday() {
		return Holiday;
	}
	public void setHoliday(String holiday) {
		Holiday = holiday;
	}
	public String getAlias() {
		return Alias;
	}
	public void setAlias(String alias) {
		Alias = alias;
	}

}
