package com.cysanix.cardviewer.model.preview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A promotional preview card shown at the head or tail of a home, within its display period.
 */
public class PreviewCardInfo extends PreviewInfo {
	private static final long serialVersionUID = 1L;
	private String sDate;
	private String eDate;

	public String getSDate() {
		return sDate;
	}

	public void setSDate(String sDate) {
		this.sDate = sDate;
	}

	public String getEDate() {
		return eDate;
	}

	public void setEDate(String eDate) {
		this.eDate = eDate;
	}

	/** Whether today lies in the period (dates compared as yyyyMMdd, whatever their separators; a missing end is open). */
	public boolean isDisplayPeriod() {
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		String start = digits(sDate);
		String end = digits(eDate);
		return (start == null || today.compareTo(start) >= 0) && (end == null || today.compareTo(end) <= 0);
	}

	private static String digits(String date) {
		if (date == null) {
			return null;
		}
		String d = date.replaceAll("[^0-9]", "");
		return d.length() >= 8 ? d.substring(0, 8) : null;
	}

	@Override
	public void reset(android.content.Context context) {
		super.reset(context);
		sDate = null;
		eDate = null;
	}
}
