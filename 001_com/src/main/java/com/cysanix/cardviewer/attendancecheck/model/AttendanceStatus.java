package com.cysanix.cardviewer.attendancecheck.model;

/**
 * A member's check-in state in an event: the days checked, and whether the member completed, applied and won.
 */
public class AttendanceStatus {
	private java.util.ArrayList<String> statusList;
	private String isCompleted;
	private String isSubmit;
	private String isWinner;

	public java.util.ArrayList<String> getStatusList() {
		return statusList;
	}

	public void setStatusList(java.util.ArrayList<String> statusList) {
		this.statusList = statusList;
	}

	public String getIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(String isCompleted) {
		this.isCompleted = isCompleted;
	}

	public String getIsSubmit() {
		return isSubmit;
	}

	public void setIsSubmit(String isSubmit) {
		this.isSubmit = isSubmit;
	}

	public String getIsWinner() {
		return isWinner;
	}

	public void setIsWinner(String isWinner) {
		this.isWinner = isWinner;
	}

}
