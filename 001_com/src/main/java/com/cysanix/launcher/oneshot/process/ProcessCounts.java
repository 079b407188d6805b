/*
 * Totals of running, system and user processes from one poll.
 */
package com.cysanix.launcher.oneshot.process;

public class ProcessCounts {
	
	public int countRunningProcess;
	public int countSystemProcess;
	public int countUserProcess;

}
