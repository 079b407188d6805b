/*
 * Holds one process or application description built from one of three sources: the no-argument
 * constructor for fields parsed from ps output, RunningAppProcessInfo from the activity manager,
 * or ApplicationInfo from the package manager. Numeric fields start at -1 to mark values the
 * chosen source did not supply, so a ps-built instance has no uid and an ApplicationInfo-built one
 * has no pid. The static converters map whole lists one to one in input order, and getProcessName
 * reads a name from the proc filesystem.
 */
package com.cysanix.launcher.oneshot.process;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.ApplicationInfo;

import com.cysanix.launcher.oneshot.helper.Logger2;
import com.cysanix.launcher.oneshot.helper.TextFileReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProcessInfo {
	
	public String processName;
	public int pid = -1;
	public int ppid = -1;
	public int uid = -1;
	public String packageName;
	public int importance = -1;
	
	public boolean isSystemProcess = false;
	public boolean isUserProcess = false;
	
	public String className;
	public String[] pkgList;

	/**
	 * Create ProcessInfo.
	 * 
	 * Used by ps command.
	 * 
	 */
	public ProcessInfo() {
	}
	
	/**
	 * Create ProcessInfo with the instance of
	 * ActivityManager.RunningAppProcessInfo.
	 */
	public ProcessInfo(RunningAppProcessInfo info) {
		this.processName = info.processName;
		this.pid = info.pid;
		this.uid = info.uid;
		// Only the first package hosted by the process is kept; the pkgList field of this object
		// is left unset.
		this.packageName = info.pkgList[0];
		this.importance = info.importance;

	}
	
	/**
	 * Create ProcessInfo with the instance of ApplicationInfo.
	 */
	public ProcessInfo(ApplicationInfo info) {
		this.processName = info.processName;
		this.uid = info.uid;
		this.packageName = info.packageName;
		this.className = info.className;
		Logger2.i("-- ProcessInfo created");
		Logger2.i(" processName:"+this.processName);
		Logger2.i(" uid:"+this.uid);
		Logger2.i(" packageName:"+this.packageName);
	}
	
	public static String getProcessName(int pid) throws IOException {
		// cmdline holds NUL-separated arguments, and trim strips trailing NULs as well as spaces
		// since it removes every character at or below U+0020; read failures propagate as
		// IOException.
		String processName = TextFileReader.readFile(String.format("/proc/%d/cmdline", pid));
		return processName.trim();
	}
	
	/**
	 * Convert RunningAppProcessInfo to ProcessInfo.
	 *
	 * @param appProcessInfoList
	 * @return List<ProcessInfo>
	 */
	public static List<ProcessInfo> convertListOnProcessInfo(
			List<RunningAppProcessInfo> appProcessInfoList) {
		
		List<ProcessInfo> processInfoList = new ArrayList<ProcessInfo>();
		
		for (RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
			processInfoList.add(new ProcessInfo(appProcessInfo));
		}
		
		return processInfoList;
	}
	
	/**
	 * Convert ApplicationInfo to ProcessInfo.
	 * 
	 * @param applicationInfoList
	 * @return List<ProcessInfo>
	 */
	public static List<ProcessInfo> convertListOnApplicationInfo(
			List<ApplicationInfo> applicationInfoList) {
		
		List<ProcessInfo> processInfoList = new ArrayList<ProcessInfo>();
		
		for (ApplicationInfo applicationInfo : applicationInfoList) {
			processInfoList.add(new ProcessInfo(applicationInfo));
		}
		
		return processInfoList;
	}

}
