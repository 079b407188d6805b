package com.cysanix.launcher.oneshot.monitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.cysanix.launcher.oneshot.helper.NumberUtil;
import com.cysanix.launcher.oneshot.process.ProcessInfo;
import com.cysanix.launcher.util.LauncherLog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class which has a role of parsing the result of a ps shell command. 
 */
public class PsOutputParser {
	
	/**
	 * index is the field position after splitting a ps line on whitespace, and it equals the
	 * ordinal.
	 */
	public enum PsColumn {
		USER("USER", 0),
		PID("PID", 1),
		PPID("PPID", 2),
		VSIZE("VSIZE", 3),
		RSS("RSS", 4),
		WCHAN("WCHAN", 5),
		PC("PC", 6),
		BLANK("", 7),
		NAME("NAME", 8);

		public String name;
		public int index;
		
		PsColumn(String name, int index) {
			this.name = name;
			this.index = index;
		}
	}
	
	private PsColumn userColumn = PsColumn.USER;
	private PsColumn pidColumn = PsColumn.PID;
	private PsColumn ppidColumn = PsColumn.PPID;
	private List<ApplicationInfo> installedApplications;
	
	
	/**
	 * If the query throws, installedApplications stays null and isSystemProcess returns false for
	 * every process.
	 */
	public PsOutputParser(Context context) {
		try {
			installedApplications = context.getPackageManager().getInstalledApplications(0);
		} catch (Exception e) {
			LauncherLog.e("PsShellCommandReader", e + "(ignored)");
		}
	}

	/**
	 * Judge whether the given process is system or not.
	 * Processes whose package is not installed count as system.
	 * 
	 * @param processInfo
	 *            ProcessInfo instance
	 * @return boolean
	 */
	public boolean isSystemProcess(ProcessInfo processInfo) {
		
		// Missing input gives false, while a package absent from the installed list gives true.
		// The two cases are deliberately asymmetric.
		if(processInfo == null || processInfo.packageName == null || installedApplications == null){
			return false;
		} 
		
		for (ApplicationInfo applicationInfo : installedApplications) {
			if (processInfo.packageName.equals(applicationInfo.packageName)) {
				return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			}
		}
		
		return true;
	}
	
	/**
	 * Judge whether the given process name has a user mark such as "u0" in it.
	 * 
	 * @param processInfo
	 *            ProcessInfo instance
	 * @return boolean
	 */
	public boolean hasUserMarkProcess(ProcessInfo processInfo) {

		String processName = processInfo.processName;
		if(processName != null) {
			// Matches "u" plus a digit anywhere in the name, e.g. "u0_a45".
			Matcher userMatcher = Pattern.compile("u[0-9]").matcher(processName);
			if (userMatcher != null) {
				return userMatcher.find();	
			}	
		} 		
		return false;
	}

	/**
	 * Return the ProcessInfo instance, in which process information loaded from
	 * ps command is set.
	 * 
	 * @param processInfoString
	 *            a raw line of loaded result
	 * @return ProcessInfo instance
	 */
	public ProcessInfo parseToGetProcessInfo(String processInfoString) {
		ProcessInfo processInfo = null;
		
		if (processInfoString != null) {
			// Only lines splitting into 8 or 9 fields are parsed; any other count returns null.
			// For example, "u0_a45 1234 200 1024 512 ffffffff 00000000 S com.example" gives pid
			// 1234, ppid 200 and packageName "com.example".
			String[] process = processInfoString.split("\\s+");
			
			switch (process.length) {
			case 8:
			case 9:
				processInfo = new ProcessInfo();
				processInfo.processName = process[userColumn.index];
				processInfo.pid = NumberUtil.getInteger(process[pidColumn.index]);
				processInfo.ppid = NumberUtil.getInteger(process[ppidColumn.index]);
				// Taken from the last field, so it works for both the 8 and 9 field layouts.
				processInfo.packageName = process[process.length - 1];
				break;
			}

		}
		
		return processInfo;
	}
	
	
}
