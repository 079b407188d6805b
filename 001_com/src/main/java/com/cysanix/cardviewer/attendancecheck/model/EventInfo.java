/*
 * Holds one event's fields as plain getters and setters, with no checks or conversions. Dates,
 * colours and the closed flag stay as strings; the other fields are ints.
 */
package com.cysanix.cardviewer.attendancecheck.model;

/**
 * A daily check-in event of a card, as the event server lists it.
 */
public class EventInfo {
	/**
	 * An int field that was never set reads as 0, so an eventId of 0 cannot be told apart from a
	 * missing one.
	 */
	private int eventId;
	private String cardId;
	private String title;
	private String eventContent;
	private String eventGift;
	/**
	 * eventType, eventPeriod and maxAttendance are stored exactly as given, with no range check.
	 */
	private int eventType;
	private int eventPeriod;
	private int maxAttendance;
	/**
	 * The start and end dates are kept as text; nothing here parses or compares them.
	 */
	private String startDate;
	private String endDate;
	/**
	 * startYear and startMonth are separate fields that setStartDate does not update. Changing the
	 * start therefore means setting all three.
	 */
	private int startYear;
	private int startMonth;
	/**
	 * targetAge and targetGender are stored unchecked, so any int, including negatives, is
	 * accepted.
	 */
	private int targetAge;
	private int targetGender;
	/**
	 * The colour strings are stored as given, without checking their format.
	 */
	private String dateColor;
	private String giftColor;
	/**
	 * isClosed is a string, not a boolean, and is null until set, so compare with the literal
	 * first to avoid a NullPointerException.
	 */
	private String isClosed;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEventContent() {
		return eventContent;
	}

	public void setEventContent(String eventContent) {
		this.eventContent = eventContent;
	}

	public String getEventGift() {
		return eventGift;
	}

	public void setEventGift(String eventGift) {
		this.eventGift = eventGift;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public int getEventPeriod() {
		return eventPeriod;
	}

	public void setEventPeriod(int eventPeriod) {
		this.eventPeriod = eventPeriod;
	}

	public int getMaxAttendance() {
		return maxAttendance;
	}

	public void setMaxAttendance(int maxAttendance) {
		this.maxAttendance = maxAttendance;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getStartYear() {
		return startYear;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public int getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public int getTargetAge() {
		return targetAge;
	}

	public void setTargetAge(int targetAge) {
		this.targetAge = targetAge;
	}

	public int getTargetGender() {
		return targetGender;
	}

	public void setTargetGender(int targetGender) {
		this.targetGender = targetGender;
	}

	public String getDateColor() {
		return dateColor;
	}

	public void setDateColor(String dateColor) {
		this.dateColor = dateColor;
	}

	public String getGiftColor() {
		return giftColor;
	}

	public void setGiftColor(String giftColor) {
		this.giftColor = giftColor;
	}

	public String getIsClosed() {
		return isClosed;
	}

	public void setIsClosed(String isClosed) {
		this.isClosed = isClosed;
	}

}
