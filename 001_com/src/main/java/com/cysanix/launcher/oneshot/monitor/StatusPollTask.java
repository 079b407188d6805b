/*
 * Polls device status on a Timer thread and forwards the results to a Handler as Messages. Each
 * run first posts RAM information under MSG_DEVICE_STATUS_UPDATE_MEMORY, then rebuilds the running
 * process list through ProcessManager and posts a ProcessCounts summary under
 * MSG_DEVICE_STATUS_UPDATE_PROCESS. The receiver must switch on what and cast obj to match. The
 * latest process list is kept so callers can read it after a run.
 */
package com.cysanix.launcher.oneshot.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cysanix.launcher.oneshot.cleanup.MemoryUtils;
import com.cysanix.launcher.oneshot.helper.ProcessManager;
import com.cysanix.launcher.oneshot.process.ProcessCounts;
import com.cysanix.launcher.oneshot.process.ProcessInfo;

import java.util.List;
import java.util.TimerTask;

public class StatusPollTask extends TimerTask {
	
	/**
	 * START and STOP are part of the receiver's message codes; run itself posts only the memory
	 * and process update codes.
	 */
	public static final int MSG_DEVICE_STATUS_START = 1;
	public static final int MSG_DEVICE_STATUS_STOP = 2;
	public static final int MSG_DEVICE_STATUS_UPDATE_MEMORY = 3;
	public static final int MSG_DEVICE_STATUS_UPDATE_PROCESS = 4;
	
	private Context context;
	private Handler handler;
	private ProcessManager processManager;
	private List<ProcessInfo> processInfoList;

	public StatusPollTask(Context context , Handler handler) {
		this.context = context;
		this.handler = handler;		

		initProcessManager();
	}
	
	private void initProcessManager() {
		processManager = new ProcessManager();
	}

	@Override
	public void run() {
		reportMemory();
		reportProcesses();
	}

	private void reportMemory() {
		Object ramInfo = MemoryUtils.getRamInfo(this.context);
		sendStatus(MSG_DEVICE_STATUS_UPDATE_MEMORY, ramInfo);
	}

	private void reportProcesses() {
		processInfoList = processManager.getRunningProcessList(this.context, ProcessManager.ProcessFilter.ALL);

		// set process statistics value into ProcessCounts.
		ProcessCounts processCounts = new ProcessCounts();
		processCounts.countRunningProcess = processInfoList.size();
		processCounts.countSystemProcess = processManager
				.getCountSystemProcess(processInfoList);
		processCounts.countUserProcess = processManager
				.getCountUserProcess(processInfoList);
		sendStatus(MSG_DEVICE_STATUS_UPDATE_PROCESS, processCounts);
	}
	
	private void sendStatus(int type, Object obj) {
		Message message = Message.obtain();
		message.what = type;
		message.obj = obj;
		handler.sendMessage(message);
	}
	
	/**
	 * Returns the list from the most recent run, or null before the first run; each run replaces
	 * it rather than merging.
	 */
	public List<ProcessInfo> getProcessInfoList() {
		return this.processInfoList;
	}
	
}
